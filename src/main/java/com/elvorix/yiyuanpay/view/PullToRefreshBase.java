/*
 * Tracks two pieces of state: which end the current gesture is pulling (mPulling) and which end is
 * refreshing (mRefreshing), at most one of each. A gesture goes from onInterceptTouchEvent or
 * onTouchEvent into startPull, which claims it. After that, moves scroll the container by half the
 * finger's travel and switch the edge's label. Lifting the finger calls release, which either
 * holds the edge open and fires the listener or snaps back. The refresh runs until
 * onHeaderRefreshComplete or onFooterRefreshComplete ends it, and no new pull can start meanwhile.
 */
package com.elvorix.yiyuanpay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvorix.yiyuanpay.R;

/**
 * The mechanism shared by the pull-to-refresh containers: a vertical LinearLayout around one
 * scrollable child (a ScrollView or an AdapterView, found among its descendants), with a header
 * laid out just above its top edge and a footer just below its bottom edge, brought into view by
 * scrolling this container. Pulling down while the child shows its top, or up while it shows its
 * bottom, and releasing once the header or footer is fully shown starts that end's refresh and
 * calls its listener; an end with no listener is never pulled. Drags are taken in
 * onInterceptTouchEvent, so a child's requestDisallowInterceptTouchEvent(true) blocks them.
 * Subclasses add their own listener types.
 */
public abstract class PullToRefreshBase extends LinearLayout {
    /**
     * Values for the two ends, used by mPulling and mRefreshing.
     */
    private static final int NONE = 0, HEADER = 1, FOOTER = 2;
    /**
     * Edge states; they also index the label arrays, so their order must match the arrays' order.
     */
    private static final int PULL = 0, RELEASE = 1, REFRESHING = 2;
    private static final int[] HEADER_LABELS = {R.string.pull_to_refresh_pull_label,
            R.string.pull_to_refresh_release_label, R.string.pull_to_refresh_refreshing_label};
    private static final int[] FOOTER_LABELS = {R.string.pull_to_refresh_footer_pull_label,
            R.string.pull_to_refresh_footer_release_label, R.string.pull_to_refresh_footer_refreshing_label};

    /**
     * Header and footer views, inflated once in the constructor.
     */
    private final View mHeader, mFooter;
    private final int mTouchSlop;
    /**
     * mStartY is the y at which the pull was claimed, after the slop, so the edge starts at 0 and
     * does not jump by the slop.
     */
    private float mDownX, mDownY, mStartY;
    private int mPulling = NONE;
    private int mRefreshing = NONE;

    protected PullToRefreshBase(Context context, AttributeSet attrs, int headerLayout, int footerLayout) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = addEdge(headerLayout);
        mFooter = addEdge(footerLayout);
    }

    /** Whether a listener is set for the header (true) or footer (false) end. */
    protected abstract boolean hasListener(boolean header);

    /** Calls the header (true) or footer (false) listener. */
    protected abstract void fireListener(boolean header);

    /** Ends a running header refresh; does nothing when none runs. */
    public void onHeaderRefreshComplete() {
        complete(HEADER);
    }

    /** Ends a running footer refresh; does nothing when none runs. */
    public void onFooterRefreshComplete() {
        complete(FOOTER);
    }

    /** Shows text (e.g. the last refresh time) under the header label. */
    protected void setLastUpdated(CharSequence text) {
        TextView updatedAt = (TextView) mHeader.findViewById(R.id.pull_to_refresh_updated_at);
        updatedAt.setText(text);
        updatedAt.setVisibility(VISIBLE);
    }

    private View addEdge(int layout) {
        View edge = LayoutInflater.from(getContext()).inflate(layout, this, false);
        // The edge layout's root needs a fixed height, since it sets the negative margin here and
        // the pull threshold in edgeHeight.
        LayoutParams lp = (LayoutParams) edge.getLayoutParams();
        // Takes no room among the children: onLayout puts it outside the edge.
        lp.topMargin = -lp.height;
        addView(edge, lp);
        return edge;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Puts the header just above this view's top and the footer just below its bottom, outside
        // the area LinearLayout laid out, so only scrolling brings them into view.
        mHeader.layout(0, -mHeader.getMeasuredHeight(), r - l, 0);
        mFooter.layout(0, b - t, r - l, b - t + mFooter.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once startPull returns true, this container takes the gesture and the rest of it
                // arrives in onTouchEvent.
                return startPull(ev);
            default:
                break;
        }
        // Down and the other events are never intercepted, so taps and child scrolling work as
        // usual.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // When no child consumed the down, moves arrive here directly, so a pull can also
                // start here.
                if (mPulling == NONE && !startPull(ev)) {
                    break;
                }
                boolean header = mPulling == HEADER;
                // Half the finger's travel, never negative: dragging 200 px down from mStartY
                // scrolls 100 px, and moving back past the start keeps the edge at 0.
                int distance = Math.max(0, (int) ((header ? ev.getY() - mStartY : mStartY - ev.getY()) / 2));
                // A negative scroll brings the header down into view, and a positive one brings
                // the footer up.
                scrollTo(0, header ? -distance : distance);
                // Switches to release once the edge is fully shown; for example, distance 100 with
                // an 80 px header.
                setState(header, distance >= edgeHeight(header) ? RELEASE : PULL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling != NONE) {
                    release(mPulling == HEADER);
                }
                mPulling = NONE;
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming here, including after a down
        // consumed here.
        return true;
    }

    /**
     * Starts a pull for a mostly vertical move past the touch slop, towards an end that has a
     * listener and that the child has reached, while no refresh runs.
     */
    private boolean startPull(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        // Ignores moves within the slop and mostly sideways moves; a running refresh blocks every
        // pull.
        if (mRefreshing != NONE || Math.abs(dy) < mTouchSlop || Math.abs(dy) < Math.abs(ev.getX() - mDownX)) {
            return false;
        }
        // Dragging down pulls the header; dragging up pulls the footer.
        boolean header = dy > 0;
        if (!hasListener(header) || !childAtEnd(header)) {
            return false;
        }
        mPulling = header ? HEADER : FOOTER;
        // Later distances in onTouchEvent are measured from this point.
        mStartY = ev.getY();
        return true;
    }

    private void release(boolean header) {
        int height = edgeHeight(header);
        // Compares the actual scroll, which onTouchEvent set from the pull distance.
        if (Math.abs(getScrollY()) >= height) {
            mRefreshing = header ? HEADER : FOOTER;
            // Holds the edge at exactly its height while refreshing, even if it was pulled
            // further.
            scrollTo(0, header ? -height : height);
            setState(header, REFRESHING);
            fireListener(header);
        } else {
            scrollTo(0, 0);
            setState(header, PULL);
        }
    }

    /** Starts the refresh of an end without pulling its header or footer into view. */
    protected void refreshFrom(boolean header) {
        // Does nothing while a refresh runs or when the end has no listener, and it never scrolls.
        if (mRefreshing == NONE && hasListener(header)) {
            mRefreshing = header ? HEADER : FOOTER;
            setState(header, REFRESHING);
            fireListener(header);
        }
    }

    private void complete(int end) {
        // Completing the other end, or completing when nothing runs, is ignored.
        if (mRefreshing != end) {
            return;
        }
        mRefreshing = NONE;
        scrollTo(0, 0);
        setState(end == HEADER, PULL);
    }

    protected int edgeHeight(boolean header) {
        // The declared layout height, the same value addEdge used for the negative margin, so it
        // is known before layout.
        return (header ? mHeader : mFooter).getLayoutParams().height;
    }

    private void setState(boolean header, int state) {
        View edge = header ? mHeader : mFooter;
        ImageView image = (ImageView) edge.findViewById(header ? R.id.pull_to_refresh_image : R.id.pull_to_load_image);
        ProgressBar progress = (ProgressBar) edge.findViewById(header ? R.id.pull_to_refresh_progress : R.id.pull_to_load_progress);
        TextView text = (TextView) edge.findViewById(header ? R.id.pull_to_refresh_text : R.id.pull_to_load_text);
        // The arrow shows except while refreshing and is turned 180 degrees in the release state;
        // the progress bar shows only while refreshing.
        image.setVisibility(state == REFRESHING ? GONE : VISIBLE);
        image.setRotation(state == RELEASE ? 180 : 0);
        progress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
        text.setText((header ? HEADER_LABELS : FOOTER_LABELS)[state]);
    }

    /** Whether the scrollable child shows its first (top) or last (!top) content; true without one. */
    protected boolean childAtEnd(boolean top) {
        // The child is searched again on every call.
        View child = findScrollable(this);
        if (child instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) child;
            int shown = list.getChildCount();
            // An empty list, or one with no item views yet, counts as being at both ends.
            if (list.getCount() == 0 || shown == 0) {
                return true;
            }
            if (top) {
                // At the top when the first item is shown and its top is not above the top
                // padding.
                return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
            }
            // At the bottom when the last item is shown and its bottom lies within the bottom
            // padding.
            return list.getLastVisiblePosition() == list.getCount() - 1
                    && list.getChildAt(shown - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
        }
        // Any other child is checked with canScrollVertically, where -1 asks whether it can still
        // scroll up.
        return child == null || !child.canScrollVertically(top ? -1 : 1);
    }

    /** The first ScrollView or AdapterView below group, depth first, outside the header and footer. */
    private View findScrollable(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Skips the edges so their views are never taken as the scrollable child.
            if (child == mHeader || child == mFooter) {
                continue;
            }
            // Returns the first match without searching inside it.
            if (child instanceof ScrollView || child instanceof AdapterView) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findScrollable((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
