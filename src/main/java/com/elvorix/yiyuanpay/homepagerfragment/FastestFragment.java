/*
 * Shows a grid of activities ordered "fast", loaded 12 at a time, where pulling the header reloads
 * page 1 and pulling the footer appends the next page. onCreateView builds the view and the
 * request object tt once, then resets page, clears the rows and submits tt. handler_update and
 * handler take the PullToRefreshViews from msg.obj and resubmit tt. tt.result parses the JSON list
 * and appends one HottestEnties to datas and one entry to each of data_aid, data_issue and
 * data_is_sale for every item, so the click listener can read all four by grid position. page is
 * shared state that getSubmitData reads when it builds each request, so it must be set before each
 * submit.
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

public class FastestFragment extends Fragment {
	private AdaptiveGridview gridview;
	private PullToRefreshViews view;
	/**
	 * 1-based page sent with the next request: set to 1 by onCreateView, handler_update and show,
	 * and raised by one in the load-more handler.
	 */
	private int page = 1;
	private HottestEnties hte;
	private TestNetwork_more tt;
	HottestAdapter ha;
	/**
	 * Row i of the grid is datas.get(i), with its aid, issue and sale flag at index i of the three
	 * lists below; result appends to all four in one pass and clearRows empties all four.
	 */
	private ArrayList<HottestEnties> datas = new ArrayList<HottestEnties>();
	private LinearLayout fast_ll;
	private View v;
	private LinearLayout refresh;
	private ArrayList<String> data_aid=new ArrayList<String>();
	private ArrayList<String> data_issue=new ArrayList<String>();
	private ArrayList<String> data_is_sale=new ArrayList<String>();
	private Handler handler_finish;
	public Handler handler_update;
	public Handler handler;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The view is inflated once and kept in v, so the grid and adapter survive when the
		// fragment's view is recreated; the rows are reloaded from page 1. tt is also built once;
		// its getSubmitData reads the current page on every submit.
		if (v == null) {
			v = inflater.inflate(R.layout.activity_fasttestfragment, null);
			init();
			tt = new TestNetwork_more();
		}
		// A view made again returns v, which must first leave the layout that held it.
		if (v.getParent() != null) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		// Clearing before a page-1 request matters because result only appends, so without it the
		// first page would be added after the old rows.
		page = 1;
		clearRows();
		IsNet.submit(getActivity(), tt); 
		gridview.setOnItemClickListener(new MyOnItemClickListener());
		 // Pull-down refresh. The PullToRefreshViews is kept in view so result can close its
		 // header later; when offline the header is closed here and the grid stays empty.
		 handler_update=new Handler(){
			public void handleMessage(android.os.Message msg) {
				if(getActivity()!=null){
					view=(PullToRefreshViews)msg.obj;		
					page = 1;
					clearRows();
					if(IsNet.isnet(getActivity())==false){
						view.onHeaderRefreshComplete();
					}else{
					IsNetNoS.submit(getActivity(), tt);
					}
				}
				super.handleMessage(msg);
			};	
		};
			// Load more. msg.obj must be the PullToRefreshViews. page is raised before the network
			// check, so the request asks for the next page. When offline, the footer is closed and
			// page goes back, as nothing was loaded.
			handler = new Handler(){
				public void handleMessage(android.os.Message msg) {
					if(getActivity()!=null){
						view=(PullToRefreshViews)msg.obj;
						page = page + 1;
						if(IsNet.isnet(getActivity())==false){
						page = page - 1;
						view.onFooterRefreshComplete();
						}else{
							IsNetNoS.submit(getActivity(), tt);
						}
					}
				};	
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
	 * Reloads page 1 from scratch, showing fast_ll until result hides it again.
	 */
	public void show() {
		page = 1;
		clearRows();
		 fast_ll.setVisibility(View.VISIBLE);
		IsNetNoS.submit(getActivity(), tt);
	}

	private void init() {
		fast_ll = (LinearLayout)v
				.findViewById(R.id.fast_ll);
		gridview = (AdaptiveGridview) v
				.findViewById(R.id.gridview);
		refresh = (LinearLayout) v
				.findViewById(R.id.refresh);
		
		// Offline at setup: the grid container is hidden and the refresh panel shown; tapping the
		// panel resubmits tt with whatever page currently holds.
		if(IsNet.isnet(getActivity())==false){
			
		    this.fast_ll.setVisibility(View.GONE);
		    this.refresh.setVisibility(View.VISIBLE);
		}
		
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IsNet.submit(getActivity(), tt); 

				
			}
		});

	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			// arg2 is the grid position and indexes the parallel lists. A flag ending in "0", such
			// as "10", opens NoBuyDetailActivity; any other flag opens JoinDetailActivity, and
			// both get the row's aid and issue.
			String is_sale=data_is_sale.get(arg2);		
			if(is_sale.endsWith("0")){
				Intent intent_no = new Intent(getActivity(),
						NoBuyDetailActivity.class);		
				intent_no.putExtra("aid",data_aid.get(arg2));
				intent_no.putExtra("issue",data_issue.get(arg2));
				startActivity(intent_no);
			}else{
					Intent intent = new Intent(getActivity(),
							JoinDetailActivity.class);
					intent.putExtra("aid",data_aid.get(arg2));
					intent.putExtra("issue",data_issue.get(arg2));
					startActivity(intent);
			}

		}

	}

	class TestNetwork_more implements INetwork {

		@Override
		public Map<String, Object> getSubmitData() {

			// Returns a map with "url" and "entries", the request parameters in order. The params
			// map repeats the same three values so the signature is computed over what is sent: on
			// page 3 both hold "page" = "3".
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "http://api.shop.example/activity/index";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			NetEntiites entry = new NetEntiites("order", "fast");
			NetEntiites entry1 = new NetEntiites("page", String.valueOf(page));
			NetEntiites entry2 = new NetEntiites("limit", "12");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("order", "fast");
			params.put("page", String.valueOf(page));
			params.put("limit", "12");
			// The signature entry is left out of the hashed map, since it is computed from it.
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

			String title = null;
			String progress;
			String need_count;
			String now_count;
			String aid;
			String issue;
			String thumb = null;
			ArrayList<String> data_thumb = new ArrayList<String>();
			ArrayList<String> data_title = new ArrayList<String>();
			ArrayList<String> data_progress = new ArrayList<String>();
			ArrayList<String> data_need_count = new ArrayList<String>();
			ArrayList<String> data_now_count = new ArrayList<String>();

			try {
				// A "no" response hides the grid, shows the refresh panel and closes whichever
				// header or footer is open.
				if(result.equals("no")){
					fast_ll.setVisibility(View.GONE);
					refresh.setVisibility(View.VISIBLE);
					if(view!=null){
					view.onHeaderRefreshComplete();
					view.onFooterRefreshComplete();
					}
				}
				JSONObject js = new JSONObject(result);
				JSONObject js_data = js.getJSONObject("data");
				JSONArray js_list = js_data.getJSONArray("list");
				// Each list item adds one row. Rows pile up across pages because nothing here
				// clears them; clearing happens only before page-1 requests.
				for (int i = 0; i < js_list.length(); i++) {
					JSONObject js_content = js_list.getJSONObject(i);
					 progress = js_content.getString("progress");
					 need_count = js_content
							.getString("need_count");
					 now_count = js_content.getString("now_count");
					String is_sale=js_content.getString("is_sale");
					String defaults = js_content.getString("defaults");
					 issue=js_content.getString("issue");
					 aid=js_content.getString("aid");
					String price=js_content.getString("price");
					// These adds run in the same iteration as datas.add below, which keeps the
					// indexes aligned for the click listener.
					data_is_sale.add(is_sale);
					data_issue.add(issue);
					data_aid.add(aid);

					data_progress.add(progress);
					data_need_count.add(need_count);
					data_now_count.add(now_count);
					String url = null;
					// without goods info the picture stays empty and the previous title is reused
					if (js_content.get("goods_info") instanceof JSONObject) {
						JSONObject js_goods_info = js_content
								.getJSONObject("goods_info");
						JSONObject js_info = js_goods_info
								.getJSONObject("info");
						 title = js_info.getString("title");
						 thumb = js_info.getString("thumb");
						 url = "http://img.shop.example/" + thumb;
					}

					// hte is a field reused for every item; setPrice after datas.add still
					// applies, as datas holds the same object.
					hte = new HottestEnties();
					hte.setName(title);
					hte.setPic(url);
					hte.setProgress(progress);
					hte.setJoin_number(now_count);
					hte.setGross_number(need_count);
					hte.setAid(aid);
					hte.setIssue(issue);
					hte.setDefaults(defaults);
					datas.add(hte);
					hte.setPrice(price);
					data_title.add(title);
					data_thumb.add(url);
				}
				
				// Both header and footer are closed because result cannot tell which pull started
				// the request.
				if(view!=null){
					view.onFooterRefreshComplete();	
				}
				if(view!=null){
					view.onHeaderRefreshComplete();				
				}
			
				
				// The adapter is made on the first successful result and only told of changes
				// after that; the refresh panel is hidden just on that first time.
				if (ha == null) {
					refresh.setVisibility(View.GONE);
					fast_ll.setVisibility(View.VISIBLE);
					ha = new HottestAdapter(getActivity(), datas);
					gridview.setAdapter(ha);
					
					
					// In both branches fast_ll is shown and then hidden again, so it ends up
					// hidden after every parsed response.
					fast_ll.setVisibility(View.GONE);
				} else {
					 System.out.println("走这里");
					 fast_ll.setVisibility(View.VISIBLE);
					ha.notifyDataSetChanged();
					fast_ll.setVisibility(View.GONE);
				} 
				return null;

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

	}

}
