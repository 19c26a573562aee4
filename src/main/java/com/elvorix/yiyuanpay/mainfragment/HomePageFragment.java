/*
 * Runs the home tab: a page in a WebView on top, with a pull-to-refresh list below it that one of
 * four child fragments fills, picked by two matching rows of filter tabs. The root view is
 * inflated once and reused, and each time the view is created a coloured status-bar strip is
 * added. A base-config request (TestNetwork) fills the version fields and payment flags, and four
 * seconds later mRunnables uses them to decide on an update popup and the red-packet popups. The
 * shared preference "update" in "is_update" holds the current tab as "1" to "4", and both refresh
 * callbacks route by it to the matching child fragment. The handlers built in onStart keep the
 * second tab row in step with the row that was tapped.
 */
package com.elvorix.yiyuanpay.mainfragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.activity.MainActivity;
import com.elvorix.yiyuanpay.activity.WebViewActivity;
import com.elvorix.yiyuanpay.commodity.ClassificationActivity;
import com.elvorix.yiyuanpay.commodity.NoBuyDetailActivity;
import com.elvorix.yiyuanpay.dislog.CustomDialog;
import com.elvorix.yiyuanpay.dislog.RedPagePopupWindow;
import com.elvorix.yiyuanpay.dislog.RedPagePopupWindowGetIphone;
import com.elvorix.yiyuanpay.dislog.RedPagePopupWindowGetIphones;
import com.elvorix.yiyuanpay.dislog.RedPagePopupWindowLingQu;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.homepageractivity.SeekActivity;
import com.elvorix.yiyuanpay.homepageractivity.TenPrefectureActivity;
import com.elvorix.yiyuanpay.homepagerfragment.AllFragment;
import com.elvorix.yiyuanpay.homepagerfragment.FastestFragment;
import com.elvorix.yiyuanpay.homepagerfragment.HottestFragment;
import com.elvorix.yiyuanpay.homepagerfragment.NewestFragment;
import com.elvorix.yiyuanpay.minefragmentactivity.ReChangeActivity;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.net.IsNet;
import com.elvorix.yiyuanpay.net.IsNetNoS;
import com.elvorix.yiyuanpay.utils.Constant;
import com.elvorix.yiyuanpay.utils.SignatureTools;
import com.elvorix.yiyuanpay.view.CustomScrollViewForViewPager;
import com.elvorix.yiyuanpay.view.PullToRefreshViews;
import com.elvorix.yiyuanpay.view.WrapContentHeightViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home-page fragment. It handles pull-to-refresh at the top and bottom and all clicks on its own
 * tabs, buttons and banner.
 */
public class HomePageFragment extends Fragment implements PullToRefreshViews.OnHeaderRefreshListener, PullToRefreshViews.OnFooterRefreshListener, View.OnClickListener {
    private CustomScrollViewForViewPager cs;
    /**
     * Raw screen coordinates saved on ACTION_DOWN in the WebView touch listener, and used to work
     * out the move deltas.
     */
    int mLastMotionX;
    int mLastMotionY;
    /**
     * Static, so the last inflated WebView can be reached without this instance; it also serves as
     * the anchor view for every popup shown here.
     */
    public static WebView webview;
    private LinearLayout mFlowLayout;
    private ImageView message, kill, activity_pic;
    private LinearLayout activity_pic_ll;
    private FrameLayout fl;
    private View v;
    private LinearLayout seek;
    private PullToRefreshViews mPullToRefreshView;
    /**
     * Two rows of the same four tabs. The plain names are the first row and the "_l" names the
     * second; index 0 to 3 means hottest, fastest, newest, all in both rows.
     */
    private LinearLayout hottest, fastest, newest, all, hottest_l, fastest_l, newest_l, all_l;
    private View hottest_view, fastest_view, newest_view, all_view, hottest_view_l, fastest_view_l, newest_view_l, all_view_l;
    private TextView hottest_wd, fastest_wd, newest_wd, all_wd, hottest_wd_l, fastest_wd_l, newest_wd_l, all_wd_l;
    /**
     * Posts mRunnables once per onCreateView, delayed by four seconds.
     */
    private Handler mHandlers = new Handler();
    private FragmentManager fm;
    private FragmentTransaction transaction;
    private HottestFragment hf;
    private FastestFragment ff;
    private NewestFragment nf;
    private AllFragment af;
    private WrapContentHeightViewPager main_vp;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private Handler mHandlerss = new Handler();
    /**
     * Filled only by TestNetwork.result from the config reply, so they stay null until that reply
     * is parsed; check_url is the target of the activity banner.
     */
    String is_force, url_ves, info, versions, check_url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //缓存rootView，只在首次创建时初始化
        if (v == null) {
            v = inflater.inflate(R.layout.activity_homepagefragment, container, false);
            init();
        }
        //..........状态栏透明
        Window window = getActivity().getWindow();
        // A translucent status bar lets content draw under it, so a view of the status bar's
        // height is laid over the top of the decor to colour that strip red.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //window.getDecorView ()得到是DecorView的一个实例， 该类是FrameLayout的子类。 也是我们Activity的顶层View。
        ViewGroup decorViewGroup = (ViewGroup) window.getDecorView();
        //状态栏位置的占位View
        View statusBarView = new View(window.getContext());
        //获取状态栏高度
        int statusBarHeight = getStatusBarHeight(window.getContext());
        //然后这里LayoutParams的高就是状态栏的高
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        //设置top,保证View在状态栏内部下面
        params.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(statusBarView.getResources().getColor(R.color.red));
        decorViewGroup.addView(statusBarView);
        // "is_base" starts as true and is set to false only at the end of a fully parsed config
        // reply, so the config is fetched on each view creation until one reply has been stored.
        if (getActivity().getSharedPreferences("is_wechat", Context.MODE_APPEND).getBoolean("is_base", true)) {
            TestNetwork tt = new TestNetwork();
            IsNetNoS.submit(getActivity(), tt);
        }
        // The four-second delay gives the config request time to fill versions, is_force and info.
        // If the reply comes later, versions is still null and the version check compares 0 with
        // the installed version.
        mHandlers.postDelayed(mRunnables, 4000);
        // Marks tab "1" as current so the refresh callbacks agree with the setSelect(0) below; a
        // tab picked before the view was destroyed is forgotten here.
        getActivity().getSharedPreferences("is_update", Context.MODE_APPEND).edit().putString("update", "1").apply();
        setSelect(0);
        //设置点击监听
        hottest.setOnClickListener(this);
        fastest.setOnClickListener(this);
        newest.setOnClickListener(this);
        all.setOnClickListener(this);
        hottest_l.setOnClickListener(this);
        fastest_l.setOnClickListener(this);
        newest_l.setOnClickListener(this);
        all_l.setOnClickListener(HomePageFragment.this);
        seek.setOnClickListener(this);
        message.setOnClickListener(this);
        activity_pic.setOnClickListener(this);
        kill.setOnClickListener(this);
        cs.listenerFlowViewScrollState(webview, mFlowLayout);
        cs.scrollTo(0, 0);
        // 滚动到底部
        cs.post(new Runnable() {
            @Override
            public void run() {
                cs.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        // On every move, whichever way the finger goes, the pull-to-refresh parent is told not to
        // intercept, so a drag that starts on the WebView is never taken as a pull gesture.
        // Returning false still lets the WebView handle the event itself.
        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int y = (int) event.getRawY();
                int x = (int) event.getRawX();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        int deltax = x - mLastMotionX;
                        int deltay = y - mLastMotionY;
                        if (deltay > 0) {
                            mPullToRefreshView.requestDisallowInterceptTouchEvent(true);
                        } else {
                            mPullToRefreshView.requestDisallowInterceptTouchEvent(true);
                        }
                        if (deltax > 0) {
                            mPullToRefreshView.requestDisallowInterceptTouchEvent(true);
                        } else {
                            mPullToRefreshView.requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // Starting point for the deltas of the next ACTION_MOVE events.
                        mLastMotionX = x;
                        mLastMotionY = y;
                        break;
                }
                return false;
            }
        });
        return v;
    }

    /**
     * Runs synchronously at the end of mRunnables. It toasts the stored "is_voucher" value, then
     * shows the voucher popup over the WebView, but only when that value is not "0" and a user id
     * is stored.
     */
    private Runnable mVoucherRunnable = new Runnable() {
        @Override
        public void run() {
            SharedPreferences sp_login = getActivity().getSharedPreferences("uid_user", Context.MODE_APPEND);
            Toast.makeText(getActivity(), sp_login.getString("is_voucher", ""), Toast.LENGTH_SHORT).show();
            //获取红包
            if (!sp_login.getString("is_voucher", "").equals("0")) {
                if (!sp_login.getString("uid", "").equals("")) {
                    RedPagePopupWindowGetIphones popupWindow = new RedPagePopupWindowGetIphones(getActivity());
                    popupWindow.showAtLocation(webview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        }
    };
    /*
     *延迟检查版本更新和首页弹框
     */
    private Runnable mRunnables = new Runnable() {
        @Override
        public void run() {
            float version_old = 0;
            if (getVersionName() != null) {
                version_old = Float.parseFloat(getVersionName());
            }
            float versions_new = 0;
            if (versions != null) {
                versions_new = Float.parseFloat(versions);
            }
            if (versions_new > version_old) {
                showPopwindow(webview);
            }
            // The popups need a live activity, so when the fragment has been detached by the time
            // the delay runs, only the version check above takes place.
            if (getActivity() != null) {
                SharedPreferences sp = getActivity().getSharedPreferences("uid_user", Context.MODE_APPEND);
                SharedPreferences sp_wechat = getActivity().getSharedPreferences("is_wechat", Context.MODE_APPEND);
                String uid = sp.getString("uid", "");
                SharedPreferences sp_is_show = null;
                //首页弹框显示
                if (getActivity() != null) {
                    sp_is_show = getActivity().getSharedPreferences("is_show_bigredpages", Context.MODE_APPEND);
                }
                // The big red-packet popup is shown at most once: the flag in
                // "is_show_bigredpages" is cleared right after it appears. Logged-out users also
                // need "is_seven" true and "register_give" equal to "1", which TestNetwork stored.
                if (sp_is_show.getBoolean("is_show_bigredpages", true)) {
                    if (uid.equals("")) {
                        if (sp.getBoolean("is_seven", true)) {
                            if (sp_wechat.getString("register_give", "").equals("1")) {
                                RedPagePopupWindowGetIphone popupWindows = new RedPagePopupWindowGetIphone(getActivity());
                                popupWindows.showAtLocation(webview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                SharedPreferences.Editor editor = sp_is_show.edit();
                                editor.putBoolean("is_show_bigredpages", false);
                                editor.apply();
                            }
                        }
                    } else {
                        // Logged-in users get no popup here; the server reply handled in
                        // TestNetwork_is_show picks which popup to show, if any.
                        IsNetNoS.submit(getActivity(), new TestNetwork_is_show());
                    }
                }
                mVoucherRunnable.run();
            }
        }
    };

    /**
     * Builds a CustomDialog with the version notes in info. The extra "取消" button is added only
     * when is_force is exactly "true", and "确认" opens the version page in an external viewer
     * through ACTION_VIEW.
     */
    public void showAlertDialog(View view) {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.pouwindow_versionupdate, null);
        TextView versions = (TextView) v.findViewById(R.id.versions);
        versions.setText(info);
        builder.setContentView(v);
        if (is_force.equals("true")) {
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getActivity(), "确认", Toast.LENGTH_SHORT).show();
                Uri uri = Uri.parse("http://www.shop-app.example/wap/app/version");
                Intent intents = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intents);
            }
        });
        builder.create().show();
        builder.create().setCancelable(false);
    }

    //显示在中间位置
    public void showPopwindow(View v) {
        if (getActivity() != null) {
            // 加载popupWindow的布局文件
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.pouwindow_versionupdate, null);
            PopupWindow window = new PopupWindow(view,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Button quxiao = (Button) view.findViewById(R.id.quxiao);
            Button queren = (Button) view.findViewById(R.id.queren);
            // When is_force holds "true" anywhere in the string, the cancel button is hidden, so
            // the only way out is the update button.
            if (is_force.contains("true")) {
                quxiao.setVisibility(View.GONE);
            } else {
                quxiao.setVisibility(View.VISIBLE);
            }
            // 显示popupwindow
            window.showAtLocation(v, Gravity.CENTER, 0, 0);
            //获取背景半透明
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            window.setBackgroundDrawable(dw);
            view.setBackgroundDrawable(dw);
            TextView versions = (TextView) view.findViewById(R.id.versions);
            versions.setText(info);
            quxiao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is captured by the listener, so cancel dismisses this exact
                    // window.
                    window.dismiss();
                }
            });
            queren.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the version page outside the app without dismissing the popup.
                    Uri uri = Uri.parse("http://www.shop-app.example/wap/app/version");
                    Intent intents = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intents);
                }
            });
            //popupWindow的消失事件
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        }
    }

    /**
     * Returns the installed versionName. It returns null when the fragment is detached or the
     * package lookup throws, and mRunnables then treats the installed version as 0.
     */
    private String getVersionName() {
        String version = null;
        try {
            if (getActivity() != null) {
                PackageManager packageManager = getActivity().getPackageManager();
                PackageInfo packInfo = packageManager.getPackageInfo(
                        getActivity().getPackageName(), 0);
                version = packInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Reads the platform dimension "status_bar_height" by name. When the resource is not found,
     * the height is 0 and the placeholder strip in onCreateView has no height.
     */
    private int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = res.getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * The cached root view is removed from its parent here, so the next onCreateView can hand back
     * the same view; a view that still has a parent cannot be added to a new container.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (v != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    /**
     * Runs on every start: the home page is reloaded whenever the network check passes, and both
     * sync handlers are rebuilt, which replaces the empty initial top_two_handler.
     */
    @Override
    public void onStart() {
        if (IsNet.isnet(getActivity())) {
            webview.loadUrl("http://www.shop-app.example/wap/app/index");
        }
        /*
         *同步两组筛选栏的选中状态
         */
        top_one_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Read from the colour resources of fastest_wd; any view would do, since only the
                // Resources are needed.
                int code = msg.arg1;
                cleans();
                switch (code) {
                    case 0:
                        hottest_wd_l.setTextColor(fastest_wd.getResources().getColor(R.color.yellow));
                        hottest_view_l.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        fastest_wd_l.setTextColor(fastest_wd.getResources().getColor(R.color.yellow));
                        fastest_view_l.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        newest_wd_l.setTextColor(fastest_wd.getResources().getColor(R.color.yellow));
                        newest_view_l.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        all_wd_l.setTextColor(fastest_wd.getResources().getColor(R.color.yellow));
                        all_view_l.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };
        // Mirror of top_one_handler: triggered by clicks on the second row, it clears the first
        // row and re-highlights entry arg1 there. It runs after the click handler returns, so its
        // clean() comes after setSelect's highlight and then sets the same entry again.
        top_two_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int code = msg.arg1;
                clean();
                switch (code) {
                    case 0:
                        hottest_wd.setTextColor(fastest_wd.getResources().getColor(R.color.yellow));
                        hottest_view.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        fastest_wd.setTextColor(fastest_wd.getResources().getColor(R.color.yellow));
                        fastest_view.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        newest_wd.setTextColor(fastest_wd.getResources().getColor(R.color.yellow));
                        newest_view.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        all_wd.setTextColor(fastest_wd.getResources().getColor(R.color.yellow));
                        all_view.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };
        super.onStart();
    }

    /**
     * Called once, for the first inflated view. It resets "is_wel_show", binds every view field
     * and sets up the WebView, so it must run before any listener or handler in this class touches
     * those fields.
     */
    private void init() {
        SharedPreferences sps = getActivity().getSharedPreferences(Constant.SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed_wel = sps.edit();
        ed_wel.putBoolean("is_wel_show", false);
        ed_wel.apply();
        fl = (FrameLayout) v.findViewById(R.id.hp_content);
        message = (ImageView) v.findViewById(R.id.message);
        kill = (ImageView) v.findViewById(R.id.kill);
        activity_pic_ll = (LinearLayout) v.findViewById(R.id.activity_pic_ll);
        activity_pic = (ImageView) v.findViewById(R.id.activity_pic);
        mFlowLayout = (LinearLayout) v.findViewById(R.id.flow_llay);
        cs = (CustomScrollViewForViewPager) v.findViewById(R.id.cs);
        webview = (WebView) v.findViewById(R.id.webview);
        mPullToRefreshView = (PullToRefreshViews) v.findViewById(R.id.main_pull_refresh_view);
        seek = (LinearLayout) v.findViewById(R.id.seek);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        //顶部四个帅选框
        hottest = (LinearLayout) v.findViewById(R.id.hottest);
        hottest_wd = (TextView) v.findViewById(R.id.hottest_wd);
        hottest_view = v.findViewById(R.id.hottest_view);
        hottest_l = (LinearLayout) v.findViewById(R.id.hottest_l);
        hottest_wd_l = (TextView) v.findViewById(R.id.hottest_wd_l);
        hottest_view_l = v.findViewById(R.id.hottest_view_l);
        fastest = (LinearLayout) v.findViewById(R.id.fastest);
        fastest_wd = (TextView) v.findViewById(R.id.fastest_wd);
        fastest_view = v.findViewById(R.id.fastest_view);
        fastest_l = (LinearLayout) v.findViewById(R.id.fastest_l);
        fastest_wd_l = (TextView) v.findViewById(R.id.fastest_wd_l);
        fastest_view_l = v.findViewById(R.id.fastest_view_l);
        newest = (LinearLayout) v.findViewById(R.id.newest);
        newest_wd = (TextView) v.findViewById(R.id.newest_wd);
        newest_view = v.findViewById(R.id.newest_view);
        newest_l = (LinearLayout) v.findViewById(R.id.newest_l);
        newest_wd_l = (TextView) v.findViewById(R.id.newest_wd_l);
        newest_view_l = v.findViewById(R.id.newest_view_l);
        all = (LinearLayout) v.findViewById(R.id.all);
        all_wd = (TextView) v.findViewById(R.id.all_wd);
        all_view = v.findViewById(R.id.all_view);
        all_l = (LinearLayout) v.findViewById(R.id.all_l);
        all_wd_l = (TextView) v.findViewById(R.id.all_wd_l);
        all_view_l = v.findViewById(R.id.all_view_l);
        //webview基本配置
        webview.getSettings().setJavaScriptEnabled(true);//设置支持javascript.解析html、js
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        //设置是否阻止加载网络图片，设置true不从网络获取，设置false就从网络获取
        webview.getSettings().setBlockNetworkImage(false);
        // Every link the page opens is intercepted and always returns true, so the WebView itself
        // never navigates away from the home page. The checks match substrings in order and the
        // first match wins; anything unmatched opens in WebViewActivity.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //按照约定的格式解析url，跳转到相应页面
                if (url.contains("goodsGroup")) {
                    //进入分类界面
                    Intent intent = new Intent(getActivity(), ClassificationActivity.class);
                    // Set by this branch and the activity link, and set to false by the top-up
                    // link, for ClassificationActivity to read.
                    intent.putExtra("is_first", true);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
                } else if (url.contains("/tenZone")) {
                    //十元专区
                    Intent intent_ten = new Intent(getActivity(), TenPrefectureActivity.class);
                    startActivity(intent_ten);
                } else if (url.contains("/newest_show")) {
                    //最新揭晓
                    SharedPreferences sps = getActivity().getSharedPreferences(Constant.SP, Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed_wel = sps.edit();
                    ed_wel.putBoolean("is_wel_show", false);
                    ed_wel.apply();
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("newest_show", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (url.contains("/prize_detail?")) {
                    // The query is split on '?' and then '&'. For "prize_detail?aid=12&issue=3",
                    // aid becomes "aid=12" and issue becomes "issue=3", so the extras carry whole
                    // key=value pairs, not bare values. The query must have at least two
                    // '&'-separated parts.
                    String[] contents = url.split("[?]");
                    String content = contents[1];
                    String[] contenti = content.split("[&]");
                    String aid = contenti[0];
                    String issue = contenti[1];
                    Intent intent = new Intent(getActivity(), NoBuyDetailActivity.class);
                    intent.putExtra("aid", aid);
                    intent.putExtra("issue", issue);
                    startActivity(intent);
                    //揭晓期号跳转到揭晓详情
                } else if (url.contains("/user_center")) {
                    //个人信息
                    SharedPreferences sps = getActivity().getSharedPreferences(Constant.SP, Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed_wel = sps.edit();
                    ed_wel.putBoolean("is_wel_show", false);
                    ed_wel.apply();
                    // A missing uid means no login. Both cases return to MainActivity, with the
                    // "three" extra when logged out and "three_login" when logged in.
                    if (getActivity().getSharedPreferences("uid_user", Context.MODE_APPEND).getString("uid", "").equals("")) {
                        Intent intent_login = new Intent(getActivity(), MainActivity.class);
                        intent_login.putExtra("three", true);
                        intent_login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent_login);
                    } else {
                        Intent intent_login = new Intent(getActivity(), MainActivity.class);
                        intent_login.putExtra("three_login", true);
                        intent_login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent_login);
                    }
                } else if (url.contains("/activity_ipone7")) {
                    //进入分类界面
                    Intent intent_url = new Intent(getActivity(), ClassificationActivity.class);
                    intent_url.putExtra("url", url);
                    intent_url.putExtra("is_first", true);
                    startActivity(intent_url);
                } else if (url.contains("/telephone_fare")) {
                    //进入充值界面
                    Intent intent_url = new Intent(getActivity(), ClassificationActivity.class);
                    intent_url.putExtra("url", url);
                    intent_url.putExtra("is_card", true);
                    intent_url.putExtra("is_first", false);
                    startActivity(intent_url);
                } else if (url.contains("/home_charge")) {
                    SharedPreferences sps = getActivity().getSharedPreferences(Constant.SP, Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed_wel = sps.edit();
                    ed_wel.putBoolean("is_wel_show", false);
                    ed_wel.apply();
                    // Top-up needs a login. Logged-out users are sent back to MainActivity with
                    // the "three" extra, and logged-in users go to ReChangeActivity with
                    // "is_from".
                    if (getActivity().getSharedPreferences("uid_user", Context.MODE_APPEND).getString("uid", "").equals("")) {
                        Intent intent_login = new Intent(getActivity(), MainActivity.class);
                        intent_login.putExtra("three", true);
                        intent_login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent_login);
                    } else {
                        Intent intent_add = new Intent(getActivity(), ReChangeActivity.class);
                        intent_add.putExtra("is_from", true);
                        startActivity(intent_add);
                    }
                } else {
                    Intent intent_url = new Intent(getActivity(), WebViewActivity.class);
                    intent_url.putExtra("url", url);
                    startActivity(intent_url);
                }
                return true;
            }
        });
        //是否禁止ScroView的touch事件。
        webview.addJavascriptInterface(new AndroidToast(), "AndroidToast");
    }

    /**
     * top_one_handler stays null until the first onStart. The initial top_two_handler ignores all
     * messages, and onStart replaces it.
     */
    private Handler top_one_handler;
    private Handler top_two_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * Routes by the stored tab code: "1" to hf, "2" to ff, "3" to nf, "4" to af. The refresh view
     * goes in msg.obj so the child can end the refresh animation. Every code written to the
     * preference comes with a setSelect call that creates that fragment, so the matching field is
     * set.
     */
    @Override
    public void onHeaderRefresh(final PullToRefreshViews view) {
        SharedPreferences sp = getActivity().getSharedPreferences("is_update", Context.MODE_APPEND);
        //根据当前页面下拉刷新
        if (sp.getString("update", "1").equals("1")) {
            if (hf.handler_update != null) {
                Message msg = new Message();
                msg.obj = view;
                hf.handler_update.sendMessage(msg);
            }
        } else if (sp.getString("update", "1").equals("2")) {
            if (ff.handler_update != null) {
                Message msg = new Message();
                msg.obj = view;
                ff.handler_update.sendMessage(msg);
            }
        } else if (sp.getString("update", "1").equals("3")) {
            if (nf.handler_update != null) {
                Message msg = new Message();
                msg.obj = view;
                nf.handler_update.sendMessage(msg);
            }
        } else if (sp.getString("update", "1").equals("4")) {
            if (af.handler_update != null) {
                Message msg = new Message();
                msg.obj = view;
                af.handler_update.sendMessage(msg);
            }
        }
    }

    /**
     * Same routing as onHeaderRefresh, but for loading more at the bottom, through each child's
     * load-more handler (named "hanler" in HottestFragment). A child whose handler is still null
     * gets no message, so the footer does not stop spinning here.
     */
    @Override
    public void onFooterRefresh(final PullToRefreshViews view) {
        SharedPreferences sp = getActivity().getSharedPreferences("is_update", Context.MODE_APPEND);
        if (sp.getString("update", "1").equals("1")) {
            if (hf.hanler != null) {
                Message msg = new Message();
                msg.obj = view;
                hf.hanler.sendMessage(msg);
            }
        } else if (sp.getString("update", "1").equals("2")) {
            if (ff.handler != null) {
                Message msg = new Message();
                msg.obj = view;
                ff.handler.sendMessage(msg);
            }
        } else if (sp.getString("update", "1").equals("3")) {
            if (nf.handler != null) {
                Message msg = new Message();
                msg.obj = view;
                nf.handler.sendMessage(msg);
            }
        } else if (sp.getString("update", "1").equals("4")) {
            if (af.handler != null) {
                Message msg = new Message();
                msg.obj = view;
                af.handler.sendMessage(msg);
            }
        }
    }

    /**
     * Resets the first tab row to black text with all underlines hidden. Callers then highlight
     * one entry, directly or through setSelect.
     */
    public void clean() {
        hottest_wd.setTextColor(hottest_wd.getResources().getColor(R.color.black));
        hottest_view.setVisibility(View.GONE);
        fastest_wd.setTextColor(hottest_wd.getResources().getColor(R.color.black));
        fastest_view.setVisibility(View.GONE);
        newest_wd.setTextColor(hottest_wd.getResources().getColor(R.color.black));
        newest_view.setVisibility(View.GONE);
        all_wd.setTextColor(hottest_wd.getResources().getColor(R.color.black));
        all_view.setVisibility(View.GONE);
    }

    /**
     * Same reset for the second ("_l") row, which top_one_handler and the second-row clicks depend
     * on.
     */
    public void cleans() {
        hottest_wd_l.setTextColor(hottest_wd.getResources().getColor(R.color.black));
        hottest_view_l.setVisibility(View.GONE);
        fastest_wd_l.setTextColor(hottest_wd.getResources().getColor(R.color.black));
        fastest_view_l.setVisibility(View.GONE);
        newest_wd_l.setTextColor(hottest_wd.getResources().getColor(R.color.black));
        newest_view_l.setVisibility(View.GONE);
        all_wd_l.setTextColor(hottest_wd.getResources().getColor(R.color.black));
        all_view_l.setVisibility(View.GONE);
    }


    /**
     * Each tab's fragment is created once, on first selection, and kept afterwards. Later
     * selections only show the existing one and call its show(), after all four were hidden in the
     * same transaction. Only the first row is highlighted here, so the caller clears it first and
     * syncs the second row itself.
     */
    private void setSelect(int index) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        hideFragment(transaction);
        switch (index) {
            case 0:
                if (hf == null) {
                    hf = new HottestFragment();
                    transaction.add(R.id.hp_content, hf);
                } else {
                    transaction.show(hf);
                    hf.show();
                }
                hottest_wd.setTextColor(fastest_wd.getResources().getColor(R.color.yellow));
                hottest_view.setVisibility(View.VISIBLE);
                break;
            case 1:
                if (ff == null) {
                    ff = new FastestFragment();
                    transaction.add(R.id.hp_content, ff);
                } else {
                    transaction.show(ff);
                    ff.show();
                }
                fastest_wd.setTextColor(fastest_wd.getResources().getColor(R.color.yellow));
                fastest_view.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (nf == null) {
                    nf = new NewestFragment();
                    transaction.add(R.id.hp_content, nf);
                } else {
                    transaction.show(nf);
                    nf.show();
                }
                newest_wd.setTextColor(fastest_wd.getResources().getColor(R.color.yellow));
                newest_view.setVisibility(View.VISIBLE);
                break;
            case 3:
                if (af == null) {
                    af = new AllFragment();
                    transaction.add(R.id.hp_content, af);
                } else {
                    transaction.show(af);
                    af.show();
                }
                all_wd.setTextColor(fastest_wd.getResources().getColor(R.color.yellow));
                all_view.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // Hiding, adding and showing are committed together, so the user never sees two child
        // fragments at once.
        transaction.commit();
    }

    private Activity getApplicationContext() {
        return null;
    }

    /**
     * Hides every child already created; null fields are skipped, so it also works before all four
     * tabs have been opened.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (hf != null) {
            transaction.hide(hf);
        }
        if (ff != null) {
            transaction.hide(ff);
        }
        if (nf != null) {
            transaction.hide(nf);
        }
        if (af != null) {
            transaction.hide(af);
        }
    }

    @Override
    public void onClick(View v) {
        // Each click gets fresh Message objects, because a Message can only be queued once; msg
        // goes to top_one_handler and msg_two to top_two_handler.
        Message msg = new Message();
        Message msg_two = new Message();
        switch (v.getId()) {
            case R.id.seek:
                Intent intent = new Intent(getActivity(), SeekActivity.class);
                startActivity(intent);
                break;
            case R.id.message:
                Intent intent_mess = new Intent(getActivity(), WebViewActivity.class);
                // The message centre opens as a web page with a fixed URL.
                intent_mess.putExtra("url", "http://www.shop-app.example/wap/app/message_center?消息中心");
                startActivity(intent_mess);
                break;
            // Second-row tab: store the tab code, clear the second row, switch the fragment
            // (setSelect highlights the first row), queue a first-row re-sync, then highlight this
            // row directly.
            case R.id.hottest_l:
                //最热
                SharedPreferences sp_hots = getActivity().getSharedPreferences("is_update", Context.MODE_APPEND);
                SharedPreferences.Editor editor_hots = sp_hots.edit();
                editor_hots.putString("update", "1");
                editor_hots.apply();
                cleans();
                setSelect(0);
                msg_two.arg1 = 0;
                top_two_handler.sendMessage(msg_two);
                hottest_wd_l.setTextColor(fastest_wd.getResources().getColor(R.color.yellow));
                hottest_view_l.setVisibility(View.VISIBLE);
                break;
            case R.id.fastest_l:
                //最快
                SharedPreferences sp_fasts = getActivity().getSharedPreferences("is_update", Context.MODE_APPEND);
                SharedPreferences.Editor editor_fasts = sp_fasts.edit();
                editor_fasts.putString("update", "2");
                editor_fasts.apply();
                cleans();
                setSelect(1);
                msg_two.arg1 = 1;
                top_two_handler.sendMessage(msg_two);
                fastest_wd_l.setTextColor(fastest_wd.getResources().getColor(R.color.yellow));
                fastest_view_l.setVisibility(View.VISIBLE);
                break;
            case R.id.newest_l:
                //最新
                SharedPreferences sp_news = getActivity().getSharedPreferences("is_update", Context.MODE_APPEND);
                SharedPreferences.Editor editor_news = sp_news.edit();
                editor_news.putString("update", "3");
                editor_news.apply();
                cleans();
                setSelect(2);
                msg_two.arg1 = 2;
                top_two_handler.sendMessage(msg_two);
                newest_wd_l.setTextColor(fastest_wd.getResources().getColor(R.color.yellow));
                newest_view_l.setVisibility(View.VISIBLE);
                break;
            case R.id.all_l:
                //全部
                SharedPreferences sp_alls = getActivity().getSharedPreferences("is_update", Context.MODE_APPEND);
                SharedPreferences.Editor editor_alls = sp_alls.edit();
                editor_alls.putString("update", "4");
                editor_alls.apply();
                cleans();
                setSelect(3);
                msg_two.arg1 = 3;
                top_two_handler.sendMessage(msg_two);
                all_wd_l.setTextColor(fastest_wd.getResources().getColor(R.color.yellow));
                all_view_l.setVisibility(View.VISIBLE);
                break;
            // Closing the banner is saved as "is_show_pic" false, which TestNetwork.result checks,
            // so the banner stays hidden on later config replies too.
            case R.id.kill:
                //隐藏
                activity_pic_ll.setVisibility(View.GONE);
                SharedPreferences sps = getActivity().getSharedPreferences("is_show_activity_pic", Context.MODE_APPEND);
                SharedPreferences.Editor editor = sps.edit();
                editor.putBoolean("is_show_pic", false);
                editor.apply();
                break;
            case R.id.activity_pic:
                Intent intent_activity = new Intent(getActivity(), WebViewActivity.class);
                // check_url is set in TestNetwork.result before the banner is made visible, so a
                // visible banner always has a target.
                intent_activity.putExtra("url", check_url);
                intent_activity.putExtra("title", "不中包赔");
                startActivity(intent_activity);
                break;
            // First-row tab: store the tab code, clear this row, switch the fragment (setSelect
            // highlights this row), then ask top_one_handler to mirror the choice in the second
            // row.
            case R.id.hottest:
                //最热
                SharedPreferences sp = getActivity().getSharedPreferences("is_update", Context.MODE_APPEND);
                SharedPreferences.Editor editor_hot = sp.edit();
                editor_hot.putString("update", "1");
                editor_hot.apply();
                clean();
                setSelect(0);
                msg.arg1 = 0;
                top_one_handler.sendMessage(msg);
                break;
            case R.id.fastest:
                //最快
                SharedPreferences sp_fast = getActivity().getSharedPreferences("is_update", Context.MODE_APPEND);
                SharedPreferences.Editor editor_fast = sp_fast.edit();
                editor_fast.putString("update", "2");
                editor_fast.apply();
                clean();
                setSelect(1);
                msg.arg1 = 1;
                top_one_handler.sendMessage(msg);
                break;
            case R.id.newest:
                //最新
                SharedPreferences sp_new = getActivity().getSharedPreferences("is_update", Context.MODE_APPEND);
                SharedPreferences.Editor editor_new = sp_new.edit();
                editor_new.putString("update", "3");
                editor_new.apply();
                clean();
                setSelect(2);
                msg.arg1 = 2;
                top_one_handler.sendMessage(msg);
                break;
            case R.id.all:
                //全部
                SharedPreferences sp_all = getActivity().getSharedPreferences("is_update", Context.MODE_APPEND);
                SharedPreferences.Editor editor_all = sp_all.edit();
                editor_all.putString("update", "4");
                editor_all.apply();
                clean();
                setSelect(3);
                msg.arg1 = 3;
                top_one_handler.sendMessage(msg);
                break;
        }
    }

    /**
     * Bridge called from page script: no_scroview makes the outer scroll view swallow all touches,
     * and scroview gives them back.
     */
    class AndroidToast {
        @JavascriptInterface
        public void no_scroview() {
            cs.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    // Returning true marks each touch as consumed by the listener, so the scroll
                    // view does not scroll.
                    return true;
                }
            });
        }

        @JavascriptInterface
        public void scroview() {
            cs.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    // Returning false hands each touch back to the scroll view's own handling.
                    return false;
                }
            });
        }
    }

    /**
     * Request for logged-in users asking the reward service which red-packet popup to show, sent
     * by mRunnables through IsNetNoS.
     */
    class TestNetwork_is_show implements INetwork {

        @Override
        public Map<String, Object> getSubmitData() {
            Map<String, Object> datas;
            SharedPreferences sp = null;
            datas = new HashMap<String, Object>();
            //1.要访问的URL
            String url = "https://api.shop-app.example/user/check_user_reward";
            //2.请求时参数的名称和值
            ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
            if (getActivity() != null) {
                sp = getActivity().getSharedPreferences("uid_user", Context.MODE_APPEND);
            }
            // The uid and sign come from the "uid_user" login preferences and are sent as-is.
            NetEntiites entry = new NetEntiites("uid", sp.getString("uid", ""));
            NetEntiites entry12 = new NetEntiites("sign", sp.getString("sign", ""));
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("uid", sp.getString("uid", ""));
            params.put("sign", sp.getString("sign", ""));
            // A "signature" entry is built from the same uid and sign through
            // SignatureTools.md5Hash and goes first in the entry list.
            NetEntiites entry2 = new NetEntiites("signature", SignatureTools.md5Hash(params));

            entries.add(entry2);
            entries.add(entry);
            entries.add(entry12);
            // The caller reads the request from the "url" and "entries" keys of this map.
            datas.put("url", url);
            datas.put("entries", entries);
            return datas;
        }

        @Override
        public String result(String result) {
            JSONObject js = null;
            //页面已离开时不再弹框
            if (getActivity() == null) {
                return null;
            }
            try {
                js = new JSONObject(result);
                if (js.getString("error").equals("0")) {
                    JSONObject js_data = js.getJSONObject("data");
                    String bind = js_data.getString("bind");
                    if (bind.equals("0")) {
                        //是否显示首页弹框
                        RedPagePopupWindow popupWindow = new RedPagePopupWindow(getActivity());
                        popupWindow.showAtLocation(webview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    } else if (bind.equals("1")) {
                        RedPagePopupWindowLingQu popupWindow = new RedPagePopupWindowLingQu(getActivity());
                        popupWindow.showAtLocation(webview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Fetches the app's base configuration, with no parameters; onCreateView sends it while
     * "is_base" is still true.
     */
    class TestNetwork implements INetwork {

        @Override
        public Map<String, Object> getSubmitData() {
            Map<String, Object> datas;
            datas = new HashMap<String, Object>();
            //1.要访问的URL
            String url = "http://api.shop-app.example/config/base";
            //2.请求时参数的名称和值
            ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
            datas.put("url", url);
            datas.put("entries", entries);
            return datas;
        }

        @Override
        public String result(String result) {
            JSONObject js = null;
            //页面已离开时不处理，is_base仍为true，下次启动再获取
            if (getActivity() == null) {
                return null;
            }
            try {
                js = new JSONObject(result);
                JSONObject js_data = js.getJSONObject("data");
                if (js_data.has("pageList")) {
                    JSONObject js_page = js_data.getJSONObject("pageList");
                }
                JSONObject js_version = js_data.getJSONObject("version");

                JSONObject js_pay_config = js_data.getJSONObject("pay_config");

                String register_give = js_data.getString("register_give");
                if (js_data.has("ad")) {
                    JSONObject js_ad = js_data.getJSONObject("ad");
                    String is_show = js_ad.getString("is_show");
                    // The banner target is built from the relative path in the reply. The banner
                    // appears only when is_show is "1" and the user has not closed it before.
                    check_url = "http://www.shop-app.example/" + js_ad.getString("check_url");
                    String pic_url = js_ad.getString("pic_url");
                    SharedPreferences sp_ac = getActivity().getSharedPreferences("is_show_activity_pic", Context.MODE_APPEND);
                    if (is_show.equals("1")) {
                        if (sp_ac.getBoolean("is_show_pic", true)) {
                            activity_pic_ll.setVisibility(View.VISIBLE);
                            // Picasso shows the small placeholder drawable until the banner image
                            // has loaded.
                            Picasso.with(getActivity()).load("http://img.shop-app.example/" + pic_url).placeholder(R.drawable.small).into(activity_pic);
                        }
                    }
                }
                String is_wechat = js_pay_config.getString("is_wechat");
                String is_alipay = js_pay_config.getString("is_alipay");
                String is_iapppay = js_pay_config.getString("is_iapppay");
                String is_line = null;
                if (js_pay_config.has("is_line")) {
                    is_line = js_pay_config.getString("is_line");
                }
                SharedPreferences sp = getActivity().getSharedPreferences("is_wechat", Context.MODE_APPEND);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("is_wechat", is_wechat);
                editor.putString("is_alipay", is_alipay);
                editor.putString("is_iapppay", is_iapppay);
                // When the reply has no "is_line", null is stored here, and SharedPreferences
                // treats a null string as removing the key.
                editor.putString("is_line", is_line);
                editor.putString("register_give", register_give);
                // Set only after every required field was read, so a reply that fails to parse
                // leaves "is_base" true and the config is fetched again next time.
                editor.putBoolean("is_base",false);
                editor.apply();
                // These fields are read by the delayed mRunnables and by the popup methods, so
                // they only take effect if this reply arrives before the four-second delay ends.
                versions = js_version.getString("version");
                is_force = js_version.getString("is_force");
                url_ves = js_version.getString("url");
                info = js_version.getString("info");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
