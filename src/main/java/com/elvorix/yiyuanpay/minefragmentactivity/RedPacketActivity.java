/*
 * Shows a two-page pager of red-packet lists, the usable page first and the expired page second,
 * with a tab row above it and a sliding indicator bar. onCreate builds the views and fragments in
 * init, sizes the indicator in getwilth, then hands the fragment list to the pager adapter.
 * Tapping a tab moves the pager. The page listener recolors the tab text when a page is selected
 * and records that page in crpageitm, which onPageScrolled reads to place the indicator's left
 * margin.
 */
package com.elvorix.yiyuanpay.minefragmentactivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.activity.WebViewActivity;
import com.elvorix.yiyuanpay.adapter.RedPacketViewPagerAdapter;
import com.elvorix.yiyuanpay.application.BaseActivity;
import com.elvorix.yiyuanpay.minefragment.CanUseFragment;
import com.elvorix.yiyuanpay.minefragment.OutDateFragment;

import java.util.ArrayList;

public class RedPacketActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private LinearLayout back, canuse;
	private TextView outdate, canuse_lt, canuse_rt;
	private ViewPager vp;
	/**
	 * Order matters: index 0 must be the usable page and index 1 the expired page, matching the
	 * tab handlers in onClick and the cases in onPageSelected.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private String voucher;
	private Intent intent;
	private ImageView help;
	private OutDateFragment odf;
	private CanUseFragment cuf;
	/**
	 * crpageitm holds the last selected page, 0 or 1, starting at 0. width is the screen width in
	 * pixels. Both feed the indicator position math in onPageScrolled.
	 */
	private int crpageitm, width;
	private View top_view;
	private Button recharge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redpacket);
		init();
		// Runs after init because it needs top_view, which init looks up.
		getwilth();
		FragmentManager fm = getSupportFragmentManager();
		RedPacketViewPagerAdapter rpvpa = new RedPacketViewPagerAdapter(fm,
				fragments);
		vp.setAdapter(rpvpa);
		vp.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void init() {
		intent = getIntent();
		voucher = intent.getStringExtra("vouchers");
		help = (ImageView) findViewById(R.id.help);
		back = (LinearLayout) findViewById(R.id.back);
		vp = (ViewPager) findViewById(R.id.vp);
		canuse = (LinearLayout) findViewById(R.id.canuse);
		outdate = (TextView) findViewById(R.id.outdate);
		canuse_lt = (TextView) findViewById(R.id.canuse_lf);
		canuse_rt = (TextView) findViewById(R.id.canuse_rt);
		top_view = findViewById(R.id.top_view);
		cuf = new CanUseFragment();
		odf = new OutDateFragment();
		fragments.add(cuf);
		fragments.add(odf);
		// Shows the stored voucher count in brackets beside the usable tab, for example "(3)".
		// With no stored value it shows "(0)".
		SharedPreferences si = getSharedPreferences("voucher_il",
				Context.MODE_APPEND);
		canuse_rt.setText("(" + si.getString("voucher_number", "0") + ")");
		canuse.setOnClickListener(this);
		outdate.setOnClickListener(this);
		back.setOnClickListener(this);
		help.setOnClickListener(this);
	}

	/**
	 * Greys all three tab labels so that onPageSelected can then mark only the chosen tab red.
	 */
	public void clean() {
		canuse_lt.setTextColor(canuse.getResources().getColor(R.color.gary));
		canuse_rt.setTextColor(canuse.getResources().getColor(R.color.gary));
		outdate.setTextColor(outdate.getResources().getColor(R.color.gary));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.canuse:
			vp.setCurrentItem(0);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.help:
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", "http://www.app-host.example/wap/app/faq_redpacket");
			intent.putExtra("title", "红包说明");
			startActivity(intent);
			break;
		case R.id.outdate:
			vp.setCurrentItem(1);
			break;
		}
	}

	/**
	 * Sizes the indicator to half the screen width, one tab's share. The cast requires top_view's
	 * parent to be a LinearLayout.
	 */
	private void getwilth() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) top_view
				.getLayoutParams();
		lp.width = width / 2;
		top_view.setLayoutParams(lp);
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		// Moves the tab indicator along with the page scroll
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) top_view
					.getLayoutParams();
			ll.width = width / 2;
			top_view.setLayoutParams(ll);
			// Example with width 1080, so half is 540. On page 0 dragging toward page 1 at offset
			// 0.5 gives 0 + 540*0.5 = 270 px. Returning from page 1 (position 0, offset 0.25)
			// gives 540 - 540*0.75 = 135 px. Any other pair leaves the margin as last set.
			if (crpageitm == 0 && position == 0) {
				ll.leftMargin = (int) (crpageitm * width / 2 + width / 2
						* positionOffset);
				top_view.setLayoutParams(ll);
			} else if (crpageitm == 1 && position == 1) {
				ll.leftMargin = (int) (crpageitm * width / 2 + width / 2
						* positionOffset);
				top_view.setLayoutParams(ll);
			} else if (crpageitm == 1 && position == 0) {
				ll.leftMargin = (int) (crpageitm * width / 2 - width / 2
						* (1 - positionOffset));
				top_view.setLayoutParams(ll);
			}
		}

		@Override
		public void onPageSelected(int position) {
			clean();
			switch (position) {
			case 0:
				canuse_lt.setTextColor(canuse.getResources().getColor(
						R.color.red));
				canuse_rt.setTextColor(canuse.getResources().getColor(
						R.color.red));
				break;
			case 1:
				outdate.setTextColor(outdate.getResources().getColor(R.color.red));
				break;
			}
			// Stored after recoloring so the next onPageScrolled measures from this page.
			crpageitm = position;
		}
	}
}
