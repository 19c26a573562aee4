/*
 * Shows a paged list of user show posts, either for all goods or for the single goods id passed in
 * the intent, with pull-to-refresh at the top and bottom. onCreate submits a TestNetwork request
 * through IsNet; its reply fills the shared datas list, plus the parallel data_id and data_uid
 * lists, and binds a NewestShaiDanAdapter to the list view. A footer pull raises page and a header
 * pull resets it to 1, and both then submit TestNetwork_more through IsNetNoS, whose reply appends
 * to the same datas and notifies the adapter. Both request classes send page, a limit of 10 and,
 * for a single goods, goods_id, plus a signature over those values. The allshaidan extra picks the
 * endpoint and which reply fields are read.
 */
package com.elvorix.yiyuanpay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.adapter.NewestShaiDanAdapter;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.entiites.ShaDanItemEnties;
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

/**
 * 最新最受欢迎界面
 */
public class NewestShaiDanActivity extends Activity implements View.OnClickListener, PullToRefreshViews.OnHeaderRefreshListener, PullToRefreshViews.OnFooterRefreshListener {
	private Handler handlder_fisinh;
	private ArrayList<ShaDanItemEnties> data_pic;//图片网址
	private ListView listview;
	private NewestShaiDanAdapter nd;
	private Intent intent;
	/**
	 * True when the intent asks for the shows of all goods. It picks the endpoint, decides whether
	 * goods_id is sent, and picks which reply fields are parsed; it is false when the extra is
	 * absent.
	 */
	private boolean allshaidan = false;
	private PullToRefreshViews mPullToRefreshView;
	private ImageView back;
	/**
	 * Sent as goods_id only when allshaidan is false; getStringExtra leaves it null when the extra
	 * is missing.
	 */
	private String id;						//商品ID
	private RelativeLayout no_content;
	/**
	 * data_id and data_uid are filled in the same loop iteration as datas, so index i of each list
	 * describes the same row.
	 */
	private ArrayList<String> data_id = new ArrayList<String>();
	private ArrayList<String> data_uid = new ArrayList<String>();
	/**
	 * Row items behind the adapter; both reply handlers append to this one list.
	 */
	private ArrayList<ShaDanItemEnties> datas = new ArrayList<ShaDanItemEnties>();
	private String[] user_names = {"哈哈", "哈哈", "哈哈", "哈哈", "哈哈"};
	/**
	 * One-based page number read by every getSubmitData call. Footer pulls raise it, header pulls
	 * reset it to 1, and a failed TestNetwork_more reply lowers it again while it is above 1.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView, because Android refuses
		// window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newestshaidan);
		// init has to run before the request is submitted: getSubmitData reads id and allshaidan,
		// and the reply writes into listview, no_content and the pull view.
		init();
		TestNetwork tt = new TestNetwork();
		IsNet.submit(this, tt);
		handlder_fisinh = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			}
		};
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		intent = getIntent();
		id = intent.getStringExtra("id");
		allshaidan = intent.getBooleanExtra("allshaidan", false);
		listview = (ListView) findViewById(R.id.listview_shaidan);
		mPullToRefreshView = (PullToRefreshViews) findViewById(R.id.jiexiao_pull_refresh_view);
		// The activity handles both pull directions itself, and each of them submits
		// TestNetwork_more.
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		back = (ImageView) findViewById(R.id.back);
		no_content = (RelativeLayout) findViewById(R.id.no_content);
		back.setOnClickListener(this);
	}

	@Override
	public void onFooterRefresh(PullToRefreshViews view) {
		// Raised before the request is built because getSubmitData reads page. For example, after
		// the first load (page 1), one pull asks for page 2 and a second pull asks for page 3.
		page++;
		TestNetwork_more tt = new TestNetwork_more();
		IsNetNoS.submit(this, tt);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshViews view) {
		// Page and datas are reset before the request so the reply replaces the list instead of
		// appending to it. The list is told at once, or its next layout finds the count changed.
		page = 1;
		datas.clear();
		if(nd != null) {
			nd.notifyDataSetChanged();
		}
		TestNetwork_more tt = new TestNetwork_more();
		IsNetNoS.submit(this, tt);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.back:
				finish();
				break;
		}
	}

	/**
	 * Opens the detail page for a tapped row, passing the id and uid found at the same position in
	 * data_id and data_uid, which must therefore line up with the rows of datas.
	 */
	class MyItem implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(NewestShaiDanActivity.this, WebViewActivity.class);
			intent.putExtra("url", "http://www.shop.example/wap/app/show_detail");
			intent.putExtra("title", "晒单详情");
			intent.putExtra("id", data_id.get(position));
			intent.putExtra("uid", data_uid.get(position));
			startActivity(intent);
		}
	}

	/**
	 * 请求网络的代码块
	 */
	class TestNetwork implements INetwork {

		/**
		 * Returns the map the network helper reads, with "url" holding the endpoint and "entries"
		 * the ordered form parameters. params is a separate map that repeats the same key-value
		 * pairs so the signature can be computed over them, and the two must be changed together.
		 */
		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "";
			if(allshaidan) {
				url = "http://api.shop.example/show/show_list";
			}else {
				url = "http://api.shop.example/show/goods_show_list";
			}
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			getSharedPreferences("uid_user", Context.MODE_APPEND);
			NetEntiites entry4 = null;
			NetEntiites entry5 = null;
			NetEntiites entry6 = null;
			HashMap<String, Object> params = new HashMap<String, Object>();
			if(allshaidan) {
				entry4 = new NetEntiites("page", page + "");
				entry5 = new NetEntiites("limit", "10");
				params.put("page", page + "");
				params.put("limit", "10");
			}else {
				entry4 = new NetEntiites("page", page + "");
				entry5 = new NetEntiites("limit", "10");
				entry6 = new NetEntiites("goods_id", id);
				params.put("goods_id", id);
				params.put("page", page + "");
				params.put("limit", "10");
			}
			// Built only after every params.put, so the hash covers each value that is sent; it is
			// added last, after page, limit and, for a single goods, goods_id.
			NetEntiites entry7 = new NetEntiites("signature", SignatureTools.md5Hash(params));
			if(allshaidan) {
				entries.add(entry4);
				entries.add(entry5);
			}else {
				entries.add(entry4);
				entries.add(entry5);
				entries.add(entry6);
			}
			entries.add(entry7);
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		/**
		 * Parses the first load: each element of data.list becomes a ShaDanItemEnties appended to
		 * datas, and its id and uid go to data_id and data_uid at the same index. It returns null
		 * on every path.
		 */
		@Override
		public String result(String result) {
			System.out.println("j--->" + result);
			// A reply that is not JSON or lacks any key read by getString throws JSONException,
			// which ends parsing at that point; items already appended stay in datas.
			try {
				JSONObject js = new JSONObject(result);
				JSONObject js_data = js.getJSONObject("data");
				// All-goods mode detects an empty result by the length of the list, while
				// single-goods mode checks data.total instead.
				if(allshaidan) {
					JSONArray js_list = js_data.getJSONArray("list");
					if(js_list.length() == 0) {
						no_content.setVisibility(View.VISIBLE);
						mPullToRefreshView.setVisibility(View.GONE);
					}else {
						for(int i = 0; i < js_list.length(); i ++) {
							ShaDanItemEnties se = new ShaDanItemEnties();
							JSONObject js_content = js_list.getJSONObject(i);
							String avatar = js_content.getString("avatar");
							String desc = js_content.getString("desc");
							String nickname = js_content.getString("nickname");
							String like_count = js_content.getString("like_count");
							String comment_count = js_content.getString("comment_count");
							String create_time = js_content.getString("create_time");
							String goods_name = js_content.getString("goods_name");
							String uid = js_content.getString("uid");
							String id = js_content.getString("id");
							String aid = js_content.getString("aid");
							se.setName(nickname);
							se.setContent(desc);
							// The all-goods branch sets mouth to "2" and the single-goods branch
							// sets it to "1", so each item records which mode built it; only the
							// all-goods branch also sets goods_name.
							se.setMouth("2");
							se.setComment_count(comment_count);
							se.setLike_count(like_count);
							// Avatar and photo paths from the reply are prefixed with the image
							// host before they reach the adapter.
							se.setPic("http://img.shop.example/" + avatar);
							se.setTime(create_time);
							se.setAid(aid);
							se.setGoods_name(goods_name);
							se.setUid(uid);
							se.setId(id);

							data_id.add(id);
							data_uid.add(uid);
							JSONArray js_photo = js_content.getJSONArray("photoInfo");
							// A show without photos keeps photo_left null, and its row hides the
							// left picture.
							if(js_photo.length() > 0) {
								String photoInfo_left = js_photo.getString(0);
								se.setPhoto_left("http://img.shop.example/" + photoInfo_left);
							}
							// Only the first two photos are kept, as left and center; any further
							// entries in photoInfo are ignored.
							if(js_photo.length() > 1) {
								String photoInfo_center = js_photo.getString(1);
								se.setPhoto_center("http://img.shop.example/" + photoInfo_center);
							}
							datas.add(se);
						}
						nd = new NewestShaiDanAdapter(NewestShaiDanActivity.this, datas, null);
						listview.setAdapter(nd);
					}
				}else {
					// getString turns a numeric total into text, so the empty view appears only
					// when that text is exactly "0".
					String total = js_data.getString("total");
					if(total.equals("0")) {
						no_content.setVisibility(View.VISIBLE);
						mPullToRefreshView.setVisibility(View.GONE);
					}else {
						JSONArray js_list = js_data.getJSONArray("list");
						for(int i = 0; i < js_list.length(); i ++) {
							ShaDanItemEnties se = new ShaDanItemEnties();
							JSONObject js_content = js_list.getJSONObject(i);
							String avatar = js_content.getString("avatar");
							String desc = js_content.getString("desc");
							String nickname = js_content.getString("nickname");
							String like_count = js_content.getString("like_count");
							String comment_count = js_content.getString("comment_count");
							String create_time = js_content.getString("create_time");
							String aid = js_content.getString("aid");
							String uid = js_content.getString("uid");
							String id = js_content.getString("id");
							se.setName(nickname);
							se.setContent(desc);
							se.setMouth("1");
							se.setComment_count(comment_count);
							se.setLike_count(like_count);
							se.setPic("http://img.shop.example/" + avatar);
							se.setTime(create_time);
							se.setAid(aid);
							se.setUid(uid);
							se.setId(id);
							data_id.add(id);
							data_uid.add(uid);
							JSONArray js_photo = js_content.getJSONArray("photoInfo");
							if(js_photo.length() > 0) {
								String photoInfo_left = js_photo.getString(0);
								se.setPhoto_left("http://img.shop.example/" + photoInfo_left);
							}
							if(js_photo.length() > 1) {
								String photoInfo_center = js_photo.getString(1);
								se.setPhoto_center("http://img.shop.example/" + photoInfo_center);
							}
							datas.add(se);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The adapter wraps the shared datas list. TestNetwork_more appends to that same
			// list and calls notifyDataSetChanged, so datas must never be reassigned to a new
			// list. It is made after a failed reply too, so that a later pull can fill it.
			nd  = new NewestShaiDanAdapter(NewestShaiDanActivity.this, datas, data_pic);
			listview.setAdapter(nd);
			return null;
		}
	}

	/**
	 * 请求网络的代码块
	 */
	class TestNetwork_more implements INetwork {

		/**
		 * Builds the same request as TestNetwork.getSubmitData; consecutive calls differ only
		 * through the shared page field they both read.
		 */
		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "";
			if(allshaidan) {
				url = "http://api.shop.example/show/show_list";
			}else {
				url = "http://api.shop.example/show/goods_show_list";
			}
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			getSharedPreferences("uid_user", Context.MODE_APPEND);
			NetEntiites entry4 = null;
			NetEntiites entry5 = null;
			NetEntiites entry6 = null;
			HashMap<String, Object> params = new HashMap<String, Object>();
			if(allshaidan) {
				entry4 = new NetEntiites("page", page + "");
				entry5 = new NetEntiites("limit", "10");
				params.put("page", page + "");
				params.put("limit", "10");
			}else {
				entry4 = new NetEntiites("page", page + "");
				entry5 = new NetEntiites("limit", "10");
				entry6 = new NetEntiites("goods_id", id);
				params.put("goods_id", id);
				params.put("page", page + "");
				params.put("limit", "10");
			}
			NetEntiites entry7 = new NetEntiites("signature", SignatureTools.md5Hash(params));
			if(allshaidan) {
				entries.add(entry4);
				entries.add(entry5);
			}else {
				entries.add(entry4);
				entries.add(entry5);
				entries.add(entry6);
			}
			entries.add(entry7);
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		/**
		 * Appends the parsed page to datas and relies on notifyDataSetChanged instead of binding a
		 * new adapter, so rows loaded earlier stay in place. Field parsing matches
		 * TestNetwork.result for each mode, and it returns null on every path.
		 */
		@Override
		public String result(String result) {
			System.out.println("j--->" + result);
			try {
				JSONObject js = new JSONObject(result);
				JSONObject js_data = js.getJSONObject("data");
				if(allshaidan) {
					// An empty list means the page asked for has no more shows, and nothing is
					// appended.
					JSONArray js_list = js_data.getJSONArray("list");
					if(js_list.length() == 0) {
						if(datas == null) {
							no_content.setVisibility(View.VISIBLE);
						}
					}else {
						for(int i = 0; i < js_list.length(); i ++) {
							ShaDanItemEnties se = new ShaDanItemEnties();
							JSONObject js_content = js_list.getJSONObject(i);
							String avatar = js_content.getString("avatar");
							String desc = js_content.getString("desc");
							String nickname = js_content.getString("nickname");
							String like_count = js_content.getString("like_count");
							String comment_count = js_content.getString("comment_count");
							String create_time = js_content.getString("create_time");
							String goods_name = js_content.getString("goods_name");
							String uid = js_content.getString("uid");
							String id = js_content.getString("id");
							String aid = js_content.getString("aid");
							se.setName(nickname);
							se.setContent(desc);
							se.setMouth("2");
							se.setComment_count(comment_count);
							se.setLike_count(like_count);
							se.setPic("http://img.shop.example/" + avatar);
							se.setTime(create_time);
							se.setAid(aid);
							se.setGoods_name(goods_name);
							se.setUid(uid);
							se.setId(id);

							data_id.add(id);
							data_uid.add(uid);
							JSONArray js_photo = js_content.getJSONArray("photoInfo");
							if(js_photo.length() > 0) {
								String photoInfo_left = js_photo.getString(0);
								se.setPhoto_left("http://img.shop.example/" + photoInfo_left);
							}
							if(js_photo.length() > 1) {
								String photoInfo_center = js_photo.getString(1);
								se.setPhoto_center("http://img.shop.example/" + photoInfo_center);
							}
							datas.add(se);
						}
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete();
						if(nd != null) {
							nd.notifyDataSetChanged();
						}
					}
				}else {
					String total = js_data.getString("total");
					if(total.equals("0")) {
						if(datas == null) {
							no_content.setVisibility(View.VISIBLE);
						}
					}else {
						// Entries are appended after the rows already present; after a header
						// pull, datas was cleared first, so this page becomes the whole list.
						JSONArray js_list = js_data.getJSONArray("list");
						for(int i = 0; i < js_list.length(); i ++) {
							ShaDanItemEnties se = new ShaDanItemEnties();
							JSONObject js_content = js_list.getJSONObject(i);
							String avatar = js_content.getString("avatar");
							String desc = js_content.getString("desc");
							String nickname = js_content.getString("nickname");
							String like_count = js_content.getString("like_count");
							String comment_count = js_content.getString("comment_count");
							String create_time = js_content.getString("create_time");
							String aid = js_content.getString("aid");
							String uid = js_content.getString("uid");
							String id = js_content.getString("id");
							se.setName(nickname);
							se.setContent(desc);
							se.setMouth("1");
							se.setComment_count(comment_count);
							se.setLike_count(like_count);
							se.setPic("http://img.shop.example/" + avatar);
							se.setTime(create_time);
							se.setAid(aid);
							se.setUid(uid);
							se.setId(id);
							data_id.add(id);
							data_uid.add(uid);
							JSONArray js_photo = js_content.getJSONArray("photoInfo");
							if(js_photo.length() > 0) {
								String photoInfo_left = js_photo.getString(0);
								se.setPhoto_left("http://img.shop.example/" + photoInfo_left);
							}
							if(js_photo.length() > 1) {
								String photoInfo_center = js_photo.getString(1);
								se.setPhoto_center("http://img.shop.example/" + photoInfo_center);
							}
							datas.add(se);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// No answer or a broken page: the page asked for was not loaded.
				if(page > 1) {
					// For example, a failed pull for page 3 sets page back to 2, so the next
					// footer pull asks for page 3 again; a failed page 1 stays at 1.
					page--;
				}
			}
			// Runs for both modes, including an empty page or a failed reply, so the pull
			// indicator stops even when nothing was added.
			mPullToRefreshView.onFooterRefreshComplete();
			mPullToRefreshView.onHeaderRefreshComplete();
			if(nd != null) {
				nd.notifyDataSetChanged();
			}
			return null;
		}
	}
}
