/*
 * Shows the zero-price purchase screen by inflating activity_zeropay, with no other state or
 * behaviour.
 */
package com.elvorix.yiyuanpay.commodity;

import android.app.Activity;
import android.os.Bundle;

import com.elvorix.yiyuanpay.R;

/**
 * 0元购
 */
public class ZeroPayActivity extends Activity	{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zeropay);
		
		
		
	}
}
