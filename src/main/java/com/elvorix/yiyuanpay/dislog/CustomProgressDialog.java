/*
 * createDialog is the only way to build one. The constructor sets the layout and starts the
 * spinning animation at once, and setMessage writes into that same layout, so it can be called any
 * time after creation.
 */
package com.elvorix.yiyuanpay.dislog;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.elvorix.yiyuanpay.R;

/**
 * The modal "loading" dialog shown while a batch of requests runs: a spinning image and a message.
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.customprogressdialog);
		findViewById(R.id.loadingImageView).startAnimation(
				AnimationUtils.loadAnimation(context, R.anim.progress_round));
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	public void setMessage(String message) {
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(message);
	}
}
