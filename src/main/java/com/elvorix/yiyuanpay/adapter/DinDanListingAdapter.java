/*
 * Feeds an order list of DindanListingEnties rows. Each row shows a status label and buttons
 * chosen from type, pay_status and ship_status, plus the order time, name, price, quantity, total
 * and picture. The pay button opens QuerenDindanActivity for the row's goods. The buy and close
 * buttons store the row index in pos and submit a TestNetwork or TestNetwork_close request through
 * IsNet, and getSubmitData reads pos, so pos must be set first. TestNetwork opens a detail screen
 * from the goods reply, and TestNetwork_close asks AllFragment and DaiFuKuanFragment to refresh
 * through their static handlers.
 */
package com.elvorix.yiyuanpay.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.commodity.JoinDetailActivity;
import com.elvorix.yiyuanpay.commodity.NoBuyDetailActivity;
import com.elvorix.yiyuanpay.commodity.QuerenDindanActivity;
import com.elvorix.yiyuanpay.commodityfragment.AllFragment;
import com.elvorix.yiyuanpay.commodityfragment.DaiFuKuanFragment;
import com.elvorix.yiyuanpay.entiites.DindanListingEnties;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.net.IsNet;
import com.elvorix.yiyuanpay.utils.SignatureTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DinDanListingAdapter extends BaseAdapter
{
	private LayoutInflater lf;
	private ArrayList<DindanListingEnties> datas;
	private Context context;
	/**
	 * Row being bound by the latest getView call; every call overwrites it.
	 */
	DindanListingEnties de;
	/**
	 * Index of the row whose buy or close button was tapped last. Both request classes read it to
	 * pick the goods_id or order_id.
	 */
	private int pos;
	/**
	 * goods_id that the last TestNetwork request took from the row at pos.
	 */
	private String goods_id;
	public DinDanListingAdapter(Context context,ArrayList<DindanListingEnties> datas)
	{
		this.lf=LayoutInflater.from(context);
		this.context=context;
		this.datas=datas;
	}

	@Override
	public int getCount() 
	{
		return datas.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View v=convertView;
		ViewHolder vh;
		if(convertView==null)
		{
			v=lf.inflate(R.layout.activity_dindanlistdfhitem,null);
			vh=new ViewHolder();
			vh.pic=(ImageView)v.findViewById(R.id.pic);
			vh.time=(TextView)v.findViewById(R.id.time);
			vh.type=(TextView)v.findViewById(R.id.type);
			vh.name=(TextView)v.findViewById(R.id.name);
			vh.price=(TextView)v.findViewById(R.id.price);
			vh.number=(TextView)v.findViewById(R.id.number);
			vh.all_price=(TextView)v.findViewById(R.id.all_price);
			vh.close=(Button)v.findViewById(R.id.closes);
			vh.buy=(Button)v.findViewById(R.id.buys);
			vh.pay=(Button)v.findViewById(R.id.pays);
			vh.detail=(LinearLayout)v.findViewById(R.id.detail);
			v.setTag(vh);
		}
		else
		{
			vh=(ViewHolder)v.getTag();
		}
		de=datas.get(position);
		// Only type "1" goes on to check pay and ship status. Types "2", "3" and "-1" each show a
		// fixed label with only the buy button visible.
		if(de.getType().equals("1"))
		{
			// Uses contains rather than equals, so any pay_status with a "0" in it, such as "10",
			// takes this unpaid branch: pay and close are shown and the label is yellow.
			if(de.getPay_status().contains("0"))
			{
				vh.pay.setVisibility(View.VISIBLE);
				vh.close.setVisibility(View.VISIBLE);
				vh.buy.setVisibility(View.GONE);
				vh.type.setText("待付款");
				vh.pay.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View arg0)
					{
						// Only goods_id is passed; the confirmation screen gets nothing else from
						// this row.
						Intent intent_pay=new Intent(context,QuerenDindanActivity.class);
						intent_pay.putExtra("goods_id",datas.get(position).getGoods_id());
						context.startActivity(intent_pay);
					}
					
				});
				vh.type.setTextColor(vh.type.getResources().getColor(R.color.yellow));
			}
			else if(de.getPay_status().equals("1"))
			{
				if(de.getShip_status().equals("0"))
				{
					vh.pay.setVisibility(View.GONE);
					vh.close.setVisibility(View.GONE);
					vh.buy.setVisibility(View.VISIBLE);
					vh.type.setText("未发货");
					vh.type.setTextColor(vh.type.getResources().getColor(R.color.wenzi));
				}
				else if(de.getShip_status().equals("1"))
				{
					vh.pay.setVisibility(View.GONE);
					vh.close.setVisibility(View.GONE);
					vh.buy.setVisibility(View.VISIBLE);
					vh.type.setText("已发货");
					vh.type.setTextColor(vh.type.getResources().getColor(R.color.wenzi));
				}
				else if(de.getShip_status().equals("2"))
				{
					vh.pay.setVisibility(View.GONE);
					vh.close.setVisibility(View.GONE);
					vh.buy.setVisibility(View.VISIBLE);
					vh.type.setText("已收货");
					vh.type.setTextColor(vh.type.getResources().getColor(R.color.wenzi));
				}
			}
		}
		else if(de.getType().equals("2"))
		{
			vh.type.setText("已完成");
			vh.pay.setVisibility(View.GONE);
			vh.close.setVisibility(View.GONE);
			vh.buy.setVisibility(View.VISIBLE);
			vh.type.setTextColor(vh.type.getResources().getColor(R.color.wenzi));
		}
		else if(de.getType().equals("3"))
		{
			vh.type.setText("已过期");
			vh.pay.setVisibility(View.GONE);
			vh.close.setVisibility(View.GONE);
			vh.buy.setVisibility(View.VISIBLE);
			vh.type.setTextColor(vh.type.getResources().getColor(R.color.wenzi));
		}
		else if(de.getType().equals("-1"))
		{
			vh.type.setText("已关闭");
			vh.pay.setVisibility(View.GONE);
			vh.close.setVisibility(View.GONE);
			vh.buy.setVisibility(View.VISIBLE);
			vh.type.setTextColor(vh.type.getResources().getColor(R.color.wenzi));
		}
		// Time is in seconds since the epoch, so it is multiplied by 1000 for Date: "1500000000"
		// becomes 1500000000000 ms. Formatting uses the device's default time zone.
		SimpleDateFormat mTimeFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date=new Date(Long.parseLong(de.getTime())*1000);
		vh.time.setText(mTimeFormat.format(date));
		vh.name.setText(de.getName());
		vh.price.setText(de.getPrice());
		vh.number.setText(de.getNumber());
		vh.all_price.setText(de.getTure_money());
		 // The same placeholder drawable is shown while loading, for an empty uri and on failure.
		 // Loaded images are cached in memory and on disk.
		 DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.small)
        .showImageForEmptyUri(R.drawable.small)
        .showImageOnFail(R.drawable.small)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .build();
 
// The shared ImageLoader singleton is configured and init is called on every bind, before
// displayImage. Requests are processed newest first at below-normal thread priority, and only one
// size per image is kept in memory.
ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
        .defaultDisplayImageOptions(options)
        .threadPriority(Thread.NORM_PRIORITY - 2)
        .denyCacheImageMultipleSizesInMemory()
        .discCacheFileNameGenerator(new Md5FileNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .build();
 
ImageLoader il=ImageLoader.getInstance();
il.init(config);
il.displayImage(de.getPic(), vh.pic);
		vh.buy.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// pos is written before submit so that the request built from it targets this row.
				pos=position;
				TestNetwork tt=new TestNetwork();
				IsNet.submit(context, tt);
			}
			
		});
		vh.close.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Same ordering as the buy button: pos selects the order_id that getSubmitData
				// sends.
				pos=position;
				TestNetwork_close tt=new TestNetwork_close();
				IsNet.submit(context, tt);
			}
			
		});
		
		return v;
	}
	
	class ViewHolder
	{
		private ImageView pic;
		private TextView time;
		private TextView type;
		private TextView name;
		private TextView price;
		private TextView number;
		private TextView all_price;
		private Button close;
		private Button buy;
		private Button pay;
		private LinearLayout detail;
	}
	
	
	/**
	 * Goods lookup for the buy button: it sends uid, sign and goods_id with an MD5 signature over
	 * those three, then routes the reply to a detail screen.
	 */
	class TestNetwork implements INetwork 
	{
		@Override
		public Map<String, Object> getSubmitData()
		{
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "https://api.shop.example/activity/goods_continue_shop";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>(); 
			SharedPreferences sp=context.getSharedPreferences("uid_user", Context.MODE_APPEND);
			goods_id=DinDanListingAdapter.this.datas.get(pos).getGoods_id();
			NetEntiites entry=new NetEntiites("uid", sp.getString("uid", ""));
			NetEntiites entry1=new NetEntiites("sign", sp.getString("sign", ""));
			NetEntiites entry2=new NetEntiites("goods_id",goods_id);
			HashMap<String, Object> params=new HashMap<String, Object>();
			params.put("uid",  sp.getString("uid", ""));
			params.put("sign",  sp.getString("sign", ""));
			params.put("goods_id",goods_id);
			NetEntiites entry6=new NetEntiites("signature", SignatureTools.md5Hash(params));
			entries.add(entry);
			entries.add(entry1);
			entries.add(entry2);
			entries.add(entry6);
			
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result)
		{
			// is_sale stays null when the reply can't be parsed as far as data.is_sale, and then
			// handling ends without navigation. If is_sale is read but info is missing, issue and
			// aid stay null and are still passed on.
			String is_sale = null,issue = null,aid = null;
			System.out.println("re----->"+result);
			try {
				JSONObject js=new JSONObject(result);
				JSONObject js_data=js.getJSONObject("data");
				is_sale=js_data.getString("is_sale");
				JSONObject js_info=js_data.getJSONObject("info");
				issue=js_info.getString("issue");
				aid=js_info.getString("aid");
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
			if(is_sale==null)
			{
				return null;
			}
			// The last character of is_sale decides: "0" opens NoBuyDetailActivity, "1" opens
			// JoinDetailActivity, and any other ending does nothing.
			if(is_sale.endsWith("0"))
			{
				Intent intent_no=new Intent(context,NoBuyDetailActivity.class);
				intent_no.putExtra("aid", aid);
				intent_no.putExtra("issue", issue);
				context.startActivity(intent_no);
			}
			else if(is_sale.endsWith("1"))
			{
				Intent intent=new Intent(context,JoinDetailActivity.class);
				intent.putExtra("aid", aid);
				intent.putExtra("issue", issue);
				context.startActivity(intent);
			}
			return null;
		}
	}
	
	
	/**
	 * Order cancel request for the close button: it sends uid, sign and the order_id of the row at
	 * pos, with an MD5 signature over the same three values.
	 */
	class TestNetwork_close implements INetwork 
	{
		@Override
		public Map<String, Object> getSubmitData()
		{
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "https://api.shop.example/order/cancel";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>(); 
			SharedPreferences sp=context.getSharedPreferences("uid_user", Context.MODE_APPEND);
			NetEntiites entry=new NetEntiites("uid", sp.getString("uid", ""));
			NetEntiites entry1=new NetEntiites("sign", sp.getString("sign", ""));
			NetEntiites entry2=new NetEntiites("order_id",DinDanListingAdapter.this.datas.get(pos).getOrder_id());
			HashMap<String, Object> params=new HashMap<String, Object>();
			params.put("uid",  sp.getString("uid", ""));
			params.put("sign",  sp.getString("sign", ""));
			params.put("order_id",DinDanListingAdapter.this.datas.get(pos).getOrder_id());
			NetEntiites entry6=new NetEntiites("signature", SignatureTools.md5Hash(params));
			entries.add(entry);
			entries.add(entry1);
			entries.add(entry2);
			entries.add(entry6);
			
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result)
		{
			System.out.println("re----->"+result);
			try {
				// The reply is only checked to be valid JSON and its content is ignored. Any
				// parsable body triggers the refresh, and an unparsable one triggers none.
				JSONObject js=new JSONObject(result);
				// Each static handler is null-checked, and message 0 goes to whichever handlers
				// are set.
				if(AllFragment.handler!=null)
				{
					AllFragment.handler.sendEmptyMessage(0);
				}
				if(DaiFuKuanFragment.handler!=null)
				{
					DaiFuKuanFragment.handler.sendEmptyMessage(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
