/*
 * Lists the user's winning records, five per request of type all, and opens a detail screen for a
 * tapped row. A request is sent when the view is created, and again from page 1 whenever the
 * fragment becomes visible. The static handlers let other code reload or load the next page,
 * passing the pull-to-refresh view in msg.obj. TestNetwork_join builds the signed request from the
 * page counter and, on response, fills three parallel lists that the adapter and the click
 * listener share.
 */
package com.elvorix.yiyuanpay.minefragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.elvorix.yiyuanpay.adapter.WinningAdapter;
import com.elvorix.yiyuanpay.commodity.NoBuyDetailActivity;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.entiites.NoJieXiaoEnties;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.net.IsNet;
import com.elvorix.yiyuanpay.net.IsNetNoS;
import com.elvorix.yiyuanpay.utils.SignatureTools;
import com.elvorix.yiyuanpay.view.ListViewForScrollView;
import com.elvorix.yiyuanpay.view.PullToRefreshNoTopView;
import com.elvorix.yiyuanpay.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLuckyJlFragment extends Fragment {
	
	
	/**
	 * One-based page for the next request; handler_more and setUserVisibleHint reset it to 1, and
	 * handler_update increments it.
	 */
	private int page=1;
	private View v;
	private PullToRefreshView mPullToRefreshView;
	private ListViewForScrollView Winning;
	private WinningAdapter wa;
	private LinearLayout no_background,lucky_ll;
	

	public static Handler handler_more;
	public static Handler handler_update;

	private PullToRefreshNoTopView view;
	/**
	 * data_winning, data_aid and data_issue grow in the same loop step and are cleared together,
	 * so index i in each refers to the same record; MyItem depends on this.
	 */
	private ArrayList<NoJieXiaoEnties> data_winning=new ArrayList<NoJieXiaoEnties>();
	private ArrayList<String> data_aid=new ArrayList<String>();
	private ArrayList<String> data_issue=new ArrayList<String>();
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			v=inflater.inflate(R.layout.activity_mineluckyjlfragment, null);
			init();
			TestNetwork_join tt=new TestNetwork_join();
			IsNet.submit(getActivity(), tt);	
			// Reload from the first page
			handler_more=new Handler()
			{
				@Override
				public void handleMessage(Message msg) {
					// Lists are cleared here and again in result when page is 1, so either path
					// yields a list without stale rows.
					page=1;
					data_winning.clear();
					data_aid.clear();
					data_issue.clear();
					view =(PullToRefreshNoTopView) msg.obj;
					TestNetwork_join tt=new TestNetwork_join();
	        		IsNetNoS.submit(getActivity(), tt);	
				}
			};
			// Load the next page
			handler_update=new Handler()
			{
				@Override
				public void handleMessage(Message msg) {
					// Incremented before the request is built: after pages 1 and 2 have loaded,
					// the next request asks for page 3.
					page=page+1;
					view =(PullToRefreshNoTopView) msg.obj;
					TestNetwork_join tt=new TestNetwork_join();
	        		IsNetNoS.submit(getActivity(), tt);	
					super.handleMessage(msg);
				}
			};
			Winning.setOnItemClickListener(new MyItem());
			return v;
	}

	private void init() {
		lucky_ll=(LinearLayout) v.findViewById(R.id.lucky_ll);
		Winning=(ListViewForScrollView) v.findViewById(R.id.Winning);
		no_background=(LinearLayout) v.findViewById(R.id.no_background);
		
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the fragment becomes visible, a fresh first page is fetched; the lists are
		// cleared by result when that page-1 response arrives, not here.
		if(isVisibleToUser){
			page=1;
			TestNetwork_join tt=new TestNetwork_join();
			IsNet.submit(getActivity(), tt);	
		}
	}
	class TestNetwork_join implements INetwork {

		@Override
		public Map<String, Object> getSubmitData() {
			// The signature is md5Hash over params holding uid, type, page and limit, and entries
			// carry the same four values in that order, followed by the signature.
			Map<String, Object> datas = new HashMap<String, Object>();
			
			String url = "http://api.mall.example/member/lucky_record";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			HashMap<String, Object> params = new HashMap<String, Object>();
			//必须加的信息
				SharedPreferences sp=getActivity().getSharedPreferences("uid_uu", Context.MODE_APPEND);
				NetEntiites entry = new NetEntiites("uid",sp.getString("uid_uu", ""));//uid
				params.put("uid", sp.getString("uid_uu", ""));
				NetEntiites entry1 = new NetEntiites("type", "all");
				params.put("type", "all");
				NetEntiites entry2=new NetEntiites("page",page+"");//第几页
				NetEntiites entry3=new NetEntiites("limit","5");//每页多少条信息		
				params.put("page", page+"");
				params.put("limit", "5");

				NetEntiites entry4 = new NetEntiites("signature",SignatureTools.md5Hash(params));
			entries.add(entry);
			entries.add(entry1);
			entries.add(entry2);
			entries.add(entry3);
			entries.add(entry4);
			
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result) {
			try {
				// Declared outside the loop, so a record without ship_status keeps the value of
				// the record before it, or null if no earlier record had one.
				String ship_status = null;
				JSONObject js=new JSONObject(result);
				JSONObject jss = js.getJSONObject("data");
				JSONArray jss_list=jss.getJSONArray("list");
				// A first page replaces the list, however many loads of it were asked for.
				if(page==1){
					data_winning.clear();
					data_aid.clear();
					data_issue.clear();
				}
				for (int i = 0; i < jss_list.length(); i++) {
					JSONObject js_aa=jss_list.getJSONObject(i);
					if(js_aa.has("ship_status")){
						ship_status=js_aa.getString("ship_status");
					}
					String count=js_aa.getString("count");
					String thumb=js_aa.getString("goods_thumb");
					String title_nowing=js_aa.getString("goods_title");
					String issue=js_aa.getString("issue");
					String aid=js_aa.getString("aid");
					data_aid.add(aid);
					data_issue.add(issue);
					String lucky_name=js_aa.getString("lucky_name");
					NoJieXiaoEnties ne=new NoJieXiaoEnties();
					ne.setWinner(lucky_name);
					ne.setPic("http://img.mall.example/"+thumb);
					ne.setIssue(issue);
					ne.setJoin_number(count);
					ne.setName(title_nowing);
					ne.setAid(aid);
					ne.setIs_lucky("1");
					ne.setShip_status(ship_status);
					data_winning.add(ne);
				}
				// Rebuilt over the whole list on every response, so rows from earlier pages stay
				// shown after a next-page load.
				wa=new WinningAdapter(getActivity(), data_winning);
				Winning.setAdapter(wa);
				// Hidden after any parsed response, even one with an empty list.
				lucky_ll.setVisibility(View.GONE);
				
				if(view !=null){
					view.onFooterRefreshComplete();
				}
				if(view !=null){
					view.onHeaderRefreshComplete();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}
	/**
	 * Opens NoBuyDetailActivity for the tapped row, passing its aid and issue; position indexes
	 * data_aid and data_issue, which line up with the adapter's rows.
	 */
	class MyItem implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
				Intent intent=new Intent(getActivity(),NoBuyDetailActivity.class);
				intent.putExtra("aid", data_aid.get(position));
				intent.putExtra("issue", data_issue.get(position));
				startActivity(intent);
			
		}
	}
}
