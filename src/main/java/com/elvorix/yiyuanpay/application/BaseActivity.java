package com.elvorix.yiyuanpay.application;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's activities: a support FragmentActivity, so they can host support fragments.
 */
public class BaseActivity extends FragmentActivity {
}
