/*
 * Shows the detail page for one round of a zero-price purchase item: an image carousel, the title,
 * a progress, countdown or winner block, the top-buyer avatars and a paged list of participation
 * records. onCreate draws a status-bar filler, binds views in init() and then initHeader(), and
 * sends two requests at once: the details request and the first page of the participation list.
 * The details result picks one of three layouts from its status field. A pull-down reruns the
 * details request through TestNetwork_detail_update, and onFooterRefresh appends later list pages
 * to the same datas list. In the pending state a background thread counts down in 10 ms ticks
 * through handler; reaching zero requests the results, which handler_uodate then shows. Fields
 * such as aid, status, price, defaults, max_number, luck and total carry values from the responses
 * to the click handlers.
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

/**
 * 零元购，详情
 */
public class ZeroBuyDetailActivity extends FragmentActivity implements PullToRefreshView_no_more.OnHeaderRefreshListener, PullToRefreshView_no_more.OnFooterRefreshListener, View.OnClickListener, AlphaListener {

    /**
     * Being static, this holds whichever handler the most recent onCreate assigned; any message it
     * receives calls finish() on that instance.
     */
    public static Handler finishs;

    /**
     * 页面 和 标题、左右按钮
     */
    private TextView titleTv, see_all, start, see_all_jilu, title, subtitle, stock, count, need_count, now_count;
    private TextView you_like_tv;
    /**
     * back, share and function are the foreground header icons, and the three *Background views
     * fade in as they fade out in onScrollAlpha; functionBackground and iv_share_background are
     * both looked up by the R.id.iv_share_background id.
     */
    private ImageView back, backGround, share, shareBackground, function, functionBackground, iv_share_background;
    /**
     * These three avatars are filled from the most, first and last blocks of a details response;
     * each gets its click listener only when its block is present.
     */
    private CircleImageView sofa_jun, local_tyrant, nclusion_trails;
    private TextView nclusion_trails_tv, qi_number, local_tyrant_tv, sofa_jun_tv;
    private LinearLayout star, winner_pic, go_on, you_like_ll, inner;
    private View headerDivider, top_view, you_view;
    private RelativeLayout scroll;
    private ScrollChangeView mScrollView;
    private TextView counts;
    private TextView local_tyrant_nunber, know_time;
    private ProgressBar pb;
    private Intent intent;
    private ListViewForScrollView listview;
    private PullToRefreshView_no_more mPullToRefreshView;
    private TextView canuse_rt;
    /**
     * Every status branch in the details results shows exactly one of these two: button for status
     * 1, button_two for statuses 2 and 3.
     */
    private View titleView, button, button_two;
    private LinearLayout join_ll;
    private TextView number_one, number_two, calculate, join_tv;

    private Button hot_join, lj_join;
    private LinearLayout pic_detail, sd_share, ago_jiexiao;

    /**
     * setSelect creates each fragment on its first selection and reuses it afterwards; null means
     * the fragment has not yet been added to the manager.
     */
    private GoBuyFragment hf;
    private YouLikeFragment ff;
    private TextView calculates;

    /**
     * 轮播图
     */
    private DisallowParentTouchViewPager viewpager;
    private List<View> dots;

    private ArrayList<ImageView> imageViews;
    /**
     * Holds full image URLs for the carousel; MyAdapter.getCount reads its size while pages come
     * from imageViews, so the two lists must grow together.
     */
    private ArrayList<String> data_photo_list = new ArrayList<>();

    private int[] imageResId;
    /**
     * Written by MyPageChangeListener whenever the carousel settles on a page.
     */
    private int currentItem = 0;
    /**
     * The countdown counts in ticks of 10 ms, as the handler comment states: SECOND is 100 ticks,
     * MINUTE 6000 ticks and HOUR 360000 ticks, and handler divides the remaining tick count by
     * them to build the mm:ss:hh text.
     */
    private final long HOUR = 360000;
    private final long MINUTE = 6000;
    private final long SECOND = 100;
    /**
     * The 1-based page of participation records; both list requests read it when their submit data
     * is built, and onFooterRefresh increments it before that.
     */
    private int page = 1;
    /**
     * 开奖区
     */
    private TextView type, ip;
    private ImageView pic_tx;
    private TextView nickname, konw_time, dwon_time, lucky_number;
    private TextView omit;
    private RelativeLayout rl;
    private ProgressBar no_pb;
    private LinearLayout announce, dwon_time_ll;
    /**
     * The two-digit minute, second and hundredths strings that handler rebuilds on every tick.
     */
    private String min, miao, hs;

    /**
     * 网络数据
     */
    String status = null;
    /**
     * These six fields and luck are filled by TestNetwork_jiexiao from the results response;
     * handler_uodate reads them, so they are written before its message is sent.
     */
    String lucky_member = null;
    String lucky_number_jiexiao = null;
    String know_time_jiexiao = null;
    String lucky_uid_count = null;
    String lucky_ip = null;
    String lucky_avatar = null;
    /**
     * The most, first and last values come from a details response; each is overwritten only when
     * its key is present, so a later response that lacks a key keeps the earlier value.
     */
    String avatar_most = null;
    String uid_most = null;
    String avatar_first = null;
    String uid_first = null;
    String count_most = null;
    String avatar_last = null;
    String nickname_last = null;
    String uid_last = null;
    String nickname_most;
    String nickname_first;
    /**
     * Set from data.info.aid in every details result and passed to the calculate, record and
     * past-round pages; it stays null until the first result arrives, while other clicks read aid
     * from the launching Intent instead.
     */
    private String aid;
    /**
     * The total record count from the latest first-page list response, passed on to
     * AllJiLuActivity.
     */
    String total;
    /**
     * Starts true; the first details result clears it whenever it starts a countdown thread, and
     * the refresh result starts a thread only while it is still true.
     */
    private boolean is_djs = true;

    /**
     * Copied from a status-1 details response and saved to the pay preferences when the buy button
     * is pressed.
     */
    String defaults = null;

    private String[] names = new String[]{"Film", "Film", "Film", "Film", "Film", "Film", "Film", "Film", "Film", "Film", "Film", "Film"};
    /**
     * The participation records shared by both list requests and the adapter: the first-page
     * result clears and refills the list, and the next-page result appends to it.
     */
    private ArrayList<CanYuJiLunEnities> datas = new ArrayList<>();
    /**
     * Created by the first-page list result; the next-page result calls notifyDataSetChanged on
     * it, so that call needs a first-page result to have arrived.
     */
    private CanYuJiLunAdapter cyja;
    private TextView see_number;


    private Handler handler_set = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    //更新页面
    private Handler handler_uodate = new Handler() {
        // Switches the page to the announced state from the fields TestNetwork_jiexiao stored. The
        // switch runs in handleMessage, on the thread this handler was created on. It swaps the
        // buttons, hides the progress area and shows the winner block; ImageLoader is initialised
        // with a default configuration each time before the winner's avatar is displayed.
        @Override
        public void handleMessage(Message msg) {
            type.setText("已揭晓");
            dwon_time_ll.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
            button_two.setVisibility(View.VISIBLE);
            ImageLoaderConfiguration ilf = ImageLoaderConfiguration.createDefault(ZeroBuyDetailActivity.this);
            ImageLoader img = ImageLoader.getInstance();
            img.init(ilf);
            // Avatar values are relative paths, so the image host is prefixed here, as in every
            // other avatar load in this class.
            img.displayImage("http://img.shop-demo.example/" + lucky_avatar, pic_tx);
            nickname.setText(lucky_member);
            count.setText(lucky_uid_count);
            konw_time.setText(know_time_jiexiao);
            lucky_number.setText(lucky_number_jiexiao);
            ip.setText(lucky_ip);
            rl.setVisibility(View.GONE);
            no_pb.setVisibility(View.GONE);
            announce.setVisibility(View.VISIBLE);
        }
    };
    /**
     * The goods id from goods_info.info.id, used by the picture-detail and share-list clicks; it
     * is null until a details result arrives.
     */
    private String id;
    /**
     * True until the scroll view first stops, which loads the bottom fragment exactly once.
     */
    private boolean is_scroll = true;


    /**
     * The no-title feature has to be requested before setContentView. The translucent-status flag
     * lets the layout draw under the status bar, so a plain view of status-bar height is added to
     * the top of the decor view to give that strip its own background colour.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        //状态栏背景透明
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //获得DecorView
        ViewGroup decorViewGroup = (ViewGroup) window.getDecorView();
        //创建一个statusbar
        View statusBarView = new View(window.getContext());
        // If the system dimension is not found, getStatusBarHeight returns 0 and the filler view
        // takes no height.
        int statusBarHeight = getStatusBarHeight(window.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        params.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(params);
        //站位背景色
        statusBarView.setBackgroundColor(statusBarView.getResources().getColor(R.color.withe));
        //用来合成一个替代statusbar的View加入到decorViewGroup中
        decorViewGroup.addView(statusBarView);//添加

        setContentView(R.layout.activity_zerobuydetail);
        finishs = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                finish();
                super.handleMessage(msg);
            }
        };
        // init() must run before initHeader(): initHeader hands the viewpager to mScrollView,
        // which init assigns, so swapping the two calls would dereference null.
        init();
        initHeader();
        // Both requests are in flight together, and their results can arrive in either order. The
        // list result rewrites the start text that a status-1 details result sets, so the later of
        // the two decides what is shown.
        TestNetwork_detail tt = new TestNetwork_detail();
        TestNetwork_listview ttt = new TestNetwork_listview();
        IsNet.submit(this, tt);
        IsNetNoS.submit(this, ttt);
        /**
         * 手指抬起后开始检测scrollview是否停止滚动
         */
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                /**
                 * 一个ACTION_DOWN，多个ACTION_MOVE，一个ACTION_UP
                 * （1）ACTION_DOWN,是在手指在按下的时候触发；
                 * （2）ACTION_MOVE,是在触摸上滑或下滑移动时候的时候触发；
                 * （3）ACTION_UP,是在手指抬起时候触发。
                 */
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Returns false so the scroll view still handles the touch itself; only on
                    // ACTION_UP does it begin checking whether scrolling has stopped.
                    mScrollView.startScrollerTask();
                }
                return false;
            }
        });

        mScrollView.setOnScrollStoppedListener(new ScrollChangeView.OnScrollStoppedListener() {
            @Override
            public void onScrollStopped() {
                //第一次滚动停止时加载下方的Fragment
                if (is_scroll) {
                    // After this first stop, only the tab clicks in onClick switch the bottom
                    // fragment.
                    setSelect(0);
                    is_scroll = false;
                }
            }
        });
    }

    /**
     * 获取StatusBar的高度，用来设置替代状态栏
     *
     * @param context 上下文
     * @return int
     */
    private static int getStatusBarHeight(Context context) {
        // Looks up the framework dimension named status_bar_height; a resource id of 0 means it
        // was not found, and result stays 0.
        int result = 0;
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * 初始化标题栏
     */
    private void initHeader() {
        hot_join = (Button) findViewById(R.id.hot_join);
        button = findViewById(R.id.button);
        button_two = findViewById(R.id.button_two);
        titleView = findViewById(R.id.title);
        titleView.setBackgroundResource(R.color.header_background);
        viewpager = (DisallowParentTouchViewPager) findViewById(R.id.pic_viewpager);

        titleTv = (TextView) titleView.findViewById(R.id.tv_header_title);
        // The title text starts fully transparent and only becomes visible as onScrollAlpha raises
        // its alpha.
        titleTv.setTextColor(Color.argb(0, 0, 0, 0));

        back = (ImageView) titleView.findViewById(R.id.back);
        backGround = (ImageView) titleView.findViewById(R.id.tv_ticket_background);
        share = (ImageView) titleView.findViewById(R.id.iv_right_function);
        shareBackground = (ImageView) titleView.findViewById(R.id.iv_right_function_background);
        function = (ImageView) titleView.findViewById(R.id.iv_global_menu);
        functionBackground = (ImageView) titleView.findViewById(R.id.iv_share_background);

        headerDivider = titleView.findViewById(R.id.v_header_divider);
        // This starting state matches onScrollAlpha(0): the bar and divider are transparent, the
        // foreground icons opaque and their backgrounds hidden.
        ExtendUtils.setViewAlpha(0, titleView, headerDivider);
        ExtendUtils.setImageAlpha(255, back, share, function);
        ExtendUtils.setImageAlpha(0, backGround, shareBackground, functionBackground);
        //设置同步viewpager
        mScrollView.setHeaderView(this, viewpager);
        // Only the back icon's background gets a listener here, and its click finishes the
        // activity.
        backGround.setOnClickListener(this);
    }


    /**
     * Binds the widgets and registers this activity as their click listener. It also stores the
     * launching Intent in intent, from which every request reads aid and issue, so it must run
     * before any request object is built. pb and no_pb are both bound to R.id.no_pb, so progress
     * updates and visibility changes act on the same bar.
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
        konw_time = (TextView) findViewById(R.id.konw_time);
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
        pb = (ProgressBar) findViewById(R.id.no_pb);
        // Kept for the whole lifetime of the activity; the "aid" and "issue" extras are read from
        // it at each request and click.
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
        // Assigned here, after the listeners above are set; addAlphaListener makes the scroll view
        // call onScrollAlpha as the page scrolls.
        mScrollView = (ScrollChangeView) findViewById(R.id.scroll_view);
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
        iv_share_background.setOnClickListener(this);
    }

    @Override
    public void onScrollAlpha(int alpha) {
        // Cross-fades the header. The title, bar and divider take the reported alpha, the
        // foreground icons take 255 - alpha and their backgrounds take alpha. At an alpha of 100,
        // for example, the icons sit at 155 and the backgrounds at 100, so each icon and its
        // background always add up to 255.
        titleTv.setTextColor(Color.argb(alpha, 0, 0, 0));
        ExtendUtils.setViewAlpha(alpha, titleView, headerDivider);
        ExtendUtils.setImageAlpha(255 - alpha, back, share, function);
        ExtendUtils.setImageAlpha(alpha, backGround, shareBackground, functionBackground);
    }

    /**
     * PullToRefreshView下拉重新加载数据
     *
     * @param view 下拉属性
     */
    @Override
    public void onHeaderRefresh(final PullToRefreshView_no_more view) {
        //下拉刷新，更新详情页面
        TestNetwork_detail_update tt = new TestNetwork_detail_update();
        // The update variant re-reads the details but leaves the carousel and the viewer's join
        // info alone; the header spinner is completed only inside its result.
        IsNetNoS.submit(this, tt);
    }

    @Override
    public void onFooterRefresh(final PullToRefreshView_no_more view) {
        // page is raised before the request object is built because getSubmitData reads the field
        // at that moment. After page 1, the next request asks for page 2 with a limit of 10. A
        // failed response does not lower it again.
        page++;
        TestNetwork_listview_more tt = new TestNetwork_listview_more();
        IsNetNoS.submit(this, tt);
    }

    /**
     * 底部Fragment切换
     */
    private void setSelect(int i) {
        // 获取一个Fragment管理器
        FragmentManager fm = getSupportFragmentManager();
        // 定义一个事务周期
        FragmentTransaction transaction = fm.beginTransaction();
        //隐藏Fragemnt
        hideFragment(transaction);
        // Hides both fragments and resets both tab styles before showing the chosen one, so
        // exactly one tab looks selected. Each fragment is added to the you_like_content container
        // the first time and only shown after that, so its views survive switches. Index 0 is
        // GoBuyFragment with canuse_rt highlighted; index 1 is YouLikeFragment with you_like_tv;
        // any other index commits with nothing shown.
        clean();
        switch (i) {
            case 0:
                if (hf == null) {
                    // 实例化Fragment
                    hf = new GoBuyFragment();
                    // 处理操作
                    transaction.add(R.id.you_like_content, hf);
                } else {// 如果有的话，显示即可
                    transaction.show(hf);
                }
                canuse_rt.setTextColor(canuse_rt.getResources().getColor(R.color.red));
                top_view.setVisibility(View.VISIBLE);
                break;
            case 1:
                if (ff == null) {
                    // 实例化Fragment
                    ff = new YouLikeFragment();
                    // 处理操作
                    transaction.add(R.id.you_like_content, ff);
                } else {// 如果有的话，显示即可
                    transaction.show(ff);
                }
                you_like_tv.setTextColor(you_like_tv.getResources().getColor(R.color.red));
                you_view.setVisibility(View.VISIBLE);
                break;
        }
        // 提交事物
        transaction.commit();
    }

    //隐藏Fragemnt
    private void hideFragment(FragmentTransaction transaction) {
        // The null checks skip fragments that were never created; the hides go into the same
        // transaction as the show that follows.
        if (hf != null) {
            transaction.hide(hf);
        }
        if (ff != null) {
            transaction.hide(ff);
        }
    }

    /**
     * 清除
     */
    public void clean() {
        // Sets both tab labels back to black and hides both underline views; setSelect then
        // highlights a single tab.
        canuse_rt.setTextColor(canuse_rt.getResources().getColor(R.color.black));
        top_view.setVisibility(View.GONE);
        you_like_tv.setTextColor(you_like_tv.getResources().getColor(R.color.black));
        you_view.setVisibility(View.GONE);
    }


    /**
     * Routes each registered view by its id. Most cases open WebViewActivity with a url, a title
     * and the aid or issue that page needs. Some cases read aid from the launching Intent and
     * others from the aid field the details result filled, which is still null before that result
     * arrives.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hot_join:{
                // Opens NoBuyNewDetailActivity with aid from the details response and issue from
                // the launching Intent.
                Intent intent_hot = new Intent(ZeroBuyDetailActivity.this,NoBuyNewDetailActivity.class);
                intent_hot.putExtra("aid", aid);
                intent_hot.putExtra("issue", this.intent.getStringExtra("issue"));
                startActivity(intent_hot);
            }
                break;
            case R.id.calculate:
                // calculate and calculates open the same compute-detail page with the same extras.
                Intent intent_calculate = new Intent(this, WebViewActivity.class);
                intent_calculate.putExtra("url", "http://www.shop-demo.example/wap/app/activity_compute_detail");
                intent_calculate.putExtra("issue", this.intent.getStringExtra("issue"));
                intent_calculate.putExtra("aid", aid);
                intent_calculate.putExtra("title", "计算详情");
                startActivity(intent_calculate);
                break;
            case R.id.calculates:
                Intent calculates = new Intent(this, WebViewActivity.class);
                calculates.putExtra("url", "http://www.shop-demo.example/wap/app/activity_compute_detail");
                calculates.putExtra("issue", this.intent.getStringExtra("issue"));
                calculates.putExtra("aid", aid);
                calculates.putExtra("title", "计算详情");
                startActivity(calculates);
                break;
            case R.id.li_join://立即购
                // The continue_shop request is sent and the pay preferences are written at once,
                // without waiting for its result; that result later adds max to the same
                // preferences. price, defaults and max_number come from the last status-1 details
                // result and are still null or 0 before one arrives.
                TestNetwork_detail_new tt = new TestNetwork_detail_new();
                IsNetNoS.submit(this, tt);
                SharedPreferences sf1 = getSharedPreferences("pay", MODE_APPEND);
                SharedPreferences.Editor editor1 = sf1.edit();
                editor1.putString("aid_pay", intent.getStringExtra("aid"));
                editor1.putString("issue_pay", intent.getStringExtra("issue"));
                editor1.putString("price", price);
                editor1.putString("defaults", defaults);
                editor1.putLong("max_number", max_number);
                editor1.commit();
                final SignPopupWindow popupWindow = new SignPopupWindow(this);
                // The purchase popup is anchored to the buy button and placed at bottom centre
                // with no offset.
                popupWindow.showAtLocation(lj_join, Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                break;
            case R.id.see_number:
                Intent intent_url = new Intent(this, WebViewActivity.class);
                intent_url.putExtra("url", "http://www.shop-demo.example/wap/app/join_detail");
                intent_url.putExtra("issue", this.intent.getStringExtra("issue"));
                intent_url.putExtra("aid", aid);
                // luck is the winner's uid: lucky_uid from an announced details result or
                // user_number from the results request. With user set to true, this page opens
                // that user's records, while see_all below sends user as false and no uid.
                intent_url.putExtra("uid", luck);
                intent_url.putExtra("user", true);
                intent_url.putExtra("title", "参与记录");
                startActivity(intent_url);
                break;
            case R.id.see_all:
                Intent see_all = new Intent(this, WebViewActivity.class);
                see_all.putExtra("url", "http://www.shop-demo.example/wap/app/join_detail");
                see_all.putExtra("issue", this.intent.getStringExtra("issue"));
                see_all.putExtra("aid", aid);
                see_all.putExtra("user", false);
                see_all.putExtra("title", "参与记录");
                startActivity(see_all);
                break;
            case R.id.ago_jiexiao:
                Intent ago = new Intent(this, WebViewActivity.class);
                ago.putExtra("url", "http://www.shop-demo.example/wap/app/past");
                ago.putExtra("aid", aid);
                ago.putExtra("title", "往期揭晓");
                startActivity(ago);
                break;
            case R.id.winner_pic:
                Intent intent_pi = new Intent(this, TendencychartActivity.class);
                // The trend chart gets aid from the launching Intent, not from the aid field.
                intent_pi.putExtra("aid", this.intent.getStringExtra("aid"));
                startActivity(intent_pi);
                break;
            case R.id.star:
                Intent intent_satr = new Intent(this, WebViewActivity.class);
                intent_satr.putExtra("url", "http://www.shop-demo.example/wap/app/list_notice");
                intent_satr.putExtra("title", "上榜特权");
                startActivity(intent_satr);
                break;
            case R.id.pic_detail:
                Intent pic_detail = new Intent(this, WebViewActivity.class);
                pic_detail.putExtra("url", "http://www.shop-demo.example/wap/app/goods_details");
                pic_detail.putExtra("good_id", id);
                pic_detail.putExtra("title", "图文详情");
                startActivity(pic_detail);
                break;

            case R.id.sd_share:
                Intent intent_sh = new Intent(this, NewestShaiDanActivity.class);
                intent_sh.putExtra("id", id);
                startActivity(intent_sh);
                break;
            case R.id.see_all_jilun:
                Intent intents = new Intent(this, AllJiLuActivity.class);
                intents.putExtra("aid", this.intent.getStringExtra("aid"));
                intents.putExtra("issue", this.intent.getStringExtra("issue"));
                intents.putExtra("total", total);
                intents.putExtra("status", status);
                // Passes whatever start text is currently shown, which either the details result
                // or the list result wrote last.
                intents.putExtra("start_time", start.getText().toString());
                startActivity(intents);
                break;
            case R.id.pic_tx:
                Intent intent_detail = new Intent(ZeroBuyDetailActivity.this, UserDetailActivity.class);
                startActivity(intent_detail);
                break;
            case R.id.go_on:
                // 调用选中事件
                setSelect(0);
                break;
            case R.id.you_like_ll_aa:
                setSelect(1);
                break;
            case R.id.tv_ticket_background:
                finish();
                break;
            case R.id.iv_share_background:
                // Writes is_wel_show as false to the Constant.SP preferences before going home.
                // FLAG_ACTIVITY_CLEAR_TOP together with finish() closes this screen and any
                // activities stacked above an existing MainActivity.
                SharedPreferences.Editor ed_wel = getSharedPreferences(Constant.SP, MODE_PRIVATE).edit();
                ed_wel.putBoolean("is_wel_show", false);
                ed_wel.apply();
                Intent intent_home = new Intent(this, MainActivity.class);
                intent_home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_home);
                finish();
                break;

        }
    }


    /**
     * 轮播图
     */
    private class MyAdapter extends PagerAdapter {
        /**
         * Each page is a prebuilt ImageView. The count comes from data_photo_list while the views
         * come from imageViews; the details result fills both in the same pass, so index i of one
         * matches index i of the other.
         */
        @Override
        public int getCount() {
            return data_photo_list.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(imageViews.get(position));
            return imageViews.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough here.
            return arg0 == arg1;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // No carousel state is saved, and restoreState ignores what it is given.
            return null;
        }

    }

    /**
     * Records the selected carousel page in currentItem; oldPosition just mirrors it.
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        private int oldPosition = 0;

        public void onPageScrollStateChanged(int position) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageSelected(int position) {
            currentItem = position;
            oldPosition = position;
        }

    }


    //网络请求详情
    class TestNetwork_detail implements INetwork {
        /**
         * Builds the map the network helper reads: "url" plus "entries", a list of name/value
         * pairs. The signature pair is SignatureTools.md5Hash over a separate params map holding
         * the same aid, issue and uid values; the signature is computed only from params, so a new
         * parameter must go into both. uid is the empty string when the uid_user preferences hold
         * none.
         */
        @Override
        public Map<String, Object> getSubmitData() {
            Map<String, Object> datas = new HashMap<String, Object>();
            String url = "http://api.shop-demo.example/activity/details";
            ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
            SharedPreferences sp = getSharedPreferences("uid_user", MODE_APPEND);
            NetEntiites entry = new NetEntiites("aid", intent.getStringExtra("aid"));
            NetEntiites entry1 = new NetEntiites("issue", intent.getStringExtra("issue"));
            NetEntiites entry2 = new NetEntiites("uid", sp.getString("uid", ""));
            HashMap<String, Object> params = new HashMap<String, Object>();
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
            JSONObject js;

            try {
                // Fills the page in this order: goods title and id, the top-buyer avatars, the
                // viewer's join info, one of three status layouts, then title, subtitle and the
                // carousel. A JSONException from any required key stops at that point: widgets
                // already set keep their new values, and the later ones, including the carousel,
                // stay untouched.
                js = new JSONObject(result);
                JSONObject jss = js.getJSONObject("data");
                status = jss.getString("status");
                JSONObject jss_info = jss.getJSONObject("goods_info");
                JSONObject js_a = jss_info.getJSONObject("info");
                String create_time = js_a.getString("create_time");
                String titles = js_a.getString("title");
                id = js_a.getString("id");
                SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                Date date = new Date(Long.parseLong(create_time) * 1000);
                smf.format(date);
                String subtitles = js_a.getString("subtitle");
                JSONArray js_photo_list = jss_info.getJSONArray("photo_list");
                // qi_number is shown once the goods block and the photo_list array have parsed.
                qi_number.setVisibility(View.VISIBLE);

                SharedPreferences sp = getSharedPreferences("uid_user", MODE_APPEND);
                // Each of most, first and last is used only when it is present as a JSONObject, so
                // a null or other value skips that avatar. Inner keys are read only when present;
                // a most block without count, for example, keeps the previous count_most, which is
                // null on the first load.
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
                    Picasso.with(ZeroBuyDetailActivity.this).load("http://img.shop-demo.example/" + avatar_most).placeholder(R.drawable.small).into(local_tyrant);
                    local_tyrant_tv.setText(nickname_most);
                    local_tyrant_tv.setTextColor(local_tyrant_tv.getResources().getColor(R.color.blue));
                    local_tyrant_nunber.setText(count_most);
                    // The listener reads the fields when clicked, so a later refresh changes the
                    // user it opens.
                    local_tyrant.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ZeroBuyDetailActivity.this, UserDetailActivity.class);
                            intent.putExtra("nikename", nickname_most);
                            intent.putExtra("pic", "http://img.shop-demo.example/" + avatar_most);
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
                    Picasso.with(ZeroBuyDetailActivity.this).load("http://img.shop-demo.example/" + avatar_first).placeholder(R.drawable.small).into(sofa_jun);
                    sofa_jun_tv.setText(nickname_first);
                    sofa_jun_tv.setTextColor(sofa_jun_tv.getResources().getColor(R.color.blue));
                    sofa_jun.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ZeroBuyDetailActivity.this, UserDetailActivity.class);
                            intent.putExtra("nikename", nickname_first);
                            intent.putExtra("pic", "http://img.shop-demo.example/" + avatar_first);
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
                    Picasso.with(ZeroBuyDetailActivity.this).load("http://img.shop-demo.example/" + avatar_last).placeholder(R.drawable.small).into(nclusion_trails);
                    nclusion_trails_tv.setText(nickname_last);
                    nclusion_trails_tv.setTextColor(nclusion_trails_tv.getResources().getColor(R.color.blue));
                    nclusion_trails.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ZeroBuyDetailActivity.this, UserDetailActivity.class);
                            intent.putExtra("nikename", nickname_last);
                            intent.putExtra("pic", "http://img.shop-demo.example/" + avatar_last);
                            intent.putExtra("uid", uid_last);
                            startActivity(intent);
                        }
                    });
                }

                // The viewer's join_info is read only when a uid is stored; for a viewer with no
                // uid neither join_tv nor join_ll changes. When a uid is stored, a missing
                // join_info key throws and skips everything after it.
                if (sp.getString("uid", "").equals("")) {
                } else {
                    JSONObject ss = jss.getJSONObject("join_info");
                    String count = ss.getString("count");
                    // An empty count means the viewer has not joined, so join_tv is shown.
                    // Otherwise, when number is an array, up to two of the viewer's numbers are
                    // shown; with exactly one, the second slot is cleared and omit hidden. An
                    // empty array throws at getString(0) and ends the result there.
                    if (count.equals("")) {
                        join_tv.setVisibility(View.VISIBLE);
                    } else {
                        if (ss.get("number") instanceof JSONArray) {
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
                /**
                 * info：开奖部分
                 */
                JSONObject jsss_info = jss.getJSONObject("info");
                aid = jsss_info.getString("aid");
                // Status 1 is in progress: the progress area and buy buttons show, and price,
                // defaults, max and max_number are refreshed for the buy click.
                if ((status.equals("1"))) {//进行中
                    rl.setVisibility(View.VISIBLE);
                    no_pb.setVisibility(View.VISIBLE);
                    button.setVisibility(View.VISIBLE);
                    button_two.setVisibility(View.GONE);
                    type.setVisibility(View.VISIBLE);
                    type.setText("进行中");
                    defaults = jss.getString("defaults");
                    price = jss.getString("price");
                    String progresss = jsss_info.getString("progress");
                    String need_counts = jsss_info.getString("need_count");
                    String now_counts = jsss_info.getString("now_count");
                    jsss_info.getString("issue");
                    String cr_time = jsss_info.getString("create_time");
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // create_time is multiplied by 1000 to form the Date's milliseconds, and the
                    // HH pattern prints a 24-hour clock.
                    Date da = new Date(Long.parseLong(cr_time) * 1000);
                    stock.setText(intent.getStringExtra("issue"));
                    start.setText(sf.format(da) + "开始");
                    // The progress value is parsed as a float and truncated toward zero, so "37.9"
                    // fills the bar to 37.
                    float fa = Float.parseFloat(progresss);

                    pb.setProgress((int) fa);
                    need_count.setText("总需" + need_counts);
                    // With need_count 100 and now_count 37 this shows "剩余63", sets max to 63 and
                    // max_number to 100; non-numeric counts throw NumberFormatException, which the
                    // JSONException catch does not handle.
                    now_count.setText("剩余" + (Long.parseLong(need_counts) - Long.parseLong(now_counts)));
                    max = Long.parseLong(need_counts) - Long.parseLong(now_counts);
                    max_number = Long.parseLong(need_counts);
                    announce.setVisibility(View.GONE);
                } else {
                    // Status 2 is waiting for the draw: a countdown replaces the buy button.
                    if ((status.equals("2"))) {//待揭晓
                        type.setVisibility(View.VISIBLE);
                        type.setText("待揭晓");
                        button.setVisibility(View.GONE);
                        dwon_time_ll.setVisibility(View.VISIBLE);
                        JSONObject js_info = jss.getJSONObject("info");
                        js_info.getString("issue");
                        stock.setText(intent.getStringExtra("issue"));
                        // know_time divided by 10 becomes the tick count t. For example, 65000
                        // gives 6500 ticks, and the first tick shows 01:04:99.
                        t = Long.parseLong(js_info.getString("know_time")) / 10;
                        // The thread sleeps 10 ms per tick, decrements the field t and sends the
                        // new value to handler, which formats it on the main thread. It stops once
                        // t reaches 0, after sending that 0, which triggers the results request.
                        // If t starts at 0 or below, no message is sent. An interrupt only prints
                        // and the loop continues.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                while (t > 0) {
                                    try {
                                        Thread.sleep(10);//millisecond
                                        t--;
                                        Message msg = new Message();
                                        msg.obj = t;
                                        handler.sendMessage(msg);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                        // Cleared so that a pull-down refresh in status 2 does not start a second
                        // thread.
                        is_djs = false;
                        button_two.setVisibility(View.VISIBLE);
                    } else {
                        // Status 3 is announced: the winner block is filled from data.info, and
                        // luck takes lucky_uid for the see_number link. Any other status value
                        // leaves the status widgets as they were.
                        if ((status.equals("3"))) {//已揭晓
                            type.setVisibility(View.VISIBLE);
                            type.setText("已揭晓");
                            button.setVisibility(View.GONE);
                            button_two.setVisibility(View.VISIBLE);
                            stock.setText(intent.getStringExtra("issue"));
                            String avatar = jsss_info.getString("avatar");
                            String nickname = jsss_info.getString("nickname");
                            String ip = jsss_info.getString("ip");
                            String count_info = jsss_info.getString("count");
                            String know_time = jsss_info.getString("know_time");
                            String lucky_number = jsss_info.getString("lucky_number");
                            luck = jsss_info.getString("lucky_uid");
                            Picasso.with(ZeroBuyDetailActivity.this).load("http://img.shop-demo.example/" + avatar).placeholder(R.drawable.small).into(pic_tx);
                            ZeroBuyDetailActivity.this.nickname.setText(nickname);
                            count.setText(count_info);
                            konw_time.setText(know_time);
                            ZeroBuyDetailActivity.this.lucky_number.setText(lucky_number);
                            ZeroBuyDetailActivity.this.ip.setText(ip);
                            rl.setVisibility(View.GONE);
                            no_pb.setVisibility(View.GONE);
                            announce.setVisibility(View.VISIBLE);
                        }
                    }
                }
                title.setText(titles);
                subtitle.setText(subtitles);

                // Appends every photo path as a full URL, then builds one ImageView per URL, with
                // Picasso filling each asynchronously behind a placeholder.
                for (int i = 0; i < js_photo_list.length(); i++) {
                    String photo_list = js_photo_list.getString(i);
                    String url = "http://img.shop-demo.example/" + photo_list;
                    data_photo_list.add(url);
                }
                for (int i = 0; i < data_photo_list.size(); i++) {
                    ImageView img = new ImageView(ZeroBuyDetailActivity.this);
                    Picasso.with(ZeroBuyDetailActivity.this).load(data_photo_list.get(i)).placeholder(R.drawable.small).into(img);
                    imageViews.add(img);
                }
                // The adapter is installed only after both lists are filled, so getCount sees
                // their final size.
                viewpager.setAdapter(new ZeroBuyDetailActivity.MyAdapter());
                viewpager.setOnPageChangeListener(new ZeroBuyDetailActivity.MyPageChangeListener());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * The remaining tick count: set by the details results, decremented by the countdown thread
     * and carried to handler inside each message.
     */
    private long t;
    //倒计时显示，单位为10毫秒
    private Handler handler = new Handler() {
        // Turns a tick count into mm:ss:hh. For t = 12345, minutes are 12345 / 6000 = 2, seconds
        // are (12345 % 6000) / 100 = 3 and hundredths are 45, giving "02:03:45". Whole hours are
        // dropped by t % HOUR, so only the minutes within the hour show.
        @Override
        public void handleMessage(Message msg) {
            // This local t shadows the field, so the text follows the value carried by the
            // message, not the field's current value.
            long t = (long) msg.obj;
            int m = (int) ((t % HOUR) / MINUTE);
            int s = (int) ((t % MINUTE) / SECOND);
            int ss = (int) ((t % SECOND));
            if (m < 10) {
                min = "0" + m;
            } else {
                min = "" + m;
            }
            if (s < 10) {
                miao = "0" + s;
            } else {
                miao = "" + s;
            }
            if (ss < 10) {
                hs = "0" + ss;
            } else {
                hs = "" + ss;
            }
            // Any positive count is shown; the zero that the thread sends once at the end falls
            // through to the results request below.
            if (t > 0) {
                dwon_time.setText(min + ":" + miao + ":" + hs);
            } else if (t == 5 * 60) {
                dwon_time.setText("时间到了");
            } else {
                if (t == 0) {
                    // Sent once per countdown, since the thread posts zero only once; its result
                    // goes to handler_uodate.
                    TestNetwork_jiexiao tt = new TestNetwork_jiexiao();
                    IsNetNoS.submit(ZeroBuyDetailActivity.this, tt);
                }
            }
        }
    };


    /**
     * Sends aid, the stored sign and uid, signed over those three values. When the response status
     * is "1", it stores the remaining count need_count - now_count under "max" in the pay
     * preferences, beside the values the buy click wrote; for any other status nothing is stored.
     */
    class TestNetwork_detail_new implements INetwork {
        @Override
        public Map<String, Object> getSubmitData() {
            Map<String, Object> datas = new HashMap<String, Object>();
            String url = "https://api.shop-demo.example/activity/continue_shop";
            ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
            SharedPreferences sp = getSharedPreferences("uid_user", MODE_APPEND);
            NetEntiites entry = new NetEntiites("aid", intent.getStringExtra("aid"));
            NetEntiites entry1 = new NetEntiites("sign", sp.getString("sign", ""));
            NetEntiites entry2 = new NetEntiites("uid", sp.getString("uid", ""));
            HashMap<String, Object> params = new HashMap<String, Object>();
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
                if (jss.getString("status").equals("1")) {
                    String need_counts = jsss_info.getString("need_count");
                    String now_counts = jsss_info.getString("now_count");
                    SharedPreferences sf = getSharedPreferences("pay", MODE_APPEND);
                    SharedPreferences.Editor editor = sf.edit();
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

    /**
     * Sends the same signed request as TestNetwork_detail, but its result skips the carousel, the
     * viewer's join info, the start text and qi_number, and starts a countdown only while is_djs
     * is true. onHeaderRefreshComplete is its last step, so it is not called when a JSONException
     * occurs earlier.
     */
    class TestNetwork_detail_update implements INetwork {
        @Override
        public Map<String, Object> getSubmitData() {
            Map<String, Object> datas = new HashMap<String, Object>();
            String url = "http://api.shop-demo.example/activity/details";
            ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
            SharedPreferences sp = getSharedPreferences("uid_user", MODE_APPEND);
            NetEntiites entry = new NetEntiites("aid", intent.getStringExtra("aid"));
            NetEntiites entry1 = new NetEntiites("issue", intent.getStringExtra("issue"));
            NetEntiites entry2 = new NetEntiites("uid", sp.getString("uid", ""));
            HashMap<String, Object> params = new HashMap<String, Object>();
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
            JSONObject js;
            try {
                js = new JSONObject(result);
                JSONObject jss = js.getJSONObject("data");
                status = jss.getString("status");
                JSONObject jss_info = jss.getJSONObject("goods_info");
                JSONObject js_a = jss_info.getJSONObject("info");
                String create_time = js_a.getString("create_time");
                String titles = js_a.getString("title");
                id = js_a.getString("id");
                SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                Date date = new Date(Long.parseLong(create_time) * 1000);
                smf.format(date);
                String subtitles = js_a.getString("subtitle");
                // This lookup has no effect except throwing when photo_list is missing, which ends
                // the result before the refresh is completed.
                jss_info.getJSONArray("photo_list");

                /**
                 * info：开奖部分
                 */
                JSONObject jsss_info = jss.getJSONObject("info");
                aid = jsss_info.getString("aid");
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
                    Picasso.with(ZeroBuyDetailActivity.this).load("http://img.shop-demo.example/" + avatar_most).placeholder(R.drawable.small).into(local_tyrant);
                    local_tyrant_tv.setText(nickname_most);
                    local_tyrant_tv.setTextColor(local_tyrant_tv.getResources().getColor(R.color.blue));
                    local_tyrant_nunber.setText(count_most);
                    local_tyrant.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ZeroBuyDetailActivity.this, UserDetailActivity.class);
                            intent.putExtra("nikename", nickname_most);
                            intent.putExtra("pic", "http://img.shop-demo.example/" + avatar_most);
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
                    Picasso.with(ZeroBuyDetailActivity.this).load("http://img.shop-demo.example/" + avatar_first).placeholder(R.drawable.small).into(sofa_jun);
                    sofa_jun_tv.setText(nickname_first);
                    sofa_jun_tv.setTextColor(sofa_jun_tv.getResources().getColor(R.color.blue));
                    sofa_jun.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ZeroBuyDetailActivity.this, UserDetailActivity.class);
                            intent.putExtra("nikename", nickname_first);
                            intent.putExtra("pic", "http://img.shop-demo.example/" + avatar_first);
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
                    Picasso.with(ZeroBuyDetailActivity.this).load("http://img.shop-demo.example/" + avatar_last).placeholder(R.drawable.small).into(nclusion_trails);
                    nclusion_trails_tv.setText(nickname_last);
                    nclusion_trails_tv.setTextColor(nclusion_trails_tv.getResources().getColor(R.color.blue));
                    nclusion_trails.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ZeroBuyDetailActivity.this, UserDetailActivity.class);
                            intent.putExtra("nikename", nickname_last);
                            intent.putExtra("pic", "http://img.shop-demo.example/" + avatar_last);
                            intent.putExtra("uid", uid_last);
                            startActivity(intent);
                        }
                    });
                }
                if (status.equals("1")) {//进行中
                    rl.setVisibility(View.VISIBLE);
                    no_pb.setVisibility(View.VISIBLE);
                    button.setVisibility(View.VISIBLE);
                    button_two.setVisibility(View.GONE);
                    type.setText("进行中");
                    defaults = jss.getString("defaults");
                    price = jss.getString("price");
                    String progresss = jsss_info.getString("progress");
                    String need_counts = jsss_info.getString("need_count");
                    String now_counts = jsss_info.getString("now_count");
                    jsss_info.getString("issue");
                    stock.setText(intent.getStringExtra("issue"));
                    float fa = Float.parseFloat(progresss);
                    pb.setProgress((int) fa);
                    need_count.setText("总需" + need_counts);
                    now_count.setText("剩余" + (Long.parseLong(need_counts) - Long.parseLong(now_counts)));
                    max = Long.parseLong(need_counts) - Long.parseLong(now_counts);
                    max_number = Long.parseLong(need_counts);
                    announce.setVisibility(View.GONE);
                } else {
                    // Unlike the first load, this branch also hides the progress area, because the
                    // page may have been in status 1 before the refresh.
                    if (status.equals("2")) {//待揭晓
                        rl.setVisibility(View.GONE);
                        no_pb.setVisibility(View.GONE);
                        button.setVisibility(View.GONE);
                        type.setText("待揭晓");
                        button.setVisibility(View.GONE);
                        dwon_time_ll.setVisibility(View.VISIBLE);
                        JSONObject js_info = jss.getJSONObject("info");
                        js_info.getString("issue");
                        stock.setText(intent.getStringExtra("issue"));
                        t = Long.parseLong(js_info.getString("know_time")) / 10;
                        // Only the first countdown start goes through here; once is_djs is false
                        // the running thread keeps counting, even though t has just been reset
                        // from know_time.
                        if (is_djs == true) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    while (t > 0) {
                                        try {
                                            Thread.sleep(10);//millisecond
                                            t--;
                                            Message msg = new Message();
                                            msg.obj = t;
                                            handler.sendMessage(msg);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }).start();
                            is_djs = false;
                        }
                        button_two.setVisibility(View.VISIBLE);
                    } else {
                        if ((status.equals("3"))) {//已揭晓
                            type.setText("已揭晓");
                            button.setVisibility(View.GONE);
                            button_two.setVisibility(View.VISIBLE);
                            stock.setText(intent.getStringExtra("issue"));
                            String avatar = jsss_info.getString("avatar");
                            String nickname = jsss_info.getString("nickname");
                            String ip = jsss_info.getString("ip");
                            String count_info = jsss_info.getString("count");
                            String know_time = jsss_info.getString("know_time");
                            String lucky_number = jsss_info.getString("lucky_number");
                            luck = jsss_info.getString("lucky_uid");
                            Picasso.with(ZeroBuyDetailActivity.this).load("http://img.shop-demo.example/" + avatar).placeholder(R.drawable.small).into(pic_tx);
                            ZeroBuyDetailActivity.this.nickname.setText(nickname);
                            count.setText(count_info);
                            konw_time.setText(know_time);
                            ZeroBuyDetailActivity.this.lucky_number.setText(lucky_number);
                            ZeroBuyDetailActivity.this.ip.setText(ip);
                            rl.setVisibility(View.GONE);
                            no_pb.setVisibility(View.GONE);
                            announce.setVisibility(View.VISIBLE);
                        }
                    }
                }
                title.setText(titles);
                subtitle.setText(subtitles);

                mPullToRefreshView.onHeaderRefreshComplete();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Requests the round's results, signed over aid and issue only, with no uid. The result reads
     * the nested data.data object, stores the winner fields and sets luck from user_number, then
     * sends an empty message so handler_uodate draws the announced layout from those fields.
     */
    class TestNetwork_jiexiao implements INetwork {
        @Override
        public Map<String, Object> getSubmitData() {
            Map<String, Object> datas = new HashMap<String, Object>();
            String url = "http://api.shop-demo.example/activity/get_results";
            ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
            NetEntiites entry = new NetEntiites("aid", intent.getStringExtra("aid"));
            NetEntiites entry1 = new NetEntiites("issue", intent.getStringExtra("issue"));
            HashMap<String, Object> params = new HashMap<String, Object>();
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
                JSONObject jss_two = js.getJSONObject("data");
                // The winner fields sit one level deeper than in the details response, under
                // data.data.
                JSONObject js_datass = jss_two.getJSONObject("data");
                lucky_member = js_datass.getString("lucky_member");
                lucky_number_jiexiao = js_datass.getString("lucky_number");
                know_time_jiexiao = js_datass.getString("know_time");
                lucky_uid_count = js_datass.getString("lucky_uid_count");
                luck = js_datass.getString("user_number");
                lucky_ip = js_datass.getString("lucky_ip");
                lucky_avatar = js_datass.getString("lucky_avatar");
                android.os.Message message = handler_uodate.obtainMessage();
                handler_uodate.sendMessage(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }


    /**
     * Requests one page of participation records: aid, issue, page and a limit of "10", with a
     * signature over the same four values. The result replaces datas, stores total, sets the start
     * text from the first record and builds a new adapter.
     */
    class TestNetwork_listview implements INetwork {
        @Override
        public Map<String, Object> getSubmitData() {
            Map<String, Object> datas = new HashMap<String, Object>();
            String url = "http://api.shop-demo.example/activity/join_list";
            ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
            getSharedPreferences("uid_user", MODE_APPEND);
            NetEntiites entry = new NetEntiites("aid", intent.getStringExtra("aid"));
            NetEntiites entry1 = new NetEntiites("issue", intent.getStringExtra("issue"));
            NetEntiites entry2 = new NetEntiites("page", page + "");
            NetEntiites entry3 = new NetEntiites("limit", "10");
            HashMap<String, Object> params = new HashMap<String, Object>();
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
            System.out.println("list----" + ">" + result);
            JSONObject js;
            try {
                js = new JSONObject(result);
                JSONObject jss = js.getJSONObject("data");
                JSONArray js_list = jss.getJSONArray("list");
                total = jss.getString("total");
                // datas is cleared only after list and total are found, so a response missing
                // either keeps the old records. A JSONException inside the loop still leads to the
                // adapter being rebuilt with the rows parsed so far.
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
                    cyje.setHead_pic("http://img.shop-demo.example/" + avatar);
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
            // datas is never null here; the size check leaves the start text alone when the page
            // is empty.
            if(datas!= null&&datas.size()!=0) {
                start.setText(datas.get(0).getTime() + "开始");
            }
            // A new adapter replaces any earlier one, so the list shows just this page; footer
            // completion runs whether or not parsing succeeded.
            cyja = new CanYuJiLunAdapter(ZeroBuyDetailActivity.this, datas);
            listview.setAdapter(cyja);
            mPullToRefreshView.onFooterRefreshComplete();
            return null;
        }
    }

    /**
     * Same request shape as the first-page list, using the page value onFooterRefresh already
     * raised. The result appends rows to datas and notifies the existing adapter; rows parsed
     * before a JSONException stay added.
     */
    class TestNetwork_listview_more implements INetwork {
        @Override
        public Map<String, Object> getSubmitData() {
            Map<String, Object> datas = new HashMap<String, Object>();
            String url = "http://api.shop-demo.example/activity/join_list";
            ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
            getSharedPreferences("uid_user", MODE_APPEND);
            NetEntiites entry = new NetEntiites("aid", intent.getStringExtra("aid"));
            NetEntiites entry1 = new NetEntiites("issue", intent.getStringExtra("issue"));
            NetEntiites entry2 = new NetEntiites("page", page + "");
            NetEntiites entry3 = new NetEntiites("limit", "10");
            HashMap<String, Object> params = new HashMap<String, Object>();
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
            JSONObject js;
            try {
                js = new JSONObject(result);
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
                    cyje.setHead_pic("http://img.shop-demo.example/" + avatar);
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
            // Depends on cyja from a first-page result, since this class never creates an adapter.
            cyja.notifyDataSetChanged();
            return null;
        }
    }


    private long max;
    /**
     * need_count from the latest status-1 details result, saved to the pay preferences on buy; it
     * is 0 before such a result.
     */
    private long max_number;
    /**
     * From the latest status-1 details result; null until one arrives, and written to the pay
     * preferences as is.
     */
    private String price = null;
    /**
     * The winner's uid used by the see_number link: lucky_uid from a status-3 details result or
     * user_number from the results request, whichever arrived last.
     */
    private String luck;

}
