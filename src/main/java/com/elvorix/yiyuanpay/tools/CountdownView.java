/*
 * Formats a millisecond count as three two-digit fields joined by the suffix and draws it as a
 * single line of text, sized to the text's measured width and font height. updateShow is the only
 * way the text changes. It redraws every time, but requests a new layout only when the text's
 * length changes.
 */
package com.elvorix.yiyuanpay.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elvorix.yiyuanpay.R;

/**
 * Shows the time left as "mm:ss:hh" (minutes, seconds, hundredths). Styled by timeTextSize,
 * timeTextColor and suffix (the separator) of the CountdownView styleable.
 */
public class CountdownView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final String suffix;
	private String text;

	public CountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CountdownView);
		paint.setTextSize(a.getDimension(R.styleable.CountdownView_timeTextSize,
				14 * getResources().getDisplayMetrics().scaledDensity));
		paint.setColor(a.getColor(R.styleable.CountdownView_timeTextColor, Color.BLACK));
		String s = a.getString(R.styleable.CountdownView_suffix);
		suffix = s != null ? s : ":";
		a.recycle();
		// Sets text before the first measure, since onMeasure and onDraw both read it.
		allShowZero();
	}

	/** Shows the given milliseconds left; a negative value shows zero. */
	public void updateShow(long ms) {
		if (ms < 0) {
			ms = 0;
		}
		// For example, 83456 ms gives 83456 / 60000 = 1, 83456 / 1000 % 60 = 23 and 83456 / 10 %
		// 100 = 45, so "01:23:45" with the default suffix. Minutes are not capped, so 6000000 ms
		// prints 100 and makes the text longer.
		String t = String.format("%02d%s%02d%s%02d", ms / 60000, suffix, ms / 1000 % 60, suffix, ms / 10 % 100);
		// Only a change of length needs a new measure; text is null only during the first call,
		// from the constructor.
		boolean resize = text != null && t.length() != text.length();
		text = t;
		if (resize) {
			requestLayout();
		}
		invalidate();
	}

	public void allShowZero() {
		updateShow(0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		int w = (int) Math.ceil(paint.measureText(text)) + getPaddingLeft() + getPaddingRight();
		int h = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Centres the font's ascent-to-descent box in the padded height; ascent is negative, so
		// subtracting it moves the baseline down to the box's baseline.
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - (fm.descent - fm.ascent)) / 2 - fm.ascent;
		canvas.drawText(text, getPaddingLeft(), y, paint);
	}
}
