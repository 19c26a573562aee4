/*
 * Runs the results (揭晓) tab, the show lists and another user's page from MainActivity or a detail
 * page, and checks the rows, the requests sent and how the countdowns behave. Countdown rows keep
 * timers and handler posts alive, so the results field keeps the shown list for the @After method
 * to stop. Some tests restart the backend with a different start argument before loading. Waits
 * poll with waitUntil, and waitTicking also advances the main looper's clock so that delayed posts
 * such as countdown ticks come due. The helpers find a list once it has rows, pull the user page's
 * refresh view, and read private fields of adapters and CountdownView by reflection.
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
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvorix.yiyuanpay.activity.MainActivity;
import com.elvorix.yiyuanpay.activity.NewestShaiDanActivity;
import com.elvorix.yiyuanpay.activity.WebViewActivity;
import com.elvorix.yiyuanpay.adapter.JieXiaoListViewAdapter;
import com.elvorix.yiyuanpay.commodity.NoBuyDetailActivity;
import com.elvorix.yiyuanpay.commodity.NoBuyNewDetailActivity;
import com.elvorix.yiyuanpay.entiites.HottestEnties;
import com.elvorix.yiyuanpay.entiites.JieXiaoListViewItemEnties;
import com.elvorix.yiyuanpay.entiites.NoJieXiaoEnties;
import com.elvorix.yiyuanpay.mainfragment.JieXiaoFragment;
import com.elvorix.yiyuanpay.tools.CountdownView;
import com.elvorix.yiyuanpay.user.ShowPicActivity;
import com.elvorix.yiyuanpay.user.UserDetailActivity;
import com.elvorix.yiyuanpay.utils.Constant;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

/**
 * The 揭晓 tab, the shows and another user's page, run from the app's
 * start against the backend stand-in.
 */
public class ResultsJobsTest extends AppTestCase {
    /** The 揭晓 list a test showed: its countdown timer is stopped after the test. */
    private ListView results;

    @After
    public void stopCountdowns() {
        // Only tests that set results showed the tab; cancelling the adapter's refresh stops its
        // countdown so it cannot tick into the next test.
        if (results != null) {
            ((JieXiaoFragment.MyListeviewAdapter) results.getAdapter()).cancelRefreshTime();
        }
    }

    @Test
    public void resultsTabShowsTheDrawsRefreshesAndOpensAnItem() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.jiexiao_ll).performClick();
        // The assignment also hands the list to stopCountdowns, and the tab's first load brings
        // five draws.
        ListView list = results = list(main, R.id.listview, 5);
        // the newest draw first: aid 6 issue 2, won by 老王 with 10 shares
        assertTrue(texts(list.getChildAt(0)).contains("10元话费充值卡|期号：|2|获得者：|老王|本期参与：|10|人次|幸运号码：|10000004|"));

        // Dragging down from 100 to 400 pulls the refresh header; the list empties at once and
        // fills again when the reply comes.
        drag(main.findViewById(R.id.jiexiao_pull_refresh_viewss), 100, 400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        waitUntil(() -> list.getAdapter().getCount() == 5);

        list.performItemClick(list.getChildAt(0), 0, 0);
        // The row's intent names the draw by its aid and issue extras.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(NoBuyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("6", detail.getStringExtra("aid"));
        assertEquals("2", detail.getStringExtra("issue"));
        // handler_sd is static, so the test can post the refresh message without reaching the
        // fragment.
        JieXiaoFragment.handler_sd.sendEmptyMessage(0); // refreshes the list
        shadowOf(Looper.getMainLooper()).idle();

        // the app is left while a refresh loads: the late reply is taken, and the rows' clock stops
        View pull = main.findViewById(R.id.jiexiao_pull_refresh_viewss);
        drag(pull, 100, 400);
        // The activity is torn down while the second pull's request is out, and the reply still
        // closes the header.
        controller.pause().stop().destroy();
        waitUntil(() -> !texts(pull).contains("正在刷新"));
        Object rows = list.getAdapter();
        // The short sleep lets any repost of the refresh runnable happen first, so finding none
        // queued on the adapter's handler means the rows' clock stopped.
        Thread.sleep(50);
        assertFalse(((Handler) field(rows, "mHandler")).hasCallbacks((Runnable) field(rows, "mRefreshTimeRunnable")));
    }

    @Test
    @Config(qualifiers = "h900dp") // three rows on screen
    public void endingCountdownsAskForTheirResultsAndShowThemInTheirOwnRows() throws Exception {
        backend.stop();
        backend = Backend.start(12000); // a margin for a loaded machine
        loggedIn();
        MainActivity main = main();
        // The two-second pause puts issue 3's sale ahead of issues 4 and 5, so issue 3's draw ends
        // first and 4 and 5 end together.
        sellOut("6", 3);
        Thread.sleep(2000);
        sellOut("6", 4);
        sellOut("6", 5);
        // the tab is opened, left and opened again: it loads each time
        main.findViewById(R.id.jiexiao_ll).performClick();
        ListView list = results = list(main, R.id.listview, 8);
        // first holds the first load's adapter, so the wait can tell the reload's adapter apart
        // from it.
        Object first = list.getAdapter();
        main.findViewById(R.id.homepage_ll).performClick();
        main.findViewById(R.id.jiexiao_ll).performClick();
        // Leaving for the home tab and coming back must load again, which gives a new adapter of
        // eight rows with at least three laid out.
        waitUntil(() -> list.getAdapter() != first && list.getAdapter().getCount() == 8 && list.getChildCount() > 2);
        // the three draws count down: the list brought no result
        for (int row = 0; row < 3; row++) {
            // The newest three draws still show a clock, so their results have to be asked for
            // later.
            assertEquals(View.VISIBLE, list.getChildAt(row).findViewById(R.id.clock).getVisibility());
        }

        // issue 3 ends first, while 4 and 5 still count down; then 4 and 5 end together
        waitTicking(() -> list.getChildAt(0).findViewById(R.id.clock).getVisibility() == View.GONE
                && number(list, 0).length() > 0);
        // Ticking one more second lets any extra request go out, so the count of three below is
        // exact.
        long end = System.currentTimeMillis() + 1000;
        waitTicking(() -> System.currentTimeMillis() > end);
        // only the shown list's rows asked: the first load's list stopped ticking when replaced
        assertEquals(3, backend.requests("/activity/get_results").size());
        assertSigned(lastRequest("/activity/get_results").form);
        for (int row = 0; row < 3; row++) {
            // Row 0 shows issue 5's lucky number, row 1 issue 4's and row 2 issue 3's, each from
            // its own reply.
            assertEquals(result("6", String.valueOf(5 - row)).getString("lucky_number"), number(list, row));
        }
        assertTrue(texts(list.getChildAt(2)).contains("获得者：|小明|本期参与：|10|人次|"));
    }

    @Test
    @Config(qualifiers = "h2000dp") // both pages on screen
    public void theSecondPageDoesNotRepeatTheFirstAndItsRowsKeepTheirOwnClocks() throws Exception {
        backend.stop();
        backend = Backend.start(20000);
        loggedIn();
        // Selling out issues 3 to 13 adds eleven draws, enough that the results fill a second
        // page.
        for (int issue = 3; issue <= 13; issue++) {
            sellOut("6", issue);
        }
        MainActivity main = main();
        main.findViewById(R.id.jiexiao_ll).performClick();
        ListView list = results = list(main, R.id.listview, 10);
        // The first row's end time is kept to check that loading the second page does not reset
        // it.
        long end0 = ((JieXiaoListViewItemEnties) list.getAdapter().getItem(0)).getEndTime();
        // Dragging up from 1400 to 100 pulls the footer, which loads the next page.
        drag(main.findViewById(R.id.jiexiao_pull_refresh_viewss), 1400, 100);
        waitUntil(() -> list.getAdapter().getCount() > 10 && list.getChildCount() > 10);
        // the first page's clocks run on: its end times stay as they were
        assertEquals(end0, ((JieXiaoListViewItemEnties) list.getAdapter().getItem(0)).getEndTime());
        Set<String> draws = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            JieXiaoListViewItemEnties e = (JieXiaoListViewItemEnties) list.getAdapter().getItem(i);
            draws.add(e.getAid() + "/" + e.getIssue());
        }
        assertEquals(16, list.getAdapter().getCount());
        // Ten rows plus six from the second page make 16, and 16 distinct aid/issue keys mean no
        // draw repeats.
        assertEquals(16, draws.size());

        // the first rows of both pages count down, each on its own clock
        String before = clock(list, 0);
        long end = System.currentTimeMillis() + 500;
        waitTicking(() -> System.currentTimeMillis() > end);
        // After half a second of ticking, row 0's drawn clock text has changed, so its countdown
        // runs.
        assertNotEquals(before, clock(list, 0));
    }

    @Test
    public void theResultsRowAdapterBindsADrawnRow() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        JieXiaoListViewItemEnties drawn = new JieXiaoListViewItemEnties();
        // A row with status "2", a name and a winner must bind the name, the issue label and the
        // winner, although no issue number is set.
        drawn.setStatus("2");
        drawn.setName("Apple iPhone 7 128G");
        drawn.setLucky_member("小明");
        ArrayList<JieXiaoListViewItemEnties> list = new ArrayList<>(Arrays.asList(drawn));
        // The adapter is used on its own, with a plain Activity and a throwaway ListView as the
        // parent.
        View row = new JieXiaoListViewAdapter(a, list).getView(0, null, new ListView(a));
        assertTrue(texts(row), texts(row).contains("Apple iPhone 7 128G|期号：|获得者：|小明|"));
    }

    @Test
    public void showsOfAnItemAndOfTheWebLink() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Show times are formatted in the default zone; fixing it to Asia/Shanghai makes the
        // expected times hold on any machine, and the finally puts the old zone back.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            NoBuyDetailActivity detail = detail("6");
            // sd_share opens the item's shows, of which aid 6 has one.
            detail.findViewById(R.id.sd_share).performClick();
            NewestShaiDanActivity shows = next(detail, NewestShaiDanActivity.class);
            ListView list = list(shows, R.id.listview_shaidan, 1);
            View row = list.getChildAt(0);
            assertTrue(texts(row).contains("小明|第一次中奖，话费秒到账，太开心了！|2024-06-02 12:00:00|赞|12|"));

            row.findViewById(R.id.zang).performClick();
            // A like raises the row's count from 12 to 13 at once.
            assertEquals("13", ((TextView) row.findViewById(R.id.like_count_all)).getText().toString());

            row.findViewById(R.id.pic_left).performClick();
            ShowPicActivity pic = next(shows, ShowPicActivity.class);
            assertTrue(pic.getIntent().getStringExtra("url_pic").endsWith("/show/6_1_a.png"));
            ImageView photo = (ImageView) pic.findViewById(R.id.img);
            // The viewer starts with the drawable made from R.drawable.small, and ticking until
            // that is replaced shows that the photo loaded.
            waitTicking(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.small); // the photo came
            photo.performClick();
            // Tapping the photo closes the viewer.
            assertTrue(pic.isFinishing());

            row.findViewById(R.id.pic_tx).performClick();
            Intent user = shadowOf(shows).getNextStartedActivity();
            assertEquals(UserDetailActivity.class.getName(), user.getComponent().getClassName());
            // The avatar opens the poster's page with their uid and nickname as extras.
            assertEquals("10001", user.getStringExtra("uid"));
            assertEquals("小明", user.getStringExtra("nikename"));

            row.findViewById(R.id.detail).performClick();
            Intent show = shadowOf(shows).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), show.getComponent().getClassName());
            assertEquals("http://www.shop.example/wap/app/show_detail", show.getStringExtra("url"));

            row.findViewById(R.id.join).performClick();
            Intent item = shadowOf(shows).getNextStartedActivity();
            assertEquals(NoBuyNewDetailActivity.class.getName(), item.getComponent().getClassName());
            assertEquals("6", item.getStringExtra("aid"));

            // a page's 晒单 link lists every show, each with its goods and its 24-hour time
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                    new Intent(app, WebViewActivity.class).putExtra("url", "http://www.shop.example/wap/app/index"))
                    .setup().get();
            WebView page = (WebView) web.findViewById(R.id.webview);
            // The link is handed straight to the page's WebViewClient, which opens the list of all
            // shows instead of loading the link.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.shop.example/wap/app/sun_share");
            NewestShaiDanActivity all = next(web, NewestShaiDanActivity.class);
            ListView allList = list(all, R.id.listview_shaidan, 3);
            // The second of the three rows carries its goods name and a 24-hour time.
            assertTrue(texts(allList.getChildAt(1)).contains(
                    "阿花|五十元话费到手，继续参与！|获得商品：|50元话费充值卡|2024-06-02 18:30:00|"));

            // the first load and the pulls fail and close, skipping no page; a later pull lists the shows
            backend.stop();
            // The toast count is taken before the failing page opens, so the wait can tell its
            // failure toast from earlier ones.
            int toasts = ShadowToast.shownToastCount();
            NewestShaiDanActivity failed = Robolectric.buildActivity(NewestShaiDanActivity.class,
                    new Intent(app, NewestShaiDanActivity.class).putExtra("id", "6")).setup().get();
            View pulls = failed.findViewById(R.id.jiexiao_pull_refresh_view);
            waitUntil(() -> ShadowToast.shownToastCount() > toasts); // 亲，当前访问人数太多
            drag(pulls, 100, 400);
            // The pull shows the header (scrollY is not 0), and once the failed load ends the view
            // scrolls back to 0.
            assertNotEquals(0, pulls.getScrollY());
            waitUntil(() -> pulls.getScrollY() == 0);
            // A pull-up while the backend is still down also fails and closes.
            drag(pulls, 400, 100);
            waitUntil(() -> pulls.getScrollY() == 0);
            backend = Backend.start(2000);
            drag(pulls, 400, 100);
            waitUntil(() -> pulls.getScrollY() == 0);
            // After the restart the pull-up asks for page 2 and not a later one, although a
            // pull-up had failed before it.
            assertEquals("2", lastRequest("/show/goods_show_list").form.get("page"));
            drag(pulls, 100, 400);
            waitUntil(() -> pulls.getScrollY() == 0);
            // A final pull-down reloads the first page, which lists the item's single show.
            assertEquals(1, ((ListView) failed.findViewById(R.id.listview_shaidan)).getCount());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void anotherUsersPageShowsTheirRecordsWinsAndShows() throws Exception {
        NoBuyDetailActivity detail = detail("1");
        // sofa_jun opens the page of the user shown on the detail page.
        detail.findViewById(R.id.sofa_jun).performClick();
        UserDetailActivity user = next(detail, UserDetailActivity.class);
        assertEquals("小明", ((TextView) user.findViewById(R.id.nikename)).getText().toString());
        ImageView avatar = (ImageView) user.findViewById(R.id.image_header);
        waitTicking(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.small);
        ListView records = list(user, R.id.jiexiaoing, 5);

        // Pulling up from the page's bottom loads the next page and brings the records from five
        // to seven.
        pull(user, false);
        waitUntil(() -> records.getAdapter().getCount() == 7);
        assertTrue(texts(records).contains("10元话费充值卡|期号：|1|本期参与：|6|人次|获得者：|小明|"));
        // The seventh row opens the detail of aid 6, issue 1.
        records.performItemClick(records.getChildAt(6), 6, 6);
        Intent item = shadowOf(user).getNextStartedActivity();
        assertEquals(NoBuyDetailActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("6", item.getStringExtra("aid"));
        assertEquals("1", item.getStringExtra("issue"));

        user.findViewById(R.id.lucky_jl_ll).performClick();
        // (the records tab has a hidden list of the same id)
        waitUntil(() -> user.findViewById(R.id.no_background) != null);
        // Looking the list up under no_background picks the lucky tab's list and not the hidden
        // list with the same id.
        ListView wins = (ListView) user.findViewById(R.id.no_background).findViewById(R.id.Winning);
        waitUntil(() -> wins.getAdapter() != null && wins.getAdapter().getCount() == 3);
        assertTrue(texts(wins).contains("京东E卡 100元|期号：|1|本期参与：|3|人次|获得者：|小明|"));
        assertSigned(lastRequest("/member/lucky_record").form);
        // shown again, as a pager shows a page, the tab loads its first page anew
        ListAdapter shown = wins.getAdapter();
        // A pager calls setUserVisibleHint(true) on the fragment in user_content; the tab must
        // then reload its first page into a new adapter that holds the same three rows.
        user.getSupportFragmentManager().findFragmentById(R.id.user_content).setUserVisibleHint(true);
        waitUntil(() -> wins.getAdapter() != shown);
        assertEquals(3, wins.getAdapter().getCount());

        user.findViewById(R.id.shaidan_jl_ll).performClick();
        // The shows tab lists two shows.
        ListView shows = list(user, R.id.shaidan, 2);
        assertTrue(texts(shows).contains("京东E卡 100元|十元专区真的能中，京东卡已经用上了。|"));
    }

    @Test
    public void userPageRowsKeepTheirOwnItemPhotosAndLikes() throws Exception {
        NoBuyDetailActivity detail = detail("1");
        detail.findViewById(R.id.sofa_jun).performClick();
        UserDetailActivity user = next(detail, UserDetailActivity.class);
        ListView records = list(user, R.id.jiexiaoing, 5);

        // a new join moves to the top; after a refresh the top row opens it
        loggedIn();
        // One share of aid 7, issue 1: the wait below expects this join at the top of this page's
        // records.
        buy("7", "1", 1);
        // A pull-down from the top refreshes the records.
        pull(user, true);
        waitUntil(() -> texts(records).startsWith("Apple iPad mini 4 128G|"));
        records.performItemClick(records.getChildAt(0), 0, 0);
        assertEquals("7", shadowOf(user).getNextStartedActivity().getStringExtra("aid"));

        // each show has its own photos (one, then two) and its own like
        user.findViewById(R.id.shaidan_jl_ll).performClick();
        ListView shows = list(user, R.id.shaidan, 2);
        // Each show's photo grid holds its own photos: one in the first row and two in the second.
        assertEquals(1, ((AdapterView<?>) shows.getChildAt(0).findViewById(R.id.nogridview)).getAdapter().getCount());
        assertEquals(2, ((AdapterView<?>) shows.getChildAt(1).findViewById(R.id.nogridview)).getAdapter().getCount());
        ImageView good0 = (ImageView) shows.getChildAt(0).findViewById(R.id.good);
        ImageView good1 = (ImageView) shows.getChildAt(1).findViewById(R.id.good);
        good0.performClick();
        good1.performClick();
        assertEquals(R.drawable.good, shadowOf(good0.getDrawable()).getCreatedFromResId());
        // Liking both rows leaves both showing R.drawable.good, so one row's like does not
        // overwrite the other's.
        assertEquals(R.drawable.good, shadowOf(good1.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void userPageRecordsLoadAfterAFailedStartEndTheirOwnCountdownsAndStopWithThePage() throws Exception {
        backend.stop();
        backend = Backend.start(8000);
        NoBuyDetailActivity detail = detail("1");
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the default network marked inactive, the page's first load cannot go out.
        shadowOf(net).setDefaultNetworkActive(false);
        detail.findViewById(R.id.sofa_jun).performClick();
        // The page is built from the started intent through a controller kept in page, so the test
        // can destroy it at the end.
        ActivityController<UserDetailActivity> page = Robolectric.buildActivity(UserDetailActivity.class,
                started(detail, UserDetailActivity.class)).setup();
        UserDetailActivity user = page.get();
        // the first load could not go out; back online, a pull shows the records
        shadowOf(net).setDefaultNetworkActive(true);
        pull(user, true);
        ListView records = (ListView) user.findViewById(R.id.jiexiaoing);
        // After the pull the records come back, five rows.
        waitUntil(() -> records.getAdapter() != null && records.getAdapter().getCount() == 5);

        // two issues sell out together: a second page keeps their clocks, each row asks for its own draw
        buy("6", "3", 6); // sells out issues 3 and 4 together
        buy("6", "4", 10);
        // drawn marks a point after the sales, and the sleep below waits from it.
        long drawn = System.currentTimeMillis() + 8000;
        pull(user, true);
        waitUntil(() -> texts(records).contains("揭晓倒计时"));
        // The first five rows' end times are kept to check that a second page leaves them as they
        // were.
        String ends = endTimes(records, 5);
        pull(user, false);
        // A pull-up from the bottom adds three rows, eight in all.
        waitUntil(() -> records.getAdapter().getCount() == 8);
        assertEquals(ends, endTimes(records, 5));
        // Sleeping until three seconds past drawn puts both draws' ends before the next tick.
        Thread.sleep(Math.max(0, drawn + 3000 - System.currentTimeMillis())); // both rows end in the next tick
        waitUntil(() -> texts(records.getChildAt(0)).contains("获得者：|小明|") && texts(records.getChildAt(1)).contains("获得者：|小明|"));
        // asked(backend) gives the aid/issue of each results request, and only the two sold-out
        // draws, 6/3 and 6/4, were asked for.
        assertEquals(new HashSet<>(Arrays.asList("6/3", "6/4")), asked(backend));

        // shown again, as a pager shows a page: the first page anew, on one timer; the page left, none
        long timers = timers();
        ListAdapter shown = records.getAdapter();
        user.getSupportFragmentManager().findFragmentById(R.id.user_content).setUserVisibleHint(true);
        // The reload replaces the adapter with the first page anew, five rows.
        waitUntil(() -> records.getAdapter() != shown);
        assertEquals(5, records.getAdapter().getCount());
        // The count returning to timers means the reload's timer replaced the old one instead of
        // adding another.
        waitUntil(() -> timers() == timers);
        page.pause().stop().destroy();
        // Destroying the page stops its timer, which leaves one thread fewer.
        waitUntil(() -> timers() == timers - 1);
    }

    // ---- helpers

    private ActivityController<MainActivity> controller;

    /** The countdown timers (java.util.Timer threads) running. */
    private static long timers() {
        // java.util.Timer names its threads "Timer-" followed by a number, so counting the live
        // threads with that prefix counts the running timers.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** The app past its guide, on the home tab. */
    private MainActivity main() {
        // Setting is_wel_show to false in the Constant.SP preferences skips the guide, and the
        // controller is kept so a test can pause and destroy MainActivity.
        prefs(Constant.SP).edit().putBoolean("is_wel_show", false).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** The detail page of activity aid, opened from the home grid. */
    private NoBuyDetailActivity detail(String aid) throws Exception {
        MainActivity main = main();
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gridview_hot);
        // The hot grid fills only after its load returns.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        int pos = 0;
        // The scan stops at the first grid item whose aid matches.
        while (!((HottestEnties) grid.getAdapter().getItem(pos)).getAid().equals(aid)) {
            pos++;
        }
        String title = ((HottestEnties) grid.getAdapter().getItem(pos)).getName();
        grid.performItemClick(grid, pos, pos);
        NoBuyDetailActivity detail = next(main, NoBuyDetailActivity.class);
        // Waiting for the item's name shows that the detail page has loaded.
        waitUntil(() -> texts(detail).contains(title));
        return detail;
    }

    /** The list id under the activity once it shows rows, holding rows items. */
    private static ListView list(Activity a, int id, int rows) throws Exception {
        // The list may not exist until its fragment is shown, so the wait checks for the view
        // before it checks the children.
        waitUntil(() -> a.findViewById(id) != null && ((ListView) a.findViewById(id)).getChildCount() > 0);
        ListView list = (ListView) a.findViewById(id);
        // The adapter's row count, not the number of laid-out children, must equal rows.
        assertEquals(rows, list.getAdapter().getCount());
        return list;
    }

    private static String number(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.number)).getText().toString();
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField finds only the fields declared on the object's own class, not inherited
        // ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The time a row's countdown shows (the view draws it itself). */
    private static String clock(ListView list, int row) throws Exception {
        Field text = CountdownView.class.getDeclaredField("text");
        text.setAccessible(true);
        // CountdownView draws its time itself, so its private text field is where the shown time
        // can be read.
        return (String) text.get(list.getChildAt(row).findViewById(R.id.cv_countdownView));
    }

    /** waitUntil, letting the main looper's clock run too (delayed posts come due). */
    private static void waitTicking(Callable<Boolean> condition) throws Exception {
        waitUntil(() -> {
            // Each poll advances the paused main looper by 20 ms, so a tick posted one second
            // ahead comes due after fifty polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
    }

    /** On a user page: scrolls to the page's top (or bottom) and pulls on from there. */
    private static void pull(UserDetailActivity user, boolean down) {
        ScrollView page = (ScrollView) user.findViewById(R.id.pulltozoomScrollView);
        // Scrolling to 0 or to the content's full height puts the page at its top or bottom, where
        // a pull can start a refresh or load more.
        page.scrollTo(0, down ? 0 : page.getChildAt(0).getHeight());
        // A downward drag (100 to 400) refreshes, and an upward one (400 to 100) loads the next
        // page.
        drag(user.findViewById(R.id.user_pull_refresh_view), down ? 100 : 400, down ? 400 : 100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The logged-in user buys the rest of activity aid's issue. */
    private static void sellOut(String aid, int issue) throws Exception {
        JSONObject d = post("/activity/details", "aid", aid, "issue", String.valueOf(issue)).getJSONObject("data").getJSONObject("info");
        // The remaining shares are need_count minus now_count: with 10 needed and 4 taken, 6 are
        // bought.
        buy(aid, String.valueOf(issue), d.getLong("need_count") - d.getLong("now_count"));
    }

    private static JSONObject result(String aid, String issue) throws Exception {
        // The reply nests the draw under data twice, and callers read lucky_number from the inner
        // object.
        return post("/activity/get_results", "aid", aid, "issue", issue).getJSONObject("data").getJSONObject("data");
    }

}
