/*
 * Shows the signed-in user's orders from the order-list endpoint with type "1", and opens a detail
 * screen for a tapped order. onCreateView finds the list, installs a static handler and submits a
 * list request through IsNet. TestNetwork.result parses the reply into data_daifuk and
 * data_order_id. Both lists are filled in the same loop, so row i and order id i always match. A
 * tap stores the row index in pos. TestNetwork_detail then sends that order's id, and when the
 * reply arrives it packs the fields into an Intent for DFKDinDanDetailActivity.
 */
package com.elvorix.yiyuanpay.commodityfragment;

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
import android.widget.ListView;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.adapter.DinDanListingAdapter;
import com.elvorix.yiyuanpay.commodity.DFKDinDanDetailActivity;
import com.elvorix.yiyuanpay.entiites.DindanListingEnties;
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
 * 代付款的Fragment***********
 * */
public class DaiFuKuanFragment extends Fragment {
	
	private View v;  
	private ListView listview_dfk;
	private String[] types_dfk={"待付款","待付款"};
	private DinDanListingAdapter dda;
	private ArrayList<String> data_status = new ArrayList<>();
	private ArrayList<String> data_ship_status = new ArrayList<>();
	private ArrayList<String> data_pay_status = new ArrayList<>();
	private ArrayList<String> data_order_id = new ArrayList<>();
	private int pos;
	private ArrayList<DindanListingEnties> data_daifuk = new ArrayList<>();
	/**
	 * Static, so code outside this fragment can post to it to reload the list; it is replaced
	 * every time the view is created, so it always belongs to the newest instance.
	 */
	public static Handler handler;
	@Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) {  
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.activity_cmallfragment, container, false);
        init();
        // Any message, whatever its content, clears both lists and starts a fresh list request.
        handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// If the fragment is no longer attached, the message is dropped and neither list
				// is touched.
				if (getActivity() == null) {
					// 这个页面已离开, 订单页重开后由新的页面刷新
					return;
				}
				// Both lists are cleared together to keep rows and order ids aligned, and the
				// adapter is invalidated so the list drops its rows until the new reply installs a
				// fresh adapter.
				data_daifuk.clear();
				data_order_id.clear();
				dda.notifyDataSetInvalidated();
				INetwork tt = new TestNetwork();
				IsNet.submit(getActivity(),tt);
				super.handleMessage(msg);
			}
		};
        // Initial load; the rows appear only once TestNetwork.result runs.
        INetwork tt = new TestNetwork();
		IsNet.submit(getActivity(), tt);
        listview_dfk.setOnItemClickListener(new Myitem());
		return v;  
    }  
	private void init(){
		listview_dfk = (ListView) v.findViewById(R.id.listview_all);
	}
	class Myitem implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// pos is shared fragment state read later by TestNetwork_detail.getSubmitData; it
			// indexes data_order_id because rows and ids are added together, so tapping the third
			// row sends the third id.
			pos = position;
			INetwork tt = new TestNetwork_detail();
			IsNet.submit(getActivity(),tt);
		}
		
	}

	class TestNetwork implements INetwork {

		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<>();
			String url = "https://api.shopapp.example/order/order_list";
			ArrayList<NetEntiites> entries = new ArrayList<>();
			// uid and sign come from the "uid_user" preferences; if either is missing, an empty
			// string is sent.
			SharedPreferences sp = getActivity().getSharedPreferences("uid_user", getActivity().MODE_APPEND);
			NetEntiites entry = new NetEntiites("uid", sp.getString("uid", ""));
			NetEntiites entry1 = new NetEntiites("sign", sp.getString("sign", ""));
			// Only the first page of at most ten orders is requested.
			NetEntiites entry2 = new NetEntiites("page", "1");
			NetEntiites entry3 = new NetEntiites("limit", "10");
			NetEntiites entrys = new NetEntiites("type", "1");
			// params repeats every value sent in entries except the signature itself, so the MD5
			// signature is computed over exactly uid, type, page, limit and sign.
			HashMap<String, Object> params = new HashMap<>();
			params.put("uid", sp.getString("uid", ""));
			params.put("type", "1");
			params.put("page", "1");
			params.put("limit", "10");
			params.put("sign", sp.getString("sign", ""));
			NetEntiites entry6 = new NetEntiites("signature", SignatureTools.md5Hash(params)); 
			entries.add(entry);
			entries.add(entrys);
			entries.add(entry1);
			entries.add(entry2);
			entries.add(entry3);
			entries.add(entry6);
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result) {
			if (getActivity() == null) {
				// 页面已离开: 回复来得太晚
				return null;
			}
			try {
				// Clearing first makes a reply replace the rows instead of appending to them. If
				// parsing fails partway, the rows built before the error stay and are still shown.
				data_daifuk.clear();
				data_order_id.clear();
				JSONObject js = new JSONObject(result);
				JSONObject js_data = js.getJSONObject("data");
				JSONArray js_list = js_data.getJSONArray("list");
				// A list of three objects gives rows 0 to 2 and data_order_id holding the three
				// "id" values in the same order; any missing key ends the loop through the catch.
				for (int i = 0; i < js_list.length(); i++) {
					JSONObject js_content = js_list.getJSONObject(i);
					String status = js_content.getString("status");
					String create_time = js_content.getString("create_time");
					String goods_thumb = js_content.getString("goods_thumb");
					String goods_title = js_content.getString("goods_title");
					String goods_price = js_content.getString("goods_price");
					String count = js_content.getString("count");
					String ture_money = js_content.getString("ture_money");
					String ship_status = js_content.getString("ship_status");
					String pay_status = js_content.getString("pay_status");
					String goods_id = js_content.getString("goods_id");
					String order_id = js_content.getString("id");
					DindanListingEnties de = new DindanListingEnties();
					de.setType(status);
					de.setTime(create_time);
					// goods_thumb is joined onto the image host prefix to form the picture
					// address.
					de.setPic("http://img.shopapp.example/"+goods_thumb);
					de.setPrice(goods_price);
					de.setNumber(count);
					de.setName(goods_title);
					de.setTure_money(ture_money);
					de.setShip_status(ship_status);
					de.setPay_status(pay_status);
					de.setGoods_id(goods_id);
					de.setOrder_id(order_id);
					data_order_id.add(order_id);
					data_daifuk.add(de);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A new adapter is built for every reply and kept in dda so the handler can invalidate
			// it on the next reload.
			dda = new DinDanListingAdapter(getActivity(),data_daifuk);
			listview_dfk.setAdapter(dda);
			return null;
		}

	}
	class TestNetwork_detail implements INetwork {

		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<>();
			String url = "https://api.shopapp.example/order/get_order_info";
			ArrayList<NetEntiites> entries = new ArrayList<>();
			SharedPreferences sp = getActivity().getSharedPreferences("uid_user", getActivity().MODE_APPEND);
			NetEntiites entry = new NetEntiites("uid", sp.getString("uid", ""));
			NetEntiites entry1 = new NetEntiites("sign", sp.getString("sign", ""));
			// This only works after a list reply has filled data_order_id and while pos is still
			// inside it.
			NetEntiites entry2 = new NetEntiites("order_id",data_order_id.get(pos));
			HashMap<String, Object> params = new HashMap<>();
			params.put("uid", sp.getString("uid", ""));
			params.put("sign", sp.getString("sign", ""));
			params.put("order_id", data_order_id.get(pos));
			NetEntiites entry6 = new NetEntiites("signature", SignatureTools.md5Hash(params)); 
			entries.add(entry);
			entries.add(entry1);
			entries.add(entry2);
			entries.add(entry6);
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result) {
			if (getActivity() == null) {
				return null;
			}
			try {
				JSONObject js = new JSONObject(result);
				JSONObject js_data = js.getJSONObject("data");
				// The details come from three objects: price, count, time, amount and goods id
				// from "order"; title and thumbnail from "data" itself; and address, name, mobile
				// and order id from "ship".
				JSONObject js_order = js_data.getJSONObject("order");
				String goods_price = js_order.getString("goods_price");
				String count = js_order.getString("count");
				String create_time = js_order.getString("create_time");
				String ture_money = js_order.getString("ture_money");
				String goods_id = js_order.getString("goods_id");
				String goods_title = js_data.getString("goods_title");
				String goods_thumb = js_data.getString("goods_thumb");
				JSONObject js_ship = js_data.getJSONObject("ship");
	 			String ship_address = js_ship.getString("ship_address");
				String ship_realname = js_ship.getString("ship_realname");
				String ship_mobile = js_ship.getString("ship_mobile");
				// The order id forwarded to the detail screen is the one in the reply's ship
				// object, not the id of the tapped row.
				String order_id = js_ship.getString("order_id");
				Intent intent = new Intent(getActivity(),DFKDinDanDetailActivity.class);
				intent.putExtra("order_id", order_id);
				intent.putExtra("create_time", create_time);
				intent.putExtra("ship_realname", ship_realname);
				intent.putExtra("ship_mobile", ship_mobile);
				intent.putExtra("ship_address", ship_address);
				intent.putExtra("goods_title", goods_title);
				intent.putExtra("goods_thumb", "http://img.shopapp.example/"+goods_thumb);
				intent.putExtra("goods_price", goods_price);
				intent.putExtra("count", count);
				intent.putExtra("goods_id", goods_id);
				intent.putExtra("ture_money", ture_money);
				// The detail screen opens only if every field above was present; a missing key
				// jumps to the catch and nothing opens.
				startActivity(intent);
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

	}
  
}
