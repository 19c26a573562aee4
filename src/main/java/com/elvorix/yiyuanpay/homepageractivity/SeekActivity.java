/*
 * Searches goods by a typed keyword and lists the hits. A tap on the search label trims the input,
 * rejects an empty word with a toast, hides the keyboard and hands a TestNetwork to IsNet.submit.
 * IsNet takes the request from getSubmitData and passes the reply text to result. result rebuilds
 * datas and data_is_sale together from data.list and then notifies the adapter. Both lists
 * therefore keep the same length and row order, which onItemClick relies on when it indexes both
 * by position.
 */
package com.elvorix.yiyuanpay.homepageractivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.adapter.SeekjiluListviewAdapter;
import com.elvorix.yiyuanpay.application.BaseActivity;
import com.elvorix.yiyuanpay.commodity.JoinDetailActivity;
import com.elvorix.yiyuanpay.commodity.NoBuyDetailActivity;
import com.elvorix.yiyuanpay.entiites.HottestEnties;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.net.IsNet;
import com.elvorix.yiyuanpay.utils.SignatureTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索: the goods whose title holds the typed word (activity/search), listed like the ten-yuan
 * zone; a row opens the item's detail. 取消 closes the screen.
 */
public class SeekActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private EditText input;
	private TextView seek, abolish;
	private ListView seek_jilu_listview;
	private SeekjiluListviewAdapter sl;
	/**
	 * getSubmitData reads this field, so it must be set before IsNet.submit runs, as onClick does.
	 */
	private String keyword;
	/**
	 * The adapter built in init keeps this same list, and result clears and refills it rather than
	 * replacing it. That is why notifyDataSetChanged is enough to redraw.
	 */
	private ArrayList<HottestEnties> datas = new ArrayList<HottestEnties>();
	/** is_sale of each row, parallel to datas */
	private ArrayList<String> data_is_sale = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seeking);
		init();
	}

	private void init() {
		input = (EditText) findViewById(R.id.input);
		seek = (TextView) findViewById(R.id.seek);
		abolish = (TextView) findViewById(R.id.abolish);
		seek_jilu_listview = (ListView) findViewById(R.id.seek_jilu_listview);
		sl = new SeekjiluListviewAdapter(this, datas);
		seek_jilu_listview.setAdapter(sl);
		seek_jilu_listview.setOnItemClickListener(this);
		seek.setOnClickListener(this);
		abolish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.seek:
			keyword = input.getText().toString().trim();
			// Because of the trim, input of only spaces counts as empty too: "  " becomes "" and
			// gets the toast, with no request sent.
			if (keyword.equals("")) {
				Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
				break;
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			TestNetwork tt = new TestNetwork();
			IsNet.submit(this, tt);
			break;
		case R.id.abolish:
			finish();
			break;
		}
	}

	/** is_sale ending in "0" opens NoBuyDetailActivity, ending in "1" JoinDetailActivity. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = null;
		// endsWith rather than equals, so any value whose last character is 0 or 1 matches. Any
		// other ending leaves intent null, and the tap does nothing.
		if (data_is_sale.get(position).endsWith("0")) {
			intent = new Intent(this, NoBuyDetailActivity.class);
		} else if (data_is_sale.get(position).endsWith("1")) {
			intent = new Intent(this, JoinDetailActivity.class);
		}
		if (intent != null) {
			// The detail screens receive the row's aid and issue as string extras.
			intent.putExtra("aid", datas.get(position).getAid());
			intent.putExtra("issue", datas.get(position).getIssue());
			startActivity(intent);
		}
	}

	class TestNetwork implements INetwork {

		@Override
		public Map<String, Object> getSubmitData() {
			// This local datas shadows the activity's list of the same name; it only carries url
			// and entries back to IsNet.
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "https://api.shop.example/activity/search";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			// params holds the same three pairs as entries, and the signature is computed from
			// params. A pair added to one must be added to the other so the signed values match
			// the sent ones.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("keyword", keyword);
			// Only the first page of at most 20 hits is requested; nothing here asks for later
			// pages.
			params.put("page", "1");
			params.put("limit", "20");
			entries.add(new NetEntiites("keyword", keyword));
			entries.add(new NetEntiites("page", "1"));
			entries.add(new NetEntiites("limit", "20"));
			entries.add(new NetEntiites("signature", SignatureTools.md5Hash(params)));
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result) {
			try {
				// The reply is parsed before anything is cleared, so a reply without data.list
				// throws here and the rows already shown stay untouched.
				JSONArray js_list = new JSONObject(result).getJSONObject("data").getJSONArray("list");
				datas.clear();
				data_is_sale.clear();
				for (int i = 0; i < js_list.length(); i++) {
					JSONObject js_content = js_list.getJSONObject(i);
					JSONObject js_info = js_content.getJSONObject("goods_info").getJSONObject("info");
					HottestEnties he = new HottestEnties();
					he.setName(js_info.getString("title"));
					// thumb is appended to the image host to form the picture address.
					he.setPic("http://img.shop.example/" + js_info.getString("thumb"));
					he.setProgress(js_content.getString("progress"));
					he.setPrice(js_content.getString("price"));
					he.setGross_number(js_content.getString("need_count"));
					he.setJoin_number(js_content.getString("now_count"));
					he.setIssue(js_content.getString("issue"));
					he.setAid(js_content.getString("aid"));
					he.setDefaults(js_content.getString("defaults"));
					datas.add(he);
					data_is_sale.add(js_content.getString("is_sale"));
				}
				sl.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
