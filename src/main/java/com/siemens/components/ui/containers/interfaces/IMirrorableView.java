package com.siemens.components.ui.containers.interfaces;

import com.siemens.components.ui.containers.tools.MirrorView;

/**
 * Interface which allows to add mirror view on a view (by implementing it)
 */
public interface IMirrorableView {

    /**
     * Returns the mirror view attached to this view, if one was set.
     */
    public MirrorView getMirrorView();
    public void setMirrorView(MirrorView mirrorView);
}
