/*
 * Shows the signed-in user's shipping addresses and keeps that list current. onCreate builds the
 * view, submits TestNetwork to fetch the list and installs a static handler that other screens can
 * message to trigger a reload. Returning from the add or edit screen with result code 1 also
 * reloads the list. Each response clears and refills several parallel lists in the same order, so
 * index i in every list belongs to row i of the adapter. A tapped row uses that index to pass its
 * fields to UpDateDiZhi.
 */
package com.elvorix.yiyuanpay.minefragmentactivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.adapter.ShouHuoDiZhiAdapter;
import com.elvorix.yiyuanpay.application.BaseActivity;
import com.elvorix.yiyuanpay.entiites.DiZhIDeTail;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.net.IsNet;
import com.elvorix.yiyuanpay.utils.SignatureTools;
import com.elvorix.yiyuanpay.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的-收货地址
 * 
 */
public class MyShouHuoDiZhi extends BaseActivity implements OnClickListener {
	private LinearLayout back;// 返回键按钮
	private TextView bianji;// 编辑按钮
	private ListViewForScrollView dizhi_listview;// 地址列表
	private Button add_dizhi, delete;// 添加地址，删除地址
	private CheckBox all_chose;// 全选按钮
	private ShouHuoDiZhiAdapter shouHuoDiZhiAdapter;

	/**
	 * Parallel per-address columns filled together in result(); they must keep the same length and
	 * order, because MyOnItemClickListener looks every value up by the row position.
	 */
	ArrayList<String> data_consignee = new ArrayList<String>();
	ArrayList<String> data_address = new ArrayList<String>();
	ArrayList<String> data_mobile = new ArrayList<String>();
	ArrayList<String> data_province = new ArrayList<String>();
	ArrayList<String> data_city = new ArrayList<String>();
	ArrayList<String> data_area = new ArrayList<String>();
	ArrayList<String> data_id = new ArrayList<String>();
	ArrayList<String> data_addressDetails = new ArrayList<String>();
	ArrayList<String> data_area_id = new ArrayList<String>();
	
	public static Handler mhandler;

	/**
	 * Row models handed to the adapter; rebuilt on every response.
	 */
	private ArrayList<DiZhIDeTail> datas = new ArrayList<DiZhIDeTail>();;

	@Override
	protected void onCreate(Bundle arg0) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(arg0);
		setContentView(R.layout.activity_myshouhuodizhi);
		init();
		TestNetwork tt = new TestNetwork();
		IsNet.submit(MyShouHuoDiZhi.this, tt);
		// Each new instance replaces this handler, so a message always reaches the page created
		// most recently. The handler clears three of the columns and fetches again; result()
		// clears the rest when the response arrives.
		add_handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				data_consignee.clear();
				data_address.clear();
				data_mobile.clear();
				shouHuoDiZhiAdapter.notifyDataSetChanged();
				TestNetwork tt = new TestNetwork();
				IsNet.submit(MyShouHuoDiZhi.this, tt);
			};
		};

	}

	/**
	 * Static so other activities can post to it without holding a reference to this page; it stays
	 * null until onCreate has run.
	 */
	public static Handler add_handler;

	private void init() {
		back = (LinearLayout) findViewById(R.id.back);
		dizhi_listview = (ListViewForScrollView) findViewById(R.id.dizhi_listview);
		bianji = (TextView) findViewById(R.id.bianji);
		add_dizhi = (Button) findViewById(R.id.add_dizhi);
		delete = (Button) findViewById(R.id.delete);
		add_dizhi.setOnClickListener(this);
		back.setOnClickListener(this);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.add_dizhi:
			// The "baocun" extra carries "保存". The edit screen uses the same request code 1, so
			// both return paths reach the reload in onActivityResult.
			Intent intent = new Intent(MyShouHuoDiZhi.this, AddShouHuoDiZhI.class);
			intent.putExtra("baocun", "保存");
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 for request 1 triggers a reload; a cancel or any other code leaves
		// the list as it is.
		if (requestCode == 1 && resultCode == 1) {
			datas.clear();
			data_province.clear();
			data_city.clear();
			data_area.clear();
			shouHuoDiZhiAdapter.notifyDataSetChanged();
			TestNetwork tt = new TestNetwork();
			IsNet.submit(MyShouHuoDiZhi.this, tt);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	class TestNetwork implements INetwork {

		@Override
		public Map<String, Object> getSubmitData() {
			String url;
			Map<String, Object> datas = new HashMap<String, Object>();
			url = "https://api.shop.example/address/lists";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			// uid and sign come from the "uid_user" preferences; missing values are sent as empty
			// strings.
			SharedPreferences sp = getSharedPreferences("uid_user", Context.MODE_APPEND);
			NetEntiites entry = new NetEntiites("uid", sp.getString("uid", ""));
			NetEntiites entry1 = new NetEntiites("sign", sp.getString("sign", ""));

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("uid", sp.getString("uid", ""));
			params.put("sign", sp.getString("sign", ""));
			// Hashes only uid and sign, the same two values that are posted.
			NetEntiites entry3 = new NetEntiites("signature", SignatureTools.md5Hash(params));

			entries.add(entry);
			entries.add(entry1);
			entries.add(entry3);
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;

		}

		@Override
		public String result(String result) {
			try {
				JSONObject js = new JSONObject(result);
				// A response without a "data" array throws before anything is cleared, so the
				// previous list stays on screen.
				JSONArray jss = js.getJSONArray("data");
				datas.clear();
				data_address.clear();
				data_city.clear();
				data_area.clear();
				data_id.clear();
				data_consignee.clear();
				data_mobile.clear();
				data_province.clear();
				data_addressDetails.clear();
				data_area_id.clear();
				// If any item lacks one of the keys read below, JSONException ends the loop with
				// the columns partly filled, and the adapter is not replaced.
				for (int i = 0; i < jss.length(); i++) {
					JSONObject jsss = jss.getJSONObject(i);
					String address = jsss.getString("address");
					String consignee = jsss.getString("consignee");
					String mobile = jsss.getString("mobile");
					String id = jsss.getString("id");

					String province = jsss.getString("province");
					String area_id = jsss.getString("area_id");
					System.out.println("sadkas---->" + province);
					String city = jsss.getString("city");
					String area = jsss.getString("area");
					String addressDetails = jsss.getString("addressDetails");

					DiZhIDeTail diZhIDeTail = new DiZhIDeTail();
					diZhIDeTail.setName(consignee);
					diZhIDeTail.setNumber(mobile);
					diZhIDeTail.setDizhidetail(address);
					datas.add(diZhIDeTail);

					data_province.add(province);
					data_city.add(city);
					data_area.add(area);
					data_address.add(address);
					data_consignee.add(consignee);
					data_mobile.add(mobile);
					data_addressDetails.add(addressDetails);
					data_id.add(id);
					data_area_id.add(area_id);

				}
				// Every successful response installs a new adapter and listener instead of
				// updating the old adapter.
				shouHuoDiZhiAdapter = new ShouHuoDiZhiAdapter(MyShouHuoDiZhi.this, datas);
				dizhi_listview.setAdapter(shouHuoDiZhiAdapter);
				dizhi_listview.setOnItemClickListener(new MyOnItemClickListener());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;

		}
	}

	class MyOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			Intent intent = new Intent(MyShouHuoDiZhi.this, UpDateDiZhi.class);
			intent.putExtra("id", data_id.get(arg2));
			intent.putExtra("consignee", data_consignee.get(arg2));
			intent.putExtra("mobile", data_mobile.get(arg2));
			// When the city equals the area, the area is left out. Example: province "P", city
			// "C", area "C" gives "PC"; with area "A" it gives "PCA".
			if (data_city.get(arg2).equals(data_area.get(arg2))) {
				intent.putExtra("city", data_province.get(arg2) + "" + data_city.get(arg2));
			} else {
				intent.putExtra("city", data_province.get(arg2) + "" + data_city.get(arg2) + "" + data_area.get(arg2));
			}
			intent.putExtra("addressDetails", data_addressDetails.get(arg2));
			intent.putExtra("area_id", data_area_id.get(arg2));
			// Request code 1 means that a result code of 1 from the edit screen reloads the list
			// as well.
			startActivityForResult(intent, 1);
		}
	}
}
