// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.modelmsg): a web page shared as a link.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
