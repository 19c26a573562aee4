/*
 * Wraps a pull-to-zoom page in a refresh container that never takes a drag away from it, and
 * decides on a refresh from the whole gesture instead. dispatchTouchEvent notes the finger and the
 * page's ends at ACTION_DOWN and judges the travel at ACTION_UP. The setters keep one listener per
 * end, which hasListener reports and fireListener calls.
 */
package com.elvorix.yiyuanpay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.elvorix.yiyuanpay.R;

/**
 * Pull-to-refresh container (see PullToRefreshBase) around a pull-to-zoom page, with the
 * refresh_headers/refresh_footers pair. The page keeps every drag to itself (its zoom header takes
 * the top's role), so no header is pulled into view: a release after a long enough pull down at the
 * page's top, or up at its bottom, starts that end's refresh.
 */
public class PullToRefreshNoTopView extends PullToRefreshBase {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshNoTopView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshNoTopView view);
    }

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;
    private float mDownY;
    private boolean mTopAtDown, mBottomAtDown;

    public PullToRefreshNoTopView(Context context) {
        this(context, null);
    }

    public PullToRefreshNoTopView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.refresh_headers, R.layout.refresh_footers);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mOnFooterRefreshListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // dispatchTouchEvent runs before any child gets the event, so these checks see the gesture
        // even while the page consumes it. An ACTION_CANCEL ends the gesture with no refresh.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mTopAtDown = childAtEnd(true);
            mBottomAtDown = childAtEnd(false);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - mDownY;
            // The page must be at that end both at the press and at the release, so a drag that
            // scrolls up to the top does not count. With edgeHeight(true) at 60 px, a 130 px pull
            // down fires and a 110 px one does not.
            if (dy > 2 * edgeHeight(true) && mTopAtDown && childAtEnd(true)) {
                refreshFrom(true);
            } else if (-dy > 2 * edgeHeight(false) && mBottomAtDown && childAtEnd(false)) {
                refreshFrom(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    protected boolean hasListener(boolean header) {
        return header ? mOnHeaderRefreshListener != null : mOnFooterRefreshListener != null;
    }

    @Override
    protected void fireListener(boolean header) {
        if (header) {
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        } else {
            mOnFooterRefreshListener.onFooterRefresh(this);
        }
    }
}
