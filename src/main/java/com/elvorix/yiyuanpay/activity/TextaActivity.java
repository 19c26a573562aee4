/*
 * Declares an activity with no members, so it has only the behavior it inherits from Activity.
 */
package com.elvorix.yiyuanpay.activity;

import android.app.Activity;

public class TextaActivity extends Activity {
}
