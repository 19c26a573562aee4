/*
 * Shows the signed-in user's own show posts as a paged list, two posts per request. The first
 * request goes out from onCreate. The static handlers let other code ask for the next page or a
 * reload, passing in msg.obj the pull-to-refresh view to finish. TestNetwork builds each request
 * from the shared page counter, and each parsed response is appended to datas and data_pic before
 * a fresh ShaDanAdapter is set over both whole lists.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.adapter.ShaDanAdapter;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.entiites.ShaDanItemEnties;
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

public class ShaiDanJlUserFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	/**
	 * One-based page sent with every request; handler_more increments it and handler_update resets
	 * it to 1 before the request object is built, so getSubmitData reads the new value.
	 */
	private int page=1;
	private View v;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * One entry per post, accumulated across pages; only handler_update clears it.
	 */
	private ArrayList<ShaDanItemEnties> datas=new ArrayList<ShaDanItemEnties>();
	/**
	 * One entry per photo across all posts, each carrying its post's aid and issue, handed to the
	 * adapter alongside datas.
	 */
	private ArrayList<ShaDanItemEnties> data_pic=new ArrayList<ShaDanItemEnties>();
	private ListViewForScrollView shadan;
	private LinearLayout shaidan_ll;
	/**
	 * Refresh view whose footer and header are completed after the next parsed response; it stays
	 * null until a handler message supplies one.
	 */
	private PullToRefreshNoTopView view;
	
	
	/**
	 * Static, so a message reaches the handler of the most recently created view; msg.obj must be
	 * a PullToRefreshNoTopView or null, or the cast throws.
	 */
	public static Handler handler_more;
	public static Handler handler_update;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v=inflater.inflate(R.layout.activity_mineshaidanjlfragment, null);
		init();
		// Load the next page
		handler_more=new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				// Incremented before the request is made, so getSubmitData sends the following
				// page: page 1 becomes 2.
				page=page+1;
				view =(PullToRefreshNoTopView) msg.obj;
				TestNetwork tt=new TestNetwork();
        		IsNetNoS.submit(getActivity(), tt);	
			}
		};
		// Reload from the first page
		handler_update=new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				page=1;
				// Both lists are emptied first because result only appends; without this the first
				// page would appear twice.
				datas.clear();
				data_pic.clear();
				view =(PullToRefreshNoTopView) msg.obj;
				TestNetwork tt=new TestNetwork();
        		IsNetNoS.submit(getActivity(), tt);	
				super.handleMessage(msg);
			}
		};
		
		return v;
	}
	private void init() {
		shaidan_ll=(LinearLayout) v.findViewById(R.id.shaidan_ll);
		shadan=(ListViewForScrollView) v.findViewById(R.id.shaidan);
		
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sends the first page request through IsNet, while later loads from the handlers go
		// through IsNetNoS.
		TestNetwork tt=new TestNetwork();
		IsNet.submit(getActivity(), tt);	
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete("最新刷新时间:刚刚");
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 100);
		
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				Toast.makeText(getActivity(), "加载了", Toast.LENGTH_SHORT).show();
			}
		}, 100);
		
	}
	class TestNetwork implements INetwork {

		@Override
		public Map<String, Object> getSubmitData() {
			// Returns the url plus the ordered entries list; the signature entry is
			// SignatureTools.md5Hash over params holding the same uid, page and limit values as
			// the entries, not over the signature itself.
			Map<String, Object> datas = new HashMap<String, Object>();		
			String url = "http://api.mall.example/show/my_show_list";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			HashMap<String, Object> params = new HashMap<String, Object>();
			//必须加的信息
			    SharedPreferences sp=getActivity().getSharedPreferences("uid_uu", Context.MODE_APPEND);
				// The uid is read from the uid_uu preferences file, and an empty string is sent
				// when none is stored.
				NetEntiites entry = new NetEntiites("uid",sp.getString("uid_uu", ""));//uid
				
				params.put("uid",sp.getString("uid_uu", ""));
				NetEntiites entry2=new NetEntiites("page",page+"");//第几页
				NetEntiites entry3=new NetEntiites("limit","2");//每页多少条信息			
				params.put("page", page+"");
				params.put("limit", "2");
				
			// Hashed only after all three params are in the map; on page 3 the map holds uid, page
			// "3" and limit "2".
			NetEntiites entry4 = new NetEntiites("signature",SignatureTools.md5Hash(params));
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
			try {
				JSONObject js=new JSONObject(result);
				JSONObject js_data=js.getJSONObject("data");
				JSONArray js_list=js_data.getJSONArray("list");
				for (int i = 0; i < js_list.length(); i++) {
					ShaDanItemEnties se=new ShaDanItemEnties();
					JSONObject js_content=js_list.getJSONObject(i);
					String goods_name=js_content.getString("goods_name");
					String create_time=js_content.getString("create_time");
					String desc=js_content.getString("desc");
					String issue=js_content.getString("issue");
					String aid=js_content.getString("aid");
					String comment_count=js_content.getString("comment_count");
					String like_count=js_content.getString("like_count");
					se.setName(goods_name);
					se.setAid(aid);
					se.setIssue(issue);
					se.setContent(desc);
					se.setCreate_time(create_time);
					se.setComment_count(comment_count);
					se.setLike_count(like_count);
					// For each photo name, setPic is called on the post entry with the full image
					// URL, and a separate entry holding that URL, aid and issue is appended to
					// data_pic.
					JSONArray js_photo=js_content.getJSONArray("photoInfo");
					for (int j = 0; j < js_photo.length(); j++) {
						String photoInfo=js_photo.getString(j);
						se.setPic("http://img.mall.example/"+photoInfo);
						ShaDanItemEnties sde=new ShaDanItemEnties();
						sde.setPic("http://img.mall.example/"+photoInfo);
						sde.setAid(aid);
						sde.setIssue(issue);
						data_pic.add(sde);
					}
				datas.add(se);
				}
				// A new adapter over the full accumulated lists is set on every response, so all
				// pages loaded so far are shown.
				ShaDanAdapter sa =new ShaDanAdapter(getActivity(), datas,data_pic);
				shadan.setAdapter(sa);
				shaidan_ll.setVisibility(View.GONE);
			
				// Both footer and header completion are called because result cannot tell whether
				// the request came from a load or a reload.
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
}
