/*
 * Shows placeholder HottestEnties rows in a pull-to-refresh list. onCreateView inflates the layout
 * and registers this fragment to handle both header and footer pulls. onStart clears and refills
 * the shared datas list, then sets a new adapter over it. A header pull removes a row and a footer
 * pull adds five. Both act after a 500 ms delay and then notify the adapter, so the list redraws
 * from that same datas list.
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

public class PhoneCmpFragment extends Fragment implements OnHeaderRefreshListener, OnFooterRefreshListener {

	private View v;

	private ListViewForScrollView listview;

	private PullToRefreshView mPullToRefreshView;

	/**
	 * One list shared by onStart, the two refresh callbacks and the adapter given it, so any
	 * change shows once notifyDataSetChanged runs.
	 */
	private ArrayList<HottestEnties> datas = new ArrayList<HottestEnties>();

	private AppLeFragmentListviewAdapter afla;

	/**
	 * How many rows getdata creates; at 2, every onStart ends with two rows.
	 */
	private int code = 2;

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
		// Emptying the list first keeps each onStart from adding to rows left by an earlier start.
		datas.clear();
		getdata();

		System.out.println("data1--->" + datas);
		// Each start builds a fresh adapter around the same datas list and attaches it to
		// listview.
		afla = new AppLeFragmentListviewAdapter(getActivity(), datas);
		afla.notifyDataSetChanged();
		listview.setAdapter(afla);
		super.onStart();
	}

	private void getdata() {

		for (int i = 0; i < code; i++) {

			HottestEnties he = new HottestEnties();

			he.setName("Apple iphone6s plus 128G");
			datas.add(PlaceholderItem.fill(he));
		}
	}

	private String[] names = { "Apple iphone6s plus 128G",
			"Apple iphone6s plus 128G", "Apple iphone6s plus 128G",
			"Apple iphone6s plus 128G", "Apple iphone6s plus 128G" };

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The runnable executes 500 ms later on the view's thread, keeping the header indicator
		// shown for that time.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete("最新刷新时间:刚刚");
				mPullToRefreshView.onHeaderRefreshComplete();
				// Row 0 is never removed. With two rows, index 1 goes and one remains. With one
				// row, only a toast shows.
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
				// Adds one row per entry of names, so a footer pull after onStart's two rows
				// leaves seven.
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
