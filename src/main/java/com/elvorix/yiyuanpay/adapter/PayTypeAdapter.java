/*
 * Lists payment types, with each row showing the type's name and logo and a mark: ok_orange for
 * the selected row and fzf for the rest. The selected position is the type field, 0 at first and
 * set through gettype. The adapter does not refresh itself, so rows already drawn keep their old
 * mark until the list rebinds them, such as after notifyDataSetChanged.
 */
package com.elvorix.yiyuanpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.entiites.PayTypeEntities;

import java.util.ArrayList;

public class PayTypeAdapter extends BaseAdapter {
	 private LayoutInflater lf;
	 private Context context;
	 private ArrayList<PayTypeEntities> data;
	 /**
	  * Position of the selected row. A value outside 0 to count minus 1 marks no row.
	  */
	 private int type=0;
	 
	 public PayTypeAdapter(Context context,ArrayList<PayTypeEntities> data){
		 lf = LayoutInflater.from(context);
		 this.context = context;
		 this.data = data;
	 }
	 
	 public int getCount() {
		return data.size();
	 }
	 public Object getItem(int position) {
		 return data.get(position);
	 }
	 
	 public long getItemId(int position) {
		return position;
	}
	 
	public View getView(final  int position, View convertView, ViewGroup parent) {
		View v ;
		ViewHolder vh ;
		if(convertView == null){
			v = lf.inflate(R.layout.activity_paytype, null);
			vh = new ViewHolder();
			vh.log = (ImageView) v.findViewById(R.id.log);
			vh.name_type = (TextView) v.findViewById(R.id.name_type);
			vh.pic = (ImageView) v.findViewById(R.id.pic);
			v.setTag(vh);
		}else{
			v = convertView;
			vh = (ViewHolder) v.getTag();
		}
		
		PayTypeEntities pte = data.get(position);
		vh.name_type.setText(pte.getType_name());
		vh.log.setImageResource(pte.getImg());
		if(type==position){
			vh.pic.setImageResource(R.drawable.ok_orange);
		}else{
			vh.pic.setImageResource(R.drawable.fzf);
		}
	
		return v;
	}
	
	class ViewHolder{
		public ImageView log;
		public TextView name_type;
		public ImageView pic;
	}
	
	/**
	 * Only stores the position, e.g. gettype(2) marks the third row the next time it is bound.
	 */
	public void gettype(int type){
		this.type = type;
	}
}
