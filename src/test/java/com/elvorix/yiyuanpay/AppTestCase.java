/*
 * Base class for Robolectric tests of the app. Before each test it starts a fresh Backend, grants
 * the phone-state permission and gives the device an id. After each test it drains the app's
 * serial AsyncTask queue and the main looper, then stops the backend. Tests drive screens with the
 * type, click, drag and tap helpers. They wait for replies computed on worker threads with
 * waitUntil, which idles the main looper in a polling loop. lastRequest, asked and assertSigned
 * read the forms the backend recorded. post and buy write to the backend directly as another
 * client would.
 */
package com.elvorix.yiyuanpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.elvorix.yiyuanpay.entiites.NoJieXiaoEnties;
import com.elvorix.yiyuanpay.utils.SignatureTools;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.Backend;

/**
 * Runs the app under Robolectric against a fresh backend stand-in: the stand-in is the JVM's proxy,
 * the device has an id (every request sends it), and the app's requests run on real threads whose
 * results the main looper delivers while a test waits.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /** Seeded account (stubs/server/seed.json): password 123456, balance 500. */
    protected static final String UID = "10001";
    /**
     * Paired with UID as the seeded user's credentials: loggedIn stores both, and post and buy
     * send both in every form.
     */
    protected static final String SIGN = "7f3a9c21e4b8d05610001";

    /**
     * Reassigned by startBackend each test, and by tests that stop and restart it, so stopBackend
     * always stops the latest instance.
     */
    protected Backend backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(2000);
        app = RuntimeEnvironment.getApplication();
        // Without this permission the app could not read the device id set on the next line.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // This id is what the app sends as device_id; a test that sets it to null sees device_id
        // sent as an empty string.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("866000000000001");
    }

    @After
    public void stopBackend() throws Exception {
        // Requests still running hand their replies to this test's screens, not to the next test's.
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in submission order, so this no-op counts
        // the latch down only after every task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The await result is ignored, so a task still running after 60 seconds does not fail
        // teardown by itself.
        done.await(60, TimeUnit.SECONDS);
        // Delivers the finished tasks' main-thread callbacks now, while the backend is still up.
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
    }

    /** Logs the seeded user in the way the app stores a login. */
    protected void loggedIn() {
        // commit writes synchronously, so an activity built right after this call already reads
        // the login.
        prefs("uid_user").edit().putString("uid", UID).putString("sign", SIGN).commit();
        prefs("islogin").edit().putBoolean("islogin", true).commit();
    }

    /** The last form the app posted to path, waiting for it. */
    protected Backend.Request lastRequest(String path) throws Exception {
        // The app posts on a worker thread, so the recording may not exist yet when this is
        // called.
        waitUntil(() -> !backend.requests(path).isEmpty());
        List<Backend.Request> all = backend.requests(path);
        // Only the newest matching request is returned; earlier ones with the same path are
        // ignored.
        return all.get(all.size() - 1);
    }

    /** Checks that the form is signed over what it sent: every field but the signature and the nine device fields. */
    protected static void assertSigned(Map<String, String> form) {
        // Works on a copy so removing the unsigned keys leaves the caller's form intact.
        Map<String, Object> signed = new HashMap<>(form);
        for (String key : new String[] {"signature", "system", "system_version", "app_name", "app_version",
                "platform", "datetime", "device_name", "device_id", "resolution"}) {
            signed.remove(key);
        }
        // The whole form is the failure message, so a mismatch shows every field that was sent.
        assertEquals(form.toString(), SignatureTools.md5Hash(signed), form.get("signature"));
    }

    /** Each row's draw end time, which its countdown shows. */
    protected static String endTimes(ListView lv, int rows) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows; i++) {
            // Assumes the adapter holds NoJieXiaoEnties. Each end time is followed by a space,
            // including the last.
            sb.append(((NoJieXiaoEnties) lv.getAdapter().getItem(i)).getEndTime()).append(' ');
        }
        return sb.toString();
    }

    /** The draws (aid/issue) the app asked get_results for. */
    protected static Set<String> asked(Backend backend) {
        Set<String> asked = new HashSet<>();
        for (Backend.Request r : backend.requests("/activity/get_results")) {
            // For example aid "1" and issue "1" give "1/1"; the Set collapses repeated asks for
            // the same draw into one entry.
            asked.add(r.form.get("aid") + "/" + r.form.get("issue"));
        }
        return asked;
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Fills in and sends the mine tab's log-in form. */
    protected static void logIn(Activity main, String account, String password) {
        type(main, R.id.user, account);
        type(main, R.id.password, password);
        // Only sends the form; the login reply arrives later, so callers wait on its effects.
        main.findViewById(R.id.login_in).performClick();
    }

    protected SharedPreferences prefs(String name) {
        // These are the same private preference files the app itself reads and writes.
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Gives the condition 15 seconds of wall-clock time, since worker threads run in real
        // time.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs posted callbacks first, so each check sees every reply delivered so far.
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            // The deadline is checked after the condition, so a condition met exactly at the end
            // still passes; fail throws and ends the loop.
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            // The short sleep lets worker threads make progress between polls.
            Thread.sleep(20);
        }
    }

    /** The screen the given one started (waiting for it), checked to be cls. */
    protected static Intent started(Activity from, Class<?> cls) throws Exception {
        // A one-element array holds the intent because the lambda may only capture effectively
        // final locals.
        final Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so this takes the first screen
        // started since the last call.
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** The screen the given one started, created and shown. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        // setup() takes the activity through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /** A finger drag from fromY to toY on v, in ten moves. */
    protected static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Each move is 10 ms later and one tenth further along; for example, from 100 to 600
            // the moves reach 150, 200 … 600. The up event follows 20 ms after the last move.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    protected static void tapRow(ListView lv, int pos) {
        // getView with a null convertView builds a fresh row, and the row's id is passed as its
        // position.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
    }

    /** Posts a form straight to the stand-in (what another user, or the user elsewhere, did); it must succeed. */
    protected static JSONObject post(String path, String... kv) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.shop.example" + path).openConnection();
        c.setDoOutput(true);
        StringBuilder form = new StringBuilder();
        // kv alternates keys and values; an odd count throws ArrayIndexOutOfBoundsException on the
        // missing value.
        for (int i = 0; i < kv.length; i += 2) {
            // Only values are URL-encoded. For example ("uid","10001","count","3") gives
            // uid=10001&count=3.
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        c.getOutputStream().write(form.toString().getBytes("UTF-8"));
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole stream as a single token.
            JSONObject reply = new JSONObject(s.useDelimiter("\\A").next());
            // Any reply whose error is not "0" fails the test, with the reply as the message.
            assertEquals(reply.toString(), "0", reply.getString("error"));
            return reply;
        }
    }

    /** The seeded user buys count shares of an issue and pays from the balance. */
    protected static void buy(String aid, String issue, long count) throws Exception {
        JSONObject order = post("/order/activity_create", "uid", UID, "sign", SIGN, "aid", aid, "issue", issue, "count", String.valueOf(count));
        // The order_id comes from the create reply's data object, so payment must follow creation.
        post("/order/pay", "uid", UID, "sign", SIGN, "order_id", order.getJSONObject("data").getString("order_id"), "channel", "balance");
    }

    /** The texts of the shown TextViews (buttons included) under the activity's window. */
    protected static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        // Starts from the decor view, so it covers the activity's whole window but not separate
        // popup windows.
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    protected static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Texts are appended depth-first, each followed by '|'. Tests can therefore match
            // neighbouring texts as a substring such as "A|B".
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}
