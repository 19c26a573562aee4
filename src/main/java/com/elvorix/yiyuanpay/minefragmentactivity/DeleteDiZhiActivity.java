/*
 * Displays the activity_deletedizhi layout and nothing more; it sets no listeners, loads no data
 * and returns no result.
 */
package com.elvorix.yiyuanpay.minefragmentactivity;

import android.app.Activity;
import android.os.Bundle;

import com.elvorix.yiyuanpay.R;

public class DeleteDiZhiActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deletedizhi);
	}

}
