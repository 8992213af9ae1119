/*
 * A RelativeLayout that hands focus requests to its descendants before taking focus itself, and
 * carries a public doNotWantFocus flag. The flag is not read here; FocusBlockLinearLayout reads it
 * to skip such a layout during focus search. Apart from requestFocus, the overrides only log and
 * run the default behaviour. The two helpers test whether a view lies inside a group and which
 * direct child holds it.
 */
package com.siemens.components.ui.containers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.siemens.components.tools.general.Logger;

public class FocusCatchRelativeLayout extends RelativeLayout {

    public static final String TAG = "FocusCatchRelativeLayout";
    
	/**
	 * Set from outside; when true, FocusBlockLinearLayout.focusSearch searches again past this
	 * layout instead of offering it.
	 */
	public boolean doNotWantFocus = false;

	public FocusCatchRelativeLayout(Context context) {
        this(context, null);
    }

    public FocusCatchRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public FocusCatchRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	Logger.e(TAG, "onKeyUp keyCode = " + keyCode);
    	return super.onKeyUp(keyCode, event);
    }
    
    @SuppressLint("NewApi")
	@Override
    protected boolean dispatchGenericFocusedEvent(MotionEvent event) {
    	Logger.e(TAG, "dispatchGenericFocusedEvent event = " + event.getAction());
        return super.dispatchGenericFocusedEvent(event);
	}
    
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
    	Logger.e(TAG, "onFocusChanged direction = " + direction);
    	super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }
    
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
    	Logger.e(TAG, "onRequestFocusInDescendants direction = " + direction);
    	return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }
    
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
    	Logger.e(TAG, "requestFocus direction = " + direction);
    	// Descendants are tried first, and the layout falls back to the default request only if
    	// none of them takes focus, so a child keeps or gains focus rather than the layout.
    	boolean focusInChild = onRequestFocusInDescendants(direction, previouslyFocusedRect);
    	Logger.e(TAG, "requestFocus focus found in children = " + focusInChild);
    	if (focusInChild) {
    		return true; //do not take away focus from child
    	}
    	return super.requestFocus(direction, previouslyFocusedRect);
    }
    
    @Override
    public void clearFocus() {
    	Logger.e(TAG, "clearFocus");
    	super.clearFocus();
    }
    
    @Override
    public void requestChildFocus(View child, View focused) {
    	Logger.e(TAG, "requestChildFocus child = " + child);
    	Logger.e(TAG, "requestChildFocus focused = " + focused);
    	super.requestChildFocus(child, focused);
    }
    
    @Override
	public View focusSearch(View focused, int direction) {
    	
    	Logger.e(TAG, "focusSearch focused = " + focused);
    	
		// The default result is returned unchanged; the containment check below has no effect on
		// it.
		View newPotentialFocus = super.focusSearch(focused, direction);
		
		Logger.e(TAG, "focusSearch newPotentialFocus = " + newPotentialFocus);
		
		if (isViewChildOfOurs(this, newPotentialFocus)) {
			//focus stays inside this layout, nothing to do
		} else {
			//focus leaves this layout, nothing to do
		}
		
		return newPotentialFocus;
	}
	
	/**
	 * Depth-first check whether v is a descendant of parent at any depth; gives false for parent
	 * itself and for null.
	 */
	public boolean isViewChildOfOurs(ViewGroup parent, View v) {
		int childCount = parent.getChildCount();
		for (int i=0; i<childCount; i++) {
			if (v == parent.getChildAt(i)) {
				return true;
			} else if (parent.getChildAt(i) instanceof ViewGroup){
				boolean isChildParentOfView = isViewChildOfOurs((ViewGroup)parent.getChildAt(i), v);
				if (isChildParentOfView) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the direct child group that holds v at some depth, or null. A direct child equal to
	 * v is not matched, nor is any child that is not a ViewGroup. For example, a button inside
	 * panel P gives P, while P itself gives null.
	 */
	public View getChildViewOwning(View v) {
		int childCount = getChildCount();
		for (int i=0; i<childCount; i++) {
			if (getChildAt(i) instanceof ViewGroup && isViewChildOfOurs((ViewGroup) getChildAt(i), v)) {
				return getChildAt(i);
			}
		}
		return null;
	}
	
	
}
