/*
 * Keeps labels and values in two lists that are set separately, and draws both in one pass.
 * onMeasure asks for a fixed width per slot and a fixed height. onDraw splits the actual width
 * into equal slots and draws a grid line, a label and a point in each. The number of slots is the
 * longer list's size, so extra labels get no point and extra values get no label.
 * setBottomTextList requests a layout because it can change the width; setDataList only redraws.
 */
package com.elvorix.yiyuanpay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Line chart of one series: a point for each value, joined in order, its value written above it
 * and its label (setBottomTextList) below on the x axis. Values are scaled from 0 (or the
 * lowest value, if negative) to the highest. Each label gets a fixed width, so a long series
 * asks for more width than the screen (for a horizontally scrolling parent).
 */
public class LineView extends View {
    /**
     * Width of one slot and the total height, in dp; multiplied by mDp to get px.
     */
    private static final int STEP_DP = 60, HEIGHT_DP = 220;
    private final ArrayList<String> mBottomTexts = new ArrayList<String>();
    private final ArrayList<Integer> mData = new ArrayList<Integer>();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Display density, in px per dp.
     */
    private final float mDp;

    public LineView(Context context) {
        this(context, null);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDp = getResources().getDisplayMetrics().density;
        mLinePaint.setColor(Color.parseColor("#E8383D"));
        mLinePaint.setStrokeWidth(2 * mDp);
        mAxisPaint.setColor(Color.parseColor("#DDDDDD"));
        mAxisPaint.setStrokeWidth(mDp);
        mTextPaint.setColor(Color.parseColor("#666666"));
        mTextPaint.setTextSize(11 * mDp);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The x-axis labels, one for each value. */
    public void setBottomTextList(ArrayList<String> bottomTextList) {
        mBottomTexts.clear();
        mBottomTexts.addAll(bottomTextList);
        requestLayout();
        invalidate();
    }

    /** The values, in the order of the labels. */
    public void setDataList(ArrayList<Integer> dataList) {
        mData.clear();
        mData.addAll(dataList);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, 7 labels at density 2 ask for 7 * 60 * 2 = 840 px plus padding; an AT_MOST
        // spec can shrink this.
        int width = (int) (Math.max(mBottomTexts.size(), mData.size()) * STEP_DP * mDp) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize((int) (HEIGHT_DP * mDp), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = Math.max(mBottomTexts.size(), mData.size());
        if (count == 0) {
            return;
        }
        // step divides the width actually given, which may differ from the width requested in
        // onMeasure.
        float left = getPaddingLeft(), step = (getWidth() - left - getPaddingRight()) / count;
        // Leaves 24 dp above for the value texts and 28 dp below for the labels.
        float top = getPaddingTop() + 24 * mDp, bottom = getHeight() - getPaddingBottom() - 28 * mDp;
        canvas.drawLine(left, bottom, getWidth() - getPaddingRight(), bottom, mAxisPaint);
        // min starts at 0 and max at 1, so the range always includes 0 and is never empty, even
        // for all-zero data; values 3, 8 and 5 scale over 0..8.
        int min = 0, max = 1;
        for (int value : mData) {
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        float prevX = 0, prevY = 0;
        for (int i = 0; i < count; i++) {
            float x = left + step * i + step / 2;
            canvas.drawLine(x, top, x, bottom, mAxisPaint);
            if (i < mBottomTexts.size()) {
                canvas.drawText(mBottomTexts.get(i), x, bottom + 18 * mDp, mTextPaint);
            }
            if (i < mData.size()) {
                // Maps min to bottom and max to top linearly; with top 48, bottom 384 and range
                // 0..8, the value 4 lands at 384 - 4 * 336 / 8 = 216.
                float y = bottom - (mData.get(i) - min) * (bottom - top) / (max == min ? 1 : max - min);
                if (i > 0) {
                    // Joins each point to the one before it; prevX and prevY are valid because
                    // data indices run without gaps from 0.
                    canvas.drawLine(prevX, prevY, x, y, mLinePaint);
                }
                canvas.drawCircle(x, y, 3 * mDp, mLinePaint);
                canvas.drawText(String.valueOf(mData.get(i)), x, y - 8 * mDp, mTextPaint);
                prevX = x;
                prevY = y;
            }
        }
    }
}
