/*
 * A plain ScrollView with the two standard constructors; onTurnListener declares one no-argument
 * callback, and this class never calls it.
 */
package com.elvorix.yiyuanpay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView of a personal page; onTurnListener is what a page implements to turn its header
 * picture.
 */
public class PersonalScrollView extends ScrollView {

    public interface onTurnListener {
        void onTurn();
    }

    public PersonalScrollView(Context context) {
        super(context);
    }

    public PersonalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
