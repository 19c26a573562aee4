/*
 * On create, requests the user's addresses, signed with an md5 of uid and sign. The reply fills
 * two parallel lists, datas for the shown fields and data_id for the ids, and only then attaches
 * the adapter. Tapping a row returns its fields and id to the caller under result code 1 and
 * closes the screen.
 */
package com.elvorix.yiyuanpay.commodity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.adapter.ShouHuoDiZhiAdapter;
import com.elvorix.yiyuanpay.application.BaseActivity;
import com.elvorix.yiyuanpay.entiites.DiZhIDeTail;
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
 * 选择收货地址: the user's addresses; the one tapped goes back to the caller as result 1 with
 * name, number, detail and id.
 */
public class ChoseAddressActivity extends BaseActivity {
	private LinearLayout back;
	private ListView listview;
	/**
	 * This is the same list the adapter shows, filled once from the reply.
	 */
	private ArrayList<DiZhIDeTail> datas = new ArrayList<DiZhIDeTail>();
	/** address ids, parallel to datas */
	private ArrayList<String> data_id = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choseaddress);
		init();
		// The request starts right after init; the list stays empty until the reply arrives.
		TestNetwork tt = new TestNetwork();
		IsNet.submit(this, tt);
	}

	private void init() {
		back = (LinearLayout) findViewById(R.id.back);
		listview = (ListView) findViewById(R.id.listview);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("name", datas.get(position).getName());
				intent.putExtra("number", datas.get(position).getNumber());
				intent.putExtra("detail", datas.get(position).getDizhidetail());
				// data_id.get(position) matches the tapped row because both lists are appended in
				// the same loop step.
				intent.putExtra("id", data_id.get(position));
				// The result code is 1 rather than RESULT_OK, so callers must check for 1.
				setResult(1, intent);
				finish();
			}
		});
	}

	class TestNetwork implements INetwork {

		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "https://api.shop.example/address/lists";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			// uid and sign come from the "uid_user" preferences; when they are absent both go as
			// empty strings.
			SharedPreferences sp = getSharedPreferences("uid_user", Context.MODE_APPEND);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("uid", sp.getString("uid", ""));
			params.put("sign", sp.getString("sign", ""));
			entries.add(new NetEntiites("uid", sp.getString("uid", "")));
			entries.add(new NetEntiites("sign", sp.getString("sign", "")));
			// The signature covers only uid and sign, the two values sent with it.
			entries.add(new NetEntiites("signature", SignatureTools.md5Hash(params)));
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result) {
			try {
				// The reply must hold a "data" array. If an entry lacks a key, the JSONException
				// ends the loop before setAdapter, so entries already read stay in both lists but
				// nothing is shown.
				JSONArray jss = new JSONObject(result).getJSONArray("data");
				for (int i = 0; i < jss.length(); i++) {
					JSONObject jsss = jss.getJSONObject(i);
					DiZhIDeTail diZhIDeTail = new DiZhIDeTail();
					diZhIDeTail.setName(jsss.getString("consignee"));
					diZhIDeTail.setNumber(jsss.getString("mobile"));
					diZhIDeTail.setDizhidetail(jsss.getString("address"));
					datas.add(diZhIDeTail);
					data_id.add(jsss.getString("id"));
				}
				// The adapter is attached once, after every entry has been read.
				listview.setAdapter(new ShouHuoDiZhiAdapter(ChoseAddressActivity.this, datas));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
