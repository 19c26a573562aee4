/*
 * Shows a grid of activities ordered "hot", fetching 20 at a time and always asking for page 1, so
 * each response replaces the whole grid. onCreateView inflates the view once, runs init each time
 * to find views and set the refresh panel, and submits a new TestNetwork. TestNetwork.result
 * clears datas and the aid, issue and sale lists, fills them from the JSON list in step, and gives
 * the grid a new HottestAdapter. The click listener reads those parallel lists by grid position to
 * pick a detail screen.
 */
package com.elvorix.yiyuanpay.homepagerfragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.adapter.HottestAdapter;
import com.elvorix.yiyuanpay.commodity.JoinDetailActivity;
import com.elvorix.yiyuanpay.commodity.NoBuyDetailActivity;
import com.elvorix.yiyuanpay.entiites.HottestEnties;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.net.IsNet;
import com.elvorix.yiyuanpay.net.IsNetNoS;
import com.elvorix.yiyuanpay.utils.SignatureTools;
import com.elvorix.yiyuanpay.view.PullToRefreshViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoBuyFragment extends Fragment {
	private GridView gridview;
	private PullToRefreshViews view;
	private int i;
	/**
	 * Static, so one value is shared by every GoBuyFragment instance; each submit here sets it to
	 * 1 first.
	 */
	private static int page = 1;
	private HottestEnties hte;
	private View v;
	public static Handler handler_update;
	public static Handler hanler;
	
	private LinearLayout refresh;
	private ArrayList<HottestEnties> datas = new ArrayList<HottestEnties>();
	private ArrayList<String> data_aid=new ArrayList<String>();
	private ArrayList<String> data_issue=new ArrayList<String>();
	private ArrayList<String> data_is_sale=new ArrayList<String>();
	private ArrayList<String> data_url=new ArrayList<String>();
	private Handler handler_finish = new Handler();

	HottestAdapter ha;
	/**
	 * Reloads page 1 with a fresh request object, as onCreateView does.
	 */
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			page = 1;
			TestNetwork tt = new TestNetwork();
			IsNetNoS.submit(getActivity(), tt);
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (v == null) {
			v = inflater.inflate(R.layout.activity_youlikefragment, null);
		}
		// Runs even when v is reused, so the views are looked up again and the network check and
		// click handler are set again on each creation.
		init();
		gridview.setOnItemClickListener(new MyOnItemClickListener());// 给GridView添加点击事件
		page = 1;
		// A new TestNetwork per submit is enough: it keeps no state and reads the static page when
		// the request is built.
		TestNetwork tt = new TestNetwork();
		IsNetNoS.submit(getActivity(), tt);
			return v;
		}
	
	
	private void init() {
		gridview = (GridView) v
				.findViewById(R.id.gridview_hot);
		refresh = (LinearLayout)v.findViewById(R.id.refresh);
		
		// Offline: only the refresh panel is shown; tapping it submits a new request.
		if(IsNet.isnet(getActivity())==false){
			refresh.setVisibility(View.VISIBLE);
		}
		
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TestNetwork tt = new TestNetwork();
				IsNet.submit(getActivity(), tt);	
			}
		});
		
		
		
	}
	
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {


			// A flag ending in "0" opens NoBuyDetailActivity and one ending in "1" opens
			// JoinDetailActivity, each with the row's aid and issue; any other flag, such as "2",
			// opens nothing.
			String is_sale=data_is_sale.get(arg2);
			if(is_sale.endsWith("0")){
				Intent intent_no = new Intent(getActivity(),
						NoBuyDetailActivity.class);
				
				intent_no.putExtra("aid",data_aid.get(arg2));
				intent_no.putExtra("issue",data_issue.get(arg2));
				startActivity(intent_no);
			}else if(is_sale.endsWith("1")){
				Intent intent = new Intent(getActivity(),
						JoinDetailActivity.class);
				intent.putExtra("aid",data_aid.get(arg2));
				intent.putExtra("issue",data_issue.get(arg2));
				startActivity(intent);
			}


		}

	}

	class TestNetwork implements INetwork {

		@Override
		public Map<String, Object> getSubmitData() {

			// Same request shape as the "fast" list, with order "hot" and limit 20; the signature
			// is the hash of exactly those three values.
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "http://api.shop.example/activity/index";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			NetEntiites entry = new NetEntiites("order", "hot");
			NetEntiites entry1 = new NetEntiites("page", String.valueOf(page));
			NetEntiites entry2 = new NetEntiites("limit", "20");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("order", "hot");
			params.put("page",  String.valueOf(page));
			params.put("limit", "20");
			NetEntiites entry3 = new NetEntiites("signature",
					SignatureTools.md5Hash(params));
			entries.add(entry);
			entries.add(entry1);
			entries.add(entry2);
			entries.add(entry3);

			datas.put("url", url);
			datas.put("entries", entries);

			return datas;
		}

		@Override
		public String result(String result) {
			String progress;
			String need_count;
			String now_count;

			String thumb;
			String url;
			ArrayList<String> data_thumb = new ArrayList<String>();
			ArrayList<String> data_title = new ArrayList<String>();
			ArrayList<String> data_progress = new ArrayList<String>();
			ArrayList<String> data_need_count = new ArrayList<String>();
			ArrayList<String> data_now_count = new ArrayList<String>();

			try {
				// A "no" response shows the refresh panel.
				if(result.equals("no")){
					refresh.setVisibility(View.VISIBLE);
				}
				JSONObject js = new JSONObject(result);
				JSONObject js_data = js.getJSONObject("data");
				JSONArray js_list = js_data.getJSONArray("list");
				
				// Clearing comes after data and list are read, so a response whose top level fails
				// to parse leaves the old rows in place.
				datas.clear();
				data_aid.clear();
				data_issue.clear();
				data_is_sale.clear();
				for (int i = 0; i < js_list.length(); i++) {
					JSONObject js_content = js_list.getJSONObject(i);
					progress = js_content.getString("progress");
					need_count = js_content
							.getString("need_count");
					now_count = js_content.getString("now_count");
					String is_sale=js_content.getString("is_sale");
					String defaults = js_content.getString("defaults");
					String price=js_content.getString("price");
					String issue=js_content.getString("issue");
					String aid=js_content.getString("aid");
					data_is_sale.add(is_sale);
					data_issue.add(issue);
					data_aid.add(aid);

					data_progress.add(progress);
					data_need_count.add(need_count);
					data_now_count.add(now_count);
					// goods_info and its info must be objects here; otherwise getJSONObject
					// throws, the loop stops and the adapter is not rebuilt, though the parallel
					// lists already hold that item's aid, issue and flag.
					JSONObject js_goods_info = js_content
							.getJSONObject("goods_info");
					JSONObject js_info = js_goods_info
							.getJSONObject("info");
					String title = js_info.getString("title");
					thumb = js_info.getString("thumb");
					url = "http://img.shop.example/" + thumb;

					data_title.add(title);
					data_thumb.add(url);
					
					data_url.add(url);

					hte = new HottestEnties();
					hte.setName(title);
					hte.setPic(url);
					hte.setDefaults(defaults);
					hte.setProgress(progress);
					hte.setJoin_number(now_count);
					hte.setGross_number(need_count);
					hte.setPrice(price);
					hte.setIssue(issue);
					hte.setAid(aid);
					datas.add(hte);
				}
				
					// A new adapter over datas is set on every successful parse, and the refresh
					// panel is hidden.
					refresh.setVisibility(View.GONE);
					ha = new HottestAdapter(getActivity(), datas);
					gridview.setAdapter(ha);
				return null;

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

	}
}
