/*
 * Shows the detail screen for one item's current issue: its photos, status, progress, top buyers,
 * the user's own numbers and a paged list of participants. onCreate binds the views and submits
 * the first detail request. Its reply fills the activity's fields and views, stores the issue
 * number in the "issuess" preferences and posts to handler_listview, which starts the participant
 * list request that reads that stored issue. Pull-down reruns a lighter detail request and pull-up
 * appends the next page, while the buy button writes the purchase context to the "pay" preferences
 * before opening a popup. Scrolling fades the title bar in through onScrollAlpha.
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
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;
import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.activity.MainActivity;
import com.elvorix.yiyuanpay.activity.NewestShaiDanActivity;
import com.elvorix.yiyuanpay.activity.WebViewActivity;
import com.elvorix.yiyuanpay.adapter.CanYuJiLunAdapter;
import com.elvorix.yiyuanpay.dislog.SignPopupSevenWindow;
import com.elvorix.yiyuanpay.dislog.SignPopupWindow;
import com.elvorix.yiyuanpay.entiites.CanYuJiLunEnities;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.homepagerfragment.GoBuyFragment;
import com.elvorix.yiyuanpay.homepagerfragment.YouLikeFragment;
import com.elvorix.yiyuanpay.listenr.AlphaListener;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.net.IsNet;
import com.elvorix.yiyuanpay.net.IsNetNoS;
import com.elvorix.yiyuanpay.user.UserDetailActivity;
import com.elvorix.yiyuanpay.utils.Constant;
import com.elvorix.yiyuanpay.utils.ExtendUtils;
import com.elvorix.yiyuanpay.utils.SignatureTools;
import com.elvorix.yiyuanpay.view.CircleImageView;
import com.elvorix.yiyuanpay.view.DisallowParentTouchViewPager;
import com.elvorix.yiyuanpay.view.ListViewForScrollView;
import com.elvorix.yiyuanpay.view.PullToRefreshView_no_more;
import com.elvorix.yiyuanpay.view.ScrollChangeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as pull-to-refresh listener, as the single click listener for every tappable view and as
 * the scroll-alpha callback. Each network request is an inner INetwork class: getSubmitData builds
 * the signed request, and result parses the reply and writes straight into this activity's views
 * and fields.
 */
public class NoBuyNewDetailActivity extends FragmentActivity implements
        PullToRefreshView_no_more.OnHeaderRefreshListener, PullToRefreshView_no_more.OnFooterRefreshListener,
        View.OnClickListener, AlphaListener {
    /**
     * Total count needed for the current issue, parsed from need_count when status is "1". The buy
     * button copies it into the "pay" preferences as max_number.
     */
    private long max_number;
    /**
     * Remaining count, need_count minus now_count, for the current issue. For need 100 and now 37
     * it holds 63.
     */
    long max;
    private ImageView function;
    private ImageView functionBackground;
    private View headerDivider;
    private TextView titleTv;
    private View titleView;
    private View button;
    private View button_two;
    private ImageView back;
    private CircleImageView sofa_jun;
    private ImageView backGround;
    private CircleImageView local_tyrant;
    private CircleImageView nclusion_trails;
    private TextView nclusion_trails_tv;
    private ImageView share;
    private ImageView shareBackground;
    private TextView local_tyrant_nunber;
    private TextView local_tyrant_tv;
    private TextView sofa_jun_tv;
    private TextView qi_number;
    private ImageView iv_share_background;
    private ImageView pic_tx;
    private TextView nickname;
    private TextView ip;
    private TextView count;
    private TextView know_time;
    private TextView omit;
    private ProgressBar no_pb;
    private RelativeLayout rl;
    private LinearLayout announce;
    private TextView lucky_number;
    private TextView calculate;
    private TextView counts;
    private TextView number_one;
    private TextView number_two;
    private TextView join_tv;
    private LinearLayout join_ll;
    /**
     * Activity id taken from the reply's data.info.aid, not from the launch intent. The
     * all-records and past-results pages receive it.
     */
    private String aid;

    private LinearLayout you_like_ll;
    private LinearLayout star;

    private LinearLayout go_on;
    private TextView start;
    private TextView you_like_tv;
    private TextView canuse_rt;
    private View top_view;
    private View you_view;

    /**
     * Parallel to data_photo_list, one ImageView per photo URL, index for index. MyAdapter counts
     * pages from the URL list and returns views from this one, so both must have the same size.
     */
    private ArrayList<ImageView> imageViews;
    private LinearLayout sd_share;
    private LinearLayout pic_detail;
    private LinearLayout ago_jiexiao;
    private PullToRefreshView_no_more mPullToRefreshView;
    private TextView type;
    private TextView stock;
    private ProgressBar pb;
    private TextView title;
    private TextView subtitle;
    private int[] imageResId;
    private DisallowParentTouchViewPager viewpager;
    private Intent intent;
    private TextView need_count;
    private ListViewForScrollView listview;
    private TextView now_count;
    private Button lj_join;
    /**
     * Created anew by every first-page list reply and null until the first one arrives, which the
     * load-more reply checks.
     */
    CanYuJiLunAdapter cyja;

    /**
     * Full photo URLs built from goods_info.photo_list. Entries are only appended here, never
     * cleared.
     */
    private ArrayList<String> data_photo_list = new ArrayList<String>();
    private List<View> dots;
    /**
     * Index of the photo page last selected, written by MyPageChangeListener.
     */
    private int currentItem = 0;
    private TextView see_all;
    String avatar_most = null;
    String nickname_most = null;
    String count_most = null;
    String avatar_last = null;
    String nickname_last = null;
    /**
     * Starts true and is cleared the first time scrolling stops, so the first tab is selected
     * automatically only once.
     */
    private boolean is_scroll = true;
    String avatar_first = null;
    String nickname_first;
    String uid_last;
    String uid_first = null;
    String uid_most;
    /**
     * Page number sent with every list request. It starts at 1 and only grows, by one per footer
     * pull.
     */
    private int page = 1;
    /**
     * Value of data.defaults from a status "1" detail reply, passed on through the "pay"
     * preferences when buying.
     */
    String defaults = null;
    private Handler mhandlers = new Handler();
    /**
     * Participant rows shown in listview. A first-page reply clears and refills it; a load-more
     * reply appends to it.
     */
    private ArrayList<CanYuJiLunEnities> datas = new ArrayList<CanYuJiLunEnities>();
    private ScrollChangeView mScrollView;
    /**
     * Issue value from data.info.issue in a status "1" reply, shown in the stock view and sent to
     * the records page.
     */
    private String stocks = null;
    /**
     * Goods id from goods_info.info.id, passed to the picture detail page and the share list page.
     */
    private String id = null;
    private String price = null;
    private Button hot_join;
    private Handler mHandlers = new Handler();
    private ArrayList<String> data_id = new ArrayList<String>();
    /**
     * Created in onCreate. Each message it handles submits one first-page participant list
     * request, so reply callbacks can start the list just by posting a message.
     */
    private Handler handler_listview;
    /**
     * Static, so other code can close the screen by sending it a message. Every onCreate reassigns
     * it, so it refers to the most recently created instance.
     */
    public static Handler finishs;
    /**
     * Tab fragments, created on first selection and afterwards only hidden or shown, so their
     * views survive tab switches.
     */
    private YouLikeFragment ff;
    private GoBuyFragment hf;
    private Runnable mRunnables = new Runnable() {
        @Override
        public void run() {
            SignPopupWindow popupWindow = new SignPopupWindow(NoBuyNewDetailActivity.this);
            popupWindow.showAtLocation(lj_join, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    };
    private Runnable run = new Runnable() {
        @Override
        public void run() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since a window feature cannot be requested once content
        // is installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 透明状态栏
        ViewGroup decorViewGroup = (ViewGroup) window.getDecorView();
        // 获取自定义的状态栏高度
        int statusBarHeight = getStatusBarHeight(window.getContext());
        // 通过设置假的状态栏高度view，给decorViewGroup添加一个假状态栏
        View statusView = new View(window.getContext());
        // The fake bar spans the full width at exactly the system status bar height, pinned to the
        // top. With the translucent flag the window draws behind the status bar, so this view
        // supplies its background colour.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        params.gravity = Gravity.TOP;
        statusView.setLayoutParams(params);
        statusView.setBackgroundColor(statusView.getResources().getColor(
                R.color.withe));
        // Added to the decor view rather than the content layout, so setContentView below does not
        // replace it.
        decorViewGroup.addView(statusView);
        setContentView(R.layout.activity_nobuydetail);
        // Created on the main thread, so handleMessage runs there and may call finish directly.
        finishs = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                finish();
                super.handleMessage(msg);
            }
        };
        // Posting a message defers the list request to a later turn of the main loop, after the
        // reply that posted it has finished writing views and preferences.
        handler_listview = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TestNetwork_listview tt = new TestNetwork_listview();
                IsNetNoS.submit(NoBuyNewDetailActivity.this, tt);
                super.handleMessage(msg);
            }
        };

        // init must run first because it assigns mScrollView, which initHeader and the two
        // listeners below dereference.
        init();
        initHeader();
        mScrollView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mScrollView.startScrollerTask(); // 启动检查是否停止滑动
                }
                return false; // 此处必须返回false，否则OnClickListener获取不到监听
            }
        });
        mScrollView.setOnScrollStoppedListener(new ScrollChangeView.OnScrollStoppedListener() {
            @Override
            public void onScrollStopped() {
                // The first stop of a scroll lazily creates and shows the first recommendation
                // tab; later stops do nothing.
                if (is_scroll == true) {
                    setSelect(0);
                    is_scroll = false;
                }
            }
        });

        // The first detail load is submitted through IsNet, while refreshes and list loads use
        // IsNetNoS.
        TestNetwork_detail tt = new TestNetwork_detail();
        IsNet.submit(this, tt);
    }

    /**
     * Finds the title bar views and puts them in their scrolled-to-top state. The bar, divider and
     * title text are fully transparent, the plain back, share and menu icons are opaque, and their
     * background variants are transparent. onScrollAlpha later moves all of these together.
     */
    private void initHeader() {
        hot_join = (Button) findViewById(R.id.hot_join);
        button = findViewById(R.id.button);
        button_two = findViewById(R.id.button_two);
        titleView = findViewById(R.id.title);
        titleView.setBackgroundResource(R.color.header_background);
        viewpager = (DisallowParentTouchViewPager) findViewById(R.id.pic_viewpager);
        titleTv = (TextView) titleView.findViewById(R.id.tv_header_title);
        // Alpha 0 hides the title text until scrolling raises it.
        titleTv.setTextColor(Color.argb(0, 0, 0, 0));
        back = (ImageView) titleView.findViewById(R.id.back);
        backGround = (ImageView) titleView
                .findViewById(R.id.tv_ticket_background);
        share = (ImageView) titleView.findViewById(R.id.iv_right_function);
        shareBackground = (ImageView) titleView
                .findViewById(R.id.iv_right_function_background);
        function = (ImageView) titleView.findViewById(R.id.iv_global_menu);
        functionBackground = (ImageView) titleView
                .findViewById(R.id.iv_share_background);

        headerDivider = titleView.findViewById(R.id.v_header_divider);
        ExtendUtils.setViewAlpha(0, titleView, headerDivider);
        ExtendUtils.setImageAlpha(255, back, share, function);
        ExtendUtils
                .setImageAlpha(0, backGround, shareBackground, functionBackground);
        mScrollView.setHeaderView(this, viewpager);
        // Tapping the back icon's background variant finishes the screen through the
        // tv_ticket_background case in onClick.
        backGround.setOnClickListener(this);
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. When the lookup returns id 0
     * the method returns 0, and the fake status bar view then gets zero height.
     */
    private static int getStatusBarHeight(Context context) {
        int result = 0;
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Binds every view by id, keeps the launch intent, and registers this activity as click,
     * refresh and scroll-alpha listener.
     */
    private void init() {
        star = (LinearLayout) findViewById(R.id.star);
        sofa_jun = (CircleImageView) findViewById(R.id.sofa_jun);
        local_tyrant = (CircleImageView) findViewById(R.id.local_tyrant);
        nclusion_trails = (CircleImageView) findViewById(R.id.nclusion_trails);
        nclusion_trails_tv = (TextView) findViewById(R.id.nclusion_trails_tv);
        local_tyrant_nunber = (TextView) findViewById(R.id.local_tyrant_nunber);
        local_tyrant_tv = (TextView) findViewById(R.id.local_tyrant_tv);
        sofa_jun_tv = (TextView) findViewById(R.id.sofa_jun_tv);
        qi_number = (TextView) findViewById(R.id.qi_number);

        go_on = (LinearLayout) findViewById(R.id.go_on);
        start = (TextView) findViewById(R.id.start);
        you_like_ll = (LinearLayout) findViewById(R.id.you_like_ll_aa);
        you_like_tv = (TextView) findViewById(R.id.you_like_tv);
        canuse_rt = (TextView) findViewById(R.id.canuse_rt);
        top_view = findViewById(R.id.top_view);
        you_view = findViewById(R.id.you_view);
        see_all = (TextView) findViewById(R.id.see_all);
        iv_share_background = (ImageView) findViewById(R.id.iv_share_background);
        pic_tx = (ImageView) findViewById(R.id.pic_tx);
        nickname = (TextView) findViewById(R.id.nickname);
        ip = (TextView) findViewById(R.id.ip);
        // count and counts both resolve R.id.count_info, so the user's joined count and the
        // winner's count write the same TextView.
        count = (TextView) findViewById(R.id.count_info);
        know_time = (TextView) findViewById(R.id.konw_time);
        omit = (TextView) findViewById(R.id.omit);
        rl = (RelativeLayout) findViewById(R.id.rl);
        // no_pb and pb both resolve R.id.no_pb, so the progress set through pb shows in the bar
        // whose visibility no_pb controls.
        no_pb = (ProgressBar) findViewById(R.id.no_pb);
        announce = (LinearLayout) findViewById(R.id.announce);
        lucky_number = (TextView) findViewById(R.id.lucky_number);
        calculate = (TextView) findViewById(R.id.calculate);
        counts = (TextView) findViewById(R.id.count_info);
        number_one = (TextView) findViewById(R.id.number_one);
        number_two = (TextView) findViewById(R.id.number_two);
        join_tv = (TextView) findViewById(R.id.join_tv);
        join_ll = (LinearLayout) findViewById(R.id.join_ll);
        type = (TextView) findViewById(R.id.type);
        title = (TextView) findViewById(R.id.title_name);
        subtitle = (TextView) findViewById(R.id.subtitle);
        stock = (TextView) findViewById(R.id.stock);
        need_count = (TextView) findViewById(R.id.need_count);
        now_count = (TextView) findViewById(R.id.now_count);
        pb = (ProgressBar) findViewById(R.id.no_pb);
        // Kept as a field because every request builder reads the "aid" extra from it when the
        // request is built.
        intent = getIntent();
        lj_join = (Button) findViewById(R.id.li_join);
        pic_detail = (LinearLayout) findViewById(R.id.pic_detail);
        sd_share = (LinearLayout) findViewById(R.id.sd_share);
        ago_jiexiao = (LinearLayout) findViewById(R.id.ago_jiexiao);
        listview = (ListViewForScrollView) findViewById(R.id.listview);
        imageViews = new ArrayList<ImageView>();
        mPullToRefreshView = (PullToRefreshView_no_more) findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        go_on.setOnClickListener(this);
        you_like_ll.setOnClickListener(this);
        star.setOnClickListener(this);

        dots = new ArrayList<View>();
        mScrollView = (ScrollChangeView) findViewById(R.id.scroll_view);
        mScrollView.addAlphaListener(this);
        lj_join.setOnClickListener(this);
        sd_share.setOnClickListener(this);
        see_all.setOnClickListener(this);
        pic_detail.setOnClickListener(this);
        ago_jiexiao.setOnClickListener(this);
        iv_share_background.setOnClickListener(this);
    }

    /**
     * Fades the title bar in as alpha rises and the plain icons out by the same amount. At 0 the
     * bar is invisible and the icons opaque; at 255 it is the reverse. At 100 the bar, divider and
     * background icons sit at 100 while back, share and menu drop to 155.
     */
    @Override
    public void onScrollAlpha(int alpha) {
        titleTv.setTextColor(Color.argb(alpha, 0, 0, 0));
        ExtendUtils.setViewAlpha(alpha, titleView, headerDivider);
        ExtendUtils.setImageAlpha(255 - alpha, back, share, function);
        ExtendUtils
                .setImageAlpha(alpha, backGround, shareBackground, functionBackground);
    }

    /**
     * Request behind pull-down refresh. It uses the same endpoint and signed fields as the first
     * load, but its reply refreshes only the three buyer slots, subtitle and in-progress counters.
     * Photos, join info and the participant list are not reloaded.
     */
    class TestNetwork_detail_update implements INetwork {
        public Map<String, Object> getSubmitData() {
            Map<String, Object> datas = new HashMap<String, Object>();
            String url = "https://api.shop.example/activity/continue_shop";
            ArrayList<NetEntiites> entries = new ArrayList<>();
            // Stored login values. When none are stored, an empty string is sent for both uid and
            // sign.
            SharedPreferences sp = getSharedPreferences("uid_user",
                    Context.MODE_APPEND);
            NetEntiites entry = new NetEntiites("aid",
                    intent.getStringExtra("aid"));
            NetEntiites entry1 = new NetEntiites("sign", sp
                    .getString("sign", ""));
            NetEntiites entry2 = new NetEntiites("uid", sp
                    .getString("uid", ""));
            // The signature is computed only from this map, so a field added to entries must also
            // be added here to be covered by it.
            HashMap<String, Object> params = new HashMap<>();
            params.put("aid", intent.getStringExtra("aid"));
            params.put("uid", sp.getString("uid", ""));
            params.put("sign", sp.getString("sign", ""));
            NetEntiites entry3 = new NetEntiites("signature", SignatureTools
                    .md5Hash(params));
            entries.add(entry);
            entries.add(entry1);
            entries.add(entry2);
            entries.add(entry3);
            // The returned map carries the endpoint under "url" and the ordered field list under
            // "entries".
            datas.put("url", url);
            datas.put("entries", entries);
            return datas;
        }

        public String result(String result) {
            try {
                JSONObject jj = new JSONObject(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                // A missing required key throws JSONException, which skips every update after it,
                // including the header refresh completion below.
                JSONObject js = new JSONObject(result);
                JSONObject jss = js.getJSONObject("data");
                String status = jss.getString("status");
                JSONObject jss_info = jss.getJSONObject("goods_info");
                JSONObject js_a = jss_info.getJSONObject("info");
                js_a.getString("title");
                id = js_a.getString("id");
                System.out.println("titlts---->" + title);
                String subtitles = js_a.getString("subtitle");
                jss_info.getJSONArray("photo_list");
                JSONObject jsss_info = jss.getJSONObject("info");
                aid = jsss_info.getString("aid");
                price = jss.getString("price");
                // A buyer slot is filled only when its value is a JSON object. A JSON null, array
                // or string leaves that slot's views and fields as they were.
                if (jss.has("most")) {
                    if (jss.get("most") instanceof JSONObject) {
                        JSONObject js_most = jss.getJSONObject("most");
                        // Each field is overwritten only when its key is present, so a missing key
                        // keeps the value from an earlier reply.
                        if (js_most.has("avatar"))
                            avatar_most = js_most.getString("avatar");
                        if (js_most.has("nickname"))
                            nickname_most = js_most.getString("nickname");
                        if (js_most.has("count"))
                            count_most = js_most.getString("count");
                        if (js_most.has("uid"))
                            uid_most = js_most.getString("uid");
                        Picasso.with(NoBuyNewDetailActivity.this)
                                .load("http://img.shop.example/" + avatar_most)
                                .placeholder(R.drawable.small)
                                .into(local_tyrant);
                        local_tyrant_tv.setText(nickname_most);
                        local_tyrant_tv.setTextColor(local_tyrant_tv
                                .getResources().getColor(R.color.blue));
                        local_tyrant_nunber.setText(count_most);
                        // The listener reads the fields at tap time, so it opens the profile of
                        // the most recently parsed buyer.
                        local_tyrant.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(
                                        NoBuyNewDetailActivity.this,
                                        UserDetailActivity.class);
                                intent.putExtra("nikename", nickname_most);
                                intent.putExtra("pic", "http://img.shop.example/"
                                        + avatar_most);
                                intent.putExtra("uid", uid_most);
                                startActivity(intent);
                            }
                        });
                    }
                }
                // Same handling for the first buyer, shown in the sofa_jun views.
                if (jss.has("first")) {
                    if (jss.get("first") instanceof JSONObject) {
                        JSONObject js_first = jss.getJSONObject("first");
                        if (js_first.has("avatar"))
                            avatar_first = js_first.getString("avatar");
                        if (js_first.has("nickname"))
                            nickname_first = js_first.getString("nickname");
                        if (js_first.has("uid"))
                            uid_first = js_first.getString("uid");
                        Picasso.with(NoBuyNewDetailActivity.this)
                                .load("http://img.shop.example/" + avatar_first)
                                .placeholder(R.drawable.small)
                                .into(sofa_jun);
                        sofa_jun_tv.setText(nickname_first);
                        sofa_jun_tv.setTextColor(sofa_jun_tv.getResources()
                                .getColor(R.color.blue));
                        sofa_jun.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(
                                        NoBuyNewDetailActivity.this,
                                        UserDetailActivity.class);
                                intent.putExtra("nikename", nickname_first);
                                intent.putExtra("pic",
                                        "http://img.shop.example/" + avatar_first);
                                intent.putExtra("uid", uid_first);
                                startActivity(intent);
                            }
                        });
                    }
                }
                // Same handling for the last buyer, shown in the nclusion_trails views.
                if (jss.has("last")) {
                    if (jss.get("last") instanceof JSONObject) {
                        JSONObject js_last = jss.getJSONObject("last");
                        if (js_last.has("avatar"))
                            avatar_last = js_last.getString("avatar");
                        if (js_last.has("nickname"))
                            nickname_last = js_last.getString("nickname");
                        if (js_last.has("uid"))
                            uid_last = js_last.getString("uid");
                        Picasso.with(NoBuyNewDetailActivity.this)
                                .load("http://img.shop.example/" + avatar_last)
                                .placeholder(R.drawable.small)
                                .into(nclusion_trails);
                        nclusion_trails_tv.setText(nickname_last);
                        nclusion_trails_tv.setTextColor(nclusion_trails_tv
                                .getResources().getColor(R.color.blue));
                        nclusion_trails.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(
                                        NoBuyNewDetailActivity.this,
                                        UserDetailActivity.class);
                                intent.putExtra("nikename", nickname_last);
                                intent.putExtra("pic", "http://img.shop.example/"
                                        + avatar_last);
                                intent.putExtra("uid", uid_last);
                                startActivity(intent);
                            }
                        });
                    }
                }
                // Status "1" is the in-progress state, and only it carries progress and counts.
                if (status.equals("1")) {
                    defaults = jss.getString("defaults");
                    rl.setVisibility(View.VISIBLE);
                    no_pb.setVisibility(View.VISIBLE);
                    button.setVisibility(View.VISIBLE);
                    button_two.setVisibility(View.GONE);
                    type.setText("进行中");
                    String progresss = jsss_info.getString("progress");
                    String need_counts = jsss_info.getString("need_count");
                    String now_counts = jsss_info.getString("now_count");
                    stocks = jsss_info.getString("issue");
                    stock.setText(stocks);
                    // Progress is parsed as a float and truncated, so "45.8" shows as 45.
                    float fa = Float.parseFloat(progresss);
                    pb.setProgress((int) fa);
                    need_count.setText("总需" + need_counts);
                    // Remaining is need minus now. Need 100 and now 37 show 63, and max becomes 63
                    // while max_number becomes 100.
                    now_count.setText("剩余"
                            + (Long.parseLong(need_counts) - Long
                            .parseLong(now_counts)));
                    max = Long.parseLong(need_counts)
                            - Long.parseLong(now_counts);
                    max_number = Long.parseLong(need_counts);
                    announce.setVisibility(View.GONE);
                }
                subtitle.setText(subtitles);
                if (mPullToRefreshView != null) {
                    mPullToRefreshView.onHeaderRefreshComplete();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * First load of the screen. It parses the whole detail reply, fills every section, builds the
     * photo pager and starts the participant list.
     */
    class TestNetwork_detail implements INetwork {
        public Map<String, Object> getSubmitData() {
            Map<String, Object> datas = new HashMap<String, Object>();
            String url = "https://api.shop.example/activity/continue_shop";
            ArrayList<NetEntiites> entries = new ArrayList<>();
            SharedPreferences sp = getSharedPreferences("uid_user",
                    Context.MODE_APPEND);
            NetEntiites entry = new NetEntiites("aid",
                    intent.getStringExtra("aid"));
            NetEntiites entry1 = new NetEntiites("sign", sp
                    .getString("sign", ""));
            NetEntiites entry2 = new NetEntiites("uid", sp
                    .getString("uid", ""));
            HashMap<String, Object> params = new HashMap<>();
            params.put("aid", intent.getStringExtra("aid"));
            params.put("uid", sp.getString("uid", ""));
            params.put("sign", sp.getString("sign", ""));
            NetEntiites entry3 = new NetEntiites("signature", SignatureTools
                    .md5Hash(params));
            entries.add(entry);
            entries.add(entry1);
            entries.add(entry2);
            entries.add(entry3);
            datas.put("url", url);
            datas.put("entries", entries);
            return datas;
        }

        /**
         * Parsing runs top to bottom in one try block, so the first missing required key stops all
         * later updates, including the photo pager and the list request.
         */
        public String result(String result) {
            try {
                JSONObject jj = new JSONObject(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                JSONObject js = new JSONObject(result);
                JSONObject jss = js.getJSONObject("data");
                String status = jss.getString("status");
                JSONObject jss_info = jss.getJSONObject("goods_info");
                JSONObject js_a = jss_info.getJSONObject("info");
                String titles = js_a.getString("title");
                id = js_a.getString("id");
                String subtitles = js_a.getString("subtitle");
                JSONArray js_photo_list = jss_info.getJSONArray("photo_list");
                qi_number.setVisibility(View.VISIBLE);
                // Read only to check whether a user id is stored, which decides whether join_info
                // is parsed at all.
                SharedPreferences sp = getSharedPreferences("uid_user",
                        Context.MODE_APPEND);
                if (jss.has("most")) {
                    if (jss.get("most") instanceof JSONObject) {
                        JSONObject js_most = jss.getJSONObject("most");
                        if (js_most.has("avatar"))
                            avatar_most = js_most.getString("avatar");
                        if (js_most.has("nickname"))
                            nickname_most = js_most.getString("nickname");
                        if (js_most.has("count"))
                            count_most = js_most.getString("count");
                        if (js_most.has("uid"))
                            uid_most = js_most.getString("uid");
                        Picasso.with(NoBuyNewDetailActivity.this)
                                .load("http://img.shop.example/" + avatar_most)
                                .placeholder(R.drawable.small)
                                .into(local_tyrant);
                        local_tyrant_tv.setText(nickname_most);
                        local_tyrant_tv.setTextColor(local_tyrant_tv
                                .getResources().getColor(R.color.blue));
                        local_tyrant_nunber.setText(count_most);
                        local_tyrant.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(
                                        NoBuyNewDetailActivity.this,
                                        UserDetailActivity.class);
                                intent.putExtra("nikename", nickname_most);
                                intent.putExtra("pic", "http://img.shop.example/"
                                        + avatar_most);
                                intent.putExtra("uid", uid_most);
                                startActivity(intent);
                            }
                        });
                    }
                }
                if (jss.has("first")) {
                    if (jss.get("first") instanceof JSONObject) {
                        JSONObject js_first = jss.getJSONObject("first");
                        if (js_first.has("avatar"))
                            avatar_first = js_first.getString("avatar");
                        if (js_first.has("nickname"))
                            nickname_first = js_first.getString("nickname");
                        if (js_first.has("uid"))
                            uid_first = js_first.getString("uid");
                        Picasso.with(NoBuyNewDetailActivity.this)
                                .load("http://img.shop.example/" + avatar_first)
                                .placeholder(R.drawable.small)
                                .into(sofa_jun);
                        sofa_jun_tv.setText(nickname_first);
                        sofa_jun_tv.setTextColor(sofa_jun_tv.getResources()
                                .getColor(R.color.blue));
                        sofa_jun.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(
                                        NoBuyNewDetailActivity.this,
                                        UserDetailActivity.class);
                                intent.putExtra("nikename", nickname_first);
                                intent.putExtra("pic",
                                        "http://img.shop.example/" + avatar_first);
                                intent.putExtra("uid", uid_first);
                                startActivity(intent);
                            }
                        });
                    }
                }
                if (jss.has("last")) {
                    if (jss.get("last") instanceof JSONObject) {
                        JSONObject js_last = jss.getJSONObject("last");
                        if (js_last.has("avatar"))
                            avatar_last = js_last.getString("avatar");
                        if (js_last.has("nickname"))
                            nickname_last = js_last.getString("nickname");
                        if (js_last.has("uid"))
                            uid_last = js_last.getString("uid");
                        Picasso.with(NoBuyNewDetailActivity.this)
                                .load("http://img.shop.example/" + avatar_last)
                                .placeholder(R.drawable.small)
                                .into(nclusion_trails);
                        nclusion_trails_tv.setText(nickname_last);
                        nclusion_trails_tv.setTextColor(nclusion_trails_tv
                                .getResources().getColor(R.color.blue));
                        nclusion_trails.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(
                                        NoBuyNewDetailActivity.this,
                                        UserDetailActivity.class);
                                intent.putExtra("nikename", nickname_last);
                                intent.putExtra("pic", "http://img.shop.example/"
                                        + avatar_last);
                                intent.putExtra("uid", uid_last);
                                startActivity(intent);
                            }
                        });
                    }
                }

                // Join info is read only for a stored uid. A missing join_info then throws and
                // ends parsing before aid, price and the status sections are filled.
                if (!sp.getString("uid", "").equals("")) {
                    JSONObject ss = jss.getJSONObject("join_info");
                    String count = ss.getString("count");
                    // An empty count means the user has not joined this issue, so the not-joined
                    // text is shown instead of the number row.
                    if (count.equals("")) {
                        join_tv.setVisibility(View.VISIBLE);
                    } else {
                        JSONArray numbers = ss.getJSONArray("number");
                        join_ll.setVisibility(View.VISIBLE);
                        join_tv.setVisibility(View.GONE);
                        counts.setText(count);
                        // Shows at most two numbers. With exactly one, the second slot is blanked
                        // and omit is hidden. An empty number array throws on index 0 and skips
                        // the rest of this reply.
                        if (numbers.length() > 1) {

                            number_one.setText(numbers.getString(0));
                            number_two.setText(numbers.getString(1));
                        } else {
                            number_one.setText(numbers.getString(0));
                            number_two.setText("");
                            omit.setVisibility(View.GONE);
                            omit.setVisibility(View.GONE);
                        }
                    }
                }
                // aid and price are read after the join info, so they stay unset when that block
                // throws.
                JSONObject jsss_info = jss.getJSONObject("info");
                aid = jsss_info.getString("aid");
                price = jss.getString("price");

                if (status.equals("1")) {
                    defaults = jss.getString("defaults");
                    rl.setVisibility(View.VISIBLE);
                    no_pb.setVisibility(View.VISIBLE);
                    button.setVisibility(View.VISIBLE);
                    button_two.setVisibility(View.GONE);
                    type.setVisibility(View.VISIBLE);
                    type.setText("进行中");
                    String progresss = jsss_info.getString("progress");
                    String need_counts = jsss_info.getString("need_count");
                    String now_counts = jsss_info.getString("now_count");
                    stocks = jsss_info.getString("issue");
                    jsss_info.getString("create_time");
                    // create_time is in seconds since the epoch; multiplying by 1000 gives the
                    // milliseconds Date expects.
                    String cr_time = jsss_info.getString("create_time");

                    SimpleDateFormat sf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Date da = new Date(Long.parseLong(cr_time) * 1000L);
                    // This start time is replaced by the first participant's time once the list
                    // reply arrives with at least one row.
                    start.setText(sf.format(da));
                    // The issue is written with commit, which writes before returning, and only
                    // then is the message posted. The list request reads issue_listview from these
                    // preferences when it builds its fields.
                    SharedPreferences sp_issue = getSharedPreferences("issuess",
                            Context.MODE_APPEND);
                    SharedPreferences.Editor editor = sp_issue.edit();
                    editor.putString("issue_listview", stocks);
                    editor.commit();
                    // The list is also requested again after the pager is built, so a status "1"
                    // reply queues two first-page list requests.
                    handler_listview.sendEmptyMessage(0);
                    stock.setText(stocks);
                    float fa = Float.parseFloat(progresss);
                    pb.setProgress((int) fa);
                    need_count.setText("总需" + need_counts);
                    now_count.setText("剩余"
                            + (Long.parseLong(need_counts) - Long
                            .parseLong(now_counts)));
                    max = Long.parseLong(need_counts)
                            - Long.parseLong(now_counts);
                    max_number = Long.parseLong(need_counts);
                    announce.setVisibility(View.GONE);
                } else if (status.equals("2")) {
                    type.setText("待揭晓");
                    button.setVisibility(View.GONE);
                    button_two.setVisibility(View.VISIBLE);
                } else if (status.equals("3")) {
                    type.setText("已揭晓");
                    button.setVisibility(View.GONE);
                    button_two.setVisibility(View.VISIBLE);
                    // These locals shadow the fields of the same names, which is why the qualified
                    // NoBuyNewDetailActivity.this form is used below. count has no local twin here
                    // and resolves to the field.
                    String avatar = jsss_info.getString("avatar");
                    String nickname = jsss_info.getString("nickname");
                    String ip = jsss_info.getString("ip");
                    String count_info = jsss_info.getString("count");
                    String know_time = jsss_info.getString("know_time");
                    String lucky_number = jsss_info.getString("lucky_number");

                    @SuppressWarnings("deprecation")
                    ImageLoaderConfiguration config = ImageLoaderConfiguration
                            .createDefault(NoBuyNewDetailActivity.this);
                    // The winner avatar goes through the Universal Image Loader singleton, while
                    // every other image uses Picasso.
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage("http://img.shop.example/"
                            + avatar, pic_tx);
                    NoBuyNewDetailActivity.this.nickname.setText(nickname);
                    count.setText(count_info);
                    NoBuyNewDetailActivity.this.know_time.setText(know_time);
                    NoBuyNewDetailActivity.this.lucky_number
                            .setText(lucky_number);
                    NoBuyNewDetailActivity.this.ip.setText(ip);
                    rl.setVisibility(View.GONE);
                    no_pb.setVisibility(View.GONE);
                    announce.setVisibility(View.VISIBLE);

                }
                title.setText(titles);
                subtitle.setText(subtitles);
                // Relative photo paths become full URLs on the image host and are appended.
                for (int i = 0; i < js_photo_list.length(); i++) {
                    String phone_default = js_photo_list.getString(i);
                    String phone = "http://img.shop.example/" + phone_default;
                    data_photo_list.add(phone);
                }
                // One ImageView per URL, with Picasso loading into it asynchronously and the
                // placeholder showing until the image arrives.
                for (int i = 0; i < data_photo_list.size(); i++) {
                    ImageView img = new ImageView(NoBuyNewDetailActivity.this);
                    Picasso.with(NoBuyNewDetailActivity.this)
                            .load(data_photo_list.get(i))
                            .placeholder(R.drawable.small).into(img);
                    imageViews.add(img);
                }
                // Requests the list for every status. For "2" and "3" the issue sent is whatever
                // issue_listview holds from an earlier reply, or empty.
                handler_listview.sendEmptyMessage(0);
                // The adapter is set only after both photo lists are filled, so getCount and
                // instantiateItem agree.
                viewpager.setAdapter(new MyAdapter());
                viewpager.setOnPageChangeListener(new MyPageChangeListener());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Serves the ImageViews built in the detail reply; no view is created here.
     */
    private class MyAdapter extends PagerAdapter {
        public int getCount() {
            return data_photo_list.size();
        }

        /**
         * Adds the stored view for the position to the pager and returns that same view as the
         * page key.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(imageViews.get(arg1));
            return imageViews.get(arg1);
        }

        /**
         * Removes the view so it can be added again later, because a view can have only one
         * parent.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);

        }

        /**
         * Identity comparison works because instantiateItem returns the view itself as the key.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {

            // Returning null means the pager saves no adapter state.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }

        @Override
        public void finishUpdate(View arg0) {

        }
    }

    /**
     * Records the selected photo position in currentItem and oldPosition; nothing else reacts to
     * page changes.
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        private int oldPosition = 0;

        public void onPageScrollStateChanged(int arg0) {

        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        public void onPageSelected(int position) {

            currentItem = position;
            oldPosition = position;

        }

    }

    /**
     * Pull-down reloads detail fields only, and the reply calls onHeaderRefreshComplete.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView_no_more view) {
        TestNetwork_detail_update tt = new TestNetwork_detail_update();
        IsNetNoS.submit(this, tt);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView_no_more view) {
        // The page is advanced before submitting because getSubmitData reads the field when it
        // builds the request. The first pull after loading asks for page 2, the next for page 3.
        page++;
        TestNetwork_listview_more tt = new TestNetwork_listview_more();
        IsNetNoS.submit(this, tt);


    }

    /**
     * First-page request for the participant list, submitted through handler_listview. Its reply
     * replaces the whole list and installs a new adapter.
     */
    class TestNetwork_listview implements INetwork {
        public Map<String, Object> getSubmitData() {
            Map<String, Object> datas = new HashMap<String, Object>();
            String url = "http://api.shop.example/activity/join_list";
            ArrayList<NetEntiites> entries = new ArrayList<>();
            // The issue comes from the preferences the detail reply wrote, not from a field, so
            // the detail reply must have stored it first.
            SharedPreferences sps = getSharedPreferences("issuess",
                    Context.MODE_APPEND);
            NetEntiites entry = new NetEntiites("aid",
                    intent.getStringExtra("aid"));
            NetEntiites entry1 = new NetEntiites("issue", sps
                    .getString("issue_listview", ""));
            // Sends the current page field, which nothing here resets. After footer pulls it asks
            // for that later page.
            NetEntiites entry2 = new NetEntiites("page", page + "");
            NetEntiites entry3 = new NetEntiites("limit", "10");
            HashMap<String, Object> params = new HashMap<>();
            params.put("aid", intent.getStringExtra("aid"));
            params.put("issue", sps.getString("issue_listview", ""));
            params.put("page", page + "");
            params.put("limit", "10");
            NetEntiites entry4 = new NetEntiites("signature", SignatureTools
                    .md5Hash(params));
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
                // This is the activity's row list, not the local map of the same name in
                // getSubmitData. Clearing it first makes this reply a full replacement.
                datas.clear();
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
                    System.out.println("nickname---->" + nickname);
                    CanYuJiLunEnities cyje = new CanYuJiLunEnities();
                    cyje.setHead_pic("http://img.shop.example/" + avatar);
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
            // When at least one row exists, the start text shows the first row's create time.
            if (datas != null) {
                if (datas.size() != 0) {
                    start.setText(datas.get(0).getTime());
                }
            }
            // A fresh adapter is installed on every first-page reply, and the load-more reply
            // depends on it existing.
            cyja = new CanYuJiLunAdapter(NoBuyNewDetailActivity.this, datas);
            listview.setAdapter(cyja);
            if (mPullToRefreshView != null) {
                mPullToRefreshView.onFooterRefreshComplete();
            }
            return null;
        }

    }

    /**
     * Next-page request built exactly like the first-page one but with the advanced page number.
     * Its reply appends rows instead of replacing them.
     */
    class TestNetwork_listview_more implements INetwork {
        public Map<String, Object> getSubmitData() {
            Map<String, Object> datas = new HashMap<String, Object>();
            String url = "http://api.shop.example/activity/join_list";
            ArrayList<NetEntiites> entries = new ArrayList<>();
            SharedPreferences sps = getSharedPreferences("issuess",
                    Context.MODE_APPEND);
            NetEntiites entry = new NetEntiites("aid",
                    intent.getStringExtra("aid"));
            NetEntiites entry1 = new NetEntiites("issue", sps
                    .getString("issue_listview", ""));
            NetEntiites entry2 = new NetEntiites("page", page + "");
            NetEntiites entry3 = new NetEntiites("limit", "10");
            HashMap<String, Object> params = new HashMap<>();
            params.put("aid", intent.getStringExtra("aid"));
            params.put("issue", sps.getString("issue_listview", ""));
            params.put("page", page + "");
            params.put("limit", "10");
            NetEntiites entry4 = new NetEntiites("signature", SignatureTools
                    .md5Hash(params));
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
                // Rows from this page are added after the existing ones in datas, the list passed
                // to the adapter's constructor.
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
                    System.out.println("nickname---->" + nickname);
                    CanYuJiLunEnities cyje = new CanYuJiLunEnities();
                    cyje.setHead_pic("http://img.shop.example/" + avatar);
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
            // 详情或第一页的回复还没到时还没有列表的adapter
            if (cyja != null) {
                cyja.notifyDataSetChanged();
            }
            // Runs whether or not parsing succeeded, so the footer spinner always stops.
            if (mPullToRefreshView != null) {
                mPullToRefreshView.onFooterRefreshComplete();
            }
            return null;
        }

    }

    /**
     * 设置选中效果
     *
     * @param i
     */
    private void setSelect(int i) {
        // Switches the recommendation area between the two tab fragments. Both are hidden and both
        // labels reset, then the chosen one is added on first use or shown, and its label turns
        // red with its underline visible. Any i other than 0 or 1 commits with both hidden and
        // neither highlighted.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // 隐藏所有Fragment
        hideFragment(transaction);
        clean();
        switch (i) {
            case 0:
                if (hf == null) {
                    hf = new GoBuyFragment();
                    // Added into you_like_content only once; later selections just show it.
                    transaction.add(R.id.you_like_content, hf);
                } else {
                    transaction.show(hf);
                }
                canuse_rt.setTextColor(canuse_rt.getResources().getColor(
                        R.color.red));
                top_view.setVisibility(View.VISIBLE);
                break;
            case 1:
                if (ff == null) {
                    ff = new YouLikeFragment();
                    transaction.add(R.id.you_like_content, ff);
                } else {
                    transaction.show(ff);
                }
                you_like_tv.setTextColor(you_like_tv.getResources().getColor(
                        R.color.red));
                you_view.setVisibility(View.VISIBLE);
                break;

        }
        // commit schedules the transaction to run on the main thread rather than applying it
        // immediately.
        transaction.commit();

    }

    /**
     * 隐藏Fragment
     *
     * @param transaction
     */
    private void hideFragment(FragmentTransaction transaction) {
        // The null checks skip fragments that have not been created yet.
        if (hf != null) {
            transaction.hide(hf);
        }
        if (ff != null) {
            transaction.hide(ff);
        }
    }

    /**
     * Resets both tab labels to black and hides both underlines, so exactly one can be highlighted
     * afterwards.
     */
    public void clean() {
        canuse_rt.setTextColor(canuse_rt.getResources().getColor(R.color.black));
        top_view.setVisibility(View.GONE);
        you_like_tv.setTextColor(you_like_tv.getResources().getColor(
                R.color.black));
        you_view.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        // One dispatcher for every registered view, keyed on the view's id.
        switch (v.getId()) {
            case R.id.li_join:
                // Fetches the remaining count again in the background. Its reply stores it under
                // "max" in the "pay" preferences, separately from the writes below.
                TestNetwork_detail_new tt = new TestNetwork_detail_new();
                IsNetNoS.submit(NoBuyNewDetailActivity.this, tt);
                // Stores the purchase context in the "pay" preferences: activity id, issue, price,
                // defaults and total count.
                SharedPreferences sps = getSharedPreferences("pay",
                        Context.MODE_APPEND);
                SharedPreferences sp_issue = getSharedPreferences("issuess",
                        Context.MODE_APPEND);
                SharedPreferences.Editor editor = sps.edit();
                editor.putString("aid_pay", intent.getStringExtra("aid"));
                // The issue comes from the issuess preferences, so it is empty until a status "1"
                // detail reply has stored one.
                editor.putString("issue_pay", sp_issue.getString(
                        "issue_listview", ""));
                editor.putString("price", price);
                editor.putString("defaults", defaults);
                editor.putLong("max_number", max_number);
                editor.commit();
                // The is_seven extra picks which popup is shown. Both are placed at the bottom
                // centre of the window that holds lj_join.
                if (intent.getBooleanExtra("is_seven", false) == true) {
                    SignPopupSevenWindow popupWindow = new SignPopupSevenWindow(
                            NoBuyNewDetailActivity.this, intent.getBooleanExtra(
                            "is_seven", false));
                    popupWindow.showAtLocation(lj_join, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    SignPopupWindow popupWindow = new SignPopupWindow(
                            NoBuyNewDetailActivity.this);
                    popupWindow.showAtLocation(lj_join, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
            case R.id.see_all:
                Intent see_all = new Intent(NoBuyNewDetailActivity.this,
                        WebViewActivity.class);
                // WebView h5链接地址
                see_all.putExtra("url",
                        "http://www.shop.example/wap/app/join_detail");
                // stocks and aid are filled by the detail reply, so a tap before it arrives sends
                // null.
                see_all.putExtra("issue", stocks);
                see_all.putExtra("aid", aid);
                see_all.putExtra("user", false);
                see_all.putExtra("title", "参与记录");
                startActivity(see_all);
                break;
            case R.id.pic_detail:
                Intent pic_detail = new Intent(NoBuyNewDetailActivity.this,
                        WebViewActivity.class);
                // WebView h5链接地址
                pic_detail.putExtra("url",
                        "http://www.shop.example/wap/app/goods_details");
                pic_detail.putExtra("good_id", id);
                pic_detail.putExtra("title", "图文详情");
                startActivity(pic_detail);
                break;
            case R.id.sd_share:
                // This local intent shadows the field up to the end of the switch; the buy case
                // above still uses the field.
                Intent intent = new Intent(NoBuyNewDetailActivity.this,
                        NewestShaiDanActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                break;
            case R.id.ago_jiexiao:
                Intent ago = new Intent(NoBuyNewDetailActivity.this,
                        WebViewActivity.class);
                ago.putExtra("url", "http://www.shop.example/wap/app/past");
                ago.putExtra("aid", aid);
                ago.putExtra("title", "往期揭晓");
                startActivity(ago);
                break;
            case R.id.pic_tx:
                Intent intent_detail = new Intent(NoBuyNewDetailActivity.this,
                        UserDetailActivity.class);
                startActivity(intent_detail);
                break;
            case R.id.star:
                Intent intent_satr = new Intent(NoBuyNewDetailActivity.this,
                        WebViewActivity.class);
                // WebView h5链接地址
                intent_satr.putExtra("url",
                        "http://www.shop.example/wap/app/list_notice");
                intent_satr.putExtra("title", "上榜特权");
                startActivity(intent_satr);
                break;

            case R.id.go_on:
                // The two tab headers switch the fragments directly, independent of the
                // first-scroll selection.
                setSelect(0);
                break;
            case R.id.you_like_ll_aa:
                setSelect(1);
                break;
            case R.id.tv_ticket_background:
                // The title bar's back background closes the screen.
                finish();
                break;
            case R.id.iv_share_background:
                SharedPreferences.Editor ed_wel = getSharedPreferences(
                        Constant.SP,
                        MODE_PRIVATE).edit();
                // Clears the welcome flag with apply, which writes in the background, then returns
                // to MainActivity.
                ed_wel.putBoolean("is_wel_show", false);
                ed_wel.apply();
                Intent intent_home = new Intent(
                        NoBuyNewDetailActivity.this,
                        MainActivity.class);
                // With CLEAR_TOP, if MainActivity is already in the task, the activities above it
                // are closed instead of another copy being stacked on top.
                intent_home
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_home);
                finish();
                break;

            default:
                break;
        }

    }
    /**
     * The same signed detail request as the first load, sent by the buy button. Its reply only
     * updates the remaining count kept in the "pay" preferences.
     */
    class TestNetwork_detail_new implements INetwork {
        public Map<String, Object> getSubmitData() {
            Map<String, Object> datas = new HashMap<String, Object>();
            String url = "https://api.shop.example/activity/continue_shop";
            ArrayList<NetEntiites> entries = new ArrayList<>();
            SharedPreferences sp = getSharedPreferences("uid_user",
                    Context.MODE_APPEND);
            NetEntiites entry = new NetEntiites("aid",
                    intent.getStringExtra("aid"));
            NetEntiites entry1 = new NetEntiites("sign", sp
                    .getString("sign", ""));
            NetEntiites entry2 = new NetEntiites("uid", sp
                    .getString("uid", ""));
            HashMap<String, Object> params = new HashMap<>();
            params.put("aid", intent.getStringExtra("aid"));
            params.put("uid", sp.getString("uid", ""));
            params.put("sign", sp.getString("sign", ""));
            NetEntiites entry3 = new NetEntiites("signature", SignatureTools
                    .md5Hash(params));
            entries.add(entry);
            entries.add(entry1);
            entries.add(entry2);
            entries.add(entry3);
            datas.put("url", url);
            datas.put("entries", entries);
            return datas;
        }

        public String result(String result) {
            try {
                JSONObject js = new JSONObject(result);
                JSONObject jss = js.getJSONObject("data");
                // info is read before status, so a reply without it throws and nothing is stored.
                JSONObject jss_info = jss.getJSONObject("info");
                String status = jss.getString("status");
                // Only an in-progress reply stores max. For need 200 and now 150 it writes 50.
                if (status.equals("1")) {
                    String need_counts = jss_info.getString("need_count");
                    String now_counts = jss_info.getString("now_count");
                    SharedPreferences sp = getSharedPreferences("pay",
                            Context.MODE_APPEND);
                    SharedPreferences.Editor edit = sp.edit();
                    long max=Long.parseLong(need_counts) - Long
                            .parseLong(now_counts);
                    edit.putLong("max",max);
                    edit.commit();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
