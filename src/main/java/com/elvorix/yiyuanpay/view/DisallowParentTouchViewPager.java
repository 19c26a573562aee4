/*
 * Works entirely in dispatchTouchEvent, before ViewPager sees the event. Parent interception is
 * blocked on down, the drag's direction is judged once per gesture, and the block is lifted when
 * the gesture ends. The event itself is always passed on unchanged.
 */
package com.elvorix.yiyuanpay.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager that asks its parents not to intercept while it is touched, so a sideways swipe is
 * not taken by the scrolling page around it. A drag that turns out mostly vertical is handed
 * back to the parents.
 */
public class DisallowParentTouchViewPager extends ViewPager {
    private final int mTouchSlop;
    private float mDownX, mDownY;
    /**
     * Whether the first move past the slop has been judged; reset on each down, so later moves in
     * the same gesture cannot change the decision.
     */
    private boolean mDecided;

    public DisallowParentTouchViewPager(Context context) {
        this(context, null);
    }

    public DisallowParentTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDecided = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX), dy = Math.abs(ev.getY() - mDownY);
                if (!mDecided && (dx > mTouchSlop || dy > mTouchSlop)) {
                    mDecided = true;
                    // A tie keeps the block, so an exactly diagonal drag stays with the pager.
                    if (dy > dx) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifts the block so the next gesture starts with the parent able to intercept
                // again.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
