/*
 * Pull-to-refresh container whose listeners are typed on this class. The setters keep one listener
 * per end; hasListener answers whether an end has one, and fireListener calls it with this view.
 */
package com.elvorix.yiyuanpay.view;

import android.content.Context;
import android.util.AttributeSet;

import com.elvorix.yiyuanpay.R;

/**
 * Pull-to-refresh container (see PullToRefreshBase) of the goods detail pages, with the
 * refresh_header/refresh_footer pair; without a footer listener it loads no more.
 */
public class PullToRefreshView_no_more extends PullToRefreshBase {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView_no_more view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView_no_more view);
    }

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public PullToRefreshView_no_more(Context context) {
        this(context, null);
    }

    public PullToRefreshView_no_more(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.refresh_header, R.layout.refresh_footer);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mOnFooterRefreshListener = listener;
    }

    @Override
    protected boolean hasListener(boolean header) {
        // A true header means the top end. Setting a listener to null makes that end answer false
        // again.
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
