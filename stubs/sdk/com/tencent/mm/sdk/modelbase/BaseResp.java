// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.modelbase): the WeChat client's answer to
// a request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
}
