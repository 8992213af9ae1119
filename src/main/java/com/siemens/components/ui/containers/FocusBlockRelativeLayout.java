/*
 * Blocks directional focus from leaving a RelativeLayout in the directions whose flags are set by
 * the FocusBlockViewGroup XML attributes at construction. focusSearch steps over hidden
 * descendants with findFirstVisibleFocusDest. When focus would pass from a descendant to a view
 * outside in a blocked direction, it replaces the result with null and tells the optional
 * listener. Unlike FocusBlockLinearLayout, it returns the result of the skip-ahead search itself
 * and gives no special treatment to FocusCatchRelativeLayout.
 */
package com.siemens.components.ui.containers;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.siemens.ComponentLibrary.R;
import com.siemens.components.tools.general.Logger;

public class FocusBlockRelativeLayout extends RelativeLayout {

    private boolean mFocusBlockDown = false;
    private boolean mFocusBlockUp = false;
    private boolean mFocusBlockLeft = false;
    private boolean mFocusBlockRight = false;
    
    FocusBlockListener mFocusBlockListener;

    /**
     * Directions that have no value among getIndexCount keep false; the array is recycled at the
     * end and must not be read after that.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
    	TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FocusBlockViewGroup);
	    for (int i=0; i<a.getIndexCount(); i++) {
	    	Logger.log("View", "index data?! = " + a.getIndex(i));
	        int attr = a.getIndex(i);
	        if (attr == R.styleable.FocusBlockViewGroup_blockFocusDirectionDown) {
	        	mFocusBlockDown = a.getBoolean(attr, false);
	        } else if (attr == R.styleable.FocusBlockViewGroup_blockFocusDirectionUp) {
	        	mFocusBlockUp = a.getBoolean(attr, false);
	        } else if (attr == R.styleable.FocusBlockViewGroup_blockFocusDirectionLeft) {
	        	mFocusBlockLeft = a.getBoolean(attr, false);
	        } else if (attr == R.styleable.FocusBlockViewGroup_blockFocusDirectionRight) {
	        	mFocusBlockRight = a.getBoolean(attr, false);
	        }
	    }
	    a.recycle();
    }
    
    public void setFocusBlockListener(FocusBlockListener newFocusBlockListener) {
    	mFocusBlockListener = newFocusBlockListener;
    }

    public FocusBlockRelativeLayout(Context context) {
        this(context, null);
    }

    public FocusBlockRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * Both shorter constructors end here, so the flags are always read before any focus search.
     */
    public FocusBlockRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
    
    @Override
	public View focusSearch(View focused, int direction) {
		// The block rules apply only when the current focus lies somewhere inside this layout.
		boolean isPreviousChildOfRecycler = isViewChildOfBlockedLinearLayout(this, focused);
		
		View newPotentialFocus = findFirstVisibleFocusDest(focused, direction);
		
		boolean isChildOfRecycler = isViewChildOfBlockedLinearLayout(this, newPotentialFocus);
		
		Logger.e("View", "focusSearch newPotentialFocus = " + newPotentialFocus);
		if (newPotentialFocus != null)
		Logger.e("View", "focusSearch newPotentialFocus = " + newPotentialFocus.toString());
		
		// Each branch needs the candidate to be outside this layout or null; the result is then
		// dropped and the listener, if set, is told the direction. For example, FOCUS_UP with
		// mFocusBlockUp true returns null.
		if (isPreviousChildOfRecycler) {
			if (direction == View.FOCUS_LEFT && isChildOfRecycler == false && mFocusBlockLeft == true) {
				newPotentialFocus = null;
				if (mFocusBlockListener != null) {
					mFocusBlockListener.onFocusBlocked(this, View.FOCUS_LEFT);
				}
			} else if (direction == View.FOCUS_RIGHT && isChildOfRecycler == false && mFocusBlockRight == true) {
				newPotentialFocus = null;
				if (mFocusBlockListener != null) {
					mFocusBlockListener.onFocusBlocked(this, View.FOCUS_RIGHT);
				}
			} else if (direction == View.FOCUS_UP && isChildOfRecycler == false && mFocusBlockUp == true) {
				newPotentialFocus = null;
				if (mFocusBlockListener != null) {
					mFocusBlockListener.onFocusBlocked(this, View.FOCUS_UP);
				}
			} else if (direction == View.FOCUS_DOWN && isChildOfRecycler == false && mFocusBlockDown == true) {
				newPotentialFocus = null;
				if (mFocusBlockListener != null) {
					mFocusBlockListener.onFocusBlocked(this, View.FOCUS_DOWN);
				}
			}
		}
		
		return newPotentialFocus;
    }
    
	/**
	 * Depth-first check whether v is a descendant of parent at any depth; gives false for parent
	 * itself and for null.
	 */
	public boolean isViewChildOfBlockedLinearLayout(ViewGroup parent, View v) {
		int childCount = parent.getChildCount();
		for (int i=0; i<childCount; i++) {
			View child = parent.getChildAt(i);
			if (v == child) {
				return true;
			} else if (child instanceof ViewGroup){
				boolean resultNested = isViewChildOfBlockedLinearLayout((ViewGroup)child, v);
				if (resultNested == true) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Repeats the default search from each found view and stops at a candidate outside (possibly
	 * null), at a search that returns its start view, or at a shown candidate inside; hidden
	 * descendants are passed over.
	 */
	public View findFirstVisibleFocusDest(View focused, int direction) {
		View lastFoundFocusDest = focused;
		View newPotentialFocus;
		while (true) {
			newPotentialFocus = super.focusSearch(lastFoundFocusDest, direction);
			boolean isChildOfRecycler = isViewChildOfBlockedLinearLayout(this, newPotentialFocus);
			if (isChildOfRecycler == false) {
				break;
			}
			if (newPotentialFocus == lastFoundFocusDest) {
				newPotentialFocus = lastFoundFocusDest;
				break;
			}
			lastFoundFocusDest = newPotentialFocus;
			if (lastFoundFocusDest.isShown()) {
				break;
			}
		}
		return newPotentialFocus;
	}
	
}
