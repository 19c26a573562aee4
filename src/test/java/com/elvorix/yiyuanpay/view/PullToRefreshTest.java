/*
 * Exercises the pull-to-refresh containers with synthetic touch drags. Each test puts a child into
 * a container, makes the container the activity's content, and counts listener calls in calls:
 * index 0 for header refreshes, 1 for footer. drag() replays a down, ten moves and an up so the
 * container sees a steady pull. The tests pin that a pull fires once until refresh is completed,
 * that a short pull does not fire, and which containers yield to a child that disallows
 * interception.
 */
package com.elvorix.yiyuanpay.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvorix.yiyuanpay.activity.TextaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pulling a container's header down or footer up calls its listener; the lists rest on this. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {
    private final Activity activity = Robolectric.buildActivity(TextaActivity.class).setup().get();
    /**
     * JUnit makes a new instance for each test, so both counts start at zero every time.
     */
    private final int[] calls = new int[2];

    private void show(ViewGroup container, View child) {
        container.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(container);
        // Idling runs the posted layout work before the first drag touches the container.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten evenly spaced moves 10 ms apart; from 100 to 600 the y values step 150, 200, …
            // 600.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        // The up comes at the end point 20 ms after the last move and ends the drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullingAListsEndsCallsTheListeners() {
        PullToRefreshViews view = new PullToRefreshViews(activity, null);
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        view.setOnHeaderRefreshListener(v -> calls[0]++);
        view.setOnFooterRefreshListener(v -> calls[1]++);
        show(view, list);

        drag(view, 100, 600);
        assertEquals(1, calls[0]);
        // A second pull before the first refresh is completed does not call the listener again.
        drag(view, 100, 600); // still refreshing: no second call
        assertEquals(1, calls[0]);
        view.onHeaderRefreshComplete();
        // Completing twice in a row must not break the next pull.
        view.onHeaderRefreshComplete(); // harmless when nothing runs
        drag(view, 600, 100);
        assertEquals(1, calls[1]);
        // A 30-pixel pull is too short to trigger, so the header count stays at one.
        drag(view, 100, 130); // a short pull springs back
        assertEquals(1, calls[0]);
    }

    @Test
    public void aChildThatKeepsItsDragsBlocksThePullButNotTheNoTopView() {
        PullToRefreshView plain = new PullToRefreshView(activity, null);
        plain.setOnHeaderRefreshListener(v -> calls[0]++);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(new TextView(activity));
        scroll.setOnTouchListener((v, e) -> {
            // The child asks the container not to intercept for the whole drag and releases on up,
            // as a scrolling child does.
            plain.requestDisallowInterceptTouchEvent(e.getAction() != MotionEvent.ACTION_UP);
            return false;
        });
        show(plain, scroll);
        drag(plain, 100, 600);
        // PullToRefreshView honours the request, so the pull never reaches its listener.
        assertEquals(0, calls[0]);

        // UserDetailActivity's page does the same to its PullToRefreshNoTopView
        PullToRefreshNoTopView noTop = new PullToRefreshNoTopView(activity, null);
        noTop.setOnHeaderRefreshListener(v -> calls[1]++);
        ScrollView page = new ScrollView(activity);
        page.addView(new TextView(activity));
        page.setOnTouchListener((v, e) -> {
            noTop.requestDisallowInterceptTouchEvent(e.getAction() != MotionEvent.ACTION_UP);
            return false;
        });
        show(noTop, page);
        drag(noTop, 100, 600);
        // PullToRefreshNoTopView still fires its header listener under the same request.
        assertEquals(1, calls[1]);
    }
}
