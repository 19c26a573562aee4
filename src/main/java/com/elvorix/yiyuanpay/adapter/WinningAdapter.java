/*
 * Binds winning-record entries to rows showing the prize picture, name, issue, join count, winner
 * and a status icon. Rows are reused through a ViewHolder stored in the view tag. Pictures load
 * through Picasso with a placeholder, and each row's buy button opens NoBuyNewDetailActivity for
 * that entry's aid and issue.
 */
package com.elvorix.yiyuanpay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.commodity.NoBuyNewDetailActivity;
import com.elvorix.yiyuanpay.entiites.NoJieXiaoEnties;

import java.util.ArrayList;

public class WinningAdapter extends BaseAdapter {

	private ArrayList<NoJieXiaoEnties> datas;
	private LayoutInflater lf;
	private Context context;
	
	public WinningAdapter(Context context, ArrayList<NoJieXiaoEnties> datas){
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v;
		ViewHolder vh;
		if(convertView == null){
			v = lf.inflate(R.layout.activity_winningitem, null);
			vh = new ViewHolder();
			vh.pic = (ImageView)v.findViewById(R.id.pic);
			vh.name = (TextView)v.findViewById(R.id.name);
			vh.issue = (TextView)v.findViewById(R.id.issue);
			vh.join_number = (TextView)v.findViewById(R.id.join_number);
			vh.winner = (TextView)v.findViewById(R.id.winner);
			vh.is_luck = (ImageView)v.findViewById(R.id.is_lucky);
			vh.go_buy = (Button)v.findViewById(R.id.go_buy);
			v.setTag(vh);
		}else{
			v = convertView;
			vh = (ViewHolder)v.getTag();
		}
		NoJieXiaoEnties ne = datas.get(position);
		// A ship_status of exactly "1" shows the got icon and any other value shows the gift tip.
		// Both branches set the image, so a recycled row never keeps the previous entry's icon.
		if(ne.getShip_status().equals("1")){
			vh.is_luck.setImageResource(R.drawable.got);
		}else{
			vh.is_luck.setImageResource(R.drawable.gift_tip);
		}
		 
		System.out.println("ne.getIs_lucky()-->"+ne.getIs_lucky());
		vh.winner.setText(ne.getWinner());
		// Picasso shows the placeholder until the picture arrives, and when it is given the same
		// ImageView again it drops the earlier request, which keeps recycled rows from showing a
		// stale picture.
		Picasso.with(context).load(ne.getPic())
        .placeholder(R.drawable.small)
        .into(vh.pic);
		vh.name.setText(ne.getName());
		vh.issue.setText(ne.getIssue());
		vh.join_number.setText(ne.getJoin_number());
		vh.go_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,NoBuyNewDetailActivity.class);
				// The entry is read from datas at tap time, so it is whatever item occupies this
				// position when the button is pressed.
				intent.putExtra("aid", datas.get(position).getAid());
				intent.putExtra("issue", datas.get(position).getIssue());
				context.startActivity(intent);
				
			}
		});
		
		return  v;
	}
	
	/**
	 * Holds the row's child views so each one is looked up once per inflated row.
	 */
	class ViewHolder{
		
		private ImageView pic;
		private TextView name;
		private TextView issue;
		private TextView join_number;
		private TextView winner;
		private ImageView is_luck;
		private TextView see_detail;
		private Button go_buy;
	}
}
