/*
 * Callback receiving the layout that blocked focus and the View.FOCUS_ direction.
 */
package com.siemens.components.ui.containers;

import android.view.View;

public interface FocusBlockListener {
	public void onFocusBlocked(View view, int direction);
}
