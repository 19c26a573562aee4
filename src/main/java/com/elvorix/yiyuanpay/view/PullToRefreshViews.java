/*
 * Pull-to-refresh container using the plural header and footer layouts, with listeners typed on
 * this class. Each setter replaces the single listener for its end.
 */
package com.elvorix.yiyuanpay.view;

import android.content.Context;
import android.util.AttributeSet;

import com.elvorix.yiyuanpay.R;

/**
 * Pull-to-refresh container (see PullToRefreshBase) with the refresh_headers/refresh_footers pair.
 */
public class PullToRefreshViews extends PullToRefreshBase {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshViews view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshViews view);
    }

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public PullToRefreshViews(Context context) {
        this(context, null);
    }

    public PullToRefreshViews(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.refresh_headers, R.layout.refresh_footers);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mOnFooterRefreshListener = listener;
    }

    @Override
    protected boolean hasListener(boolean header) {
        // Answers for the top end when header is true and for the bottom end otherwise; a null
        // listener counts as none.
        return header ? mOnHeaderRefreshListener != null : mOnFooterRefreshListener != null;
    }

    @Override
    protected void fireListener(boolean header) {
        if (header) {
            // Needs the listener of the chosen end to be set, since the field is called directly;
            // hasListener(header) tells whether it is.
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        } else {
            mOnFooterRefreshListener.onFooterRefresh(this);
        }
    }
}
