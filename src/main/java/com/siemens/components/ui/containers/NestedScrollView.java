package com.siemens.components.ui.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The support library's NestedScrollView with its scroll range opened up for subclasses such as
 * NestedInteligentScrollView.
 */
public class NestedScrollView extends android.support.v4.widget.NestedScrollView {

	public NestedScrollView(Context context) {
		super(context);
	}

	public NestedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NestedScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * How far the content can scroll: the height of the child (with its margins) beyond the
	 * visible height, 0 when it fits or there is no child.
	 */
	public int getScrollRange() {
		if (getChildCount() == 0) {
			return 0;
		}
		View child = getChildAt(0);
		// The cast relies on the child having FrameLayout params, which this FrameLayout-based
		// parent gives its children.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
		int childSize = child.getHeight() + lp.topMargin + lp.bottomMargin;
		int parentSpace = getHeight() - getPaddingTop() - getPaddingBottom();
		// E.g. a 1500 px child with 20 px of margins in an 800 px view without padding gives 720.
		return Math.max(0, childSize - parentSpace);
	}
}
