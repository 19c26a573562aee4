/*
 * Binds show-order posts to rows showing the post's month and day, author name, text, like and
 * comment counts, and a grid of that post's photos. Photos come from a separate list, data_pic,
 * and are matched to each post by aid and issue. Likes are kept in an in-memory set keyed the same
 * way, so a recycled row shows the state of the post it now holds. The buy button opens
 * NoBuyNewDetailActivity for the post's aid and issue.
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
import android.widget.TextView;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.commodity.NoBuyNewDetailActivity;
import com.elvorix.yiyuanpay.entiites.ShaDanItemEnties;
import com.elvorix.yiyuanpay.view.NoScrollGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class ShaDanAdapter extends BaseAdapter {
	
	private ArrayList<ShaDanItemEnties> datas;
	/**
	 * The constructor replaces this list, and rows filter it per post rather than indexing into
	 * it.
	 */
	private ArrayList<ShaDanItemEnties> data_pic = new ArrayList<ShaDanItemEnties>();
	private Context context;
	private LayoutInflater lf;
	private int[] pic = {R.drawable.xs,R.drawable.xs,R.drawable.xs,R.drawable.xs};
	// 已点赞的晒单 (aid_issue): a row's like icon follows its show, not the recycled view.
	private HashSet<String> likes = new HashSet<String>();

	
	public ShaDanAdapter(Context context, ArrayList<ShaDanItemEnties> datas,ArrayList<ShaDanItemEnties> data_pic) {	
		lf = LayoutInflater.from(context);
		this.datas = datas;
		this.data_pic = data_pic;
		this.context = context;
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
			v = lf.inflate(R.layout.activity_shadanitem, null);
			vh = new ViewHolder();
			vh.data = (TextView)v.findViewById(R.id.data);
			vh.mouth = (TextView)v.findViewById(R.id.mouth);
			vh.name  = (TextView)v.findViewById(R.id.name);
			vh.content = (TextView)v.findViewById(R.id.content);
			vh.like_count = (TextView)v.findViewById(R.id.like_count);
			vh.comment_count = (TextView)v.findViewById(R.id.comment_count);
			vh.nogridview = (NoScrollGridView)v.findViewById(R.id.nogridview);
			vh.go_buy = (Button)v.findViewById(R.id.go_buy);
			vh.good = (ImageView)v.findViewById(R.id.good);
			v.setTag(vh);
		}else{
			v = convertView;
			vh = (ViewHolder)v.getTag();
		}
		final ShaDanItemEnties se = datas.get(position);
		// Formatting and then splitting on "-" yields year, month, day, hour and minute pieces, so
		// index 1 is the month and index 2 the day; a month of "03" shows as "03月".
		SimpleDateFormat sf = new SimpleDateFormat( "yyyy-MM-dd-hh-mm");
		Date date = new Date(Long.parseLong(se.getCreate_time())*1000);
		String[] content = sf.format(date).split("-");
		vh.mouth.setText(content[1] +"月");
		vh.data.setText(content[2]);
		vh.name.setText(se.getName());
		vh.content.setText(se.getContent());
		vh.like_count.setText(se.getLike_count());
		vh.comment_count.setText(se.getComment_count());
		
		vh.go_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,NoBuyNewDetailActivity.class);
				intent.putExtra("aid", datas.get(position).getAid());
				intent.putExtra("issue", datas.get(position).getIssue());
				context.startActivity(intent);

			}
		});
		// A final copy of the holder for the listener below to capture.
		final ViewHolder holder = vh;
		final String likeKey = se.getAid() + "_" + se.getIssue();
		// The like icon is restored from the set on every bind, since a recycled view may still be
		// selected from a different post.
		vh.good.setSelected(likes.contains(likeKey));
		vh.good.setImageResource(vh.good.isSelected() ? R.drawable.good : R.drawable.good_gray);
		vh.good.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view's selected flag is the toggle state, and both the set and the icon
				// follow it.
				boolean good = !v.isSelected();
				v.setSelected(good);
				if(good){
					likes.add(likeKey);
					holder.good.setImageResource(R.drawable.good);
					SharedPreferences sps = context.getSharedPreferences("good", Context.MODE_APPEND);
					SharedPreferences.Editor editor = sps.edit();
					// The "good" preference stores the inverse of the new state: false right after
					// a like and true after an unlike. One key serves every post, so it holds only
					// the latest tap.
					editor.putBoolean("good", false);
					editor.commit();
				}else{
					likes.remove(likeKey);
					holder.good.setImageResource(R.drawable.good_gray);
					SharedPreferences sps = context.getSharedPreferences("good", Context.MODE_APPEND);
					SharedPreferences.Editor editor = sps.edit();
					editor.putBoolean("good", true);
					editor.commit();
				}
			}
		});
		
		
		
		// The row's own photos: data_pic holds every show's, each with its show's aid and issue.
		ArrayList<ShaDanItemEnties> pics = new ArrayList<ShaDanItemEnties>();
		// All photos are scanned on each bind; a post with no matching photo gets an empty grid
		// adapter, which also clears photos left over from a recycled row.
		for (ShaDanItemEnties p : data_pic) {
			if (se.getAid().equals(p.getAid()) && se.getIssue().equals(p.getIssue())) {
				pics.add(p);
			}
		}
		// A fresh NosgridviewAdapter is created on every bind, holding only this post's photos.
		NosgridviewAdapter na = new NosgridviewAdapter(context, pics);
		vh.nogridview.setAdapter(na);
		
		return v;
	}
	
	class ViewHolder{
		
		private TextView data;
		private TextView mouth;
		private TextView name;
		private TextView content;
		private TextView like_count;
		private	TextView comment_count;
		private NoScrollGridView nogridview;
		private Button go_buy;
		private ImageView good;
	}

}
