/*
 * Adds nothing to RedPacketViewPagerAdapter; its constructor only passes the manager and fragment
 * list through.
 */
package com.elvorix.yiyuanpay.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * The guide pages' fragment pager: the same pager adapter under the name GuideActivity uses.
 */
public class MineViewPageAdapter extends RedPacketViewPagerAdapter {

	public MineViewPageAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm, fragments);
	}
}
