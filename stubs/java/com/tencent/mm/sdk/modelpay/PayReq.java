/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayReq (the outside billing SDK
 * cannot be had; see WXAPIFactory): a request to pay a prepaid order.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The SDK's PayReq also carries partnerId, nonceStr, timeStamp, packageValue and sign, which are
 * absent here.
 */
public class PayReq extends BaseReq {
    public String appId;
    public String prepayId;
    public String extData;
}
