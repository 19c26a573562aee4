/*
 * Lists locally built HottestEnties items in a pull-to-refresh view that this fragment drives in
 * both directions. onCreateView inflates the layout and calls init, which looks up the list and
 * refresh views and registers the two listeners. onStart resets datas to code entries and attaches
 * a fresh adapter over that same list. The header handler shrinks the list by one and the footer
 * handler grows it by five. Both act on the list the adapter holds and then notify it.
 */
package com.elvorix.yiyuanpay.classificationfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.adapter.AppLeFragmentListviewAdapter;
import com.elvorix.yiyuanpay.entiites.HottestEnties;
import com.elvorix.yiyuanpay.view.ListViewForScrollView;
import com.elvorix.yiyuanpay.view.PullToRefreshView;
import com.elvorix.yiyuanpay.view.PullToRefreshView.OnFooterRefreshListener;
import com.elvorix.yiyuanpay.view.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;

public class HouseHoldFragment extends Fragment implements
		OnHeaderRefreshListener, OnFooterRefreshListener {

	private View v;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * One list object for the whole fragment; the adapter reads it directly, so in-place edits
	 * need only a notify.
	 */
	private ArrayList<HottestEnties> datas = new ArrayList<HottestEnties>();
	private AppLeFragmentListviewAdapter afla;
	private ListViewForScrollView listview;
	/**
	 * Entry count restored by onStart through getdata, here 2.
	 */
	private int code = 2;
	private String[] names = { "Apple iphone6s plus 128G",
			"Apple iphone6s plus 128G", "Apple iphone6s plus 128G",
			"Apple iphone6s plus 128G", "Apple iphone6s plus 128G" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.activity_applefragment, null);
		init();
		return v;
	}

	private void init() {
		listview = (ListViewForScrollView) v.findViewById(R.id.listview);
		mPullToRefreshView = (PullToRefreshView) v
				.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	@Override
	public void onStart() {
		// Without this clear, every return to the started state would add another code entries.
		datas.clear();
		getdata();
		System.out.println("data1--->" + datas);
		// A new adapter is created each start, and afla always points at the latest one the
		// handlers notify.
		afla = new AppLeFragmentListviewAdapter(getActivity(), datas);
		afla.notifyDataSetChanged();
		listview.setAdapter(afla);
		super.onStart();
	}

	/**
	 * 获取列表数据
	 */
	private void getdata() {
		for (int i = 0; i < code; i++) {
			HottestEnties he = new HottestEnties();
			he.setName("Apple iphone6s plus 128G");
			datas.add(PlaceholderItem.fill(he));
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView
						.onHeaderRefreshComplete("最新刷新时间:刚刚");
				mPullToRefreshView.onHeaderRefreshComplete();
				// A single remaining item is kept and only a toast appears; with 3 items, index 1
				// is removed and 2 remain.
				if (datas.size() == 1) {
					Toast.makeText(getActivity(), "最后一条了", Toast.LENGTH_SHORT)
							.show();
				} else {
					datas.remove(1);
				}
				afla.notifyDataSetChanged();
			}
		}, 500);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				// One item per name, 5 per pull.
				for (int i = 0; i < names.length; i++) {
					HottestEnties he = new HottestEnties();
					he.setName(names[i]);
					datas.add(PlaceholderItem.fill(he));
				}
				afla.notifyDataSetChanged();
			}
		}, 500);
	}

}
