/*
 * Brings focus back to the view that last had it inside a RelativeLayout when focus comes back in.
 * focusSearch remembers the focused view when a move leaves the layout, and clearFocus remembers
 * the last view that focus was requested for. The next requestChildFocus then posts a request to
 * refocus that remembered view.
 */
package com.siemens.components.ui.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class FocusRememberRelativeLayout extends RelativeLayout {

    public static final String TAG = "FocusRememberRelativeLayout";
    
    /**
     * lastFocusedView is the view to restore on the next entry; lastRequestedFocusedView is the
     * last focused view seen while no restore was pending.
     */
    protected View lastFocusedView = null;
    protected View lastRequestedFocusedView = null;

    public FocusRememberRelativeLayout(Context context) {
        this(context, null);
    }

    public FocusRememberRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public FocusRememberRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
	public void clearFocus() {
    	if (lastRequestedFocusedView != null) {
    		lastFocusedView = lastRequestedFocusedView;
    	}
		super.clearFocus();
	}
    
    @Override
    public void requestChildFocus(View child, View focused) {
    	
    	if (lastFocusedView != null) {
    		final View localFocusReqView = lastFocusedView;
    		// Cleared before posting so that the posted requestFocus, which comes back through
    		// requestChildFocus, only records the view and does not post again.
    		lastFocusedView = null;
    		// The entry focus is accepted first and then moved to the remembered view on a later
    		// UI pass.
    		post(new Runnable() {
				@Override
				public void run() {
					localFocusReqView.requestFocus();
				}
			});
    		super.requestChildFocus(child, focused);
    	} else {
    		lastRequestedFocusedView = focused;
    		super.requestChildFocus(child, focused);
    	}
    }
    
    @Override
	public View focusSearch(View focused, int direction) {
		View newPotentialFocus = super.focusSearch(focused, direction);
		
		if (isViewChildOfOurs(this, newPotentialFocus)) {
			//focus stays inside this layout
		} else if (newPotentialFocus != null) {
			//focus leaves this layout: remember the view it leaves from
			lastFocusedView = focused;
		}
		
		return newPotentialFocus;
	}
	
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
