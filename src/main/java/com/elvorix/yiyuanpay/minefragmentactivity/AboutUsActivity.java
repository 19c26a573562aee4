/*
 * Shows the installed package's version name under the 版本号 label and closes when the back row is
 * tapped; init fills the label through getVersionName before wiring the back listener.
 */
package com.elvorix.yiyuanpay.minefragmentactivity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.application.BaseActivity;

/**
 * 关于我们: the app's name and version.
 */
public class AboutUsActivity extends BaseActivity {
	private LinearLayout back;
	private TextView versoin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		init();
	}

	private void init() {
		back = (LinearLayout) findViewById(R.id.back);
		versoin = (TextView) findViewById(R.id.versoin);
		// If the lookup failed, getVersionName returns null and the label reads 版本号：null.
		versoin.setText("版本号：" + getVersionName());
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** The package's versionName, or null if the lookup fails. */
	private String getVersionName() {
		String version = null;
		try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
}
