/*
 * Lists the signed-in user's orders for request type "2". onCreateView sends one signed order_list
 * request through IsNet. TestNetwork.result parses the reply into rows and sets a new adapter on
 * the list. This screen has no tap handling and no reload handler, so the list is fetched again
 * only when the view is created again.
 */
package com.elvorix.yiyuanpay.commodityfragment;

import android.content.Context;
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

public class DaiFaHuoFragment extends Fragment {
    private View v;
    private ListView listview_dfh;
    private ArrayList<DindanListingEnties> data_outdate = new ArrayList<DindanListingEnties>();
    private String[] types_outdate = {"待发货"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.activity_cmallfragment, container, false);
        init();
        // The only request this fragment sends; it is repeated each time the view is recreated.
        TestNetwork tt = new TestNetwork();
        IsNet.submit(getActivity(), tt);
        return v;
    }

    private void init() {
        // Uses the same layout and list id as AllFragment, hence the listview_all id.
        listview_dfh = (ListView) v.findViewById(R.id.listview_all);
    }


    //为’待发货‘订单填充数据
    class TestNetwork implements INetwork {
        @Override
        public Map<String, Object> getSubmitData() {
            Map<String, Object> datas = new HashMap<>();
            String url = "https://api.mallapp.example/order/order_list";
            ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
            SharedPreferences sp = getActivity().getSharedPreferences("uid_user", Context.MODE_APPEND);
            NetEntiites entry = new NetEntiites("uid", sp.getString("uid", ""));
            NetEntiites entry1 = new NetEntiites("sign", sp.getString("sign", ""));
            NetEntiites entry2 = new NetEntiites("page", "1");
            NetEntiites entry3 = new NetEntiites("limit", "10");
            // Type "2" must be set both here and in params below, since the signature is computed
            // over params while the entries are what is sent.
            NetEntiites entrys = new NetEntiites("type", "2");
            //signature=md5_arr(params)
            HashMap<String, Object> params = new HashMap<>();
            params.put("uid", sp.getString("uid", ""));
            params.put("type", "2");
            params.put("page", "1");
            params.put("limit", "10");
            params.put("sign", sp.getString("sign", ""));
            NetEntiites entry6 = new NetEntiites("signature", SignatureTools.md5Hash(params));
            entries.add(entry);
            entries.add(entrys);
            entries.add(entry1);
            entries.add(entry2);
            entries.add(entry3);
            // Entries go out in the order uid, type, sign, page, limit, signature; only page 1
            // with a limit of 10 is requested.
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
                // data_outdate belongs to the fragment instance and outlives its view, so clearing
                // it stops a reload after the view is recreated from adding the same orders twice.
                data_outdate.clear();
                JSONObject js = new JSONObject(result);
                JSONObject js_data = js.getJSONObject("data");
                JSONArray js_list = js_data.getJSONArray("list");
                // A missing field throws JSONException and ends the loop; items parsed before it
                // stay in the list, so if item 4 fails, rows 0 to 3 are shown.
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
                    de.setPic("http://img.mallapp.example/" + goods_thumb);
                    de.setPrice(goods_price);
                    de.setNumber(count);
                    de.setName(goods_title);
                    de.setTure_money(ture_money);
                    de.setShip_status(ship_status);
                    de.setPay_status(pay_status);
                    // Read inline after the row is built, but a missing "goods_id" or "id" still
                    // throws before the add below, so that order gets no half-filled row.
                    de.setGoods_id(js_content.getString("goods_id")); de.setOrder_id(js_content.getString("id"));
                    // Each parsed order is added to the list this instance holds, emptied above.
                    data_outdate.add(de);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even after a JSONException, so the list shows whatever was parsed, possibly
            // nothing; each reply gets a new adapter.
            DinDanListingAdapter dda = new DinDanListingAdapter(getActivity(), data_outdate);
            listview_dfh.setAdapter(dda);
            return null;
        }
    }
}
