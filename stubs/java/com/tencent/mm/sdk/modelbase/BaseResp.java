/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (the outside billing SDK
 * cannot be had; see WXAPIFactory): the answer handed to IWXAPIEventHandler.onResp.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Only errCode here; the SDK's BaseResp also has errStr, transaction, openId and getType.
 */
public abstract class BaseResp {
    /** 0 done (paid), -1 failed, -2 cancelled by the user. */
    public int errCode;
}
