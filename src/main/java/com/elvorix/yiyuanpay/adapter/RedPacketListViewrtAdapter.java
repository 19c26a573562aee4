/*
 * Binds red-packet entries to rows of the expired-voucher layout, a display-only variant with no
 * button and no click handling. Rows are reused through a ViewHolder stored in the view tag. Each
 * bind formats the expiry and can-use timestamps, which are given in seconds, as "yyyy-MM-dd
 * HH:mm" text.
 */
package com.elvorix.yiyuanpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.entiites.RedPacketListViewItemEnties;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RedPacketListViewrtAdapter extends BaseAdapter {

	private ArrayList<RedPacketListViewItemEnties> datas;
	private LayoutInflater lf;
	private Context context;

	public RedPacketListViewrtAdapter(Context context,
			ArrayList<RedPacketListViewItemEnties> datas) {
		lf = LayoutInflater.from(context);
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

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		ViewHolder vh;
		if (convertView == null) {
			// The view IDs carry an "_out" suffix because they belong to the expired-item layout;
			// can_use_time is the only ID shared with the other red-packet row.
			v = lf.inflate(R.layout.activity_redpacketlistviewoutdateitem, null);
			vh = new ViewHolder();
			vh.pic_top = (TextView)v.findViewById(R.id.pic_top_out);
			vh.pic_button = (TextView)v.findViewById(R.id.pic_button_out);
			vh.values = (TextView)v.findViewById(R.id.values_out);
			vh.time = (TextView)v.findViewById(R.id.time_out);
			vh.type = (TextView)v.findViewById(R.id.type_out);
			vh.name = (TextView)v.findViewById(R.id.name_out);
			vh.can_use_time = (TextView)v.findViewById(R.id.can_use_time);
			v.setTag(vh);
		}else{
			v = convertView;
			vh = (ViewHolder)v.getTag();
		}
		RedPacketListViewItemEnties ri = datas.get(position);
		SimpleDateFormat sd = new SimpleDateFormat( "yyyy-MM-dd HH:mm");
		// Seconds times 1000 gives milliseconds, so "60" becomes 60000 ms before formatting.
		Date date = new Date(Long.parseLong(ri.getExpire_time())*1000);
		
		SimpleDateFormat sds = new SimpleDateFormat( "yyyy-MM-dd HH:mm");
		Date canUseDate = new Date(Long.parseLong(ri.getCan_user_time())*1000);
		// The can-use time is shown with a "后可用" suffix, the same as on active rows.
		vh.can_use_time.setText(sds.format(canUseDate)+"后可用");
		
		// The text set here is replaced by the later time.setText call, so the row ends up showing
		// the formatted expiry.
		vh.time.setText(ri.getTime());
		vh.pic_top.setText(ri.getPic_top());
		vh.pic_button.setText(ri.getPic_button());
		vh.values.setText(ri.getValues());
		vh.name.setText(ri.getName());
		vh.time.setText(sd.format(date));
		vh.type.setText(ri.getRange());
		return v;
	}
	
	/**
	 * Caches the row's TextViews once per inflated view so rebinding a recycled row needs no
	 * lookups.
	 */
	class ViewHolder{
		private TextView pic_top;
		private TextView pic_button;
		private TextView values;
		private TextView time;
		private TextView type;
		private TextView name;
		private TextView can_use_time;
	}

}
