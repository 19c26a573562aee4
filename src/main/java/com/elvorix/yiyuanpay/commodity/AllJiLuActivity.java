/*
 * Shows one round of a purchase activity, its participation records and, once drawn, its winner.
 * onCreate adds a colored status-bar strip and the page layout, then submits two requests.
 * TestNetwork_detail fills the header and branches on the round status, and TestNetwork_listview
 * fills the record list. Pull-down and pull-up refreshes share the page counter and the datas list
 * through TestNetwork_listview_more. For a round awaiting its draw, a background thread counts t
 * down and feeds handler, which draws the clock and at zero fetches the result through
 * TestNetwork_jiexiao; handler_uodate then puts that result on screen.
 */
package com.elvorix.yiyuanpay.commodity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.adapter.CanYuJiLunAdapter;
import com.elvorix.yiyuanpay.dislog.SignPopupWindow;
import com.elvorix.yiyuanpay.entiites.CanYuJiLunEnities;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.net.IsNet;
import com.elvorix.yiyuanpay.net.IsNetNoS;
import com.elvorix.yiyuanpay.utils.SignatureTools;
import com.elvorix.yiyuanpay.view.ListViewForScrollView;
import com.elvorix.yiyuanpay.view.PullToRefreshViews;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllJiLuActivity extends Activity implements
		PullToRefreshViews.OnHeaderRefreshListener,
		PullToRefreshViews.OnFooterRefreshListener, View.OnClickListener {
	private TextView start, now_counts, winner, lucky_number, need_counts, name,
			stock, total, dwon_time, type;
	private ProgressBar pb;
	private ImageView back, pic;
	private PullToRefreshViews mPullToRefreshView;
	private ListViewForScrollView listview;
	/**
	 * One-based page index sent as "page" with every join_list request; the header refresh resets
	 * it to 1 and the footer refresh raises it by one.
	 */
	private int page = 1;
	private CanYuJiLunAdapter cyja;
	private Button lj_join;
	private Intent intent;
	/**
	 * price and defaults are filled only when the detail response has status "1"; otherwise they
	 * stay null when onClick writes them to preferences.
	 */
	private String price, defaults, hs, min, miao, id, aid, luck;
	/**
	 * Written by TestNetwork_jiexiao.result and read by handler_uodate, so the handler shows
	 * whatever the last get_results response held.
	 */
	String lucky_member = null, lucky_number_jiexiao = null;
	/**
	 * max is the count still open (need_count minus now_count), max_number is need_count, and t is
	 * the countdown in 10 ms ticks, shared between the countdown thread and handler.
	 */
	private long max, t, max_number;
	private LinearLayout lucky_ll, winner_ll, dwon_time_ll;
	private RelativeLayout need_Ll;
	/**
	 * The one list behind the record adapter; first-page, refresh and more-page results all append
	 * here, and only the header refresh clears it.
	 */
	private ArrayList<CanYuJiLunEnities> datas = new ArrayList<CanYuJiLunEnities>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which is why this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// The translucent status bar lets the layout draw under it, so a plain View of the status
		// bar's height is laid over the top of the decor view to give that strip the red color.
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// 获取window的decorView
		ViewGroup decorViewGroup = (ViewGroup) window.getDecorView();
		View statusBarView = new View(window.getContext());
		// 设置高度为状态栏的高度
		int statusBarHeight = getStatusBarHeight(window.getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
		params.gravity = Gravity.TOP;
		statusBarView.setLayoutParams(params);
		// 设置状态栏的颜色
		statusBarView.setBackgroundColor(statusBarView.getResources()
				.getColor(R.color.red));
		// 将View添加到decorView中
		decorViewGroup.addView(statusBarView);
		setContentView(R.layout.activity_alljilu);
		init();
		TestNetwork_detail tt = new TestNetwork_detail();
		TestNetwork_listview tts = new TestNetwork_listview();
		// Two requests go out at start: the round details for the header and the first page of
		// join records for the list.
		IsNet.submit(this, tt, tts);
		lj_join.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	private void init() {
		intent = getIntent();
		start = (TextView) findViewById(R.id.start);
		// start and total are filled straight from the launching intent's extras, so they show
		// before any response arrives.
		start.setText(intent.getStringExtra("start_time"));
		dwon_time = (TextView) findViewById(R.id.dwon_time);
		type = (TextView) findViewById(R.id.type);
		name = (TextView) findViewById(R.id.name);
		back = (ImageView) findViewById(R.id.back);
		stock = (TextView) findViewById(R.id.stock);
		total = (TextView) findViewById(R.id.total);
		dwon_time_ll = (LinearLayout) findViewById(R.id.dwon_time_ll);
		lucky_number = (TextView) findViewById(R.id.lucky_number);
		winner = (TextView) findViewById(R.id.winner);
		need_counts = (TextView) findViewById(R.id.need_counts);
		now_counts = (TextView) findViewById(R.id.now_counts);
		lucky_ll = (LinearLayout) findViewById(R.id.lucky_ll);
		winner_ll = (LinearLayout) findViewById(R.id.winner_ll);
		need_Ll = (RelativeLayout) findViewById(R.id.need_Ll);
		pb = (ProgressBar) findViewById(R.id.pb);
		pic = (ImageView) findViewById(R.id.pic);
		total.setText(intent.getStringExtra("total"));
		mPullToRefreshView = (PullToRefreshViews) findViewById(R.id.jiexiao_pull_refresh_view);
		listview = (ListViewForScrollView) findViewById(R.id.listview);
		// This activity handles both pull directions itself, through onHeaderRefresh and
		// onFooterRefresh.
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		lj_join = (Button) findViewById(R.id.li_join);
	}

	/**
	 * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when it
	 * is absent, so the result is then 0 and the red strip has no height.
	 */
	private static int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		Resources res = context.getResources();
		int resourceId = res.getIdentifier("status_bar_height", "dimen",
				"android");
		if (resourceId > 0) {
			statusBarHeight = res.getDimensionPixelSize(resourceId);
		}
		return statusBarHeight;
	}

	@Override
	public void onHeaderRefresh(PullToRefreshViews view) {
		// The 100 ms delay defers the reset, so page and datas change only when the reload is
		// about to be submitted.
		mPullToRefreshView.postDelayed(new Runnable() {// 使用延迟handler
					@Override
					public void run() {
						page = 1;
						// Clearing before the request means TestNetwork_listview_more refills page
						// 1 from empty instead of appending duplicates.
						datas.clear();
						TestNetwork_listview_more tt = new TestNetwork_listview_more();
						IsNetNoS.submit(AllJiLuActivity.this, tt);
					}
				}, 100);
	}

	@Override
	public void onFooterRefresh(PullToRefreshViews view) {
		// Raised before the request, since getSubmitData reads page when it builds the entries;
		// for example, after the first load page goes from 1 to 2.
		page++;
		TestNetwork_listview_more tt = new TestNetwork_listview_more();
		IsNetNoS.submit(AllJiLuActivity.this, tt);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.li_join:
			// Status comes from the launching intent, not from the detail response: "2" and "3"
			// open NoBuyNewDetailActivity for the same aid instead of offering a purchase. The
			// extra is expected to be present.
			if (intent.getStringExtra("status").equals("2")
					|| intent.getStringExtra("status").equals("3")) {
				Intent intent_hot = new Intent(AllJiLuActivity.this,
						NoBuyNewDetailActivity.class);
				intent_hot.putExtra("aid", intent.getStringExtra("aid"));
				this.startActivity(intent_hot);
			} else {
				// Values the SignPopupWindow flow reads back are staged in the "pay" preferences
				// first; commit writes them before the popup is shown.
				SharedPreferences sps = getSharedPreferences("pay",
						Context.MODE_APPEND);
				SharedPreferences.Editor editor = sps.edit();// 获取编辑器
				editor.putString("aid_pay", intent.getStringExtra("aid"));
				editor.putString("issue_pay", intent.getStringExtra("issue"));
				editor.putString("price", price);
				editor.putString("defaults", defaults);
				editor.putLong("max", max);
				editor.putLong("max_number", max_number);
				editor.commit();
				SignPopupWindow popupWindow = new SignPopupWindow(
						AllJiLuActivity.this);
				popupWindow.showAtLocation(lj_join, Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0);
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Builds the signed details request for the round named by the intent's aid and issue extras,
	 * and lays out the header according to the returned status.
	 */
	class TestNetwork_detail implements INetwork {

		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "http://api.store.example/activity/details";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			getSharedPreferences("uid_user", Context.MODE_APPEND);
			NetEntiites entry = new NetEntiites("aid", intent
					.getStringExtra("aid"));
			NetEntiites entry1 = new NetEntiites("issue", intent
					.getStringExtra("issue"));
			// The signature is md5Hash over the same key/value pairs sent as entries, so any
			// parameter added to the request must go into both params and entries.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("aid", intent.getStringExtra("aid"));
			params.put("issue", intent.getStringExtra("issue"));
			NetEntiites entry3 = new NetEntiites("signature",
					SignatureTools.md5Hash(params));
			entries.add(entry);
			entries.add(entry1);
			entries.add(entry3);
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		public String result(String result) {
			try {
				JSONObject js = new JSONObject(result);
				JSONObject jss = js.getJSONObject("data");
				String status = jss.getString("status");
				JSONObject jss_info = jss.getJSONObject("goods_info");
				JSONObject js_a = jss_info.getJSONObject("info");
				String create_time = js_a.getString("create_time");
				String titles = js_a.getString("title");
				String thumb = js_a.getString("thumb");
				// 配置图片加载及显示选项
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.small) // 开始加载时显示的图片
						.showImageForEmptyUri(R.drawable.small)// 图片地址为空时显示的图片
						.showImageOnFail(R.drawable.small) // 设置图片加载或解码过程中发生错误显示的图片
						.cacheInMemory(true) // 是否緩存到內存中
						.cacheOnDisc(true) // 是否緩存到sd卡上
						.build(); // 创建配置过得DisplayImageOption对象
				// The shared ImageLoader is configured here before displayImage, with the small
				// drawable as placeholder, empty-URL and failure image.
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
						AllJiLuActivity.this).defaultDisplayImageOptions(
						options).threadPriority(Thread.NORM_PRIORITY - 2) // 线程优先级
						.denyCacheImageMultipleSizesInMemory()
						// 内存中不缓存同一图片的多种尺寸
						.discCacheFileNameGenerator(
								new Md5FileNameGenerator()) // 设置磁盘缓存文件名称
						.tasksProcessingOrder(QueueProcessingType.LIFO)
						.build();
				ImageLoader il = ImageLoader.getInstance();
				il.init(config);
				il.displayImage("http://img.store.example/" + thumb, pic);
				name.setText(titles);
				id = js_a.getString("id");
				SimpleDateFormat smf = new SimpleDateFormat(
						"yyyy-MM-dd hh:mm:ss");
				Date date = new Date(Long.parseLong(create_time) * 1000);
				smf.format(date);
				js_a.getString("subtitle");
				jss_info.getJSONArray("photo_list");
				JSONObject jsss_info = jss.getJSONObject("info");
				aid = jsss_info.getString("aid");
				// Status "1" is in progress (进行中): the progress bar and needed/remaining counts
				// show and the winner rows hide.
				if (status.equals("1")) {
					need_Ll.setVisibility(View.VISIBLE);
					pb.setVisibility(View.VISIBLE);
					winner_ll.setVisibility(View.GONE);
					lucky_ll.setVisibility(View.GONE);
					type.setText("进行中");
					defaults = jss.getString("defaults");
					price = jss.getString("price");
					String progresss = jsss_info.getString("progress");
					String need_counts = jsss_info.getString("need_count");
					String now_counts = jsss_info.getString("now_count");
					jsss_info.getString("issue");
					stock.setText(intent.getStringExtra("issue"));
					// progress is parsed as a float and truncated, so "37.8" shows as 37 on the
					// bar.
					float fa = Float.parseFloat(progresss);
					pb.setProgress((int) fa);
					AllJiLuActivity.this.need_counts.setText(need_counts);
					// The now_counts view shows what is left, not what is sold: need_count 100 and
					// now_count 37 show 63, and that 63 is also max, with max_number 100.
					AllJiLuActivity.this.now_counts.setText((Long
							.parseLong(need_counts) - Long.parseLong(now_counts))
							+ "");
					max = Long.parseLong(need_counts)
							- Long.parseLong(now_counts);
					max_number = Long.parseLong(need_counts);
				} else if (status.equals("2")) {
					type.setText("待揭晓");
					dwon_time_ll.setVisibility(View.VISIBLE);
					JSONObject js_info = jss.getJSONObject("info");
					js_info.getString("issue");
					stock.setText(intent.getStringExtra("issue"));
					t = Long.parseLong(js_info.getString("know_time")) / 10;
					// Each pass sleeps 10 ms, lowers t by one and posts the new value to handler.
					// The last message carries 0, because t goes from 1 to 0, is sent, and the
					// loop then ends.
					new Thread(new Runnable() {

						@Override
						public void run() {
							while (true) {
								if (t > 0) {
									try {
										Thread.sleep(10);
										t = t - 1;
										Message msg = new Message();
										msg.obj = t;
										handler.sendMessage(msg);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								} else {
									break;
								}

							}
						}
					}).start();
				} else if (status.equals("3")) {
					type.setText("已揭晓");
					pb.setVisibility(View.GONE);
					need_Ll.setVisibility(View.GONE);
					lucky_ll.setVisibility(View.VISIBLE);
					winner_ll.setVisibility(View.VISIBLE);
					stock.setText(intent.getStringExtra("issue"));
					jsss_info.getString("avatar");
					String nickname = jsss_info.getString("nickname");
					jsss_info.getString("ip");
					jsss_info.getString("count");
					jsss_info.getString("know_time");
					String lucky_number = jsss_info.getString("lucky_number");
					luck = jsss_info.getString("lucky_uid");
					winner.setText(nickname);
					AllJiLuActivity.this.lucky_number.setText(lucky_number);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	// 倒计时，单位为1/100秒
	private Handler handler = new Handler() {
		// Tick constants in hundredths of a second: 100 per second, 6000 per minute, 360000 per
		// hour.
		private final long HOUR = 3600 * 100, MINUTE = 60 * 100,
				SECOND = 1 * 100;

		public void handleMessage(android.os.Message msg) {
			// Breaks the tick count into minutes, seconds and hundredths, each zero-padded to two
			// digits; hours are discarded by the modulo. For 12500: 12500 % 360000 / 6000 = 2,
			// 12500 % 6000 / 100 = 5 and 12500 % 100 = 0, shown as 02:05:00.
			long obj = (Long) msg.obj;
			int m = (int) ((obj % HOUR) / MINUTE);
			int s = (int) ((obj % MINUTE) / SECOND);
			int ss = (int) ((obj % SECOND));

			if (m < 10) {
				min = "0" + m;
			} else {
				min = m + "";
			}
			if (s < 10) {
				miao = "0" + s;
			} else {
				miao = s + "";
			}
			if (ss < 10) {
				hs = "0" + ss;
			} else {
				hs = ss + "";
			}
			// A positive count only updates the clock text; the count of 0 sent last by the
			// countdown thread leaves the last shown time in place and requests the draw result.
			if (obj > 0) {
				dwon_time.setText(min + ":" + miao + ":" + hs);

			} else if (obj == 300) {
				dwon_time.setText("时间到了");
			} else if (obj == 0) {
				TestNetwork_jiexiao tt = new TestNetwork_jiexiao();
				IsNetNoS.submit(AllJiLuActivity.this, tt);
			}
		};
	};

	/**
	 * Builds the signed get_results request for the same aid and issue and keeps the winner fields
	 * from the nested data.data object.
	 */
	class TestNetwork_jiexiao implements INetwork {

		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "http://api.store.example/activity/get_results";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			NetEntiites entry = new NetEntiites("aid", intent
					.getStringExtra("aid"));
			NetEntiites entry1 = new NetEntiites("issue", intent
					.getStringExtra("issue"));
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("aid", intent.getStringExtra("aid"));
			params.put("issue", intent.getStringExtra("issue"));
			NetEntiites entry3 = new NetEntiites("signature",
					SignatureTools.md5Hash(params));
			entries.add(entry);
			entries.add(entry1);
			entries.add(entry3);
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		public String result(String result) {
			try {
				JSONObject js = new JSONObject(result);
				JSONObject js_data = js.getJSONObject("data");
				JSONObject js_datass = js_data.getJSONObject("data");
				// Both values are stored in fields first, then handler_uodate is signalled to
				// switch the page to the revealed layout with them.
				lucky_member = js_datass.getString("lucky_member");
				lucky_number_jiexiao = js_datass.getString("lucky_number");
				handler_uodate.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Loads the first page of join records (limit 10) at start; it reads the shared page field
	 * like the refresh request, so both sign the same parameter set.
	 */
	class TestNetwork_listview implements INetwork {

		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "http://api.store.example/activity/join_list";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			getSharedPreferences("uid_user", Context.MODE_APPEND);
			NetEntiites entry = new NetEntiites("aid", intent
					.getStringExtra("aid"));
			NetEntiites entry1 = new NetEntiites("issue", intent
					.getStringExtra("issue"));
			NetEntiites entry2 = new NetEntiites("page", page + "");
			NetEntiites entry3 = new NetEntiites("limit", "10");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("aid", intent.getStringExtra("aid"));
			params.put("issue", intent.getStringExtra("issue"));
			params.put("page", page + "");
			params.put("limit", "10");
			NetEntiites entry4 = new NetEntiites("signature",
					SignatureTools.md5Hash(params));
			entries.add(entry);
			entries.add(entry1);
			entries.add(entry2);
			entries.add(entry3);
			entries.add(entry4);
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		public String result(String result) {
			try {
				JSONObject js = new JSONObject(result);
				JSONObject jss = js.getJSONObject("data");
				JSONArray js_list = jss.getJSONArray("list");
				for (int i = 0; i < js_list.length(); i++) {
					JSONObject js_data = js_list.getJSONObject(i);
					String count = js_data.getString("count");
					String id = js_data.getString("id");
					String create_time = js_data.getString("create_time");
					String ip = js_data.getString("ip");
					String uid = js_data.getString("uid");
					String nickname = js_data.getString("nickname");
					String avatar = js_data.getString("avatar");
					// Avatar paths are joined to the image host to form the head picture URL; the
					// other fields are copied through as strings.
					CanYuJiLunEnities cyje = new CanYuJiLunEnities();
					cyje.setHead_pic("http://img.store.example/" + avatar);
					cyje.setIp(ip);
					cyje.setName(nickname);
					cyje.setTime(create_time);
					cyje.setCount(count);
					cyje.setId(id);
					cyje.setUid(uid);
					datas.add(cyje);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A new adapter over datas is set each time this runs, even after a JSON error, so the
			// list then shows whatever datas already holds.
			cyja = new CanYuJiLunAdapter(AllJiLuActivity.this, datas);
			listview.setAdapter(cyja);
			return null;
		}
	}

	/**
	 * Used by both refresh directions: it signs the current page and appends that page's records
	 * to datas, which the header refresh has already emptied.
	 */
	class TestNetwork_listview_more implements INetwork {

		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "http://api.store.example/activity/join_list";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			getSharedPreferences("uid_user", Context.MODE_APPEND);
			NetEntiites entry = new NetEntiites("aid", intent
					.getStringExtra("aid"));
			NetEntiites entry1 = new NetEntiites("issue", intent
					.getStringExtra("issue"));
			NetEntiites entry2 = new NetEntiites("page", page + "");
			NetEntiites entry3 = new NetEntiites("limit", "10");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("aid", intent.getStringExtra("aid"));
			params.put("issue", intent.getStringExtra("issue"));
			params.put("page", page + "");
			params.put("limit", "10");
			NetEntiites entry4 = new NetEntiites("signature",
					SignatureTools.md5Hash(params));
			entries.add(entry);
			entries.add(entry1);
			entries.add(entry2);
			entries.add(entry3);
			entries.add(entry4);

			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		public String result(String result) {
			try {
				JSONObject js = new JSONObject(result);
				JSONObject jss = js.getJSONObject("data");
				JSONArray js_list = jss.getJSONArray("list");
				for (int i = 0; i < js_list.length(); i++) {
					JSONObject js_data = js_list.getJSONObject(i);
					String count = js_data.getString("count");
					String id = js_data.getString("id");
					String create_time = js_data.getString("create_time");
					String ip = js_data.getString("ip");
					String uid = js_data.getString("uid");
					String nickname = js_data.getString("nickname");
					String avatar = js_data.getString("avatar");
					CanYuJiLunEnities cyje = new CanYuJiLunEnities();
					cyje.setHead_pic("http://img.store.example/" + avatar);
					cyje.setIp(ip);
					cyje.setName(nickname);
					cyje.setTime(create_time);
					cyje.setCount(count);
					cyje.setId(id);
					cyje.setUid(uid);
					datas.add(cyje);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Both refresh indicators are closed whichever gesture started the request, and also
			// after a JSON error, so neither stays spinning.
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.onFooterRefreshComplete();
			// 第一页没有请求到(打开时没有网络)时，刷新出的列表在这里建adapter
			if (cyja == null) {
				cyja = new CanYuJiLunAdapter(AllJiLuActivity.this, datas);
				listview.setAdapter(cyja);
			}
			// Reuses the existing adapter so appended rows appear in place; the view already wraps
			// datas, so no new adapter is needed.
			cyja.notifyDataSetChanged();
			return null;
		}
	}

	/**
	 * Switches the page from the countdown layout to the revealed layout, hiding the clock and
	 * showing the winner and lucky number that TestNetwork_jiexiao stored.
	 */
	private Handler handler_uodate = new Handler() {
		public void handleMessage(android.os.Message msg) {
			type.setText("已揭晓");
			pb.setVisibility(View.GONE);
			need_Ll.setVisibility(View.GONE);
			lucky_ll.setVisibility(View.VISIBLE);
			winner_ll.setVisibility(View.VISIBLE);
			dwon_time_ll.setVisibility(View.GONE);
			winner.setText(lucky_member);
			lucky_number.setText(lucky_number_jiexiao);
		};
	};
}
