/*
 * Shows a two-page swipeable guide. init finds the ViewPager and fills the fragment list with the
 * two picture fragments. onCreate then wraps that list in a MineViewPageAdapter backed by the
 * support fragment manager and attaches it to the pager.
 */
package com.elvorix.yiyuanpay.navigationactivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.adapter.MineViewPageAdapter;
import com.elvorix.yiyuanpay.mainfragment.FristPicFragment;
import com.elvorix.yiyuanpay.mainfragment.SecoundPicFragment;

import java.util.ArrayList;

public class GuideActivity extends FragmentActivity {

	private FristPicFragment fpf;
	private SecoundPicFragment apf;
	private ViewPager img_vp;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must come before setContentView, because window features cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		init();
		FragmentManager fm = getSupportFragmentManager();
		MineViewPageAdapter mpa = new MineViewPageAdapter(fm,fragments);
		img_vp.setAdapter(mpa);
	}

	/**
	 * Adding order sets page order: fpf becomes page 0 and apf page 1. The list must be filled
	 * before onCreate builds the adapter from it.
	 */
	private void init() {
		img_vp = (ViewPager) findViewById(R.id.img_vp);
		fpf = new FristPicFragment();
		apf = new SecoundPicFragment();
		fragments.add(fpf);
		fragments.add(apf);
	}

}
