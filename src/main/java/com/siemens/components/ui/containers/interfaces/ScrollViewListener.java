/*
 * Receives a ScrollViewExt's new and previous scroll offsets whenever it scrolls.
 */
package com.siemens.components.ui.containers.interfaces;

import com.siemens.components.ui.containers.ScrollViewExt;

public interface ScrollViewListener {
    void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy);
}
