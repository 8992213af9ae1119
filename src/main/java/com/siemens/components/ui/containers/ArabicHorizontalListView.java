/*
 * Horizontal list that can fill its items from either end of the adapter. The isLeftToRight flag
 * picks whether init starts the item window at position 0 or at the adapter's end. It also sets
 * the order of refill's two fill passes.
 */
package com.siemens.components.ui.containers;

import android.content.Context;
import android.util.AttributeSet;

/**
 * HorizontalListView for Arabic devices
 */
@Deprecated
public class ArabicHorizontalListView extends HorizontalListView {

    // When false, the list starts at the end of the adapter and fills right to left
    private boolean isLeftToRight = true;


    public ArabicHorizontalListView(Context context) {
        super(context);
    }


    public ArabicHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArabicHorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();

        // Both branches leave last = first - 1, an empty window; with 5 items right-to-left this
        // gives first 5 and last 4, so filling starts just past the final item.
        if (isLeftToRight){
            mFirstItemPosition = 0;
            mLastItemPosition = -1;
        }else {
            mFirstItemPosition = mAdapter.getCount();
            mLastItemPosition = mFirstItemPosition - 1;
        }
    }

    @Override
    protected void refill() {
        if (getChildCount() == 0) {
            init();
        }

        removeNonVisibleViews();

        // The side with room to fill goes first: a window that starts at the end can only grow
        // leftward, so refillLeft runs before refillRight.
        if (isLeftToRight) {
            refillRight();
            refillLeft();
        } else {
            refillLeft();
            refillRight();
        }
    }

    public boolean isLeftToRight() {
        return isLeftToRight;
    }

    public void setLeftToRight(boolean isLeftToRight) {
        this.isLeftToRight = isLeftToRight;
    }
}
