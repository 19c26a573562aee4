/*
 * Shows one item's detail screen. onCreate adds a status-bar strip, binds views in init and
 * initHeader, then starts two requests: one for the item detail and one for the first page of join
 * records. The detail response fills the text views, progress bar and image pager, and stores ids,
 * price and counts in fields that later clicks read. Each record response appends to datas and
 * re-binds the list adapter. Scrolling the outer ScrollChangeView fades the title bar through
 * onScrollAlpha, and reaching or tapping the list footer requests the next page after a short
 * delay.
 */
package com.elvorix.yiyuanpay.commodity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.elvorix.yiyuanpay.activity.BaseActivity;
import com.elvorix.yiyuanpay.activity.MainActivity;
import com.elvorix.yiyuanpay.activity.NewestShaiDanActivity;
import com.elvorix.yiyuanpay.activity.WebViewActivity;
import com.elvorix.yiyuanpay.adapter.CanYuJiLunAdapter;
import com.elvorix.yiyuanpay.dislog.SignPopupWindow;
import com.elvorix.yiyuanpay.entiites.CanYuJiLunEnities;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.listenr.AlphaListener;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.net.IsNet;
import com.elvorix.yiyuanpay.net.IsNetNoS;
import com.elvorix.yiyuanpay.utils.ExtendUtils;
import com.elvorix.yiyuanpay.utils.SignatureTools;
import com.elvorix.yiyuanpay.view.DisallowParentTouchViewPager;
import com.elvorix.yiyuanpay.view.ListViewForScrollView;
import com.elvorix.yiyuanpay.view.ScrollChangeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情界面
 */
public class JoinDetailActivity extends BaseActivity implements View.OnClickListener, AlphaListener,
        AbsListView.OnScrollListener {
    // 非小组件属性
    private ArrayList<String> data_photo_list = new ArrayList<String>();
    /**
     * Set from the detail response only when status is "1"; otherwise it stays null and is written
     * as null to the "pay" preferences.
     */
    private String defaults;
    /**
     * Taken from the detail response, not from the launching intent; the past-results link reads
     * it, so that link carries null until the detail has been parsed.
     */
    private String aid;
    /**
     * Goods id from goods_info.info in the detail response; null until parsed, and used by the
     * buy-all, picture-detail and share screens.
     */
    private String id;
    private String titles = null;
    private String price = null;
    /**
     * Record count at which onScroll treats the list as complete; the check compares against
     * MaxNum + 1 so the footer row is counted.
     */
    private int MaxNum = 100;
    /**
     * Index of the picture the pager shows, written only by MyPageChangeListener.
     */
    private int currentItem = 0;
    /**
     * Posts the delayed next-page requests on the thread that created the activity.
     */
    private Handler handler = new Handler();
    private String[] names = {"Film", "Film", "Film", "Film", "Film", "Film",
            "Film", "Film", "Film", "Film", "Film", "Film", "Film", "Film"};
    /**
     * Page number sent with each join-list request; starts at 1 and is incremented before each
     * later request is built.
     */
    private int page = 1;
    /**
     * Price from the data object rather than goods_info, filled only for status "1"; shown in the
     * price view and saved for the join popup.
     */
    private String pricess = null;
    /**
     * max is need_count minus now_count (remaining slots) and max_number is need_count; both stay
     * 0 until the detail response is parsed.
     */
    long max, max_number;
    // 声明小数点图片的布局
    private List<View> dots;
    // 声明imageView对象
    private ArrayList<ImageView> imageViews;
    // 存放图片的id
    private int[] imageResId;
    /**
     * Launching intent, captured in init; its aid and issue extras feed every request and several
     * outgoing screens, so init must run before any request is built.
     */
    private Intent intent;
    private ListViewForScrollView listview;
    private CanYuJiLunAdapter cyja;
    /**
     * Join records from every page loaded so far; each list response appends to it and a new
     * adapter is built around it.
     */
    private ArrayList<CanYuJiLunEnities> datas = new ArrayList<CanYuJiLunEnities>();
    // 小组件属性
    private Button join;
    private TextView type;
    private TextView titleTv;
    private ProgressBar pb;
    private DisallowParentTouchViewPager viewpager;
    private TextView prices;
    private TextView title;
    private TextView subtitle;
    private TextView stock;
    private TextView need_count;
    private TextView now_count;
    private TextView number_one;
    private TextView number_two;
    private TextView omit;
    private TextView join_tv;
    private LinearLayout join_ll;
    // 全部购买
    private Button all_buy;
    private TextView loadText;
    private ProgressBar pg;
    private ScrollChangeView mScrollView;
    private View titleView;
    private TextView counts;
    private ImageView share;
    private TextView see_all;
    private ImageView backGround, shareBackground, functionBackground, function, back;
    private View headerDivider;
    private LinearLayout pic_detail, ago_jiexiao, sd_share;
    // 点击分享图片出现的
    private ImageView iv_share_background;

    /**
     * Static so other code can reach it; any message delivered to it finishes the activity that
     * most recently ran onCreate, because each onCreate replaces it.
     */
    public static Handler finish;
    // 底部更多数据
    private View moreView;
    /**
     * Adapter position of the last visible list row, footer included; written in onScroll and
     * compared in onScrollStateChanged.
     */
    private int lastVisibleIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requesting no title has to happen before content is set, which is why it comes before
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // With a translucent status bar the layout draws under it, so a white view as tall as the
        // status bar is added to the top of the decor view to cover that area.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup decorViewGroup = (ViewGroup) window.getDecorView();
        View statusBarView = new View(window.getContext());
        // Zero when the system dimension is missing, in which case the strip has no height.
        int statusBarHeight = getStatusBarHeight(window.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                statusBarHeight);
        params.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(statusBarView.getResources().getColor(R.color.withe));
        decorViewGroup.addView(statusBarView);
        setContentView(R.layout.activity_joindetail);
        // Replaced on every onCreate; the message's content is ignored.
        finish = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                finish();
                super.handleMessage(msg);
            }
        };
        // init must come before the footer setup and initHeader, because listview and mScrollView
        // are assigned there and used right below.
        init();
        // 初始化底部加载更多数据数据
        moreView = getLayoutInflater().inflate(R.layout.moredata, null);
        loadText = (TextView) moreView.findViewById(R.id.bt_load);
        pg = (ProgressBar) moreView.findViewById(R.id.pg);
        // The footer sits at position datas.size() in the list, which is the position
        // onScrollStateChanged checks for.
        listview.addFooterView(moreView);
        initHeader();
        // Both requests read intent, so they are started only after init has stored it.
        TestNetwork_detail tt = new TestNetwork_detail();
        TestNetwork_listview ttt = new TestNetwork_listview();
        IsNet.submit(this, tt);
        IsNetNoS.submit(this, ttt);
        // Manual load-more: shows the spinner, then after 500 ms increments page and submits the
        // next request through IsNet. The spinner is swapped back right after submitting, not when
        // the response arrives, and notifyDataSetChanged acts on whatever adapter the last
        // response set.
        loadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pg.setVisibility(View.VISIBLE);
                loadText.setVisibility(View.GONE);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        page = page + 1;
                        TestNetwork_listview tt = new TestNetwork_listview();
                        IsNet.submit(JoinDetailActivity.this, tt);
                        loadText.setVisibility(View.VISIBLE);
                        pg.setVisibility(View.GONE);
                        cyja.notifyDataSetChanged();
                    }
                }, 500);
            }
        });
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when it
     * doesn't exist, and the method then returns 0 without reading any resource.
     */
    private static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int result = 0;
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Binds the title bar inside R.id.title and starts it fully transparent: bar and divider alpha
     * 0, plain icons at 255, their round backgrounds at 0, title text alpha 0. It must run after
     * init, because it registers the pager with mScrollView, which init assigns.
     */
    private void initHeader() {
        pic_detail = (LinearLayout) findViewById(R.id.pic_detail);
        ago_jiexiao = (LinearLayout) findViewById(R.id.ago_jiexiao);
        sd_share = (LinearLayout) findViewById(R.id.sd_share);
        titleView = findViewById(R.id.title);
        titleView.setBackgroundResource(R.color.header_background);
        viewpager = (DisallowParentTouchViewPager) findViewById(R.id.pic_viewpager);
        titleTv = (TextView) titleView.findViewById(R.id.tv_header_title);
        titleTv.setTextColor(Color.argb(0, 0, 0, 0));
        back = (ImageView) titleView.findViewById(R.id.back);
        backGround = (ImageView) titleView.findViewById(R.id.tv_ticket_background);
        share = (ImageView) titleView.findViewById(R.id.iv_right_function);
        shareBackground = (ImageView) titleView.findViewById(R.id.iv_right_function_background);
        function = (ImageView) titleView.findViewById(R.id.iv_global_menu);
        functionBackground = (ImageView) titleView.findViewById(R.id.iv_share_background);
        headerDivider = titleView.findViewById(R.id.v_header_divider);
        // 初始设置为透明
        ExtendUtils.setViewAlpha(0, titleView, headerDivider);
        ExtendUtils.setImageAlpha(255, back, share, function);
        ExtendUtils.setImageAlpha(0, backGround, shareBackground, functionBackground);
        // Registers the pager as the scroll view's header; ScrollChangeView then drives
        // onScrollAlpha through the listener added in init.
        mScrollView.setHeaderView(this, viewpager);
        backGround.setOnClickListener(this);
        pic_detail.setOnClickListener(this);
        ago_jiexiao.setOnClickListener(this);
        sd_share.setOnClickListener(this);
    }

    /**
     * 初始控件
     */
    private void init() {
        // 初始化分享图片
        iv_share_background = (ImageView) findViewById(R.id.iv_share_background);
        // 查看全部
        see_all = (TextView) findViewById(R.id.see_all);
        omit = (TextView) findViewById(R.id.omit);
        // 参与记录次数
        counts = (TextView) findViewById(R.id.count);
        number_one = (TextView) findViewById(R.id.number_one);
        number_two = (TextView) findViewById(R.id.number_two);
        prices = (TextView) findViewById(R.id.price);
        pb = (ProgressBar) findViewById(R.id.pb_join);
        type = (TextView) findViewById(R.id.type);
        title = (TextView) findViewById(R.id.titles);
        subtitle = (TextView) findViewById(R.id.subtitle);
        stock = (TextView) findViewById(R.id.stock);
        need_count = (TextView) findViewById(R.id.need_count);
        now_count = (TextView) findViewById(R.id.now_count);
        join_tv = (TextView) findViewById(R.id.join_tv);
        join_ll = (LinearLayout) findViewById(R.id.join_ll);
        intent = getIntent();
        all_buy = (Button) findViewById(R.id.all_buy);
        join = (Button) findViewById(R.id.join);
        listview = (ListViewForScrollView) findViewById(R.id.listview);
        imageViews = new ArrayList<ImageView>();
        dots = new ArrayList<View>();
        mScrollView = (ScrollChangeView) findViewById(R.id.scroll_view);
        mScrollView.addAlphaListener(this);
        join.setOnClickListener(this);
        all_buy.setOnClickListener(this);
        see_all.setOnClickListener(this);
        listview.setOnScrollListener(this);
        // 设置分享图片
        iv_share_background.setOnClickListener(this);
    }

    /**
     * Cross-fades the title bar: the bar, divider, title text and icon backgrounds take alpha,
     * while the plain icons take 255 - alpha. Example: alpha 100 gives the bar 100 and the icons
     * 155; at 255 the bar is opaque and the plain icons disappear.
     */
    @Override
    public void onScrollAlpha(int alpha) {
        titleTv.setTextColor(Color.argb(alpha, 0, 0, 0));
        ExtendUtils.setViewAlpha(alpha, titleView, headerDivider);
        ExtendUtils.setImageAlpha(255 - alpha, back, share, function);
        ExtendUtils.setImageAlpha(alpha, backGround, shareBackground, functionBackground);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Saves the purchase inputs to the "pay" preferences before opening the popup. pricess
            // and defaults are set only for status "1", and max/max_number are 0 before the detail
            // loads, so pressing early stores nulls and zeros.
            case R.id.join:
                SharedPreferences sps = getSharedPreferences("pay", MODE_APPEND);
                SharedPreferences.Editor editor = sps.edit();
                // 参与商品的id
                editor.putString("aid_pay", intent.getStringExtra("aid"));
                editor.putString("issue_pay", intent.getStringExtra("issue"));
                editor.putString("price", pricess);
                editor.putString("defaults", defaults);
                editor.putLong("max", max);
                editor.putLong("max_number", max_number);
                // commit writes synchronously, so the values are in place before the popup is
                // created.
                editor.commit();
                SignPopupWindow popupWindow = new SignPopupWindow(this);
                popupWindow.showAtLocation(join, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                break;
            // Record list opened as a web page, keyed by the aid and issue the screen was launched
            // with.
            case R.id.see_all:
                // 查看全部
                Intent see_all = new Intent(JoinDetailActivity.this, WebViewActivity.class);
                see_all.putExtra("url", "http://www.mall.example/wap/app/join_detail");
                see_all.putExtra("issue", intent.getStringExtra("issue"));
                see_all.putExtra("aid", intent.getStringExtra("aid"));
                see_all.putExtra("user", false);
                see_all.putExtra("title", "参与记录");
                startActivity(see_all);
                break;
            // An empty uid counts as not logged in and sends the user to MainActivity with the
            // "three" flag. Otherwise the order screen gets only the goods id, which is null if
            // the detail hasn't loaded yet.
            case R.id.all_buy:// 全部购买
                SharedPreferences sp = getSharedPreferences("uid_user", MODE_APPEND);
                String uid = sp.getString("uid", "");
                // 用户是否登陆
                if (uid.equals("")) {

                    Intent intent_login = new Intent(JoinDetailActivity.this, MainActivity.class);
                    intent_login.putExtra("three", true);
                    startActivity(intent_login);
                } else {
                    Intent intent = new Intent(JoinDetailActivity.this, QuerenDindanActivity.class);
                    intent.putExtra("goods_id", id);
                    startActivity(intent);
                }
                break;
            // Uses the goods id parsed from the detail response.
            case R.id.pic_detail:
                // 查看图文详情
                Intent pic_detail = new Intent(JoinDetailActivity.this, WebViewActivity.class);
                pic_detail.putExtra("url", "http://www.mall.example/wap/app/goods_details");
                pic_detail.putExtra("good_id", id);
                pic_detail.putExtra("title", "图文详情");
                startActivity(pic_detail);
                break;
            // Passes the goods id, which is also null until the detail is parsed.
            case R.id.sd_share:
                // 晒单分享
                Intent intent_sd = new Intent(JoinDetailActivity.this, NewestShaiDanActivity.class);
                intent_sd.putExtra("id", id);
                startActivity(intent_sd);
                break;
            // Uses aid from the detail response, which need not equal the launching intent's aid
            // extra.
            case R.id.ago_jiexiao:
                // 往期揭晓
                Intent ago = new Intent(JoinDetailActivity.this, WebViewActivity.class);
                ago.putExtra("url", "http://www.mall.example/wap/app/past");
                ago.putExtra("aid", aid);
                ago.putExtra("title", "往期揭晓");
                startActivity(ago);
                break;
            // The back arrow's background view acts as the back button.
            case R.id.tv_ticket_background:
                finish();
                break;
            // Clears the activities above MainActivity in the task and closes this one, returning
            // to the home screen.
            case R.id.iv_share_background:
                Intent intent_home = new Intent(JoinDetailActivity.this, MainActivity.class);
                intent_home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_home);
                finish();
                break;
        }

    }

    // 商品详情数据
    class TestNetwork_detail implements INetwork {

        @Override
        public Map<String, Object> getSubmitData() {
            // Request description handed back to the submitter: "url" holds the endpoint and
            // "entries" the ordered form fields.
            Map<String, Object> datas = new HashMap<String, Object>();

            String url = "http://api.mall.example/activity/details";

            List<NetEntiites> entries = new ArrayList<NetEntiites>();
            SharedPreferences sp = getSharedPreferences("uid_user", MODE_APPEND);
            NetEntiites entry = new NetEntiites("aid", intent.getStringExtra("aid"));
            NetEntiites entry1 = new NetEntiites("issue", intent.getStringExtra("issue"));
            // uid is empty when nobody is logged in; it is still sent and signed.
            NetEntiites entry2 = new NetEntiites("uid", sp.getString("uid", ""));
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("aid", intent.getStringExtra("aid"));
            params.put("issue", intent.getStringExtra("issue"));
            params.put("uid", sp.getString("uid", ""));
            // The signature is md5Hash over the same three name/value pairs that are sent as
            // fields. Any field added to entries must also be added to params, or the two will not
            // match.
            NetEntiites entry3 = new NetEntiites("signature", SignatureTools.md5Hash(params));
            entries.add(entry);
            entries.add(entry1);
            entries.add(entry2);
            entries.add(entry3);
            datas.put("url", url);
            datas.put("entries", entries);
            return datas;
        }

        @Override
        public String result(String result) {
            // Parses the detail JSON and fills the screen. A JSONException skips the rest of the
            // method, so an error before the photo loop leaves the pager without an adapter.
            try {
                JSONObject js = new JSONObject(result);
                JSONObject jss = js.getJSONObject("data");
                JSONObject jss_info = jss.getJSONObject("goods_info");
                // 参加的期数不为空时，登录时才有
                SharedPreferences sp = getSharedPreferences("uid_user", MODE_APPEND);
                // join_info is read only for a logged-in user; if a logged-in response lacks it,
                // getJSONObject throws and nothing below is filled in.
                if (!sp.getString("uid", "").equals("")) {
                    JSONObject ss = jss.getJSONObject("join_info");
                    String count = ss.getString("count");
                    // An empty count means no joins, so the plain text replaces the numbers row.
                    if (count.equals("")) {
                        // 没有参与记录
                        join_ll.setVisibility(View.GONE);
                        join_tv.setVisibility(View.VISIBLE);
                    } else {
                        // 有参与记录
                        JSONArray numbers = ss.getJSONArray("number");
                        join_ll.setVisibility(View.VISIBLE);
                        join_tv.setVisibility(View.GONE);
                        counts.setText(count);
                        // Shows up to two of the user's numbers. With exactly one, the second view
                        // is cleared and omit is hidden; an empty number array makes getString(0)
                        // throw.
                        if (numbers.length() > 1) {
                            number_one.setText(numbers.getString(0));
                            number_two.setText(numbers.getString(1));
                        } else {
                            number_one.setText(numbers.getString(0));
                            number_two.setText("");
                            omit.setVisibility(View.GONE);
                        }
                    }
                }
                JSONArray js_photo_list = jss_info.getJSONArray("photo_list");
                JSONObject jsss_info = jss.getJSONObject("info");
                String progresss = jsss_info.getString("progress");
                String need_counts = jsss_info.getString("need_count");
                String now_counts = jsss_info.getString("now_count");
                String issues = jsss_info.getString("issue");
                // 将期数的id保存起来
                aid = jsss_info.getString("aid");
                JSONObject js_a = jss_info.getJSONObject("info");
                titles = js_a.getString("title");
                // 商品id
                id = js_a.getString("id");
                String subtitles = js_a.getString("subtitle");
                price = js_a.getString("price");
                String status = js_a.getString("status");
                price = js_a.getString("price");

                // Status "1" also fills defaults and pricess; "2" and "3" only change the label,
                // and any other value leaves type unchanged.
                if (status.equals("1")) {
                    type.setText("进行中");
                    defaults = jss.getString("defaults");
                    pricess = jss.getString("price");
                } else if (status.equals("2")) {
                    type.setText("待揭晓");
                } else if (status.equals("3")) {
                    type.setText("已揭晓");
                }
                // pricess is null here unless status was "1".
                prices.setText(pricess);
                title.setText(titles);
                subtitle.setText(subtitles);
                stock.setText(issues);
                // Progress is parsed as a float and truncated, so "37.8" shows as 37.
                float fa = Float.parseFloat(progresss);
                pb.setProgress((int) (fa));
                need_count.setText("总需" + need_counts);
                // need_count 100 and now_count 37 show "剩余63" and set max to 63 and max_number to
                // 100. Long.parseLong throws NumberFormatException on non-numeric text, and the
                // JSONException handler does not catch that.
                now_count.setText("剩余" + (Long.parseLong(need_counts) - Long.parseLong(now_counts)));
                // 剩余人次
                max = Long.parseLong(need_counts) - Long.parseLong(now_counts);
                max_number = Long.parseLong(need_counts);
                // Each relative path gets the image host prefixed, so data_photo_list holds
                // absolute URLs.
                for (int i = 0; i < js_photo_list.length(); i++) {
                    String photo_list = js_photo_list.getString(i);
                    String url = "http://img.mall.example/" + photo_list;

                    data_photo_list.add(url);
                }
                // 循环加载数据
                for (int i = 0; i < data_photo_list.size(); i++) {
                    // Options and configuration are rebuilt on every pass and passed to init on
                    // ImageLoader.getInstance(), a shared instance.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showStubImage(R.drawable.small).showImageForEmptyUri(R.drawable.small)
                            .showImageOnFail(R.drawable.small).cacheInMemory(true).cacheOnDisc(true).build();
                    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(JoinDetailActivity.this)
                            .defaultDisplayImageOptions(options).threadPriority(Thread.NORM_PRIORITY - 2)
                            .denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
                            .tasksProcessingOrder(QueueProcessingType.LIFO).build();

                    ImageLoader il = ImageLoader.getInstance();
                    il.init(config);

                    // Each image gets its own ImageView. displayImage fills it asynchronously,
                    // showing the small drawable as a stub or on failure, and the view is added to
                    // imageViews in URL order.
                    ImageView img = new ImageView(JoinDetailActivity.this);
                    il.displayImage(data_photo_list.get(i), img);
                    imageViews.add(img);
                }

                // The adapter is set only after all views exist, because MyAdapter indexes
                // imageViews by pager position.
                viewpager.setAdapter(new MyAdapter());

                // 设置一个Pager的切换的监听事件
                viewpager.setOnPageChangeListener(new MyPageChangeListener());
            } catch (JSONException e) {
                // 捕获JSON解析异常
                e.printStackTrace();
            }

            // Returns null; the parsed values are applied straight to the views and fields.
            return null;
        }
    }

    // 购买下一步
    class TestNetwork_allbuy implements INetwork {
        @Override
        public Map<String, Object> getSubmitData() {
            // Order-step request carrying goods_id and uid, signed over the same two pairs. id
            // must already hold the goods id from the detail response.
            Map<String, Object> datas = new HashMap<String, Object>();
            String url = "http://api.mall.example/order/order_step";
            List<NetEntiites> entries = new ArrayList<NetEntiites>();
            SharedPreferences sp = getSharedPreferences("uid_user", MODE_APPEND);
            NetEntiites entry1 = new NetEntiites("goods_id", id);
            NetEntiites entry2 = new NetEntiites("uid", sp.getString("uid", ""));
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("uid", sp.getString("uid", ""));
            params.put("goods_id", id);// 商品id
            NetEntiites entry4 = new NetEntiites("signature", SignatureTools
                    .md5Hash(params));
            entries.add(entry2);
            entries.add(entry1);
            entries.add(entry4);
            datas.put("url", url);
            datas.put("entries", entries);
            return datas;
        }

        @Override
        public String result(String result) {
            try {
                JSONObject js = new JSONObject(result);
                // 0:请求成功
                if (js.getString("error").contains("0")) {
                    JSONObject js_data = js.getJSONObject("data");
                    //商品名称
                    String goods_title = js_data.getString("goods_title");
                    String goods_price = js_data.getString("goods_price");
                    String goods_thumb = js_data.getString("goods_thumb");
                    // 是否用红包
                    String is_voucher = js_data.getString("is_voucher");
                    String order_money = js_data.getString("order_money");
                    String address_id = js_data.getString("address_id");
                    // 定义红包里面的数据
                    String type = null;
                    String amount = null;
                    String reach_amount = null;
                    String name = null;
                    String ids = null;
                    // 如果有红包才去使用它
                    if (is_voucher.contains("1")) {
                        JSONObject js_voucher_data = js_data.getJSONObject("voucher_data");
                        // 优惠卷类型
                        type = js_voucher_data.getString("type");
                        // 优惠卷金额
                        amount = js_voucher_data.getString("amount");
                        // 优惠券id
                        ids = js_voucher_data.getString("id");
                        // 满奖金额
                        reach_amount = js_voucher_data.getString("reach_amount");
                        // 名称
                        name = js_voucher_data.getString("name");
                    }

                    // Hands the order summary to QuerenDindanActivity with a fixed quantity of
                    // "1", the image URL made absolute, and the voucher id under "id".
                    Intent intent = new Intent(JoinDetailActivity.this, QuerenDindanActivity.class);
                    intent.putExtra("title", goods_title);
                    intent.putExtra("pic", "http://img.mall.example/" + goods_thumb);
                    intent.putExtra("number", "1");
                    intent.putExtra("price", goods_price);
                    intent.putExtra("is_voucher", is_voucher);
                    intent.putExtra("type", type);
                    intent.putExtra("amount", amount);
                    intent.putExtra("reach_amount", reach_amount);
                    intent.putExtra("name", name);
                    intent.putExtra("goods_id", id);// 商品id
                    intent.putExtra("order_money", order_money);
                    intent.putExtra("address_id", address_id);
                    intent.putExtra("id", ids);// 优惠券id
                    startActivity(intent);

                } else {
                    Toast.makeText(JoinDetailActivity.this, js.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // 捕获JSON解析异常
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Fetches one page of join records, ten per page, and appends them to datas.
     */
    class TestNetwork_listview implements INetwork {
        @Override
        public Map<String, Object> getSubmitData() {
            Map<String, Object> datas = new HashMap<String, Object>();

            String url = "http://api.mall.example/activity/join_list";

            List<NetEntiites> entries = new ArrayList<NetEntiites>();
            NetEntiites entry = new NetEntiites("aid", intent.getStringExtra("aid"));
            NetEntiites entry1 = new NetEntiites("issue", intent.getStringExtra("issue"));
            // page is read when this request is built, so the delayed runnables increment it
            // before creating the object.
            NetEntiites entry2 = new NetEntiites("page", page + "");
            NetEntiites entry3 = new NetEntiites("limit", "10");
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("aid", intent.getStringExtra("aid"));
            params.put("issue", intent.getStringExtra("issue"));
            params.put("page", page + "");
            params.put("limit", "10");
            // Signed over the same four pairs that are sent as fields.
            NetEntiites entry4 = new NetEntiites("signature", SignatureTools.md5Hash(params));
            entries.add(entry);
            entries.add(entry1);
            entries.add(entry2);
            entries.add(entry3);
            entries.add(entry4);
            datas.put("url", url);
            datas.put("entries", entries);
            return datas;
        }

        @Override
        public String result(String result) {
            // Appends each record to datas and then builds a new adapter. The adapter is replaced
            // even when parsing fails partway, so records parsed before the error are still shown.
            try {
                JSONObject js = new JSONObject(result);
                JSONObject jss = js.getJSONObject("data");
                JSONArray js_list = jss.getJSONArray("list");

                for (int i = 0; i < js_list.length(); i++) {
                    JSONObject js_data = js_list.getJSONObject(i);
                    String count = js_data.getString("count");
                    String create_time = js_data.getString("create_time");
                    String ips = js_data.getString("ip");
                    String nickname = js_data.getString("nickname");
                    String avatar = js_data.getString("avatar");
                    String uid = js_data.getString("uid");
                    String id = js_data.getString("id");
                    System.out.println("nickname---->" + nickname);

                    CanYuJiLunEnities cyje = new CanYuJiLunEnities();

                    // Avatar paths are relative and get the image host prefixed.
                    cyje.setHead_pic("http://img.mall.example/" + avatar);
                    cyje.setIp(ips);
                    cyje.setName(nickname);
                    cyje.setTime(create_time);
                    cyje.setCount(count);
                    cyje.setId(id);
                    cyje.setUid(uid);
                    datas.add(cyje);
                }

            } catch (JSONException e) {
                // 捕获JSON解析异常
                e.printStackTrace();
            }
            // A new adapter on each response re-binds the list around all of datas; cyja stays
            // null until the first response has been handled.
            cyja = new CanYuJiLunAdapter(JoinDetailActivity.this, datas);
            listview.setAdapter(cyja);
            return null;
        }
    }

    /**
     * Pages through the prebuilt ImageViews. The page count is the URL count and each position
     * shows the imageViews entry at the same index, so both lists must keep the same length.
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return data_photo_list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Adds the prebuilt view for this position to the pager and returns that view as the page
         * key, which isViewFromObject matches by identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(imageViews.get(position));
            return imageViews.get(position);
        }

        /**
         * Removes the page's view; the ImageView stays in imageViews, so it can be added again
         * when the page comes back.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * No pager state is saved or restored.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

    }

    /**
     * Only records the selected page in currentItem; the other callbacks do nothing.
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        private int oldPosition = 0;

        // 当前页面被滑动时调用
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // 当新的页面被选中时调用
        @Override
        public void onPageSelected(int position) {
            currentItem = position;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    // 滚动时记录最后可见项
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Position of the last row on screen, footer included: first item 5 with 6 visible gives
        // 10. With ten records at 0–9 and the footer at 10, this equals datas.size() exactly when
        // the footer shows.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
        // 如果数据已加载完
        if (totalItemCount == MaxNum + 1) {
            // 把底部布局全部隐藏
            listview.removeFooterView(moreView);
            // Once the list holds MaxNum records plus the footer (101 rows), the footer is removed
            // and the toast appears; the check runs on every scroll callback.
            Toast.makeText(this, "数据全部加载完成，没有更多数据！", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Starts the next page only when scrolling has stopped with the footer as the last visible
        // row.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == datas.size()) {

            pg.setVisibility(View.VISIBLE);
            loadText.setVisibility(View.GONE);
            // Same 500 ms delayed step as the footer click, but submitted through IsNetNoS; the
            // spinner is hidden again right after submitting.
            handler.postDelayed(new Runnable() {
                public void run() {
                    page = page + 1;
                    TestNetwork_listview tt = new TestNetwork_listview();
                    IsNetNoS.submit(JoinDetailActivity.this, tt);
                    loadText.setVisibility(View.VISIBLE);
                    pg.setVisibility(View.GONE);
                    cyja.notifyDataSetChanged();
                }
            }, 500);
        }
    }
}
