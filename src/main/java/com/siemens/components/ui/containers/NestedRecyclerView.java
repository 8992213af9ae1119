package com.siemens.components.ui.containers;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

/**
 * RecyclerView for use inside a NestedInteligentScrollView, which hands it the vertical scroll it
 * can take (canScrollBy). It remembers its last focused item, and a position marked in
 * mMarkedPosToFocusSteal takes the focus once it is laid out while the list holds the focus.
 */
public class NestedRecyclerView extends RecyclerView {

	/** Adapter position that should take the focus when laid out, NO_POSITION for none. */
	protected int mMarkedPosToFocusSteal = NO_POSITION;

	private View mLastFocusedView;

	/**
	 * The scroller NestedInteligentScrollView replays its flings with.
	 */
	public static class DircetionalScroller extends OverScroller {
		public DircetionalScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}
	}

	public NestedRecyclerView(Context context) {
		super(context);
	}

	public NestedRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NestedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Whether the list can still scroll vertically by dy (positive: towards the end).
	 */
	public boolean canScrollBy(int dy) {
		// A dy of 0 gives false. Only the direction is checked, not whether all of dy fits.
		return dy != 0 && canScrollVertically(dy > 0 ? 1 : -1);
	}

	protected void setLastFocusedView(View lastFocusedView) {
		mLastFocusedView = lastFocusedView;
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
		// Records the direct child, i.e. the item view, not the focused descendant.
		setLastFocusedView(child);
	}

	/**
	 * Focus coming in from outside goes back to the item that had it last, if still shown.
	 */
	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		// The parent check drops an item view that has been detached from this list. If the item
		// refuses the focus, the normal search runs.
		if (!hasFocus() && mLastFocusedView != null && mLastFocusedView.getParent() == this
				&& mLastFocusedView.requestFocus(direction)) {
			return true;
		}
		return super.requestFocus(direction, previouslyFocusedRect);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Tried after each layout and when scrolling settles, since the marked item may only be
		// laid out after a scroll.
		super.onLayout(changed, l, t, r, b);
		stealFocusToMarkedPosition();
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		if (state == SCROLL_STATE_IDLE) {
			stealFocusToMarkedPosition();
		}
	}

	private void stealFocusToMarkedPosition() {
		if (mMarkedPosToFocusSteal == NO_POSITION || getLayoutManager() == null) {
			return;
		}
		View view = getLayoutManager().findViewByPosition(mMarkedPosToFocusSteal);
		if (view != null) {
			// The mark is cleared once the item is found, even without focus, so it acts at most
			// once, and only if the list holds the focus at that moment.
			mMarkedPosToFocusSteal = NO_POSITION;
			if (hasFocus()) {
				view.requestFocus();
			}
		}
	}
}
