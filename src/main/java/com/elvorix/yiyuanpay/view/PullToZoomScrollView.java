/*
 * Turns a downward drag at scroll position 0 into a taller header. onTouchEvent records the start
 * on the first such move and picks a height on each move, and setHeaderHeight applies it. An
 * mStartY of -1 means no stretch is running.
 */
package com.elvorix.yiyuanpay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * CustomScrollViewForViewPager whose header (the one given to listenerFlowViewScrollState)
 * stretches when the page is pulled down at its top, by half the pull, and springs back to its
 * own height when released or scrolled.
 */
public class PullToZoomScrollView extends CustomScrollViewForViewPager {
    private float mStartY = -1;
    private int mHeaderHeight, mLayoutHeight;

    public PullToZoomScrollView(Context context) {
        super(context);
    }

    public PullToZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mHeader != null && ev.getActionMasked() == MotionEvent.ACTION_MOVE && getScrollY() == 0) {
            // The start is taken on the first move at the top, not at ACTION_DOWN, so a drag that
            // scrolls up to the top stretches only from that point.
            if (mStartY < 0) {
                mStartY = ev.getY();
                mHeaderHeight = mHeader.getHeight();
                mLayoutHeight = mHeader.getLayoutParams().height;
            }
            // A 300 px header dragged 80 px down becomes 340 px. Consuming the move keeps the
            // scroll view from scrolling as well.
            int stretch = (int) ((ev.getY() - mStartY) / 2);
            setHeaderHeight(stretch > 0 ? mHeaderHeight + stretch : mLayoutHeight);
            if (stretch > 0) {
                return true;
            }
        } else if (mStartY >= 0) {
            setHeaderHeight(mLayoutHeight);
            mStartY = -1;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            mHeader.requestLayout();
        }
    }
}
