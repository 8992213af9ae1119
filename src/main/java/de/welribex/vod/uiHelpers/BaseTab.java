/*
 * Abstract base for a tab: subclasses supply its label, button and content view, apply data model
 * updates, toggle its highlight, and react to being shown or hidden.
 */
package de.welribex.vod.uiHelpers;

import android.view.View;
import android.view.ViewGroup;

public abstract class BaseTab {
    protected View mContent;
    protected ViewGroup mTabContentView;
    protected View mTabButton;


    public abstract String getTabLabel();
    public abstract View getTabButton();
    public abstract View getContentView();

    public abstract void onUpdateDatamodel(Object obj);

    public abstract void setHighlight(boolean highlight);

    protected abstract void onShow();

    protected abstract void onHide();

}
