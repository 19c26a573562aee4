/*
 * Loads the picture whose URL comes in the url_pic extra into one ImageView through Picasso,
 * showing a placeholder drawable while it loads. Any tap on the image closes the activity.
 */
package com.elvorix.yiyuanpay.user;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.application.BaseActivity;
import com.squareup.picasso.Picasso;

/**
 * A show's photo (extra url_pic) on a full screen; a tap closes it.
 */
public class ShowPicActivity extends BaseActivity {
	private ImageView img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showpic);
		init();
	}

	private void init() {
		img = (ImageView) findViewById(R.id.img);
		Picasso.with(this).load(getIntent().getStringExtra("url_pic")).placeholder(R.drawable.small).into(img);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
