/*
 * Turns how far a header view has scrolled up past the status bar into an alpha from 0 to 255. On
 * every list scroll it passes that value to a registered AlphaListener.
 */
package com.elvorix.yiyuanpay.listenr;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

import com.elvorix.yiyuanpay.utils.ExtendUtils;

public class TitleViewAlphaListener implements AbsListView.OnScrollListener {

    private Activity mContext;
    private View mHeaderView;
    private AlphaListener mSetAlpha;

    /**
     * Must be called before scrolling has any effect; while the header is null, onScroll does
     * nothing.
     */
    public void setTitleView(Activity context, View headerView){
        mContext = context;
        mHeaderView = headerView;
    }

    public void addAlphaListener(AlphaListener setAlpha){
        mSetAlpha = setAlpha;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    /**
     * Example: header top at window y -60, status bar 40 and height 200 give a scrolled distance
     * of 100, a ratio of 0.5 and an alpha of 127. A zero-height header gives a NaN ratio, which
     * casts to 0.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(mHeaderView != null){
            //获取 目标View 在窗口中的坐标
            int[] location = new int[2];
            mHeaderView.getLocationInWindow(location);

            //y 轴坐标-状态栏高度，即图片头部在y轴上的偏移量
            int yValue = location[1] - ExtendUtils.getStatusBarHeight(mContext);

            //取反，获取向上滑动的距离
            yValue = -yValue;

            //获取headerView的高度
            int headerHeight = mHeaderView.getHeight();

            //取范围内距离,顶部ratio=0，底部ratio=1
            float ratio = (float)Math.min(Math.max(yValue, 0), headerHeight) / headerHeight;

            //取不透明范围内的alpha值[0，255]
            int newAlpha = (int) (255 * ratio);
            if(mSetAlpha != null){
                mSetAlpha.onScrollAlpha(newAlpha);
            }
        }
    }
}
