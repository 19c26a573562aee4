/*
 * Shows two pages in a ViewPager, a JoinPicFragment at index 0 and a LuckyNumberFragment at index
 * 1, under two tab labels with an indicator bar beneath them. init fills the fragment list before
 * onCreate hands it to the adapter. getwilth reads the screen width and sizes the indicator to
 * half of it. Tapping a label moves the pager; onPageSelected recolors the labels and records the
 * page in crpageitm, which onPageScrolled uses to slide the indicator's left margin along with the
 * drag.
 */
package com.elvorix.yiyuanpay.activity;

import android.content.Intent;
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
import com.elvorix.yiyuanpay.adapter.RedPacketViewPagerAdapter;
import com.elvorix.yiyuanpay.application.BaseActivity;
import com.elvorix.yiyuanpay.classificationfragment.JoinPicFragment;
import com.elvorix.yiyuanpay.classificationfragment.LuckyNumberFragment;

import java.util.ArrayList;

public class TendencychartActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back;
	private Button recharge;
	private ViewPager vp;
	private LinearLayout canuse;
	private TextView outdate;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private JoinPicFragment cuf;
	private LuckyNumberFragment odf;
	private TextView canuse_lt;
	/**
	 * Index of the last selected page, 0 or 1; it starts at 0, matching the pager's first page.
	 */
	private int crpageitm;
	private View top_view;
	private int width;
	private String voucher;
	public static Intent intent;
	private ImageView help;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tendencychart);
		init();
		// Called before the pager listener is attached, so onPageScrolled never computes margins
		// while width is still 0.
		getwilth();
		FragmentManager fm = getSupportFragmentManager();
		RedPacketViewPagerAdapter rpvpa  = new RedPacketViewPagerAdapter(fm, fragments);
		vp.setAdapter(rpvpa);
		vp.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void init() {
		intent = getIntent();
		back = (LinearLayout) findViewById(R.id.back);
		vp = (ViewPager) findViewById(R.id.vp);
		canuse = (LinearLayout) findViewById(R.id.canuse);
		outdate = (TextView) findViewById(R.id.outdate);
		canuse_lt = (TextView) findViewById(R.id.canuse_lf);
		top_view = findViewById(R.id.top_view);
		cuf = new JoinPicFragment();
		odf = new LuckyNumberFragment();
		fragments.add(cuf);
		fragments.add(odf);
		canuse.setOnClickListener(this);
		outdate.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) top_view.getLayoutParams();
			ll.width = width / 2;
			top_view.setLayoutParams(ll);
			if(crpageitm == 0 && position == 0) {
				// Dragging forward from page 0, with width 1080, offset 0.5 gives a leftMargin of
				// 0 + 540 × 0.5 = 270, and offset 1 reaches 540, under the second label.
				ll.leftMargin = (int) (crpageitm * width / 2 + (width / 2) * positionOffset);
				top_view.setLayoutParams(ll);
			}else if(crpageitm == 1 && position == 1) {
				ll.leftMargin = (int) (crpageitm * width / 2 + (width / 2) * positionOffset);
				top_view.setLayoutParams(ll);
			}else if(crpageitm == 1 && position == 0) {
				// Dragging back from page 1 reports position 0 with an offset falling from 1 to 0.
				// With width 1080 and offset 0.4, the margin is 540 − 540 × 0.6 = 216.
				ll.leftMargin = (int) (crpageitm * width / 2 - (width / 2) *(1 - positionOffset));
				top_view.setLayoutParams(ll);
			}
			
		}
		@Override
		public void onPageSelected(int position) {
			// Both labels are reset to gray first, so only the selected page's label ends up
			// yellow.
			clean();
			switch(position) {
				case 0:
					canuse_lt.setTextColor(canuse.getResources().getColor(R.color.yellow));
					break;
				case 1:
					outdate.setTextColor(outdate.getResources().getColor(R.color.yellow));
					break;
			}
			// Saved after the recoloring; onPageScrolled reads it to tell which page a drag
			// started from and so which formula moves the indicator.
			crpageitm = position;
		}
		
	}

	public void clean() {
		canuse_lt.setTextColor(canuse.getResources().getColor(R.color.gary));
		outdate.setTextColor(outdate.getResources().getColor(R.color.gary));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.canuse:
				vp.setCurrentItem(0);
				break;
			case R.id.outdate:
				vp.setCurrentItem(1);
				break;
		}
	}

	private void getwilth() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		// The cast requires top_view to sit directly inside a LinearLayout; the width set here
		// makes the bar cover one of the two labels.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)top_view.getLayoutParams(); 
		lp.width = width / 2;  
		top_view.setLayoutParams(lp);
	}
}
