/*
 * Told a view and its position once that view has left its parent.
 */
package com.siemens.components.ui.containers.interfaces;

import android.view.View;

public interface IViewObserver {

    void onViewRemovedFromParent(View view, int position);
}
