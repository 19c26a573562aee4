/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (the outside sharing SDK cannot be had).
 * Sharing goes through Android's own share chooser (see OnekeyShare), so there is nothing to set up.
 */
package cn.sharesdk.framework;

import android.content.Context;

/**
 * initSDK has an empty body here, unlike ShareSDK's own initSDK, which readies the SDK before
 * sharing.
 */
public class ShareSDK {

    /** Nothing to initialise: kept so callers can ask for it before sharing. */
    public static void initSDK(Context context) {
    }
}
