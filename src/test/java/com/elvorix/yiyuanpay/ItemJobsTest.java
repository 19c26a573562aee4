/*
 * Drives the app's item screens end to end under Robolectric against the stub backend: an issue's
 * detail pages, the join popup and its counts, the records list, past results, trend charts and
 * the web pages behind them. Static helpers open the home tab, find a grid cell by its item title,
 * tap it, and read or click views by id, idling the main looper after each click so that posted
 * work has already run. A private post helper lets a second user buy shares through the app's own
 * submit path, so the backend's stock changes before a screen reads it. Several tests change
 * process-wide settings (the default time zone, the HTTPS proxy port, the network status) and
 * restore them in finally blocks or right after use.
 */
package com.elvorix.yiyuanpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvorix.yiyuanpay.activity.MainActivity;
import com.elvorix.yiyuanpay.activity.TendencychartActivity;
import com.elvorix.yiyuanpay.activity.TextaActivity;
import com.elvorix.yiyuanpay.activity.WebViewActivity;
import com.elvorix.yiyuanpay.commodity.AllJiLuActivity;
import com.elvorix.yiyuanpay.commodity.JoinDetailActivity;
import com.elvorix.yiyuanpay.commodity.NoBuyDetailActivity;
import com.elvorix.yiyuanpay.commodity.NoBuyNewDetailActivity;
import com.elvorix.yiyuanpay.commodity.PayActivity;
import com.elvorix.yiyuanpay.commodity.ZeroBuyDetailActivity;
import com.elvorix.yiyuanpay.entiites.HottestEnties;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.homepagerfragment.YouLikeFragment;
import com.elvorix.yiyuanpay.mainfragment.JieXiaoFragment;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.net.IsNetNoS;
import com.elvorix.yiyuanpay.utils.Constant;
import com.elvorix.yiyuanpay.utils.SignatureTools;
import com.elvorix.yiyuanpay.view.LineView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

/** Item detail pages, the join popup, an issue's records and the trend charts. */
public class ItemJobsTest extends AppTestCase {
    /**
     * Item titles exactly as the grid's HottestEnties names give them; cell matches on these with
     * equals, so any difference in spaces or characters fails the lookup.
     */
    static final String IPHONE = "Apple iPhone 7 128G", CARD50 = "50元话费充值卡", ECARD = "京东E卡 100元",
            KINDLE = "Kindle Paperwhite 电子书阅读器", CARD10 = "10元话费充值卡", IPAD = "Apple iPad mini 4 128G";

    /** The home tab once its hottest grid has loaded (the guide skipped, as after a first start). */
    static Activity home(AppTestCase t) throws Exception {
        // The flag is written and committed before MainActivity is built, so the activity's first
        // read already sees the guide as shown.
        t.prefs(Constant.SP).edit().putBoolean("is_wel_show", false).commit();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The grid fills only after its request returns, so the wait needs both the view and at
        // least one cell; cell and tap would otherwise fail on an empty adapter.
        waitUntil(() -> grid(main) != null && grid(main).getCount() > 0);
        return main;
    }

    static GridView grid(Activity a) {
        // Both the home tab and the you-like panels use this id, so callers pass the activity or
        // panel whose grid they mean.
        return (GridView) a.findViewById(R.id.gridview_hot);
    }

    static int cell(GridView grid, String title) {
        // This is a linear search by item name that returns the first match, so with duplicate
        // titles only the lowest position is ever tapped.
        for (int i = 0; i < grid.getCount(); i++) {
            if (((HottestEnties) grid.getAdapter().getItem(i)).getName().equals(title)) {
                return i;
            }
        }
        // An AssertionError fails the test with the missing title, instead of a later click at a
        // meaningless position.
        throw new AssertionError("no cell " + title);
    }

    /** Taps the grid cell of the item titled title and opens the screen it starts. */
    static <T extends Activity> T tap(Activity from, GridView grid, String title, Class<T> screen) throws Exception {
        int i = cell(grid, title);
        // The view argument is null and the position doubles as the row id, so the click listener
        // has to work from the position and the adapter alone.
        grid.performItemClick(null, i, i);
        return next(from, screen);
    }

    static String text(Activity a, int id) {
        // Searching from the decor view also reaches views outside the content layout, such as the
        // title bar.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // view is absent from this tree.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted (popups, started activities,
        // adapter updates), so the next assertion sees its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    /** Opens the detail page of title from the home grid and waits for its issue and records. */
    static NoBuyDetailActivity detail(AppTestCase t, String title) throws Exception {
        Activity main = home(t);
        // tap clicks the cell, and next is expected to return the started NoBuyDetailActivity.
        NoBuyDetailActivity d = tap(main, grid(main), title, NoBuyDetailActivity.class);
        // Both halves are needed: the stock text marks the loaded issue, and the list adapter
        // marks the loaded records, which come from a separate request.
        waitUntil(() -> text(d, R.id.stock).length() > 0 && ((ListView) d.findViewById(R.id.listview)).getAdapter() != null);
        return d;
    }

    /** The shown popup's panel. */
    View popup() {
        // Only the most recent popup is checked, so a test that opens a second one can no longer
        // reach the first.
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        // Fails at once if the latest popup has been dismissed, rather than letting clicks land on
        // a hidden panel.
        assertTrue(p.isShowing());
        return p.getContentView();
    }

    /** Another user (10002, balance 80) buys count shares of the issue and pays from the balance. */
    void otherUserBuys(String aid, String issue, int count) throws Exception {
        // Key and value pairs for the second user, sent ahead of the form fields; the sign value
        // is used as given.
        String[] user = {"uid", "10002", "sign", "2c8e5b7190fd4a3610002"};
        // The share order is created first, and the pay call then settles it from the balance; the
        // pay reply must contain the success text or the purchase did not go through.
        post("https://api.shop.example/order/activity_create", user, "aid", aid, "issue", issue, "count", count + "");
        assertTrue(post("https://api.shop.example/order/pay", user, "channel", "balance").contains("支付成功"));
    }

    private String post(final String url, String[] user, String... form) throws Exception {
        // A one-element array so that the anonymous callback can store the reply; it stays null
        // until result is called.
        final String[] reply = new String[1];
        final ArrayList<NetEntiites> entries = new ArrayList<>();
        // Pairs are read two at a time, so an odd-length array throws
        // ArrayIndexOutOfBoundsException on its last key.
        for (int i = 0; i < user.length; i += 2) {
            entries.add(new NetEntiites(user[i], user[i + 1]));
        }
        for (int i = 0; i < form.length; i += 2) {
            entries.add(new NetEntiites(form[i], form[i + 1]));
        }
        // A fresh TextaActivity is built only to supply the context that submit needs.
        IsNetNoS.submit(Robolectric.buildActivity(TextaActivity.class).setup().get(), new INetwork() {
            @Override
            public Map<String, Object> getSubmitData() {
                Map<String, Object> m = new HashMap<>();
                m.put("url", url);
                // Each call gets its own copy of the list, so whatever the submit path does to it
                // leaves entries untouched.
                m.put("entries", new ArrayList<>(entries));
                return m;
            }

            @Override
            public String result(String result) {
                reply[0] = result;
                // The callback keeps the raw reply and returns null.
                return null;
            }
        });
        // Blocks until the reply arrives; an empty but non-null reply also ends the wait.
        waitUntil(() -> reply[0] != null);
        return reply[0];
    }

    @Test
    public void anItemsDetailShowsItsIssueRecordsMyNumbersAndTheGrids() throws Exception {
        loggedIn();
        NoBuyDetailActivity d = detail(this, IPHONE);
        assertEquals(IPHONE, text(d, R.id.title_name));
        assertEquals("进行中", text(d, R.id.type));
        assertEquals("总需6888", text(d, R.id.need_count));
        assertEquals("剩余6713", text(d, R.id.now_count));
        // 6888 total less 6713 left is 175 sold, about 2.5 percent, and the bar shows 2.
        assertEquals(2, ((ProgressBar) d.findViewById(R.id.no_pb)).getProgress());
        assertEquals("20", text(d, R.id.count_info));
        assertEquals(3, ((ListView) d.findViewById(R.id.listview)).getAdapter().getCount());
        // texts is expected to join a record row's strings with bars: nickname, IP line, share
        // count and time.
        assertTrue(texts(d).contains("阿花|IP：广东 113.108.x.x|参与了150人次|2024-06-03 13:30:45.777"));

        click(d, R.id.go_on);
        // The bottom grid appears only after go_on is clicked and its request returns; 7 is the
        // number of items that request is expected to answer with.
        waitUntil(() -> shownGrid(d) != null && shownGrid(d).getCount() == 7);
        click(d, R.id.you_like_ll_aa);
        waitUntil(() -> shownGrid(d) != null && shownGrid(d).getCount() == 7);
        Backend.Request guess = lastRequest("/activity/guess");
        assertEquals("20", guess.form.get("limit"));
        // The guess request carries a limit of 20 and must be signed over the form it sends.
        assertSigned(guess.form);
        // a new view of 猜你喜欢 loads it again: each cell then opens its own item
        FragmentManager fm = d.getSupportFragmentManager();
        Fragment like = fragment(d, YouLikeFragment.class);
        // Detaching and reattaching the fragment rebuilds its view, which makes it request and
        // bind its grid a second time; each transaction is executed at once so that the next step
        // sees the new view.
        fm.beginTransaction().detach(like).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(like).commit();
        fm.executePendingTransactions();
        waitUntil(() -> shownGrid(d).getCount() == 7);
        GridView g = shownGrid(d);
        for (int i = 0; i < g.getCount(); i++) {
            g.performItemClick(null, i, i);
            // Every cell, not only the first, must start an activity whose aid extra is the aid of
            // the item at that position.
            assertEquals(((HottestEnties) g.getAdapter().getItem(i)).getAid(), shadowOf(d).getNextStartedActivity().getStringExtra("aid"));
        }
        int red = d.getResources().getColor(R.color.red);
        // The you-like tab stays red both before and after pic_detail is clicked, because that
        // click starts a web page instead of switching tabs.
        assertEquals(red, ((TextView) d.findViewById(R.id.you_like_tv)).getCurrentTextColor());
        click(d, R.id.pic_detail);
        assertEquals(WebViewActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        assertEquals(red, ((TextView) d.findViewById(R.id.you_like_tv)).getCurrentTextColor());

        // an item sold whole (is_sale 1) opens its own page
        JoinDetailActivity j = tap(d, shownGrid(d), KINDLE, JoinDetailActivity.class);
        // The join page has loaded once its title text is set.
        waitUntil(() -> text(j, R.id.titles).length() > 0);
        assertEquals("总需558", text(j, R.id.need_count));
        assertEquals("剩余558", text(j, R.id.now_count));
        // A whole-item page shows a price of 1 and the join button, unlike the share detail page.
        assertEquals("1", text(j, R.id.price));
        assertEquals(View.VISIBLE, j.findViewById(R.id.join_tv).getVisibility());
        waitUntil(() -> ((ListView) j.findViewById(R.id.listview)).getAdapter() != null);
        // Every records request made during the test is checked, from both the share detail page
        // and the join page.
        for (Backend.Request r : backend.requests("/activity/join_list")) {
            assertSigned(r.form); // the records of both pages are signed over what they send
        }
    }

    /** The grid the detail page shows at its bottom. */
    static GridView shownGrid(Activity d) {
        // The container holds one panel per tab, and only the selected one is visible.
        ViewGroup c = (ViewGroup) d.findViewById(R.id.you_like_content);
        for (int i = 0; i < c.getChildCount(); i++) {
            if (c.getChildAt(i).getVisibility() == View.VISIBLE) {
                // Returns the grid of the first visible panel, or null while none is visible,
                // which is why callers check for null before counting.
                return (GridView) c.getChildAt(i).findViewById(R.id.gridview_hot);
            }
        }
        return null;
    }

    @Test
    public void aSoldOutIssueCountsDownThenShowsItsWinnerAndLeadsToTheNewestIssue() throws Exception {
        // The shared backend is stopped and another is started with the argument 8000, and the
        // field is reassigned so that later helpers use the new one.
        backend.stop();
        backend = Backend.start(8000);
        FragmentActivity main = (FragmentActivity) home(this);
        // Buying the 6 shares left in issue 3 of aid 6 sells it out, which puts it on the results
        // tab.
        otherUserBuys("6", "3", 6);
        click(main, R.id.jiexiao_ll);
        // The fragment's view has to exist already, so this is only called after the tab click has
        // been idled.
        ListView rows = (ListView) fragment(main, JieXiaoFragment.class).getView().findViewById(R.id.listview);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        rows.performItemClick(null, 0, 0);
        NoBuyDetailActivity d = next(main, NoBuyDetailActivity.class);
        // The countdown text is set only for an issue that is waiting on its draw.
        waitUntil(() -> text(d, R.id.dwon_time).length() > 0);
        assertEquals("待揭晓", text(d, R.id.type));
        assertEquals(CARD10, text(d, R.id.title_name));
        // pulling the page down from its top (below the pictures) while it counts down keeps one clock
        d.findViewById(R.id.scroll_view).scrollTo(0, 0);
        // Scrolling the content to its top first lets the drag from 350 down to 850 count as a
        // pull to refresh, not as a scroll.
        drag(d.findViewById(R.id.main_pull_refresh_view), 350, 850);
        waitUntil(() -> "已揭晓".equals(text(d, R.id.type)));
        // The lucky number has to carry the 100000 prefix the backend gives its numbers.
        assertTrue(text(d, R.id.lucky_number).startsWith("100000"));
        assertTrue(text(d, R.id.nickname).length() > 0);
        assertTrue(text(d, R.id.count).length() > 0);
        // the winner's records page gets the page's signature over the winner's uid
        click(d, R.id.see_number);
        WebViewActivity winner = next(d, WebViewActivity.class);
        Map<String, Object> signed = new HashMap<>();
        // The expected signature is worked out from the uid the page passed on, so it follows
        // whichever winner the backend chose.
        signed.put("uid", winner.getIntent().getStringExtra("uid"));
        signed.put("sign", "");
        // The bridge's answer is dot-separated, and its third part must equal the signature over
        // that map.
        assertEquals(SignatureTools.md5Hash(signed), js(winner, "get_lucky_goods").split("\\.")[2]);

        click(d, R.id.hot_join);
        NoBuyNewDetailActivity n = next(d, NoBuyNewDetailActivity.class);
        waitUntil(() -> text(n, R.id.stock).length() > 0);
        // The newest issue of the same item has 4 shares sold and 10 left.
        assertEquals("4", text(n, R.id.stock));
        assertEquals("剩余10", text(n, R.id.now_count));
    }

    static Fragment fragment(FragmentActivity a, Class<?> type) {
        // Returns the first attached fragment of that type and ignores any later ones.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        // Fails with the type's name instead of handing a null to the caller.
        throw new AssertionError("no " + type);
    }

    @Test
    public void joiningSharesCreatesTheShareOrder() throws Exception {
        Activity main = home(this);
        // logged out, a grid cell's 参与 opens the popup whose 确定 leads to the log-in form
        GridView g = grid(main);
        // getChildAt indexes visible children, so the adapter position is shifted by the first
        // visible one; the IPHONE cell must be on screen.
        g.getChildAt(cell(g, IPHONE) - g.getFirstVisiblePosition()).findViewById(R.id.join).performClick();
        click(popup(), R.id.ok);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        // The log-in screen is MainActivity started with the three flag set.
        assertTrue(login.getBooleanExtra("three", false));

        // Logging in after the first popup means the same grid now leads to the detail page
        // instead of the log-in form.
        loggedIn();
        NoBuyDetailActivity d = tap(main, g, IPHONE, NoBuyDetailActivity.class);
        waitUntil(() -> text(d, R.id.stock).length() > 0);
        click(d, R.id.li_join);
        View pop = popup();
        // The popup starts at 10 shares; add raises both the typed count and the cost by one, to
        // 11.
        assertEquals("10", text(pop, R.id.input));
        click(pop, R.id.add);
        assertEquals("11", text(pop, R.id.input));
        assertEquals("11", text(pop, R.id.number));
        // The five button replaces the count instead of adding to it, so the order is for 5 shares
        // costing 5.
        click(pop, R.id.five);
        click(pop, R.id.ok);
        PayActivity pay = next(d, PayActivity.class);
        Intent order = pay.getIntent();
        assertEquals("5", order.getStringExtra("count"));
        assertEquals("5", order.getStringExtra("order_money"));
        assertEquals("1", order.getStringExtra("issue"));
        assertEquals(IPHONE, order.getStringExtra("goods_title"));
        // Placing the order stores an empty aid_pay value in the pay preferences.
        assertEquals("", prefs("pay").getString("aid_pay", null));
        // The popup is closed once the payment screen starts.
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void theCostAndTheRateFollowThePriceAndTheShares() throws Exception {
        loggedIn();
        NoBuyDetailActivity d = detail(this, ECARD);
        click(d, R.id.li_join);
        View pop = popup();
        // one share of the ten-yuan item costs 10 and is 1 of its 10 shares
        assertEquals("10欢乐豆/1人次", text(pop, R.id.peilv));
        // One share at 10 each costs 10 and is 1 of 10 shares, so the rate is 10.00 percent; two
        // shares make 20 and 20.0 percent, showing only one decimal.
        assertEquals("10", text(pop, R.id.number));
        assertEquals("(中奖率10.00%)", text(pop, R.id.probability));
        click(pop, R.id.add);
        assertEquals("20", text(pop, R.id.number));
        assertEquals("(中奖率20.0%)", text(pop, R.id.probability));
        ((TextView) pop.findViewById(R.id.input)).setText("3");
        assertEquals("30", text(pop, R.id.number));
        assertTrue(text(pop, R.id.probability).startsWith("(中奖率30.0"));
        // Dismissing the popup here keeps it from being confused with the later Kindle popup,
        // which popup reads as the latest.
        click(pop, R.id.miss);

        // an item sold whole rates over its own 558 shares
        Activity main = home(this);
        JoinDetailActivity j = tap(main, grid(main), KINDLE, JoinDetailActivity.class);
        waitUntil(() -> text(j, R.id.titles).length() > 0);
        click(j, R.id.join);
        // The Kindle page divides by its own 558 shares, not by the item's price.
        assertEquals("(中奖率0.90%)", text(popup(), R.id.probability));
    }

    @Test
    public void theGiftItemsPopupShowsATypedCountsCostAndOrdersOverHttps() throws Exception {
        loggedIn();
        // the page the red-packet gift opens, for the ten-yuan item
        Intent gift = new Intent(app, NoBuyNewDetailActivity.class).putExtra("aid", "4").putExtra("is_seven", true);
        Activity n = Robolectric.buildActivity(NoBuyNewDetailActivity.class, gift).setup().get();
        waitUntil(() -> text(n, R.id.stock).length() > 0);
        click(n, R.id.li_join);
        View seven = popup();
        ((TextView) seven.findViewById(R.id.input)).setText("3");
        // Three typed shares at 10 each show a cost of 30, and the order passes on the typed count
        // of 3.
        assertEquals("30", text(seven, R.id.number));
        click(seven, R.id.ok);
        assertEquals("3", started(n, PayActivity.class).getStringExtra("count"));
        // The share order request for this flow has to go over TLS.
        assertTrue(lastRequest("/order/activity_create").tls);
    }

    @Test
    public void theSharesStayWithinWhatTheIssueHasLeft() throws Exception {
        loggedIn();
        NoBuyDetailActivity d = detail(this, CARD10);
        click(d, R.id.li_join);
        View pop = popup();
        click(pop, R.id.reduce);
        // From the starting count, reduce goes down to 1.
        assertEquals("1", text(pop, R.id.input));
        // The popup saves the issue's remaining shares to the pay preferences once they arrive;
        // aid 6 issue 3 has 6 left.
        waitUntil(() -> prefs("pay").getLong("max", 0) == 6);
        click(pop, R.id.baowei);
        // The all-left button fills in the saved remainder of 6.
        assertEquals("6", text(pop, R.id.input));
        // more than is left: refused, and the count becomes what is left
        click(pop, R.id.twenty);
        click(pop, R.id.ok);
        // Asking for 20 when only 6 are left is refused with a toast, and the count is reset to 6.
        waitUntil(() -> "本期剩余参与最大人次:6".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("6", text(pop, R.id.input));
        // no answer: the popup stays
        String port = System.getProperty("https.proxyPort");
        // Proxy port 1 makes HTTPS requests fail, and the finally block restores the old value
        // even when the wait times out.
        System.setProperty("https.proxyPort", "1");
        try {
            click(pop, R.id.ok);
            waitUntil(() -> "亲，当前访问人数太多".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("https.proxyPort", port);
        }
        // A failed order leaves the popup open so the user can try again.
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        // sold out meanwhile: the newest issue opens
        otherUserBuys("6", "3", 6);
        click(pop, R.id.ok);
        waitUntil(() -> "本期活动已结束,为您跳转新的一期".equals(ShadowToast.getTextOfLatestToast()));
        NoBuyNewDetailActivity n = next(d, NoBuyNewDetailActivity.class);
        waitUntil(() -> text(n, R.id.stock).length() > 0);
        assertEquals("4", text(n, R.id.stock));
    }

    @Test
    public void anIssuesRecordsPageRefreshesAndLoadsMore() throws Exception {
        for (int i = 0; i < 10; i++) {
            // Ten single-share buys add 10 records to the 3 already there and lower the 6713 left
            // to 6703.
            otherUserBuys("1", "1", 1);
        }
        NoBuyDetailActivity d = detail(this, IPHONE);
        click(d, R.id.see_all_jilun);
        AllJiLuActivity all = next(d, AllJiLuActivity.class);
        ListView list = (ListView) all.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null && text(all, R.id.name).length() > 0);
        // The first page shows 10 rows while the total shows all 13 records.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("13", text(all, R.id.total));
        assertEquals("6703", text(all, R.id.now_counts));
        ViewGroup pull = (ViewGroup) all.findViewById(R.id.jiexiao_pull_refresh_view);
        ScrollView page = null;
        // Finds the ScrollView inside the pull container; the last one found wins, and page stays
        // null if there is none.
        for (int i = 0; i < pull.getChildCount(); i++) {
            page = pull.getChildAt(i) instanceof ScrollView ? (ScrollView) pull.getChildAt(i) : page;
        }
        page.scrollTo(0, 100000);
        // Dragging upward from the bottom loads the next page, which adds the remaining 3 rows.
        drag(pull, 600, 100);
        waitUntil(() -> list.getAdapter().getCount() == 13);
        page.scrollTo(0, 0);
        drag(pull, 100, 600);
        // The idle covers the refresh's delayed work before polling; the refresh replaces the list
        // with the first 10 rows again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitUntil(() -> list.getAdapter().getCount() == 10);
        click(all, R.id.li_join);
        // The default 10 shares out of 6888 come to about 0.145 percent, which is shown as 0.15.
        assertEquals("(中奖率0.15%)", text(popup(), R.id.probability));
        for (Backend.Request r : backend.requests("/activity/join_list")) {
            assertSigned(r.form); // the detail page's records, this page's and its pulled pages
        }

        // opened with no network, the page lists the records once pulled down
        network(false);
        // The page is built with the network down, so its first load fails; the network is back up
        // before the pull.
        AllJiLuActivity off = Robolectric.buildActivity(AllJiLuActivity.class, all.getIntent()).setup().get();
        network(true);
        ListView rows = (ListView) off.findViewById(R.id.listview);
        drag(off.findViewById(R.id.jiexiao_pull_refresh_view), 100, 600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The pull reloads the first page of 10 rows even though the first load failed.
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 10);
    }

    /** The device's network goes down or comes back. */
    private void network(boolean up) {
        // Every network the connectivity shadow reports gets the same status, so the app's checks
        // see the whole device as up or down.
        for (NetworkInfo n : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(n).setConnectionStatus(up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }
    }

    @Test
    public void pastResultsTrendChartsAndTheItemsPages() throws Exception {
        NoBuyDetailActivity d = detail(this, CARD50);
        click(d, R.id.ago_jiexiao);
        WebViewActivity past = next(d, WebViewActivity.class);
        assertEquals("往期揭晓", text(past, R.id.title));
        assertEquals("http://www.shop.example/wap/app/past", web(past).getLastLoadedUrl());
        // The bridge's answer for past results starts with the 3. part.
        assertTrue(js(past, "pass_ago").startsWith("3."));

        click(d, R.id.winner_pic);
        TendencychartActivity chart = next(d, TendencychartActivity.class);
        LineView joins = (LineView) chart.findViewById(R.id.line_view);
        // The joins chart of the trend page holds two values.
        waitUntil(() -> values(joins).size() == 2);
        click(chart, R.id.outdate);
        // The second tab fills the pager with two pages, and the loop picks the line view that is
        // not the joins chart.
        waitUntil(() -> ((ViewGroup) chart.findViewById(R.id.vp)).getChildCount() == 2);
        List<Integer> lucky = null;
        ViewGroup pages = (ViewGroup) chart.findViewById(R.id.vp);
        for (int i = 0; i < 2; i++) {
            LineView l = (LineView) pages.getChildAt(i).findViewById(R.id.line_view);
            if (l != joins) {
                waitUntil(() -> values(l).size() == 2);
                lucky = values(l);
            }
        }
        // The first lucky number lies in the 1000000 to 1000005 range the backend draws from.
        assertTrue(lucky.get(0) >= 1000000 && lucky.get(0) <= 1000005);
        for (Backend.Request r : backend.requests("/activity/past_record")) {
            // Both chart requests must be signed over their forms.
            assertSigned(r.form); // both charts, joins (type 1) and lucky numbers (type 2)
        }

        click(d, R.id.pic_detail);
        WebViewActivity pics = next(d, WebViewActivity.class);
        assertEquals("图文详情", text(pics, R.id.title));
        assertEquals("http://www.shop.example/wap/app/goods_details", web(pics).getLastLoadedUrl());
        assertTrue(js(pics, "get_pic_detail").startsWith("3."));
        click(d, R.id.star);
        WebViewActivity star = next(d, WebViewActivity.class);
        assertEquals("上榜特权", text(star, R.id.title));
        assertEquals("http://www.shop.example/wap/app/list_notice", web(star).getLastLoadedUrl());
    }

    static org.robolectric.shadows.ShadowWebView web(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webview));
    }

    /** What the page's script gets from the app's bridge method name. */
    static String js(Activity a, String name) throws Exception {
        // AndroidToast is the name the app registers its bridge under; the method is looked up
        // public and without arguments.
        Object bridge = web(a).getJavascriptInterface("AndroidToast");
        Method m = bridge.getClass().getMethod(name);
        // setAccessible lets the call go through even when the bridge class itself is not public.
        m.setAccessible(true);
        return (String) m.invoke(bridge);
    }

    @SuppressWarnings("unchecked")
    static List<Integer> values(LineView v) throws Exception {
        // mData is private in LineView, so the chart's points are read by reflection.
        Field f = LineView.class.getDeclaredField("mData");
        f.setAccessible(true);
        return (List<Integer>) f.get(v);
    }

    @Test
    public void theZeroYuanDetailOpensWithTheDetailPagesExtras() throws Exception {
        // Only aid and issue are passed, the same extras the regular detail page gets.
        Intent i = new Intent(app, ZeroBuyDetailActivity.class).putExtra("aid", "1").putExtra("issue", "1");
        Activity z = Robolectric.buildActivity(ZeroBuyDetailActivity.class, i).setup().get();
        waitUntil(() -> text(z, R.id.title_name).length() > 0);
        assertEquals(IPHONE, text(z, R.id.title_name));
        assertEquals("剩余6713", text(z, R.id.now_count));
        waitUntil(() -> ((ListView) z.findViewById(R.id.listview)).getAdapter() != null);
        assertSigned(lastRequest("/activity/join_list").form);
        click(z, R.id.go_on);
        click(z, R.id.pic_detail);
        // After go_on and pic_detail are clicked, the canuse tab is red.
        assertEquals(z.getResources().getColor(R.color.red), ((TextView) z.findViewById(R.id.canuse_rt)).getCurrentTextColor());
    }

    @Test
    public void startTimesShowIn24Hours() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // UTC is set before the page is built so that the issue start of 08:00 Beijing time shows
        // as 00:00.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // the iPad's first issue opened at 2024-06-02 08:00 in Beijing and has no records yet
            NoBuyDetailActivity d = detail(this, IPAD);
            // The detail page adds a start suffix, while the newest-issue page shows the time
            // alone.
            assertEquals("2024-06-02 00:00:00开始", text(d, R.id.start));
            Intent i = new Intent(app, NoBuyNewDetailActivity.class).putExtra("aid", "7");
            Activity n = Robolectric.buildActivity(NoBuyNewDetailActivity.class, i).setup().get();
            waitUntil(() -> text(n, R.id.start).length() > 0);
            assertEquals("2024-06-02 00:00:00", text(n, R.id.start));
        } finally {
            // Restores the default zone so that later tests format times as before.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theNewestIssuesRecordsAreItsOwnFromTheFirst() throws Exception {
        // after the ten-yuan item's newest issue (2), the 10-yuan card's (3, four shares sold)
        Intent i = new Intent(app, NoBuyNewDetailActivity.class).putExtra("aid", "4");
        Activity first = Robolectric.buildActivity(NoBuyNewDetailActivity.class, i).setup().get();
        // The first page's records must be in before the second page opens.
        waitUntil(() -> ((ListView) first.findViewById(R.id.listview)).getAdapter() != null);
        // putExtra replaces aid on the same intent, so this page asks for aid 6.
        Activity n = Robolectric.buildActivity(NoBuyNewDetailActivity.class, i.putExtra("aid", "6")).setup().get();
        ListView list = (ListView) n.findViewById(R.id.listview);
        long deadline = System.currentTimeMillis() + 15000;
        // Runs main-looper tasks one at a time for up to 15 seconds, sleeping briefly between them
        // so background replies can arrive.
        while (list.getAdapter() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        // The first row of the new page shows its own issue's 4 shares, not the records of aid 4
        // loaded just before it.
        assertEquals("参与了4人次", text(list.getAdapter().getView(0, null, list), R.id.count));
    }

    @Test
    public void theNewestIssuesPageLoadsMoreRecordsAndKeepsOpenWhenItsDetailFailed() throws Exception {
        Intent i = new Intent(app, NoBuyNewDetailActivity.class).putExtra("aid", "1");
        String port = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyPort", "1");
        Activity failed;
        try {
            failed = Robolectric.buildActivity(NoBuyNewDetailActivity.class, i).setup().get();
            // The detail load fails through the unusable proxy, and the page stays open with the
            // busy toast.
            waitUntil(() -> "亲，当前访问人数太多".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("https.proxyPort", port);
        }
        pullUp(failed); // its records were never asked for: the pulled page's answer has no list yet
        // Only one records request has been made in all, and pulling the failed page added none of
        // its own.
        assertEquals(1, backend.requests("/activity/join_list").size());

        Activity n = Robolectric.buildActivity(NoBuyNewDetailActivity.class, i).setup().get();
        waitUntil(() -> ((ListView) n.findViewById(R.id.listview)).getAdapter() != null);
        pullUp(n);
        Backend.Request more = lastRequest("/activity/join_list");
        // Loading more asks for page 2, signed over its form.
        assertEquals("2", more.form.get("page"));
        assertSigned(more.form);
    }

    /** Pulls the page up from its end and waits for the pulled page's answer. */
    private static void pullUp(Activity a) throws Exception {
        View pull = a.findViewById(R.id.main_pull_refresh_view);
        // Scrolling to the very end first makes the upward drag load more instead of scrolling the
        // content.
        a.findViewById(R.id.scroll_view).scrollTo(0, 100000);
        drag(pull, 600, 100);
        // The pull view must have moved, or the drag never started a load.
        assertNotEquals(0, pull.getScrollY());
        // Once the answer arrives, the view returns to 0.
        waitUntil(() -> pull.getScrollY() == 0);
    }
}
