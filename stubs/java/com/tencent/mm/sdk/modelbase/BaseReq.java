/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (the outside billing SDK
 * cannot be had; see WXAPIFactory): a request sent with IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * No fields or methods, unlike the SDK's BaseReq with transaction, openId and checkArgs.
 */
public abstract class BaseReq {
}
