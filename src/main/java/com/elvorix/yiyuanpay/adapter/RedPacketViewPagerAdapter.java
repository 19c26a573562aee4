/*
 * Serves a fixed list of fragments to a ViewPager by position. FragmentPagerAdapter keeps the
 * fragments it has created in the manager and calls getItem only for pages it has not added yet.
 */
package com.elvorix.yiyuanpay.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of a ViewPager: the given fragments, in list order.
 */
public class RedPacketViewPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	public RedPacketViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		// The list is held by reference, so getCount follows its current size.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
