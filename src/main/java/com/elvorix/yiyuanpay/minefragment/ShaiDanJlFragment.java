/*
 * Shows the member's own posts with their photos, five per page, fetched from the show-list
 * endpoint. onCreateView loads page 1 with TestNetwork, and show() repeats that reload.
 * handler_top and handler_more take a PullToRefreshNoTopView in msg.obj, reset or advance page,
 * and run TestNetwork_more. Both loaders append each post to datas and each of its photos to
 * data_pic, then showRows attaches the adapter over both lists once and only notifies it
 * afterwards. Because page and the two lists are shared by every path, page must be set and the
 * lists cleared before a request is submitted.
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
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.activity.MainActivity;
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

public class ShaiDanJlFragment extends Fragment {

	/**
	 * Both handlers cast msg.obj to PullToRefreshNoTopView, so any message they receive must carry
	 * one.
	 */
	public Handler handler_more;
	public Handler handler_top;
	private View rootView;

	private PullToRefreshView mPullToRefreshView;
	private TestNetwork mine;
	private TestNetwork_more moreNetwork;
	/**
	 * The last pull view handed to a handler, which the loaders use to stop its indicators. It is
	 * null until one handler has run.
	 */
	private PullToRefreshNoTopView view;
	/**
	 * One-based page sent with limit 5. handler_more adds 1 before submitting, while handler_top
	 * and show() reset it to 1.
	 */
	private int page = 1;

	ShaDanAdapter shaiDanAdapter;
	private View moreView;
	/**
	 * One entry per post. data_pic holds one entry per photo, each carrying its post's aid and
	 * issue, and the adapter receives both lists.
	 */
	private ArrayList<ShaDanItemEnties> datas = new ArrayList<ShaDanItemEnties>();
	private String[] names = { "香奈儿邂逅香水", "香奈儿邂逅香水", "香奈儿邂逅香水" };
	private LinearLayout shaidan_ll, go_buy_sd;
	private ListViewForScrollView shadan;
	private ArrayList<ShaDanItemEnties> data_pic = new ArrayList<ShaDanItemEnties>();
	private Button go_buy_bt;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_mineshaidanjlfragment, null);
		init();
		mine = new TestNetwork();
		moreNetwork = new TestNetwork_more();
		// The first page is requested here, before the handlers below are assigned, because the
		// loaders never use the handlers.
		IsNet.submit(getActivity(), mine);

		// 继续加载
		handler_more = new Handler() {
			public void handleMessage(Message msg) {
				// page is advanced before submit so the request carries the next page number, and
				// the indicator is stopped at once instead of when the reply arrives.
				page++;
				view = (PullToRefreshNoTopView) msg.obj;
				view.onFooterRefreshComplete();
				// The request is skipped once the fragment has left its activity, because
				// getSubmitData reads preferences through getActivity().
				if (getActivity() != null) {
					IsNetNoS.submit(getActivity(), moreNetwork);
				}
				super.handleMessage(msg);
			};
		};

		// 重新加载
		handler_top = new Handler() {
			public void handleMessage(Message msg) {
				// Both lists are emptied here, so the page-1 reply from TestNetwork_more replaces
				// the rows instead of following them.
				page = 1;
				view = (PullToRefreshNoTopView) msg.obj;
				view.onHeaderRefreshComplete();
				datas.clear();
				data_pic.clear();
				// The list is told at once, or its next layout finds the count changed and throws.
				if (shaiDanAdapter != null) {
					shaiDanAdapter.notifyDataSetChanged();
				}
				if (getActivity() != null) {
					IsNetNoS.submit(getActivity(), moreNetwork);
				}
				super.handleMessage(msg);
			};
		};

		return rootView;
	}

	/**
	 * Reloads page 1 through TestNetwork, clearing both lists first so the reply is not appended
	 * to older rows.
	 */
	public void show() {
		page = 1;
		datas.clear();
		data_pic.clear();
		if (shaiDanAdapter != null) {
			shaiDanAdapter.notifyDataSetChanged();
		}
		IsNetNoS.submit(getActivity(), mine);
	}

	private void init() {
		shaidan_ll = (LinearLayout) rootView.findViewById(R.id.shaidan_ll);
		go_buy_bt = (Button) rootView.findViewById(R.id.go_buy_bt);
		go_buy_bt.setOnClickListener(new View.OnClickListener() {
			// 回到主页
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MainActivity.class);
				// CLEAR_TOP brings an existing MainActivity forward and removes activities above
				// it, and this host activity is then finished.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				getActivity().finish();
			}
		});
		go_buy_sd = (LinearLayout) rootView.findViewById(R.id.go_buy_sd);
		shadan = (ListViewForScrollView) rootView.findViewById(R.id.shaidan);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			// Only resets page; nothing is cleared or requested here.
			page = 1;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/** Shows the loaded shows: the list gets its adapter the first time, else is told. */
	private void showRows() {
		// The first non-empty load hides both placeholder layouts and attaches the adapter; later
		// loads only notify it.
		if (shaiDanAdapter == null) {
			shaiDanAdapter = new ShaDanAdapter(getActivity(), datas, data_pic);
			shadan.setAdapter(shaiDanAdapter);
			shaidan_ll.setVisibility(View.GONE);
			go_buy_sd.setVisibility(View.GONE);
		} else {
			shaiDanAdapter.notifyDataSetChanged();
		}
	}

	class TestNetwork implements INetwork {
		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String, Object>();
			// 提交到服务器的地址
			String url = "http://api.shop.example/show/my_show_list";
			// 提交的数据
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			HashMap<String, Object> params = new HashMap<String, Object>();
			// 添加entry
			SharedPreferences sp = getActivity().getSharedPreferences("uid_user",
					Context.MODE_APPEND);

			NetEntiites entry = new NetEntiites("uid", sp.getString("uid", ""));
			// Only uid, page and limit are hashed, the same three fields posted besides the
			// signature.
			params.put("uid", sp.getString("uid", ""));

			NetEntiites entry2 = new NetEntiites("page", page + "");
			NetEntiites entry3 = new NetEntiites("limit", 5 + "");
			params.put("page", page + "");
			params.put("limit", 5 + "");

			NetEntiites entry4 = new NetEntiites("signature", SignatureTools.md5Hash(params));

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
			System.out.println("str------>" + result);
			try {
				JSONObject js = new JSONObject(result);
				JSONObject js_data = js.getJSONObject("data");
				JSONArray js_list = js_data.getJSONArray("list");
				// When page 1 is empty, shaidan_ll is hidden and go_buy_sd, which holds the button
				// back to MainActivity, is shown instead of the list.
				if (js_list.length() != 0) {
					for (int i = 0; i < js_list.length(); i++) {
						ShaDanItemEnties se = new ShaDanItemEnties();
						JSONObject js_content = js_list.getJSONObject(i);
						String create_time = js_content.getString("create_time");
						String goods_name = js_content.getString("goods_name");
						String desc = js_content.getString("desc");
						String issue = js_content.getString("issue");
						// Any missing key throws JSONException. Posts parsed before it stay in the
						// lists, but showRows is not reached.
						String aid = js_content.getString("aid");
						String comment_count = js_content.getString("comment_count");
						String like_count = js_content.getString("like_count");

						se.setName(goods_name);
						se.setAid(aid);
						se.setIssue(issue);
						se.setContent(desc);
						se.setComment_count(comment_count);
						se.setLike_count(like_count);
						se.setCreate_time(create_time);
						// Each photo name is joined to the image host; a post with an empty
						// photoInfo array adds nothing to data_pic.
						JSONArray js_photo = js_content.getJSONArray("photoInfo");
						for (int j = 0; j < js_photo.length(); j++) {
							String photoInfo = js_photo.getString(j);
							ShaDanItemEnties sde = new ShaDanItemEnties();
							sde.setPic("http://img.shop.example/" + photoInfo);
							sde.setAid(aid);
							sde.setIssue(issue);
							data_pic.add(sde);
						}
						datas.add(se);
					}
					// view is null until a pull handler has run, so loads from onCreateView or
					// show() skip stopping the indicators.
					if (view != null) {
						view.onFooterRefreshComplete();

					}
					if (view != null) {
						view.onHeaderRefreshComplete();

					}

					showRows();
				} else {
					shaidan_ll.setVisibility(View.GONE);
					go_buy_sd.setVisibility(View.VISIBLE);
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
			// 提交到服务器的地址
			String url = "http://api.shop.example/show/my_show_list";
			// 提交的数据
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			HashMap<String, Object> params = new HashMap<String, Object>();
			// 添加entry
			SharedPreferences sp = getActivity().getSharedPreferences("uid_user",
					Context.MODE_APPEND);

			NetEntiites entry = new NetEntiites("uid", sp.getString("uid", ""));
			params.put("uid", sp.getString("uid", ""));

			NetEntiites entry2 = new NetEntiites("page", page + "");
			NetEntiites entry3 = new NetEntiites("limit", 5 + "");
			params.put("page", page + "");
			params.put("limit", 5 + "");

			NetEntiites entry4 = new NetEntiites("signature", SignatureTools.md5Hash(params));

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
				JSONObject js = new JSONObject(result);
				JSONObject js_data = js.getJSONObject("data");
				JSONArray js_list = js_data.getJSONArray("list");
				// For a further page, an empty list means no more posts.
				if (js_list.length() != 0) {
					for (int i = 0; i < js_list.length(); i++) {
						ShaDanItemEnties se = new ShaDanItemEnties();
						JSONObject js_content = js_list.getJSONObject(i);
						String goods_name = js_content.getString("goods_name");
						String create_time = js_content.getString("create_time");
						String desc = js_content.getString("desc");
						String issue = js_content.getString("issue");
						String aid = js_content.getString("aid");
						String comment_count = js_content.getString("comment_count");
						String like_count = js_content.getString("like_count");

						se.setName(goods_name);
						se.setAid(aid);
						se.setIssue(issue);
						se.setContent(desc);
						se.setComment_count(comment_count);
						se.setLike_count(like_count);
						se.setCreate_time(create_time);
						JSONArray js_photo = js_content.getJSONArray("photoInfo");
						for (int j = 0; j < js_photo.length(); j++) {
							String photoInfo = js_photo.getString(j);
							ShaDanItemEnties sde = new ShaDanItemEnties();
							sde.setPic("http://img.shop.example/" + photoInfo);
							sde.setAid(aid);
							sde.setIssue(issue);
							data_pic.add(sde);
						}
						datas.add(se);
					}
					if (view != null) {
						view.onFooterRefreshComplete();

					}
					if (view != null) {
						view.onHeaderRefreshComplete();

					}
					// The first load may have been empty and built no adapter.
					showRows();
				} else {
					// An empty further page hides both placeholder layouts, so the posts already
					// shown stay the only content.
					shaidan_ll.setVisibility(View.GONE);
					go_buy_sd.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
