/*
 * Binds a list of DindanListingEnties to rows inflated from activity_dindanlistdfkitem, reusing
 * recycled rows through a ViewHolder kept in the view tag. Each bind writes only the entry's type
 * text and attaches three click handlers. The detail area opens DFKDinDanDetailActivity, the pay
 * button opens PayActivity, and the close button ends the host screen. Neither started Activity
 * gets extras, so nothing about the clicked row travels with it.
 */
package com.elvorix.yiyuanpay.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.commodity.DFKDinDanDetailActivity;
import com.elvorix.yiyuanpay.commodity.PayActivity;
import com.elvorix.yiyuanpay.entiites.DindanListingEnties;

import java.util.ArrayList;

public class DinDanListingDfkAdapter extends BaseAdapter{
	private LayoutInflater lf;
	private ArrayList<DindanListingEnties> datas;
	/**
	 * Used to start Activities and, in the close handler, cast to Activity, so the adapter must be
	 * built with an Activity context or that click throws ClassCastException.
	 */
	private Context context;
	
	public DinDanListingDfkAdapter(Context context,
			ArrayList<DindanListingEnties> datas) {
		lf=LayoutInflater.from(context);
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the list index, so ids shift when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v=null;
		ViewHolder vh=null;
		// Only a fresh inflation looks up child views; a recycled row gets its holder back from
		// the tag set below, so tag and holder must stay paired.
		if (convertView==null) {
			v=lf.inflate(R.layout.activity_dindanlistdfkitem, null);
			vh=new ViewHolder();
			vh.pic=(ImageView) v.findViewById(R.id.pic);
			vh.time=(TextView) v.findViewById(R.id.time);
			vh.type=(TextView) v.findViewById(R.id.type);
			vh.name=(TextView) v.findViewById(R.id.name);
			vh.price=(TextView) v.findViewById(R.id.price);
			vh.number=(TextView) v.findViewById(R.id.number);
			vh.all_price=(TextView) v.findViewById(R.id.all_price);
			vh.detail=(LinearLayout) v.findViewById(R.id.detail);
			vh.close=(Button) v.findViewById(R.id.close);
			vh.pay=(Button) v.findViewById(R.id.pay);
			vh.buy=(Button) v.findViewById(R.id.buy);
			v.setTag(vh);
		}else {
			v=convertView;
			vh=(ViewHolder) v.getTag();
		}
		DindanListingEnties de=datas.get(position);
		vh.type.setText(de.getType());
		// Listeners are replaced on every bind, so a recycled row never keeps the handler of the
		// entry it showed before.
		vh.detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, DFKDinDanDetailActivity.class);	
				context.startActivity(intent);
			}
		});
		vh.close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Activity) context).finish();
				Toast.makeText(context, "关闭订单失败", Toast.LENGTH_SHORT).show();
			}
		});
		vh.pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent_pay=new Intent(context, PayActivity.class);
				context.startActivity(intent_pay);
			}
		});
		return v;
	}
	class ViewHolder {
		private Button buy;
		private Button pay;
		private Button close;
		private TextView type;
		private ImageView pic;
		private TextView time;
		private TextView name;
		private TextView price;
		private TextView number;
		private TextView all_price;
		private LinearLayout detail;
	}
}
