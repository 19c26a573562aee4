/*
 * ScrollView that reports scrolling in three ways: it forwards raw offsets to a
 * ScrollChangeListener, turns the header view's position into a 0 to 255 alpha for an
 * AlphaListener, and, after startScrollerTask, polls the scroll position until it stops moving,
 * then calls OnScrollStoppedListener. The alpha path runs only once setHeaderView and
 * addAlphaListener have both been called.
 */
package com.elvorix.yiyuanpay.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.elvorix.yiyuanpay.listenr.AlphaListener;
import com.elvorix.yiyuanpay.utils.ExtendUtils;

public class ScrollChangeView extends ScrollView
{
    private static final String TAG = "MyScrollView";
    private ScrollChangeListener mListener;

    private Activity mContext;
    private View mHeaderView;
    private AlphaListener mAlphaListener;
    private int initialPosition;

    /**
     * Polling interval in milliseconds for stop detection.
     */
    private int newCheck = 100;
    public interface OnScrollStoppedListener{
        void onScrollStopped();
    }

    private OnScrollStoppedListener onScrollStoppedListener;


    public ScrollChangeView(Context context)
    {
        super(context);
    }

    public ScrollChangeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Compares the current scroll offset with the one saved at the previous check. If it is
        // unchanged, the runnable calls the stop listener once and stops reposting; otherwise it
        // saves the new offset and checks again newCheck ms later. Example: started at 300, a
        // check at 340 reposts, and a later check still at 340 fires onScrollStopped.
        runnable = new Runnable() {
            public void run() {
                int newPosition = getScrollY();
                if (initialPosition - newPosition == 0) {//has stopped

                    if (onScrollStoppedListener != null) {

                        onScrollStoppedListener.onScrollStopped();
                    }
                } else {
                    initialPosition = getScrollY();
                    ScrollChangeView.this.postDelayed(runnable, newCheck);
                }
            }
        };
    }

    public ScrollChangeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setHeaderView(Activity context, View headerView)
    {
        mContext = context;
        mHeaderView = headerView;
    }

    public void addScrollChangeListener(ScrollChangeListener scrollChangeListener)
    {
        mListener = scrollChangeListener;
    }

    public void addAlphaListener(AlphaListener alphaListener)
    {
        mAlphaListener = alphaListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null)
        {
            mListener.onScrollChanged(l, t, oldl, oldt);
        }
        if (mHeaderView != null && mAlphaListener != null && mContext != null)
        {
            int[] location = new int[2];
            mHeaderView.getLocationInWindow(location);
            // The header's window y minus the status bar height, negated, is how far the header
            // has moved above the status bar's bottom edge. Example: status bar 60 and header top
            // at -40 give 100, so a 200px header yields ratio 0.5 and alpha 127. Values below 0
            // clamp to 0 and values past the header height clamp to 255. A zero-height header
            // gives 0/0, which casts to alpha 0.
            int yValue = -(location[1] - ExtendUtils.getStatusBarHeight(mContext));
            int headerHeight = mHeaderView.getHeight();
            float ratio = (float) Math.min(Math.max(yValue, 0), headerHeight) / headerHeight;
            int newAlpha = (int) (ratio * 255);
            mAlphaListener.onScrollAlpha(newAlpha);
        }
    }


    public void setOnScrollStoppedListener(ScrollChangeView.OnScrollStoppedListener listener){
        onScrollStoppedListener = listener;
    }

    private Runnable runnable;

    public void startScrollerTask(){

        initialPosition = getScrollY();
        ScrollChangeView.this.postDelayed(runnable, newCheck);
    }
    //用于回调监听的接口
    public interface ScrollChangeListener
    {
        void onScrollChanged(int l, int t, int olx, int oldt);
    }
}
