package com.siemens.components_srtl.ui.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.siemens.components.ui.containers.HorizontalListView;

/**
 * HorizontalListView with a gap between its items. It also fills its items when laid out, not
 * only when drawn, and rebuilds them after the adapter's data changed.
 */
public class HorizontalList extends HorizontalListView {

    private int mSpacing = 0;

    public HorizontalList(Context context) {
        super(context);
    }

    public HorizontalList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The gap in pixels after each item.
     */
    public void setSpacing(int spacing) {
        mSpacing = spacing;
        // A gap is set only when an item is added, so the items already laid out are removed to be
        // added again with the new gap.
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    protected boolean addViewInLayout(View child, int index, LayoutParams params, boolean preventRequestLayout) {
        // Only margin params can carry the gap, and it overwrites any right margin the item set
        // itself. Items with other params get no gap.
        if (params instanceof MarginLayoutParams) {
            ((MarginLayoutParams) params).rightMargin = mSpacing;
        }
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Filling needs an adapter. Without one, only the parent's layout runs.
        if (mAdapter != null) {
            refill();
        }
    }

    @Override
    protected void refillOnChange() {
        refill();
    }
}
