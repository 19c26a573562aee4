/*
 * Tests the home tab of MainActivity, from first launch through its lists, banner links, ad,
 * delayed popups, ten-yuan zone and search. home() skips the guide and builds MainActivity. It
 * then waits until the hottest grid has rows and the is_base flag has turned false, which is when
 * the app has handled /config/base. Tests switch tabs and pull the refresh container with
 * synthetic touches. They follow banner links by calling the WebView's client directly, and
 * advance the main looper by virtual seconds to reach delayed popups. Setting backend config
 * before home() shapes what the app receives. Stopping and restarting the backend, or turning the
 * shadowed network off, produces failed requests. The recorded forms are then checked for page
 * number, signature and tls.
 */
package com.elvorix.yiyuanpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvorix.yiyuanpay.activity.MainActivity;
import com.elvorix.yiyuanpay.activity.WebViewActivity;
import com.elvorix.yiyuanpay.commodity.ClassificationActivity;
import com.elvorix.yiyuanpay.commodity.JoinDetailActivity;
import com.elvorix.yiyuanpay.commodity.NoBuyDetailActivity;
import com.elvorix.yiyuanpay.commodity.NoBuyNewDetailActivity;
import com.elvorix.yiyuanpay.dislog.RedPageBigGetPopupWindow;
import com.elvorix.yiyuanpay.dislog.RedPageBigSeePopupWindow;
import com.elvorix.yiyuanpay.dislog.RedPagePopupWindowGetIphone;
import com.elvorix.yiyuanpay.dislog.RedPagePopupWindowGetIphones;
import com.elvorix.yiyuanpay.dislog.RedPagePopupWindowLingQu;
import com.elvorix.yiyuanpay.dislog.SignPopupWindow;
import com.elvorix.yiyuanpay.entiites.HottestEnties;
import com.elvorix.yiyuanpay.homepageractivity.SeekActivity;
import com.elvorix.yiyuanpay.homepageractivity.TenPrefectureActivity;
import com.elvorix.yiyuanpay.mainfragment.HomePageFragment;
import com.elvorix.yiyuanpay.minefragmentactivity.ReChangeActivity;
import com.elvorix.yiyuanpay.minefragmentactivity.RedPacketActivity;
import com.elvorix.yiyuanpay.minefragmentactivity.RegistActivity;
import com.elvorix.yiyuanpay.navigationactivity.GuideActivity;
import com.elvorix.yiyuanpay.utils.Constant;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

/** The home tab from the app's start: its lists, banner links, ad, popups, the ten-yuan zone and search. */
public class HomeJobsTest extends AppTestCase {
    /**
     * Prefix shared by the banner links the tests feed in and the URLs they expect the app to load
     * or pass on.
     */
    private static final String WWW = "http://www.shop-app.example/wap/app/";

    /** The app past the guide, on the home tab once its hottest grid and /config/base have loaded. */
    private Activity home() throws Exception {
        // With is_wel_show false the app goes straight to the home tab; the first test shows the
        // guide appearing while it is unset.
        prefs(Constant.SP).edit().putBoolean("is_wel_show", false).commit();
        final Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both conditions are needed: the grid fills from /activity/index while is_base flips on
        // the /config/base reply, and the two replies come independently.
        waitUntil(() -> grid(a).getCount() > 0 && !prefs("is_wechat").getBoolean("is_base", true));
        return a;
    }

    /** A first start again: the home tab then asks /config/base once more. */
    private Activity firstHome() throws Exception {
        // Resetting is_base makes home() wait for it to flip again, that is, for a fresh
        // /config/base reply.
        prefs("is_wechat").edit().putBoolean("is_base", true).commit();
        return home();
    }

    private static GridView grid(Activity a) {
        return (GridView) a.findViewById(R.id.gridview_hot);
    }

    /** The page of the home list tab shown now (a child of hp_content). */
    private static View page(Activity a) {
        ViewGroup content = (ViewGroup) a.findViewById(R.id.hp_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            // Returns the first visible child; null if every page is hidden, which would make
            // callers throw.
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                return content.getChildAt(i);
            }
        }
        return null;
    }

    /** The grid of the list tab shown now (最热's is gridview_hot, the others' gridview). */
    private static AdapterView<?> shown(Activity a) {
        View g = page(a).findViewById(R.id.gridview);
        // Non-hottest pages hold R.id.gridview, so the hottest page is the fallback.
        return (AdapterView<?>) (g != null ? g : page(a).findViewById(R.id.gridview_hot));
    }

    private static HottestEnties item(AdapterView<?> list, int i) {
        return (HottestEnties) list.getAdapter().getItem(i);
    }

    private static int find(AdapterView<?> list, String aid) {
        for (int i = 0; i < list.getCount(); i++) {
            if (item(list, i).getAid().equals(aid)) {
                return i;
            }
        }
        // -1 when no row has that aid.
        return -1;
    }

    private PopupWindow popup() {
        // This is the latest popup ever shown for the app, not necessarily one that is still
        // showing. assertSame against it therefore proves that no new popup appeared.
        return shadowOf(app).getLatestPopupWindow();
    }

    private static void idle(int seconds) {
        // Advances the looper clock, so callbacks posted with delays falling within the span run
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A link tapped in the home page's banner WebView: what its WebViewClient starts. */
    private static Intent route(Activity a, String url, Class<?> cls) throws Exception {
        WebView w = (WebView) a.findViewById(R.id.webview);
        // true means the app handled the link itself instead of loading it; started then waits for
        // the screen it launched.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url));
        return started(a, cls);
    }

    /** Scrolls content to its top (down) or end and pulls the container on as a finger would; waits for it to close. */
    private static void pull(View container, ScrollView content, boolean down) throws Exception {
        // A pull down needs the content at its top, a pull up needs it at its end; 100000 is
        // clamped to the end.
        content.scrollTo(0, down ? 0 : 100000);
        float from = down ? 100 : 600;
        float to = down ? 600 : 100;
        long t = SystemClock.uptimeMillis();
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 10; i++) {
            container.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
        }
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, to, 0));
        // A non-zero offset right after release shows a refresh started; the wait then covers the
        // reply closing it.
        assertNotEquals("refreshing", 0, container.getScrollY());
        waitUntil(() -> container.getScrollY() == 0);
    }

    private static void pull(Activity a, boolean down) throws Exception {
        pull(a.findViewById(R.id.main_pull_refresh_view), (ScrollView) a.findViewById(R.id.cs), down);
    }

    @Test
    public void launchShowsTheGuideOnceThenHomeWithBannerGridAndConfig() throws Exception {
        // With the ad enabled, the ad panel is expected to be visible at the end of this launch.
        backend.config("ad", "is_show", "1");
        // A null id makes the app send an empty device_id, checked below.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null); // no telephony
        Activity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity guide = next(start, GuideActivity.class);
        // The first MainActivity finishes as soon as it starts the guide.
        assertTrue(start.isFinishing());
        guide.findViewById(R.id.into).performClick();
        // Clicking into stores is_wel_show false, so later launches skip the guide.
        assertFalse(prefs(Constant.SP).getBoolean("is_wel_show", true));
        final Activity a = next(guide, MainActivity.class);
        waitUntil(() -> grid(a).getCount() > 0 && !prefs("is_wechat").getBoolean("is_base", true));
        // Nothing else was started after the second MainActivity opened.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(WWW + "index", shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(7, grid(a).getCount());
        assertEquals("", lastRequest("/activity/index").form.get("device_id"));
        assertEquals("Apple iPhone 7 128G", item(grid(a), 0).getName());
        assertTrue(texts(a).contains("Apple iPhone 7 128G|总需 |6888|剩余 |6713|参与"));
        // The payment flags from /config/base are saved into the is_wechat preferences.
        assertEquals("1", prefs("is_wechat").getString("is_wechat", ""));
        assertEquals("0", prefs("is_wechat").getString("is_alipay", ""));
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_pic_ll).getVisibility());
    }

    @Test
    public void versionPromptFourSecondsAfterHomeOpens() throws Exception {
        Activity a = home();
        // The prompt is not up after 3 virtual seconds but is up after 4.
        idle(3);
        assertNull(popup());
        idle(1);
        PopupWindow p = popup();
        assertTrue(p.isShowing());
        assertTrue(texts(p.getContentView()).contains("新版本 1.1"));
        // Confirming opens an ACTION_VIEW intent for the version page; cancelling dismisses the
        // popup.
        p.getContentView().findViewById(R.id.queren).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(WWW + "version", web.getDataString());
        p.getContentView().findViewById(R.id.quxiao).performClick();
        assertFalse(p.isShowing());

        // A forced update hides the cancel button.
        backend.config("version", "is_force", "true");
        firstHome();
        idle(4);
        assertEquals(View.GONE, popup().getContentView().findViewById(R.id.quxiao).getVisibility());

        PopupWindow forced = popup();
        // With version set to "1.0", the latest popup stays the forced one, so no new prompt was
        // shown.
        backend.config("version", "version", "1.0");
        firstHome();
        idle(4);
        assertSame(forced, popup());
    }

    @Test
    public void fourListsPullsCellsAndJoin() throws Exception {
        prefs("is_update").edit().putString("update", "4").commit(); // 全部 was the tab in an earlier run
        final Activity a = home();
        // A pull down on the hottest grid reloads it and still shows the 7 rows.
        pull(a, true);
        assertEquals(7, grid(a).getCount());

        a.findViewById(R.id.fastest).performClick();
        waitUntil(() -> shown(a).getCount() == 7);
        assertEquals("京东E卡 100元", item(shown(a), 1).getName()); // fewest shares left first
        // Checks that the fastest list's request was signed over its fields.
        index("fast");
        int yellow = a.getResources().getColor(R.color.yellow);
        // The selected tab's label is drawn in the yellow color.
        assertEquals(yellow, ((TextView) a.findViewById(R.id.fastest_wd_l)).getCurrentTextColor());
        a.findViewById(R.id.newest_l).performClick();
        waitUntil(() -> shown(a).getCount() == 7 && item(shown(a), 1).getName().equals("50元话费充值卡")); // newest issue first
        assertEquals(yellow, ((TextView) a.findViewById(R.id.newest_wd)).getCurrentTextColor());
        a.findViewById(R.id.all).performClick();
        waitUntil(() -> shown(a).getId() == R.id.gridview && shown(a).getCount() == 7);
        pull(a, true);
        assertEquals(7, shown(a).getCount());
        pull(a, false); // page 2 is empty: the grid keeps page 1
        assertEquals(7, shown(a).getCount());
        assertEquals("2", index("all").get("page"));

        a.findViewById(R.id.hottest_l).performClick();
        waitUntil(() -> grid(a).getCount() == 7 && page(a).findViewById(R.id.gridview_hot) != null);
        GridView g = grid(a);
        // Rows are looked up by aid because the grid's order is set by the backend.
        int kindle = find(g, "5"); // is_sale 1
        g.performItemClick(null, kindle, kindle);
        assertEquals("5", started(a, JoinDetailActivity.class).getStringExtra("aid"));
        int phone = find(g, "1"); // is_sale 0
        g.performItemClick(null, phone, phone);
        // A row with is_sale 0 opens NoBuyDetailActivity with both aid and issue, while an is_sale
        // 1 row opens JoinDetailActivity with aid only.
        Intent detail = started(a, NoBuyDetailActivity.class);
        assertEquals("1", detail.getStringExtra("aid"));
        assertEquals("1", detail.getStringExtra("issue"));

        // getChildAt(phone) assumes child index equals adapter position, which holds only while
        // the grid is not scrolled.
        g.getChildAt(phone).findViewById(R.id.join).performClick();
        assertTrue(popup() instanceof SignPopupWindow && popup().isShowing());
        assertEquals("1", prefs("pay").getString("aid_pay", ""));
        // The max saved for aid 1 is 6713, the same number the first test finds after 剩余 on its
        // row.
        waitUntil(() -> prefs("pay").getLong("max", -1) == 6713);
        // The continue_shop request must go over TLS.
        assertTrue(lastRequest("/activity/continue_shop").tls);
    }

    @Test
    public void eachListKeepsItsRowsAndPagesThroughANewViewAndOfflinePulls() throws Exception {
        final Activity a = home();
        int[] tabs = {R.id.hottest, R.id.fastest, R.id.newest, R.id.all};
        String[] orders = {"hot", "fast", "new", "all"};
        for (int k = 0; k < tabs.length; k++) {
            a.findViewById(tabs[k]).performClick(); // 最热 again: its shown grid reloads
            // The view's count must match its adapter's right after the tab switch, so the grid
            // was told of any change.
            assertEquals(shown(a).getAdapter().getCount(), shown(a).getCount());
            waitUntil(() -> shown(a).getCount() == 7);
            pull(a, false); // page 2 is empty
            // Counts index requests before the view is recreated, so the wait below can see a new
            // one.
            int asked = backend.requests("/activity/index").size();
            FragmentManager fm = ItemJobsTest.fragment((FragmentActivity) a, HomePageFragment.class).getChildFragmentManager();
            Fragment f = null;
            // The last visible non-null child fragment is the page currently shown.
            for (Fragment c : fm.getFragments()) {
                f = c != null && c.isVisible() ? c : f;
            }
            // Detaching and attaching destroys and recreates the fragment's view;
            // executePendingTransactions runs each step at once.
            fm.beginTransaction().detach(f).commit();
            fm.executePendingTransactions();
            fm.beginTransaction().attach(f).commit();
            fm.executePendingTransactions();
            waitUntil(() -> backend.requests("/activity/index").size() > asked && shown(a).getAdapter() != null && shown(a).getCount() > 0);
            // Gives any second reply time to arrive and be delivered, so the check below would
            // catch rows added twice.
            Thread.sleep(300);
            idle(0);
            assertEquals(orders[k], 7, shown(a).getCount()); // the new view shows page 1 once
            assertEquals("1", index(orders[k]).get("page"));

            // Offline pulls must not load anything, yet must leave the grid consistent with its
            // adapter.
            online(false);
            pull(a, true);
            AdapterView<?> g = shown(a);
            assertEquals(g.getAdapter().getCount(), g.getCount()); // the grid knows its rows went
            pull(a, false);
            online(true);
            // Back online, a pull up still asks for page 2, so the offline attempt did not advance
            // the page.
            pull(a, false);
            assertEquals("2", index(orders[k]).get("page")); // the offline pull skipped no page
        }
    }

    /** The last /activity/index form sent for order, checked to be signed over what it sent. */
    private Map<String, String> index(String order) throws Exception {
        List<Backend.Request> all = backend.requests("/activity/index");
        // Searches newest first. If no request has this order, i falls below zero and get throws
        // IndexOutOfBoundsException.
        for (int i = all.size() - 1; ; i--) {
            if (order.equals(all.get(i).form.get("order"))) {
                assertSigned(all.get(i).form);
                return all.get(i).form;
            }
        }
    }

    /** Takes the device's network away (getAllNetworkInfo() gives none), or gives it back. */
    private void online(boolean on) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(on);
    }

    @Test
    public void bannerLinksOpenTheNativeScreens() throws Exception {
        Activity a = home();
        // Each link must start the expected screen with the expected extras.
        assertTrue(route(a, WWW + "goodsGroup", ClassificationActivity.class).getBooleanExtra("is_first", false));
        route(a, WWW + "tenZone", TenPrefectureActivity.class);
        assertTrue(route(a, WWW + "newest_show", MainActivity.class).getBooleanExtra("newest_show", false));
        // The link's query "4&1" becomes aid 4 and issue 1.
        Intent prize = route(a, WWW + "prize_detail?4&1", NoBuyDetailActivity.class);
        assertEquals("4", prize.getStringExtra("aid"));
        assertEquals("1", prize.getStringExtra("issue"));
        // Logged out, user_center and home_charge open MainActivity with three. Once logged in
        // they open MainActivity with three_login, and ReChangeActivity with is_from.
        assertTrue(route(a, WWW + "user_center", MainActivity.class).getBooleanExtra("three", false));
        assertTrue(route(a, WWW + "home_charge", MainActivity.class).getBooleanExtra("three", false));
        assertEquals(WWW + "activity_ipone7", route(a, WWW + "activity_ipone7", ClassificationActivity.class).getStringExtra("url"));
        assertTrue(route(a, WWW + "telephone_fare", ClassificationActivity.class).getBooleanExtra("is_card", false));
        assertEquals(WWW + "faq", route(a, WWW + "faq", WebViewActivity.class).getStringExtra("url"));
        loggedIn();
        assertTrue(route(a, WWW + "user_center", MainActivity.class).getBooleanExtra("three_login", false));
        assertTrue(route(a, WWW + "home_charge", ReChangeActivity.class).getBooleanExtra("is_from", false));
    }

    @Test
    public void activityAdClosesForGoodOrOpensItsPage() throws Exception {
        backend.config("ad", "is_show", "1");
        Activity a = home();
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_pic_ll).getVisibility());
        // Tapping the ad opens its page in WebViewActivity with a title.
        a.findViewById(R.id.activity_pic).performClick();
        Intent page = started(a, WebViewActivity.class);
        assertEquals("http://www.shop-app.example/wap/app/index", page.getStringExtra("url"));
        assertEquals("不中包赔", page.getStringExtra("title"));
        // Closing the ad hides it, and the choice holds across a fresh first start.
        a.findViewById(R.id.kill).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.activity_pic_ll).getVisibility());
        assertEquals(View.GONE, firstHome().findViewById(R.id.activity_pic_ll).getVisibility());
    }

    @Test
    public void tenYuanZoneListsRefreshesOpensAndJoins() throws Exception {
        // The tenZone link's intent is used to build the zone screen.
        Activity t = Robolectric.buildActivity(TenPrefectureActivity.class, route(home(), WWW + "tenZone", TenPrefectureActivity.class)).setup().get();
        AdapterView<?> list = (AdapterView<?>) t.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null && list.getCount() == 1);
        assertTrue(texts(t).contains("十元专区"));
        assertEquals("京东E卡 100元", item(list, 0).getName());
        View container = t.findViewById(R.id.jiexiao_pull_refresh_view);
        // The list sits directly inside the ScrollView that the pull helper scrolls.
        ScrollView content = (ScrollView) ((ViewGroup) list.getParent());
        pull(container, content, true);
        assertEquals(1, list.getCount());
        pull(container, content, false); // page 2 is empty
        assertEquals(1, list.getCount());
        assertEquals("2", lastRequest("/activity/cat_activity_list").form.get("page"));
        assertSigned(lastRequest("/activity/cat_activity_list").form);
        list.performItemClick(null, 0, 0);
        assertEquals("4", started(t, NoBuyDetailActivity.class).getStringExtra("aid"));
        list.getChildAt(0).findViewById(R.id.join).performClick();
        assertTrue(popup() instanceof SignPopupWindow && popup().isShowing());
        assertEquals("4", prefs("pay").getString("aid_pay", ""));
        // For aid 4 the saved max is 8.
        waitUntil(() -> prefs("pay").getLong("max", -1) == 8);
        assertTrue(lastRequest("/activity/continue_shop").tls);

        // a pull down tells the list at once that its rows went; failed and offline pulls close and skip no page
        content.scrollTo(0, 0);
        // Checked right after the drag, before the reply arrives, so a stale adapter count would
        // fail.
        drag(container, 100, 600);
        assertEquals(list.getAdapter().getCount(), list.getCount());
        waitUntil(() -> container.getScrollY() == 0 && list.getCount() == 1);
        // With the backend down, a pull up fails and must still close.
        backend.stop();
        pull(container, content, false);
        online(false);
        // Offline, both drags must close at once without any request.
        drag(container, 600, 100); // content is at its end
        content.scrollTo(0, 0);
        drag(container, 100, 600);
        assertEquals(0, container.getScrollY()); // closed at once
        assertEquals(1, list.getCount());
        online(true);
        // The field is reassigned so stopBackend stops this new instance.
        backend = Backend.start(2000);
        pull(container, content, false);
        // Page 2 is still the next page asked for after the failed and offline pulls.
        assertEquals("2", lastRequest("/activity/cat_activity_list").form.get("page"));

        // the first load failed: a pull down fills the list
        backend.stop();
        // The toast count before the launch lets the wait detect the failure toast for this
        // screen.
        int toasts = ShadowToast.shownToastCount();
        Activity again = Robolectric.buildActivity(TenPrefectureActivity.class).setup().get();
        AdapterView<?> rows = (AdapterView<?>) again.findViewById(R.id.listview);
        waitUntil(() -> ShadowToast.shownToastCount() > toasts); // 亲，当前访问人数太多
        backend = Backend.start(2000);
        // Pulling down after a failed first load fetches page 1 and fills the list.
        pull(again.findViewById(R.id.jiexiao_pull_refresh_view), (ScrollView) rows.getParent(), true);
        assertEquals(1, rows.getCount());
    }

    @Test
    public void searchFindsItemsAndOpensThem() throws Exception {
        Activity a = home();
        a.findViewById(R.id.seek).performClick();
        Activity s = next(a, SeekActivity.class);
        // Searching with empty input only shows a toast.
        s.findViewById(R.id.seek).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        ((EditText) s.findViewById(R.id.input)).setText("apple");
        s.findViewById(R.id.seek).performClick();
        AdapterView<?> list = (AdapterView<?>) s.findViewById(R.id.seek_jilu_listview);
        // The search matches two items.
        waitUntil(() -> list.getCount() == 2);
        assertTrue(texts(s).contains("Apple iPhone 7 128G"));
        assertTrue(texts(s).contains("Apple iPad mini 4 128G"));
        int phone = find(list, "1");
        list.performItemClick(null, phone, phone);
        assertEquals("1", started(s, NoBuyDetailActivity.class).getStringExtra("aid"));
        // The cancel button finishes the search screen.
        s.findViewById(R.id.abolish).performClick();
        assertTrue(s.isFinishing());
    }

    @Test
    public void newUserGiftOnceThenTheLogInForm() throws Exception {
        // The key is set with no section, unlike the ad and version keys.
        backend.config(null, "register_give", "1");
        Activity a = home();
        idle(4);
        PopupWindow gift = popup();
        assertTrue(gift instanceof RedPagePopupWindowGetIphone && gift.isShowing());
        // Taking the gift dismisses it, stores is_seven false and opens the log-in form on a new
        // MainActivity.
        gift.getContentView().findViewById(R.id.get).performClick();
        assertFalse(gift.isShowing());
        assertFalse(prefs("uid_user").getBoolean("is_seven", true));
        Activity login = next(a, MainActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login).getVisibility());
        // A later home tab does not show the gift again.
        home();
        idle(4);
        assertSame(gift, popup()); // not a second time
    }

    @Test
    public void aJustRegisteredUserClaimsTheRedPacketOnce() throws Exception {
        prefs("is_show_bigredpages").edit().putBoolean("is_show_bigredpages", false).commit(); // the gift was shown
        // Requesting a code through the backend lets backend.lastSmsCode return it for the
        // registration form.
        post("/user/register_code", "mobile", "13900000000");
        Activity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(reg, R.id.number_ac, "13900000000");
        type(reg, R.id.acquire_ed, backend.lastSmsCode("13900000000"));
        type(reg, R.id.pwssword, "abc123");
        type(reg, R.id.queren_pwssword, "abc123");
        reg.findViewById(R.id.regist).performClick();
        waitUntil(reg::isFinishing);
        // Skips the guide for the MainActivity that registration starts.
        prefs(Constant.SP).edit().putBoolean("is_wel_show", false).commit();
        Activity a = next(reg, MainActivity.class);
        idle(4);
        waitUntil(() -> popup() instanceof RedPagePopupWindowLingQu); // the phone is bound: claim
        popup().getContentView().findViewById(R.id.get).performClick();
        waitUntil(() -> popup() instanceof RedPageBigSeePopupWindow && popup().isShowing());
        PopupWindow see = popup();
        // Claiming the packet calls user_reward over TLS.
        assertTrue(lastRequest("/user/user_reward").tls);
        see.getContentView().findViewById(R.id.redpage).performClick();
        Activity packets = next(a, RedPacketActivity.class);
        waitUntil(() -> texts(packets).contains("新人红包"));
        home();
        idle(4);
        // Waits in both real and virtual time, so a late reply or delayed popup would have shown
        // by now.
        Thread.sleep(1000);
        idle(1);
        assertSame(see, popup()); // not a second time
    }

    @Test
    public void theRedPacketFormRegistersAndKeepsTheVoucherFlag() throws Exception {
        Activity a = home();
        // Built directly rather than through the home tab, while no user is logged in.
        PopupWindow form = new RedPageBigGetPopupWindow(a); // logged out: the form registers
        form.showAtLocation(a.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        View v = form.getContentView();
        ((EditText) v.findViewById(R.id.number)).setText("13900000006");
        v.findViewById(R.id.acquire).performClick();
        // The acquire button requests a code, which arrives on a worker thread.
        waitUntil(() -> backend.lastSmsCode("13900000006") != null);
        ((EditText) v.findViewById(R.id.resgist_code)).setText(backend.lastSmsCode("13900000006"));
        ((EditText) v.findViewById(R.id.password)).setText("abc123");
        v.findViewById(R.id.lingqu).performClick();
        waitUntil(() -> popup() instanceof RedPageBigSeePopupWindow);
        // Registering through this form saves is_voucher "1".
        assertEquals("1", prefs("uid_user").getString("is_voucher", null));
    }

    @Test
    public void aLoggedInUserHoldingARedPacketIsOfferedAnItem() throws Exception {
        prefs("is_show_bigredpages").edit().putBoolean("is_show_bigredpages", false).commit(); // the gift was shown
        prefs(Constant.SP).edit().putBoolean("is_wel_show", false).commit();
        // The three extra opens the mine tab, where the log-in form is.
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("three", true)).setup().get();
        logIn(main, "13800000001", "123456");
        // The login reply stores is_voucher "1".
        waitUntil(() -> "1".equals(prefs("uid_user").getString("is_voucher", null)));
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        left.get().finish();
        left.pause().stop().destroy(); // before its /config/base reply was taken
        idle(1);
        idle(4); // the left home tab's delayed popups do nothing
        Activity a = home();
        idle(4);
        // A logged-in user with is_voucher "1" gets the RedPagePopupWindowGetIphones offer.
        assertTrue(popup() instanceof RedPagePopupWindowGetIphones && popup().isShowing());
        popup().getContentView().findViewById(R.id.get).performClick();
        // Taking the offer opens NoBuyNewDetailActivity with is_seven set.
        assertTrue(started(a, NoBuyNewDetailActivity.class).getBooleanExtra("is_seven", false));
    }

    @Test
    public void failedRequestsAnswerNoAndTheListsStayUsable() throws Exception {
        final Activity a = home();
        a.findViewById(R.id.fastest).performClick();
        waitUntil(() -> shown(a).getCount() == 7);
        // Stopping the backend makes the next request fail.
        backend.stop();
        pull(a, true);
        assertEquals("亲，当前访问人数太多", ShadowToast.getTextOfLatestToast());
        // The failed page shows its refresh button.
        assertEquals(View.VISIBLE, page(a).findViewById(R.id.refresh).getVisibility());

        a.findViewById(R.id.all).performClick(); // its first load fails too
        waitUntil(() -> page(a).findViewById(R.id.all_ll) != null && page(a).findViewById(R.id.refresh).getVisibility() == View.VISIBLE);
        backend = Backend.start(2000);
        // After the restart, the refresh button reloads the page.
        page(a).findViewById(R.id.refresh).performClick();
        waitUntil(() -> shown(a).getCount() == 7);
    }
}
