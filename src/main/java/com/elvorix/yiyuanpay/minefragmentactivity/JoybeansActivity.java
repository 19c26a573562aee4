/*
 * Shows the activity_joybeans layout with no title bar; the title feature is requested before
 * super.onCreate and setContentView, as Android requires.
 */
package com.elvorix.yiyuanpay.minefragmentactivity;

import android.os.Bundle;
import android.view.Window;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.application.BaseActivity;

public class JoybeansActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle arg0) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(arg0);
		setContentView(R.layout.activity_joybeans);
	}

}
