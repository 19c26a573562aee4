/*
 * Runs the app end to end under Robolectric: it builds MainActivity, follows the intent that start
 * fires to the guide, and prints the guide's text. It then clicks through to a new MainActivity
 * and prints the home tab once its hot grid has items.
 */
package com.elvorix.yiyuanpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elvorix.yiyuanpay.activity.MainActivity;
import com.elvorix.yiyuanpay.navigationactivity.GuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start (README): the backend stand-in plus the launcher, MainActivity, under
 * Robolectric as the host. Prints what the first screen (the guide, on a first start) shows, then
 * enters the app and prints the home tab once its lists have loaded. Not part of the test run.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On a first start MainActivity opens the guide instead of home, and the next started
        // intent is that guide, so it is built as the first screen.
        Intent guide = shadowOf(main).getNextStartedActivity();
        Activity first = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        waitUntil(() -> texts(first).length() > 0);
        System.out.println("[app] first screen: " + texts(first));

        first.findViewById(R.id.into).performClick();
        Intent back = shadowOf(first).getNextStartedActivity();
        final Activity home = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        waitUntil(() -> home.findViewById(R.id.gridview_hot) != null
                && ((android.widget.GridView) home.findViewById(R.id.gridview_hot)).getCount() > 0);
        System.out.println("[app] home: " + texts(home));
    }
}
