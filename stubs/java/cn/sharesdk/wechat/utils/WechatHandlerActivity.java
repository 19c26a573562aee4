/*
 * Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WechatHandlerActivity (the outside sharing SDK
 * cannot be had). Shares go through Android's share chooser, so WeChat sends nothing back here.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;

/**
 * Empty body: none of the SDK class's handling of messages sent by WeChat.
 */
public class WechatHandlerActivity extends Activity {
}
