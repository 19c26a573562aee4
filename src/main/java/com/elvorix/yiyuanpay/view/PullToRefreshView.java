/*
 * Pull-to-refresh container whose two refresh callbacks are typed on this class. Each setter
 * replaces the one listener for its end, hasListener reports whether that end has one, and
 * fireListener hands this view to it. The labelled onHeaderRefreshComplete sets the last-updated
 * text before the plain onHeaderRefreshComplete runs.
 */
package com.elvorix.yiyuanpay.view;

import android.content.Context;
import android.util.AttributeSet;

import com.elvorix.yiyuanpay.R;

/**
 * Pull-to-refresh container (see PullToRefreshBase) with the refresh_header/refresh_footer pair; it can
 * also show the last refresh time under the header label.
 */
public class PullToRefreshView extends PullToRefreshBase {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.refresh_header, R.layout.refresh_footer);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mOnFooterRefreshListener = listener;
    }

    /** Ends a running header refresh, first showing lastUpdated under the header label. */
    public void onHeaderRefreshComplete(CharSequence lastUpdated) {
        setLastUpdated(lastUpdated);
        onHeaderRefreshComplete();
    }

    @Override
    protected boolean hasListener(boolean header) {
        // A true header asks about the top end and false about the bottom. Setting a listener to
        // null turns that end's answer back to false.
        return header ? mOnHeaderRefreshListener != null : mOnFooterRefreshListener != null;
    }

    @Override
    protected void fireListener(boolean header) {
        // Needs the listener of that end to be set, as hasListener(header) reports.
        if (header) {
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        } else {
            mOnFooterRefreshListener.onFooterRefresh(this);
        }
    }
}
