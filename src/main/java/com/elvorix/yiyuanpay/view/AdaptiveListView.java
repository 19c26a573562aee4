/*
 * Behaves as a ListView except when measuring: the height spec is replaced with a very large
 * AT_MOST bound, so the list sizes itself to all its rows.
 */
package com.elvorix.yiyuanpay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView shown at its full height inside a scrolling page.
 */
public class AdaptiveListView extends ListView {

    public AdaptiveListView(Context context) {
        super(context);
    }

    public AdaptiveListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Measures to the height of all its rows, so it can sit inside a scrolling parent. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by two fits the size below the two mode bits of a MeasureSpec; an
        // unshifted MAX_VALUE would spill into the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
