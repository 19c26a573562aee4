/*
 * Static helpers that read the status bar height from the platform's dimen resource and fade
 * views. A view fades through its background drawable; an ImageView fades through its image alpha.
 */
package com.elvorix.yiyuanpay.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Helpers for the fading title bar of the detail pages.
 */
public class ExtendUtils {

	/** Status bar height in px, 0 when the platform has none. */
	public static int getStatusBarHeight(Activity activity) {
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}

	/** Sets the alpha (0..255) of each view's background, leaving its children opaque. */
	public static void setViewAlpha(int alpha, View... views) {
		for (View v : views) {
			Drawable bg = v.getBackground();
			if (bg != null) {
				// mutate() gives this view its own drawable state, so the alpha does not spread to
				// other views that share the same drawable resource.
				bg.mutate().setAlpha(alpha);
			}
		}
	}

	/** Sets the image alpha (0..255) of each ImageView. */
	public static void setImageAlpha(int alpha, ImageView... views) {
		for (ImageView v : views) {
			v.setAlpha(alpha);
		}
	}
}
