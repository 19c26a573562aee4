/*
 * Shows the signed-in user's orders of every type and opens a detail screen for the tapped order.
 * onCreateView sends a signed order_list request through IsNet. TestNetwork.result turns the reply
 * into list rows plus four string lists of status, pay status, ship status and order id, kept in
 * step by index, then sets a new adapter. Any message sent to the static handler empties the rows
 * and repeats that request. A tap stores its position in pos and sends a signed get_order_info
 * request for the order id at that index. That reply, together with the statuses saved at that
 * index, picks which detail activity to start.
 */
package com.elvorix.yiyuanpay.commodityfragment;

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
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.adapter.DinDanListingAdapter;
import com.elvorix.yiyuanpay.commodity.DFKDinDanDetailActivity;
import com.elvorix.yiyuanpay.commodity.DSHDinDanDetailActivity;
import com.elvorix.yiyuanpay.entiites.DindanListingEnties;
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

public class AllFragment extends Fragment {
    private View v;
    private ListViewForScrollView outdate;
    /**
     * Row objects shown by the adapter; result() clears and refills this same list instance on
     * every reply.
     */
    private ArrayList<DindanListingEnties> data_outdate = new ArrayList<DindanListingEnties>();
    private ArrayList<DindanListingEnties> data_daifuk = new ArrayList<DindanListingEnties>();
    private String[] types_outdate = {"已过期", "待收货", "待发货", "已关闭"};
    private String[] types_dfk = {"待付款", "待付款"};
    private ListView listview_all;
    private DinDanListingAdapter dda;
    /**
     * Together with the next three lists, entry i belongs to row i of data_outdate, which is how a
     * tapped position is turned back into an order id and its statuses.
     */
    private ArrayList<String> data_status = new ArrayList<String>();
    private ArrayList<String> data_ship_status = new ArrayList<String>();
    private ArrayList<String> data_pay_status = new ArrayList<String>();
    private ArrayList<String> data_order_id = new ArrayList<String>();
    /**
     * Position of the last tapped row, read by TestNetwork_detail both when building its request
     * and when handling its reply; a second tap before the first reply arrives changes the index
     * that reply uses.
     */
    private int pos;
    /**
     * Static, so each onCreateView replaces it and a message sent through AllFragment.handler
     * reaches the fragment whose view was created last.
     */
    public static Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.activity_cmallfragment, container, false);
        init();
        //加载全部订单
        TestNetwork tt = new TestNetwork();
        // The list stays without an adapter until result() is invoked with the reply.
        IsNet.submit(getActivity(), tt);

        //收到消息时重新加载订单列表
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Cleared first, so the old orders leave the list while it reloads; result()
                // clears it again before it appends the reloaded ones.
                data_outdate.clear();
                dda.notifyDataSetInvalidated();

                TestNetwork tt = new TestNetwork();
                IsNet.submit(getActivity(), tt);
            }
        };
        //点击查看详情
        listview_all.setOnItemClickListener(new Myitem());
        return v;
    }

    private void init() {
        listview_all = (ListView) v.findViewById(R.id.listview_all);
    }

    class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    }

    //为’全部‘订单填充数据
    class TestNetwork implements INetwork {
        @Override
        public Map<String, Object> getSubmitData() {
            // The returned map carries the endpoint under "url" and the name/value pairs to send
            // under "entries".
            Map<String, Object> datas = new HashMap<>();
            String url = "https://api.mallapp.example/order/order_list";
            ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
            SharedPreferences sp = getActivity().getSharedPreferences("uid_user", Context.MODE_APPEND);
            NetEntiites entry = new NetEntiites("uid", sp.getString("uid", ""));
            NetEntiites entry1 = new NetEntiites("sign", sp.getString("sign", ""));
            NetEntiites entry2 = new NetEntiites("page", "1");
            NetEntiites entry3 = new NetEntiites("limit", "10");
            // An empty type, unlike the "2" sent by DaiFaHuoFragment; only page 1 with a limit of
            // 10 is requested and no further pages are fetched here.
            NetEntiites entrys = new NetEntiites("type", "");
            //signature=md5_arr(params)
            HashMap<String, Object> params = new HashMap<>();
            params.put("uid", sp.getString("uid", ""));
            params.put("type", "");
            params.put("page", "1");
            params.put("limit", "10");
            params.put("sign", sp.getString("sign", ""));
            NetEntiites entry6 = new NetEntiites("signature", SignatureTools.md5Hash(params));
            entries.add(entry);
            entries.add(entrys);
            entries.add(entry1);
            entries.add(entry2);
            entries.add(entry3);
            // Entries go out in the order uid, type, sign, page, limit, signature.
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
                // Restart the rows and the parallel lists so their indexes line up with this
                // response's rows from 0.
                data_status.clear();
                data_pay_status.clear();
                data_ship_status.clear();
                data_order_id.clear();
                data_outdate.clear();
                // A missing "data", "list" or item field throws JSONException and ends the loop,
                // but items parsed before it stay; if item 3 lacks "count", rows 0 to 2 are shown
                // and the rest are dropped.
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
                    String goods_id = js_content.getString("goods_id");
                    // The order id comes from the item's "id" field and is kept both on the row
                    // and in data_order_id.
                    String order_id = js_content.getString("id");

                    DindanListingEnties de = new DindanListingEnties();
                    de.setType(status);
                    de.setTime(create_time);
                    // goods_thumb is a relative path, so the image host is prepended to make a
                    // full image address.
                    de.setPic("http://img.mallapp.example/" + goods_thumb);
                    de.setPrice(goods_price);
                    de.setNumber(count);
                    de.setName(goods_title);
                    de.setTure_money(ture_money);
                    de.setShip_status(ship_status);
                    de.setPay_status(pay_status);
                    de.setGoods_id(goods_id);
                    de.setOrder_id(order_id);

                    // These four adds run only after every getString of the item has succeeded, so
                    // a failing item is added to none of the lists and they stay the same length
                    // as data_outdate.
                    data_status.add(status);
                    data_pay_status.add(pay_status);
                    data_ship_status.add(ship_status);
                    data_order_id.add(order_id);

                    data_outdate.add(de);

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A new adapter is built for every reply, replacing the one the handler notifies; this
            // also runs after a JSONException, so the list shows whatever was parsed, possibly
            // nothing.
            dda = new DinDanListingAdapter(getActivity(), data_outdate);
            listview_all.setAdapter(dda);
            return null;
        }
    }

    class Myitem implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Stored before submitting because getSubmitData and result of TestNetwork_detail read
            // pos instead of taking the position as an argument.
            pos = position;
            TestNetwork_detail tt = new TestNetwork_detail();
            IsNet.submit(getActivity(), tt);
        }
    }

    //点击查看详情
    class TestNetwork_detail implements INetwork {
        @Override
        public Map<String, Object> getSubmitData() {
            Map<String, Object> datas = new HashMap<>();
            String url = "https://api.mallapp.example/order/get_order_info";
            ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
            SharedPreferences sp = getActivity().getSharedPreferences("uid_user", Context.MODE_APPEND);
            NetEntiites entry = new NetEntiites("uid", sp.getString("uid", ""));
            NetEntiites entry1 = new NetEntiites("sign", sp.getString("sign", ""));
            // Index pos is valid only because data_order_id is filled in the same order as the
            // rows the adapter shows.
            NetEntiites entry2 = new NetEntiites("order_id", data_order_id.get(pos));
            //signature=md5_arr(params)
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
                // Price, count, time, paid amount and goods id come from data.order, the title and
                // thumbnail straight from data, and receiver details plus the order id from
                // data.ship.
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
                String order_id = js_ship.getString("order_id");
                // Uses the statuses saved from the list reply, not from this detail reply: status
                // "1" with pay_status "0" opens DFKDinDanDetailActivity, status "1" with any other
                // pay_status starts nothing, and any other status, for example "3", opens
                // DSHDinDanDetailActivity.
                if (data_status.get(pos).equals("1")) {
                    //待付款
                    if (data_pay_status.get(pos).equals("0")) {
                        Intent intent = new Intent(getActivity(), DFKDinDanDetailActivity.class);
                        intent.putExtra("order_id", order_id);
                        intent.putExtra("create_time", create_time);
                        intent.putExtra("ship_realname", ship_realname);
                        intent.putExtra("ship_mobile", ship_mobile);
                        intent.putExtra("ship_address", ship_address);
                        intent.putExtra("goods_title", goods_title);
                        intent.putExtra("goods_thumb", "http://img.mallapp.example/" + goods_thumb);
                        intent.putExtra("goods_price", goods_price);
                        intent.putExtra("count", count);
                        intent.putExtra("ture_money", ture_money);
                        intent.putExtra("goods_id", goods_id);
                        startActivity(intent);
                    }
                } else {
                    // Unlike the other branch, this one also passes status, pay_status and
                    // ship_status so the detail screen can tell which kind of order it shows.
                    Intent intent = new Intent(getActivity(), DSHDinDanDetailActivity.class);
                    intent.putExtra("order_id", order_id);
                    intent.putExtra("create_time", create_time);
                    intent.putExtra("goods_id", goods_id);
                    intent.putExtra("ship_realname", ship_realname);
                    intent.putExtra("ship_mobile", ship_mobile);
                    intent.putExtra("ship_address", ship_address);
                    intent.putExtra("goods_title", goods_title);
                    intent.putExtra("goods_thumb", "http://img.mallapp.example/" + goods_thumb);
                    intent.putExtra("goods_price", goods_price);
                    intent.putExtra("count", count);
                    intent.putExtra("ture_money", ture_money);
                    intent.putExtra("status", data_status.get(pos));
                    intent.putExtra("pay_status", data_pay_status.get(pos));
                    intent.putExtra("ship_status", data_ship_status.get(pos));
                    intent.putExtra("goods_id", goods_id);
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
