/*
 * Shows a grid of activity items, fetched twelve per request in "hot" order, and opens a detail
 * screen when one is tapped. Every load goes through the one TestNetwork_more instance: at view
 * creation, from show(), from the retry layout, and from the two pull-to-refresh handlers. Its
 * getSubmitData reads the current page when the request is built. Its result appends the parsed
 * items to datas and to the parallel aid, issue and is_sale lists. A refresh resets page to 1 and
 * empties those lists before submitting, while loading more raises page first, so each successful
 * load-more adds one page to the end.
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
import com.elvorix.yiyuanpay.view.NoScrollGridView;
import com.elvorix.yiyuanpay.view.PullToRefreshViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HottestFragment extends Fragment {
	private View v;
	private PullToRefreshViews view;
	/**
	 * Page number sent with the next request; getSubmitData reads it only when a request is built,
	 * so it has to be set before each submit.
	 */
	private int page=1;
	/**
	 * Load-more handler; a message has to carry the PullToRefreshViews in obj, which is kept in
	 * view so result can end that view's footer refresh.
	 */
	public Handler hanler;
	public Handler handler_update;
	HottestAdapter ha;
	private NoScrollGridView gridview;
	private HottestEnties hte;
	/**
	 * Rows shown by the grid; this list is handed to the adapter when the adapter is first made,
	 * and later loads add to it and notify the adapter.
	 */
	private ArrayList<HottestEnties> datas=new ArrayList<HottestEnties>();
	private TestNetwork_more tt;
	private Handler handler_finish, handler_son;
	private LinearLayout hot_ll,refresh;
	/**
	 * Parallel to datas: index n of data_aid, data_issue and data_is_sale belongs to the row at
	 * grid position n, and the click listener relies on that.
	 */
	private ArrayList<String> data_aid=new ArrayList<String>();
	private ArrayList<String> data_issue=new ArrayList<String>();
	private ArrayList<String> data_is_sale=new ArrayList<>();
	private ArrayList<String> data_url=new ArrayList<>();
	private int i;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// v is kept across calls, so the layout is inflated, its views looked up and tt made only
		// once per fragment instance.
		if(v==null){
			v=inflater.inflate(R.layout.activity_hottestfragment, null);
			// init sets a retry listener that uses tt; the listener reads tt only when tapped, and
			// by then the next line has assigned it.
			init();
			tt=new TestNetwork_more();
		}
		// A view made again returns v, which must first leave the layout that held it.
		if(v.getParent()!=null){
			((ViewGroup) v.getParent()).removeView(v);
		}
		page=1;
		clearRows();
		IsNetNoS.submit(getActivity(), tt);
		// Pull-down refresh: the handler keeps the sender's view, then reloads from page 1 into
		// emptied lists.
		handler_update=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(getActivity()!=null){
					view = (PullToRefreshViews) msg.obj;
					page=1;
					clearRows();
					// Without a network the header refresh is ended at once and the list is left
					// empty.
					if (!IsNet.isnet(getActivity())) {
						view.onHeaderRefreshComplete();
					}else{
						IsNetNoS.submit(getActivity(), tt);
					}
				}
				super.handleMessage(msg);
			}
		};
		hanler=new Handler(){
			public void handleMessage(Message msg) {
				if(getActivity()!=null){
					view = (PullToRefreshViews) msg.obj;
					// Page is raised before submitting because getSubmitData reads it. If there is
					// no network it is put back, so a failed request for page 2 leaves page at 1
					// for the next attempt.
					page++;
					if (!IsNet.isnet(getActivity())) {
						page--;
						view.onFooterRefreshComplete();
					}else{
						IsNetNoS.submit(getActivity(), tt);
					} 
				}
			};
		};
		gridview.setOnItemClickListener(new MyOnItemClickListener());
        return v;                                                                                                
    }
	private void init() {
		gridview=(NoScrollGridView) v.findViewById(R.id.gridview_hot);
		hot_ll = (LinearLayout) v.findViewById(R.id.hot_ll);
		refresh = (LinearLayout) v.findViewById(R.id.refresh);
		// With no network at first creation the retry layout is shown; tapping it submits tt again
		// with whatever page holds.
		if(!IsNet.isnet(getActivity())){
			refresh.setVisibility(View.VISIBLE);
		}
		refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				IsNet.submit(getActivity(), tt);
			}
		});
	}
	/** Empties the grid's rows and their parallel lists, and tells the grid. */
	private void clearRows() {
		datas.clear();
		data_aid.clear();
		data_issue.clear();
		data_is_sale.clear();
		if(ha!=null){
			ha.notifyDataSetChanged();
		}
	}

	public void show() {
		page=1;
		clearRows();
		hot_ll.setVisibility(View.VISIBLE);
		IsNetNoS.submit(getActivity(), tt);
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// is_sale is matched on its last character: a value ending in "0" opens
			// NoBuyDetailActivity, one ending in "1" opens JoinDetailActivity, and any other value
			// does nothing. Both screens get the row's aid and issue.
			String is_sale = data_is_sale.get(position);
			if(is_sale.endsWith("0")){
				Intent intent_no = new Intent(getActivity(),NoBuyDetailActivity.class);
				intent_no.putExtra("aid", data_aid.get(position));
				intent_no.putExtra("issue",data_issue.get(position));
				startActivity(intent_no);
			}else if(is_sale.endsWith("1")){
				Intent intent = new Intent(getActivity(),JoinDetailActivity.class);
				intent.putExtra("aid", data_aid.get(position));
				intent.putExtra("issue", data_issue.get(position));
				startActivity(intent);
			}
			
		}

	}

	class TestNetwork_more implements INetwork {

		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas=new HashMap<String, Object>();
			String url="http://api.mall.example/activity/index";
			ArrayList<NetEntiites> entries=new ArrayList<NetEntiites>();
			NetEntiites entry=new NetEntiites("order", "hot");
			NetEntiites entry1 = new NetEntiites("page", page + "");
			NetEntiites entry2 = new NetEntiites("limit", "12");
			HashMap<String, Object> params=new HashMap<String, Object>();
			params.put("order", "hot");
			params.put("page", page+"");
			params.put("limit", "12");
			// The signed map and the sent entries carry the same three keys and values, so a
			// parameter changed in one has to be changed in the other.
			String md5Hash = SignatureTools.md5Hash(params);
			NetEntiites entry3 = new NetEntiites("signature", md5Hash);
			entries.add(entry);
			entries.add(entry1);
			entries.add(entry2);
			entries.add(entry3);
			// The returned map holds the request URL under "url" and the ordered parameter list
			// under "entries".
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result) {
			String title = null;
			String record ="no" ;
			ArrayList<String> data_thumb=new ArrayList<String>();
			ArrayList<String> data_title=new ArrayList<String>();
			ArrayList<String> data_progress=new ArrayList<String>();
			ArrayList<String> data_need_count=new ArrayList<String>();
			ArrayList<String> data_now_count=new ArrayList<String>();

			JSONObject js;
			JSONObject js_data;
			JSONArray js_list;
			JSONObject js_content;
			JSONObject js_goods_info;
			JSONObject js_info;
			try {
				// A reply of exactly "no" is taken as a failed load: the retry layout is shown,
				// both refresh states are ended and no rows change.
				if(!result.equals(record)){
					// Expects an object whose data.list is an array. Each item needs progress,
					// need_count, now_count, is_sale, defaults, price, issue and aid; if one is
					// missing, getString throws and the loop stops, with this page's earlier items
					// already added.
					js=new JSONObject(result);
					js_data=js.getJSONObject("data");
					js_list=js_data.getJSONArray("list");
					for (int i = 0; i < js_list.length(); i++) {
						js_content=js_list.getJSONObject(i);
						String progress = js_content.getString("progress");
						String need_count = js_content.getString("need_count");
						String now_count = js_content.getString("now_count");
						String is_sale = js_content.getString("is_sale");
						String defaults = js_content.getString("defaults");
						String price = js_content.getString("price");
						String issue = js_content.getString("issue");
						String aid = js_content.getString("aid");
						data_is_sale.add(is_sale);
						data_issue.add(issue);
						data_aid.add(aid);
						data_progress.add(progress);
						data_need_count.add(need_count);
						data_now_count.add(now_count);                                                     
						String url = null;
						// goods_info is read only when it is a JSON object; otherwise the row's
						// picture URL stays null.
						if(js_content.get("goods_info") instanceof JSONObject) {
							js_goods_info = js_content.getJSONObject("goods_info");
							js_info = js_goods_info.getJSONObject("info");
							title = js_info.getString("title");
							String thumb = js_info.getString("thumb");
							// The picture URL is the image host prefix followed by the thumb value
							// as given.
							url = "http://img.mall.example/"+thumb;
						}
						data_title.add(title);
						data_thumb.add(url);
						data_url.add(url);
						hte=new HottestEnties();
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
					// view is the last PullToRefreshViews passed in a handler message and is null
					// until one arrives. Both ends are closed because a reply may answer either a
					// refresh or a load-more.
					if(view!=null){
						view.onFooterRefreshComplete();
					}
					if(view!=null){
						view.onHeaderRefreshComplete();
					}
					// The first successful reply makes the adapter on datas and binds it to the
					// grid; later replies only notify it and hide hot_ll.
					if(ha==null){
						ha=new HottestAdapter(getActivity(), datas);
						gridview.setAdapter(ha);
					}else{
						ha.notifyDataSetChanged();
						hot_ll.setVisibility(View.GONE);
					}
				}else{
					refresh.setVisibility(View.VISIBLE);
					if(view!=null){
						view.onFooterRefreshComplete();
						view.onHeaderRefreshComplete();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

	}

}
