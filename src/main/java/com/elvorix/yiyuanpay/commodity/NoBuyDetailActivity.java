/*
 * Shows one round of a commodity activity, picked by the aid and issue extras of the launching
 * intent, and switches its layout among three server states: in progress, waiting to be revealed,
 * and revealed. On creation it sends a signed detail request and a signed first page of
 * participation records. Each INetwork inner class builds its url and parameter list in
 * getSubmitData and parses the JSON reply in result, writing into shared fields and views. In the
 * waiting state a background thread counts down in ten millisecond ticks and posts each tick to
 * handler. At zero, a results request fills the revealed panel through handler_uodate. Scroll
 * callbacks cross-fade the header, and taps open web pages, user pages or the purchase popup,
 * which reads values written to the "pay" preferences.
 */
package com.elvorix.yiyuanpay.commodity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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

import com.squareup.picasso.Picasso;
import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.activity.MainActivity;
import com.elvorix.yiyuanpay.activity.NewestShaiDanActivity;
import com.elvorix.yiyuanpay.activity.TendencychartActivity;
import com.elvorix.yiyuanpay.activity.WebViewActivity;
import com.elvorix.yiyuanpay.adapter.CanYuJiLunAdapter;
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

public class NoBuyDetailActivity extends FragmentActivity implements PullToRefreshView_no_more.OnHeaderRefreshListener, PullToRefreshView_no_more.OnFooterRefreshListener, View.OnClickListener, AlphaListener {
    private TextView dwon_time;
    private Button hot_join;
    /**
     * Static so other screens can reach it; any message sent to it finishes the activity. onCreate
     * assigns a new handler each time, so it points at the most recently created instance.
     */
    public static Handler finishs;
    private int[] imageResId;
    // 商品图片视图集合
    private ArrayList<ImageView> imageViews;
    private List<View> dots;
    private DisallowParentTouchViewPager viewpager;
    // 当前选中的page
    private int currentItem = 0;
    private View you_view, top_view;
    private GoBuyFragment hf;
    private YouLikeFragment ff;
    private Intent intent;
    private TextView title, subtitle;
    private TextView canuse_rt;
    private TextView you_like_tv;
    private LinearLayout you_like_ll, go_on;
    private RelativeLayout scroll;
    private ImageView iv_share_background;
    private PullToRefreshView_no_more mPullToRefreshView;
    private TextView nclusion_trails_tv, local_tyrant_tv, sofa_jun_tv, local_tyrant_nunber, qi_number;
    private CircleImageView sofa_jun, local_tyrant, nclusion_trails;
    /**
     * Page number of the participation list, starting at 1. onFooterRefresh increments it before
     * requesting, and both list requests send its current value.
     */
    private int page = 1;
    /**
     * Rows shown by cyja. The first-page load clears and refills this list, and the load-more
     * request appends to it. The adapter keeps this same list object, so notifyDataSetChanged
     * picks up appended rows.
     */
    private ArrayList<CanYuJiLunEnities> datas = new ArrayList<CanYuJiLunEnities>();
    /**
     * Full image URLs of the product photos. Its size is the pager's page count, and imageViews is
     * filled in the same order, so index i of both lists refers to the same photo.
     */
    private ArrayList<String> data_photo_list = new ArrayList<String>();
    private ArrayList<String> data_id = new ArrayList<String>();
    private String[] names = {"Film", "Film", "Film", "Film", "Film", "Film", "Film", "Film", "Film", "Film", "Film",
            "Film"};
    private ListViewForScrollView listview;
    private TextView start;
    private LinearLayout inner;
    private TextView see_number, see_all, calculate, calculates;
    CanYuJiLunAdapter cyja;
    private LinearLayout star, winner_pic;
    private Button lj_join;
    private TextView counts, number_one, number_two, know_time, ip, omit;
    private LinearLayout join_ll, sd_share, ago_jiexiao;
    private ProgressBar no_pb;
    private ProgressBar pb;
    private LinearLayout pic_detail;
    private ImageView pic_tx;
    private TextView count, nickname, lucky_number;
    /**
     * aid taken from the detail response rather than from the intent. It is passed on to the
     * new-round, records, past-results and calculation pages.
     */
    private String aid;
    /**
     * Winner id passed as uid to the personal record page. It is set from lucky_uid when the
     * detail reports the revealed state, or from user_number when the results request finishes.
     */
    private String luck;
    private LinearLayout dwon_time_ll;
    private TextView join_tv, now_count, need_count;
    /**
     * Two bottom bars: button is shown only in the in-progress state, and button_two in the
     * waiting and revealed states.
     */
    private View button, button_two;
    private TextView see_all_jilu;

    /**
     * Last status string from a detail response: "1" in progress, "2" waiting, "3" revealed. It is
     * also forwarded to the all-records page.
     */
    String status = null;
    /**
     * Filled by TestNetwork_jiexiao.result and read by handler_uodate once the countdown has
     * ended.
     */
    String lucky_member = null, lucky_number_jiexiao = null, know_time_jiexiao = null,
            lucky_uid_count = null, lucky_ip = null, lucky_avatar = null;
    /**
     * Avatar, uid and count of the top buyer (most), the first buyer (first) and the last buyer
     * (last). They are kept as fields so the click listeners created in the detail parsers read
     * them when tapped.
     */
    String avatar_most = null, uid_most = null, avatar_first = null, uid_first = null, count_most = null, avatar_last = null, nickname_last = null, uid_last = null;
    private RelativeLayout rl;
    private LinearLayout announce;
    private TextView type;
    /**
     * Countdown in ticks of ten milliseconds. The worker thread decrements it and uses it as its
     * loop condition, and each detail parse in the waiting state resets it.
     */
    private long t;
    private Handler handler_set = new Handler() {
        public void handleMessage(android.os.Message msg) {


        }
    };
    private String min, miao, hs;


    /**
     * Switches the screen to the revealed layout using the lucky_* fields. The handler is created
     * as a field during construction on the main thread, so sendEmptyMessage from the results
     * parser runs these view updates there. The message content is ignored.
     */
    private Handler handler_uodate = new Handler() {
        public void handleMessage(android.os.Message msg) {
            type.setText("已揭晓");
            dwon_time_ll.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
            button_two.setVisibility(View.VISIBLE);


            // Avatar paths from the server are relative and get the image host prefixed. The
            // placeholder shows until the download finishes.
            Picasso.with(NoBuyDetailActivity.this).load("http://img.shop.example/" + lucky_avatar).placeholder(R.drawable.small).into(pic_tx);
            nickname.setText(lucky_member);
            count.setText(lucky_uid_count);
            know_time.setText(know_time_jiexiao);
            lucky_number.setText(lucky_number_jiexiao);
            ip.setText(lucky_ip);
            rl.setVisibility(View.GONE);
            no_pb.setVisibility(View.GONE);
            announce.setVisibility(View.VISIBLE);

        }
    };
    /**
     * Receives each countdown tick from the worker thread and renders it as
     * minutes:seconds:hundredths. When the tick is zero, it asks the server for the result
     * instead.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // t 以 10 毫秒为单位
            long t = (Long) msg.obj;
            // With ticks of 10 ms, one hour is 360000 ticks, one minute is 6000 and one second is
            // 100. Hours are dropped by the modulo, so the display wraps after 59:59:99.
            final long HOUR = 360000L;
            final long MINUTE = 6000L;
            final long SECOND = 100L;

            // Example: t = 12345 gives m = 12345 / 6000 = 2, s = 345 / 100 = 3 and ss = 45, shown
            // after padding as 02:03:45.
            int m = (int) ((t % HOUR) / MINUTE);//分
            int s = (int) ((t % MINUTE) / SECOND);//秒
            int ss = (int) (t % SECOND);//百分之一秒
            // Each part is padded to two digits so the text keeps a fixed width; for example, 7
            // becomes "07".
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
            // Positive ticks only update the text. The worker's last message carries 0, which
            // reaches the final branch and fires the results request.
            if (t > 0) {


                dwon_time.setText(min + ":" + miao + ":" + hs);
            } else if (t == 300) {
                dwon_time.setText("时间到了");
            } else if (t == 0) {

                // The worker posts 0 as its final tick, and that tick is what sends this request
                // when the countdown ends.
                TestNetwork_jiexiao tt = new TestNetwork_jiexiao();
                IsNetNoS.submit(NoBuyDetailActivity.this, tt);
            }

        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Title removal has to be requested before any content view is set, so it comes first in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // 透明状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // With a translucent status bar the layout draws underneath it. A white view as tall as
        // the status bar is therefore added at the top of the decor view to fill that strip.
        ViewGroup decorViewGroup = (ViewGroup) window.getDecorView();
        View statusBarView = new View(window.getContext());
        int statusBarHeight = getStatusBarHeight(window.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        params.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(statusBarView.getResources().getColor(R.color.withe));
        decorViewGroup.addView(statusBarView);
        setContentView(R.layout.activity_nobuydetail);
        finishs = new Handler() {
            public void handleMessage(Message msg) {
                finish();
                super.handleMessage(msg);
            }

            ;
        };
        // init must run before initHeader, because initHeader calls mScrollView.setHeaderView and
        // mScrollView is only looked up in init.
        init();
        initHeader();
        // The detail and the first page of records are requested independently. Both results write
        // the start label, so whichever finishes last decides its text.
        TestNetwork_detail tt = new TestNetwork_detail();
        TestNetwork_listview ttt = new TestNetwork_listview();
        IsNet.submit(NoBuyDetailActivity.this, tt);
        IsNetNoS.submit(NoBuyDetailActivity.this, ttt);

        // Returning false leaves the touch to the scroll view. On finger lift the scroll view
        // starts its stop-detection task, which later leads to onScrollStopped.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mScrollView.startScrollerTask();
                }
                return false;
            }
        });

        // The first time scrolling stops, the GoBuyFragment tab is created and selected. is_scroll
        // then stays false, so later stops do nothing.
        mScrollView.setOnScrollStoppedListener(new ScrollChangeView.OnScrollStoppedListener() {
            public void onScrollStopped() {
                if (is_scroll) {
                    setSelect(0);
                    is_scroll = false;
                }
            }
        });

    }

    /* 获取状态栏的高度 */
    private static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name. If the id is not found (0),
        // the height stays 0 and the filler view has no height.
        int statusBarHeight = 0;
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = res.getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    private View titleView;
    private TextView titleTv;
    private ImageView back;
    private ImageView backGround;
    private ImageView share;
    private ImageView shareBackground;
    private ImageView function;
    private ImageView functionBackground;
    private View headerDivider;

    /**
     * Binds the header views and sets the look for a page scrolled to the top. The header
     * background, divider and title text are transparent, the plain icons are opaque and their
     * background variants are hidden. onScrollAlpha later blends between these two sets.
     */
    private void initHeader() {
        hot_join = (Button) findViewById(R.id.hot_join);
        button = findViewById(R.id.button);
        button_two = findViewById(R.id.button_two);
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

        ExtendUtils.setViewAlpha(0, titleView, headerDivider);
        ExtendUtils.setImageAlpha(255, back, share, function);
        ExtendUtils.setImageAlpha(0, backGround, shareBackground, functionBackground);
        mScrollView.setHeaderView(this, viewpager);
        // Only the background variant of the back icon gets a click listener here; onClick
        // finishes the activity for it.
        backGround.setOnClickListener(this);
    }


    private ScrollChangeView mScrollView;
    private long max_number;
    private long max;

    private Handler mhandlers = new Handler();

    /**
     * Looks up every view and registers this activity as the click listener and the header refresh
     * listener. Each registered id is matched by a case in onClick.
     */
    private void init() {
        star = (LinearLayout) findViewById(R.id.star);
        winner_pic = (LinearLayout) findViewById(R.id.winner_pic);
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
        see_all_jilu = (TextView) findViewById(R.id.see_all_jilun);
        you_like_ll = (LinearLayout) findViewById(R.id.you_like_ll_aa);
        you_like_tv = (TextView) findViewById(R.id.you_like_tv);
        canuse_rt = (TextView) findViewById(R.id.canuse_rt);
        top_view = findViewById(R.id.top_view);
        you_view = findViewById(R.id.you_view);
        scroll = (RelativeLayout) findViewById(R.id.scroll);
        iv_share_background = (ImageView) findViewById(R.id.iv_share_background);
        inner = (LinearLayout) findViewById(R.id.inner);
        see_all = (TextView) findViewById(R.id.see_all);
        see_number = (TextView) findViewById(R.id.see_number);
        dwon_time = (TextView) findViewById(R.id.dwon_time);
        dwon_time_ll = (LinearLayout) findViewById(R.id.dwon_time_ll);
        hot_join = (Button) findViewById(R.id.hot_join);

        pic_tx = (ImageView) findViewById(R.id.pic_tx);
        nickname = (TextView) findViewById(R.id.nickname);
        ip = (TextView) findViewById(R.id.ip);
        count = (TextView) findViewById(R.id.count);
        know_time = (TextView) findViewById(R.id.konw_time);
        omit = (TextView) findViewById(R.id.omit);
        rl = (RelativeLayout) findViewById(R.id.rl);
        no_pb = (ProgressBar) findViewById(R.id.no_pb);
        announce = (LinearLayout) findViewById(R.id.announce);
        lucky_number = (TextView) findViewById(R.id.lucky_number);
        calculate = (TextView) findViewById(R.id.calculate);
        calculates = (TextView) findViewById(R.id.calculates);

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
        // pb and no_pb are the same view. Progress set through pb therefore appears in the bar
        // whose visibility is toggled through no_pb.
        pb = (ProgressBar) findViewById(R.id.no_pb);
        // The launching intent supplies the aid and issue extras used by every request and by
        // several follow-on pages.
        intent = getIntent();
        lj_join = (Button) findViewById(R.id.li_join);
        pic_detail = (LinearLayout) findViewById(R.id.pic_detail);
        sd_share = (LinearLayout) findViewById(R.id.sd_share);
        ago_jiexiao = (LinearLayout) findViewById(R.id.ago_jiexiao);
        listview = (ListViewForScrollView) findViewById(R.id.listview);
        imageViews = new ArrayList<ImageView>();

        mPullToRefreshView = (PullToRefreshView_no_more) findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        dots = new ArrayList<View>();

        go_on.setOnClickListener(this);
        you_like_ll.setOnClickListener(this);
        see_all_jilu.setOnClickListener(this);
        winner_pic.setOnClickListener(this);
        mScrollView = (ScrollChangeView) findViewById(R.id.scroll_view);
        // Makes the scroll view report its header alpha to onScrollAlpha below.
        mScrollView.addAlphaListener(this);
        lj_join.setOnClickListener(this);
        sd_share.setOnClickListener(this);
        hot_join.setOnClickListener(this);
        see_number.setOnClickListener(this);
        see_all.setOnClickListener(this);
        calculate.setOnClickListener(this);
        calculates.setOnClickListener(this);
        ago_jiexiao.setOnClickListener(this);
        pic_detail.setOnClickListener(this);
        star.setOnClickListener(this);

        // The home-shaped background icon returns to MainActivity; see the iv_share_background
        // case in onClick.
        iv_share_background.setOnClickListener(this);


    }

    private TextView stock;
    private boolean is_djs = true;

    @Override
    public void onScrollAlpha(int alpha) {

        // Cross-fades the header while the page scrolls: the background, divider and title text
        // take the given alpha, and the plain icons take its complement. Example: alpha 64 gives
        // the background variants 64 and the plain back, share and menu icons 255 - 64 = 191.
        titleTv.setTextColor(Color.argb(alpha, 0, 0, 0));
        ExtendUtils.setViewAlpha(alpha, titleView, headerDivider);

        ExtendUtils.setImageAlpha(255 - alpha, back, share, function);
        ExtendUtils.setImageAlpha(alpha, backGround, shareBackground, functionBackground);
    }


    @Override
    public void onHeaderRefresh(PullToRefreshView_no_more view) {
        // Pull-down refresh reloads only the detail, not the participation list. The parser ends
        // the refresh animation with onHeaderRefreshComplete.
        TestNetwork_detail_update tt = new TestNetwork_detail_update();
        IsNetNoS.submit(NoBuyDetailActivity.this, tt);

    }

    @Override
    public void onFooterRefresh(PullToRefreshView_no_more view) {
        // The page is advanced before the request is built, so the first load-more asks for page
        // 2. TestNetwork_listview_more appends the reply to the existing rows.
        page++;
        TestNetwork_listview_more tt = new TestNetwork_listview_more();
        IsNetNoS.submit(NoBuyDetailActivity.this, tt);
    }

    /**
     * Re-fetches the detail after a pull-down. Unlike TestNetwork_detail, it leaves photos, join
     * info and the start label alone, and it starts a countdown thread only if none was started
     * before.
     */
    class TestNetwork_detail_update implements INetwork {
        @Override
        public Map<String, Object> getSubmitData() {
            Map<String, Object> datas = new HashMap<String, Object>();
            String url = "http://api.shop.example/activity/details";

            ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
            // The user id saved under uid_user is sent, or an empty string when none is stored.
            final SharedPreferences sp = getSharedPreferences("uid_user", MODE_APPEND);

            NetEntiites entry = new NetEntiites("aid", intent.getStringExtra("aid"));
            NetEntiites entry1 = new NetEntiites("issue", intent.getStringExtra("issue"));
            NetEntiites entry2 = new NetEntiites("uid", sp.getString("uid", ""));
            // The signature is computed over a map holding the same keys and values that are sent.
            // A parameter added to entries must also go into this map, or the signature will not
            // cover it.
            HashMap<String, Object> params = new HashMap();
            params.put("aid", intent.getStringExtra("aid"));
            params.put("issue", intent.getStringExtra("issue"));
            params.put("uid", sp.getString("uid", ""));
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
            try {
                JSONObject js = new JSONObject(result);
                JSONObject jss = js.getJSONObject("data");

                // data.status selects which of the three layouts below is shown.
                status = jss.getString("status");
                JSONObject jss_info = jss.getJSONObject("goods_info");
                JSONObject js_a = jss_info.getJSONObject("info");
                String create_time = js_a.getString("create_time");
                String titles = js_a.getString("title");
                // Goods id, used later by the picture-and-text page and the share-order page.
                id = js_a.getString("id");
                Date date = new Date(Long.parseLong(create_time) * 1000);
                String subtitles = js_a.getString("subtitle");
                jss_info.getJSONArray("photo_list");
                JSONObject jsss_info = jss.getJSONObject("info");
                aid = jsss_info.getString("aid");

                // Each of most, first and last is processed only when it is a JSON object. A null
                // or missing value leaves the previous avatar, name and listener in place, and a
                // missing inner key keeps the earlier field value.
                if (jss.has("most") && jss.get("most") instanceof JSONObject) {
                    JSONObject js_most = jss.getJSONObject("most");
                    if (js_most.has("avatar")) {
                        avatar_most = js_most.getString("avatar");
                    }
                    if (js_most.has("nickname")) {
                        nickname_most = js_most.getString("nickname");
                    }
                    if (js_most.has("count")) {
                        count_most = js_most.getString("count");
                    }
                    if (js_most.has("uid")) {
                        uid_most = js_most.getString("uid");
                    }
                    Picasso.with(NoBuyDetailActivity.this).load("http://img.shop.example/" + avatar_most).placeholder(R.drawable.small).into(local_tyrant);
                    local_tyrant_tv.setText(nickname_most);
                    local_tyrant_tv.setTextColor(local_tyrant_tv.getResources().getColor(R.color.blue));
                    local_tyrant_nunber.setText(count_most);
                    // The listener reads the fields when tapped, so it opens the user page with
                    // the latest values parsed, even after a refresh.
                    local_tyrant.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(NoBuyDetailActivity.this, UserDetailActivity.class);
                            intent.putExtra("nikename", nickname_most);
                            intent.putExtra("pic", "http://img.shop.example/" + avatar_most);
                            intent.putExtra("uid", uid_most);
                            startActivity(intent);

                        }
                    });
                }
                if (jss.has("first") && jss.get("first") instanceof JSONObject) {
                    JSONObject js_first = jss.getJSONObject("first");
                    if (js_first.has("avatar")) {
                        avatar_first = js_first.getString("avatar");
                    }
                    if (js_first.has("nickname")) {
                        nickname_first = js_first.getString("nickname");
                    }
                    if (js_first.has("uid")) {
                        uid_first = js_first.getString("uid");
                    }
                    Picasso.with(NoBuyDetailActivity.this).load("http://img.shop.example/" + avatar_first).placeholder(R.drawable.small).into(sofa_jun);
                    sofa_jun_tv.setText(nickname_first);
                    sofa_jun_tv.setTextColor(sofa_jun_tv.getResources().getColor(R.color.blue));
                    sofa_jun.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(NoBuyDetailActivity.this, UserDetailActivity.class);
                            intent.putExtra("nikename", nickname_first);
                            intent.putExtra("pic", "http://img.shop.example/" + avatar_first);
                            intent.putExtra("uid", uid_first);
                            startActivity(intent);

                        }
                    });
                }
                if (jss.has("last") && jss.get("last") instanceof JSONObject) {
                    JSONObject js_last = jss.getJSONObject("last");
                    if (js_last.has("avatar")) {
                        avatar_last = js_last.getString("avatar");
                    }
                    if (js_last.has("nickname")) {
                        nickname_last = js_last.getString("nickname");
                    }
                    if (js_last.has("uid")) {
                        uid_last = js_last.getString("uid");
                    }
                    Picasso.with(NoBuyDetailActivity.this).load("http://img.shop.example/" + avatar_last).placeholder(R.drawable.small).into(nclusion_trails);
                    nclusion_trails_tv.setText(nickname_last);
                    nclusion_trails_tv.setTextColor(nclusion_trails_tv.getResources().getColor(R.color.blue));
                    nclusion_trails.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(NoBuyDetailActivity.this, UserDetailActivity.class);
                            intent.putExtra("nikename", nickname_last);
                            intent.putExtra("pic", "http://img.shop.example/" + avatar_last);
                            intent.putExtra("uid", uid_last);
                            startActivity(intent);

                        }
                    });
                }
                // In progress: show the progress bar and the buy bar, and compute the remaining
                // count. Example: need_count 100 and now_count 37 show 剩余63, and set max to 63 and
                // max_number to 100.
                if (status.equals("1")) {
                    rl.setVisibility(View.VISIBLE);
                    no_pb.setVisibility(View.VISIBLE);
                    button.setVisibility(View.VISIBLE);
                    button_two.setVisibility(View.GONE);
                    type.setText("进行中");
                    // defaults and price are kept for the purchase popup, which reads them from
                    // the pay preferences written in onClick.
                    defaults = jss.getString("defaults");
                    price = jss.getString("price");
                    String progresss = jsss_info.getString("progress");
                    String need_counts = jsss_info.getString("need_count");  //需要
                    String now_counts = jsss_info.getString("now_count");  //现在
                    String issue = jsss_info.getString("issue");
                    stock.setText(intent.getStringExtra("issue"));
                    // Progress may carry a fractional part, so it is parsed as a float and
                    // truncated; for example, "37.5" sets the bar to 37.
                    float fa = Float.parseFloat(progresss);
                    pb.setProgress((int) fa);
                    need_count.setText("总需" + need_counts);
                    now_count.setText("剩余" + (Long.parseLong(need_counts) - Long.parseLong(now_counts)));

                    max = Long.parseLong(need_counts) - Long.parseLong(now_counts);
                    max_number = Long.parseLong(need_counts);
                    announce.setVisibility(View.GONE);
                } else if (status.equals("2")) {
                    rl.setVisibility(View.GONE);
                    no_pb.setVisibility(View.GONE);
                    button.setVisibility(View.GONE);
                    type.setText("待揭晓");
                    button.setVisibility(View.GONE);
                    dwon_time_ll.setVisibility(View.VISIBLE);
                    JSONObject js_info = jss.getJSONObject("info");
                    String issue = js_info.getString("issue");
                    stock.setText(intent.getStringExtra("issue"));
                    // know_time divided by 10 becomes the tick count. For example, 60000 gives
                    // 6000 ticks, and after the first 10 ms decrement the label shows 00:59:99.
                    t = Long.parseLong(js_info.getString("know_time")) / 10;

                    // 倒计时线程只启动一次
                    if (is_djs) {
                        // The worker sleeps 10 ms, decrements the shared t and posts the new
                        // value, until t reaches 0. Its last message carries 0.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                while (t > 0) {
                                    try {
                                        Thread.sleep(10);//毫秒
                                        t--;
                                        Message msg = new Message();
                                        msg.obj = t;
                                        handler.sendMessage(msg);//告诉主线程执行任务
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                        // Cleared after the first start, so a later refresh that still reports the
                        // waiting state reuses the running thread. The new t it assigned takes
                        // effect at the thread's next loop.
                        is_djs = false;
                    }
                    button_two.setVisibility(View.VISIBLE);
                } else if (status.equals("3")) {
                    // Revealed: fill the winner panel from data.info. The local variables shadow
                    // the view fields of the same names, so the views are reached through
                    // NoBuyDetailActivity.this.
                    type.setText("已揭晓");
                    button.setVisibility(View.GONE);
                    button_two.setVisibility(View.VISIBLE);
                    stock.setText(intent.getStringExtra("issue"));
                    String avatar = jsss_info.getString("avatar");
                    String nickname = jsss_info.getString("nickname");
                    String ip = jsss_info.getString("ip");
                    String count = jsss_info.getString("count");
                    String know_time = jsss_info.getString("know_time");
                    String lucky_number = jsss_info.getString("lucky_number");
                    luck = jsss_info.getString("lucky_uid");

                    Picasso.with(NoBuyDetailActivity.this).load("http://img.shop.example/" + avatar).placeholder(R.drawable.small).into(pic_tx);
                    NoBuyDetailActivity.this.nickname.setText(nickname);
                    NoBuyDetailActivity.this.count.setText(count);
                    NoBuyDetailActivity.this.know_time.setText(know_time);
                    NoBuyDetailActivity.this.lucky_number.setText(lucky_number);
                    NoBuyDetailActivity.this.ip.setText(ip);
                    rl.setVisibility(View.GONE);
                    no_pb.setVisibility(View.GONE);
                    announce.setVisibility(View.VISIBLE);
                }
                title.setText(titles);
                subtitle.setText(subtitles);
                // Ends the pull-down animation. This line is reached only when the whole response
                // parsed without a JSONException.
                mPullToRefreshView.onHeaderRefreshComplete();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }


    /**
     * Shows one of two tabs in you_like_content: 0 is the GoBuyFragment and 1 is the
     * YouLikeFragment. Both fragments are hidden and both labels reset first. The chosen fragment
     * is then added on first use or shown afterwards, its label turns red and its underline
     * appears. Any other value leaves both hidden.
     */
    private void setSelect(int i) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        hideFragment(transaction);
        clean();

        switch (i) {
            case 0:
                if (hf == null) {
                    hf = new GoBuyFragment();
                    transaction.add(R.id.you_like_content, hf);
                } else {
                    transaction.show(hf);
                }
                canuse_rt.setTextColor(canuse_rt.getResources().getColor(R.color.red));
                top_view.setVisibility(View.VISIBLE);

                break;
            case 1:
                if (ff == null) {
                    ff = new YouLikeFragment();
                    transaction.add(R.id.you_like_content, ff);
                } else {
                    transaction.show(ff);
                }

                you_like_tv.setTextColor(you_like_tv.getResources().getColor(R.color.red));
                you_view.setVisibility(View.VISIBLE);
                break;

        }
        transaction.commit();
    }

    private Runnable run = new Runnable() {
        @Override
        public void run() {
            setSelect(0);
        }
    };

    /**
     * Hides only fragments that were already created; a null one has never been added to the
     * transaction.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (hf != null) {
            transaction.hide(hf);
        }
        if (ff != null) {
            transaction.hide(ff);
        }
    }

    /**
     * Resets both tab labels to black and hides both underlines, so setSelect can then highlight
     * exactly one.
     */
    public void clean() {
        canuse_rt.setTextColor(canuse_rt.getResources().getColor(R.color.black));
        top_view.setVisibility(View.GONE);
        you_like_tv.setTextColor(you_like_tv.getResources().getColor(R.color.black));
        you_view.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the views that init and initHeader registered with this
        // listener.
        switch (v.getId()) {
            case R.id.hot_join://点击跳转参与新活动
                // Opens the newest round using the aid from the response together with the issue
                // from the launching intent.
                Intent intent_hot = new Intent(NoBuyDetailActivity.this, NoBuyNewDetailActivity.class);
                intent_hot.putExtra("aid", aid);
                intent_hot.putExtra("issue", intent.getStringExtra("issue"));
                startActivity(intent_hot);
                break;
            case R.id.li_join://点击立即参与

                // The remaining-count request is sent first. The pay preferences are then written
                // with commit before the popup opens, and the request's reply later adds max to
                // the same file.
                TestNetwork_detail_new tt = new TestNetwork_detail_new();
                IsNetNoS.submit(NoBuyDetailActivity.this, tt);
                SharedPreferences sp = getSharedPreferences("pay", MODE_APPEND);
                Editor editor = sp.edit();
                editor.putString("aid_pay", intent.getStringExtra("aid"));
                editor.putString("issue_pay", intent.getStringExtra("issue"));
                editor.putString("price", price);
                editor.putString("defaults", defaults);
                editor.putLong("max_number", max_number);
                editor.commit();
                SignPopupWindow popupWindow = new SignPopupWindow(NoBuyDetailActivity.this);

                popupWindow.showAtLocation(lj_join, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.see_all://参与记录
                // user false asks the web page for all records, while the see_number case sends
                // true together with the winner uid in luck.
                Intent see_all = new Intent(NoBuyDetailActivity.this, WebViewActivity.class);
                see_all.putExtra("url", "http://www.shop.example/wap/app/join_detail");
                see_all.putExtra("issue", intent.getStringExtra("issue"));
                see_all.putExtra("aid", aid);
                see_all.putExtra("user", false);
                see_all.putExtra("title", "参与记录");
                startActivity(see_all);
                break;
            case R.id.pic_detail://图文详情
                Intent pic_detail = new Intent(NoBuyDetailActivity.this, WebViewActivity.class);
                pic_detail.putExtra("url", "http://www.shop.example/wap/app/goods_details");
                pic_detail.putExtra("good_id", id);
                pic_detail.putExtra("title", "图文详情");
                startActivity(pic_detail);
                break;
            case R.id.sd_share://晒单分享
                Intent intent_sh = new Intent(NoBuyDetailActivity.this, NewestShaiDanActivity.class);
                intent_sh.putExtra("id", id);
                startActivity(intent_sh);

                break;
            case R.id.ago_jiexiao://往期揭晓
                Intent ago = new Intent(NoBuyDetailActivity.this, WebViewActivity.class);
                ago.putExtra("url", "http://www.shop.example/wap/app/past");
                ago.putExtra("aid", aid);
                ago.putExtra("title", "往期揭晓");
                startActivity(ago);
                break;
            case R.id.pic_tx:
                Intent intent_detail = new Intent(NoBuyDetailActivity.this, UserDetailActivity.class);
                startActivity(intent_detail);


                break;
            case R.id.calculate://点击跳转查看计算
                Intent intent_calculate = new Intent(NoBuyDetailActivity.this, WebViewActivity.class);
                intent_calculate.putExtra("url", "http://www.shop.example/wap/app/activity_compute_detail");
                intent_calculate.putExtra("issue", intent.getStringExtra("issue"));
                intent_calculate.putExtra("aid", aid);
                intent_calculate.putExtra("title", "计算详情");
                startActivity(intent_calculate);
                break;
            case R.id.calculates:
                Intent calculates = new Intent(NoBuyDetailActivity.this, WebViewActivity.class);
                calculates.putExtra("url", "http://www.shop.example/wap/app/activity_compute_detail");
                calculates.putExtra("issue", intent.getStringExtra("issue"));
                calculates.putExtra("aid", aid);
                calculates.putExtra("title", "计算详情");
                startActivity(calculates);
                break;
            case R.id.see_number://点击跳转查看我参与记录
                Intent intent_url = new Intent(NoBuyDetailActivity.this, WebViewActivity.class);
                intent_url.putExtra("url", "http://www.shop.example/wap/app/join_detail");
                intent_url.putExtra("issue", intent.getStringExtra("issue"));
                intent_url.putExtra("aid", aid);
                intent_url.putExtra("uid", luck);
                intent_url.putExtra("user", true);
                intent_url.putExtra("title", "参与记录");
                startActivity(intent_url);
                break;
            case R.id.winner_pic://趋势走向
                Intent intent_pi = new Intent(NoBuyDetailActivity.this, TendencychartActivity.class);
                intent_pi.putExtra("aid", intent.getStringExtra("aid"));
                startActivity(intent_pi);
                break;
            case R.id.star://上榜特权
                Intent intent_satr = new Intent(NoBuyDetailActivity.this, WebViewActivity.class);
                intent_satr.putExtra("url", "http://www.shop.example/wap/app/list_notice");
                intent_satr.putExtra("title", "上榜特权");
                startActivity(intent_satr);
                break;
            case R.id.see_all_jilun:
                // Hands over the total from the first list load, the current status and the start
                // label text. total stays null until TestNetwork_listview has finished.
                Intent intents = new Intent(NoBuyDetailActivity.this, AllJiLuActivity.class);
                intents.putExtra("aid", intent.getStringExtra("aid"));
                intents.putExtra("issue", intent.getStringExtra("issue"));
                intents.putExtra("total", total);
                intents.putExtra("status", status);
                intents.putExtra("start_time", start.getText().toString());
                startActivity(intents);
                break;
            case R.id.go_on:

                setSelect(0);
                break;
            case R.id.you_like_ll_aa:
                setSelect(1);
                break;
            case R.id.tv_ticket_background:
                finish();
                break;

            case R.id.iv_share_background:
                // Sets is_wel_show to false before going home. CLEAR_TOP brings an existing
                // MainActivity forward and removes the activities above it, and this activity also
                // finishes.
                SharedPreferences sp_contain = getSharedPreferences(Constant.SP, MODE_PRIVATE);
                Editor ed_wel = sp_contain.edit();
                ed_wel.putBoolean("is_wel_show", false);
                ed_wel.apply();
                Intent intent_home = new Intent(NoBuyDetailActivity.this, MainActivity.class);
                intent_home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_home);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * total comes from the list response; nickname_most and nickname_first complete the buyer
     * fields declared above.
     */
    String total = null, nickname_most, nickname_first;
    /**
     * price and defaults are set only in the in-progress state. Before that they are null when
     * onClick stores them in the pay preferences.
     */
    private String id = null, price;
    String defaults = null;
    /**
     * True until the first scroll stop selects the default tab.
     */
    private boolean is_scroll = true;

    // 适配器
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count follows data_photo_list, while the pages come from imageViews. Both
            // lists are filled together in TestNetwork_detail, so their sizes match.
            return data_photo_list.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(imageViews.get(position));
            // The same ImageView object is added to the pager and returned as the page key, which
            // is what isViewFromObject compares by identity.
            return imageViews.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter saves no state of its own for the pager.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        private int oldPosition = 0;

        public void onPageSelected(int position) {
            // Stores the selected photo index in currentItem.
            currentItem = position;
            oldPosition = position;
        }

        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

    }

    /**
     * First detail load, started from onCreate. It does everything TestNetwork_detail_update does,
     * and also shows the issue label, fills the signed-in user's own join numbers, sets the start
     * time, builds the photo pager and always starts a countdown thread in the waiting state.
     */
    class TestNetwork_detail implements INetwork {
        @Override
        public Map<String, Object> getSubmitData() {
            Map<String, Object> datas = new HashMap<String, Object>();
            String url = "http://api.shop.example/activity/details";

            ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
            final SharedPreferences sp = getSharedPreferences("uid_user", MODE_APPEND);

            NetEntiites entry = new NetEntiites("aid", intent.getStringExtra("aid"));
            NetEntiites entry1 = new NetEntiites("issue", intent.getStringExtra("issue"));
            NetEntiites entry2 = new NetEntiites("uid", sp.getString("uid", ""));
            HashMap<String, Object> params = new HashMap();
            params.put("aid", intent.getStringExtra("aid"));
            params.put("issue", intent.getStringExtra("issue"));
            params.put("uid", sp.getString("uid", ""));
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
            try {
                JSONObject js = new JSONObject(result);
                JSONObject jss = js.getJSONObject("data");

                status = jss.getString("status");
                JSONObject jss_info = jss.getJSONObject("goods_info");
                JSONObject js_a = jss_info.getJSONObject("info");
                String create_time = js_a.getString("create_time");
                String titles = js_a.getString("title");
                id = js_a.getString("id");
                Date date = new Date(Long.parseLong(create_time) * 1000);
                String subtitles = js_a.getString("subtitle");
                JSONArray js_photo_list = jss_info.getJSONArray("photo_list");

                qi_number.setVisibility(View.VISIBLE);

                // The same uid_user preferences decide below whether the user's own participation
                // block is filled.
                final SharedPreferences sp = getSharedPreferences("uid_user", MODE_APPEND);
                if (jss.has("most") && jss.get("most") instanceof JSONObject) {
                    JSONObject js_most = jss.getJSONObject("most");
                    if (js_most.has("avatar")) {
                        avatar_most = js_most.getString("avatar");
                    }
                    if (js_most.has("nickname")) {
                        nickname_most = js_most.getString("nickname");
                    }
                    if (js_most.has("count")) {
                        count_most = js_most.getString("count");
                    }
                    if (js_most.has("uid")) {
                        uid_most = js_most.getString("uid");
                    }
                    Picasso.with(NoBuyDetailActivity.this).load("http://img.shop.example/" + avatar_most).placeholder(R.drawable.small).into(local_tyrant);
                    local_tyrant_tv.setText(nickname_most);
                    local_tyrant_tv.setTextColor(local_tyrant_tv.getResources().getColor(R.color.blue));
                    local_tyrant_nunber.setText(count_most);
                    local_tyrant.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(NoBuyDetailActivity.this, UserDetailActivity.class);
                            intent.putExtra("nikename", nickname_most);
                            intent.putExtra("pic", "http://img.shop.example/" + avatar_most);
                            intent.putExtra("uid", uid_most);
                            startActivity(intent);

                        }
                    });
                }
                if (jss.has("first") && jss.get("first") instanceof JSONObject) {
                    JSONObject js_first = jss.getJSONObject("first");
                    if (js_first.has("avatar")) {
                        avatar_first = js_first.getString("avatar");
                    }
                    if (js_first.has("nickname")) {
                        nickname_first = js_first.getString("nickname");
                    }
                    if (js_first.has("uid")) {
                        uid_first = js_first.getString("uid");
                    }
                    Picasso.with(NoBuyDetailActivity.this).load("http://img.shop.example/" + avatar_first).placeholder(R.drawable.small).into(sofa_jun);
                    sofa_jun_tv.setText(nickname_first);
                    sofa_jun_tv.setTextColor(sofa_jun_tv.getResources().getColor(R.color.blue));
                    sofa_jun.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(NoBuyDetailActivity.this, UserDetailActivity.class);
                            intent.putExtra("nikename", nickname_first);
                            intent.putExtra("pic", "http://img.shop.example/" + avatar_first);
                            intent.putExtra("uid", uid_first);
                            startActivity(intent);

                        }
                    });
                }
                if (jss.has("last") && jss.get("last") instanceof JSONObject) {
                    JSONObject js_last = jss.getJSONObject("last");
                    if (js_last.has("avatar")) {
                        avatar_last = js_last.getString("avatar");
                    }
                    if (js_last.has("nickname")) {
                        nickname_last = js_last.getString("nickname");
                    }
                    if (js_last.has("uid")) {
                        uid_last = js_last.getString("uid");
                    }
                    Picasso.with(NoBuyDetailActivity.this).load("http://img.shop.example/" + avatar_last).placeholder(R.drawable.small).into(nclusion_trails);
                    nclusion_trails_tv.setText(nickname_last);
                    nclusion_trails_tv.setTextColor(nclusion_trails_tv.getResources().getColor(R.color.blue));
                    nclusion_trails.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(NoBuyDetailActivity.this, UserDetailActivity.class);
                            intent.putExtra("nikename", nickname_last);
                            intent.putExtra("pic", "http://img.shop.example/" + avatar_last);
                            intent.putExtra("uid", uid_last);
                            startActivity(intent);

                        }
                    });
                }
                // join_info is read only for a stored, non-empty uid. An empty count string shows
                // join_tv in place of the numbers block.
                if (!sp.getString("uid", "").equals("")) {
                    /**
                     * 参与记录
                     */
                    JSONObject ss = jss.getJSONObject("join_info");
                    String count = ss.getString("count");
                    if (count.equals("")) {
                        join_tv.setVisibility(View.VISIBLE);
                    } else {
                        //防止number是null

                        if (ss.get("number") instanceof JSONArray) {
                            // Up to two numbers are shown. An array of three shows the first two
                            // and leaves omit visible, while an array of one clears the second
                            // slot and hides omit.
                            JSONArray numbers = ss.getJSONArray("number");
                            join_ll.setVisibility(View.VISIBLE);
                            join_tv.setVisibility(View.GONE);
                            counts.setText(count);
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
                }
                JSONObject jsss_info = jss.getJSONObject("info");
                aid = jsss_info.getString("aid");
                // Same state handling as in TestNetwork_detail_update, plus making type visible
                // and showing the formatted start time.
                if (status.equals("1")) {
                    rl.setVisibility(View.VISIBLE);
                    no_pb.setVisibility(View.VISIBLE);
                    button.setVisibility(View.VISIBLE);
                    button_two.setVisibility(View.GONE);
                    type.setVisibility(View.VISIBLE);
                    type.setText("进行中");
                    defaults = jss.getString("defaults");
                    price = jss.getString("price");
                    String progresss = jsss_info.getString("progress");
                    String need_counts = jsss_info.getString("need_count");  //需要
                    String now_counts = jsss_info.getString("now_count");  //现在
                    String issue = jsss_info.getString("issue");
                    String cr_time = jsss_info.getString("create_time");
                    // create_time is in seconds and is multiplied by 1000 for Date. For example,
                    // 60 becomes 60000 ms before formatting.
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date da = new Date(Long.parseLong(cr_time) * 1000);
                    stock.setText(intent.getStringExtra("issue"));
                    start.setText(sf.format(da) + "开始");
                    float fa = Float.parseFloat(progresss);
                    pb.setProgress((int) fa);
                    need_count.setText("总需" + need_counts);
                    now_count.setText("剩余" + (Long.parseLong(need_counts) - Long.parseLong(now_counts)));

                    max = Long.parseLong(need_counts) - Long.parseLong(now_counts);
                    max_number = Long.parseLong(need_counts);
                    announce.setVisibility(View.GONE);
                } else if (status.equals("2")) {
                    type.setVisibility(View.VISIBLE);
                    type.setText("待揭晓");
                    button.setVisibility(View.GONE);
                    dwon_time_ll.setVisibility(View.VISIBLE);
                    JSONObject js_info = jss.getJSONObject("info");
                    String issue = js_info.getString("issue");
                    stock.setText(intent.getStringExtra("issue"));
                    t = Long.parseLong(js_info.getString("know_time")) / 10;

                    // Here the thread is started unconditionally. is_djs is then cleared, so
                    // TestNetwork_detail_update will not start another thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (t > 0) {
                                try {
                                    Thread.sleep(10);//毫秒
                                    t--;
                                    Message msg = new Message();
                                    msg.obj = t;
                                    handler.sendMessage(msg);//告诉主线程执行任务
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                    is_djs = false;
                    button_two.setVisibility(View.VISIBLE);
                } else if (status.equals("3")) {
                    type.setVisibility(View.VISIBLE);
                    type.setText("已揭晓");
                    button.setVisibility(View.GONE);
                    button_two.setVisibility(View.VISIBLE);
                    stock.setText(intent.getStringExtra("issue"));
                    String avatar = jsss_info.getString("avatar");
                    String nickname = jsss_info.getString("nickname");
                    String ip = jsss_info.getString("ip");
                    String count = jsss_info.getString("count");
                    String know_time = jsss_info.getString("know_time");
                    String lucky_number = jsss_info.getString("lucky_number");
                    luck = jsss_info.getString("lucky_uid");

                    Picasso.with(NoBuyDetailActivity.this).load("http://img.shop.example/" + avatar).placeholder(R.drawable.small).into(pic_tx);
                    NoBuyDetailActivity.this.nickname.setText(nickname);
                    NoBuyDetailActivity.this.count.setText(count);
                    NoBuyDetailActivity.this.know_time.setText(know_time);
                    NoBuyDetailActivity.this.lucky_number.setText(lucky_number);
                    NoBuyDetailActivity.this.ip.setText(ip);
                    rl.setVisibility(View.GONE);
                    no_pb.setVisibility(View.GONE);
                    announce.setVisibility(View.VISIBLE);
                }
                title.setText(titles);
                subtitle.setText(subtitles);

                //商品详情图片
                for (int i = 0; i < js_photo_list.length(); i++) {
                    String photo_list = js_photo_list.getString(i);
                    String url = "http://img.shop.example/" + photo_list;
                    data_photo_list.add(url);
                }
                //初始化图片资源
                for (int i = 0; i < data_photo_list.size(); i++) {
                    // One ImageView is created per URL and loaded by Picasso with a placeholder.
                    // The views are added in the same order as data_photo_list.
                    ImageView img = new ImageView(NoBuyDetailActivity.this);
                    Picasso.with(NoBuyDetailActivity.this).load(data_photo_list.get(i)).placeholder(R.drawable.small).into(img);
                    imageViews.add(img);

                }
                // The adapter is installed only after both lists are filled, so getCount and
                // instantiateItem see matching sizes.
                viewpager.setAdapter(new MyAdapter());
                viewpager.setOnPageChangeListener(new MyPageChangeListener());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Loads participation records for the current page value, ten per page. In onCreate that value
     * is 1. page and limit are sent and also signed.
     */
    class TestNetwork_listview implements INetwork {
        @Override
        public Map<String, Object> getSubmitData() {
            Map<String, Object> datas = new HashMap<String, Object>();
            String url = "http://api.shop.example/activity/join_list";

            ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();

            NetEntiites entry = new NetEntiites("aid", intent.getStringExtra("aid"));
            NetEntiites entry1 = new NetEntiites("issue", intent.getStringExtra("issue"));
            NetEntiites entry2 = new NetEntiites("page", page + "");
            NetEntiites entry3 = new NetEntiites("limit", "10");
            HashMap<String, Object> params = new HashMap();
            params.put("aid", intent.getStringExtra("aid"));
            params.put("issue", intent.getStringExtra("issue"));
            params.put("page", page + "");
            params.put("limit", "10");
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
            System.out.println("list---->" + result);
            try {
                JSONObject js = new JSONObject(result);
                JSONObject jss = js.getJSONObject("data");
                JSONArray js_list = jss.getJSONArray("list");

                total = jss.getString("total");

                //参与记录
                datas.clear();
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
            // The first record's create_time becomes the start label. With no records, the label
            // keeps whatever the detail parser set.
            if (datas != null && datas.size() != 0) {
                start.setText(datas.get(0).getTime() + "开始");
            }
            // A new adapter is created on every call. This step also runs after a JSONException,
            // so the list shows whatever rows were parsed before it.
            cyja = new CanYuJiLunAdapter(NoBuyDetailActivity.this, datas);
            listview.setAdapter(cyja);

            mPullToRefreshView.onFooterRefreshComplete();
            return null;
        }
    }

    /**
     * Appends the next page of records to datas. It reuses cyja, so TestNetwork_listview must have
     * finished before a load-more reply arrives.
     */
    class TestNetwork_listview_more implements INetwork {
        @Override
        public Map<String, Object> getSubmitData() {
            Map<String, Object> datas = new HashMap<String, Object>();
            String url = "http://api.shop.example/activity/join_list";

            ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();

            NetEntiites entry = new NetEntiites("aid", intent.getStringExtra("aid"));
            NetEntiites entry1 = new NetEntiites("issue", intent.getStringExtra("issue"));
            NetEntiites entry2 = new NetEntiites("page", page + "");
            NetEntiites entry3 = new NetEntiites("limit", "10");
            HashMap<String, Object> params = new HashMap();
            params.put("aid", intent.getStringExtra("aid"));
            params.put("issue", intent.getStringExtra("issue"));
            params.put("page", page + "");
            params.put("limit", "10");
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
            try {
                JSONObject js = new JSONObject(result);
                JSONObject jss = js.getJSONObject("data");
                JSONArray js_list = jss.getJSONArray("list");

                //更多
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

            mPullToRefreshView.onFooterRefreshComplete();
            cyja.notifyDataSetChanged();


            return null;
        }
    }

    //立即参与时获取剩余数量
    class TestNetwork_detail_new implements INetwork {
        @Override
        public Map<String, Object> getSubmitData() {
            Map<String, Object> datas = new HashMap<String, Object>();
            // Uses the https host and sends the stored sign together with uid and aid; all three
            // go into the signature map.
            String url = "https://api.shop.example/activity/continue_shop";

            ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
            final SharedPreferences sp = getSharedPreferences("uid_user", MODE_APPEND);

            NetEntiites entry = new NetEntiites("aid", intent.getStringExtra("aid"));
            NetEntiites entry1 = new NetEntiites("sign", sp.getString("sign", ""));
            NetEntiites entry2 = new NetEntiites("uid", sp.getString("uid", ""));
            HashMap<String, Object> params = new HashMap();
            params.put("aid", intent.getStringExtra("aid"));
            params.put("uid", sp.getString("uid", ""));
            params.put("sign", sp.getString("sign", ""));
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
            try {
                JSONObject js = new JSONObject(result);
                JSONObject jss = js.getJSONObject("data");

                JSONObject jsss_info = jss.getJSONObject("info");
                String status = jss.getString("status");
                // Only for an in-progress round: max = need_count - now_count. For example, 100
                // and 37 store 63 under max next to the values onClick stored. Other states leave
                // the earlier max untouched.
                if (status.equals("1")) {
                    String need_counts = jsss_info.getString("need_count");  //需要
                    String now_counts = jsss_info.getString("now_count");  //现在

                    SharedPreferences sp = getSharedPreferences("pay", MODE_APPEND);
                    Editor editor = sp.edit();
                    long max = Long.parseLong(need_counts) - Long.parseLong(now_counts);
                    editor.putLong("max", max);
                    editor.commit();

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }
    }

    //揭晓
    class TestNetwork_jiexiao implements INetwork {
        @Override
        public Map<String, Object> getSubmitData() {
            Map<String, Object> datas = new HashMap<String, Object>();
            // Sent when the countdown reaches zero, and signed over aid and issue only, with no
            // uid.
            String url = "http://api.shop.example/activity/get_results";

            ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
            NetEntiites entry = new NetEntiites("aid", intent.getStringExtra("aid"));
            NetEntiites entry1 = new NetEntiites("issue", intent.getStringExtra("issue"));
            HashMap<String, Object> params = new HashMap();
            params.put("aid", intent.getStringExtra("aid"));
            params.put("issue", intent.getStringExtra("issue"));
            NetEntiites entry3 = new NetEntiites("signature", SignatureTools.md5Hash(params));
            entries.add(entry);
            entries.add(entry1);
            entries.add(entry3);
            datas.put("url", url);
            datas.put("entries", entries);
            return datas;
        }

        @Override
        public String result(String result) {
            try {
                JSONObject js = new JSONObject(result);
                JSONObject js_data = js.getJSONObject("data");

                // The result fields sit one level deeper here, under data.data.
                JSONObject js_datass = js_data.getJSONObject("data");


                lucky_member = js_datass.getString("lucky_member");
                lucky_number_jiexiao = js_datass.getString("lucky_number");
                know_time_jiexiao = js_datass.getString("know_time");
                lucky_uid_count = js_datass.getString("lucky_uid_count");
                // user_number replaces luck, so the personal records page opened from see_number
                // uses it afterwards.
                luck = js_datass.getString("user_number");
                lucky_ip = js_datass.getString("lucky_ip");
                lucky_avatar = js_datass.getString("lucky_avatar");
                // The switch to the revealed layout is posted only after every field parsed. A
                // JSONException leaves the countdown screen as it is.
                handler_uodate.sendEmptyMessage(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }


}
