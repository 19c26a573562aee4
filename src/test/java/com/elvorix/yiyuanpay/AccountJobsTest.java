/*
 * Robolectric tests that drive the account screens through their views. They check the results on
 * screen, in toasts, in shared preferences and in what the backend object recorded. Replies arrive
 * later, so checks wait with waitUntil or toast, and the main looper is idled where posted work
 * must run first. Screens that started a code countdown are kept in counting, and endCountdowns
 * ends those countdowns after each test.
 */
package com.elvorix.yiyuanpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elvorix.yiyuanpay.activity.MainActivity;
import com.elvorix.yiyuanpay.activity.WebViewActivity;
import com.elvorix.yiyuanpay.commodity.QuerenDindanActivity;
import com.elvorix.yiyuanpay.minefragmentactivity.AboutUsActivity;
import com.elvorix.yiyuanpay.minefragmentactivity.AddShouHuoDiZhI;
import com.elvorix.yiyuanpay.minefragmentactivity.ForgetPassWordActivity;
import com.elvorix.yiyuanpay.minefragmentactivity.MyShouHuoDiZhi;
import com.elvorix.yiyuanpay.minefragmentactivity.RegistActivity;
import com.elvorix.yiyuanpay.minefragmentactivity.SettingActivity;
import com.elvorix.yiyuanpay.minefragmentactivity.UpDateDiZhi;
import com.elvorix.yiyuanpay.utils.Constant;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs from the mine tab: register, log in and out, reset, settings, addresses. */
public class AccountJobsTest extends AppTestCase {

    /**
     * Writes is_wel_show false into the Constant.SP preferences, then starts MainActivity with the
     * extra three. With false, the home page shows and the login views are absent until mine_ll is
     * tapped. The tests that pass true reach mine views such as regist, forget and setting at
     * once.
     */
    private MainActivity main(boolean three) {
        prefs(Constant.SP).edit().putBoolean("is_wel_show", false).commit();
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("three", three)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Screens whose 获取验证码 countdown thread runs: it would outlive the test. */
    private final List<Activity> counting = new ArrayList<>();

    /**
     * The screen is recorded before the tap, so endCountdowns still stops its countdown if the
     * test fails later.
     */
    private void acquire(Activity a) {
        counting.add(a);
        a.findViewById(R.id.acquire).performClick();
    }

    @After
    public void endCountdowns() throws Exception {
        for (Activity a : counting) {
            // getDeclaredField finds t only when the activity's own class declares it, not a
            // superclass.
            Field t = a.getClass().getDeclaredField("t");
            t.setAccessible(true);
            // Writes 0 into t three times, 20 ms apart, then idles the main looper so anything the
            // ending threads posted runs inside this test.
            for (int i = 0; i < 3; i++) {
                t.setLong(a, 0);
                Thread.sleep(20);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void toast(String text) throws Exception {
        // Waits for any toast with this text, not just the latest, because the text follows a
        // reply that lands later.
        waitUntil(() -> ShadowToast.showedToast(text));
    }

    @Test
    public void launcherShowsHomeMineLogsInAndSettingsLogsOut() throws Exception {
        MainActivity home = main(false);
        // Idling runs the posted startup work before the first checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.findViewById(R.id.hp_content));
        assertNull(home.findViewById(R.id.login));
        home.findViewById(R.id.mine_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home, R.id.login));
        // The wrong password comes first: its toast must show while the login form stays up. Only
        // the right password fills the nickname and hides the form.
        logIn(home, "13800000001", "654321");
        toast("账号或密码错误");
        assertTrue(shown(home, R.id.login));
        logIn(home, "13800000001", "123456");
        waitUntil(() -> text(home, R.id.nickname).equals("小明"));
        assertFalse(shown(home, R.id.login));

        home.findViewById(R.id.setting).performClick();
        SettingActivity setting = next(home, SettingActivity.class);
        setting.findViewById(R.id.exit_login).performClick();
        // Logging out leaves uid as an empty string rather than absent, and leads to a new
        // MainActivity on the login form.
        assertEquals("", prefs("uid_user").getString("uid", null));
        MainActivity out = next(setting, MainActivity.class);
        assertTrue(shown(out, R.id.login));
    }

    @Test
    public void registerWithTheSmsCodeLogsIn() throws Exception {
        MainActivity main = main(true);
        main.findViewById(R.id.regist).performClick();
        RegistActivity reg = next(main, RegistActivity.class);
        type(reg, R.id.number_ac, "13900000000");
        acquire(reg);
        // A label reading fifty-something seconds shows the countdown has started.
        waitUntil(() -> text(reg, R.id.acquire).matches("5\\d秒后重新获取"));
        // Types the code the backend recorded for this number, so the check matches the code that
        // was sent.
        type(reg, R.id.acquire_ed, backend.lastSmsCode("13900000000"));
        type(reg, R.id.pwssword, "abc123");
        type(reg, R.id.queren_pwssword, "abc123");
        reg.findViewById(R.id.regist).performClick();
        waitUntil(reg::isFinishing);
        assertFalse(prefs("uid_user").getString("uid", "").isEmpty());
        MainActivity back = next(reg, MainActivity.class);
        back.findViewById(R.id.mine_ll).performClick();
        // The mine tab shows the new account's nickname as the number with its middle four digits
        // masked.
        waitUntil(() -> text(back, R.id.nickname).equals("139****0000"));
    }

    @Test
    public void registerRefusesMissingFieldsAWrongCodeAndAMismatchedPassword() throws Exception {
        RegistActivity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
        View acquire = reg.findViewById(R.id.acquire);
        View regist = reg.findViewById(R.id.regist);
        // These refusals toast at once, so the latest toast is read straight away. The later
        // refusals need toast() to wait.
        acquire.performClick();
        assertEquals("您还没有输入帐号", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.number_ac, "1390000");
        acquire.performClick();
        assertEquals("帐号必须为11位", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.number_ac, "13900000000");
        regist.performClick();
        assertEquals("您还没有输入密码", ShadowToast.getTextOfLatestToast());
        // A real code is sent, so the last two refusals concern the password and the code, not a
        // missing field.
        acquire(reg);
        waitUntil(() -> backend.lastSmsCode("13900000000") != null);
        type(reg, R.id.pwssword, "abc123");
        type(reg, R.id.queren_pwssword, "abc124");
        type(reg, R.id.acquire_ed, backend.lastSmsCode("13900000000"));
        regist.performClick();
        toast("两次输入的密码不一致");
        type(reg, R.id.queren_pwssword, "abc123");
        // Matching passwords with a code spoiled by a leading x must fail on the code alone.
        type(reg, R.id.acquire_ed, "x" + backend.lastSmsCode("13900000000"));
        regist.performClick();
        toast("验证码错误");
        assertFalse(reg.isFinishing());
        // No refusal may log the user in.
        assertEquals("", prefs("uid_user").getString("uid", ""));
    }

    /** The code sent for the number, after a tap on 获取验证码. */
    private String code(Activity a, String mobile) throws Exception {
        acquire(a);
        waitUntil(() -> backend.lastSmsCode(mobile) != null);
        return backend.lastSmsCode(mobile);
    }

    @Test
    public void resetThePasswordFromTheLogInFormThenLogInWithIt() throws Exception {
        MainActivity main = main(true);
        main.findViewById(R.id.forget).performClick();
        // The Intent is kept so that receiveResult below can hand the reset screen's result back
        // for it.
        Intent started = shadowOf(main).peekNextStartedActivity();
        ForgetPassWordActivity reset = next(main, ForgetPassWordActivity.class);
        type(reset, R.id.number_ac, "13800000002");
        String code = code(reset, "13800000002");
        type(reset, R.id.acquire_ed, code);
        type(reset, R.id.pwssword, "654321");
        type(reset, R.id.queren_pwssword, "654321");
        reset.findViewById(R.id.changnge).performClick();
        waitUntil(reset::isFinishing);
        assertSigned(lastRequest("/user/forget_password").form);
        // Result code 2 back in MainActivity fills the user field with the reset number. The new
        // password then logs in as uid 10002.
        assertEquals(2, shadowOf(reset).getResultCode());
        shadowOf(main).receiveResult(started, 2, shadowOf(reset).getResultIntent());
        assertEquals("13800000002", text(main, R.id.user));
        type(main, R.id.password, "654321");
        main.findViewById(R.id.login_in).performClick();
        waitUntil(() -> "10002".equals(prefs("uid_user").getString("uid", "")));
    }

    @Test
    public void resetRefusesAnUnknownNumberAWrongCodeAndAMismatchedPassword() throws Exception {
        ForgetPassWordActivity reset = Robolectric.buildActivity(ForgetPassWordActivity.class).setup().get();
        type(reset, R.id.number_ac, "13911111111");
        acquire(reset);
        toast("该手机号未注册");
        // Clears the toasts so the zero count below covers only the second screen.
        ShadowToast.reset();
        ForgetPassWordActivity again = Robolectric.buildActivity(ForgetPassWordActivity.class).setup().get();
        type(again, R.id.number_ac, "13800000003");
        String code = code(again, "13800000003");
        shadowOf(Looper.getMainLooper()).idle();
        // a code sent is no refusal: nothing is toasted
        assertEquals(0, ShadowToast.shownToastCount());
        type(again, R.id.pwssword, "654321");
        // The right code with mismatched passwords is refused first, then matching passwords with
        // a wrong code.
        type(again, R.id.queren_pwssword, "654320");
        type(again, R.id.acquire_ed, code);
        again.findViewById(R.id.changnge).performClick();
        toast("两次输入的密码不一致");
        type(again, R.id.queren_pwssword, "654321");
        type(again, R.id.acquire_ed, "x");
        again.findViewById(R.id.changnge).performClick();
        toast("验证码错误");
        assertFalse(again.isFinishing());
    }

    @Test
    public void settingsOpenTheAgreementAboutUsRecommendAndReset() throws Exception {
        loggedIn();
        MainActivity main = main(true);
        main.findViewById(R.id.setting).performClick();
        SettingActivity setting = next(main, SettingActivity.class);
        setting.findViewById(R.id.service_agreement).performClick();
        WebViewActivity web = next(setting, WebViewActivity.class);
        assertEquals("服务协议", text(web, R.id.title));
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/wap/app/faq_service"));
        setting.findViewById(R.id.ahouts).performClick();
        assertTrue(texts(next(setting, AboutUsActivity.class)).contains("版本号：1.0"));
        setting.findViewById(R.id.recommend).performClick();
        assertEquals("h5", ShadowToast.getTextOfLatestToast());
        setting.findViewById(R.id.update_pw).performClick();
        next(setting, ForgetPassWordActivity.class);
    }

    /**
     * Waits until the list adapter holds exactly rows entries, which covers both the first load
     * and the reload after a result.
     */
    private ListView addressList(MyShouHuoDiZhi list, int rows) throws Exception {
        ListView lv = (ListView) list.findViewById(R.id.dizhi_listview);
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
        return lv;
    }

    /** Taps row pos: UpDateDiZhi opens on that address. */
    private UpDateDiZhi edit(MyShouHuoDiZhi list, ListView lv, int pos) throws Exception {
        tapRow(lv, pos);
        return next(list, UpDateDiZhi.class);
    }

    /** Once the screen the list started for a result closes, the list gets its result code. */
    private void answer(MyShouHuoDiZhi list, Activity from) throws Exception {
        waitUntil(from::isFinishing);
        // Takes the Intent the list started for a result and feeds back the closed screen's result
        // code, with no data Intent.
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        shadowOf(list).receiveResult(started, shadowOf(from).getResultCode(), null);
    }

    @Test
    public void addressesAddEditWithTheWheelSetDefaultAndDelete() throws Exception {
        loggedIn();
        MainActivity main = main(true);
        main.findViewById(R.id.guanlidizhi).performClick();
        MyShouHuoDiZhi list = next(main, MyShouHuoDiZhi.class);
        // The signed-in user starts with two addresses.
        ListView lv = addressList(list, 2);

        list.findViewById(R.id.add_dizhi).performClick();
        AddShouHuoDiZhI add = next(list, AddShouHuoDiZhI.class);
        type(add, R.id.name, "李四");
        type(add, R.id.number, "13700000000");
        type(add, R.id.content, "科华北路 1 号");
        // chose opens the region wheels. Province 4 with its first city and district is taken into
        // the form by queren, and baocun saves it as 四川省成都市武侯区.
        add.findViewById(R.id.chose).performClick();
        ((WheelView) add.findViewById(R.id.id_province)).setCurrentItem(4);
        add.findViewById(R.id.queren).performClick();
        add.findViewById(R.id.baocun).performClick();
        answer(list, add);
        addressList(list, 3);
        assertTrue(texts(lv).contains("四川省成都市武侯区科华北路 1 号"));

        // Row 2 is the address just added.
        UpDateDiZhi up = edit(list, lv, 2);
        type(up, R.id.name, "李四四");
        up.findViewById(R.id.chose_tv).performClick();
        ((WheelView) up.findViewById(R.id.ids_district)).setCurrentItem(1);
        up.findViewById(R.id.querens_tv).performClick();
        // The chooser label joins province, city and district.
        assertEquals("北京市北京市朝阳区", text(up, R.id.chose_tv));
        ((CheckBox) up.findViewById(R.id.is_default)).setChecked(true);
        up.findViewById(R.id.save).performClick();
        answer(list, up);
        waitUntil(() -> texts(lv).startsWith("李四四|13700000000|北京市朝阳区科华北路 1 号|"));
        // Saving with is_default checked makes both an edit and a set_default request, each
        // signed.
        assertSigned(lastRequest("/address/edit").form);
        assertSigned(lastRequest("/address/set_default").form);

        up = edit(list, lv, 1); // only the province turned: the city's code is sent
        up.findViewById(R.id.chose_tv).performClick();
        ((WheelView) up.findViewById(R.id.id_province)).setCurrentItem(4);
        up.findViewById(R.id.querens_tv).performClick();
        up.findViewById(R.id.save).performClick();
        answer(list, up);
        // The street stays and the region becomes 四川省成都市.
        waitUntil(() -> texts(lv).contains("|四川省成都市东直门南大街 1 号|"));

        up = edit(list, lv, 1);
        up.findViewById(R.id.delete).performClick();
        // Delete asks for confirmation in a dialog first.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你确定删除吗", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answer(list, up);
        addressList(list, 2);
        assertFalse(texts(lv).contains("东直门"));
        assertTrue(lastRequest("/address/delete").tls);
    }

    @Test
    public void theWheelsShowEachRegionARefusedSaveStaysOpenAndARefreshedListShowsEachAddressOnce() throws Exception {
        loggedIn();
        MyShouHuoDiZhi list = Robolectric.buildActivity(MyShouHuoDiZhi.class).setup().get();
        ListView lv = addressList(list, 2);
        UpDateDiZhi up = edit(list, lv, 1);
        WheelView province = (WheelView) up.findViewById(R.id.id_province);
        up.findViewById(R.id.chose_tv).performClick();
        province.setCurrentItem(6); // 新城区 lies across the asset's 1024th byte
        up.findViewById(R.id.querens_tv).performClick();
        assertEquals("内蒙古自治区呼和浩特市新城区", text(up, R.id.chose_tv));
        // The wheels stay usable after a confirm, so a second choice needs no new tap on chose_tv.
        province.setCurrentItem(3);
        ((WheelView) up.findViewById(R.id.id_city)).setCurrentItem(2); // 东莞市: no districts
        up.findViewById(R.id.querens_tv).performClick();
        // With no districts, the label ends at the city.
        assertEquals("广东省东莞市", text(up, R.id.chose_tv));

        // deleted on another phone: the refused save keeps the screen open
        post("/address/delete", "uid", UID, "sign", SIGN, "id", up.getIntent().getStringExtra("id"));
        up.findViewById(R.id.save).performClick();
        toast("地址不存在");
        assertFalse(up.isFinishing());

        // An address added without going through the list appears after add_handler's message, and
        // the deleted one is gone: two rows, not an appended third.
        post("/address/add", "uid", UID, "sign", SIGN, "consignee", "李四", "mobile", "13700000000", "address", "东城大道 8 号", "area_id", "4419");
        MyShouHuoDiZhi.add_handler.sendEmptyMessage(0);
        waitUntil(() -> texts(lv).contains("东城大道"));
        assertEquals(2, lv.getAdapter().getCount());
        // The posted address's chooser shows province and city only, like 东莞市 above.
        assertEquals("广东省东莞市", text(edit(list, lv, 1), R.id.chose_tv));
    }

    @Test
    public void anUntouchedSaveKeepsTheRegionAndDeletingTheDefaultLeavesTheOtherAsDefault() throws Exception {
        loggedIn();
        MyShouHuoDiZhi list = Robolectric.buildActivity(MyShouHuoDiZhi.class).setup().get();
        ListView lv = addressList(list, 2);
        UpDateDiZhi up = edit(list, lv, 1);
        up.findViewById(R.id.save).performClick();
        answer(list, up);
        waitUntil(() -> texts(lv).endsWith("|上海市浦东新区世纪大道 100 号 20 楼|"));

        up = edit(list, lv, 0);
        up.findViewById(R.id.delete).performClick();
        // Row 0 is deleted, leaving one address.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answer(list, up);
        addressList(list, 1);
        Activity order = Robolectric.buildActivity(QuerenDindanActivity.class,
                new Intent(app, QuerenDindanActivity.class).putExtra("goods_id", "3")).setup().get();
        // The order screen for goods 3 shows the remaining address as its delivery detail.
        waitUntil(() -> text(order, R.id.detail).equals("上海市浦东新区世纪大道 100 号 20 楼"));
    }
}
