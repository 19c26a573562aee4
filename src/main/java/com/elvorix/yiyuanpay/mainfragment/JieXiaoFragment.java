/*
 * Shows a paged list of lottery activities, each with a live countdown or, once drawn, its winner,
 * number, entry count and draw time. The first visible load posts TestNetwork for page 1. Its
 * reply fills datas and the parallel data_aid, data_uid and data_issue lists and installs a
 * MyListeviewAdapter. Pull-down and pull-up then post TestNetwork_more, which appends the
 * requested page to the same lists. The adapter's timer redraws the countdowns of bound rows every
 * 10 ms; when one runs out, its row is marked drawn and TestNetwork_djs fetches that row's result
 * into it. Item clicks read the parallel lists by position, so those lists must stay in step with
 * datas.
 */
package com.elvorix.yiyuanpay.mainfragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.adapter.JieXiaoListViewAdapter;
import com.elvorix.yiyuanpay.commodity.NoBuyDetailActivity;
import com.elvorix.yiyuanpay.entiites.JieXiaoListViewItemEnties;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.net.IsNet;
import com.elvorix.yiyuanpay.net.IsNetNoS;
import com.elvorix.yiyuanpay.tools.CountdownView;
import com.elvorix.yiyuanpay.utils.ScreenUtil;
import com.elvorix.yiyuanpay.utils.SignatureTools;
import com.elvorix.yiyuanpay.view.PullToRefreshViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class JieXiaoFragment extends BaseFragment implements PullToRefreshViews.OnHeaderRefreshListener, PullToRefreshViews.OnFooterRefreshListener, View.OnClickListener {

    private ListView listview;
    private PullToRefreshViews mPullToRefreshView;
    private JieXiaoListViewAdapter jxlv;
    /**
     * Reassigned for each item built in the result loops, so after a reply it points at the last
     * item added.
     */
    private JieXiaoListViewItemEnties jxlvt;
    private View rootView;
    private LinearLayout clock;
    //刷新
    public LinearLayout refresh;
    private String is_up;
    public static boolean is_update = false;

    private boolean isPrepared;
    private int page_total;
    private Handler handler_fast;

    /**
     * Index-aligned with datas, data_aid and data_uid: entry i holds the issue of row i, which
     * MyOnItemClickListener reads by list position.
     */
    public ArrayList<String> data_issue = new ArrayList<String>();
    private Context contexts;

    //ListView底部
    private Button toTopBtn;
    //是否流动
    private boolean scrollFlag = false;
    //当前位置
    private int lastVisibleItemPosition = 0;
    private int pos;
    private int scrolledX;
    private int scrolledY;
    /**
     * Backing list for the rows. The adapter holds this same list object, so clearing or appending
     * here changes what the list shows once notifyDataSetChanged runs.
     */
    public ArrayList<JieXiaoListViewItemEnties> datas = new ArrayList<>();

    public ArrayList<String> data_aid = new ArrayList<String>();
    //时间
    public ArrayList<String> data_down_time = new ArrayList<String>();
    public ArrayList<String> data_uid = new ArrayList<String>();
    public MyListeviewAdapter listAdapter;
    /**
     * The page TestNetwork_more asks for: reset to 1 by pull-down and raised by one per pull-up.
     * TestNetwork always sends page 1 whatever this holds.
     */
    private int page = 1;
    /**
     * setlazyLoad returns early while this is true.
     */
    private boolean mHasLoadedOnce = false;
    private List<Long> tims;
    private Handler handler_sx;
    private Handler handler_tt = new Handler();
    private boolean ups = true;
    private Handler handler_up;
    private static String aid_djs;
    private static String issue_djs;
    private static Handler handler_djs;
    private static Handler handler_kj;
    public static Handler handler_sd;
    //开奖结果
    static String lucky_member = null;
    static String lucky_number = null;
    static String know_time = null;
    static String lucky_uid_count = null;
    /**
     * Set by the tick runnable to the holder it is handling. The delayed result lookup captures
     * the holder's item in TestNetwork_djs first, because this field moves on to another holder in
     * the same loop.
     */
    MyListeviewAdapter.MyViewHolder curMyViewHolder;
    /**
     * Runs the 500 ms delayed result lookups on the thread that created the fragment.
     */
    private Handler handler_start = new Handler();
    /**
     * Any message clears the shared static is_update flag; the message's content is not read.
     */
    public Handler hl = new Handler() {
        public void handleMessage(android.os.Message msg) {
            is_update = false;
        }
    };

    private Random random = new Random();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept across onCreateView calls, so init runs only for the first
        // inflation; onDestroyView detaches it from its parent so it can be returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_jiexiaofragment, container, false);
            init();
        }

        //背景透明
        Window window = getActivity().getWindow();
        //这个属性就是设置 全透明
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // A view as tall as the status bar, filled with R.color.red, is pinned to the top of the
        // decor view so it shows behind the translucent status bar. A new such view is added on
        // every call.
        ViewGroup decorViewGroup = (ViewGroup) window.getDecorView();
        View statusBarView =new View(window.getContext());
        int statusBarHeight = getStatusBarHeight(window.getContext());

        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,statusBarHeight);
        params.gravity= Gravity.TOP;
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(statusBarView.getResources().getColor(R.color.red));
        decorViewGroup.addView(statusBarView);

        // Rebuilt on every onCreateView. It posts a list refresh onto the thread that created it;
        // the list's adapter is listAdapter, which exists once the first load has answered.
        handler_sd = new Handler() {
            public void handleMessage(android.os.Message msg) {
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        };

        // Marks the view as ready for setlazyLoad. The load also needs the inherited isvisable
        // flag to be true and mHasLoadedOnce to be false.
        isPrepared = true;
        setlazyLoad();
        return rootView;
    }
    //获取状态栏高度
    private static int getStatusBarHeight(Context context){
        // Looks up the platform dimension "status_bar_height" by name. getIdentifier returns 0
        // when there is no such resource, and then the result stays 0, so the painted bar gets no
        // height.
        int result = 0;
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("status_bar_height" , "dimen" , "android");
        if(resourceId > 0){
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    private void init() {
        // Registers this fragment for both pull directions. The list gets its adapter only when
        // the first reply arrives.
        mPullToRefreshView = (PullToRefreshViews) rootView.findViewById(R.id.jiexiao_pull_refresh_viewss);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        listview = (ListView) rootView.findViewById(R.id.listview);

        //ListView底部添加
        toTopBtn = (Button) rootView.findViewById(R.id.top_btn);
        toTopBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Scrolls back to the first row.
                setListViewPos(0);
            }
        });

        //滚动监听
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // scrollFlag is true only during a finger drag, so onScroll tracks direction only
                // then; a fling or the idle state turns it off. On idle, the button is shown at
                // the list's end and hidden at its start. If both hold because all rows fit, the
                // later check wins and hides it.
                switch (scrollState) {
                    //滚动时调用
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        scrollFlag = false;
                        break;
                    //触屏滚动时调用
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        scrollFlag = true;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        //滚动到底部
                        scrollFlag = false;
                        if (listview.getLastVisiblePosition() == (listview.getCount() - 1)) {
                            toTopBtn.setVisibility(View.VISIBLE);
                        }
                        //滚动到顶部
                        if (listview.getFirstVisiblePosition() == 0) {
                            toTopBtn.setVisibility(View.GONE);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // While dragging, the button appears when the first visible row index grows and
                // hides when it shrinks. For example, going from row 3 to row 4 shows it, and
                // going from 4 back to 3 hides it. lastVisibleItemPosition changes only when the
                // row index changed.
                if (scrollFlag) {
                    // Direction is ignored while ScreenUtil reports the list's bottom edge as less
                    // than the screen height.
                    if (ScreenUtil.getScreenViewBottomHeight(listview) < ScreenUtil.getScreenHeight(getActivity())) {
                        return;
                    }
                    if (firstVisibleItem > lastVisibleItemPosition) {
                        //上滚动
                        toTopBtn.setVisibility(View.VISIBLE);
                    } else if (firstVisibleItem < lastVisibleItemPosition) {
                        // 下滚动
                        toTopBtn.setVisibility(View.GONE);
                    } else {
                        return;
                    }
                    lastVisibleItemPosition = firstVisibleItem;
                }
            }
        });

    }

    /*
     * 下拉刷新
     */
    @Override
    public void onHeaderRefresh(PullToRefreshViews view) {
        // Resets to the first page and clears the item list and its parallel lists before the
        // reload fills them again. The list is told at once, or its next layout finds the count
        // changed and throws.
        page = 1;
        datas.clear();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }

        this.data_aid.clear();
        this.data_uid.clear();
        this.data_issue.clear();

        // Without a connection the header spinner closes at once, and the list stays empty because
        // it was already cleared above.
        if (!IsNet.isnet(getActivity())) {
            mPullToRefreshView.onHeaderRefreshComplete();
        } else {
            TestNetwork_more tt = new TestNetwork_more();
            IsNetNoS.submit(getActivity(), tt);
        }
    }

    private void setListViewPos(int pos) {
        // smoothScrollToPosition exists from API level 8 (FROYO); older platforms jump to the
        // position with setSelection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            listview.smoothScrollToPosition(pos);
        } else {
            listview.setSelection(pos);
        }
    }

    /*
     * 上拉加载
     */
    @Override
    public void onFooterRefresh(PullToRefreshViews view) {
        // page is raised before the request is built, so getSubmitData reads the new number. This
        // path skips the IsNet check that onHeaderRefresh makes.
        page = page + 1;
        TestNetwork_more tt = new TestNetwork_more();
        IsNetNoS.submit(getActivity(), tt);
    }

    @Override
    public void onClick(View v) {
        int view = v.getId();
    }

    /**
     * The first load. It always asks for page 1 with 10 items, and its reply replaces every list
     * instead of appending to them.
     */
    class TestNetwork implements INetwork {

        @Override
        public Map<String, Object> getSubmitData() {
            // The map handed to the network helper holds "url" and "entries". entries lists the
            // parameters in send order, ending with a "signature" entry that
            // SignatureTools.md5Hash computes over the same limit and page values.
            Map<String, Object> datas = new HashMap<String, Object>();
            String url = "http://api.lottery.example/activity/newest_activity_list";

            ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
            NetEntiites entry = new NetEntiites("limit", "10");
            NetEntiites entry1 = new NetEntiites("page", "1");

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("limit", "10");
            map.put("page", "1");

            NetEntiites entry3 = new NetEntiites("signature", SignatureTools.md5Hash(map));
            entries.add(entry);
            entries.add(entry1);
            entries.add(entry3);

            datas.put("url", url);
            datas.put("entries", entries);

            return datas;
        }

        @SuppressWarnings("deprecation")
        @Override
        public String result(String result) {
            try {
                String lucky_member = null;
                String lucky_number = null;
                String know_time = null;
                String lucky_uid_count = null;
                String down_time;

                // A missing key or bad JSON throws JSONException, which is printed and leaves the
                // lists as far as the loop had filled them. A non-numeric down_time throws
                // NumberFormatException from Long.parseLong, which this catch does not handle.
                JSONObject js = new JSONObject(result);

                JSONObject js_data = js.getJSONObject("data");
                String total = js_data.getString("total");

                JSONArray js_list = js_data.getJSONArray("list");

                // Clearing here makes this reply the whole list. The parallel lists are cleared
                // together with datas, so their indexes keep matching.
                datas.clear();

                data_aid.clear();
                data_issue.clear();
                data_uid.clear();

                data_down_time.clear();

                aid_djs = "";
                issue_djs = "";

                // lucky_member, lucky_number and know_time are declared outside the loop and
                // assigned only for rows whose status contains "2". bindData shows them only for
                // status "2".
                for (int i = 0; i < js_list.length(); i++) {
                    JSONObject js_content = js_list.getJSONObject(i);

                    String status = js_content.getString("status");
                    String aid = js_content.getString("aid");
                    String lucky_uid = js_content.getString("lucky_uid");
                    String issue = js_content.getString("issue");
                    lucky_uid_count = js_content.getString("lucky_uid_count");

                    if (status.contains("2")) {
                        //已揭晓
                        lucky_member = js_content.getString("lucky_member");
                        lucky_number = js_content.getString("lucky_number");
                        know_time = js_content.getString("know_time");
                    }

                    String goods_title = js_content.getString("goods_title");

                    String goods_thumb = js_content.getString("goods_thumb");

                    down_time = js_content.getString("down_time");

                    data_down_time.add(down_time);

                    data_aid.add(aid);
                    data_uid.add(lucky_uid);
                    data_issue.add(issue);

                    //加入到jxlv_t对象中
                    jxlvt = new JieXiaoListViewItemEnties();
                    // The thumbnail field is a path that is appended to the image host.
                    jxlvt.setImg("http://img.lottery.example/" + goods_thumb);
                    jxlvt.setName(goods_title);
                    jxlvt.setCount(lucky_uid_count);
                    jxlvt.setIssue(issue);
                    jxlvt.setLucky_member(lucky_member);
                    jxlvt.setNumber(lucky_number);
                    // down_time is treated as milliseconds remaining: it becomes the countdown,
                    // and below the end time is countdown plus now. For example, "60000" read at
                    // now = T gives an end time of T + 60000.
                    jxlvt.setCountdown(Long.parseLong(down_time));
                    jxlvt.setKnow_time(know_time);
                    jxlvt.setStatus(status);
                    jxlvt.setAid(aid);
                    // The id, the item's place in datas from 1000, keys its holder in
                    // mCountdownVHList.
                    jxlvt.setId(i + 1000);
                    // "2" marks results that came with the list. The tick loop sets "1" on local
                    // expiry, which makes bindData leave the result fields until its lookup answers.
                    jxlvt.setKj("2");
                    datas.add(jxlvt);

                }

                // Every row is rebased from one shared "now", so clocks loaded together stay in
                // step. Rows with countdown 0 are never registered for ticks, so their end time is
                // not used.
                long curTime = System.currentTimeMillis();
                for (JieXiaoListViewItemEnties itemInfo : datas) {
                    itemInfo.setEndTime(itemInfo.getCountdown() + curTime);
                }

                int page_total = Integer.parseInt(total);

                if (getActivity() != null) {
                    SharedPreferences sp = getActivity().getSharedPreferences("total", android.content.Context.MODE_APPEND);
                    String dwon_times = sp.getString("dwon_times", "1");
                    // The new adapter is attached to the list only while is_up reads true. The
                    // default true covers a preferences file that has no such key.
                    boolean up = sp.getBoolean("is_up", true);
                    int up_times = Integer.parseInt(dwon_times);
                    // The replaced adapter's timer stops, or its thread would go on posting ticks.
                    if (listAdapter != null) {
                        listAdapter.cancelRefreshTime();
                    }
                    // The new adapter shares datas by reference and starts its own timer in its
                    // constructor.
                    listAdapter = new MyListeviewAdapter(getActivity(), datas);

                    if (up == true) {
                        listAdapter.notifyDataSetChanged();
                        // The notify above reaches no list yet; attaching the adapter here is what
                        // makes the list read the new data.
                        listview.setAdapter(listAdapter);
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putBoolean("is_up", false);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /*
    * 刷新及加载更多
    * */
    class TestNetwork_more implements INetwork {

        @Override
        public Map<String, Object> getSubmitData() {
            Map<String, Object> datas = new HashMap<String, Object>();
            String url = "http://api.lottery.example/activity/newest_activity_list";

            ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
            NetEntiites entry = new NetEntiites("limit", "10");
            NetEntiites entry1 = new NetEntiites("page", page + "");

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("limit", "10");
            map.put("page", page + "");

            NetEntiites entry3 = new NetEntiites("signature", SignatureTools.md5Hash(map));
            entries.add(entry);
            entries.add(entry1);
            entries.add(entry3);

            datas.put("url", url);
            datas.put("entries", entries);

            return datas;
        }

        @SuppressWarnings("deprecation")
        @Override
        public String result(String result) {
            try {
                String lucky_member = null;
                String lucky_number = null;
                String know_time = null;
                String lucky_uid_count = null;
                String down_time;
                String total = null;

                // A reply of exactly "no" skips parsing: both refresh indicators close, and the
                // lists stay as they were.
                if (result.equals("no")) {
                    mPullToRefreshView.onFooterRefreshComplete();
                    mPullToRefreshView.onHeaderRefreshComplete();
                } else {

                    data_down_time.clear();
                    JSONObject js = new JSONObject(result);

                    JSONObject js_data = js.getJSONObject("data");
                    total = js_data.getString("total");

                    JSONArray js_list = js_data.getJSONArray("list");


                    aid_djs = "";
                    issue_djs = "";


                    // Same field mapping as TestNetwork.result, but rows are appended after those
                    // already loaded.
                    for (int i = 0; i < js_list.length(); i++) {
                        JSONObject js_content = js_list.getJSONObject(i);

                        String status = js_content.getString("status");
                        String aid = js_content.getString("aid");
                        String lucky_uid = js_content.getString("lucky_uid");
                        String issue = js_content.getString("issue");
                        lucky_uid_count = js_content.getString("lucky_uid_count");

                        if (status.contains("2")) {
                            //已揭晓
                            lucky_member = js_content.getString("lucky_member");
                            lucky_number = js_content.getString("lucky_number");
                            know_time = js_content.getString("know_time");
                        }

                        String goods_title = js_content.getString("goods_title");

                        String goods_thumb = js_content.getString("goods_thumb");

                        down_time = js_content.getString("down_time");


                        data_down_time.add(down_time);

                        data_aid.add(aid);
                        data_uid.add(lucky_uid);
                        data_issue.add(issue);

                        //加入到jxlv_t对象中
                        jxlvt = new JieXiaoListViewItemEnties();
                        jxlvt.setImg("http://img.lottery.example/" + goods_thumb);
                        jxlvt.setName(goods_title);
                        jxlvt.setCount(lucky_uid_count);
                        jxlvt.setIssue(issue);
                        jxlvt.setLucky_member(lucky_member);
                        jxlvt.setNumber(lucky_number);
                        jxlvt.setCountdown(Long.parseLong(down_time));
                        jxlvt.setKnow_time(know_time);
                        jxlvt.setStatus(status);
                        jxlvt.setAid(aid);
                        // The id counts on from the current size, so rows keep unique keys across
                        // pages. With 10 rows loaded, the next page gets ids 1010 to 1019; after a
                        // pull-down clear, ids start again at 1000.
                        jxlvt.setId(datas.size() + 1000);
                        jxlvt.setKj("2");
                        datas.add(jxlvt);

                    }

                }

                // Only the items this reply added (no end time yet) are rebased from their
                // countdown; earlier pages keep their end times, so their clocks run on.
                long curTime = System.currentTimeMillis();
                for (JieXiaoListViewItemEnties itemInfo : datas) {
                    if (itemInfo.getEndTime() == 0) {
                        itemInfo.setEndTime(itemInfo.getCountdown() + curTime);
                    }
                }

                if (mPullToRefreshView != null) {
                    mPullToRefreshView.onFooterRefreshComplete();
                    mPullToRefreshView.onHeaderRefreshComplete();
                }
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }

                // total is stored under "dwon_times", which TestNetwork reads back as up_times
                // with a default of "1". A reply after the fragment is detached has no activity.
                if (getActivity() != null) {
                    SharedPreferences sp = getActivity().getSharedPreferences("total", android.content.Context.MODE_APPEND);
                    SharedPreferences.Editor edit = sp.edit();
                    // total is still null when the reply was "no". putString with a null value
                    // removes the key, and TestNetwork then reads its default "1".
                    edit.putString("dwon_times", total);
                    edit.apply();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 停止倒计时: the adapter's timer thread would otherwise go on after the fragment.
        if (listAdapter != null) {
            listAdapter.cancelRefreshTime();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // A view still attached to its old parent cannot be added to another, so the kept rootView
        // is detached here before the next onCreateView returns it.
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

    }

    @Override
    protected void setlazyLoad() {
        // Returns until the view exists, the inherited isvisable flag is true and no load has run.
        if (!isPrepared || !isvisable || mHasLoadedOnce) {
            return;
        }
        TestNetwork tt = new TestNetwork();
        IsNet.submit(getActivity(), tt);
        // Clicks map positions into data_aid, data_issue and data_uid.
        listview.setOnItemClickListener(new MyOnItemClickListener());
        super.setlazyLoad();
    }

    /**
     * Binds datas to rows and drives the countdowns. getView registers each bound holder whose
     * item still counts down, and a Timer posts mRefreshTimeRunnable onto mHandler every
     * TIMER_DELAY ms; the runnable redraws or expires each registered holder.
     */
    public class MyListeviewAdapter extends BaseAdapter {

        private LayoutInflater lf;

        private Context context;
        private ArrayList<JieXiaoListViewItemEnties> datas;
        /**
         * Created in the constructor, so it uses the constructing thread's looper: ticks run
         * there, and the Timer thread only posts them.
         */
        private Handler mHandler;

        // 底层任务调度器
        private Timer mTimer;
        // 定时器的间隔，单位毫秒
        private static final int TIMER_DELAY = 10;

        // 缓存正在记时的 view holder，由底层 timer 去更新它显示的时间
        // 使用 key 对 value 的模式，其中key采用整型的id的模式避免了对拆装箱和Hash值计算的影响。
        // 如果有需要大量key-value映射的情况，则建议考虑使用 SparseArray
        private final SparseArray<MyViewHolder> mCountdownVHList;

        /**
         * True while no timer runs. startRefreshTime starts a timer only when this is set, so
         * repeated starts don't stack timers.
         */
        private boolean isCancel = true;

        public MyListeviewAdapter(Context context, ArrayList<JieXiaoListViewItemEnties> datas) {
            super();
            mHandler = new Handler();
            // lf is set only for a non-null context, and getView needs it to inflate rows;
            // TestNetwork builds the adapter only after checking that getActivity() is not null.
            if (context != null) {
                this.lf = LayoutInflater.from(context);
            }
            this.datas = datas;
            this.context = context;

            mCountdownVHList = new SparseArray<>();

            startRefreshTime();
        }

        /**
         * 开启刷新时间
         */
        public void startRefreshTime() {
            if (isCancel) {

                if (mTimer != null) {

                    mTimer.cancel();
                }
                isCancel = false;
                mTimer = new Timer();

                // The first run happens at once, then every TIMER_DELAY ms on the Timer's own
                // background thread, which only hands the runnable to mHandler.
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mHandler.post(mRefreshTimeRunnable);
                    }
                }, 0, TIMER_DELAY);
            }
        }

        private Runnable mRefreshTimeRunnable = new Runnable() {
            @Override
            public void run() {
                // This emptiness check runs without the lock; the loop below holds it while
                // getView's put calls also synchronize on the same map.
                if (mCountdownVHList.size() == 0) {
                    return;
                }
                synchronized (mCountdownVHList) {
                    long curTimeMillis = System.currentTimeMillis();
                    for (int i = 0; i < mCountdownVHList.size(); i++) {
                        int key = mCountdownVHList.keyAt(i);
                        curMyViewHolder = mCountdownVHList.get(key);
                        // The key is the item id used at registration, but the holder may since
                        // have been rebound to another row, so the end time is read from the item
                        // it now shows, through getBean.
                        if (curTimeMillis >= curMyViewHolder.getBean().getEndTime()) {

                            // Expiry happens once per item because the countdown is zeroed here,
                            // so later binds neither register nor tick that item.
                            if (curMyViewHolder.getBean().getCountdown() > 0) {
                                curMyViewHolder.getBean().setCountdown(0);
                                curMyViewHolder.getBean().setStatus("2");
                                curMyViewHolder.getBean().setKj("1");
                                // 倒计时结束后查询开奖结果: the 500 ms delay lets the server
                                // record the draw before the result is queried. Each lookup
                                // carries the row that expired.
                                final TestNetwork_djs tt = new TestNetwork_djs(curMyViewHolder.getBean());
                                handler_start.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() != null) {
                                            IsNetNoS.submit(getActivity(), tt);
                                        }
                                    }
                                }, 500);

                            }

                            // The holder leaves the tick set, and the rebind that
                            // notifyDataSetChanged triggers shows the drawn layout.
                            mCountdownVHList.remove(key);
                            notifyDataSetChanged();

                        } else {
                            // Not yet due: the holder's clock is redrawn from its item's end time.
                            curMyViewHolder.refreshTime(curTimeMillis);
                        }
                    }
                }
            }
        };

        /**
         * 取消刷新时间
         */
        public void cancelRefreshTime() {
            // Stops the Timer thread and drops any tick already posted but not yet run. Because
            // isCancel is set, startRefreshTime can start a fresh timer later.
            isCancel = true;
            if (mTimer != null) {
                mTimer.cancel();
            }
            mHandler.removeCallbacks(mRefreshTimeRunnable);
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
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewHolder holder;
            // A recycled row reuses the holder stored in its tag; holders are created only for
            // newly inflated rows.
            if (convertView == null) {
                convertView = lf.inflate(R.layout.activity_jiexiaolistviewitem, parent, false);
                holder = new MyViewHolder();
                holder.initView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MyViewHolder) convertView.getTag();
            }

            if (datas != null && datas.size() != 0) {
                JieXiaoListViewItemEnties curItemInfo = datas.get(position);
                holder.bindData(curItemInfo);

                // 由于item被销毁创建是频繁的，而倒计时一般需要经历一段时间，如果断时间内发生item被销毁创建的事件，文本就会来回的改变。
                // 所以这里将可能多次出现的view缓存起来，绑定model数据，注意这里采用的 key 对 value 模式，便于查询此 item 的
                // EndTime（结束时间）.
                // 定时器任务取出所有的View，计算时间，修改显示
                if (curItemInfo.getCountdown() > 0) {
                    synchronized (mCountdownVHList) {
                        // put replaces any holder stored under the same id, so each item has at
                        // most one entry. A recycled holder can also stay stored under the id of
                        // the item it showed before.
                        mCountdownVHList.put(curItemInfo.getId(), holder);
                    }
                }
            }
            return convertView;
        }

        /**
         * Holds one row's views and the item currently bound to it (mItemInfo); the tick reads
         * that item through getBean.
         */
        class MyViewHolder {
            private TextView mTvTitle;
            private CountdownView mCvCountdownView;

            private TextView commodity_name;
            private ImageView img;
            private TextView issue;
            private TextView name;
            private TextView name_tv;
            private TextView cishu;
            private TextView cishu_tv;
            private TextView jiexiao;
            private TextView number;
            private TextView number_tv;
            private TextView date;
            private TextView date_tv;
            private ImageView pic_djs;
            private LinearLayout resultLayout;
            private LinearLayout clock;


            public void initView(View convertView) {
                // mTvTitle and commodity_name are both looked up by R.id.commodity_name, so they
                // refer to the same TextView.
                mTvTitle = (TextView) convertView.findViewById(R.id.commodity_name);
                mCvCountdownView = (CountdownView) convertView.findViewById(R.id.cv_countdownView);
                resultLayout = (LinearLayout) convertView.findViewById(R.id.aa);
                clock = (LinearLayout) convertView.findViewById(R.id.clock);
                commodity_name = (TextView) convertView.findViewById(R.id.commodity_name);
                img = (ImageView) convertView.findViewById(R.id.img);
                issue = (TextView) convertView.findViewById(R.id.issue);
                name = (TextView) convertView.findViewById(R.id.name);
                name_tv = (TextView) convertView.findViewById(R.id.name_tv);
                cishu = (TextView) convertView.findViewById(R.id.cishu);
                cishu_tv = (TextView) convertView.findViewById(R.id.cishu_tv);
                jiexiao = (TextView) convertView.findViewById(R.id.jiexiao);
                number = (TextView) convertView.findViewById(R.id.number);
                number_tv = (TextView) convertView.findViewById(R.id.number_tv);
                date = (TextView) convertView.findViewById(R.id.date);
                date = (TextView) convertView.findViewById(R.id.date);
                pic_djs = (ImageView) convertView.findViewById(R.id.pic_djs);

            }

            public void bindData(JieXiaoListViewItemEnties itemInfo) {
                mItemInfo = itemInfo;

                // A counting item shows its remaining time at once instead of waiting for the next
                // tick; otherwise the clock reads all zeros.
                if (itemInfo.getCountdown() > 0) {
                    refreshTime(System.currentTimeMillis());
                } else {
                    mCvCountdownView.allShowZero();
                }
                mTvTitle.setText(itemInfo.getName());

                // The placeholder drawable shows until Picasso has loaded the image into the view.
                Picasso.with(context)
                        .load(itemInfo.getImg())
                        .placeholder(R.drawable.small)
                        .into(img);
                commodity_name.setText(itemInfo.getName());
                issue.setText(itemInfo.getIssue());

                // A status other than "1" or "2" changes neither layout, so a recycled row keeps
                // the visibility from the item it showed before.
                if (itemInfo.getStatus().equals("2")) {
                    clock.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.VISIBLE);
                    // kj "1" means get_results has not answered yet (TestNetwork_djs then fills the
                    // item and sets "2"), so binding leaves the fields as they are.
                    if (!itemInfo.getKj().equals("1")) {
                        name.setText(itemInfo.getLucky_member());
                        cishu.setText(itemInfo.getCount());
                        number.setText(itemInfo.getNumber());
                        date.setText(itemInfo.getKnow_time());
                    }

                } else if (itemInfo.getStatus().equals("1")) {

                    clock.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.GONE);

                }

            }


            /**
             * 刷新ViewHolder
             *
             * @param curTimeMillis 当前时间
             */
            public void refreshTime(long curTimeMillis) {
                // An unbound holder or an expired item leaves the display alone. Otherwise the
                // value shown is end time minus now in ms: an end of T + 60000 at now T + 15000
                // shows 45000.
                if (mItemInfo != null && mItemInfo.getCountdown() > 0) {
                    mCvCountdownView.updateShow(mItemInfo.getEndTime() - curTimeMillis);
                }
            }

            public JieXiaoListViewItemEnties getBean() {
                return mItemInfo;
            }

            private JieXiaoListViewItemEnties mItemInfo;
        }
    }

    /**
     * Asks get_results for one expired row's draw and writes the answer into that same item
     * object.
     */
    class TestNetwork_djs implements INetwork {
        /** The row whose countdown ended: its draw is asked for and its result shown in it. */
        private final JieXiaoListViewItemEnties done;

        TestNetwork_djs(JieXiaoListViewItemEnties done) {
            this.done = done;
        }

        @Override
        public Map<String, Object> getSubmitData() {
            // Same request layout as the list requests, but keyed by the row's aid and issue
            // instead of page and limit.
            Map<String, Object> datas = new HashMap<String, Object>();
            String url = "http://api.lottery.example/activity/get_results";

            ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
            NetEntiites entry = new NetEntiites("aid", done.getAid());
            NetEntiites entry1 = new NetEntiites("issue", done.getIssue());

            HashMap<String, Object> map = new HashMap<String, Object>();
            // Signed over the aid and issue it sends.
            map.put("aid", done.getAid());
            map.put("issue", done.getIssue());
            NetEntiites entry3 = new NetEntiites("signature", SignatureTools.md5Hash(map));

            entries.add(entry);
            entries.add(entry1);
            entries.add(entry3);

            datas.put("url", url);
            datas.put("entries", entries);
            return datas;
        }

        @Override
        public String result(String result) {
            // Prints the raw reply to standard output before parsing it.
            System.out.println("djs--->" + result);
            try {
                JSONObject js = new JSONObject(result);
                JSONObject js_data = js.getJSONObject("data");
                // Results are nested as data.data. A missing level throws JSONException, and then
                // the row keeps its empty result.
                JSONObject js_result = js_data.getJSONObject("data");

                // 收到开奖结果后显示到该条目: the rebind shows them.
                done.setLucky_member(js_result.getString("lucky_member"));
                done.setNumber(js_result.getString("lucky_number"));
                done.setKnow_time(js_result.getString("know_time"));
                done.setCount(js_result.getString("lucky_uid_count"));
                done.setKj("2");
                // If a reload has cleared datas meanwhile, done is no longer part of the list, and
                // this update has no visible effect.
                listAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        //点击事件
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // arg2 is the clicked row's position and indexes the parallel lists, so their order
            // must match datas for the detail screen to get that row's ids.
            Intent intent = new Intent(getActivity(), NoBuyDetailActivity.class);
            intent.putExtra("aid", data_aid.get(arg2));
            intent.putExtra("issue", data_issue.get(arg2));
            intent.putExtra("lucky_uid", data_uid.get(arg2));

            startActivity(intent);
        }

    }


}
