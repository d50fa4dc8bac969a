// Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk.modelbase): a request the app sends
// to WeChat through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    /** The caller's own id for the request. */
    public String transaction;
}
