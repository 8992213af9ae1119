package com.siemens.components.ui.daimajia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The layout of one swipeable item; SwipeItemMangerInterface keeps track of the open ones.
 */
public class SwipeLayout extends FrameLayout {

	public SwipeLayout(Context context) {
		super(context);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The three constructors match FrameLayout's, so the layout can be built in code or inflated
	 * from XML.
	 */
	public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
