/*
 * Drives the purchase flows through the real activities on Robolectric against the backend that
 * the AppTestCase base runs. It covers joining an item for shares and paying from the balance or
 * through WXAPIFactory, and buying an item whole through the confirm, address and final-pay pages.
 * The helpers chain the screens in the order a user would: join opens the share order from a
 * detail page, confirm reaches the whole-item confirm page, type edits its quantity, and dialog
 * waits for the alert that reports a payment. Each test checks both what the pages show and what
 * the backend holds afterwards, such as the balance, the remaining counts and the order list.
 * WXAPIFactory's pay answer is shared static state, so a test that changes it puts it back.
 */
package com.elvorix.yiyuanpay;

import static com.elvorix.yiyuanpay.ItemJobsTest.IPHONE;
import static com.elvorix.yiyuanpay.ItemJobsTest.KINDLE;
import static com.elvorix.yiyuanpay.ItemJobsTest.click;
import static com.elvorix.yiyuanpay.ItemJobsTest.detail;
import static com.elvorix.yiyuanpay.ItemJobsTest.grid;
import static com.elvorix.yiyuanpay.ItemJobsTest.home;
import static com.elvorix.yiyuanpay.ItemJobsTest.tap;
import static com.elvorix.yiyuanpay.ItemJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elvorix.yiyuanpay.activity.MainActivity;
import com.elvorix.yiyuanpay.commodity.ChoseAddressActivity;
import com.elvorix.yiyuanpay.commodity.DinDanListingActivity;
import com.elvorix.yiyuanpay.commodity.FinalPayActivity;
import com.elvorix.yiyuanpay.commodity.JoinDetailActivity;
import com.elvorix.yiyuanpay.commodity.NoBuyDetailActivity;
import com.elvorix.yiyuanpay.commodity.PayActivity;
import com.elvorix.yiyuanpay.commodity.QuerenDindanActivity;
import com.elvorix.yiyuanpay.minefragmentactivity.AddShouHuoDiZhI;
import com.elvorix.yiyuanpay.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Paying for shares and buying an item whole. */
public class PurchaseJobsTest extends AppTestCase {

    /** The share order of the item's default count, from its detail page's 立即参与. */
    private static PayActivity join(Activity detail) throws Exception {
        // The join button opens a popup for the count, and confirming its ok with the default
        // count is what starts the PayActivity that next picks up.
        click(detail, R.id.li_join);
        // The count popup is reached through the application shadow's latest popup window.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.ok);
        return next(detail, PayActivity.class);
    }

    /**
     * The payment dialog appears only after the order's reply comes back, so this polls until the
     * latest alert dialog exists and is showing instead of reading it at once.
     */
    private static AlertDialog dialog() throws Exception {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void payingFromTheBalanceTurnsTheOrderIntoLuckyCodes() throws Exception {
        loggedIn();
        NoBuyDetailActivity d = detail(this, IPHONE);
        PayActivity pay = join(d);
        // Creating a second pending order after the pay page opened checks that the page goes on
        // paying its own ten-share order, not the newest one.
        post("/order/activity_create", "uid", UID, "sign", SIGN, "aid", "7", "issue", "1", "count", "5"); // a later pending order
        // ten shares, five off with the new-user red packet
        assertEquals("￥10", text(pay, R.id.order_money));
        // Ten shares at ￥10 less the five-yuan red packet leave ￥5.0 to pay.
        assertEquals("￥5.0", text(pay, R.id.yuan));
        click(pay, R.id.finnaly_pay);
        String codes = shadowOf(dialog()).getMessage().toString();
        // The dialog's message lists the lucky codes after a prefix; stripping the prefix and
        // splitting on spaces must give one code per share, ten here.
        assertEquals(10, codes.replace("云购码：", "").trim().split(" ").length);
        // Only the ￥5.0 left after the red packet comes off the balance, and the balance must then
        // read 495.
        assertEquals(495, backend.balance(UID));

        // Opening the detail page anew reloads its counts and join records from the backend.
        NoBuyDetailActivity again = detail(this, IPHONE);
        assertEquals("30", text(again, R.id.count_info));
        ListView records = (ListView) again.findViewById(R.id.listview);
        // The join records now number four, and the fourth (index 3) is this ten-share join.
        assertEquals(4, records.getAdapter().getCount());
        assertEquals("参与了10人次", text(records.getAdapter().getView(3, null, records), R.id.count));
    }

    @Test
    public void aWeChatPaymentStaysUnpaidUnlessWeChatSaysPaid() throws Exception {
        loggedIn();
        NoBuyDetailActivity d = detail(this, IPHONE);
        PayActivity pay = join(d);
        ListView types = (ListView) pay.findViewById(R.id.listview_type);
        // Position 1 of the payment-type list picks the second way to pay, which the next steps
        // show goes through WXPayEntryActivity.
        types.performItemClick(null, 1, 1);
        click(pay, R.id.finnaly_pay);
        WXPayEntryActivity wx = next(pay, WXPayEntryActivity.class);
        // Under the pay answer in force here the entry page toasts a cancel and finishes, and the
        // remaining count stays at 6713, so nothing was paid.
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertTrue(wx.isFinishing());
        assertEquals("剩余6713", text(detail(this, IPHONE), R.id.now_count));

        // With answer 0 the same button pays; the finally restores -2 so that a failing step
        // cannot leave later tests with a paying answer.
        WXAPIFactory.setPayAnswer(0);
        try {
            click(pay, R.id.finnaly_pay);
            next(pay, WXPayEntryActivity.class);
        } finally {
            WXAPIFactory.setPayAnswer(-2);
        }
        AlertDialog box = dialog();
        assertTrue(shadowOf(box).getTitle().toString().startsWith("支付成功，云购码 "));
        // The dialog's negative button leads back to MainActivity, and idling the main looper lets
        // the click's posted work start it.
        box.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        // The ten paid shares bring the remaining count from 6713 to 6703.
        assertEquals("剩余6703", text(detail(this, IPHONE), R.id.now_count));
    }

    /** The confirm page of the item sold whole, from its page's 全部购买. */
    private QuerenDindanActivity confirm() throws Exception {
        Activity main = home(this);
        JoinDetailActivity j = tap(main, grid(main), KINDLE, JoinDetailActivity.class);
        // Waiting for the title makes sure the item has loaded before all_buy is clicked.
        waitUntil(() -> text(j, R.id.titles).length() > 0);
        click(j, R.id.all_buy);
        QuerenDindanActivity q = next(j, QuerenDindanActivity.class);
        waitUntil(() -> text(q, R.id.title).length() > 0);
        return q;
    }

    /** Types count into the quantity field as a key press would leave it. */
    private static void type(Activity a, String count) {
        EditText input = (EditText) a.findViewById(R.id.input);
        input.setText(count);
        // The key code is built from the last digit typed: for "3", KEYCODE_0 + '3' - '0' gives
        // KEYCODE_3, the key-up a keyboard sends after the text changed.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0 + count.charAt(count.length() - 1) - '0'));
        // Idling runs whatever the key handling posted, so the total is updated before the caller
        // reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void buyingTheWholeItemConfirmsTheOrderThenOpensItsPayment() throws Exception {
        loggedIn();
        QuerenDindanActivity q = confirm();
        assertEquals(KINDLE, text(q, R.id.title));
        assertEquals("王小明", text(q, R.id.name));
        assertEquals("满100减10", text(q, R.id.full));
        // The voucher takes ￥10 off, so one unit at 558 shows ￥548.
        assertEquals("￥10", text(q, R.id.discount));
        assertEquals("￥548", text(q, R.id.finally_money));
        click(q, R.id.add);
        // Two units: 2 × 558 − 10 = 1106.0.
        assertEquals("1106.0", text(q, R.id.finally_money));
        click(q, R.id.reduce);
        // Reducing twice from two stops at one, because the quantity never goes below 1.
        click(q, R.id.reduce);
        assertEquals("1", text(q, R.id.input));
        type(q, "3");
        // Three units typed in: 3 × 558 − 10 = 1664.0.
        assertEquals("1664.0", text(q, R.id.finally_money));

        // another of the user's addresses
        click(q, R.id.address_detail);
        // The chooser is built from the intent the confirm page started, and its result is fed
        // back by hand, because Robolectric does not run the started activity by itself.
        Intent chose = started(q, ChoseAddressActivity.class);
        Activity c = Robolectric.buildActivity(ChoseAddressActivity.class, chose).setup().get();
        ListView list = (ListView) c.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null);
        // Position 1 picks the user's second address.
        list.performItemClick(null, 1, 1);
        shadowOf(q).receiveResult(chose, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertTrue(text(q, R.id.detail).endsWith("世纪大道 100 号 20 楼"));

        click(q, R.id.pay);
        FinalPayActivity f = next(q, FinalPayActivity.class);
        assertEquals("￥1664.0", text(f, R.id.price));
        // The order is created over TLS, and both order requests carry the user's signature.
        assertTrue(lastRequest("/order/order_create").tls);
        assertSigned(lastRequest("/order/order_create").form); // the voucher's id too
        assertSigned(lastRequest("/order/order_step").form);
        assertTrue(text(f, R.id.detail).endsWith("世纪大道 100 号 20 楼"));
        click(f, R.id.pay);
        // Paying from the balance is refused with a toast, yet the order already exists.
        waitUntil(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        // the order asks what the page showed
        Activity orders = Robolectric.buildActivity(DinDanListingActivity.class).setup().get();
        waitUntil(() -> texts(orders).contains(KINDLE));
        // The order list row carries 1664, the total the confirm page showed for three units.
        assertTrue(texts(orders).contains("|1664|"));
    }

    @Test
    public void withoutAnAddressTheBuyerAddsOneOnTheWay() throws Exception {
        // User 10003 has no saved address and no voucher, as the next two checks show.
        prefs("uid_user").edit().putString("uid", "10003").putString("sign", "9d41f6a0c3e7b25810003").commit();
        QuerenDindanActivity q = confirm();
        assertEquals(View.VISIBLE, q.findViewById(R.id.add_address).getVisibility());
        assertEquals(View.GONE, q.findViewById(R.id.redpage_ll).getVisibility());
        click(q, R.id.pay);
        // Paying without an address is stopped with a toast before any order page opens.
        waitUntil(() -> "请选择收货地址".equals(ShadowToast.getTextOfLatestToast()));
        type(q, "2");
        // Without the voucher, two units cost the full 2 × 558 = 1116.0.
        assertEquals("1116.0", text(q, R.id.finally_money));

        click(q, R.id.add_address);
        Intent add = started(q, AddShouHuoDiZhI.class);
        assertEquals("保存并使用", add.getStringExtra("baocun"));
        AddShouHuoDiZhI a = Robolectric.buildActivity(AddShouHuoDiZhI.class, add).setup().get();
        ((EditText) a.findViewById(R.id.name)).setText("王老五");
        ((EditText) a.findViewById(R.id.number)).setText("13800000003");
        ((EditText) a.findViewById(R.id.content)).setText("人民南路 1 号");
        click(a, R.id.chose);
        click(a, R.id.queren);
        // The page finishes only once the save went through, and waitUntil waits for that before
        // its result is read.
        click(a, R.id.baocun);
        waitUntil(a::isFinishing);
        // Feeding the result back makes the confirm page take the new address, which fills the
        // name and hides add_address.
        shadowOf(q).receiveResult(add, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        waitUntil(() -> "王老五".equals(text(q, R.id.name)));
        assertEquals(View.GONE, q.findViewById(R.id.add_address).getVisibility());

        click(q, R.id.pay);
        FinalPayActivity f = next(q, FinalPayActivity.class);
        assertEquals("王老五", text(f, R.id.name));
        // The final pay page carries over the address that was just added.
        assertTrue(text(f, R.id.detail).endsWith("人民南路 1 号"));
    }

    @Test
    public void aRefusedConfirmPageShowsWhy() throws Exception {
        // With this sign the confirm page's load is refused, and the page shows the login toast
        // instead of the order.
        prefs("uid_user").edit().putString("uid", UID).putString("sign", "expired").commit();
        Activity main = home(this);
        JoinDetailActivity j = tap(main, grid(main), KINDLE, JoinDetailActivity.class);
        click(j, R.id.all_buy);
        next(j, QuerenDindanActivity.class);
        waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
