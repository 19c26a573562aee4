/*
 * Empty subclass that makes ShareSDK's WeChat callback handler this package's wxapi entry
 * activity.
 */
package com.elvorix.yiyuanpay.wxapi;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {
}
