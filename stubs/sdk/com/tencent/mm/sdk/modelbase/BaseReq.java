// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.modelbase): a request the app sends to the
// WeChat client.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    /** 调用方给请求打的标记，回应中原样带回 */
    public String transaction;
}
