/*
 * Lists the member's vouchers of type 2, fetched page by page from the voucher-record endpoint,
 * keeping only entries whose status is "1" or "2" and showing them in a pull-to-refresh list.
 * Becoming visible, or the activity being created, resets to page 1 and runs TestNetwork through
 * IsNet, which builds a new adapter. Header and footer pulls run TestNetwork_more through
 * IsNetNoS, which reuses the adapter once one exists. Both request classes read the shared page
 * field while building their parameters and append into the shared datas list, so page must be
 * set, and the list cleared for a first page, before submitting.
 */
package com.elvorix.yiyuanpay.minefragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.adapter.RedPacketListViewrtAdapter;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.entiites.RedPacketListViewItemEnties;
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

public class OutDateFragment extends Fragment implements PullToRefreshViews.OnHeaderRefreshListener,
		PullToRefreshViews.OnFooterRefreshListener {
	private Handler handler;
	private ListView listview;
	private PullToRefreshViews mPullToRefreshView;
	
	private View rootView;
	//红包界面的适配器
	RedPacketListViewrtAdapter redPacketAdapter;
	/**
	 * One-based page number sent with every request: visibility and header pulls reset it to 1,
	 * footer pulls add 1, and getSubmitData reads it when the request is built.
	 */
	private int page = 1;
	
	/**
	 * Rows shown in the list. Both result handlers append here and the adapter is built over this
	 * list, so every clear is followed by notifyDataSetChanged before the list lays out again.
	 */
	private ArrayList<RedPacketListViewItemEnties> datas = new ArrayList<RedPacketListViewItemEnties>();
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_outdatafragment, null);
		init();
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Only the switch to visible reloads; clearing and notifying first keeps stale rows off
		// screen while page 1 is fetched.
		if (isVisibleToUser) {
			datas.clear();
			if (redPacketAdapter != null) {
				redPacketAdapter.notifyDataSetChanged();
			}
			page = 1;
			TestNetwork tt = new TestNetwork();
			IsNet.submit(getActivity(), tt);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Forces a first-page load once the activity exists, whether or not visibility was ever
		// reported.
		setUserVisibleHint(true);
		super.onActivityCreated(savedInstanceState);
	}
	
	private void init() {
		mPullToRefreshView = (PullToRefreshViews) rootView.findViewById(R.id.jiexiao_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		listview = (ListView) rootView.findViewById(R.id.listviewss);
	}
	@Override
	public void onHeaderRefresh(PullToRefreshViews view) {
		// A header pull restarts at page 1, and the old rows are dropped before the request so the
		// reply lands in an empty list.
		page = 1;
		datas.clear();
		if (redPacketAdapter != null) {
			redPacketAdapter.notifyDataSetChanged();
		}
		TestNetwork_more tt = new TestNetwork_more();
		IsNetNoS.submit(getActivity(), tt);
	}
	@Override
	public void onFooterRefresh(PullToRefreshViews view) {
		// A footer pull asks for the next page, and its rows are appended after those already
		// shown instead of replacing them.
		page += 1;
		TestNetwork_more tt = new TestNetwork_more();
		IsNetNoS.submit(getActivity(), tt);
	}
	
	/**
	 * Loader for page 1. It builds the signed request and, on a reply with "data", stops both
	 * refresh indicators and attaches a new adapter over datas.
	 */
	class TestNetwork implements INetwork {
		@Override
		public Map<String, Object> getSubmitData() {
			Map<String,Object> datas = new HashMap<String, Object>();
			 //提交到服务器的地址
	        String url = "https://api.shop.example/member/voucher_record";
	        //提交的数据
	        ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
	        // Credentials come from the "uid_user" preferences; a missing uid or sign is sent as
	        // an empty string.
	        SharedPreferences sp = getActivity().getSharedPreferences("uid_user", Context.MODE_APPEND);

	        //添加entry
	        NetEntiites entry = new NetEntiites("uid", sp.getString("uid", ""));
	        NetEntiites entry1 = new NetEntiites("sign", sp.getString("sign", ""));
	        NetEntiites entry2 = new NetEntiites("type", "2");
	        NetEntiites entry3 = new NetEntiites("page", page+"");
	        NetEntiites entry4 = new NetEntiites("limit", "10");
	        // params mirrors the posted fields and is hashed into the signature entry, so a field
	        // added to entries must be added here too for the signature to be computed over the
	        // values sent.
	        HashMap<String,Object> params = new HashMap<String, Object>();
	        params.put("uid", sp.getString("uid", ""));
	        params.put("sign", sp.getString("sign", ""));
	        params.put("type", "2");
	        params.put("page", page+"");
	        params.put("limit", "10");
	        params.put("sign", sp.getString("sign", ""));
	        
	        NetEntiites entry5 = new NetEntiites("signature", SignatureTools.md5Hash(params));
	        
	        entries.add(entry);
	        entries.add(entry1);
	        entries.add(entry2);
	        entries.add(entry3);
	        entries.add(entry4);
	        entries.add(entry5);
	        datas.put("url", url);
	        datas.put("entries", entries);
	        return datas;
		}

		@Override
		public String result(String result) {
			System.out.println("res----->"+result);
			// Also keeps the adapter below from being built with a null context.
			if (getActivity() == null) {
				// 页面已离开: 回复来得太晚
				return null;
			}
			JSONObject js;
			try {
				js = new JSONObject(result);
				// A reply without "data" leaves the list, the adapter and the refresh indicators
				// untouched.
				if (js.has("data")) {
					JSONArray js_data = js.getJSONArray("data");
					for (int i = 0; i < js_data.length(); i++) {
						JSONObject js_info = js_data.getJSONObject(i);
						String status = js_info.getString("status"); // 判断类型
						String valid_time = js_info.getString("valid_time"); // 判断如何显示有效日期

						// status and valid_time are read before this filter, so every entry needs
						// both keys; a missing key throws JSONException, the rest of the array is
						// dropped, and the rows already added stay in datas without a new adapter.
						if (status.equals("1") || status.equals("2")) {
							RedPacketListViewItemEnties ri = new RedPacketListViewItemEnties();

							String name = js_info.getString("name");
							String amount = js_info.getString("amount");
							String range = js_info.getString("range");
							String reach_amount = js_info.getString("reach_amount");
							
							String expire_time = js_info.getString("expire_time");
							ri.setExpire_time(expire_time);
							// can_use_time is preferred, and create_time fills the same field when
							// it is absent.
							if (js_info.has("can_use_time")) {
								String can_use_time = js_info.getString("can_use_time");
								ri.setCan_user_time(can_use_time);
							} else {
								String create_time = js_info.getString("create_time");
								ri.setCan_user_time(create_time);
							}

							// Amounts are truncated to whole numbers. A threshold that truncates
							// to 0 shows the amount over the unit: amount "5.80" with reach_amount
							// "0.00" gives "5" over "欢乐豆". With reach_amount "100.00" the badge
							// reads "满100" over "减5".
							if ((int) Float.parseFloat(reach_amount) == 0) {
								ri.setPic_top((int) Float.parseFloat(amount) + "");
								ri.setPic_button("欢乐豆");
							} else {
								ri.setPic_top("满" + (int) Float.parseFloat(reach_amount));
								ri.setPic_button("减" + (int) Float.parseFloat(amount));
							}

							ri.setValues((int) Float.parseFloat(amount) + "欢乐豆");
							ri.setTime(valid_time);
							ri.setName(name);
							ri.setRange(range);
							datas.add(ri);
						}
					}					
					mPullToRefreshView.onHeaderRefreshComplete();
					mPullToRefreshView.onFooterRefreshComplete();
					// A new adapter replaces any earlier one, built over the same datas list.
					redPacketAdapter = new RedPacketListViewrtAdapter(getActivity(), datas);
					listview.setAdapter(redPacketAdapter);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return null;
		}
	}
	
	/**
	 * Loader for both pulls. Its request is built exactly as in TestNetwork, but it stops the
	 * indicators before parsing and keeps an existing adapter, only notifying it.
	 */
	class TestNetwork_more implements INetwork {
		@Override
		public Map<String, Object> getSubmitData() {
			Map<String,Object> datas = new HashMap<String, Object>();
			 //提交到服务器的地址
	        String url = "https://api.shop.example/member/voucher_record";
	        //提交的数据
	        ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
	        SharedPreferences sp = getActivity().getSharedPreferences("uid_user", Context.MODE_APPEND);

	        //添加entry
	        NetEntiites entry = new NetEntiites("uid", sp.getString("uid", ""));
	        NetEntiites entry1 = new NetEntiites("sign", sp.getString("sign", ""));
	        NetEntiites entry2 = new NetEntiites("type", "2");
	        NetEntiites entry3 = new NetEntiites("page", page+"");
	        NetEntiites entry4 = new NetEntiites("limit", 10+"");
	        
	        HashMap<String,Object> params = new HashMap<String, Object>();
	        params.put("uid", sp.getString("uid", ""));
	        params.put("sign", sp.getString("sign", ""));
	        params.put("type", "2");
	        params.put("page", page+"");
	        params.put("limit", "10");
	        params.put("sign", sp.getString("sign", ""));
	        
	        NetEntiites entry5 = new NetEntiites("signature", SignatureTools.md5Hash(params));
	        
	        entries.add(entry);
	        entries.add(entry1);
	        entries.add(entry2);
	        entries.add(entry3);
	        entries.add(entry4);
	        entries.add(entry5);
	        datas.put("url", url);
	        datas.put("entries", entries);
	        return datas;
		}

		@Override
		public String result(String result) {
			if (getActivity() == null) {
				return null;
			}
			JSONObject js;
			// Placed before parsing so a JSONException still ends the refresh.
			mPullToRefreshView.onHeaderRefreshComplete(); // listview停止刷新, 失败时也停止
			mPullToRefreshView.onFooterRefreshComplete();
			try {
				js = new JSONObject(result);
				
				if(js.has("data")){
					JSONArray js_data = js.getJSONArray("data");
					for(int i = 0;i<js_data.length();i++){
						JSONObject js_info = js_data.getJSONObject(i);
						String status = js_info.getString("status");
						String valid_time = js_info.getString("valid_time");
						
						if(status.equals("1")||status.equals("2")){
							RedPacketListViewItemEnties ri = new RedPacketListViewItemEnties();
							String name = js_info.getString("name");
							String amount = js_info.getString("amount");
							String range = js_info.getString("range");
							String reach_amount = js_info.getString("reach_amount");
							String expire_time = js_info.getString("expire_time");
							ri.setExpire_time(expire_time);
							if (js_info.has("can_use_time")) {
								String can_use_time = js_info.getString("can_use_time");
								ri.setCan_user_time(can_use_time);
							} else {
								String create_time = js_info.getString("create_time");
								ri.setCan_user_time(create_time);
							}
							if ((int) Float.parseFloat(reach_amount) == 0) {
								ri.setPic_top("" + (int) Float.parseFloat(amount));
								ri.setPic_button("欢乐豆");
							} else {
								ri.setPic_top("满" + (int) Float.parseFloat(reach_amount));
								ri.setPic_button("减" + (int) Float.parseFloat(amount));
							}
							ri.setValues((int) Float.parseFloat(amount) + "欢乐豆");
							ri.setTime(valid_time);
							ri.setName(name);
							ri.setRange(range);
							datas.add(ri);
						}
					}					
					// The adapter is created only when no earlier load built one, for example when
					// a pull succeeds after a first load that failed.
					if (redPacketAdapter == null) {
						redPacketAdapter = new RedPacketListViewrtAdapter(getActivity(), datas);
						listview.setAdapter(redPacketAdapter);
					}
					// Makes appended rows from the new page show without resetting the adapter.
					redPacketAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
