/*
 * Shows a grid of activity items, fetched twelve per request in "new" order, with pull-down
 * refresh, pull-up paging and a retry layout, and opens a detail screen on tap. Each onCreateView
 * inflates a fresh layout, drops the adapter, starts again from page 1 and submits the first
 * request through IsNet. All requests go through one TestNetwork_more instance. Its getSubmitData
 * reads page when the request is built, and its result appends parsed items to datas and to the
 * parallel aid, issue and is_sale lists. The two public handlers drive refresh and paging when
 * sent a message whose obj is the PullToRefreshViews.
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

public class NewestFragment extends Fragment {
	private View v;
	/**
	 * Load-more handler, made anew in each onCreateView; msg.obj has to be the PullToRefreshViews,
	 * which is stored in view for result to close.
	 */
	public Handler handler;
	public Handler handler_update;
	HottestAdapter ha;
	/**
	 * Last pull-to-refresh view seen by either handler; it is null until the first message, so
	 * result checks it before ending refresh states.
	 */
	PullToRefreshViews view;
	private AdaptiveGridview gridview;
	private HottestEnties hte;
	/**
	 * Rows shown by the grid; the adapter is made on this list, so later loads add here and then
	 * notify it.
	 */
	private ArrayList<HottestEnties> datas=new ArrayList<HottestEnties>();
	private TestNetwork_more tt;
	private Handler handler_finish;
	/**
	 * Page sent with the next request; getSubmitData reads it when the request is built, so it has
	 * to be set before each submit.
	 */
	private int page=1;
	private LinearLayout newest_ll,refresh;
	/**
	 * Parallel to datas: index n of these lists describes the grid row at position n, which the
	 * click listener relies on.
	 */
	private ArrayList<String> data_aid=new ArrayList<String>();
	private ArrayList<String> data_issue=new ArrayList<String>();
	private ArrayList<String> data_is_sale=new ArrayList<String>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		v=inflater.inflate(R.layout.activity_newestfragment, null);
		// A new view gets a new grid: the adapter is made again and the rows reloaded from page 1.
		ha=null;
		page=1;
		clearRows();
		// init runs before tt is made, but its retry listener reads tt only when tapped.
		init();
		tt=new TestNetwork_more();
		IsNet.submit(getActivity(), tt);
        gridview.setOnItemClickListener(new MyOnItemClickListener());
        handler = new Handler(){
        	@Override
        	public void handleMessage(Message msg) {
        		if(getActivity()!=null){
					view = (PullToRefreshViews) msg.obj;
					// Page is raised before the submit because the request reads it, and put back
					// when offline. For example, at page 3 a load-more without network ends the
					// footer and leaves page at 3.
					page++;
					if (!IsNet.isnet(getActivity())) {
						page--;
						view.onFooterRefreshComplete();// 刷新完毕
					} else {
						IsNetNoS.submit(getActivity(), tt);
					}
				}
        		super.handleMessage(msg);
        	}
        };
        // Pull-down refresh: the handler keeps the sender's view, then reloads from page 1 into
        // emptied lists.
        handler_update=new Handler(){
        	@Override
        	public void handleMessage(Message msg) {
        		if(getActivity()!=null){
        			view = (PullToRefreshViews) msg.obj;
        			page=1;
        			clearRows();
        			// Offline, the header refresh is ended at once and the list is left empty.
        			if (!IsNet.isnet(getActivity())) {
        				view.onHeaderRefreshComplete();
        			}else{
        				IsNetNoS.submit(getActivity(), tt);
        			}
        		}
        		super.handleMessage(msg);
        	}
        };
        return v;                                                                                                
    }
	private void init() {
		newest_ll = (LinearLayout) v.findViewById(R.id.newest_ll);
		gridview=(AdaptiveGridview) v.findViewById(R.id.gridview);
		refresh = (LinearLayout) v.findViewById(R.id.refresh);
		// With no network at creation, newest_ll is hidden and the retry layout shown.
		if(!IsNet.isnet(getActivity())){
			newest_ll.setVisibility(View.GONE);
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

	/**
	 * Reloads from page 1 and shows newest_ll; result hides newest_ll again once a reply has been
	 * handled.
	 */
	public void show() {
		page=1;
		clearRows();
		newest_ll.setVisibility(View.VISIBLE);
		IsNetNoS.submit(getActivity(), tt);
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only a value ending in "0" opens NoBuyDetailActivity; every other value opens
			// JoinDetailActivity. Both get the row's aid and issue.
			String is_sale = data_is_sale.get(position);
			if(is_sale.endsWith("0")){
				Intent intent_no = new Intent(getActivity(),NoBuyDetailActivity.class);
				intent_no.putExtra("aid", data_aid.get(position));
				intent_no.putExtra("issue", data_issue.get(position));
				startActivity(intent_no);
			}else{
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
			NetEntiites entry=new NetEntiites("order", "new");
			NetEntiites entry1 = new NetEntiites("page", page + "");
			NetEntiites entry2 = new NetEntiites("limit", "12");
			HashMap<String, Object> params=new HashMap<String, Object>();
			params.put("order", "new");
			params.put("page", page+"");
			params.put("limit", "12");
			// The signed map and the sent entries carry the same three keys and values, so a
			// change to one has to go into the other.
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
			String record = "no";
			JSONObject js;
			JSONObject js_data;
			JSONArray js_list;
			JSONObject js_content;
			JSONObject js_goods_info;
			JSONObject js_info;
			ArrayList<String> data_thumb=new ArrayList<String>();
			ArrayList<String> data_title=new ArrayList<String>();
			ArrayList<String> data_progress=new ArrayList<String>();
			ArrayList<String> data_need_count=new ArrayList<String>();
			ArrayList<String> data_now_count=new ArrayList<String>();
			try {
				// A reply of exactly "no" shows the retry layout and ends both refresh states.
				// There is no else, so control goes on to the parse below. "no" is not a JSON
				// object, so the JSONObject constructor throws and the catch is reached with no
				// rows added.
				if(result.equals(record)){
					newest_ll.setVisibility(View.GONE);
					refresh.setVisibility(View.VISIBLE);
					if(view!=null){
						view.onHeaderRefreshComplete();// 刷新完毕
						view.onFooterRefreshComplete();
					}
				}
					// Expects an object whose data.list is an array. Each item needs progress,
					// need_count, now_count, is_sale, defaults, issue, price and aid; if one is
					// missing, getString throws and the loop stops, keeping this page's earlier
					// items.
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
						String issue = js_content.getString("issue");
						String price = js_content.getString("price");
						String aid = js_content.getString("aid");
						data_is_sale.add(is_sale);
						data_issue.add(issue);
						data_aid.add(aid);
						data_progress.add(progress);
						data_need_count.add(need_count);
						data_now_count.add(now_count);
						String url = null;
						// goods_info is read only when it is a JSON object; otherwise the row's
						// picture URL stays null and the image host prefix is not used.
						if(js_content.get("goods_info") instanceof JSONObject) {
							js_goods_info = js_content.getJSONObject("goods_info");
							js_info = js_goods_info.getJSONObject("info");
							title = js_info.getString("title");
							String thumb = js_info.getString("thumb");
							url = "http://img.mall.example/"+thumb;
						}
						data_title.add(title);
						data_thumb.add(url);
						hte=new HottestEnties();
						hte.setName(title);
						hte.setPic(url);
						hte.setProgress(progress);
						hte.setJoin_number(now_count);
						hte.setGross_number(need_count);
						hte.setIssue(issue);
						hte.setAid(aid);
						hte.setDefaults(defaults);
						hte.setPrice(price);
						datas.add(hte);
					}
					// Both ends are closed because the same result serves refresh and load-more;
					// view is null until a handler has received a message.
					if(view!=null){
						view.onFooterRefreshComplete();
					}
					if(view!=null){
						view.onHeaderRefreshComplete();
					}
					// The first reply after a new view hides the retry layout, makes the adapter
					// on datas and binds it. Later replies only notify it. In both branches
					// newest_ll ends hidden.
					if(ha==null){
						refresh.setVisibility(View.GONE);
						newest_ll.setVisibility(View.VISIBLE);
						ha=new HottestAdapter(getActivity(), datas);
						gridview.setAdapter(ha);
						newest_ll.setVisibility(View.GONE);
					}else{
						newest_ll.setVisibility(View.VISIBLE);
						ha.notifyDataSetChanged();
						newest_ll.setVisibility(View.GONE);
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

	}

}
