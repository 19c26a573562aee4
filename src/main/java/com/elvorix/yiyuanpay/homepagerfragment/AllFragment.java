/*
 * Shows a grid of all items, twelve per page, fetched from the index endpoint with order "all" and
 * an MD5 signature over the sent values. One TestNetwork_more instance, made in onCreateView, is
 * reused for every load: the first load, the refresh tap, show(), and the two handlers. The
 * handlers take the pull view from msg.obj, set page, and submit that instance again. Parsed rows
 * are appended to datas and to three parallel lists that the click listener reads at the same
 * index.
 */
package com.elvorix.yiyuanpay.homepagerfragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.elvorix.yiyuanpay.view.AdaptiveGridview;
import com.elvorix.yiyuanpay.view.PullToRefreshViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllFragment extends Fragment {
	private LinearLayout refresh;
	private AdaptiveGridview gridview;
	HottestAdapter ha;
	private HottestEnties hte;
	private View v;
	private ArrayList<HottestEnties> datas = new ArrayList<HottestEnties>();
	/**
	 * handler loads the next page and handler_update reloads from page 1. Each expects a
	 * PullToRefreshViews in msg.obj, and both stay null until onCreateView has run.
	 */
	public Handler handler;
	public Handler handler_update;
	private LinearLayout all_ll;
	/**
	 * Pull view taken from the last handled message. It is null until a handler runs, which is why
	 * result checks it before closing it.
	 */
	private PullToRefreshViews view;
	private Handler handler_finish;
	/**
	 * 1-based page sent to the server. handler raises it, and onCreateView, show and
	 * handler_update reset it to 1.
	 */
	private int page = 1 ;
	/**
	 * getSubmitData reads page when the request is built, so this one instance serves every page.
	 */
	private TestNetwork_more tt;
	private ArrayList<String> data_aid = new ArrayList<String>();
	private ArrayList<String> data_issue = new ArrayList<String>();
	private ArrayList<String> data_is_sale = new ArrayList<String>();
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.activity_allfragment, null);
		// A new view gets a new grid: the adapter is made again and the rows reloaded from page 1.
		ha = null;
		page = 1;
		clearRows();
		init();
		gridview.setOnItemClickListener(new MyOnItemClickListener());
		tt = new TestNetwork_more();
		IsNet.submit(getActivity(), tt);
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Skips the load once the fragment is detached, since getActivity then returns
				// null.
				if (getActivity()!=null) {
					view = (PullToRefreshViews) msg.obj;
					// Raised first and lowered again when offline, so a page that was never sent
					// is not counted. For example, 2 goes to 3 and back to 2.
					page++;
					if (! IsNet.isnet(getActivity())) {
						page--;
						view.onFooterRefreshComplete();
					}else {
						IsNetNoS.submit(getActivity(), tt);
					}
				}
				
			}
		 };
		 handler_update = new Handler(){
			 
			@Override
			public void handleMessage(Message msg) {
				if (getActivity()!=null) {
					view = (PullToRefreshViews) msg.obj;
					page = 1;
					// Rows are cleared before the network check, so offline the grid is left empty
					// with the header closed.
					clearRows();
					if (! IsNet.isnet(getActivity())) {
						view.onHeaderRefreshComplete();
					} else {
						IsNetNoS.submit(getActivity(), tt);
					}					
					
				}
				
				super.handleMessage(msg);
			}
		};
		 
		 
		return v;
	}
	/** Empties the grid's rows and their parallel lists, and tells the grid. */
	private void clearRows() {
		datas.clear();
		data_aid.clear();
		data_issue.clear();
		data_is_sale.clear();
		if (ha != null) {
			ha.notifyDataSetChanged();
		}
	}

	/**
	 * Reloads from page 1 and shows the content area. It uses tt, so onCreateView must have run
	 * first.
	 */
	public void show(){
		page = 1;
		clearRows();
		all_ll.setVisibility(View.VISIBLE);
		IsNetNoS.submit(getActivity(), tt);
	}
	private void init() {
		all_ll = (LinearLayout) v.findViewById(R.id.all_ll);
		gridview = (AdaptiveGridview) v.findViewById(R.id.gridview);
		refresh = (LinearLayout) v.findViewById(R.id.refresh);
		// Offline at creation, the content is hidden and the refresh area is shown. A tap there
		// resubmits tt without resetting page or rows.
		if (! IsNet.isnet(getActivity())) {
			all_ll.setVisibility(View.GONE);
			refresh.setVisibility(View.VISIBLE);
		}
		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IsNet.submit(getActivity(), tt);
			}
		});
	}	
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * Any is_sale value not ending in 0, not only "1", opens JoinDetailActivity.
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		/**
		 * 0 未开始
		 * 1 开始
		 */
			if (data_is_sale.get(arg2).endsWith("0")) {
				Intent intent_no = new Intent(getActivity(),NoBuyDetailActivity.class);//商品详情
				intent_no.putExtra("aid", data_aid.get(arg2));
				intent_no.putExtra("issue", data_issue.get(arg2));
				startActivity(intent_no);
			} else {
				Intent intent = new Intent(getActivity(),JoinDetailActivity.class);
				intent.putExtra("aid", data_aid.get(arg2));
				intent.putExtra("issue", data_issue.get(arg2));
				startActivity(intent);
			}
		
		}

	}
	
	class TestNetwork_more implements INetwork{

		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String,Object>();
			// The signature is the MD5 of the same three values that are sent: order, page and
			// limit.
			String url = "http://api.shop.example/activity/index";
			
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			NetEntiites entry = new NetEntiites("order", "all");
			NetEntiites entry1 = new NetEntiites("page", ""+page);
			NetEntiites entry2 = new NetEntiites("limit", "12");
			
			HashMap<String,Object>prarms = new HashMap<String,Object>();
			prarms.put("order", "all");
			prarms.put("page", ""+page);
			prarms.put("limit", "12");
			NetEntiites entry3 = new NetEntiites("signature",SignatureTools.md5Hash(prarms));
			
			
			entries.add(entry);
			entries.add(entry1);
			entries.add(entry2);
			entries.add(entry3);
			
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@SuppressWarnings("unchecked")
		@Override
		public String result(String result) {
			ArrayList<String> data_thumb = new ArrayList<String>();
			ArrayList<String> data_title = new ArrayList<String>();
			ArrayList<String> data_progress = new ArrayList<String>();
			ArrayList<String> data_need_count = new ArrayList<String>();
			ArrayList<String> data_now_count = new ArrayList<String>();
			try {
				// The answer "no" hides the grid, shows the refresh area and closes both pulls.
				// Parsing "no" as JSON then throws, which is caught below, so no row is added.
				if (result.equals("no")) {
					all_ll.setVisibility(View.GONE);
					refresh.setVisibility(View.VISIBLE);
					if (view != null) {
					view.onHeaderRefreshComplete();
					view.onFooterRefreshComplete();
					}
				}
				String title = null;
				JSONObject js = new JSONObject(result);
				JSONObject js_data = js.getJSONObject("data");
				JSONArray js_list =js_data.getJSONArray("list");
				
					for (int i = 0; i < js_list.length(); i++) {
						JSONObject js_content = js_list.getJSONObject(i);
						String progress = js_content.getString("progress");
						String need_count = js_content.getString("need_count");
						String now_count = js_content.getString("now_count");
						String is_sale = js_content.getString("is_sale");
						String issue = js_content.getString("issue");
						String defaults = js_content.getString("defaults");
						String aid = js_content.getString("aid");
						String price = js_content.getString("price");
						data_is_sale.add(is_sale);
						data_issue.add(issue);
						data_aid.add(aid);
						data_progress.add(progress);
						data_need_count.add(need_count);
						data_now_count.add(now_count);
						String url = null;
						Object obj = js_content.get("goods_info");
						// When goods_info is not an object, url stays null and title keeps the
						// previous row's value, or null for the first row.
						if (obj instanceof JSONObject) {
							
							JSONObject js_goods_info = js_content.getJSONObject("goods_info");
							JSONObject js_info = js_goods_info.getJSONObject("info");
							title = js_info.getString("title");
							String thumb = js_info.getString("thumb");
							url= "http://img.shop.example/"+thumb;
						}
						data_title.add(title);
						data_thumb.add(url);
						hte= new HottestEnties();
						hte.setName(title); 
						hte.setPic(url);
						hte.setProgress(progress);
						hte.setJoin_number(now_count);
						hte.setGross_number(need_count);
						hte.setPrice(price);
						hte.setIssue(issue);
						hte.setDefaults(defaults);
						hte.setAid(aid);
						datas.add(hte);
					}
					
					if (view !=null) {
						view.onFooterRefreshComplete();
					}
					if (view != null) {
						view.onHeaderRefreshComplete();	
					}
					// The first successful result after onCreateView builds the adapter over
					// datas; later results only notify it.
					if (ha == null) {
						refresh.setVisibility(View.GONE);
						all_ll.setVisibility(View.VISIBLE);
						ha = new HottestAdapter(getActivity(),datas);
						gridview.setAdapter(ha);
						all_ll.setVisibility(View.GONE);
					} else {
						all_ll.setVisibility(View.VISIBLE);
						ha.notifyDataSetChanged();
						all_ll.setVisibility(View.GONE);
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}
}
