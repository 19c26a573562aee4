/*
 * Shows a paged list of category "2" items, ten per page, fetched from the activity list endpoint
 * with the stored uid and sign plus an MD5 signature over the sent values. TestNetwork makes the
 * first request once from onCreate. Header and footer pulls go through TestNetwork_more, which
 * reads the shared page field when it builds its request. Each parsed row is appended to datas and
 * to three parallel string lists (sale flag, aid, issue) at the same index, so a tapped position
 * indexes all four. The adapter is given datas once; later loads change that list in place and
 * then call notifyDataSetChanged.
 */
package com.elvorix.yiyuanpay.homepageractivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.adapter.SeekjiluListviewAdapter;
import com.elvorix.yiyuanpay.application.BaseActivity;
import com.elvorix.yiyuanpay.commodity.JoinDetailActivity;
import com.elvorix.yiyuanpay.commodity.NoBuyDetailActivity;
import com.elvorix.yiyuanpay.entiites.HottestEnties;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.net.IsNet;
import com.elvorix.yiyuanpay.net.IsNetNoS;
import com.elvorix.yiyuanpay.utils.SignatureTools;
import com.elvorix.yiyuanpay.view.ListViewForScrollView;
import com.elvorix.yiyuanpay.view.PullToRefreshViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TenPrefectureActivity extends BaseActivity implements PullToRefreshViews.OnHeaderRefreshListener, PullToRefreshViews.OnFooterRefreshListener{
	private LinearLayout back;
	private TextView title;
	private PullToRefreshViews mPullToRefreshView;
	private ListViewForScrollView listview;
	SeekjiluListviewAdapter sl;
	/**
	 * 1-based number of the page last asked for and sent as the page parameter. A footer pull
	 * raises it before the request and a failed load lowers it again.
	 */
	private int page = 1 ;
	/**
	 * Parallel to datas: entry i of each of these lists belongs to row i, and onItemClick reads
	 * them by the clicked position.
	 */
	private ArrayList<String> data_is_sale = new ArrayList<String>();
	private ArrayList<String> data_aid = new ArrayList<String>();
	private ArrayList<String> data_issue = new ArrayList<String>();
	private ArrayList<HottestEnties> datas = new ArrayList<HottestEnties>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tenprefecture);
		// init runs before the request because the result callbacks use listview and
		// mPullToRefreshView.
		init();
		TestNetwork tt = new TestNetwork();
		IsNet.submit(this, tt);
		
	}
	private void init() {
		back = (LinearLayout) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText("十元专区");

		mPullToRefreshView = (PullToRefreshViews) findViewById(R.id.jiexiao_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		listview = (ListViewForScrollView) findViewById(R.id.listview);
		listview.setOnItemClickListener(new MyItem());
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TenPrefectureActivity.this.finish();
			}
		});
	}
	@Override
	public void onFooterRefresh(PullToRefreshViews view) {
		// Offline no request is made: the footer is closed and page stays.
		if (!IsNet.isnet(this)) {
			view.onFooterRefreshComplete();
			return;
		}
		// Raised before the request object is built, because getSubmitData reads page at that
		// point. TestNetwork_more.result steps it back when the load fails.
		page++;
		TestNetwork_more tt = new TestNetwork_more();
		IsNetNoS.submit(this, tt);
	}
	@Override
	public void onHeaderRefresh(PullToRefreshViews view) {
		if (!IsNet.isnet(this)) {
			view.onHeaderRefreshComplete();
			return;
		}
		// Reset and clear before sending, so the answer for page 1 fills the lists from row 0
		// instead of appending after the old rows. Notifying now drops the removed rows from the
		// list at once.
		page = 1;
		datas.clear();
		data_is_sale.clear();
		data_aid.clear();
		data_issue.clear();
		if (sl != null) {
			sl.notifyDataSetChanged();
		}
		TestNetwork_more tt = new TestNetwork_more();
		IsNetNoS.submit(this, tt);
	}
	class MyItem implements AdapterView.OnItemClickListener{

		/**
		 * Only the last character of is_sale is checked. Ending in 0 opens NoBuyDetailActivity and
		 * ending in 1 opens JoinDetailActivity, both with the row's aid and issue; any other value
		 * does nothing.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			/**
			 * 0 未开始
			 * 1 开始
			 */
			if (data_is_sale.get(position).endsWith("0")) {
				Intent intent_no = new Intent(TenPrefectureActivity.this,NoBuyDetailActivity.class);//商品详情
				intent_no.putExtra("aid", data_aid.get(position));
				intent_no.putExtra("issue", data_issue.get(position));
				startActivity(intent_no);
			} else if (data_is_sale.get(position).endsWith("1")) {
				Intent intent = new Intent(TenPrefectureActivity.this,JoinDetailActivity.class);
				intent.putExtra("aid", data_aid.get(position));
				intent.putExtra("issue", data_issue.get(position));
				startActivity(intent);
			}
		}
		
	}
	/**
	 * First load. It builds the adapter that later page loads reuse (TestNetwork_more builds it
	 * when this load failed).
	 */
	class TestNetwork implements INetwork{

		@Override
		public Map<String, Object> getSubmitData() {
			// The returned map holds the url and the entries to send. The signature entry is the
			// SignatureTools MD5 of a separate map holding the other five values.
			Map<String, Object> datas = new HashMap<String,Object>();
			String url = "https://api.shop.example/activity/cat_activity_list";
			
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			
			// Values come from the uid_user preferences; a missing uid or sign is sent as an empty
			// string.
			SharedPreferences sp = TenPrefectureActivity.this.getSharedPreferences("uid_user", TenPrefectureActivity.this.MODE_APPEND);
			
			NetEntiites entry = new NetEntiites("uid", sp.getString("uid", ""));
			NetEntiites entry1 = new NetEntiites("sign", sp.getString("sign", ""));
			NetEntiites entrys = new NetEntiites("cat_id", "2");
			NetEntiites entry2 = new NetEntiites("page", ""+page);
			NetEntiites entry3 = new NetEntiites("limit", "10");
			
			HashMap<String,Object>prarms = new HashMap<String,Object>();
			
			prarms.put("uid", sp.getString("uid", ""));
			prarms.put("sign", sp.getString("sign", ""));
			prarms.put("cat_id", "2");
			prarms.put("page", "1");
			prarms.put("limit", "10");
			
			NetEntiites entry4 = new NetEntiites("signature", SignatureTools.md5Hash(prarms));
			// Entries are listed as sign, uid, cat_id, page, limit, signature. The signature is
			// computed from prarms, not from this list.
			entries.add(entry1);
			entries.add(entry);
			entries.add(entrys);
			entries.add(entry2);
			entries.add(entry3);
			entries.add(entry4);
			
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@SuppressWarnings("unchecked")
		@Override
		public String result(String result) {
			try {
				// A null answer returns at once: no row is added and the pull views are left as
				// they are.
				if (result != null) {
					
				} else {
					return null;
				}
				JSONObject js = new JSONObject(result);
				String message = js.getString("message");
				// Rows are read only when message equals the success text exactly; any other
				// message adds nothing.
				if (message.equals("查询成功")) {
					JSONObject js_data = js.getJSONObject("data");
					JSONArray js_list = js_data.getJSONArray("list");
					// A missing field throws JSONException, caught below. Rows finished before it
					// stay added, and the four lists stay equal in length because each row is
					// added to them only after all its fields are read.
					for (int i = 0; i < js_list.length(); i++) {
						JSONObject js_content = js_list.getJSONObject(i);
						String progress = js_content.getString("progress");
						String need_count = js_content.getString("need_count");
						String now_count = js_content.getString("now_count");
						String title = js_content.getString("goods_title");
						String thumb = js_content.getString("goods_thumb");
						String issue = js_content.getString("issue");
						String aid = js_content.getString("aid");
						String price = js_content.getString("price");
						String is_sale = js_content.getString("is_sale");
						String defaults = js_content.getString("defaults");
						data_is_sale.add(is_sale);
						data_issue.add(issue);
						data_aid.add(aid);
						HottestEnties he = new HottestEnties();
						he.setName(title);
						// goods_thumb is a path, prefixed here with the image host.
						he.setPic("http://img.shop.example/"+thumb);
						he.setProgress(progress);
						he.setPrice(price);
						he.setGross_number(need_count);
						he.setJoin_number(now_count);
						he.setIssue(issue);
						he.setAid(aid);
						he.setDefaults(defaults);
						datas.add(he);
					}
					// A new adapter is set over datas. TestNetwork_more reuses it whenever sl is
					// not null.
					sl = new SeekjiluListviewAdapter(TenPrefectureActivity.this, datas);
					listview.setAdapter(sl);
					mPullToRefreshView.onFooterRefreshComplete();
					mPullToRefreshView.onHeaderRefreshComplete();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}
	/**
	 * Request and parser used by both pulls. It signs the current page, so page must already be
	 * reset to 1 or raised before it is submitted.
	 */
	class TestNetwork_more implements INetwork{

		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String,Object>();
			String url = "https://api.shop.example/activity/cat_activity_list";
			
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			
			SharedPreferences sp = TenPrefectureActivity.this.getSharedPreferences("uid_user", TenPrefectureActivity.this.MODE_APPEND);
			
			NetEntiites entry = new NetEntiites("uid", sp.getString("uid", ""));
			NetEntiites entry1 = new NetEntiites("sign", sp.getString("sign", ""));
			NetEntiites entrys = new NetEntiites("cat_id", "2");
			NetEntiites entry2 = new NetEntiites("page", ""+page);
			NetEntiites entry3 = new NetEntiites("limit", "10");
			
			HashMap<String,Object>prarms = new HashMap<String,Object>();
			
			prarms.put("uid", sp.getString("uid", ""));
			prarms.put("sign", sp.getString("sign", ""));
			prarms.put("cat_id", "2");
			prarms.put("page", ""+page);
			prarms.put("limit", "10");
			
			NetEntiites entry4 = new NetEntiites("signature", SignatureTools.md5Hash(prarms));
			entries.add(entry1);
			entries.add(entry);
			entries.add(entrys);
			entries.add(entry2);
			entries.add(entry3);
			entries.add(entry4);
			
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@SuppressWarnings("unchecked")
		@Override
		public String result(String result) {
			try {
				if (result != null) {
					
				} else {
					return null;
				}
				JSONObject js = new JSONObject(result);
				String message = js.getString("message");
				// On success the page's rows are appended after any rows already held; a header
				// refresh has emptied the lists before this.
				if (message.equals("查询成功")) {
					JSONObject js_data = js.getJSONObject("data");
					JSONArray js_list = js_data.getJSONArray("list");
					for (int i = 0; i < js_list.length(); i++) {
						JSONObject js_content = js_list.getJSONObject(i);
						String progress = js_content.getString("progress");
						String need_count = js_content.getString("need_count");
						String now_count = js_content.getString("now_count");
						String title = js_content.getString("goods_title");
						String thumb = js_content.getString("goods_thumb");
						String issue = js_content.getString("issue");
						String aid = js_content.getString("aid");
						String price = js_content.getString("price");
						String is_sale = js_content.getString("is_sale");
						String defaults = js_content.getString("defaults");
						data_is_sale.add(is_sale);
						data_issue.add(issue);
						data_aid.add(aid);
						HottestEnties he = new HottestEnties();
						he.setName(title);
						he.setPic("http://img.shop.example/"+thumb);
						he.setProgress(progress);
						he.setPrice(price);
						he.setGross_number(need_count);
						he.setJoin_number(now_count);
						he.setIssue(issue);
						he.setAid(aid);
						he.setDefaults(defaults);
						datas.add(he);
					}
					// sl is still null when the first load failed: the adapter is made here then.
					if (sl == null) {
						sl = new SeekjiluListviewAdapter(TenPrefectureActivity.this, datas);
						listview.setAdapter(sl);
					}
					// Notify after appending so the new rows are shown.
					sl.notifyDataSetChanged();
					mPullToRefreshView.onFooterRefreshComplete();
					mPullToRefreshView.onHeaderRefreshComplete();
					// Returns here so the failure steps below run only when no rows were taken.
					return null;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Failed (no answer, another message or a missing field): the page asked for was not
			// loaded, so page goes back, and the pull is closed.
			if (page > 1) {
				// Example: a footer pull on page 2 raises page to 3. If that answer fails, page
				// returns to 2, so the next pull asks for 3 again. Page 1 is never lowered.
				page--;
			}
			// Notify even on failure: a header refresh has already cleared the lists, so the list
			// must stop showing the old rows.
			if (sl != null) {
				sl.notifyDataSetChanged();
			}
			mPullToRefreshView.onFooterRefreshComplete();
			mPullToRefreshView.onHeaderRefreshComplete();
			return null;
		}
		
	}
	
	
	
	
	
}
