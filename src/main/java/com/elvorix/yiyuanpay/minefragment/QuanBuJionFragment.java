/*
 * Shows the stored user's participation records as a paged list in three row states: open with a
 * progress bar (status 1), counting down to a draw (status 2) and drawn, with the winner and a
 * prize icon (status 3). Each request class builds a signed query from the stored uid and sign
 * plus a type, a page and a limit of 12. Its result parses the rows into data_nojiexiao and into
 * parallel string lists that the click listeners read by position. onCreate starts the first load,
 * hanlder reloads one chosen category, and handler_top, handler_more and show() reload or append
 * through tts, which then ends the pull-refresh state. MyAdapter ticks every 10 ms to redraw
 * countdowns; when one ends it asks for the draw through TestNetwork_djs, and handler_kj writes
 * the winner back and tells MainActivity when the stored uid won.
 */
package com.elvorix.yiyuanpay.minefragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.activity.MainActivity;
import com.elvorix.yiyuanpay.activity.WebViewActivity;
import com.elvorix.yiyuanpay.adapter.NoJieXiaoAdapter;
import com.elvorix.yiyuanpay.adapter.WinningAdapter;
import com.elvorix.yiyuanpay.commodity.JoinDetailActivity;
import com.elvorix.yiyuanpay.commodity.NoBuyDetailActivity;
import com.elvorix.yiyuanpay.commodity.NoBuyNewDetailActivity;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.entiites.NoJieXiaoEnties;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.net.IsNet;
import com.elvorix.yiyuanpay.net.IsNetNoS;
import com.elvorix.yiyuanpay.tools.CountdownView;
import com.elvorix.yiyuanpay.utils.Anticlockwise;
import com.elvorix.yiyuanpay.utils.SignatureTools;
import com.elvorix.yiyuanpay.view.AdaptiveListView;
import com.elvorix.yiyuanpay.view.PullToRefreshNoTopView;
import com.elvorix.yiyuanpay.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuanBuJionFragment  extends Fragment{
	private boolean is_show = false;
	boolean is_send = true;

	private LinearLayout go_buy;
	private View v;
	private String price;
	/**
	 * Needs v to be inflated already; onCreateView calls it only once, right after the first
	 * inflate, so the listeners and code_type are set up once per fragment instance.
	 */
	private void init(){
		go_buy =(LinearLayout) v.findViewById(R.id.go_buy);
		jiexiaoing = (AdaptiveListView) v.findViewById(R.id.jiexiaoing);
		go_buy_bt = (Button) v.findViewById(R.id.go_buy_bt);
		go_buy_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With FLAG_ACTIVITY_CLEAR_TOP an existing MainActivity in the task comes back to
				// the front and the activities above it are dropped; the host activity is then
				// finished as well.
				Intent intent = new Intent(getActivity(),MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				getActivity().finish();
			}
		});
		// code_type picks the record type in TestNetwork_join and TestNetwork_join_more: 0 → all,
		// 1 → underway, 2 → know. With no stored value it is 0, so the request type is all.
		code_type = getActivity().getSharedPreferences("type",Context.MODE_APPEND).getInt("code_type", 0);
		
		
	
	}
	private Button go_buy_bt;
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle saveInstanceState){
		// v outlives the fragment's view. It is inflated and wired by init() only on the first
		// call, and later calls hand back the same tree, which onDestroyView has detached from its
		// old container.
		if(v == null){
			
			v = inflater.inflate(R.layout.activity_minequanbujoinfragment, null);
		init();
		}
		// All three handlers are rebuilt on each onCreateView and replace the earlier ones;
		// handler_top and handler_more carry the pull view in msg.obj.
		handler_top = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// A pull from the top starts again at page 1. The row list and its parallel lists
				// are emptied together before tts runs, so position i still means the same row in
				// each of them.
				page  = 1;
				data_nojiexiao.clear();
				data_aid.clear();
				data_issue.clear();
				data_is_sale.clear(); data_status.clear(); data_lucky_id_jiexiao.clear();
				// Kept so that handler_finish can end the header and footer refresh once tts has
				// parsed the page.
				view = (PullToRefreshNoTopView) msg.obj;
				IsNetNoS.submit(getActivity(),tts);
				super.handleMessage(msg);
			}
		};
		handler_more = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Loading more only moves to the next page. tts then appends its rows after the
				// ones already in data_nojiexiao, because nothing is cleared on this path.
				page++;
				view = (PullToRefreshNoTopView) msg.obj;
				 IsNetNoS.submit(getActivity(),tts);
			}
		};
		// Sent by tts once a page has been parsed. It is a no-op until a pull has stored view.
		handler_finish = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(view!=null){
				view.onFooterRefreshComplete();
				}
				if(view!=null){
				view.onHeaderRefreshComplete();
				}
			}
		};
		// Row taps are resolved through the parallel lists by position; see My_nojiexiaoitem.
		jiexiaoing.setOnItemClickListener(new My_nojiexiaoitem());
		return v;
		
	}
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    // A View can have only one parent, so v is removed from its container here. onCreateView
	    // can then add the same cached tree to a new container without the framework throwing.
	    if (v != null) {
	        ((ViewGroup) v.getParent()).removeView(v);
	    }
	}
	private AdaptiveListView nojiexiao,jiexiaoing;
	/**
	 * Rows of the list shown by jiexiaoing, shared with MyAdapter by reference. data_is_sale,
	 * data_aid, data_issue, data_status and data_lucky_id_jiexiao are read at the same position,
	 * so each must gain one entry for each row added here and be cleared together with it.
	 */
	private ArrayList<NoJieXiaoEnties> data_nojiexiao = new ArrayList<NoJieXiaoEnties>();
	private ArrayList<NoJieXiaoEnties> data_winning = new ArrayList<NoJieXiaoEnties>();
	private ArrayList<String> data_is_sale = new ArrayList<String>();
	private ArrayList<String> data_aid = new ArrayList<String>();
	private ArrayList<String> data_issue = new ArrayList<String>();
	private ArrayList<String> data_is_sale_jiexiao = new ArrayList<String>();
	private ArrayList<String> data_aid_jiexiao = new ArrayList<String>();
	private ArrayList<String> data_issue_jiexiao = new ArrayList<String>();
	private ArrayList<String> data_lucky_id_jiexiao = new ArrayList<String>();
	private ArrayList<String> data_status = new ArrayList<String>();
	private String[] winners = new String[]{"Derek","Derek","Derek"};
	private String[] name_nojiexiao = new String[]{"香奈儿邂逅淡香水","香奈儿邂逅淡香水","香奈儿邂逅淡香水"};
	private NoJieXiaoAdapter na;
	private WinningAdapter wa;
	private MyAdapter ma;
	private TestNetwork_join mine;
	private TestNetwork_join_two join;
	/**
	 * Three request objects made in onCreate and reused for every submit. Each reads page, code or
	 * code_type at the moment it builds its data, so the same instance follows later changes to
	 * those fields.
	 */
	private TestNetwork_join_two_more tts;
	private int pos;
	private Handler handler_new;
	private String id_share;
	/**
	 * Binds data_nojiexiao rows to activity_nojiexiaoitem views and drives their countdowns from a
	 * Timer. Holders whose bean still has a countdown are kept in mCountdownVHList, keyed by the
	 * bean id, until their time runs out.
	 */
	class MyAdapter extends BaseAdapter{
		private LayoutInflater lf;
		private ArrayList<NoJieXiaoEnties> data;
		private Context context;
		 /**
		  * Filled by getView and emptied by mRefreshTimeRunnable. Both touch it only inside
		  * synchronized blocks on the array itself.
		  */
		 private final SparseArray<MyViewHolder> mCountdownVHList;
		 
		public MyAdapter(Context context,ArrayList<NoJieXiaoEnties> data){
			if(context !=null){
			this.lf = LayoutInflater.from(context);
			}
			this.data = data;
			this.context = context;
			mCountdownVHList = new SparseArray<>();
			// The timer starts in the constructor, so ticks begin as soon as TestNetwork_join or
			// tts creates the adapter, before any row has been drawn.
			startRefreshTime();
		}
		private Timer mTimer;
		/**
		 * Starts true so that the first startRefreshTime call goes ahead; after that only
		 * cancelRefreshTime sets it back to true.
		 */
		private boolean isCancel = true;
		/**
		 * Bound to the looper of the thread that builds the adapter. The runnable posted to it
		 * therefore runs there, not on the Timer's own background thread, and can change views.
		 */
		private Handler mHandler = new Handler();
		private Runnable mRefreshTimeRunnable = new Runnable() {
			
			@Override
			public void run() {
				// With no holder counting down a tick does nothing.
				if(mCountdownVHList.size() ==0 ){
					return;
				}
				
				  synchronized (mCountdownVHList) {
		                long currentTime = System.currentTimeMillis();
		                for (int i=0; i<mCountdownVHList.size(); i++) {
		                	final int key = mCountdownVHList.keyAt(i);
		                    final MyViewHolder curMyViewHolder = mCountdownVHList.get(key);
		                    
		                    // Example: know_time 90000 parsed at time T gives an end time of
		                    // T+90000, so this branch is taken on the first tick at or after
		                    // T+90000.
		                    if (currentTime >= curMyViewHolder.getBean().getEndTime()) {
		                        // 倒计时结束，显示“开奖中”并查询开奖结果，然后从列表中移除
		                    	if(curMyViewHolder.getBean().getCountdown()>0){
		                    		curMyViewHolder.getBean().setStatus("3");
		                    		curMyViewHolder.getBean().setCountdown(0);
		                    		curMyViewHolder.getBean().setIs_touch("2");
		                    		// kj "1" marks a row whose draw ended on this device. getView
		                    		// then skips the winner stored on the bean and leaves the
		                    		// winner text to handler_kj.
		                    		curMyViewHolder.getBean().setKj("1");
		                    		curMyViewHolder.mCvCountdownView.setVisibility(View.GONE);
		                    		curMyViewHolder.word.setText("开奖中");
		                    		TestNetwork_djs tt = new TestNetwork_djs(curMyViewHolder);
		                    		IsNetNoS.submit(context, tt);
		                    	}
		                    	
		                    	// handler_kj is static and is replaced each time a holder's
		                    	// countdown expires; each TestNetwork_djs hands it the holder whose
		                    	// draw it asked for, so the winner text and winner message go to
		                    	// that row.
		                    	handler_kj = new Handler(){
		                    		@Override
		                    		public void handleMessage(android.os.Message msg) {
		                    			// The row whose lookup answered, not the last one that ended.
		                    			MyViewHolder curMyViewHolder = (MyViewHolder) msg.obj;
		                    			// lucky_member is the static field that TestNetwork_djs
		                    			// filled just before it dispatched this message.
		                    			curMyViewHolder.winner.setText(lucky_member);
		                    			issue_djs = curMyViewHolder.getBean().getIssue();
		                    			name_djs = curMyViewHolder.getBean().getName();
		                    			aid_djs = curMyViewHolder.getBean().getUid();
		                    			id_share = curMyViewHolder.getBean().getIds();
		                    			price = curMyViewHolder.getBean().getPrice();
		                    			curMyViewHolder.go_buy.setText("再次参与");
		                    			 if(getActivity() != null){
		                    				 // The win test compares the uid stored under uid_user
		                    				 // with the lucky_uid from the draw result.
		                    				 if(getActivity().getSharedPreferences("uid_user",Context.MODE_APPEND).getString("uid", "").equals(Lucky_uids)){
		                    				 curMyViewHolder.getBean().setCountdown(0);
		                    				 curMyViewHolder.getBean().setIs_lucky("1");
		                    				 // The list goes out in the order issue, name, aid,
		                    				 // id, price; reordering it changes what
		                    				 // MainActivity.handler_winner receives at each index.
		                    				 Message msgs = new Message();
		                    				 ArrayList<String> datas = new ArrayList<>();
		                    				 datas.add(issue_djs);
		                    				 datas.add(name_djs);
		                    				 datas.add(aid_djs);
		                    				 datas.add(id_share);
		                    				 datas.add(price);
		                    				 msgs.obj = datas;
		                    				 MainActivity.handler_winner.sendMessage(msgs);
		                    				 }else{
		                    					 // Any other stored uid marks the row as not won, so
		                    					 // its next bind hides the prize icon.
		                    					 curMyViewHolder.getBean().setIs_lucky("2");
		                    					}
		                    				 }
		                    		};
		                    	};
		                        // After the holder is removed it is no longer ticked.
		                        // notifyDataSetChanged rebinds the rows so that this bean is drawn
		                        // as status 3.
		                        mCountdownVHList.remove(key);
		                        notifyDataSetChanged();
		                    } else {
		                        // 通知VH自己更新显示的时间
		                        curMyViewHolder.refreshTime(currentTime);
		                    }
		                }
		            }
			}
		};
		 /**
		  * Only acts after a cancel, or on first use, so repeated calls from the constructor and
		  * from onResume never leave two timers running. A cancelled java.util.Timer cannot be
		  * scheduled again, which is why a new one is made each time.
		  */
		 public void startRefreshTime() {
		        if (!isCancel) {
		            return;
		        }
		        if (null != mTimer) {
		            mTimer.cancel();
		        }
		        isCancel = false;
		        mTimer = new Timer();
		        // Starts at once and repeats every 10 ms, so about 100 posts a second. Each post
		        // runs the whole holder loop on mHandler's thread.
		        mTimer.schedule(new TimerTask() {
		            @Override
		            public void run() {
		                // Update UI via handler
		                mHandler.post(mRefreshTimeRunnable);
		            }
		        }, 0, 10);
		    }

		
		    /**
		     * Stops the Timer and also drops a tick that was already posted but has not run yet,
		     * so no view is touched after onPause or onDestroy.
		     */
		    public void cancelRefreshTime() {
		        isCancel = true;
		        if (null != mTimer) {
		            mTimer.cancel();
		        }
		        mHandler.removeCallbacks(mRefreshTimeRunnable);
		    }

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles the row view through its holder, binds the bean, then sets status 3 visuals and
		 * the click targets. Rows still counting down are registered for the timer ticks.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MyViewHolder holder = null;
			
			if(convertView ==null ){
				// pos is written only when a new row view is inflated, not when a recycled view is
				// rebound.
				pos  =position;
				convertView = lf.inflate(R.layout.activity_nojiexiaoitem, parent, false);
				holder = new MyViewHolder();
				holder.initView(convertView);
				convertView.setTag(holder);
			}else{
				holder = (MyViewHolder) convertView.getTag();
			}
			 final NoJieXiaoEnties curItemInfo = data.get(position);
			 holder.bindData(curItemInfo);
			 // Status 3 rows are drawn: the progress and countdown areas are hidden and the winner
			 // line is shown.
			 if(curItemInfo.getStatus().equals("3")){
				 holder.go_buy.setText("再次参与");
				 holder.pb_ll.setVisibility(View.GONE);
				 holder.dwon_time_ll.setVisibility(View.GONE);
				 holder.name_ll.setVisibility(View.VISIBLE);
				 // Parsed rows always carry kj "2", so this branch covers records that were
				 // already drawn when they were loaded.
				 if(!curItemInfo.getKj().equals("1")){
					 if(curItemInfo.getWinner() !=null && !curItemInfo.getWinner().equals("")){
						 holder.winner.setText(curItemInfo.getWinner());
					 }
				 
				 // contains("1") also covers the equals test, so values such as "1", "11" or "10"
				 // all count as won.
				 if(curItemInfo.getIs_lucky().equals("1") || curItemInfo.getIs_lucky().contains("1")){
					 
					 if(curItemInfo.getShip_status() !=null){
						 // A ship_status of "1" shows the got image, and any other non-null value
						 // shows gift_tip; in both cases the prize icon replaces the join-detail
						 // link.
						 if(curItemInfo.getShip_status().equals("1") ){
							 holder.is_lucky.setVisibility(View.VISIBLE);
							 holder.join_detail.setVisibility(View.GONE);
							 holder.is_lucky.setImageResource(R.drawable.got);
						 }else{
							 holder.is_lucky.setVisibility(View.VISIBLE);
							 holder.join_detail.setVisibility(View.GONE);
							 holder.is_lucky.setImageResource(R.drawable.gift_tip);
						 }
					 }
				 
				 // The parsers set is_touch "2" for every status 3 row, and so does the timer when
				 // a countdown ends, so drawn rows normally get the prize-collection click.
				 if(curItemInfo.getIs_touch().equals("2") ){
					 holder.is_lucky.setOnClickListener(new View.OnClickListener() {
						 
						 @Override
						 public void onClick(View v) {
							 Intent intent = new Intent(context,WebViewActivity.class);
							 intent.putExtra("aid", data.get(position).getUid());
							 intent.putExtra("issue", data.get(position).getIssue());
							 intent.putExtra("id", data.get(position).getIds());
							 intent.putExtra("is_share", true);
							 intent.putExtra("name", data.get(position).getName());
							 intent.putExtra("title", "奖品领取");
							 intent.putExtra("price", data.get(position).getPrice());
							 intent.putExtra("url","http://www.shop.example/wap/app/receive_confirm" );
							 context.startActivity(intent);
						 }
					 });
				 }
				 }else{
					 holder.is_lucky.setVisibility(View.GONE);
					 holder.join_detail.setVisibility(View.VISIBLE);
				 }
				 }else{
					 // Row drawn by the timer on this device: is_lucky is "1" or "2" once
					 // handler_kj has run, and until then it keeps the value it was parsed with.
					 if(curItemInfo.getIs_lucky() !=null ){
					 if(curItemInfo.getIs_lucky().equals("1")|| curItemInfo.getIs_lucky().contains("1")){
						 holder.is_lucky.setVisibility(View.VISIBLE);
						 holder.join_detail.setVisibility(View.GONE);
						 holder.is_lucky.setImageResource(R.drawable.gift_tip);
						 // The icon shows for any is_lucky containing "1", but the click is
						 // attached only when it is exactly "1" and is_touch is "2".
						 if(curItemInfo.getIs_lucky().equals("1") && curItemInfo.getIs_touch().equals("2")){
							 holder.is_lucky.setOnClickListener(new View.OnClickListener() {
								 
								 @Override
								 public void onClick(View v) {
									 Intent intent = new Intent(context,WebViewActivity.class);
									 intent.putExtra("aid", data.get(position).getUid());
									 intent.putExtra("issue", data.get(position).getIssue());
									 intent.putExtra("id", data.get(position).getIds());
									 intent.putExtra("name", data.get(position).getName());
									 intent.putExtra("is_share", true);
									 intent.putExtra("title", "奖品领取");
									 intent.putExtra("price", data.get(position).getPrice());
									 intent.putExtra("url","http://www.shop.example/wap/app/receive_confirm" );
									 context.startActivity(intent);
								 }
							 });
						 }
					 }else{
						 holder.is_lucky.setVisibility(View.GONE);
						 holder.join_detail.setVisibility(View.VISIBLE);
						 if(holder.winner.getText().toString() == null){
							 holder.winner.setText(lucky_member);
						 }
					 }
				 }
					 }
			 }
			 
			 
			 // Listeners are set again on every bind and read data.get(position), so a recycled
			 // view always opens the row it currently shows.
			 holder.join_detail.setOnClickListener(new View.OnClickListener() {
				 
				 @Override
				 public void onClick(View v) {
					 Intent see_all = new Intent(context, WebViewActivity.class);
						see_all.putExtra("url", "http://www.shop.example/wap/app/join_detail");
						see_all.putExtra("issue", data.get(position).getIssue());
						see_all.putExtra("aid", data.get(position).getUid());
						see_all.putExtra("user", false);
						see_all.putExtra("title", "参与详情");
						context.startActivity(see_all);
				 }
			 });
			
			 holder.go_buy.setOnClickListener(new View.OnClickListener() {
				 
				 @Override
				 public void onClick(View v) {
					 // poss records the tapped row for TestNetwork_detail, which reads
					 // data_nojiexiao.get(poss).
					 poss = position;
					 Intent intent = new Intent(context,NoBuyNewDetailActivity.class);
						intent.putExtra("aid", data.get(position).getUid());
						intent.putExtra("issue", data.get(position).getIssue());
						context.startActivity(intent);
				 }
			 });
			 // Only a positive countdown registers the holder. Using put with the bean id means a
			 // rebound holder replaces the entry for that id instead of adding a second one.
			 if(curItemInfo.getCountdown() > 0){
				 synchronized (mCountdownVHList) {
					 mCountdownVHList.put(curItemInfo.getId(), holder);
				 }
			 }
			 return convertView;
		}
		/**
		 * Holds one row's views and the bean that was last bound to it. A recycled holder switches
		 * beans on each bindData call.
		 */
		class MyViewHolder{
			
			
			private ImageView pic;
			private TextView name;
			private TextView issue;
			private TextView join_number;
			private TextView need_count;
			private TextView now_count;
			private Button go_buy;
			private ProgressBar pb;
			private TextView join_detail;
			private ImageView is_lucky;
			private TextView winner;
			private LinearLayout name_ll,pb_ll;
			 private Anticlockwise djs;
			 private LinearLayout dwon_time_ll;
			 private TextView word;
			 private CountdownView mCvCountdownView;
			 private NoJieXiaoEnties mItemInfo;
			public void initView(View convertView){
				 pic = (ImageView) convertView.findViewById(R.id.pic);
				 name = (TextView) convertView.findViewById(R.id.name);
				 issue = (TextView) convertView.findViewById(R.id.issue);
				 join_number = (TextView) convertView.findViewById(R.id.join_number);
				 need_count = (TextView) convertView.findViewById(R.id.need_count);
				 now_count = (TextView) convertView.findViewById(R.id.now_count);
				 go_buy = (Button) convertView.findViewById(R.id.go_buy);
				 pb = (ProgressBar) convertView.findViewById(R.id.pb);
				 join_detail = (TextView) convertView.findViewById(R.id.join_detail);
				 name_ll = (LinearLayout) convertView.findViewById(R.id.name_ll);
				 pb_ll = (LinearLayout) convertView.findViewById(R.id.pb_ll);
				 is_lucky = (ImageView) convertView.findViewById(R.id.is_lucky);
				 winner =  (TextView) convertView.findViewById(R.id.winner);
				 mCvCountdownView = (CountdownView)convertView.findViewById(R.id.cv_countdownViews);
				 dwon_time_ll = (LinearLayout) convertView.findViewById(R.id.dwon_time_ll_ml);
				 word = (TextView) convertView.findViewById(R.id.word);
			}
			/**
			 * Status 2 shows the countdown area and status 1 the progress area. Status 3 visuals
			 * are set afterwards by getView.
			 */
			public void bindData(NoJieXiaoEnties itemInfo){
				mItemInfo = itemInfo;
				if(itemInfo.getCountdown()>0){
					refreshTime(System.currentTimeMillis());
				}else{
					mCvCountdownView.allShowZero();
				}
				name.setText(itemInfo.getName());
				// Picasso loads the thumbnail URL that the parser built, showing R.drawable.small
				// until the image arrives.
				Picasso.with(context).load(itemInfo.getPic()).placeholder(R.drawable.small).into(pic);
				issue.setText(itemInfo.getIssue());
				join_number.setText(itemInfo.getCount());
				// A status "2" row also writes the static aid_djs, issue_djs and name_djs.
				// TestNetwork_djs asks for the draw of the row whose countdown ended, and
				// handler_kj sets them again from that row before it uses them.
				if(itemInfo.getStatus().equals("2")){
				aid_djs = "";
				issue_djs = "";
				name_djs = "";
				join_detail.setVisibility(View.VISIBLE);
				pb_ll.setVisibility(View.GONE);
				name_ll.setVisibility(View.GONE);
				is_lucky.setVisibility(View.GONE);
				dwon_time_ll.setVisibility(View.VISIBLE);
				aid_djs = itemInfo.getUid();
				issue_djs = itemInfo.getIssue();
				name_djs = itemInfo.getName();
				}else if(itemInfo.getStatus().equals("1")){
					join_detail.setText("参与详情");
					pb_ll.setVisibility(View.VISIBLE);
					join_detail.setVisibility(View.VISIBLE);
					dwon_time_ll.setVisibility(View.GONE);
					name_ll.setVisibility(View.GONE);
					is_lucky.setVisibility(View.GONE);
					// Remaining count is total minus joined. Example: all_number "100" and
					// join_number "37" show 剩余63. Both strings must parse as long for status 1
					// rows.
					now_count.setText("剩余"+(Long.parseLong(itemInfo.getAll_number()) - Long.parseLong(itemInfo.getJoin_number())));
					// Progress is parsed as a float and truncated to an int for the bar, for
					// example "45.8" becomes 45.
					float progress = Float.parseFloat(itemInfo.getProgress());
					pb.setProgress((int) progress);
					need_count.setText("总需"+itemInfo.getAll_number());
				 }
				
			}
			/**
			 * The time passed to the view is the milliseconds left. Example: end time T+90000 at
			 * time T+30000 gives 60000. Nothing is drawn once the countdown is 0 or no bean is
			 * bound.
			 */
			public void refreshTime(final long curTimeMillis) {
		        if (null != mItemInfo && mItemInfo.getCountdown() > 0) {
		            mCvCountdownView.updateShow(mItemInfo.getEndTime() - curTimeMillis);
		        }
		    }
			public NoJieXiaoEnties getBean() {
	            return mItemInfo;
	        }
			
		}
	}
	private ProgressBar pg;
	private Handler handler = new Handler();
	/**
	 * Static and reassigned by the tick loop whenever a countdown expires. TestNetwork_djs
	 * dispatches to whichever handler is current when its answer arrives.
	 */
	static 	Handler handler_kj;
	/**
	 * Static fields filled from the row by handler_kj. bindData and TestNetwork_djs also overwrite
	 * them.
	 */
	private static String aid_djs,issue_djs,name_djs;
	private static String Lucky_uids;
	/**
	 * Set by TestNetwork_djs from each draw result and read by handler_kj; the last answer
	 * received wins.
	 */
	static String lucky_member;
	private int code_type;
	/**
	 * Category for TestNetwork_join_two and tts: 1 → all, 2 → underway, 3 → know. Starts at 1 and
	 * is replaced by hanlder's arg1.
	 */
	private int code = 1;
	private String type;
	/**
	 * page is sent as the page parameter; handler_more raises it and every reload path sets it
	 * back to 1.
	 */
	private int MaxNum =100,page = 1;
	private AdaptiveListView Winning;
	public Handler handler_more,hanlder,handler_top;
	private PullToRefreshNoTopView view;
	private View moreView;
	private Handler handler_finish;
	private PullToRefreshView mPullToRefreshView;
	private TextView loadText;
	private int lastVisibleIndex;
	/**
	 * Position of the last row whose go_buy button was tapped.
	 */
	private int poss;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The request objects are built before the first submit so that the handlers defined in
		// onCreate and onCreateView can reuse them.
		mine = new TestNetwork_join();
		tts = new TestNetwork_join_two_more();
		join = new TestNetwork_join_two();
		 // arg1 carries 1, 2 or 3, which TestNetwork_join_two turns into type all, underway or
		 // know. Every case restarts at page 1 and clears the lists before requesting. With no
		 // adapter yet (an empty first load), TestNetwork_join_two makes it.
		 hanlder = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				 code =  msg.arg1;
				 page = 1;
				 // These two lists are cleared before the switch, for any arg1; the other parallel
				 // lists are cleared only inside cases 1 to 3.
				 data_status.clear(); data_lucky_id_jiexiao.clear();
				 switch (code) {
				case 1:
					
					data_nojiexiao.clear();
					data_is_sale.clear();
					data_aid.clear();
					data_issue.clear();
					// Notifying before the request makes the list show empty while it loads,
					// instead of showing rows whose parallel entries were just cleared.
					if(ma != null){
						ma.notifyDataSetChanged();
					}
					IsNet.submit(getActivity(),join);
					break;
				case 2:
					data_nojiexiao.clear();
					data_is_sale.clear();
					data_aid.clear();
					data_issue.clear();
					if(ma != null){
						ma.notifyDataSetChanged();
					}
					IsNet.submit(getActivity(),join);
					break;
				case 3:
					
					data_nojiexiao.clear();
					data_is_sale.clear();
					data_aid.clear();
					data_issue.clear();
					if(ma != null){
						ma.notifyDataSetChanged();
					}
					IsNet.submit(getActivity(),join);
					break;

				default:
					break;
				}
				
			}
		};
		// The first load uses mine, which picks its type from code_type rather than code and only
		// builds the adapter when rows come back.
		IsNetNoS.submit(getActivity(),mine); 
		super.onCreate(savedInstanceState);
	}
	/**
	 * This reloads from page 1 through tts, clearing the list and its parallel lists first.
	 */
	public void show(){
		// Without this reset the next request would ask for whatever page handler_more last
		// reached.
		page =1 ;   
		data_nojiexiao.clear();
		data_aid.clear();
		data_issue.clear();
		data_is_sale.clear(); data_status.clear(); data_lucky_id_jiexiao.clear();
		IsNetNoS.submit(getActivity(),tts);
	}
	/**
	 * Same request as TestNetwork_join. Its result appends rows and refreshes any existing adapter
	 * and pull view, but it never creates the adapter and has no empty-list case.
	 */
	class TestNetwork_join_more implements INetwork{
		
		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String,Object>();
			String url = "https://api.shop.example/member/record";
			List<NetEntiites> entries = new ArrayList<NetEntiites>();
			HashMap<String,Object> params = new HashMap<String,Object>();
			NetEntiites uid = null,sign = null;
			if(getActivity()!= null){
				SharedPreferences sp = getActivity().getSharedPreferences("uid_user",Context.MODE_APPEND);
				 uid = new  NetEntiites("uid",sp.getString("uid", ""));
				 sign = new  NetEntiites("sign",sp.getString("sign", ""));
				 params.put("uid",sp.getString("uid", ""));
			}
			
			// code_type 0, 1 and 2 map to all, underway and know. Any other value keeps the type
			// used by the previous request.
			switch (code_type) {
			case 0:
				type = "all";
				break;
			case 1:
				type = "underway";
				break;
			case 2:
				type = "know";
				break;

			default:
				break;
			}
			NetEntiites types = new  NetEntiites("type",type);
			params.put("type",type);
			NetEntiites pages = new  NetEntiites("page",page+"");
			NetEntiites limits = new  NetEntiites("limit","12");
			params.put("page",page+"");
			params.put("limit","12");
			// The signature is hashed over uid, type, page and limit; sign is sent as a field but
			// is not put into params, so it is not covered.
			NetEntiites signatures = new NetEntiites("signature",SignatureTools.md5Hash(params));
			// When getActivity() is null, uid and sign stay null and are still added to entries.
			entries.add(uid);
			entries.add(sign);
			entries.add(types);
			entries.add(pages);
			entries.add(limits);
			entries.add(signatures);
			
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result) {
			try {
				JSONObject js = new JSONObject(result);
				String progress_nowing = null,need_count = null,now_count = null,is_luck = null,lucky_name = null,is_touch  = null,ship_status = null;
				// This null check comes after the JSONObject constructor, which has already
				// rejected null.
				if(result!= null){
					JSONObject jss = js.getJSONObject("data");
					JSONArray jss_list = jss.getJSONArray("list");
						for(int i =0; i <  jss_list.length();i++){
							NoJieXiaoEnties ne = new NoJieXiaoEnties();
							JSONObject js_aa = jss_list.getJSONObject(i);
							if(js_aa.has("ship_status")){
							 ship_status = js_aa.getString("ship_status");
							}
							String status = js_aa.getString("status");
							data_status.add(status);
							JSONObject goods_info = js_aa.getJSONObject("goods_info");
							JSONObject info = goods_info.getJSONObject("info");
							String price = info.getString("price");
							String is_sale = js_aa.getString("is_sale");
							data_is_sale.add(is_sale);
							String aid = js_aa.getString("aid");
							String issue = js_aa.getString("issue");
							data_aid.add(aid);
							data_issue.add(issue);
							if(status.equals("1")){
							need_count = js_aa.getString("need_count");
							now_count = js_aa.getString("now_count");
							progress_nowing = js_aa.getString("progress");
							}
							String count = js_aa.getString("count");
							String stock_nowing = info.getString("stock");
							String title_nowing = info.getString("title");
							String id = info.getString("id");
							// Only status 2 rows get a countdown, parsed from know_time as a long
							// and compared later against System.currentTimeMillis().
							if(status.equals("2")){
								ne.setCountdown(Long.parseLong(js_aa.getString("know_time")));
							}
							// Drawn rows take the winner fields, and their lucky_uid goes into
							// data_lucky_id_jiexiao.
							if(status.equals("3")){
								lucky_name = js_aa.getString("lucky_name");
							is_luck =js_aa.getString("is_lucky");
							String lucky_uid = js_aa.getString("lucky_uid");
							is_touch = "2";
							data_lucky_id_jiexiao.add(lucky_uid);
							ne.setShip_status("1");
							}
							String thumb = info.getString("thumb");
							ne.setName(title_nowing);
							ne.setPrice(price);
							ne.setPic("http://img.shop.example/"+thumb);
							ne.setIssue(stock_nowing);
							ne.setJoin_number(now_count);
							ne.setAll_number(need_count);
							ne.setCount(count);
							ne.setProgress(progress_nowing);
							ne.setUid(aid);
							ne.setIssue(issue);
							ne.setIs_sale(is_sale);
							ne.setStatus(status);
							ne.setIs_lucky(is_luck);
							ne.setWinner(lucky_name);
							ne.setIs_touch(is_touch);
							// Ids restart for each response: the third row gets 1002. MyAdapter
							// keys its countdown holders by this id.
							ne.setId(i+1000);
							ne.setKj("2");
							ne.setIds(id);
							ne.setShip_status(ship_status);
							data_nojiexiao.add(ne);
						}
						
							// Every row in the list gets its end time recomputed from its stored
							// countdown, the earlier rows included.
							long curTime = System.currentTimeMillis();
							for (NoJieXiaoEnties itemInfo : data_nojiexiao) {
								itemInfo.setEndTime(itemInfo.getCountdown() + curTime);
								}
					
					if(view!=null){
					view.onFooterRefreshComplete();
					}
					
					if(view!=null){
						view.onHeaderRefreshComplete();
					}
					
					
					if(ma !=null){
						ma.notifyDataSetChanged();
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}
	
	
	
	/**
	 * Submitted by the tick loop when a row's countdown ends. It asks for the draw result of that
	 * row's aid and issue and hands the answer back to that row through handler_kj.
	 */
	class TestNetwork_djs implements INetwork{
		/** The row whose countdown ended: its draw is asked for and answered to it. */
		private final MyAdapter.MyViewHolder done;
		private final NoJieXiaoEnties bean;
		
		TestNetwork_djs(MyAdapter.MyViewHolder done){
			this.done = done;
			// The bean is captured now because holders are recycled. The request keeps naming this
			// item even if the holder is rebound to another row before the request is built.
			this.bean = done.getBean();
		}
		
		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String,Object>();
			String url = "http://api.shop.example/activity/get_results";
			List<NetEntiites> entries = new ArrayList<NetEntiites>();
			NetEntiites aids = new  NetEntiites("aid",bean.getUid());
			NetEntiites issues = new NetEntiites("issue",bean.getIssue());
			HashMap<String,Object> params = new HashMap<String,Object>();
			params.put("aid",bean.getUid());
			params.put("issue",bean.getIssue());
			// Signed over aid and issue only; the request carries no uid or sign.
			NetEntiites signatures = new NetEntiites("signature",SignatureTools.md5Hash(params));
			entries.add(aids);
			entries.add(issues);
			entries.add(signatures);
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result) {
			
			try {
				JSONObject js_data = new JSONObject(result);
				// Only a response with a data object fires the result. Its nested data object
				// holds lucky_member and lucky_uid, and the static aid_djs, issue_djs and name_djs
				// are cleared.
				if(js_data.has("data")){
					JSONObject js_datas = js_data.getJSONObject("data");
					JSONObject js_datass = js_datas.getJSONObject("data");
					// lucky_member and Lucky_uids must be stored before handler_kj handles the row,
					// because its handleMessage reads both static fields. It handles it at once, so
					// another lookup's answer cannot replace them first.
					lucky_member = js_datass.getString("lucky_member");
					// Lucky_uids is what handler_kj compares with the stored uid to decide whether
					// this user won.
					Lucky_uids = js_datass.getString("lucky_uid");
					aid_djs = "";
					issue_djs = "";
					name_djs = "";
					// obtainMessage(0, done) puts the holder in msg.obj, which handleMessage casts
					// back to MyViewHolder.
					handler_kj.dispatchMessage(handler_kj.obtainMessage(0, done));
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}
	
	/**
	 * First-load request, submitted from onCreate with the type chosen by code_type.
	 */
	class TestNetwork_join implements INetwork{
		
		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String,Object>();
			String url = "https://api.shop.example/member/record";
			List<NetEntiites> entries = new ArrayList<NetEntiites>();
			HashMap<String,Object> params = new HashMap<String,Object>();
			NetEntiites uid = null,sign = null;
			if(getActivity()!=null){
				SharedPreferences sp = getActivity().getSharedPreferences("uid_user",Context.MODE_APPEND);
				 uid = new  NetEntiites("uid",sp.getString("uid", ""));
				 sign = new  NetEntiites("sign",sp.getString("sign", ""));
				 params.put("uid",sp.getString("uid", ""));
			}
			
			switch (code_type) {
			case 0:
				type = "all";
				break;
			case 1:
				type = "underway";
				break;
			case 2:
				type = "know";
				break;

			default:
				break;
			}
			NetEntiites types = new  NetEntiites("type",type);
			params.put("type",type);
			NetEntiites pages = new  NetEntiites("page",page+"");
			NetEntiites limits = new  NetEntiites("limit","12");
			params.put("page",page+"");
			params.put("limit","12");
			NetEntiites signatures = new NetEntiites("signature",SignatureTools.md5Hash(params));
			entries.add(uid);
			entries.add(sign);
			entries.add(types);
			entries.add(pages);
			entries.add(limits);
			entries.add(signatures);
			
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result) {
			// Writes the raw response to standard output before parsing it.
			System.out.println("win----->" + result);
			try {
				JSONObject js = new JSONObject(result);
				String progress_nowing = null,need_count = null,now_count = null,is_luck = null,lucky_name = null,is_sale = null,is_touch =null,ship_status =null;;
				if(result!= null){
					JSONObject jss = js.getJSONObject("data");
					JSONArray jss_list = jss.getJSONArray("list");
					// An empty first page shows the go-to-buy panel and creates no adapter, so ma
					// stays null until a later load returns rows.
					if(jss_list.length() == 0){
						 go_buy.setVisibility(View.VISIBLE);
					}else{
					
						for(int i =0; i <  jss_list.length();i++){
							NoJieXiaoEnties ne = new NoJieXiaoEnties();
							JSONObject js_aa = jss_list.getJSONObject(i);
							if(js_aa.has("ship_status")){
							 ship_status = js_aa.getString("ship_status");
							}
							String status = js_aa.getString("status");
							data_status.add(status);
							JSONObject goods_info = js_aa.getJSONObject("goods_info");
							JSONObject info = goods_info.getJSONObject("info");
							String price = info.getString("price");
							// Only rows that carry is_sale add to data_is_sale, while data_aid,
							// data_issue and data_status gain an entry for every row.
							if(js_aa.has("is_sale")){
							is_sale = js_aa.getString("is_sale");
							data_is_sale.add(is_sale);
							}
							String aid = js_aa.getString("aid");
							String issue = js_aa.getString("issue");
							data_aid.add(aid);
							data_issue.add(issue);
							if(status.equals("1")){
							need_count = js_aa.getString("need_count");
							now_count = js_aa.getString("now_count");
							progress_nowing = js_aa.getString("progress");
							}
							String count = js_aa.getString("count");
							String stock_nowing = info.getString("stock");
							String title_nowing = info.getString("title");
							String id = info.getString("id");
							// know_time becomes the countdown in milliseconds as used; a status 2
							// row whose know_time does not parse as a long throws
							// NumberFormatException, which the JSONException catch does not
							// handle.
							if(status.equals("2")){
								ne.setCountdown(Long.parseLong(js_aa.getString("know_time")));
							}
							if(status.equals("3")){
								lucky_name = js_aa.getString("lucky_name");
							is_luck =js_aa.getString("is_lucky");
							String lucky_uid = js_aa.getString("lucky_uid");
							is_touch = "2";
							data_lucky_id_jiexiao.add(lucky_uid);
							}else{
								// one entry per row, so a row's position finds its own lucky uid
								data_lucky_id_jiexiao.add("");
							}
							String thumb = info.getString("thumb");
							ne.setName(title_nowing);
							ne.setPrice(price);
							ne.setPic("http://img.shop.example/"+thumb);
							ne.setIssue(stock_nowing);
							ne.setJoin_number(now_count);
							ne.setAll_number(need_count);
							ne.setCount(count);
							ne.setProgress(progress_nowing);
							ne.setUid(aid);
							ne.setIssue(issue);
							ne.setIs_sale(is_sale);
							ne.setStatus(status);
							ne.setIs_lucky(is_luck);
							ne.setWinner(lucky_name);
							ne.setIs_touch(is_touch);
							ne.setId(i+1000);
							ne.setKj("2");
							ne.setIds(id);
							ne.setShip_status(ship_status);
							data_nojiexiao.add(ne);
						}
						
							long curTime = System.currentTimeMillis();
							for (NoJieXiaoEnties itemInfo : data_nojiexiao) {
								itemInfo.setEndTime(itemInfo.getCountdown() + curTime);
								}
					
						// The adapter is created once and then shares data_nojiexiao by reference,
						// so later loads only have to notify it.
						if(ma == null){
							ma = new MyAdapter(getActivity(),data_nojiexiao);
							jiexiaoing.setAdapter(ma);
						}else{
							ma.notifyDataSetChanged();
						}
					}
					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}
	/**
	 * Chooses the detail screen from data_is_sale, but takes aid and issue from the _jiexiao
	 * lists, and issue from data_issue in the second branch.
	 */
	class My_jiexiaoitem implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// The "0" test runs first, so a value such as "10" opens NoBuyDetailActivity.
			if(data_is_sale.get(position).equals("0") || data_is_sale.get(position).contains("0")){
				Intent intent = new Intent(getActivity(),NoBuyDetailActivity.class);
				intent.putExtra("aid", data_aid_jiexiao.get(position));
				intent.putExtra("issue", data_issue_jiexiao.get(position));
				startActivity(intent);
			}else if(data_is_sale.get(position).equals("1") || data_is_sale.get(position).contains("1")){
				Intent intent = new Intent(getActivity(),JoinDetailActivity.class);
				intent.putExtra("aid", data_aid_jiexiao.get(position));
				intent.putExtra("issue", data_issue.get(position));
				startActivity(intent);
			}
		}
		
	}

	/**
	 * Restarts the countdown ticks that onPause stopped; startRefreshTime is ignored while a timer
	 * is already running.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(ma != null){
			ma.startRefreshTime();
		}
	}
	/**
	 * Stops the timer so that no ticks run while the fragment is not in front.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(ma != null){
			ma.cancelRefreshTime();
		}
	}

	/**
	 * Stops the timer for good when the fragment is destroyed, because the adapter and its Timer
	 * would otherwise keep posting ticks.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(ma != null){
			ma.cancelRefreshTime();
		}
	}

	/**
	 * Resolves a tapped row through the parallel lists: an is_sale containing "0" opens
	 * NoBuyDetailActivity; otherwise status 3 and status 2 open NoBuyDetailActivity and the rest
	 * open JoinDetailActivity.
	 */
	class My_nojiexiaoitem  implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The "0" test runs before the "1" test, so "10" is handled here.
			if(data_is_sale.get(position).contains("0")){
				Intent intent = new Intent(getActivity(),NoBuyDetailActivity.class);
				// Taps are ignored while data_aid is empty, as it is between a clear and the next
				// response.
				if(data_aid.size()>0){
					intent.putExtra("aid", data_aid.get(position));
					intent.putExtra("issue", data_issue.get(position));
					if(data_status.get(position).contains("3")){
						
					}
					startActivity(intent);
				}
			}else if(data_is_sale.get(position).contains("1")){
				if(data_aid.size()>0){
				if(data_status.get(position).contains("3")){
					Intent intent = new Intent(getActivity(),NoBuyDetailActivity.class);
					intent.putExtra("aid", data_aid.get(position));
					intent.putExtra("issue", data_issue.get(position));
					// For a drawn row this is the lucky_uid from the response. The parsers add ""
					// for other rows, so the position still lines up.
					intent.putExtra("lucky_uid", data_lucky_id_jiexiao.get(position));
					startActivity(intent);
				}else if(data_status.get(position).contains("2")){
					Intent intent = new Intent(getActivity(),NoBuyDetailActivity.class);
					intent.putExtra("aid", data_aid.get(position));
					intent.putExtra("issue", data_issue.get(position));
					startActivity(intent);
				}else{
				Intent intent = new Intent(getActivity(),JoinDetailActivity.class);
				intent.putExtra("aid", data_aid.get(position));
				intent.putExtra("issue", data_issue.get(position));
				startActivity(intent);
				}
				}
			}
			

		}
	}
	/**
	 * Asks continue_shop for the row whose go_buy button was tapped last, found through poss, and
	 * forwards the response's error string.
	 */
	class TestNetwork_detail implements INetwork{
		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String,Object>();
			String url = "https://api.shop.example/activity/continue_shop";
			List<NetEntiites> entries = new ArrayList<NetEntiites>();
			SharedPreferences sp = getActivity().getSharedPreferences("uid_user",Context.MODE_APPEND);
			// poss must still point inside data_nojiexiao; a reload that shrank the list after the
			// tap would make get(poss) throw.
			NetEntiites aids = new  NetEntiites("aid",data_nojiexiao.get(poss).getUid());
			NetEntiites signs = new  NetEntiites("sign",sp.getString("sign", ""));
			NetEntiites uids = new  NetEntiites("uid",sp.getString("uid", ""));
			HashMap<String,Object> params = new HashMap<String,Object>();
			params.put("aid",data_nojiexiao.get(poss).getUid());
			params.put("uid",sp.getString("uid", ""));
			params.put("sign",sp.getString("sign", ""));
			// Unlike the record requests, this signature covers aid, uid and sign.
			NetEntiites signatures = new NetEntiites("signature",SignatureTools.md5Hash(params));
			entries.add(aids);
			entries.add(signs);
			entries.add(uids);
			entries.add(signatures);
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}
		
		@Override
		public String result(String result) {
			try {
				JSONObject js = new JSONObject(result);
				String error =  js.getString("error");
				Message msg = new Message();
				msg.obj = error;
				// Only the error value reaches handler_new; the rest of the response is dropped.
				handler_new.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}
	/**
	 * Request used by hanlder. It differs from TestNetwork_join in mapping code rather than
	 * code_type and in having no empty-list case.
	 */
	class TestNetwork_join_two implements INetwork{
		
		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String,Object>();
			String url = "https://api.shop.example/member/record";
			List<NetEntiites> entries = new ArrayList<NetEntiites>();
			HashMap<String,Object> params = new HashMap<String,Object>();
			NetEntiites uid = null,sign = null;
			if(getActivity() != null){
				SharedPreferences sp = getActivity().getSharedPreferences("uid_user",Context.MODE_APPEND);
				 uid = new  NetEntiites("uid",sp.getString("uid", ""));
				 sign = new  NetEntiites("sign",sp.getString("sign", ""));
				 params.put("uid",sp.getString("uid", ""));
			}
			
			// code 1, 2 and 3 map to all, underway and know. Example: arg1 2 gives type underway.
			// Any other code keeps the previous type.
			switch (code) {
			case 1:
				type = "all";
				break;
			case 2:
				type = "underway";
				break;
			case 3:
				type = "know";
				break;

			default:
				break;
			}
			NetEntiites types = new  NetEntiites("type",type);
			params.put("type",type);
			NetEntiites pages = new  NetEntiites("page",page+"");
			NetEntiites limits = new  NetEntiites("limit","12");
			params.put("page",page+"");
			params.put("limit","12");
			NetEntiites signatures = new NetEntiites("signature",SignatureTools.md5Hash(params));
			entries.add(uid);
			entries.add(sign);
			entries.add(types);
			entries.add(pages);
			entries.add(limits);
			entries.add(signatures);
			
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}
		
		@Override
		public String result(String result) {
			
			try {
				JSONObject js = new JSONObject(result);
				String progress_nowing = null,need_count = null,now_count = null,is_luck = null,lucky_name = null,is_touch =null,ship_status =null;
				if(result!= null){
					JSONObject jss = js.getJSONObject("data");
					JSONArray jss_list = jss.getJSONArray("list");
						for(int i =0; i <  jss_list.length();i++){
							// The panel is hidden once for each row. A response with no rows
							// leaves it as it was.
							go_buy.setVisibility(View.GONE);
							NoJieXiaoEnties ne = new NoJieXiaoEnties();
							JSONObject js_aa = jss_list.getJSONObject(i);
							if(js_aa.has("ship_status")){
							 ship_status = js_aa.getString("ship_status");
							}
							String status = js_aa.getString("status");
							data_status.add(status);
							JSONObject goods_info = js_aa.getJSONObject("goods_info");
							JSONObject info = goods_info.getJSONObject("info");
							String price = info.getString("price");
							String is_sale = js_aa.getString("is_sale");
							data_is_sale.add(is_sale);
							String aid = js_aa.getString("aid");
							String issue = js_aa.getString("issue");
							data_aid.add(aid);
							data_issue.add(issue);
							if(status.equals("1")){
							need_count = js_aa.getString("need_count");
							now_count = js_aa.getString("now_count");
							progress_nowing = js_aa.getString("progress");
							}
							String count = js_aa.getString("count");
							String stock_nowing = info.getString("stock");
							String title_nowing = info.getString("title");
							String id = info.getString("id");
							
							if(status.equals("2")){
								ne.setCountdown(Long.parseLong(js_aa.getString("know_time")));
							}
							// Rows that are not drawn add "" so that data_lucky_id_jiexiao keeps
							// one entry per row.
							if(status.equals("3")){
								
								lucky_name = js_aa.getString("lucky_name");
							is_luck =js_aa.getString("is_lucky");
							String lucky_uid = js_aa.getString("lucky_uid");
							is_touch = "2";
							data_lucky_id_jiexiao.add(lucky_uid);
							ne.setShip_status("1");
							}else{
								// one entry per row, so a row's position finds its own lucky uid
								data_lucky_id_jiexiao.add("");
							}
								
							String thumb = info.getString("thumb");
							ne.setName(title_nowing);
							ne.setPrice(price);
							ne.setPic("http://img.shop.example/"+thumb);
							ne.setIssue(stock_nowing);
							ne.setJoin_number(now_count);
							ne.setAll_number(need_count);
							ne.setCount(count);
							ne.setProgress(progress_nowing);
							ne.setUid(aid);
							ne.setIssue(issue);
							ne.setIs_touch(is_touch);
							ne.setIs_sale(is_sale);
							ne.setStatus(status);
							ne.setIs_lucky(is_luck);
							ne.setWinner(lucky_name);
							ne.setId(i+1000);
							ne.setKj("2");
							ne.setIds(id);
							ne.setShip_status(ship_status);
							data_nojiexiao.add(ne);
							
							
						}
						
							// This path clears the lists first, so recomputing every end time here
							// only touches this response's rows.
							long curTime = System.currentTimeMillis();
							for (NoJieXiaoEnties itemInfo : data_nojiexiao) {
								itemInfo.setEndTime(itemInfo.getCountdown() + curTime);
								}
					
						// Created here when the first load was empty and left ma null.
						if(ma == null){
							ma = new MyAdapter(getActivity(),data_nojiexiao);
							jiexiaoing.setAdapter(ma);
						}else{
							ma.notifyDataSetChanged();
						}
					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			
			
			return null;
		}
		
	}
	/**
	 * Reload and load-more request behind handler_top, handler_more and show(). It uses code for
	 * the type and the current page, and ends the pull state when done.
	 */
	class TestNetwork_join_two_more implements INetwork{
		
		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String,Object>();
			String url = "https://api.shop.example/member/record";
			List<NetEntiites> entries = new ArrayList<NetEntiites>();
			HashMap<String,Object> params = new HashMap<String,Object>();
			NetEntiites uid = null,sign = null;
			if(getActivity() != null){
				SharedPreferences sp = getActivity().getSharedPreferences("uid_user",Context.MODE_APPEND);
				 uid = new  NetEntiites("uid",sp.getString("uid", ""));
				 sign = new  NetEntiites("sign",sp.getString("sign", ""));
				 params.put("uid",sp.getString("uid", ""));
			}
			
			switch (code) {
			case 1:
				type = "all";
				break;
			case 2:
				type = "underway";
				break;
			case 3:
				type = "know";
				break;

			default:
				break;
			}
			NetEntiites types = new  NetEntiites("type",type);
			params.put("type",type);
			NetEntiites pages = new  NetEntiites("page",page+"");
			NetEntiites limits = new  NetEntiites("limit","12");
			params.put("page",page+"");
			params.put("limit","12");
			NetEntiites signatures = new NetEntiites("signature",SignatureTools.md5Hash(params));
			entries.add(uid);
			entries.add(sign);
			entries.add(types);
			entries.add(pages);
			entries.add(limits);
			entries.add(signatures);
			
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}
		
		@Override
		public String result(String result) {
			
				try {
					JSONObject js = new JSONObject(result);
					String progress_nowing = null,need_count = null,now_count = null,is_luck = null,lucky_name = null,is_touch =null,ship_status =null;
					if(result!= null){
						JSONObject jss = js.getJSONObject("data");
						JSONArray jss_list = jss.getJSONArray("list");
						for(int i =0; i <  jss_list.length();i++){
							// Rows replace the go-to-buy panel an empty first load showed.
							go_buy.setVisibility(View.GONE);
							// One bean per row, appended after the rows of earlier pages.
							NoJieXiaoEnties ne = new NoJieXiaoEnties();
							JSONObject js_aa = jss_list.getJSONObject(i);
							if(js_aa.has("ship_status")){
							 ship_status = js_aa.getString("ship_status");
							}
							String status = js_aa.getString("status");
							data_status.add(status);
							JSONObject goods_info = js_aa.getJSONObject("goods_info");
							JSONObject info = goods_info.getJSONObject("info");
							String price = info.getString("price");
							String is_sale = js_aa.getString("is_sale");
							data_is_sale.add(is_sale);
							String aid = js_aa.getString("aid");
							String issue = js_aa.getString("issue");
							data_aid.add(aid);
							data_issue.add(issue);
							if(status.equals("1")){
							need_count = js_aa.getString("need_count");
							now_count = js_aa.getString("now_count");
							progress_nowing = js_aa.getString("progress");
							}
							String count = js_aa.getString("count");
							String stock_nowing = info.getString("stock");
							String title_nowing = info.getString("title");
							String id = info.getString("id");
							if(status.equals("2")){
								ne.setCountdown(Long.parseLong(js_aa.getString("know_time")));
							}
							if(status.equals("3")){
								lucky_name = js_aa.getString("lucky_name");
							is_luck =js_aa.getString("is_lucky");
							String lucky_uid = js_aa.getString("lucky_uid");
							is_touch = "2";
							data_lucky_id_jiexiao.add(lucky_uid);
							ne.setShip_status("1");
							}else{
								// one entry per row, so a row's position finds its own lucky uid
								data_lucky_id_jiexiao.add("");
							}
							
							String thumb = info.getString("thumb");
							ne.setName(title_nowing);
							ne.setPrice(price);
							ne.setPic("http://img.shop.example/"+thumb);
							ne.setIssue(stock_nowing);
							ne.setJoin_number(now_count);
							ne.setAll_number(need_count);
							ne.setCount(count);
							ne.setProgress(progress_nowing);
							ne.setUid(aid);
							ne.setIssue(issue);
							ne.setIs_touch(is_touch);
							ne.setIs_sale(is_sale);
							ne.setStatus(status);
							ne.setIs_lucky(is_luck);
							ne.setWinner(lucky_name);
							ne.setId(i+1000);
							ne.setKj("2");
							ne.setIds(id);
							ne.setShip_status(ship_status);
							
							data_nojiexiao.add(ne);
							
						}
						
							// Only this page's rows get end times: earlier pages keep counting down.
							long curTime = System.currentTimeMillis();
							// Example: 12 rows already loaded and 12 in this response give
							// subList(12, 24), so only the new rows get end times, taken from this
							// moment.
							for (NoJieXiaoEnties itemInfo : data_nojiexiao.subList(data_nojiexiao.size() - jss_list.length(), data_nojiexiao.size())) {
								itemInfo.setEndTime(itemInfo.getCountdown() + curTime);
								}
					
						// The more/top path makes the adapter when an empty first load left none;
						// else it refreshes it. Then it ends the pull state through handler_finish.
						if(ma == null){
							// The adapter shares data_nojiexiao by reference, so it sees later
							// appends without being rebuilt.
							ma = new MyAdapter(getActivity(),data_nojiexiao);
							jiexiaoing.setAdapter(ma);
						}else{
							ma.notifyDataSetChanged();
						}
						
						// Runs only after a parsed response; a JSONException skips it and leaves
						// the pull view refreshing.
						handler_finish.sendEmptyMessage(0);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			
			return null;
		}
		
	}
	
}
