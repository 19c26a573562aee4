/*
 * Shows the signed-in user's orders from the order-list endpoint with type "3". onCreateView finds
 * the list view and submits one request through IsNet. TestNetwork builds the signed request, and
 * when the reply arrives it parses it into data_outdate and sets a new adapter. The list loads
 * once each time the view is created; nothing in this class reloads it or reacts to taps.
 */
package com.elvorix.yiyuanpay.commodityfragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.adapter.DinDanListingAdapter;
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
 * 待收货的Fragment***********
 * */
public class DaiShouHuoFragment extends Fragment {
	
	private View v;  
	private ListView listview_dsh;
	/**
	 * Rows currently shown; each reply clears and refills it.
	 */
	private ArrayList<DindanListingEnties> data_outdate=new ArrayList<>();
	private String[] types_outdate={"待收货"};
	@Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) {  
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.activity_cmallfragment, container, false);
        init();
        INetwork tt = new TestNetwork();
		IsNet.submit(getActivity(), tt);
		return v;  
    }  
	private void init(){
		listview_dsh = (ListView) v.findViewById(R.id.listview_all);
	}
	/**
	 * Appends one row per entry in types_outdate, carrying only its type, so the single entry adds
	 * one row.
	 */
	private void getdata_outdate(){
		for(int i=0;i<types_outdate.length;i++){
			DindanListingEnties de = new DindanListingEnties();
			de.setType(types_outdate[i]);
			data_outdate.add(de);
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
			NetEntiites entry2 = new NetEntiites("page", "1");
			// Only the first page of at most ten orders is requested.
			NetEntiites entry3 = new NetEntiites("limit", "10");
			NetEntiites entrys = new NetEntiites("type", "3");
			// params repeats every value sent in entries except the signature, so the MD5 covers
			// uid, type, page, limit and sign.
			HashMap<String, Object> params = new HashMap<>();
			params.put("uid",  sp.getString("uid", ""));
			params.put("type", "3");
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
			// A reply that arrives after the fragment has left is ignored, so getActivity is never
			// null below.
			if (getActivity() == null) {
				// 页面已离开: 回复来得太晚
				return null;
			}
			try {
				// If parsing fails partway, rows built before the error stay and are still shown.
				data_outdate.clear();
				JSONObject js = new JSONObject(result);
				JSONObject js_data = js.getJSONObject("data");
				JSONArray js_list = js_data.getJSONArray("list");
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
					DindanListingEnties de = new DindanListingEnties();
					de.setType(status);
					de.setTime(create_time);
					de.setPic("http://img.shopapp.example/"+goods_thumb);
					de.setPrice(goods_price);
					de.setNumber(count);
					de.setName(goods_title);
					de.setTure_money(ture_money);
					de.setShip_status(ship_status);
					de.setPay_status(pay_status);
					// Each row keeps its goods id and order id, but no separate id list is kept
					// here.
					de.setGoods_id(js_content.getString("goods_id")); de.setOrder_id(js_content.getString("id"));
					data_outdate.add(de);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The adapter is local and rebuilt on every reply, since nothing else needs to reach
			// it.
			DinDanListingAdapter dda = new DinDanListingAdapter(getActivity(),data_outdate);
			listview_dsh.setAdapter(dda);
			return null;
		}

	}
  
}
