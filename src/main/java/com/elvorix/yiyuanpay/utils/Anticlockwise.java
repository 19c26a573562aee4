/*
 * Reuses Chronometer's tick callback as a clock but replaces its text. Each tick recomputes the
 * seconds left from a fixed end time, so late or missed ticks cause no drift. initTime must be
 * called before onResume, which fixes the end time and starts ticking.
 */
package com.elvorix.yiyuanpay.utils;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

/**
 * A chronometer that counts down: shows the time left as mm:ss and reports when it reaches zero.
 */
public class Anticlockwise extends Chronometer {

	private long seconds;
	/**
	 * elapsedRealtime value at which the count reaches zero; set by onResume.
	 */
	private long endAt;
	private OnTimeCompleteListener listener;

	public Anticlockwise(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnChronometerTickListener(new OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				tick();
			}
		});
	}

	/** Sets the seconds to count down from. */
	public void initTime(long seconds) {
		this.seconds = seconds;
		setText(format(seconds));
	}

	/** Starts counting down from the time given to initTime. */
	public void onResume() {
		endAt = SystemClock.elapsedRealtime() + seconds * 1000;
		// start() drives the tick listener, and the listener is what writes the text from then on.
		start();
	}

	public void setOnTimeCompleteListener(OnTimeCompleteListener listener) {
		this.listener = listener;
	}

	private void tick() {
		// Adding 999 rounds up, so 1500 ms left shows 00:02, and zero shows only once the end time
		// is reached.
		long left = (endAt - SystemClock.elapsedRealtime() + 999) / 1000;
		if (left > 0) {
			setText(format(left));
			return;
		}
		// Stopping ends the ticks, so the listener is called once per run.
		stop();
		setText(format(0));
		if (listener != null) {
			listener.onTimeComplete();
		}
	}

	private static String format(long s) {
		return String.format("%02d:%02d", s / 60, s % 60);
	}

	public interface OnTimeCompleteListener {
		void onTimeComplete();
	}
}
