/*
 * Lists the activities tied to the voucher id passed in the starting intent, and opens a detail
 * screen for a tapped row. onCreate submits TestNetwork through IsNet to fetch a page of 20 rows.
 * A pull-down runs onHeaderRefresh, which empties the lists and submits TestNetwork_more through
 * IsNetNoS. Both replies are parsed the same way into datas, which backs the adapter, and into
 * three parallel lists (is_sale, aid, issue) that MyItem reads by row position. Pulling up only
 * closes the footer spinner.
 */
package com.elvorix.yiyuanpay.minefragmentactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.adapter.SeekjiluListviewAdapter;
import com.elvorix.yiyuanpay.application.BaseActivity;
import com.elvorix.yiyuanpay.commodity.JoinDetailActivity;
import com.elvorix.yiyuanpay.commodity.NoBuyDetailActivity;
import com.elvorix.yiyuanpay.entiites.HottestEnties;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.net.IsNet;
import com.elvorix.yiyuanpay.net.IsNetNoS;
import com.elvorix.yiyuanpay.utils.SignatureTools;
import com.elvorix.yiyuanpay.view.ListViewForScrollView;
import com.elvorix.yiyuanpay.view.PullToRefreshViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedPageListActivity extends BaseActivity implements
		PullToRefreshViews.OnHeaderRefreshListener,
		PullToRefreshViews.OnFooterRefreshListener {

	private SeekjiluListviewAdapter sl;
	private PullToRefreshViews mPullToRefreshView;
	private Intent intent;
	private LinearLayout back;
	private ListViewForScrollView listview;
	/**
	 * Page number sent with each request. It starts at 1, and onHeaderRefresh sets it back to 1.
	 */
	private int page = 1;
	/**
	 * Parallel to datas: index i in each of these lists describes row i of the list view, so all
	 * four must be filled in the same order.
	 */
	private ArrayList<String> data_is_sale = new ArrayList<String>();
	private ArrayList<String> data_aid = new ArrayList<String>();
	private ArrayList<String> data_issue = new ArrayList<String>();
	private ArrayList<HottestEnties> datas = new ArrayList<HottestEnties>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tenprefecture);
		init();
		TestNetwork tt = new TestNetwork();
		IsNet.submit(this, tt);
	}

	private void init() {
		intent = getIntent();
		back = (LinearLayout) findViewById(R.id.back);
		mPullToRefreshView = (PullToRefreshViews) findViewById(R.id.jiexiao_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		listview = (ListViewForScrollView) findViewById(R.id.listview);
		listview.setOnItemClickListener(new MyItem());
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class MyItem implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Routes by the last character of is_sale. "0" opens NoBuyDetailActivity and "1" opens
			// JoinDetailActivity; any other value does nothing. Both screens receive aid and issue
			// taken from the same position.
			if (data_is_sale.get(position).endsWith("0")) {
				Intent intent_no = new Intent(RedPageListActivity.this,
						NoBuyDetailActivity.class);
				intent_no.putExtra("aid", data_aid.get(position));
				intent_no.putExtra("issue", data_issue.get(position));
				startActivity(intent_no);
			} else if (data_is_sale.get(position).endsWith("1")) {
				Intent intent = new Intent(RedPageListActivity.this,
						JoinDetailActivity.class);
				intent.putExtra("aid", data_aid.get(position));
				intent.putExtra("issue", data_issue.get(position));
				startActivity(intent);
			}
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshViews view) {
		// Ends the footer spinner at once; no further page is requested.
		view.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshViews view) {
		// Clearing and notifying before the request empties the visible list while the reload
		// runs, so the new rows do not add to the old ones.
		page = 1;
		datas.clear();
		data_is_sale.clear();
		data_aid.clear();
		data_issue.clear();
		if (sl != null) {
			sl.notifyDataSetChanged();
		}
		// The refresh path reuses the adapter that the initial TestNetwork load set on the list
		// view, or sets one when that load failed. It only notifies that adapter.
		TestNetwork_more tt = new TestNetwork_more();
		IsNetNoS.submit(RedPageListActivity.this, tt);
	}

	class TestNetwork implements INetwork {

		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "http://api.app-host.example//activity/voucher_activity_list";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			RedPageListActivity.this.getSharedPreferences(
					"uid_user", Context.MODE_APPEND);
			NetEntiites entry = new NetEntiites("voucher_id", intent.getStringExtra("voucher_id"));
			NetEntiites entry2 = new NetEntiites("page", page + "");
			NetEntiites entry3 = new NetEntiites("limit", "20");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("voucher_id", intent.getStringExtra("voucher_id"));
			params.put("page", page + "");
			params.put("limit", "20");
			NetEntiites entry4 = new NetEntiites("signature",
					SignatureTools.md5Hash(params));
			entries.add(entry);
			entries.add(entry2);
			entries.add(entry3);
			entries.add(entry4);
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result) {
			// Parses only a non-null reply whose message equals the fixed success text; anything
			// else leaves the lists unchanged. A missing key throws JSONException, which is
			// printed and ends the loop, keeping rows already added. Returns null in every case.
			try {
				if (result != null) {
					JSONObject js = new JSONObject(result);
					if (js.getString("message").equals("查询成功")) {
						JSONObject js_data = js.getJSONObject("data");
						JSONArray js_list = js_data.getJSONArray("list");
						for (int i = 0; i < js_list.length(); i++) {
							JSONObject js_content = js_list.getJSONObject(i);
							String progress = js_content.getString("progress");
							String need_count = js_content
									.getString("need_count");
							String now_count = js_content.getString("now_count");
							String issue = js_content.getString("issue");
							String aid = js_content.getString("aid");
							String price = js_content.getString("price");
							String is_sale = js_content.getString("is_sale");
							JSONObject js_goods_info = js_content
									.getJSONObject("goods_info");
							JSONObject js_info = js_goods_info
									.getJSONObject("info");
							String title = js_info.getString("title");
							String thumb = js_info.getString("thumb");
							// Filled in the same pass that adds the entity to datas, so row i
							// lines up across all four lists.
							data_is_sale.add(is_sale);
							data_issue.add(issue);
							data_aid.add(aid);
							HottestEnties he = new HottestEnties();
							he.setName(title);
							// thumb is a relative path, joined to the image host prefix to form
							// the picture URL.
							he.setPic("http://img.app-host.example/" + thumb);
							he.setProgress(progress);
							he.setPrice(price);
							String defaults = js_content.getString("defaults");
							he.setGross_number(need_count);
							he.setJoin_number(now_count);
							he.setIssue(issue);
							he.setAid(aid);
							he.setDefaults(defaults);
							datas.add(he);
						}

						// Each successful reply creates a fresh adapter over datas and replaces
						// the one on the list view.
						sl = new SeekjiluListviewAdapter(
								RedPageListActivity.this, datas);
						listview.setAdapter(sl);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	class TestNetwork_more implements INetwork {

		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "http://api.app-host.example//activity/voucher_activity_list";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			RedPageListActivity.this.getSharedPreferences(
					"uid_user", Context.MODE_APPEND);
			NetEntiites entry = new NetEntiites("voucher_id", intent.getStringExtra("voucher_id"));
			NetEntiites entry2 = new NetEntiites("page", page + "");
			NetEntiites entry3 = new NetEntiites("limit", "20");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("voucher_id", intent.getStringExtra("voucher_id"));
			params.put("page", page + "");
			params.put("limit", "20");
			NetEntiites entry4 = new NetEntiites("signature",
					SignatureTools.md5Hash(params));
			entries.add(entry);
			entries.add(entry2);
			entries.add(entry3);
			entries.add(entry4);
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result) {
			// Stops the header spinner whatever the reply, a failure too.
			mPullToRefreshView.onHeaderRefreshComplete();
			try {
				if (result != null) {
					JSONObject js = new JSONObject(result);
					// Rows are appended to lists that onHeaderRefresh just emptied, so after this
					// reply the list holds only its rows.
					if (js.getString("message").equals("查询成功")) {
						JSONObject js_data = js.getJSONObject("data");
						JSONArray js_list = js_data.getJSONArray("list");
						for (int i = 0; i < js_list.length(); i++) {
							JSONObject js_content = js_list.getJSONObject(i);
							String progress = js_content.getString("progress");
							String need_count = js_content
									.getString("need_count");
							String now_count = js_content.getString("now_count");
							String issue = js_content.getString("issue");
							String aid = js_content.getString("aid");
							String price = js_content.getString("price");
							String is_sale = js_content.getString("is_sale");
							JSONObject js_goods_info = js_content
									.getJSONObject("goods_info");
							JSONObject js_info = js_goods_info
									.getJSONObject("info");
							String title = js_info.getString("title");
							String thumb = js_info.getString("thumb");
							data_is_sale.add(is_sale);
							data_issue.add(issue);
							data_aid.add(aid);
							HottestEnties he = new HottestEnties();
							he.setName(title);
							he.setPic("http://img.app-host.example/" + thumb);
							he.setProgress(progress);
							he.setPrice(price);
							String defaults = js_content.getString("defaults");
							he.setGross_number(need_count);
							he.setJoin_number(now_count);
							he.setIssue(issue);
							he.setAid(aid);
							he.setDefaults(defaults);
							datas.add(he);
						}
						// Redraws the existing adapter (set here when the first load failed) from
						// the rebuilt datas.
						if (sl == null) {
							sl = new SeekjiluListviewAdapter(RedPageListActivity.this, datas);
							listview.setAdapter(sl);
						}
						sl.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

	}
}
