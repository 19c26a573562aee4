/*
 * Vertical strip of equal-height text labels: setAdapter adds one label per string, getViewIndex
 * maps a y coordinate to the label under it and marks that label selected so its state-based color
 * changes, and clearChildViewTextColor unselects every label.
 */
package com.elvorix.yiyuanpay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvorix.yiyuanpay.R;

import java.util.List;

public class IndexIndicatorView extends LinearLayout {
    private Context mContext;

    public IndexIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IndexIndicatorView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        setScrollbarFadingEnabled(true);
        setClickable(true);
        setFocusable(true);
    }

    public void setAdapter(List<String> strings) {

        // Weight 1 with fill-parent size makes the vertical layout split the height equally among
        // labels; each label's id is its index in the list.
        for (int i = 0; i < strings.size(); i++) {
            TextView textView = new TextView(mContext);
            textView.setClickable(false);
            textView.setId(i);
            textView.setText(strings.get(i));
            textView.setTextSize(9);
            textView.setGravity(Gravity.CENTER);
            // A color state list, so calling setSelected on a label switches its text color.
            textView.setTextColor(mContext.getResources().getColorStateList(R.color.index_view_text_color));
            textView.getPaint().setFakeBoldText(true);
            textView.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams itemParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            itemParams.weight = 1;
            itemParams.setMargins(0, 0, 0, 0);
            textView.setLayoutParams(itemParams);
            addView(textView, i);
        }
    }

    /**
     * Gives 0 when there are no labels or before layout has run.
     */
    public int getChildViewHeight() {
        return getChildAt(0) != null ? getChildAt(0).getHeight() : 0;
    }

    public int getChildViewWidth() {
        return getChildAt(0) != null ? getChildAt(0).getWidth() : 0;
    }

    /**
     * y is in this view's coordinates, since child top and bottom are relative to the parent.
     * Example: with 50px labels, y = 120 hits label 2 (100 to 150), while y = 150 matches labels 2
     * and 3 and the later one wins. With no match, label 0 is selected; with no labels, 0 is
     * returned and nothing is selected.
     */
    public int getViewIndex(int y) {
        if (getChildCount() != 0) {
            int selectedIndex = 0;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(false);
                if (y >= getChildAt(i).getTop() && y <= getChildAt(i).getBottom()) {
                    getChildAt(i).setSelected(false);
                    selectedIndex = i;
                }
            }
            getChildAt(selectedIndex).setSelected(true);
            return selectedIndex;
        }
        return 0;
    }

    public void clearChildViewTextColor() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(false);
        }
    }

}
