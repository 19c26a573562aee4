/*
 * Lists the member's participation records, fetched five per page from the record endpoint, as
 * rows in three states: still selling (progress bar and remaining count), counting down to a draw
 * (live timer), or drawn (winner name and gift tip). TestNetwork_join loads a page, replaces every
 * list and builds a new MyAdapter. TestNetwork_join_more appends its page instead, and runs when
 * outside code sends a PullToRefreshNoTopView as msg.obj to the static handler_more or
 * handler_update. MyAdapter ticks every 10 ms to redraw rows that are counting down. When a row's
 * end time passes, the row is marked drawn and TestNetwork_djs asks for its winner, which the
 * static handler_kj then writes into that row's views.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elvorix.yiyuanpay.R;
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
import com.elvorix.yiyuanpay.view.ListViewForScrollView;
import com.elvorix.yiyuanpay.view.PullToRefreshNoTopView;
import com.elvorix.yiyuanpay.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuanBuJionUserFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    private ListView jiexiaoing;
    private ListView nojiexiao;
    private ListView Winning;
    private View v;
    private NoJieXiaoAdapter na;
    private WinningAdapter wa;
    private Intent intent;
    private PullToRefreshView mPullToRefreshView;
    /**
     * Rows behind the list. MyAdapter keeps this same list object, so rows that
     * TestNetwork_join_more appends show up after notifyDataSetChanged without a new adapter.
     */
    private ArrayList<NoJieXiaoEnties> data_nojiexiao = new ArrayList<NoJieXiaoEnties>();
    private ArrayList<NoJieXiaoEnties> data_winning = new ArrayList<NoJieXiaoEnties>();
    private String[] winners = {"Derek", "Derek", "Derek"};
    private String[] name_nojiexiao = {"香奈儿邂逅淡香水", "香奈儿邂逅淡香水", "香奈儿邂逅淡香水"};
    /**
     * Page number sent with every record request. Loads set it back to 1 and handler_more raises
     * it by one before asking for the next page, so requests ask for 1, 2, 3 and so on.
     */
    private int page = 1;
    /**
     * Static so that outside code can post to it. msg.obj must be a PullToRefreshNoTopView,
     * because handleMessage casts it without a check.
     */
    public static Handler handler_more;
    /**
     * Static like handler_more. It starts over at page 1 by emptying the lists first and then
     * using the append loader, so the result fills an empty list.
     */
    public static Handler handler_update;
    /**
     * The pull view from the last handler message. Both loaders close its indicators when they
     * finish. It stays null until a handler message arrives, so the first load skips that step.
     */
    private PullToRefreshNoTopView view;
    private ArrayList<String> data_is_sale = new ArrayList<>();
    /**
     * data_aid and data_issue run parallel to data_nojiexiao by index. My_nojiexiaoitem reads them
     * by the clicked position, so every load must add to all of them in the same order.
     */
    private ArrayList<String> data_aid = new ArrayList<String>();
    private ArrayList<String> data_issue = new ArrayList<String>();
    MyAdapter ma;
    /**
     * Created again each time a row's countdown ends, so TestNetwork_djs always dispatches to the
     * newest instance. Every instance does the same work on the holder passed in the message.
     */
    static Handler handler_kj;
    /**
     * Written by bindData for rows with status 2, so it holds the aid and issue of the last such
     * row that was bound.
     */
    private static String issue_djs;
    private int code;
    private int code_type;
    private static String aid_djs;
    /**
     * Written by TestNetwork_djs.result and read at once by handler_kj in the same call, before
     * another answer can write it.
     */
    static String lucky_member;
    /**
     * Set by getView to the position that made a new row view.
     */
    private int pos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated with a null root, so init and the listeners below all look up their
        // views inside v.
        v = inflater.inflate(
                R.layout.activity_minequanbujoinfragment, null);
        // Must run before the listener is set, because init is what assigns jiexiaoing.
        init();
        jiexiaoing.setOnItemClickListener(new My_nojiexiaoitem());
        // Asks for the next page. The answer goes to TestNetwork_join_more, which appends rows and
        // keeps the existing adapter.
        handler_more = new Handler() {
            public void handleMessage(android.os.Message msg) {
                view = (PullToRefreshNoTopView) msg.obj;
                page++;
                TestNetwork_join_more tt = new TestNetwork_join_more();
                IsNetNoS.submit(getActivity(), tt);
            }
        };
        handler_update = new Handler() {
            public void handleMessage(android.os.Message msg) {
                view = (PullToRefreshNoTopView) msg.obj;
                page = 1;
                // The parallel lists are emptied together so that the reloaded page 1 starts again
                // at index 0 in each of them.
                data_nojiexiao.clear();
                data_aid.clear();
                data_issue.clear();
                TestNetwork_join_more tt = new TestNetwork_join_more();
                IsNetNoS.submit(getActivity(), tt);
                super.handleMessage(msg);
            }
        };
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Runs each time the fragment is shown to the user, for example when a pager swipes to it,
        // and reloads page 1 from scratch.
        if (isVisibleToUser) {
            // This hint can arrive before the fragment is attached. The request needs getActivity
            // for shared preferences, so it is skipped then.
            if (getActivity() != null) {
                page = 1;
                TestNetwork_join tt = new TestNetwork_join();
                IsNet.submit(getActivity(), tt);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void init() {
        // The host activity's intent. Its "uid" extra is passed on when join_detail is clicked.
        intent = getActivity().getIntent();
        jiexiaoing = (ListView) v.findViewById(R.id.jiexiaoing);
        Winning = (ListViewForScrollView) v.findViewById(R.id.Winning);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The first load is requested before any views exist. Its result sets an adapter on
        // jiexiaoing, which only onCreateView assigns, so the answer has to come after the view is
        // made.
        TestNetwork_join tt = new TestNetwork_join();
        IsNet.submit(getActivity(), tt);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list's countdown timer ends with the page.
        if (ma != null) {
            ma.cancelRefreshTime();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Closes the header indicator after 100 ms. No data is requested here.
        mPullToRefreshView.postDelayed(new Runnable() {
            public void run() {
                mPullToRefreshView.onHeaderRefreshComplete("最新刷新时间:刚刚");
                mPullToRefreshView.onHeaderRefreshComplete();
            }
        }, 100);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Closes the footer indicator after 100 ms, again without asking for data.
        mPullToRefreshView.postDelayed(new Runnable() {
            public void run() {
                mPullToRefreshView.onFooterRefreshComplete();
            }
        }, 100);
    }

    /**
     * Sends a signed request for the current page of the member's records and rebuilds the whole
     * list from the answer.
     */
    class TestNetwork_join implements INetwork {

        @Override
        public Map<String, Object> getSubmitData() {
            Map<String, Object> datas = new HashMap<String, Object>();
            String url = "http://api.shop.example/member/record";
            ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
            HashMap<String, Object> params = new HashMap<String, Object>();
            // The member id comes from the "uid_uu" preferences file. If none is saved, an empty
            // string is sent.
            final SharedPreferences sp = getActivity().getSharedPreferences("uid_uu", getActivity().MODE_APPEND);
            NetEntiites entry = new NetEntiites("uid", sp.getString("uid_uu", ""));
            // params copies the entries so the signature covers exactly uid, type, page and limit.
            // The signature is left out of params.
            params.put("uid", sp.getString("uid_uu", ""));
            NetEntiites entry1 = new NetEntiites("type", "all");
            params.put("type", "all");
            NetEntiites entry2 = new NetEntiites("page", page + "");
            NetEntiites entry3 = new NetEntiites("limit", "5");
            params.put("page", page + "");
            params.put("limit", "5");
            // Must be computed after all four params are in place. Adding a field to the entries
            // without adding it to params would leave that field unsigned.
            NetEntiites entry4 = new NetEntiites("signature", SignatureTools.md5Hash(params));
            entries.add(entry);
            entries.add(entry1);
            entries.add(entry2);
            entries.add(entry3);
            entries.add(entry4);
            // The submit helper reads the endpoint and the ordered entries under these two keys.
            datas.put("url", url);
            datas.put("entries", entries);
            return datas;
        }

        @Override
        public String result(String result) {
            try {
                // These are declared outside the loop, so each value carries into later rows until
                // a row with the matching status overwrites it. Before that it stays null. For
                // example, a status 2 row that follows a status 1 row gets that row's need_count.
                String progress_nowing=null, need_count= null, now_count= null, is_luck= null, lucky_name= null, is_touch= null;
                JSONObject js = new JSONObject(result);
                // If the data or list key is missing, an exception is thrown before the lists
                // below are cleared, so the rows already shown stay in place.
                JSONObject jss = js.getJSONObject("data");
                JSONArray jss_list = jss.getJSONArray("list");
                // The first page replaces what an earlier load of it left.
                data_nojiexiao.clear();
                data_aid.clear();
                data_issue.clear();
                data_is_sale.clear();
                for (int i = 0; i < jss_list.length(); i++) {
                    JSONObject js_aa = jss_list.getJSONObject(i);
                    String status = js_aa.getString("status");
                    NoJieXiaoEnties ne = new NoJieXiaoEnties();
                    JSONObject goods_info = js_aa.getJSONObject("goods_info");
                    JSONObject info = goods_info.getJSONObject("info");
                    // Only status 1 (still selling) rows carry counts and progress.
                    if (status.equals("1")) {
                        need_count = js_aa.getString("need_count");
                        now_count = js_aa.getString("now_count");
                        progress_nowing = js_aa.getString("progress");
                    }
                    // know_time is a duration in milliseconds. If it is not numeric, parseLong
                    // throws NumberFormatException, which the JSONException catch does not handle.
                    if (status.equals("2")) {
                        ne.setCountdown(Long.parseLong(js_aa.getString("know_time")));
                    }
                    String count = js_aa.getString("count");
                    String is_sale = js_aa.getString("is_sale");
                    String uid = js_aa.getString("uid");
                    String stock_nowing = info.getString("stock");
                    String title_nowing = info.getString("title");
                    // Status 3 means drawn. is_touch "1" marks a draw that came from the server
                    // rather than from the local timer.
                    if (status.equals("3")) {
                        lucky_name = js_aa.getString("lucky_name");
                        is_luck = js_aa.getString("is_lucky");
                        is_touch = "1";
                    }
                    String thumb = info.getString("thumb");
                    String aid =js_aa.getString("aid");
                    String issue = js_aa.getString("issue");
                    data_is_sale.add(is_sale);
                    data_aid.add(aid);
                    data_issue.add(issue);
                    ne.setName(title_nowing);
                    ne.setIs_touch(is_touch);
                    // The server gives only a relative thumb path, which is appended to the image
                    // host.
                    ne.setPic("http://img.shop.example/" + thumb);
                    // The stock value is replaced a few lines down by setIssue(issue), so the row
                    // shows the issue.
                    ne.setIssue(stock_nowing);
                    ne.setJoin_number(now_count);
                    ne.setAll_number(need_count);
                    ne.setCount(count);
                    ne.setProgress(progress_nowing);
                    // The bean's uid field holds the aid. Click handlers and TestNetwork_djs send
                    // it back as "aid".
                    ne.setUid(aid);
                    ne.setIssue(issue);
                    ne.setIs_sale(is_sale);
                    ne.setStatus(status);
                    ne.setIs_lucky(is_luck);
                    ne.setWinner(lucky_name);
                    ne.setSurplus("1");
                    // Id used as the key in mCountdownVHList. Ids are unique within one load: the
                    // third row gets 1002.
                    ne.setId(i + 1000);
                    // "2" means the draw result came from the server. The timer sets "1" when it
                    // ends a countdown.
                    ne.setKj("2");
                    data_nojiexiao.add(ne);
                }
                // One base time for every row. With know_time 60000 read at time T, the row ends
                // at T+60000. Rows with no countdown get T itself.
                long curTime = System.currentTimeMillis();
                for (NoJieXiaoEnties itemInfo : data_nojiexiao) {
                    itemInfo.setEndTime(itemInfo.getCountdown() + curTime);
                }
                // The replaced adapter's timer stops, or its ticks go on for good.
                if (ma != null) {
                    ma.cancelRefreshTime();
                }
                ma = new MyAdapter(getActivity(), data_nojiexiao);
                jiexiaoing.setAdapter(ma);
                // null on a load that no handler started, such as the first one.
                if (view != null) {
                    view.onFooterRefreshComplete();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Sends the same signed request as TestNetwork_join, but appends the answer to the rows
     * already loaded.
     */
    class TestNetwork_join_more implements INetwork {

        @Override
        public Map<String, Object> getSubmitData() {
            Map<String, Object> datas = new HashMap<String, Object>();
            String url = "http://api.shop.example/member/record";
            ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
            HashMap<String, Object> params = new HashMap<String, Object>();
            final SharedPreferences sp = getActivity().getSharedPreferences("uid_uu", getActivity().MODE_APPEND);
            NetEntiites entry = new NetEntiites("uid", sp.getString("uid_uu", ""));
            params.put("uid", sp.getString("uid_uu", ""));
            NetEntiites entry1 = new NetEntiites("type", "all");
            params.put("type", "all");
            NetEntiites entry2 = new NetEntiites("page", page + "");
            NetEntiites entry3 = new NetEntiites("limit", "5");
            params.put("page", page + "");
            params.put("limit", "5");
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
                String progress_nowing=null, need_count= null, now_count= null, is_luck= null, lucky_name= null, is_touch= null;
                JSONObject js = new JSONObject(result);
                // If there is no data key, nothing is appended, but the indicators below still
                // close and the adapter still refreshes.
                if(js.has("data")){
                    JSONObject jss = js.getJSONObject("data");
                    JSONArray jss_list = jss.getJSONArray("list");
                    for (int i = 0; i < jss_list.length(); i++) {
                        JSONObject js_aa = jss_list.getJSONObject(i);
                        String status = js_aa.getString("status");
                        NoJieXiaoEnties ne = new NoJieXiaoEnties();
                        JSONObject goods_info = js_aa.getJSONObject("goods_info");
                        JSONObject info = goods_info.getJSONObject("info");
                        if (status.equals("1")) {
                            need_count = js_aa.getString("need_count");
                            now_count = js_aa.getString("now_count");
                            progress_nowing = js_aa.getString("progress");
                        }
                        if (status.equals("2")) {
                            ne.setCountdown(Long.parseLong(js_aa.getString("know_time")));
                        }
                        String count = js_aa.getString("count");
                        String is_sale = js_aa.getString("is_sale");
                        String stock_nowing = info.getString("stock");
                        String title_nowing = info.getString("title");
                        if (status.equals("3")) {
                            lucky_name = js_aa.getString("lucky_name");
                            is_luck = js_aa.getString("is_lucky");
                            is_touch = "1";
                        }
                        String thumb = info.getString("thumb");
                        String aid = js_aa.getString("aid");
                        String issue = js_aa.getString("issue");
                        data_is_sale.add(is_sale);
                        data_aid.add(aid);
                        data_issue.add(issue);
                        ne.setName(title_nowing);
                        ne.setIs_touch(is_touch);
                        ne.setPic("http://img.shop.example/" + thumb);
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
                        ne.setSurplus("1");
                        // Ids continue from the list size so they stay unique across pages. With 5
                        // rows already loaded, the next row gets 1005.
                        ne.setId(data_nojiexiao.size() + 1000);
                        ne.setKj("2");
                        data_nojiexiao.add(ne);
                    }
                    // Only this page's rows get end times: earlier rows keep counting down.
                    long curTime = System.currentTimeMillis();
                    // Covers only the rows just added. With 5 old rows and 5 new ones, this is
                    // subList(5, 10).
                    for (NoJieXiaoEnties itemInfo : data_nojiexiao.subList(data_nojiexiao.size() - jss_list.length(), data_nojiexiao.size())) {
                        itemInfo.setEndTime(itemInfo.getCountdown() + curTime);
                    }
                }
                // Both indicators are closed because either handler may have started this load.
                if (view != null) {
                    view.onFooterRefreshComplete();
                }
                if (view != null) {
                    view.onHeaderRefreshComplete();
                }
                // With no first load (it failed), this one makes the adapter.
                if (ma == null) {
                    ma = new MyAdapter(getActivity(), data_nojiexiao);
                    jiexiaoing.setAdapter(ma);
                } else {
                    ma.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    //点击进入待揭晓详情
    class My_nojiexiaoitem implements AdapterView.OnItemClickListener {

        /**
         * The position indexes the parallel lists, which match the adapter rows only while every
         * loader adds to them in step.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), NoBuyDetailActivity.class);
            intent.putExtra("aid", data_aid.get(position));
            intent.putExtra("issue", data_issue.get(position));
            startActivity(intent);
        }
    }

    /**
     * Binds the rows and keeps the countdowns running. Rows with a countdown register their holder
     * in getView. A Timer posts a tick every 10 ms, and the tick redraws those holders or ends
     * their countdown. The owner must call cancelRefreshTime before it drops the adapter.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater lf;
        private Context context;
        private ArrayList<NoJieXiaoEnties> datas;
        /**
         * Holders of rows with a countdown, keyed by bean id. Registering and ticking both lock on
         * it.
         */
        private final SparseArray<MyViewHolder> mCountdownVHList;
        /**
         * Bound to the thread that creates the adapter. Timer ticks are posted here so that views
         * change only on that thread.
         */
        private Handler mHandler = new Handler();
        private Timer mTimer;
        /**
         * true means no timer is running. It starts true so the constructor's call to
         * startRefreshTime does begin a timer.
         */
        private boolean isCancel = true;

        public MyAdapter(Context context, ArrayList<NoJieXiaoEnties> list) {
            if (context != null) {
                lf = LayoutInflater.from(context);
            }
            this.datas = list;
            this.context = context;
            mCountdownVHList = new SparseArray<>();
            startRefreshTime();
        }

        /**
         * Does nothing while a timer is already running, so repeated calls never stack timers.
         */
        public void startRefreshTime() {
            if (isCancel) {
                if (mTimer != null) {
                    mTimer.cancel();
                }
                isCancel = false;
                mTimer = new Timer();
                // No initial delay and a 10 ms period, so about 100 ticks per second reach the
                // handler.
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mHandler.post(mRefreshTimeRunnable);
                    }
                }, 0, 10);
            }
        }

        /**
         * Sets isCancel so that startRefreshTime can run again later.
         */
        public void cancelRefreshTime() {
            isCancel = true;
            if (mTimer != null) {
                mTimer.cancel();
            }
            // Drops ticks that were posted but not yet run. Cancelling the Timer alone would still
            // let them redraw once.
            mHandler.removeCallbacks(mRefreshTimeRunnable);
        }

        private Runnable mRefreshTimeRunnable = new Runnable() {
            @Override
            public void run() {
                // Skips the lock and the clock read while no row is counting down.
                if (mCountdownVHList.size() == 0) {
                    return;
                }
                synchronized (mCountdownVHList) {
                    final long currentTime = System.currentTimeMillis();
                    for (int i = 0; i < mCountdownVHList.size(); i++) {
                        int key = mCountdownVHList.keyAt(i);
                        final MyViewHolder curMyViewHolder = mCountdownVHList.get(key);
                        // The end time has passed: the row is switched to drawn locally and the
                        // server is asked for the winner.
                        if (currentTime >= curMyViewHolder.getBean().getEndTime()) {
                            curMyViewHolder.getBean().setCountdown(0);
                            curMyViewHolder.getBean().setStatus("3");
                            curMyViewHolder.getBean().setIs_lucky("2");
                            curMyViewHolder.getBean().setIs_touch("2");
                            curMyViewHolder.getBean().setKj("1");
                            // Fixed text stays in the bean until handler_kj writes lucky_member
                            // straight into the row's view.
                            curMyViewHolder.getBean().setWinner("asdads");
                            // Carries the holder, so the answer is shown in the row whose
                            // countdown ended.
                            TestNetwork_djs tt=new TestNetwork_djs(curMyViewHolder);
                            IsNetNoS.submit(context,tt);
                            handler_kj=new Handler(){
                                @Override
                                public void handleMessage(Message msg) {
                                    // The row whose lookup answered (TestNetwork_djs), not the last one that ended.
                                    MyViewHolder curMyViewHolder = (MyViewHolder) msg.obj;
                                    curMyViewHolder.winner.setText(lucky_member);
                                    curMyViewHolder.go_buy.setText("再次参与");
                                    curMyViewHolder.is_lucky.setVisibility(View.GONE);
                                }
                            };
                            // Removing by key shifts the rest down, so the next key slides into
                            // index i and is skipped this tick. It is handled on the next tick, 10
                            // ms later.
                            mCountdownVHList.remove(key);
                            // Rebinding makes bindData see status 3 with kj "1", which hides the
                            // countdown and leaves the winner text as set.
                            notifyDataSetChanged();
                        } else {
                            // Still counting: the remaining time is redrawn from the same
                            // currentTime used for every row in this tick.
                            curMyViewHolder.refreshTime(currentTime);
                        }
                    }
                }
            }
        };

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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MyAdapter.MyViewHolder holder;
            if (convertView == null) {
                // Only updated when a new view is inflated, not when a view is reused.
                pos = position;
                convertView = lf.inflate(R.layout.activity_nojiexiaoitem, parent, false);
                holder = new MyAdapter.MyViewHolder();
                holder.initView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MyAdapter.MyViewHolder) convertView.getTag();
            }
            NoJieXiaoEnties curItemInfo = datas.get(position);
            holder.bindData(curItemInfo);
            // Opens the join detail page with this row's issue and aid and the host intent's uid.
            holder.join_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent see_all = new Intent(context, WebViewActivity.class);
                    see_all.putExtra("url", "http://www.shop.example/wap/app/join_detail");
                    see_all.putExtra("issue", datas.get(position).getIssue());
                    see_all.putExtra("aid", datas.get(position).getUid());
                    see_all.putExtra("uid",intent.getStringExtra("uid"));
                    see_all.putExtra("user", true);
                    context.startActivity(see_all);
                }
            });
            // Status 1 rows go by sale flag: is_sale containing "0" opens NoBuyNewDetailActivity,
            // and containing "1" opens JoinDetailActivity. Status 2 or 3 rows always open
            // NoBuyNewDetailActivity.
            holder.go_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // contains, not equals: a value such as "10" matches both checks, and the
                    // first branch wins.
                    if (datas.get(position).getStatus().contains("1")) {
                        if (datas.get(position).getIs_sale().contains("0")) {
                            Intent intent = new Intent(context, NoBuyNewDetailActivity.class);
                            intent.putExtra("aid", datas.get(position).getUid());
                            intent.putExtra("issue", datas.get(position).getIssue());
                            context.startActivity(intent);
                        } else if (datas.get(position).getIs_sale().contains("1")){
                            Intent intent = new Intent(context, JoinDetailActivity.class);
                            intent.putExtra("aid", datas.get(position).getUid());
                            intent.putExtra("issue", datas.get(position).getIssue());
                            context.startActivity(intent);
                        }
                    } else if (datas.get(position).getStatus().contains("3")||datas.get(position).getStatus().contains("2")) {
                        Intent intent = new Intent(context, NoBuyNewDetailActivity.class);
                        intent.putExtra("aid", datas.get(position).getUid());
                        intent.putExtra("issue", datas.get(position).getIssue());
                        context.startActivity(intent);
                    }
                }
            });
            //时间大于0将需要刷新的bean添加到列表中
            if (curItemInfo.getCountdown() > 0) {
                // Keyed by bean id, so binding the same row again replaces its entry instead of
                // adding a second one.
                synchronized (mCountdownVHList) {
                    mCountdownVHList.put(curItemInfo.getId(), holder);
                }
            }
            return convertView;
        }

        /**
         * Holds one row's views and the bean last bound to them. The timer reads that bean to
         * decide when the row's countdown ends.
         */
        class MyViewHolder {
            private ImageView pic;
            private TextView name;
            private TextView issue;
            private TextView join_number;
            private TextView need_count;
            private TextView now_count;
            private Button go_buy;
            private ProgressBar pb;
            private TextView join_detail;
            private LinearLayout name_ll;
            private LinearLayout pb_ll;
            private ImageView is_lucky;
            private TextView winner;
            private Anticlockwise djs;
            private CountdownView mCvCountdownView;
            private NoJieXiaoEnties mItemInfo;
            private LinearLayout dwon_time_ll;

            /**
             * Looks up the row views once, when the row view is first made.
             */
            public void initView(View convertView) {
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
                winner = (TextView) convertView.findViewById(R.id.winner);
                mCvCountdownView = (CountdownView) convertView.findViewById(R.id.cv_countdownViews);
                dwon_time_ll = (LinearLayout) convertView.findViewById(R.id.dwon_time_ll_ml);
            }

            /**
             * Sets which parts of the row are visible from the status: 2 shows the countdown, 1
             * shows the progress bar and counts, and 3 shows the winner area.
             */
            public void bindData(final NoJieXiaoEnties itemInfo) {
                mItemInfo = itemInfo;
                // A zero countdown shows all zeros instead of a negative time.
                if (itemInfo.getCountdown() > 0) {
                    refreshTime(System.currentTimeMillis());
                } else {
                    mCvCountdownView.allShowZero();
                }
                name.setText(itemInfo.getName());
                Picasso.with(context).load(itemInfo.getPic()).placeholder(R.drawable.small).into(pic);
                issue.setText(itemInfo.getIssue());
                join_number.setText(itemInfo.getCount());
                if (itemInfo.getStatus().equals("2")) {
                    aid_djs = "";
                    issue_djs = "";
                    join_detail.setVisibility(View.VISIBLE);
                    pb_ll.setVisibility(View.GONE);
                    name_ll.setVisibility(View.GONE);
                    is_lucky.setVisibility(View.GONE);
                    dwon_time_ll.setVisibility(View.VISIBLE);
                    aid_djs = itemInfo.getUid();
                    issue_djs = itemInfo.getIssue();
                } else if (itemInfo.getStatus().equals("1")) {
                    pb_ll.setVisibility(View.VISIBLE);
                    join_detail.setVisibility(View.VISIBLE);
                    is_lucky.setVisibility(View.GONE);
                    dwon_time_ll.setVisibility(View.GONE);
                    name_ll.setVisibility(View.GONE);
                    // Remaining is the total minus the joined count. With need_count 100 and
                    // now_count 37, the text ends in 63. A null count throws here.
                    now_count.setText("剩余" + (Long.parseLong(itemInfo.getAll_number()) - Long.parseLong(itemInfo.getJoin_number())));
                    // The progress value is cut down to an int, so 37.9 shows as 37.
                    float progress = Float.parseFloat(itemInfo.getProgress());
                    pb.setProgress((int) progress);
                    need_count.setText("总需" + itemInfo.getAll_number());
                } else if (itemInfo.getStatus().equals("3")) {
                    go_buy.setText("再次参与");
                    pb_ll.setVisibility(View.GONE);
                    dwon_time_ll.setVisibility(View.GONE);
                    name_ll.setVisibility(View.VISIBLE);
                    // kj "1" is set only by the timer. The winner text is then left to handler_kj
                    // rather than taken from the bean.
                    if (itemInfo.getKj().equals("1")) {
                    } else {
                        winner.setText(itemInfo.getWinner());
                        // contains("1") also accepts any value that includes a 1, so the gift tip
                        // shows for those as well.
                        if (itemInfo.getIs_lucky().equals("1") || itemInfo.getIs_lucky().contains("1")) {
                            is_lucky.setVisibility(View.VISIBLE);
                            join_detail.setVisibility(View.GONE);
                            is_lucky.setImageResource(R.drawable.gift_tip);
                            // The claim link is only attached when is_lucky is exactly "1" and
                            // is_touch is "2". The loaders set is_touch "1" on status 3 rows.
                            if (itemInfo.getIs_lucky().equals("1") && itemInfo.getIs_touch().equals("2")) {
                                is_lucky.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context, WebViewActivity.class);
                                        intent.putExtra("aid", itemInfo.getUid());
                                        intent.putExtra("issue", itemInfo.getIssue());
                                        intent.putExtra("url", "http://www.shop.example/wap/app/receive_confirm");
                                        context.startActivity(intent);
                                    }
                                });
                            }
                        }
                    }
                }
            }

            /**
             * Remaining time is endTime minus now. With endTime T+60000 and now T+15000, it shows
             * 45000 ms.
             */
            public void refreshTime(long curTimeMillis) {
                if (mItemInfo != null && mItemInfo.getCountdown() > 0) {
                    // Needs a bean with a positive countdown. Otherwise nothing is redrawn.
                    mCvCountdownView.updateShow(mItemInfo.getEndTime() - curTimeMillis);
                }
            }

            public NoJieXiaoEnties getBean() {
                return mItemInfo;
            }
        }
    }
    /**
     * Asks for the draw result of one ended row and sends the winner to handler_kj with that row's
     * holder.
     */
    static class TestNetwork_djs implements INetwork{
        /** The row whose countdown ended: its draw is asked for and answered to it. */
        private final MyAdapter.MyViewHolder done;
        /**
         * Taken when the lookup is created, so the request uses the bean that was bound when the
         * countdown ended, even if the holder is reused later.
         */
        private final NoJieXiaoEnties bean;

        TestNetwork_djs(MyAdapter.MyViewHolder done) {
            this.done = done;
            this.bean = done.getBean();
        }

        @Override
        public Map<String, Object> getSubmitData() {
            Map<String, Object> datas = new HashMap<String, Object>();
            String url = "http://api.shop.example/activity/get_results";
            ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
            // The bean's uid holds the aid that the loaders read.
            NetEntiites entry = new NetEntiites("aid", bean.getUid());
            NetEntiites entry1 = new NetEntiites("issue", bean.getIssue());
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("aid",bean.getUid());
            params.put("issue",bean.getIssue());
            // The signature covers only aid and issue, the same two fields that are sent.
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
                // The winner sits two data levels deep. A missing key throws, so the row keeps its
                // fixed winner text.
                lucky_member = js.getJSONObject("data").getJSONObject("data").getString("lucky_member");
                // Handled at once, so another lookup's answer cannot replace lucky_member first.
                handler_kj.dispatchMessage(handler_kj.obtainMessage(0, done));
            } catch (JSONException e) {
                // When parsing fails, handler_kj is never called and the row is left as the timer
                // set it.
                e.printStackTrace();
            }
            return null;
        }
    }
}
