/*
 * Declares the adapter contract and the two standard constructors and nothing else. As an
 * ExpandableListView it keeps the stock behaviour, and no method of this class calls the
 * PinnedHeaderAdapter methods.
 */
package com.elvorix.yiyuanpay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.List;

/**
 * ExpandableListView whose group header stays pinned at the top; its adapter implements
 * PinnedHeaderAdapter.
 */
public class IphoneTreeView extends ExpandableListView {

    /**
     * The interface defines no constants, so the int values of the header state are chosen by the
     * implementing adapter.
     */
    public interface PinnedHeaderAdapter {
        /** How the pinned header shows for that position: gone, visible or pushed up. */
        int getPinnedHeaderState(int groupPosition, int childPosition);

        /** Fills the pinned header for that position, drawn with the given alpha (0-255). */
        void configurePinnedHeader(View header, int groupPosition, int childPosition, int alpha);

        /** Labels of the side index, or null for none. */
        List<String> getIndexList();

        /** Whether that child is the last one of its group. */
        boolean getChildLastView(int childPosition);
    }

    public IphoneTreeView(Context context) {
        super(context);
    }

    public IphoneTreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
