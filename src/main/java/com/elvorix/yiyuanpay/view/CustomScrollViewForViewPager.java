/*
 * Combines two separate behaviours: touch interception that skips sideways moves, and a visibility
 * switch for the floating view that is recomputed on every scroll change. The switch compares
 * getScrollY with the header's bottom offset within the scroll content, so the header need not be
 * a direct child.
 */
package com.elvorix.yiyuanpay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

/**
 * Vertical ScrollView that leaves mostly sideways drags to its children (pagers, carousels), and
 * that can show a floating copy of a bar once the page is scrolled past a header
 * (listenerFlowViewScrollState).
 */
public class CustomScrollViewForViewPager extends ScrollView {
    /**
     * Set only by listenerFlowViewScrollState, and read only when mFlowView is set.
     */
    View mHeader;
    private View mFlowView;
    private float mDownX, mDownY;

    public CustomScrollViewForViewPager(Context context) {
        super(context);
    }

    public CustomScrollViewForViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * flowView is shown while the scroll position is past header's bottom edge, and hidden
     * (GONE) while header's bottom is still in view.
     */
    public void listenerFlowViewScrollState(View header, View flowView) {
        mHeader = header;
        mFlowView = flowView;
        updateFlowView();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateFlowView();
    }

    private void updateFlowView() {
        if (mFlowView == null) {
            return;
        }
        // The header's bottom within the scrolled content.
        int bottom = mHeader.getBottom();
        // Adds the top of each ancestor up to this view, turning the header's bottom into an
        // offset in the scroll content; for example, bottom 300 inside a container at top 120
        // gives 420.
        for (ViewParent p = mHeader.getParent(); p instanceof View && p != this; p = p.getParent()) {
            bottom += ((View) p).getTop();
        }
        // A header with height 0, such as one not yet laid out, keeps the floating view hidden.
        boolean past = mHeader.getHeight() > 0 && getScrollY() >= bottom;
        mFlowView.setVisibility(past ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Keeps the down point so later moves can be compared with it.
            mDownX = ev.getX();
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
            // Returning false for a mostly sideways move leaves the event with the child. Ties and
            // vertical moves are decided by ScrollView's own rule.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
