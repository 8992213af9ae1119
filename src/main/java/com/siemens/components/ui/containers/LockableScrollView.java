/*
 * Touch scrolling can be switched off at runtime: while scrollable is false, both touch hooks
 * return false without calling ScrollView, so the view neither takes gestures from its children
 * nor scrolls.
 */
package com.siemens.components.ui.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose scrolling by touch can be switched off (it scrolls by default).
 */
public class LockableScrollView extends ScrollView {

	private boolean scrollable = true;

	public LockableScrollView(Context context) {
		super(context);
	}

	public LockableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LockableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollingEnabled(boolean isScrollEnabled) {
		scrollable = isScrollEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The && short-circuits, so when locked the superclass never sees the event and the
		// touches go on to the children.
		return scrollable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false when locked tells the parent this view did not consume the event.
		return scrollable && super.onTouchEvent(ev);
	}
}
