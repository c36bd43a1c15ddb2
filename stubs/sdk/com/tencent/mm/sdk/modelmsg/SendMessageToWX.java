// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.modelmsg): the "send a message to WeChat"
// request.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

    public static class Req extends BaseReq {
        /** 发到单个聊天 */
        public static final int WXSceneSession = 0;

        public WXMediaMessage message;
        public int scene = WXSceneSession;
    }
}
