/*
 * A HorizontalScrollView with only the two standard view constructors and no changed behaviour.
 */
package com.elvorix.yiyuanpay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Row of items that scrolls sideways.
 */
public class HorizontalListView extends HorizontalScrollView {

    public HorizontalListView(Context context) {
        super(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
