/*
 * Shows another user's detail page: a zoomable header with the user's nickname and avatar from the
 * launching intent, and three tabs whose content is hosted as fragments in R.id.user_content. The
 * tab row exists twice, once in the page and once in the overlay header my_tops, and both copies
 * are kept in step by clean() and setSelect(). The selected tab is saved as "0", "1" or "2" under
 * "isshow_code" in the "isshow" preferences. The pull-to-refresh header and footer callbacks read
 * that code back and forward the refresh view, in a Message, to a static handler on the matching
 * fragment class.
 */
package com.elvorix.yiyuanpay.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.anim.RotateAnimation;
import com.elvorix.yiyuanpay.entiites.JieXiaoListViewItemEnties;
import com.elvorix.yiyuanpay.minefragment.QuanBuJionUserFragment;
import com.elvorix.yiyuanpay.minefragment.ShaiDanJlUserFragment;
import com.elvorix.yiyuanpay.minefragment.UserLuckyJlFragment;
import com.elvorix.yiyuanpay.view.CustomScrollViewForViewPager;
import com.elvorix.yiyuanpay.view.HorizontalListView;
import com.elvorix.yiyuanpay.view.PersonalScrollView;
import com.elvorix.yiyuanpay.view.PullToRefreshNoTopView;
import com.elvorix.yiyuanpay.view.PullToZoomScrollView;

import java.util.ArrayList;

/**其他用户详情页面
 * 包含3个fragment
 * 实现下拉更新
 */
public class UserDetailActivity extends FragmentActivity implements RotateAnimation.InterpolatedTimeListener, PersonalScrollView.onTurnListener, View.OnClickListener,PullToRefreshNoTopView.OnHeaderRefreshListener,
PullToRefreshNoTopView.OnFooterRefreshListener {
	private Intent intent;
	/**
	 * Screen width in pixels, filled in by getwilth().
	 */
	private int width;
	private View user_top,my_tops;
	private TextView id_tv,nikename_tv;
	private PullToRefreshNoTopView mPullToRefreshView;
	private int crpageitm = 0; 
	private TextView chose_type,lucky_jl,shaidan_jl;
	private LinearLayout chose_type_ll,lucky_jl_ll,shaidan_jl_ll;
	private LinearLayout chose_type_ll_top,lucky_jl_ll_top,shaidan_jl_ll_top;
	private View line_up,xian,xians,xianss,xiansss,xians_top,xianss_top,xiansss_top;
	private View v;
	private ViewPager mine_mp;
	private ArrayList<Fragment> fragments = new ArrayList<>();
	private Button recharge;
	private ImageView log,setting,back;
	private HorizontalListView horlistview;
	private ArrayList<JieXiaoListViewItemEnties> datas = new ArrayList<JieXiaoListViewItemEnties>();
	private ShaiDanJlUserFragment sdjf;
	private UserLuckyJlFragment ljf;
	private QuanBuJionUserFragment qbjf;
	/**
	 * Index into drawable_id of the image that interpolatedTime decodes; onTurn advances it.
	 */
	private int current_id;
	private ImageView image_header;
	/**
	 * Images that onTurn cycles through on the header, in this order.
	 */
	private int[] drawable_id = { R.drawable.default_user_hole,
			                      R.drawable.default_artist_hole,
			                      R.drawable.default_user_hole_information };
	private CustomScrollViewForViewPager cs;
	private ImageView iv_personal_bg;
	private PullToZoomScrollView pulltozoomScrollView;
	private PersonalScrollView personalScrollView;
	private RadioButton all,nowing,yijiexiao;
	private LinearLayout gerendetail,joybeans,redpagket;
	private PopupWindow popupwindow;
	private TableLayout tl_main;
	public static Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because a window feature can only be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userdetail);
		// init() must run first, because setSelect() and getwilth() use the tab and underline
		// views that init() looks up.
		init();
		setSelect(0);	
		getwilth();
			//打开页面时滚动到底部
			pulltozoomScrollView.post(new Runnable() {
	  	            @Override
	  	            public void run() {
	  	            	pulltozoomScrollView.fullScroll(ScrollView.FOCUS_DOWN);
	  	            }
	  	        });
		//顶部渐变、跟随手指滑动
			pulltozoomScrollView.listenerFlowViewScrollState(user_top,my_tops);
			// The posted fullScroll runs only after onCreate returns and layout has been done, so
			// this scrollTo(0, 0) runs before it, not after.
			pulltozoomScrollView.scrollTo(0, 0);
	//修复scorllView下拉操作与上拉加载冲突的问题
			      pulltozoomScrollView.setOnTouchListener(new View.OnTouchListener() {
		  	                @Override
		  	                public boolean onTouch(View v, MotionEvent event) {
		  	                	// During a drag, the pull-to-refresh parent is kept from stealing
		  	                	// the gesture, so the scroll view gets every move. Interception is
		  	                	// allowed again only on ACTION_UP, so a later pull can still reach
		  	                	// the refresh view.
		  	                	if(event.getAction() == MotionEvent.ACTION_UP){
		  	    					//允许父控件拦截事件
		  	    					mPullToRefreshView.requestDisallowInterceptTouchEvent(false);
		  	    				}else{
		  	    					//不允许父控件拦截事件
		  	    					mPullToRefreshView.requestDisallowInterceptTouchEvent(true);
		  	    				}
		  	                	// Returning false lets the scroll view still handle the event
		  	                	// itself; this listener only changes how the parent intercepts.
		  	                	return false;
		  	                }
		  	            });
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	}
	
	@Override
	public void onTurn() {
				// Plays the header flip and moves current_id to the next image, wrapping after the
				// last one. With three drawables the sequence is 0, 1, 2, 0.
				RotateAnimation anim = new RotateAnimation();
	
				// 当重复执行时，保持转到最后的位置
				anim.setFillAfter(true);
	
				// 设置差值时间监听，返回差值的时间。
				anim.setInterpolatedTimeListener(this);
	
				// current_id is advanced right after the animation is started, and
				// interpolatedTime reads the advanced value.
				image_header.startAnimation(anim);
	
				// 切换到下一张图片
				current_id = (current_id < drawable_id.length - 1) ? current_id + 1
						: 0;
	}

	@Override
	public void interpolatedTime(float interpolatedTime) {

		// The bitmap is swapped only in the second half of the animation. Every callback past 0.5
		// decodes the resource again and sets it again.
		if (interpolatedTime > 0.5f) {

			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					drawable_id[current_id]);

			image_header.setImageBitmap(bmp);
		}
	}
	
	private void init(){
		intent = this.getIntent();
		//选项卡默认显示所有
		SharedPreferences sps = getSharedPreferences("isshow", MODE_APPEND);
		SharedPreferences.Editor editors = sps.edit();	
		// Resets the saved tab to the first one, to match the setSelect(0) that onCreate makes
		// next. Otherwise a value left from an earlier visit would send refreshes to the wrong
		// fragment.
		editors.putString("isshow_code", "0");
		editors.commit();   //使修改立即有效
		
	//设置表头透明
		user_top = findViewById(R.id.user_top);
		my_tops = findViewById(R.id.my_tops);
		
	//设置表头详情
		nikename_tv = (TextView)findViewById(R.id.nikename);
				pulltozoomScrollView = (PullToZoomScrollView) findViewById(R.id.pulltozoomScrollView);
		
		mPullToRefreshView = (PullToRefreshNoTopView) findViewById(R.id.user_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);//设置上下加载刷新的监听器
	//ID号
		id_tv = (TextView)findViewById(R.id.id);
		back = (ImageView)findViewById(R.id.back);
	//选项卡状态（绑定事件）
		chose_type_ll = (LinearLayout)findViewById(R.id.chose_type_ll);
		lucky_jl_ll = (LinearLayout)findViewById(R.id.lucky_jl_ll);
		shaidan_jl_ll = (LinearLayout)findViewById(R.id.shaidan_jl_ll);
		
		image_header = (ImageView)findViewById(R.id.image_header);
		chose_type = (TextView)findViewById(R.id.chose_type);
		lucky_jl = (TextView)findViewById(R.id.lucky_jl);
		shaidan_jl = (TextView)findViewById(R.id.shaidan_jl);
		
		xian = findViewById(R.id.xian);
		xianss = findViewById(R.id.xians);
		xiansss = findViewById(R.id.xianss);
	//透明表头选项卡
		xians_top = my_tops.findViewById(R.id.xian);
		// The overlay header holds a second tab row with the same ids, so these lookups are done
		// on my_tops to get its own copies.
		xianss_top = my_tops.findViewById(R.id.xians);
		xiansss_top = my_tops.findViewById(R.id.xianss);
		
		// These views have the same ids as the in-page tabs, so onClick handles a click on either
		// copy in one case.
		chose_type_ll_top = (LinearLayout)my_tops.findViewById(R.id.chose_type_ll);
		lucky_jl_ll_top = (LinearLayout)my_tops.findViewById(R.id.lucky_jl_ll);
		shaidan_jl_ll_top = (LinearLayout)my_tops.findViewById(R.id.shaidan_jl_ll);
		
		chose_type_ll.setOnClickListener(this);
		lucky_jl_ll.setOnClickListener(this);
		shaidan_jl_ll.setOnClickListener(this);
	//透明点击效果	
		chose_type_ll_top.setOnClickListener(this);
		lucky_jl_ll_top.setOnClickListener(this);
		shaidan_jl_ll_top.setOnClickListener(this);
		
		back.setOnClickListener(this);
	//获取要显示的数据：
		String nikename = intent.getStringExtra("nikename");
		String pic_header = intent.getStringExtra("pic");
			
		nikename_tv.setText(nikename);
	//储存uid_uu到本地
		SharedPreferences sp = getSharedPreferences("uid_uu", MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		// The user id from the intent is saved in its own preferences file under "uid_uu".
		editor.putString("uid_uu", intent.getStringExtra("uid"));
		editor.apply();
	//获取头像
		Picasso.with(UserDetailActivity.this).load(pic_header).placeholder(R.drawable.small).into(image_header);
	}
  
	
	
	/**
	 * Shows tab 0, 1 or 2. It first greys all tab labels and hides every underline in both tab
	 * rows and every fragment already added. It then shows the chosen fragment and marks its label
	 * red and its underlines visible in both rows. With any other id, everything stays hidden.
	 */
	private void setSelect(int id){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		clean();
		hideFragment(transaction);
		switch(id){
			case 0:
				// Each fragment is created and added on first selection only; after that it is
				// only shown, so its state survives switching tabs.
				if(qbjf == null){
					qbjf = new QuanBuJionUserFragment();
					transaction.add(R.id.user_content, qbjf);
				}else{
					transaction.show(qbjf);
				}
				xian.setVisibility(View.VISIBLE);
				xians_top.setVisibility(View.VISIBLE);//透明卡选项
				chose_type.setTextColor(chose_type.getResources().getColor(R.color.red));
	//第一次初始化的时候让fragment加载并且让第一个显示
			break;
			case 1:
				if(ljf == null){
					ljf = new  UserLuckyJlFragment();
					transaction.add(R.id.user_content, ljf);
				}else{
					transaction.show(ljf);
				}
				xianss.setVisibility(View.VISIBLE);
				xianss_top.setVisibility(View.VISIBLE);//透明卡选项
			    lucky_jl.setTextColor(lucky_jl.getResources().getColor(R.color.red));
			break;
			case 2:
				if(sdjf == null){
					sdjf = new ShaiDanJlUserFragment();
					transaction.add(R.id.user_content, sdjf);
				}else{
					transaction.show(sdjf);
				}
				xiansss.setVisibility(View.VISIBLE);
				xiansss_top.setVisibility(View.VISIBLE);//透明卡选项
			    shaidan_jl.setTextColor(shaidan_jl.getResources().getColor(R.color.red));
			break;
		}
		// All hide, show and add operations in this method take effect together in this one
		// commit.
		transaction.commit();
	}
	/**
	 * 判断每个Fragment是否为null
	 * @param transaction
	 */
	private void hideFragment(FragmentTransaction transaction) {
		// Only fragments that have already been created are hidden, because a tab never selected
		// has no fragment yet.
		if(qbjf !=null){
			transaction.hide(qbjf);
		}
		if(ljf!=null){
			transaction.hide(ljf);
		}
		if(sdjf !=null){
			transaction.hide(sdjf);
		}
	}
	
	@Override
	public void onClick(View v) {
	//存入选择的tab到sharedPreference
		SharedPreferences sp = getSharedPreferences("isshow", MODE_APPEND);	
	//获取编辑器
		SharedPreferences.Editor editor = sp.edit();
		switch(v.getId()){
		case R.id.back:
			UserDetailActivity.this.finish();
		break;
		//增加点击选项后更新
		case R.id.chose_type_ll:
			// Only these branches save the tab code, and the code is saved after setSelect, so the
			// refresh callbacks target whichever tab was clicked last.
			setSelect(0);
			//将当前的tab存入sharedpreferences
			editor.putString("isshow_code", "0");
			editor.commit();//提交修改
		break;
		case R.id.lucky_jl_ll:
			setSelect(1);
			editor.putString("isshow_code", "1");
			editor.commit();//提交修改
		break;
		case R.id.shaidan_jl_ll:
			setSelect(2);
			editor.putString("isshow_code", "2");
			editor.commit();//提交修改
		break;
		}
	}
	    
	  //监听下拉刷新
		  @Override
			public void onHeaderRefresh(PullToRefreshNoTopView view) {
				// Reads the tab code saved by init or onClick, defaulting to "0", and posts the
				// refresh view to that fragment class's static handler. Any other code does
				// nothing.
				SharedPreferences sp = getSharedPreferences("isshow", MODE_APPEND);	
				String code = sp.getString("isshow_code", "0");
				if(code.equals("0")){//QuanBuJionUserFragment
					// The handlers are static fields, so they may still be null if that fragment
					// has not set them yet; in that case the refresh is dropped.
					if(QuanBuJionUserFragment.handler_update != null){
						Message message = new Message();
						message.obj = view;
						QuanBuJionUserFragment.handler_update.sendMessage(message);
					
					}
				}else if(code.equals("1")){//UserLuckyJlFragment
					if(UserLuckyJlFragment.handler_more != null){
						Message message = new Message();
						message.obj = view;
						UserLuckyJlFragment.handler_more.sendMessage(message);
					
					}
				}else if(code.equals("2")){//ShaiDanJlUserFragment
					if(ShaiDanJlUserFragment.handler_update != null){
						Message message = new Message();
						message.obj = view;
						ShaiDanJlUserFragment.handler_update.sendMessage(message);
					
					}
				}	
		}
	  //更多加载
		@Override
		public void onFooterRefresh(PullToRefreshNoTopView view) {
			// Same routing as onHeaderRefresh, with each branch posting to the handler named in
			// it, and the same null checks.
			SharedPreferences sp = getSharedPreferences("isshow", MODE_APPEND);	
			String code = sp.getString("isshow_code", "0");
			if(code.equals("0")){
				if(QuanBuJionUserFragment.handler_more != null){
					Message message = new Message();
					message.obj = view;
					QuanBuJionUserFragment.handler_more.sendMessage(message);
				
				}
			}else if(code.equals("1")){//UserLuckyJlFragment
				if(UserLuckyJlFragment.handler_update != null){
					Message message = new Message();
					message.obj = view;
					UserLuckyJlFragment.handler_update.sendMessage(message);
				
				}
			}else if(code.equals("2")){//ShaiDanJlUserFragment
				if(ShaiDanJlUserFragment.handler_more != null){
					Message message = new Message();
					message.obj = view;
					ShaiDanJlUserFragment.handler_more.sendMessage(message);
				
				}
			}	
		}
		
	//清除所有的选中状态
		public void clean(){
		//隐藏下面的现实线	
			xian.setVisibility(View.GONE);
			xianss.setVisibility(View.GONE);
			xiansss.setVisibility(View.GONE);
		//透明选项卡隐藏
			xians_top.setVisibility(View.GONE);
			xianss_top.setVisibility(View.GONE);
			xiansss_top.setVisibility(View.GONE);
			
			// Greys all three labels, then setSelect or onPageSelected marks only the active one
			// red.
			chose_type.setTextColor(chose_type.getResources().getColor(R.color.wz_gry));
			lucky_jl.setTextColor(lucky_jl.getResources().getColor(R.color.wz_gry));
			shaidan_jl.setTextColor(shaidan_jl.getResources().getColor(R.color.wz_gry));
			
		};	
		
		class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
			public void onPageScrolled(int i, float percent, int px) { 
		 
		 
				LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) xian.getLayoutParams();
				ll.width = width / 3;
				xian.setLayoutParams(ll);
		
				if(crpageitm == 0&&i == 0){
					ll.leftMargin = (int) (crpageitm * width/3 + (width / 3* percent));
					xian.setLayoutParams(ll);
				} else if(crpageitm == 1&&i == 1){
					ll.leftMargin = (int) (crpageitm * width/3 + (width / 3* percent));
					xian.setLayoutParams(ll);
				} else if(crpageitm == 2&&i == 1){
					ll.leftMargin = (int) (crpageitm * width/3 -  (width / 3* (1 - percent)));
					xian.setLayoutParams(ll);
				}else if(crpageitm == 1&&i == 0){
					ll.leftMargin = (int) (crpageitm * width/3 - (width / 3* (1 - percent)));
					xian.setLayoutParams(ll);
				}
			}
		 
			public void onPageSelected(int i) {
				clean();
				switch (i) {
				case 0:
					chose_type.setTextColor(chose_type.getResources().getColor(R.color.red));
					break;
				case 1:
					lucky_jl.setTextColor(lucky_jl.getResources().getColor(R.color.red));
					break;
				case 2:
					shaidan_jl.setTextColor(shaidan_jl.getResources().getColor(R.color.red));
					break;
				}
				crpageitm = i;
			}
		}
	
	//设置选项卡平分屏幕宽度
		private void getwilth() {
			DisplayMetrics metric = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(metric); 
		    width = metric.widthPixels;
		    LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) xian.getLayoutParams();
			// Each of the three tabs gets a third of the width. For example, 1080 px gives 360,
			// and with integer division 1081 px also gives 360.
			ll.width = width / 3;
			xian.setLayoutParams(ll);
		}
}
