/*
 * Binds each NoJieXiaoEnties to a row of activity_nojiexiaoitem and picks one of three layouts
 * from the item's status string: a progress bar with the remaining count, a countdown, or the
 * winner block. Rows are recycled through a ViewHolder, so getView first resets the label, the
 * detail link and the gift before the status branches set visibilities. When a row's Anticlockwise
 * countdown completes, its listener sets that item's kj to "1" and calls notifyDataSetChanged,
 * which rebinds the row outside the countdown branch. Each bind also writes the item's uid and
 * issue to the "agin" shared preferences. Click handlers start detail activities or web pages for
 * the row.
 */
package com.elvorix.yiyuanpay.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.activity.WebViewActivity;
import com.elvorix.yiyuanpay.commodity.JoinDetailActivity;
import com.elvorix.yiyuanpay.commodity.NoBuyNewDetailActivity;
import com.elvorix.yiyuanpay.entiites.NoJieXiaoEnties;
import com.elvorix.yiyuanpay.utils.Anticlockwise;

import java.util.ArrayList;

public class NoJieXiaoAdapter extends BaseAdapter {
	 private LayoutInflater lf;
	 private Context context;
	 private ArrayList<NoJieXiaoEnties> datas;
	 /**
	  * uid and issue are overwritten on each bind with the values of the row being bound.
	  */
	 private String uid,issue;
private boolean is_change;
	 /**
	  * With a null context no field is set, so datas stays null and getCount reports no rows.
	  */
	 public NoJieXiaoAdapter(Context context,ArrayList<NoJieXiaoEnties> datas){
		 if(context!=null){
		 lf = LayoutInflater.from(context);
		 this.context = context;
		 this.datas = datas;
		 }
	 }
	 
	 public int getCount() {
		
		return  datas!=null? datas.size():0;
	 }
	 public Object getItem(int position) {
		 return datas.get(position);
	 }
	 
	 public long getItemId(int position) {
		return position;
	}
	 
	public View getView(final  int position, View convertView, ViewGroup parent) {
		View v ;
		final ViewHolder vh ;
		if(convertView == null){
			v = lf.inflate(R.layout.activity_nojiexiaoitem, null);
			vh = new ViewHolder();
			vh.pic = (ImageView) v.findViewById(R.id.pic);
			vh.name = (TextView) v.findViewById(R.id.name);
			vh.issue = (TextView) v.findViewById(R.id.issue);
			vh.join_number = (TextView) v.findViewById(R.id.join_number);
			vh.need_count = (TextView) v.findViewById(R.id.need_count);
			vh.now_count = (TextView) v.findViewById(R.id.now_count);
			vh.go_buy = (Button) v.findViewById(R.id.go_buy);
			vh.pb = (ProgressBar)v.findViewById(R.id.pb);
			vh.join_detail = (TextView)v.findViewById(R.id.join_detail);
			vh.name_ll=(LinearLayout)v.findViewById(R.id.name_ll);
			vh.pb_ll=(LinearLayout)v.findViewById(R.id.pb_ll);
			vh.is_lucky = (ImageView)v.findViewById(R.id.is_lucky);
			vh.winner =  (TextView)v.findViewById(R.id.winner);
			vh.dwon_time_ll = (LinearLayout)v.findViewById(R.id.dwon_time_ll_ml);
			vh.djs = (Anticlockwise)v.findViewById(R.id.dwon_time);
			v.setTag(vh);
			
		}else{
			v = convertView;
			vh = (ViewHolder) v.getTag();
		}
		final NoJieXiaoEnties ne = datas.get(position);
		
		vh.name.setText(ne.getName());
		
		// 使用UIL ,显示网络图片
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.small) //加载中的默认图片
		.showImageForEmptyUri(R.drawable.small) // url爲空時显示的图片
		.showImageOnFail(R.drawable.small)// 加载失败时后显示的图片
		.cacheInMemory(true).cacheOnDisc(true).build();
		
		// The loader is configured, and init is called, on each bind before the item's picture is
		// displayed. R.drawable.small is used for loading, empty and failed images.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
		context).defaultDisplayImageOptions(options).threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(
		new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader il = ImageLoader.getInstance();
		il.init(config);
		il.displayImage(ne.getPic(), vh.pic);// 显示图片
		
		vh.issue.setText(ne.getIssue());
		// join_number shows getCount() of the item, while the remaining figure below uses
		// getJoin_number().
		vh.join_number.setText(ne.getCount());

		System.out.println("ne----->"+ne.getStatus());
		
		// A recycled row starts as a new one: the layout's label and detail link, no gift, no claim
		// listener of the row it showed before.
		vh.go_buy.setText("立即参与");
		vh.join_detail.setVisibility(View.VISIBLE);
		vh.is_lucky.setVisibility(View.GONE);
		vh.is_lucky.setOnClickListener(null);
		// contains("1") already covers equals("1"), so any status with a 1 in it, such as "1" or
		// "13", takes this branch before the 2 and 3 tests run. A null status throws.
		if(datas.get(position).getStatus().equals("1")||datas.get(position).getStatus().contains("1")){
			vh.pb_ll.setVisibility(View.VISIBLE);
			vh.djs.setVisibility(View.GONE);
			vh.is_lucky.setVisibility(View.GONE);
			vh.dwon_time_ll.setVisibility(View.GONE);
			vh.name_ll.setVisibility(View.GONE);
			// Remaining is all_number minus join_number, parsed as longs, e.g. 100 and 37 give
			// 剩余63. Non-numeric strings throw.
			vh.now_count.setText("剩余"+ ((Long.parseLong(ne.getAll_number())-Long.parseLong(ne.getJoin_number()))+""));
			// 设置进度条
			float progress = Float.parseFloat(ne.getProgress()); 
			// The float progress is truncated toward zero, so "42.8" sets the bar to 42.
			vh.pb.setProgress((int)progress);
			vh.need_count.setText("总需"+ne.getAll_number());

		}else if(ne.getStatus().equals("2")&&!"1".equals(ne.getKj())){
			// Only an exact status "2" counts down, and only while kj is not "1". Once the
			// countdown listener sets kj, such a row matches none of the three branches on its
			// next bind, so no visibility is set for it there.
			vh.pb_ll.setVisibility(View.GONE);
			vh.name_ll.setVisibility(View.GONE);
			vh.is_lucky.setVisibility(View.GONE);
			vh.dwon_time_ll.setVisibility(View.VISIBLE);
			vh.djs.setVisibility(View.VISIBLE);
			// 设置倒计时
				long t= Long.parseLong(ne.getKnow_time());
				vh.djs.initTime(t/1000);
				vh.djs.onResume();
			
		}else if(datas.get(position).getStatus().equals("3")||datas.get(position).getStatus().contains("3")){
			// A settled row shows the winner and relabels the button 再次参与, unless the surplus
			// check further down sets the label back.
			vh.go_buy.setText("再次参与");
			vh.pb_ll.setVisibility(View.GONE);
			vh.dwon_time_ll.setVisibility(View.GONE);
			vh.name_ll.setVisibility(View.VISIBLE);
			vh.djs.setVisibility(View.GONE);
			System.out.println(".........>"+datas.get(0).getIs_lucky());
			vh.winner.setText(ne.getWinner());
			// Any is_lucky containing a 1 shows the gift image in place of the join detail link.
			// The gift gets a click handler only when is_lucky is exactly "1" and is_touch is "2".
			// That handler opens the receive-confirm page with the row's uid as aid and its issue.
			if(ne.getIs_lucky().equals("1")||ne.getIs_lucky().contains("1")){
				vh.is_lucky.setVisibility(View.VISIBLE);
				vh.join_detail.setVisibility(View.GONE);
				vh.is_lucky.setImageResource(R.drawable.gift_tip);
				if(ne.getIs_lucky().equals("1")&&ne.getIs_touch().equals("2")){
					vh.is_lucky.setOnClickListener(new OnClickListener(){
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, WebViewActivity.class);
							intent.putExtra("aid",datas.get(position).getUid());
							intent.putExtra("issue",datas.get(position).getIssue());
							intent.putExtra("url", "http://www.shop.example/wap/app/receive_confirm");
							context.startActivity(intent);
						}
					});
				}
				
			}
		}
		// This listener is installed on every row, including rows that are not counting down, and
		// replaces the listener of the row this view showed before.
		vh.djs.setOnTimeCompleteListener(new Anticlockwise.OnTimeCompleteListener() {
			
			@Override
			public void onTimeComplete() {
				// Mark this row (kj "1") before notifying, so its rebind skips the countdown branch;
				// the other rows keep their countdowns.
				ne.setKj("1");
				vh.djs.stop();
				notifyDataSetChanged();
				System.out.println("aa------>aa");
				Toast.makeText(context, "aa", Toast.LENGTH_SHORT).show();
			}
		});
		
		// 如果是立即参与按钮
		if(ne.getSurplus()!=null && ne.getSurplus().contains("1")){
			// A surplus containing a 1 forces the 立即参与 label for any status, including a settled
			// row.
			vh.go_buy.setText("立即参与");
		}

		// These writes run on every bind, so the stored aid_agin and issue_agin belong to
		// whichever row was bound last, not to a row the user picked. commit writes synchronously
		// on the UI thread.
		uid = ne.getUid();
		issue = ne.getIssue();
		System.out.println("444---->"+uid);
		SharedPreferences sp = context.getSharedPreferences("agin", Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("aid_agin", uid);
		editor.putString("issue_agin", issue);
		editor.commit();
		
		// The handlers read datas.get(position) at click time rather than the captured item, so
		// they act on whatever item holds that position at that moment.
		vh.go_buy.setOnClickListener(new OnClickListener() {
				
			@Override
			public void onClick(View v) {
				// Containment is tested in order. A 1 in the status picks the screen by is_sale: a
				// 0 opens the goods detail, otherwise a 1 opens the join detail, and neither does
				// nothing. Otherwise a 3 or 2 in the status opens the issue detail. In each case
				// the row's uid is sent under aid.
				if(datas.get(position).getStatus().contains("1")){
					if(datas.get(position).getIs_sale().contains("0")){
						Intent intent = new Intent(context, NoBuyNewDetailActivity.class);
						intent.putExtra("aid", datas.get(position).getUid());
						intent.putExtra("issue", datas.get(position).getIssue());
						context.startActivity(intent);
					}else if(datas.get(position).getIs_sale().contains("1")){
						// 跳转到参与详情界面
						Intent intent = new Intent(context, JoinDetailActivity.class);
						intent.putExtra("aid",datas.get(position).getUid());
						intent.putExtra("issue", datas.get(position).getIssue());
						context.startActivity(intent);
					}
					
				}else if(datas.get(position).getStatus().contains("3")||datas.get(position).getStatus().contains("2")){
					// 跳转到期号详情
					Intent intent =new Intent(context, NoBuyNewDetailActivity.class);
					intent.putExtra("aid",datas.get(position).getUid());	
					intent.putExtra("issue", datas.get(position).getIssue());
					context.startActivity(intent);			

				}
			}
		});

		
		// Opens the participation-detail web page for this row's issue and uid, with user set to
		// false.
		vh.join_detail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 参与详情
				Intent see_all = new Intent(context, WebViewActivity.class);
				see_all.putExtra("url","http://www.shop.example/wap/app/join_detail");
				see_all.putExtra("issue",datas.get(position).getIssue());
				see_all.putExtra("aid", datas.get(position).getUid());
	  			see_all.putExtra("user",false);
				context.startActivity(see_all);
			}
		});
		
		
		return v;
	}

	
	
	/**
	 * Holds one row's views, found once when the row is inflated and kept as the row's tag.
	 */
	class ViewHolder{
		private ImageView pic;
		private TextView name;
		private TextView join_number,join_detail;
		private TextView need_count;
		private TextView now_count,winner;
		private TextView issue;
		private Button go_buy;
		private ProgressBar pb;
		private LinearLayout name_ll,pb_ll,dwon_time_ll;  
		private ImageView is_lucky;
		private Anticlockwise djs;
		
	}
	
	class Myclick implements OnClickListener{
		@Override
		public void onClick(View v) {
		}
	}

	
}
