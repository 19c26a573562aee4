/*
 * Draws rows from a WheelViewAdapter around a centre band and moves them with touch and a
 * Scroller. Drags and fling steps both go through moveBy, which keeps offset near zero by stepping
 * currentItem, clamps at the ends and reports each step through changeItem. computeScroll drives
 * the fling, then scrolls any leftover offset back to zero.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;

/**
 * A vertical picker wheel: shows visibleItems rows of its adapter with the current one in the
 * centre band; dragging or flinging it picks another row, which is reported to the changed-listeners.
 */
public class WheelView extends View {

	private final int itemHeight;
	private final Drawable centerBand;
	private final Scroller scroller;
	private final ArrayList<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
	private WheelViewAdapter adapter;
	/**
	 * Holds one reusable view per drawn slot, indexed by position relative to the current item,
	 * not by adapter index.
	 */
	private View[] itemViews = new View[0];
	private int visibleItems = 5;
	private int currentItem;
	/** Pixels the rows are moved down from their rest place, within half a row. */
	private int offset;
	private float lastY;
	private boolean touching;
	/**
	 * Holds the Scroller position already passed to moveBy. Each fling or settle starts its scroll
	 * at 0, so this is reset to 0 along with it.
	 */
	private int lastScrollerY;
	private VelocityTracker velocityTracker;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		centerBand = getResources().getDrawable(R.drawable.wheel_val);
		scroller = new Scroller(context);
		setBackgroundResource(R.drawable.wheel_bg);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		// Stops any fling and goes back to item 0 without calling the listeners.
		scroller.forceFinished(true);
		currentItem = 0;
		offset = 0;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Shows the given item (clamped to the adapter) and tells every changed-listener. */
	public void setCurrentItem(int index) {
		if (itemCount() == 0) {
			return;
		}
		scroller.forceFinished(true);
		offset = 0;
		// The listeners are told even when the index is unchanged. With 5 items, index 9 becomes 4
		// and -2 becomes 0.
		changeItem(Math.max(0, Math.min(index, itemCount() - 1)));
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	private int itemCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void changeItem(int index) {
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener l : listeners) {
			l.onChanged(this, old, index);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for visibleItems rows plus padding; at density 2, five rows ask for 400 px.
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int centerTop = (getHeight() - itemHeight) / 2;
		centerBand.setBounds(0, centerTop, width, centerTop + itemHeight);
		centerBand.draw(canvas);
		int n = itemCount();
		// Draws one extra row above and below the visible ones, so rows sliding in by offset are
		// drawn. visibleItems 5 gives half 3 and seven slots, with i running from -3 to 3.
		int half = visibleItems / 2 + 1;
		if (itemViews.length != 2 * half + 1) {
			itemViews = new View[2 * half + 1];
		}
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= n) {
				continue;
			}
			View v = adapter.getItem(index, itemViews[i + half], null);
			itemViews[i + half] = v;
			v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			v.layout(0, 0, width, itemHeight);
			canvas.save();
			canvas.translate(0, centerTop + i * itemHeight + offset);
			v.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (itemCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			touching = true;
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (event.getY() - lastY);
			// Adding only the whole-pixel part keeps the fraction for the next move, so slow drags
			// still add up.
			lastY += dy;
			moveBy(dy);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			touching = false;
			lastScrollerY = 0;
			// The fling starts at 0 with wide bounds. computeScroll turns its positions into
			// moveBy steps, and moveBy stops it at either end.
			scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			invalidate();
			break;
		}
		return true;
	}

	/** Moves the rows by dy pixels, making the row nearest the centre the current one. */
	private void moveBy(int dy) {
		int n = itemCount();
		offset += dy;
		// With 80 px rows, item 3 and offset 30, a 20 px move gives offset 50, count 1, item 2 and
		// offset -30.
		int count = Math.round((float) offset / itemHeight);
		int pos = Math.max(0, Math.min(currentItem - count, n - 1));
		offset -= (currentItem - pos) * itemHeight;
		// At the first or last item the rows may not move past the end, so the leftover is dropped
		// and the fling ends.
		if ((pos == 0 && offset > 0) || (pos == n - 1 && offset < 0)) {
			offset = 0;
			scroller.forceFinished(true);
		}
		if (pos != currentItem) {
			changeItem(pos);
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			moveBy(y - lastScrollerY);
			lastScrollerY = y;
			invalidate();
		} else if (offset != 0 && !touching) {
			// Settle the nearest row into the centre band.
			lastScrollerY = 0;
			// An offset of -30 becomes a 30 px step down through moveBy, which brings it to 0.
			scroller.startScroll(0, 0, 0, -offset, 200);
			invalidate();
		}
	}
}
