package com.elvorix.yiyuanpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvorix.yiyuanpay.activity.MainActivity;
import com.elvorix.yiyuanpay.activity.WebViewActivity;
import com.elvorix.yiyuanpay.adapter.NoJieXiaoAdapter;
import com.elvorix.yiyuanpay.commodity.ChoseAddressActivity;
import com.elvorix.yiyuanpay.commodity.DFKDinDanDetailActivity;
import com.elvorix.yiyuanpay.commodity.DSHDinDanDetailActivity;
import com.elvorix.yiyuanpay.commodity.DinDanListingActivity;
import com.elvorix.yiyuanpay.commodity.JoinDetailActivity;
import com.elvorix.yiyuanpay.commodity.NoBuyDetailActivity;
import com.elvorix.yiyuanpay.commodity.NoBuyNewDetailActivity;
import com.elvorix.yiyuanpay.commodity.QuerenDindanActivity;
import com.elvorix.yiyuanpay.dislog.SignPopupWindow;
import com.elvorix.yiyuanpay.entiites.NoJieXiaoEnties;
import com.elvorix.yiyuanpay.minefragment.QuanBuJionFragment;
import com.elvorix.yiyuanpay.minefragmentactivity.RedPacketActivity;
import com.elvorix.yiyuanpay.minefragmentactivity.RedPageListActivity;
import com.elvorix.yiyuanpay.utils.Constant;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

/** The mine tab's records, wins and shows, orders and red packets, from the app's start. */
public class MineJobsTest extends AppTestCase {

    private ActivityController<MainActivity> controller;

    /** The app started on the mine tab. */
    private MainActivity mine() {
        prefs(Constant.SP).edit().putBoolean("is_wel_show", false).commit();
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("three", true)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Paused, the records list stops its countdown timer (a thread that would outlive the test). */
    @After
    public void leaveTheApp() {
        if (controller != null) {
            controller.pause();
        }
    }

    private static ListView rows(Activity a, int id, int count) throws Exception {
        return rows(a.getWindow().getDecorView(), id, count);
    }

    private static ListView rows(View root, int id, int count) throws Exception {
        ListView lv = (ListView) root.findViewById(id);
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
        shadowOf(Looper.getMainLooper()).idle();
        return lv;
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the mine page to its top and pulls down (refresh), or to its bottom and pulls up (more). */
    private static void pull(Activity main, boolean down) throws Exception {
        ScrollView page = (ScrollView) main.findViewById(R.id.pulltozoomScrollView);
        page.scrollTo(0, down ? 0 : page.getChildAt(0).getHeight());
        View view = main.findViewById(R.id.user_pull_refresh_view);
        drag(view, down ? 100 : 600, down ? 700 : 100);
        String busy = down ? "正在刷新…" : "正在加载…";
        assertTrue(texts(view).contains(busy));
        waitUntil(() -> !texts(view).contains(busy));
    }

    @Test
    public void recordsFilterRefreshAndACountdownWinShowsTheWinnerPopup() throws Exception {
        loggedIn();
        MainActivity main = mine();
        ListView records = rows(main, R.id.jiexiaoing, 7);
        assertTrue(texts(records).contains("小米手环 2|期号：|1|本期参与：|12|人次|总需199|剩余157|"));
        assertTrue(texts(records).contains("京东E卡 100元|期号：|1|本期参与：|3|人次|获得者：|小明|"));

        main.findViewById(R.id.chose_type_ll).performClick();
        PopupWindow filter = shadowOf(app).getLatestPopupWindow();
        ((RadioButton) filter.getContentView().findViewById(R.id.nowing)).setChecked(true);
        rows(main, R.id.jiexiaoing, 3);
        pull(main, false);
        assertEquals(3, records.getAdapter().getCount());

        buy("6", "3", 6);
        pull(main, true);
        waitUntil(() -> texts(records).contains("揭晓倒计时"));
        assertEquals(3, records.getAdapter().getCount());
        waitUntil(() -> shadowOf(app).getLatestPopupWindow() != filter);
        View win = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("第3期", ((TextView) win.findViewById(R.id.stock)).getText().toString());
        assertEquals("10元话费充值卡", ((TextView) win.findViewById(R.id.name)).getText().toString());
        win.findViewById(R.id.see).performClick();
        WebViewActivity claim = next(main, WebViewActivity.class);
        assertEquals("奖品领取", ((TextView) claim.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void recordsEndingTogetherEachShowTheirOwnDraw() throws Exception {
        backend.stop();
        backend = Backend.start(12000);
        loggedIn();
        MainActivity main = mine();
        rows(main, R.id.jiexiaoing, 7);
        buy("6", "3", 6); // sells out issues 3 and 4 together
        buy("6", "4", 10);
        long drawn = System.currentTimeMillis() + 12000;
        pull(main, true);
        ListView records = rows(main, R.id.jiexiaoing, 8);
        String ends = endTimes(records, 8);
        pull(main, false);
        assertEquals(ends, endTimes(records, 8));
        Thread.sleep(Math.max(0, drawn + 3000 - System.currentTimeMillis())); // both rows end in the next tick
        waitUntil(() -> texts(records.getChildAt(0)).contains("获得者：|小明|") && texts(records.getChildAt(1)).contains("获得者：|小明|"));
        assertEquals(new HashSet<>(Arrays.asList("6/3", "6/4")), asked(backend));
        assertSigned(lastRequest("/activity/get_results").form);
    }

    @Test
    public void aRefreshedRecordOpensItsOwnKindOfDetail() throws Exception {
        loggedIn();
        MainActivity main = mine();
        ListView records = rows(main, R.id.jiexiaoing, 7);
        buy("5", "1", 1);
        main.findViewById(R.id.mine_ll).performClick();
        waitUntil(() -> texts(records).startsWith("Kindle"));
        tapRow(records, 0);
        started(main, JoinDetailActivity.class);

        // the Kindle issue is won, and three open issues come above it: its row carries its own lucky uid
        String recharge = post("/order/recharge_create", "uid", UID, "sign", SIGN, "money", "100").getJSONObject("data").getString("order_id");
        post("/order/pay", "uid", UID, "sign", SIGN, "order_id", recharge, "channel", "wechat");
        post("/order/pay_callback", "uid", UID, "sign", SIGN);
        buy("5", "1", 557);
        buy("7", "1", 1);
        buy("2", "1", 1);
        buy("1", "1", 1);
        Thread.sleep(2100);
        main.findViewById(R.id.mine_ll).performClick();
        waitUntil(() -> texts(records).startsWith("Apple iPhone 7"));
        tapRow(records, 3);
        assertEquals("10001", started(main, NoBuyDetailActivity.class).getStringExtra("lucky_uid"));
    }

    /** The JS bridge method of the page, as the page's script calls it. */
    private static Object bridge(WebViewActivity web, String method) throws Exception {
        Object js = shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("AndroidToast");
        Method m = js.getClass().getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(js);
    }

    @Test
    public void claimAPrizeChoosingTheAddress() throws Exception {
        loggedIn();
        MainActivity main = mine();
        ListView records = rows(main, R.id.jiexiaoing, 7);
        records.getAdapter().getView(3, null, records).findViewById(R.id.is_lucky).performClick();
        WebViewActivity claim = next(main, WebViewActivity.class);
        assertEquals("3/2", claim.getIntent().getStringExtra("aid") + "/" + claim.getIntent().getStringExtra("issue"));
        WebView page = (WebView) claim.findViewById(R.id.webview);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.shop.example/wap/app/lucky_goods_edit_address");
        Intent chose = shadowOf(claim).getNextStartedActivityForResult().intent;
        ChoseAddressActivity addresses = Robolectric.buildActivity(ChoseAddressActivity.class, chose).setup().get();
        tapRow(rows(addresses, R.id.listview, 2), 1);
        shadowOf(claim).receiveResult(chose, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        assertEquals("王小明.13800000001.上海市浦东新区世纪大道 100 号 20 楼.", bridge(claim, "select_address"));
    }

    @Test
    public void winsListOpensTheClaimPageAndBuysAgain() throws Exception {
        loggedIn();
        MainActivity main = mine();
        rows(main, R.id.jiexiaoing, 7);
        tap(main, R.id.lucky_jl_ll);
        View tab = (View) main.findViewById(R.id.go_buy_lk).getParent();
        ListView wins = rows(tab, R.id.Winning, 3);
        assertTrue(texts(wins).startsWith("50元话费充值卡|期号：|2|本期参与：|20|人次|获得者：|小明|"));
        tapRow(wins, 1);
        Intent claim = shadowOf(main).getNextStartedActivity();
        assertEquals("http://www.shop.example/wap/app/receive_confirm", claim.getStringExtra("url"));
        assertEquals("4/1/4/100", claim.getStringExtra("aid") + "/" + claim.getStringExtra("issue") + "/"
                + claim.getStringExtra("id") + "/" + claim.getStringExtra("price"));
        wins.getAdapter().getView(2, null, wins).findViewById(R.id.go_buy).performClick();
        assertEquals("6", started(main, NoBuyNewDetailActivity.class).getStringExtra("aid"));
    }

    @Test
    public void showsListTheUsersShows() throws Exception {
        loggedIn();
        MainActivity main = mine();
        rows(main, R.id.jiexiaoing, 7);
        tap(main, R.id.shaidan_jl_ll);
        ListView shows = rows((View) main.findViewById(R.id.go_buy_sd).getParent(), R.id.shaidan, 2);
        assertTrue(texts(shows).contains("京东E卡 100元|十元专区真的能中，京东卡已经用上了。|"));
        // each show has its own photos (one, then two)
        assertEquals(1, ((AdapterView<?>) shows.getChildAt(0).findViewById(R.id.nogridview)).getAdapter().getCount());
        assertEquals(2, ((AdapterView<?>) shows.getChildAt(1).findViewById(R.id.nogridview)).getAdapter().getCount());
        shows.getAdapter().getView(1, null, shows).findViewById(R.id.go_buy).performClick();
        assertEquals("6", started(main, NoBuyNewDetailActivity.class).getStringExtra("aid"));

        // the top show is liked; its row view, recycled for the other show, shows that show's like
        View top = shows.getChildAt(0);
        top.findViewById(R.id.good).performClick();
        ImageView good = (ImageView) shows.getAdapter().getView(1, top, shows).findViewById(R.id.good);
        assertEquals(R.drawable.good_gray, shadowOf(good.getDrawable()).getCreatedFromResId());
        shows.getAdapter().getView(0, top, shows);
        assertEquals(R.drawable.good, shadowOf(good.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aFirstShowIsListedAfterAnEmptyList() throws Exception {
        String uid = "10003", sign = "9d41f6a0c3e7b25810003"; // 老王, who won aid 6 issue 2
        prefs("uid_user").edit().putString("uid", uid).putString("sign", sign).commit();
        MainActivity main = mine();
        tap(main, R.id.shaidan_jl_ll);
        View empty = main.findViewById(R.id.go_buy_sd);
        waitUntil(empty::isShown);
        post("/show/add", "uid", uid, "sign", sign, "aid", "6", "issue", "2", "content", "话费已到账", "pic", "");
        pull(main, true);
        ListView shows = rows((View) empty.getParent(), R.id.shaidan, 1);
        assertTrue(texts(shows).contains("10元话费充值卡|话费已到账|"));
        assertTrue(!empty.isShown());
    }

    /** Registers mobile and logs the new user in; answers uid and sign. */
    private String[] newUser(String mobile) throws Exception {
        post("/user/register_code", "mobile", mobile);
        JSONObject user = post("/user/register", "account", mobile, "password", "abc123",
                "confirm_password", "abc123", "code", backend.lastSmsCode(mobile)).getJSONObject("data");
        prefs("uid_user").edit().putString("uid", user.getString("uid")).putString("sign", user.getString("sign")).commit();
        return new String[] {user.getString("uid"), user.getString("sign")};
    }

    @Test
    public void aNewUserSeesTheGoBuyPanels() throws Exception {
        String[] me = newUser("13900000001");
        MainActivity main = mine();
        View panel = main.findViewById(R.id.go_buy);
        waitUntil(() -> panel.getVisibility() == View.VISIBLE);
        // a first share, paid at WeChat, shows on a refresh in place of the panel
        String order = post("/order/activity_create", "uid", me[0], "sign", me[1], "aid", "6", "issue", "3", "count", "1")
                .getJSONObject("data").getString("order_id");
        post("/order/pay", "uid", me[0], "sign", me[1], "order_id", order, "channel", "wechat");
        post("/order/pay_callback", "uid", me[0], "sign", me[1]);
        pull(main, true);
        rows(main, R.id.jiexiaoing, 1);
        assertEquals(View.GONE, panel.getVisibility());
        tap(main, R.id.lucky_jl_ll);
        View wins = main.findViewById(R.id.go_buy_lk);
        waitUntil(wins::isShown);
        tap(main, R.id.shaidan_jl_ll);
        View shows = main.findViewById(R.id.go_buy_sd);
        waitUntil(shows::isShown);
        shows.findViewById(R.id.go_buy_bt).performClick();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // another new user's records take a type before any record came
        controller.pause();
        newUser("13900000002");
        MainActivity other = mine();
        waitUntil(() -> other.findViewById(R.id.go_buy).getVisibility() == View.VISIBLE);
        Message type = new Message();
        type.arg1 = 3;
        ((QuanBuJionFragment) other.getSupportFragmentManager().findFragmentById(R.id.id_content)
                .getChildFragmentManager().findFragmentById(R.id.user_content)).hanlder.sendMessage(type);
        waitUntil(() -> "know".equals(lastRequest("/member/record").form.get("type")));
    }

    /** NoJieXiaoAdapter, a records adapter no screen hosts yet: each row shows its own state. */
    @Test
    public void theRecordsAdapterBindsEachRowByItsOwnState() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<NoJieXiaoEnties> list = new ArrayList<>();
        for (String status : new String[] {"3", "1"}) {
            NoJieXiaoEnties ne = new NoJieXiaoEnties();
            ne.setStatus(status);
            ne.setIs_lucky("1");
            ne.setIs_touch("2");
            ne.setAll_number("10");
            ne.setJoin_number("4");
            ne.setProgress("40");
            list.add(ne);
        }
        NoJieXiaoAdapter adapter = new NoJieXiaoAdapter(a, list);
        ListView parent = new ListView(a);
        // a won row's view, reused by an open issue, shows the detail link and button
        View row = adapter.getView(0, null, parent);
        adapter.getView(1, row, parent);
        assertTrue(texts(row), texts(row).endsWith("参与详情|立即参与|"));
    }

    /** A goods order of one item to the default address, paid with the balance when pay. */
    private static void order(String goods, boolean pay) throws Exception {
        String id = post("/order/order_create", "uid", UID, "sign", SIGN, "goods_id", goods, "count", "1", "address_id", "1001")
                .getJSONObject("data").getString("order_id");
        if (pay) {
            post("/order/pay", "uid", UID, "sign", SIGN, "order_id", id, "channel", "balance");
        }
    }

    /** Opens the order tab and answers its list once it holds rows orders. */
    private static ListView orders(Activity a, int tab, int rows) throws Exception {
        tap(a, tab);
        ViewGroup content = (ViewGroup) a.findViewById(R.id.dindanlisting_content);
        for (int i = 0; ; i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                return rows(content.getChildAt(i), R.id.listview_all, rows);
            }
        }
    }

    private static View row(ListView lv, int pos, int id) {
        return lv.getAdapter().getView(pos, null, lv).findViewById(id);
    }

    /** A zone in which it is now about 15:30 (a 12-hour clock reads 03:30). */
    private static TimeZone afternoon() {
        long off = ((930 - System.currentTimeMillis() / 60000 % 1440) % 1440 + 1440) % 1440;
        off = off > 720 ? off - 1440 : off;
        return TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", off < 0 ? "-" : "+", Math.abs(off) / 60, Math.abs(off) % 60));
    }

    @Test
    public void ordersByStatePayCancelAndBuyAgain() throws Exception {
        loggedIn();
        order("3", true);
        order("2", false);
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(afternoon());
        try {
            MainActivity main = mine();
            tap(main, R.id.order_ll);
            DinDanListingActivity orders = next(main, DinDanListingActivity.class);
            ListView all = orders(orders, R.id.all_ll, 2);
            assertTrue(texts(all), texts(all).matches("\\d{4}-\\d\\d-\\d\\d 15:\\d\\d\\|待付款\\|小米手环 2\\|单价：￥\\|199\\|"
                    + "数量：\\|1\\|实付款：￥\\|199\\|取消订单\\|立即付款\\|.*\\|未发货\\|50元话费充值卡\\|.*\\|再次购买\\|"));
            row(all, 0, R.id.pays).performClick();
            assertEquals("2", started(orders, QuerenDindanActivity.class).getStringExtra("goods_id"));

            ListView toPay = orders(orders, R.id.dfk_ll, 1);
            ListView toShip = orders(orders, R.id.dfh_ll, 1);
            row(toShip, 0, R.id.buys).performClick();
            waitUntil(() -> shadowOf(orders).peekNextStartedActivity() != null);
            assertEquals("3", started(orders, NoBuyDetailActivity.class).getStringExtra("aid"));

            orders(orders, R.id.all_ll, 2);
            row(all, 0, R.id.closes).performClick();
            waitUntil(() -> texts(all).contains("已关闭"));
            assertTrue(lastRequest("/activity/goods_continue_shop").tls && lastRequest("/order/cancel").tls);
            rows(toPay, R.id.listview_all, 0);
            assertEquals(2, all.getAdapter().getCount());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void orderDetailsAndAnOrderCancelledTwice() throws Exception {
        loggedIn();
        order("2", false);
        MainActivity main = mine();
        tap(main, R.id.order_ll);
        DinDanListingActivity orders = next(main, DinDanListingActivity.class);
        ListView all = orders(orders, R.id.all_ll, 1);
        tapRow(orders(orders, R.id.dfk_ll, 1), 0);
        waitUntil(() -> shadowOf(orders).peekNextStartedActivity() != null);
        DFKDinDanDetailActivity open = next(orders, DFKDinDanDetailActivity.class);
        assertTrue(lastRequest("/order/order_list").tls && lastRequest("/order/get_order_info").tls);
        assertSigned(lastRequest("/order/get_order_info").form);
        assertTrue(texts(open).contains("|王小明|13800000001|收货地址：|北京市东城区东直门南大街 1 号|小米手环 2|￥|199|x1|应付：￥199|"));
        open.findViewById(R.id.close).performClick();
        open.findViewById(R.id.close).performClick();
        waitUntil(() -> ShadowToast.showedToast("订单已关闭") && ShadowToast.showedToast("订单无法关闭"));
        assertTrue(open.isFinishing());

        tap(orders, R.id.all_ll);
        waitUntil(() -> texts(all).contains("已关闭"));
        tapRow(all, 0);
        waitUntil(() -> shadowOf(orders).peekNextStartedActivity() != null);
        DSHDinDanDetailActivity closed = next(orders, DSHDinDanDetailActivity.class);
        assertSigned(lastRequest("/order/get_order_info").form);
        assertTrue(texts(closed), texts(closed).contains("|已关闭|"));
        assertTrue(texts(closed), texts(closed).contains("|小米手环 2|￥|199|数量：|1|实付款：￥|199|"));
    }

    @Test
    public void redPacketsUsableAndExpiredHelpAndUseOne() throws Exception {
        loggedIn();
        MainActivity main = mine();
        tap(main, R.id.redpacket);
        RedPacketActivity packets = next(main, RedPacketActivity.class);
        ViewGroup pages = (ViewGroup) packets.findViewById(R.id.vp);
        ListView usable = rows(pages, R.id.listview, 2);
        assertTrue(texts(usable), texts(usable).matches("5\\|欢乐豆\\|新人红包\\|5欢乐豆\\|全场通用\\|.*\\|立即使用\\|"
                + "满100\\|减10\\|满100减10红包\\|10欢乐豆\\|.*\\|立即使用\\|"));
        tap(packets, R.id.outdate);
        assertTrue(texts(rows(pages, R.id.listviewss, 2)).contains("十元专区红包"));
        assertTrue(backend.requests("/member/voucher_record").stream().allMatch(r -> r.tls));
        assertSigned(lastRequest("/member/voucher_record").form);
        tap(packets, R.id.help);
        assertTrue(started(packets, WebViewActivity.class).getStringExtra("url").endsWith("/wap/app/faq_redpacket"));

        row(usable, 0, R.id.use).performClick();
        RedPageListActivity goods = next(packets, RedPageListActivity.class);
        ListView list = rows(goods, R.id.listview, 7);
        row(list, 0, R.id.join).performClick();
        assertTrue(shadowOf(app).getLatestPopupWindow() instanceof SignPopupWindow);
    }

    @Test
    public void aVoucherListsTheGoodsItAppliesTo() throws Exception {
        prefs("uid_user").edit().putString("uid", "10002").putString("sign", "2c8e5b7190fd4a3610002").commit();
        RedPacketActivity packets = Robolectric.buildActivity(RedPacketActivity.class).setup().get();
        ListView usable = rows(packets, R.id.listview, 1);
        assertTrue(texts(usable).contains("限十元专区"));
        row(usable, 0, R.id.use).performClick();
        ListView list = rows(next(packets, RedPageListActivity.class), R.id.listview, 1);
        assertTrue(texts(list).startsWith("京东E卡 100元|"));
    }

    @Test
    public void theNewUserGiftOnTheHomeTabLeadsToTheLogInFormOnce() throws Exception {
        prefs("is_wechat").edit().putBoolean("is_base", false).putString("register_give", "1").commit();
        prefs(Constant.SP).edit().putBoolean("is_wel_show", false).commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        PopupWindow gift = shadowOf(app).getLatestPopupWindow();
        assertTrue(texts(gift.getContentView()).contains("注册送红包"));
        gift.getContentView().findViewById(R.id.get).performClick();
        assertTrue(started(home, MainActivity.class).getBooleanExtra("three", false));

        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(gift, shadowOf(app).getLatestPopupWindow());
    }

    /** Waits, running no reply on the main looper, until the app has posted to path count times. */
    private void posted(String path, int count) throws Exception {
        for (int i = 0; backend.requests(path).size() < count; i++) {
            assertTrue("timed out waiting", i < 750);
            Thread.sleep(20);
        }
    }

    /** Waits until no request sent with a progress dialog is still out. */
    private static void settled() throws Exception {
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** Leaves the screen once its count-th request to path is sent, then lets the replies in. */
    private void leave(ActivityController<?> screen, String path, int count) throws Exception {
        posted(path, count);
        screen.pause().stop().destroy();
        settled();
    }

    @Test
    public void orderTabsKeepTheirRowsWhenMadeAgainAndRepliesAfterLeavingAreDropped() throws Exception {
        loggedIn();
        order("3", true);
        order("2", false);
        ActivityController<DinDanListingActivity> screen = Robolectric.buildActivity(DinDanListingActivity.class).setup();
        int[][] tabs = {{R.id.all_ll, 2}, {R.id.dfk_ll, 1}, {R.id.dfh_ll, 1}, {R.id.dsh_ll, 0}};
        for (int[] t : tabs) {
            orders(screen.get(), t[0], t[1]);
        }
        FragmentManager fm = screen.get().getSupportFragmentManager();
        for (Fragment f : fm.getFragments()) {
            fm.beginTransaction().detach(f).attach(f).commit(); // each tab's view made again
        }
        for (int[] t : tabs) {
            orders(screen.get(), t[0], t[1]);
        }
        screen.recreate(); // e.g. turned: one tab shows, over no restored one
        orders(screen.get(), R.id.all_ll, 2);
        ViewGroup content = (ViewGroup) screen.get().findViewById(R.id.dindanlisting_content);
        int shown = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            shown += content.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, shown);

        tapRow(orders(screen.get(), R.id.dfk_ll, 1), 0);
        leave(screen, "/order/get_order_info", 1);
        assertEquals(null, shadowOf(screen.get()).getNextStartedActivity());
        int lists = backend.requests("/order/order_list").size();
        leave(Robolectric.buildActivity(DinDanListingActivity.class).create().start(), "/order/order_list", lists + 1);

        DinDanListingActivity again = Robolectric.buildActivity(DinDanListingActivity.class).setup().get();
        ListView rows = orders(again, R.id.all_ll, 2);
        row(rows, 0, R.id.closes).performClick(); // the left screens' tabs reload nothing
        waitUntil(() -> texts(rows).contains("已关闭"));
    }

    /** Pulls a pull-to-refresh container down and waits for the refresh to end and the list to be laid out. */
    private static void refresh(View pull) throws Exception {
        drag(pull, 100, 700);
        assertTrue(texts(pull).contains("正在刷新…"));
        waitUntil(() -> !texts(pull).contains("正在刷新…"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void redPacketListsRefreshAfterAFailedLoadAndDropTheRowsOfAFailedRefresh() throws Exception {
        loggedIn();
        ActivityController<RedPacketActivity> left = Robolectric.buildActivity(RedPacketActivity.class).setup();
        settled();
        left.get().findViewById(R.id.outdate).performClick(); // each tab loads again as it shows
        left.get().findViewById(R.id.canuse).performClick();
        leave(left, "/member/voucher_record", 4);
        backend.stop();
        RedPacketActivity packets = Robolectric.buildActivity(RedPacketActivity.class).setup().get();
        ListView usable = (ListView) packets.findViewById(R.id.listview);
        ListView expired = (ListView) packets.findViewById(R.id.listviewss);
        settled(); // both first loads fail
        backend = Backend.start(2000);
        refresh((View) usable.getParent());
        assertEquals(2, usable.getAdapter().getCount());
        backend.stop();
        refresh((View) usable.getParent());
        assertEquals(0, usable.getChildCount());
        tap(packets, R.id.outdate);
        settled();
        backend = Backend.start(2000);
        refresh((View) expired.getParent());
        assertEquals(2, expired.getAdapter().getCount());
        backend.stop();
        refresh((View) expired.getParent());
        assertEquals(0, expired.getChildCount());

        RedPageListActivity goods = Robolectric.buildActivity(RedPageListActivity.class,
                new Intent(app, RedPageListActivity.class).putExtra("voucher_id", "1")).setup().get();
        ListView list = (ListView) goods.findViewById(R.id.listview);
        settled();
        backend = Backend.start(2000);
        refresh(goods.findViewById(R.id.jiexiao_pull_refresh_view));
        assertEquals(7, list.getAdapter().getCount());
        backend.stop();
        refresh(goods.findViewById(R.id.jiexiao_pull_refresh_view));
        assertEquals(0, list.getChildCount());
    }
}
