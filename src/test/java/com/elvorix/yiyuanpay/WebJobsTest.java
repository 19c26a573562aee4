/*
 * Drives the app's web screens under Robolectric against the backend from AppTestCase. It opens
 * pages through the real UI, hands URLs to each WebView's client to see which native screen a link
 * starts, and calls the page's JavaScript bridge by reflection. Helpers build each screen from the
 * intent the previous one started, so every test walks a chain of activities, idling the main
 * looper after clicks that post work. Most tests log in first, and the prize page reached from 我的
 * → 中奖记录 is the shared entry point for the bridge, share and show tests.
 */
package com.elvorix.yiyuanpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvorix.yiyuanpay.activity.AddShaiDanActivity;
import com.elvorix.yiyuanpay.activity.MainActivity;
import com.elvorix.yiyuanpay.activity.NewestShaiDanActivity;
import com.elvorix.yiyuanpay.activity.WebViewActivity;
import com.elvorix.yiyuanpay.classificationfragment.NewProductsFragment;
import com.elvorix.yiyuanpay.classificationfragment.RechargeablecardFragment;
import com.elvorix.yiyuanpay.commodity.ChoseAddressActivity;
import com.elvorix.yiyuanpay.commodity.ClassificationActivity;
import com.elvorix.yiyuanpay.commodity.DinDanListingActivity;
import com.elvorix.yiyuanpay.commodity.JoinDetailActivity;
import com.elvorix.yiyuanpay.commodity.NoBuyDetailActivity;
import com.elvorix.yiyuanpay.commodity.ZeroPayActivity;
import com.elvorix.yiyuanpay.dislog.SignPopupWindow;
import com.elvorix.yiyuanpay.minefragmentactivity.AddShouHuoDiZhI;
import com.elvorix.yiyuanpay.minefragmentactivity.DeleteDiZhiActivity;
import com.elvorix.yiyuanpay.minefragmentactivity.JoybeansActivity;
import com.elvorix.yiyuanpay.minefragmentactivity.ReChangeActivity;
import com.elvorix.yiyuanpay.minefragmentactivity.RedPacketActivity;
import com.elvorix.yiyuanpay.user.UserDetailActivity;
import com.elvorix.yiyuanpay.utils.Constant;
import com.elvorix.yiyuanpay.utils.SignatureTools;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Web pages and their bridge, sharing, recharge, categories and the screens nothing else reaches. */
public class WebJobsTest extends AppTestCase {

    /** The app from its start, past the guide, on the home tab. */
    private MainActivity home() {
        // The flag is committed before the activity is built so the start already treats the guide
        // as shown; commit() writes synchronously, unlike apply().
        prefs(Constant.SP).edit().putBoolean("is_wel_show", false).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Lets the page's WebViewClient route url; returns the screen it started, if any. */
    private static Intent route(Activity a, String url) {
        WebView w = (WebView) a.findViewById(R.id.webview);
        // Calling the client directly shows the routing decision without loading anything; a link
        // the client keeps in the page starts nothing, and the call below then returns null.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
        // getNextStartedActivity removes the intent it returns, so each route call sees only what
        // this URL started.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Calls a method of the page's JavaScript bridge window.AndroidToast as the page would. */
    private static Object js(Activity a, String name, Object... args) throws Exception {
        // The bridge is the object registered under AndroidToast, and its methods are found by
        // name, so the test needs no compile-time reference to its class.
        Object bridge = shadowOf((WebView) a.findViewById(R.id.webview)).getJavascriptInterface("AndroidToast");
        // The first public method with that name is used, so overloads are not told apart and the
        // args must match it exactly.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        // A name the bridge lacks fails here instead of returning null, because some bridge
        // methods legitimately return null (show when logged out).
        throw new NoSuchMethodException(name);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as a tab switch posted by a click, before
        // the test reads the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logged in: 我的 → 中奖记录 → the first prize → its receive_confirm page (奖品领取). */
    private WebViewActivity prizePage(MainActivity main) throws Exception {
        main.findViewById(R.id.mine_ll).performClick();
        // Each click is followed by idle() so the tab's views exist before the next lookup.
        idle();
        main.findViewById(R.id.lucky_jl_ll).performClick();
        idle();
        // Searches from the decor view, because main.findViewById could return a hidden tab's copy
        // of this id first.
        final ListView wins = (ListView) shown(main.getWindow().getDecorView(), R.id.Winning);
        // The list is filled asynchronously, so the test waits for the adapter; position 0 is the
        // first prize.
        waitUntil(() -> wins.getAdapter() != null);
        wins.performItemClick(null, 0, 0);
        // The item click starts the prize page, and building it from that intent carries the aid,
        // issue, price, id and name extras the tests read.
        return open(shadowOf(main).getNextStartedActivity());
    }

    /** The shown view of that id (hidden tabs may hold others). */
    private static View shown(View v, int id) {
        // Depth-first, parent before children: the first shown match in child order is returned,
        // and null if none is shown.
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        // The loop condition also does the type check, so a leaf view just runs no iterations.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text and link the share chooser started by a offers. */
    private static String shared(Activity a) {
        // Fails unless a chooser was started, then unwraps the intent the chooser holds in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getStringExtra(Intent.EXTRA_SUBJECT) + "|" + send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** A page opens with its title, routes its links to native screens and answers its bridge. */
    @Test
    public void webPageRoutesLinksAndAnswersItsBridge() throws Exception {
        loggedIn();
        WebViewActivity page = prizePage(home());
        Intent in = page.getIntent();
        // The title and first URL come from the intent the prize list built, which shows the list
        // chose the receive_confirm page for a prize.
        assertEquals("奖品领取", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("http://www.shop.example/wap/app/receive_confirm", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // Rebuilds the session string the way the bridge does: uid, sign and the md5Hash of a map
        // holding only those two, joined with dots.
        HashMap<String, Object> p = new HashMap<>();
        p.put("uid", UID);
        p.put("sign", SIGN);
        String session = UID + "." + SIGN + "." + SignatureTools.md5Hash(p);
        assertEquals(session, js(page, "show"));
        // get_lucky_goods appends the page's aid and issue extras to the session.
        assertEquals(session + "." + in.getStringExtra("aid") + "." + in.getStringExtra("issue"), js(page, "get_lucky_goods"));
        // get_honoree drops the hash and truncates price to an int, so a price of "6888.00"
        // appears as 6888.
        assertEquals(UID + "." + SIGN + "." + (int) Float.parseFloat(in.getStringExtra("price")), js(page, "get_honoree"));

        // the page's "change address" link: the address chosen there is what select_address() gives
        Intent choose = route(page, "http://www.shop.example/wap/app/lucky_goods_edit_address");
        // The address chooser answers through setResult.
        ChoseAddressActivity chooser = open(choose);
        final ListView rows = (ListView) chooser.findViewById(R.id.listview);
        waitUntil(() -> rows.getAdapter() != null);
        // Row 1 is the second address, the one whose fields select_address returns below.
        rows.performItemClick(null, 1, 1);
        // receiveResult hands the chooser's result back to the page, as the system would when the
        // chooser finishes.
        shadowOf(page).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // The address fields come back joined with dots, with a trailing dot after the last field.
        assertEquals("王小明.13800000001.上海市浦东新区世纪大道 100 号 20 楼.", js(page, "select_address"));

        String w = "http://www.shop.example/wap/app";
        // Each pair is a link and the activity class it must start; the two one_yuan links differ
        // only in their query values, yet they start different detail screens.
        Object[][] links = {
            {w + "/message_express", DinDanListingActivity.class},
            {w + "/message_gift_red", RedPacketActivity.class},
            {w + "/lucky_goods_add_address", AddShouHuoDiZhI.class},
            {w + "/lucky_order_share", AddShaiDanActivity.class},
            {w + "/pastActivity?10002&2&avatar/10002.png", UserDetailActivity.class},
            {w + "/member/participate", ClassificationActivity.class},
            {w + "/lucky_go_on_join", ClassificationActivity.class},
            {w + "/money_pay", ReChangeActivity.class},
            {w + "/find_activity/recharge", ReChangeActivity.class},
            {w + "/lucky_turntable_pay", ReChangeActivity.class},
            {w + "/one_yuan?1&1&0", NoBuyDetailActivity.class},
            {w + "/one_yuan?5&1&1", JoinDetailActivity.class},
        };
        for (Object[] link : links) {
            // The URL is used as the assertion message, so a failure names the link that routed
            // wrong.
            assertEquals((String) link[0], ((Class<?>) link[1]).getName(), route(page, (String) link[0]).getComponent().getClassName());
        }
        Intent detail = route(page, w + "/one_yuan?1&1&0");
        // For one_yuan?1&1&0 the query values are passed on as the aid and issue extras, giving
        // 1/1.
        assertEquals("1/1", detail.getStringExtra("aid") + "/" + detail.getStringExtra("issue"));
        // any other link stays in the page
        assertNull(route(page, w + "/faq_service"));
        // Staying in the page means the client loaded the URL itself, which changes the WebView's
        // last URL.
        assertEquals(w + "/faq_service", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // a link to another site opens in the browser, not in the page that answers the bridge
        Intent away = route(page, "http://www.other.example/news");
        assertEquals(Intent.ACTION_VIEW, away.getAction());
        assertEquals("http://www.other.example/news", away.getDataString());
        // The last URL is still the faq one, which proves the outside link was not loaded into the
        // bridged WebView.
        assertEquals(w + "/faq_service", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** The prize page's share icon, the winner popup's 分享 and the bridge's share() open the share chooser. */
    @Test
    public void shareAWinFromThePagePopupAndBridge() throws Exception {
        loggedIn();
        MainActivity main = home();
        WebViewActivity page = prizePage(main);
        Intent in = page.getIntent();
        // The expected link is built from the issue extra and the URL-encoded name, e.g. issue 3
        // and Apple iPhone 7 128G give wechat_share?3&Apple+iPhone+7+128G.
        String link = "http://www.shop.example/wap/app/wechat_share?" + in.getStringExtra("issue") + "&"
                + URLEncoder.encode(in.getStringExtra("name"), "UTF-8");
        assertTrue(page.findViewById(R.id.share).isShown());
        page.findViewById(R.id.share).performClick();
        assertEquals("我在一起云购中奖啦！|实现梦想，只需1元！快来沾沾我的喜气儿吧~\n" + link, shared(page));
        // Sharing also stores a type in the share preferences, and the icon stores 3.
        assertEquals("3", prefs("share").getString("type", ""));

        // The bridge's share takes title, text, image, link and type; the chooser offers the title
        // as subject and text plus link as the body, and the type argument 2 is stored.
        js(page, "share", "晒单", "快来看", "http://img.shop.example/a.png", "http://www.shop.example/s", "2");
        assertEquals("晒单|快来看\nhttp://www.shop.example/s", shared(page));
        assertEquals("2", prefs("share").getString("type", ""));

        // the popup a won draw shows on the home screen: [issue, name, aid, id, price]
        MainActivity.handler_winner.obtainMessage(0, new ArrayList<>(Arrays.asList("3", "Apple iPhone 7 128G", "1", "1", "6888"))).sendToTarget();
        idle();
        // The latest popup the application shadow recorded is the one that message showed.
        PopupWindow winner = shadowOf(app).getLatestPopupWindow();
        assertTrue(winner.isShowing());
        winner.getContentView().findViewById(R.id.share).performClick();
        // Only the end is checked: the subject and text come from the popup, but the link must
        // carry the posted issue and name.
        assertTrue(shared(main).endsWith("wechat_share?3&" + URLEncoder.encode("Apple iPhone 7 128G", "UTF-8")));
    }

    /** Recharge from the banner's link pays through WeChat, the balance growing only when WeChat says paid; the credit mall. */
    @Test
    public void rechargeGrowsTheBalanceOnlyWhenPaidAndCreditMallOpens() throws Exception {
        loggedIn();
        MainActivity main = home();
        // The banner link is routed through the home screen's own WebView; when logged in it
        // starts the recharge screen.
        final Activity recharge = open(route(main, "http://www.shop-app.example/wap/app/home_charge"));
        // The option clicked here sets the amount; paying it below moves the balance from 500 to
        // 550.
        recharge.findViewById(R.id.three_ll).performClick();
        recharge.findViewById(R.id.finnaly_pay).performClick();
        // The WeChat screen is started asynchronously, so the test waits for a started intent
        // instead of reading it at once.
        waitUntil(() -> shadowOf(recharge).peekNextStartedActivity() != null);
        Activity wx = open(shadowOf(recharge).getNextStartedActivity());
        // With the initial pay answer the WeChat screen reports a cancel: a toast, the screen
        // finishing, and the balance left at 500.
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertTrue(wx.isFinishing());
        assertEquals(500, backend.balance(UID));

        // Answer 0 makes the same flow report success; the finally block puts -2 back even if the
        // wait fails, so later tests do not inherit successful payments.
        WXAPIFactory.setPayAnswer(0);
        try {
            recharge.findViewById(R.id.finnaly_pay).performClick();
            waitUntil(() -> shadowOf(recharge).peekNextStartedActivity() != null);
            open(shadowOf(recharge).getNextStartedActivity());
            // The balance is read from the backend rather than the screen, and it reaches 550 only
            // once the payment is reported as paid.
            waitUntil(() -> backend.balance(UID) == 550);
        } finally {
            WXAPIFactory.setPayAnswer(-2);
        }
        // the mine tab's 充值 opens the same screen
        main.findViewById(R.id.mine_ll).performClick();
        idle();
        main.findViewById(R.id.rechange).performClick();
        assertEquals(ReChangeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the credit mall: a page's duiba link opens it on that link
        Activity mall = open(route(prizePage(main), "http://www.duiba.com.cn/autoLogin?uid=10001"));
        // The mall's WebView has no id, so it is found by position: the second child of the first
        // child of the content view.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) mall.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals("http://www.duiba.com.cn/autoLogin?uid=10001", shadowOf(web).getLastLoadedUrl());
        assertTrue(texts(mall).contains("返回"));
    }

    /** The category screen from the banner; the left list switches the seven lists; a row opens the detail and the join popup. */
    @Test
    public void categoriesSwitchAndRowsOpenDetailAndJoin() throws Exception {
        loggedIn();
        MainActivity main = home();
        // The goodsGroup link opens the category screen on its first list, NewProducts.
        FragmentActivity c = open(route(main, "http://www.shop-app.example/wap/app/goodsGroup"));
        assertTrue(c.getSupportFragmentManager().findFragmentById(R.id.class_content) instanceof NewProductsFragment);
        ListView left = (ListView) c.findViewById(R.id.goodgroup_listview);
        assertEquals(7, left.getCount());
        String[] lists = {"NewProducts", "PhoneCmp", "PC", "HouseHold", "MakeUp", "GeneraMerchandise", "Rechargeablecard"};
        // Walking from the last entry to the first makes every click a real switch, including the
        // final one back to the list shown on open.
        for (int i = 6; i >= 0; i--) {
            left.performItemClick(null, i, i);
            idle();
            assertEquals(lists[i] + "Fragment", c.getSupportFragmentManager().findFragmentById(R.id.class_content).getClass().getSimpleName());
            ListView rows = (ListView) c.findViewById(R.id.class_content).findViewById(R.id.listview);
            // Every list is expected to hold two rows from the backend.
            assertEquals(2, rows.getCount());
        }
        // After the loop the first list is shown again, so row 0 is its first goods, whose
        // need_count reads 6888.
        View row = ((ListView) c.findViewById(R.id.class_content).findViewById(R.id.listview)).getChildAt(0);
        assertEquals("6888", ((TextView) row.findViewById(R.id.need_count)).getText().toString());
        row.findViewById(R.id.pic).performClick();
        Intent detail = shadowOf(c).getNextStartedActivity();
        assertEquals(NoBuyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1/1", detail.getStringExtra("aid") + "/" + detail.getStringExtra("issue"));
        row.findViewById(R.id.join).performClick();
        assertTrue(shadowOf(app).getLatestPopupWindow() instanceof SignPopupWindow);
        // The join popup writes max to the pay preferences once its request answers, so the test
        // waits for the value 6888 - 175.
        waitUntil(() -> prefs("pay").getLong("max", 0) == 6888 - 175);

        // the banner's phone-card link opens on 充值卡
        FragmentActivity card = open(route(main, "http://www.shop-app.example/wap/app/telephone_fare"));
        // The telephone_fare link opens the same screen with the card list selected instead of the
        // first list.
        assertTrue(card.getSupportFragmentManager().findFragmentById(R.id.class_content) instanceof RechargeablecardFragment);
    }

    /** The screens nothing starts open with their layouts; PayActivity also opens without extras. */
    @Test
    public void staticScreensOpen() {
        // Each screen is built with no intent, so this also checks that none needs extras to set
        // up; the text check proves its layout inflated.
        assertTrue(texts(Robolectric.buildActivity(com.elvorix.yiyuanpay.commodity.PayActivity.class).setup().get()).contains("欢乐豆支付"));
        assertTrue(texts(Robolectric.buildActivity(ZeroPayActivity.class).setup().get()).contains("0元购"));
        assertTrue(texts(Robolectric.buildActivity(JoybeansActivity.class).setup().get()).contains("我的欢乐豆"));
        assertTrue(texts(Robolectric.buildActivity(DeleteDiZhiActivity.class).setup().get()).contains("删除收货地址"));
    }

    /** A show posted from the prize page appears in 我的 晒单 and in the goods' show list. */
    @Test
    public void aPostedShowAppearsInMyShowsAndTheShowList() throws Exception {
        loggedIn();
        MainActivity main = home();
        WebViewActivity page = prizePage(main);
        final Activity post = open(route(page, "http://www.shop.example/wap/app/lucky_order_share"));
        // a photo from the camera: the grid's cell offers 拍照 and hands the picture back
        ((GridView) post.findViewById(R.id.grid_pic)).performItemClick(null, 0, 0);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.take_photo).performClick();
        Intent camera = shadowOf(post).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result is supplied as a 40×30 bitmap in the data extra, the way a thumbnail
        // capture returns it.
        shadowOf(post).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        ((EditText) post.findViewById(R.id.edittext)).setText("晒一晒我的奖品");
        post.findViewById(R.id.fabu).performClick();
        // The form finishes only once the upload answers, so the test waits for that and then
        // checks the toast.
        waitUntil(post::isFinishing);
        assertEquals("晒单成功", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.shaidan_jl_ll).performClick();
        // The show appears in 我的 晒单 only after that list reloads from the backend, so the test
        // waits for its text.
        waitUntil(() -> texts(main).contains("晒一晒我的奖品"));
        // the goods' show list, opened as the detail page's 晒单 opens it (with the goods id)
        Intent list = new Intent(app, NewestShaiDanActivity.class).putExtra("id", page.getIntent().getStringExtra("id"));
        final Activity shows = open(list);
        waitUntil(() -> texts(shows).contains("晒一晒我的奖品"));
    }

    /** The rules the links rest on: a link that needs a login goes to the log-in form when logged out; a title comes from the query. */
    @Test
    public void loginLinksGoToTheLogInFormWhenLoggedOut() throws Exception {
        // home() does not log in, so the first routes see a logged-out user.
        MainActivity main = home();
        for (String link : new String[] {"/home_charge", "/user_center"}) {
            Intent login = route(main, "http://www.shop-app.example/wap/app" + link);
            // A login link yields an intent carrying three=true.
            assertTrue(link, login.getBooleanExtra("three", false));
            // The mask keeps only the CLEAR_TOP bit, so other flags on the intent do not affect
            // the check.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // Opening that intent gives a MainActivity with its login button shown.
        MainActivity mine = open(route(main, "http://www.shop-app.example/wap/app/home_charge"));
        assertTrue(mine.findViewById(R.id.login).isShown());

        main.findViewById(R.id.message).performClick();
        WebViewActivity page = open(shadowOf(main).getNextStartedActivity());
        assertEquals("消息中心", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertFalse(page.findViewById(R.id.share).isShown());
        // When logged out, a recharge link from a page also leads to the login form.
        assertTrue(route(page, "http://www.shop.example/find_activity/recharge").getBooleanExtra("three", false));
        // Logged out, show returns null and starts the login form itself, as the next started
        // intent shows.
        assertNull(js(page, "show"));
        assertTrue(shadowOf(page).getNextStartedActivity().getBooleanExtra("three", false));
        // userLogin starts the login form; its return value is not checked.
        js(page, "userLogin");
        assertTrue(shadowOf(page).getNextStartedActivity().getBooleanExtra("three", false));
        // logged in, 我的 opens the user's page
        loggedIn();
        // Once logged in, user_center yields an intent carrying three_login instead of three.
        assertTrue(route(main, "http://www.shop-app.example/wap/app/user_center").getBooleanExtra("three_login", false));
    }
}
