/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (the outside billing SDK cannot
 * be had; see WXAPIFactory for how it answers).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The SDK's IWXAPI also declares registerApp, isWXAppInstalled, sendResp and more; only these two
 * exist here.
 */
public interface IWXAPI {
    /** Hands the answer carried by intent to handler.onResp; false when intent carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    /** Sends a request; only a PayReq is answered (true), anything else is refused (false). */
    boolean sendReq(BaseReq req);
}
