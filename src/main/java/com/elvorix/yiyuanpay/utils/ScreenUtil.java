/*
 * Static helpers giving a view's bottom edge in screen coordinates and the display height, both in
 * px.
 */
package com.elvorix.yiyuanpay.utils;

import android.content.Context;
import android.view.View;

/**
 * Screen measurements in px.
 */
public class ScreenUtil {

	/** The view's bottom edge in screen coordinates. */
	public static int getScreenViewBottomHeight(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// location[1] is the view's top y on screen.
		return location[1] + view.getHeight();
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
