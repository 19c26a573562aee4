/*
 * Shows a grid of recommended items from one paged, signed request and opens a detail screen when
 * an item is tapped. onCreateView resets the shared page to 1 and submits a TestNetwork through
 * IsNet. Its result callback parses the JSON, rebuilds the item list and three parallel string
 * lists, and puts a new adapter on the grid. The click listener reads those parallel lists by grid
 * position, so they must be filled in the same order as the adapter data. The refresh bar appears
 * when the network check fails, and tapping it sends the same request again.
 */
package com.elvorix.yiyuanpay.homepagerfragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.adapter.HottestAdapter;
import com.elvorix.yiyuanpay.commodity.JoinDetailActivity;
import com.elvorix.yiyuanpay.commodity.NoBuyDetailActivity;
import com.elvorix.yiyuanpay.entiites.HottestEnties;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.net.IsNet;
import com.elvorix.yiyuanpay.utils.SignatureTools;
import com.elvorix.yiyuanpay.view.PullToRefreshViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouLikeFragment extends Fragment {
   private View v;
   private GridView gridview;
   private LinearLayout refresh;
   public static Handler hanler;
   /**
    * Static, so every instance of this fragment shares one page number; onCreateView resets it to
    * 1 and getSubmitData reads it when the request is built.
    */
   private static int page = 1;
   private ArrayList<HottestEnties> datas = new ArrayList<HottestEnties>();
   HottestAdapter ha;
   private HottestEnties hte;
   private int i;

   /**
    * data_aid, data_issue and data_is_sale hold one entry per grid item, in adapter order, so a
    * click position indexes all three.
    */
   private ArrayList<String> data_aid=new ArrayList<String>();
   private ArrayList<String> data_issue=new ArrayList<String>();
   private ArrayList<String> data_is_sale=new ArrayList<String>();
   private ArrayList<String> data_url = new ArrayList<String>();
   public static Handler handler_update;
   private PullToRefreshViews view;
   private Handler handler_finish;
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      v=inflater.inflate(R.layout.activity_youlikefragment, null);
      init();
      gridview.setOnItemClickListener(new MyOnItemClickListener());
      // Reset before the request object is built, because getSubmitData reads page to fill the
      // request.
      page = 1;
      TestNetwork tt=new TestNetwork();
      IsNet.submit(getActivity(), tt);

      // Refreshes the grid from datas without rebuilding the adapter, so ha must already have been
      // set by result.
      handler_finish = new Handler() {
         @Override
         public void handleMessage(Message msg) {

            ha.notifyDataSetChanged();

         }
      };

      return v;
   }

   private void init(){
      gridview = (GridView) v.findViewById(R.id.gridview_hot);
      refresh=(LinearLayout) v.findViewById(R.id.refresh);
      // The retry bar stays hidden unless IsNet reports no connection; result hides it again after
      // a parsed response.
      if(!IsNet.isnet(getActivity())){
         refresh.setVisibility(View.VISIBLE);
      }
      refresh.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Each tap builds a fresh request object that reads the current page value.
            TestNetwork tt=new TestNetwork();
            IsNet.submit(getActivity(), tt);
         }
      });
      }

   class MyOnItemClickListener implements AdapterView.OnItemClickListener{

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
         String no_buy=data_is_sale.get(position);
         // Picks the screen by the last character of is_sale: a value ending in 0 (e.g. "0" or
         // "10") opens NoBuyDetailActivity, one ending in 1 opens JoinDetailActivity, and any
         // other ending ignores the click.
         if(no_buy.endsWith("0")){
            Intent intent_no = new Intent(getActivity(), NoBuyDetailActivity.class);
            intent_no.putExtra("aid", data_aid.get(position));
            intent_no.putExtra("issue",data_issue.get(position));
            startActivity(intent_no);
         }else if(no_buy.endsWith("1")){

            Intent intent = new Intent(getActivity(), JoinDetailActivity.class);

            intent.putExtra("aid", data_aid.get(position));
            intent.putExtra("issue", data_issue.get(position));
            startActivity(intent);
         }
      }
   }

class TestNetwork implements INetwork{

   @Override
   public Map<String, Object> getSubmitData() {
      Map<String, Object> datas=new HashMap<String, Object>();
      String url="http://api.shop.example/activity/guess";
      ArrayList<NetEntiites> entries=new ArrayList<NetEntiites>();
      NetEntiites entry=new NetEntiites("order", "hot");
      NetEntiites entry1=new NetEntiites("page",page+"");

      NetEntiites entry3=new NetEntiites("limit", "20");
      // The signature is computed from params only, so params must hold the same names and values
      // as entries; the signature entry itself is not part of what is signed.
      HashMap<String ,Object> params=new HashMap<>();
      params.put("order", "hot");
      params.put("page", page+"");
      params.put("limit", "20");
      entries.add(entry);
      entries.add(entry1);
      entries.add(entry3);
      entries.add(new NetEntiites("signature", SignatureTools.md5Hash(params)));

      datas.put("url", url);
      datas.put("entries", entries);
      return datas;
   }

   @Override
   public String result(String result) {
      System.out.println("you_like------>" + result);
      ArrayList<String> data_thumb = new ArrayList<String>();
      ArrayList<String> data_title = new ArrayList<String>();
      ArrayList<String> data_progress = new ArrayList<String>();
      ArrayList<String> data_need_count = new ArrayList<String>();
      ArrayList<String> data_now_count = new ArrayList<String>();
      /*


要显示的数据包括标题，图片，商品售价，价格，当前进度和总进度,商品id ，商品期数。


      */
      try {
         // A body of exactly "no" shows the retry bar, but parsing still follows, and "no" then
         // ends in the JSONException handler.
         if(result.equals("no")){
            refresh.setVisibility(View.VISIBLE);

         }
         JSONObject js=new JSONObject(result);
         JSONArray js_list=js.getJSONArray("data");

         // Clearing here makes each response replace the grid contents and the parallel lists
         // rather than extend them.
         datas.clear();
         data_aid.clear();
         data_issue.clear();
         data_is_sale.clear();

         // A missing key in any item throws JSONException, which stops the loop with only the
         // items parsed so far in datas and no new adapter set.
         for(int i=0;i<js_list.length();i++){
            JSONObject js_content=js_list.getJSONObject(i);
            String progress = js_content.getString("progress");

            String need_count =js_content.getString("need_count");

            String now_count =js_content.getString("now_count");
               String is_sale = js_content.getString("is_sale");

            String defaults = js_content.getString("defaults");
            String price = js_content.getString("price");
            String issue = js_content.getString("issue");
            String aid = js_content.getString("aid");
               data_is_sale.add(is_sale);
               data_issue.add(issue);
               data_aid.add(aid);
               data_progress.add(progress);
               data_need_count.add(need_count);
               data_now_count.add(now_count);

            JSONObject js_goods_info=js_content.getJSONObject("goods_info");
            JSONObject js_info=js_goods_info.getJSONObject("info");
               String title=js_info.getString("title");
               String thumb=js_info.getString("thumb");
            // The thumb field is a relative path, so the fixed image host is prefixed to form the
            // picture address.
            String url="http://img.shop.example/"+thumb;
               data_title.add(title);
               data_thumb.add(url);
               data_url.add(url);
               hte = new HottestEnties();
               hte.setName(title);
               hte.setPic(url);
               hte.setDefaults(defaults);
               hte.setProgress(progress);
               hte.setJoin_number(now_count);
               hte.setGross_number(need_count);
               hte.setPrice(price);
               hte.setIssue(issue);
               hte.setAid(aid);
               datas.add(hte);
         }
         if (view != null) {
            view.onFooterRefreshComplete();
         }

         if (view != null ) {
            view.onHeaderRefreshComplete();
         }

         refresh.setVisibility(View.GONE);
         // A new adapter is created on every response; it wraps the same datas list, so
         // handler_finish's notify acts on the current contents.
         ha = new HottestAdapter(getActivity(), datas);


         gridview.setAdapter(ha);


      } catch (JSONException e) {
         e.printStackTrace();
      }






      // Always returns null; the response is used here only through side effects.
      return null;
   }
}


}
