/*
 * Lets a LinearLayout stop directional key focus from leaving it in chosen directions, set by four
 * flags read from the FocusBlockViewGroup XML attributes at construction. focusSearch first steps
 * over hidden descendants with findFirstVisibleFocusDest and skips a FocusCatchRelativeLayout
 * whose doNotWantFocus is set. If focus would then pass from a descendant to a view outside in a
 * blocked direction, it returns null and tells the optional FocusBlockListener. The other
 * overrides log and delegate, except requestChildFocus, which also clears focus in the other
 * direct children.
 */
package com.siemens.components.ui.containers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.siemens.ComponentLibrary.R;
import com.siemens.components.tools.general.Logger;

public class FocusBlockLinearLayout extends LinearLayout {
	
    public static final String TAG = "FocusBlockLinearLayout";
    
    /**
     * Block flags; each stays false unless its attribute is set to true in XML.
     */
    private boolean mFocusBlockDown = false;
    private boolean mFocusBlockUp = false;
    private boolean mFocusBlockLeft = false;
    private boolean mFocusBlockRight = false;
    
    /**
     * Optional and may stay null; every call site checks for that before calling it.
     */
    FocusBlockListener mFocusBlockListener;

    /**
     * Only attributes that have a value are listed by getIndexCount, so directions not mentioned
     * keep their false default.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
    	TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FocusBlockViewGroup);
	    for (int i=0; i<a.getIndexCount(); i++) {
	    	Logger.log(TAG, "index data?! = " + a.getIndex(i));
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
	    // The TypedArray must be recycled after use and must not be read afterwards.
	    a.recycle();
    }
    
    public void setFocusBlockListener(FocusBlockListener newFocusBlockListener) {
    	mFocusBlockListener = newFocusBlockListener;
    }

    public FocusBlockLinearLayout(Context context) {
        this(context, null);
    }

    public FocusBlockLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * Both shorter constructors end here, so init always runs and the flags are set before any
     * focus search.
     */
    public FocusBlockLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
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
    	return super.requestFocus(direction, previouslyFocusedRect);
    }
    
    @Override
    public void requestChildFocus(View child, View focused) {
    	Logger.e(TAG, "requestChildFocus child = " + child);
    	// Keeps only the child gaining focus focused by clearing focus in every other direct
    	// child; the currently focused child is unfocused by super.requestChildFocus instead.
    	int childCount = getChildCount();
    	for (int i=0; i<childCount; i++) {
    		if (child != getChildAt(i) && getFocusedChild() != getChildAt(i)) {
    			getChildAt(i).clearFocus();
    		}
    	}
    	super.requestChildFocus(child, focused);
    }
    
    @Override
	public View focusSearch(View focused, int direction) {
		// Whether the view that has focus now lies anywhere inside this layout; the block rules
		// apply only to moves that start inside.
		boolean isPreviousChildOfRecycler = isViewChildOfOurs(this, focused);
		
		View newPotentialFocus = findFirstVisibleFocusDest(focused, direction);
		
		// A FocusCatchRelativeLayout that refuses focus is skipped by searching again from it in
		// the same direction, unless leaving this layout in that direction is blocked.
		if (newPotentialFocus instanceof FocusCatchRelativeLayout && ((FocusCatchRelativeLayout)newPotentialFocus).doNotWantFocus
				&& !(isPreviousChildOfRecycler && !isViewChildOfOurs(this, newPotentialFocus) && isFocusBlocked(direction))) {
			Logger.e(TAG, "focusSearch newPotentialFocus do not want to be focused");
			// The recursive call treats the refusing view as the focused one; if that view lies
			// outside this layout, no block applies on that call.
			newPotentialFocus = focusSearch(newPotentialFocus, direction);
		} else {
			boolean isChildOfRecycler = isViewChildOfOurs(this, newPotentialFocus);
			
			Logger.e(TAG, "focusSearch newPotentialFocus = " + newPotentialFocus);
			if (newPotentialFocus != null)
			Logger.e(TAG, "focusSearch newPotentialFocus = " + newPotentialFocus.toString());
			
			// Example: a button inside has focus, FOCUS_RIGHT is pressed, mFocusBlockRight is true
			// and the candidate is outside or null, so the listener gets (this, FOCUS_RIGHT) and
			// null is returned, offering no next view.
			if (isPreviousChildOfRecycler) {
				if (direction == View.FOCUS_LEFT && isChildOfRecycler == false && mFocusBlockLeft == true) {
					if (mFocusBlockListener != null) {
						mFocusBlockListener.onFocusBlocked(this, View.FOCUS_LEFT);
					}
					return null;
				} else if (direction == View.FOCUS_RIGHT && isChildOfRecycler == false && mFocusBlockRight == true) {
					if (mFocusBlockListener != null) {
						mFocusBlockListener.onFocusBlocked(this, View.FOCUS_RIGHT);
					}
					return null;
				} else if (direction == View.FOCUS_UP && isChildOfRecycler == false && mFocusBlockUp == true) {
					if (mFocusBlockListener != null) {
						mFocusBlockListener.onFocusBlocked(this, View.FOCUS_UP);
					}
					return null;
				} else if (direction == View.FOCUS_DOWN && isChildOfRecycler == false && mFocusBlockDown == true) {
					if (mFocusBlockListener != null) {
						mFocusBlockListener.onFocusBlocked(this, View.FOCUS_DOWN);
					}
					return null;
				}
			}
			
			// When nothing is blocked, the answer comes from a fresh default search from the
			// original focused view, not from the result of findFirstVisibleFocusDest.
			newPotentialFocus = super.focusSearch(focused, direction);
		}
		return newPotentialFocus;
    }
    
	/**
	 * Depth-first search through every descendant of parent at any depth; gives false for parent
	 * itself and for null. focusSearch calls it at least twice per search, so the cost grows with
	 * the size of the subtree.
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
	private boolean isFocusBlocked(int direction) {
		return (direction == View.FOCUS_LEFT && mFocusBlockLeft)
				|| (direction == View.FOCUS_RIGHT && mFocusBlockRight)
				|| (direction == View.FOCUS_UP && mFocusBlockUp)
				|| (direction == View.FOCUS_DOWN && mFocusBlockDown);
	}
	/**
	 * Repeats the default search from each found view until the candidate is outside this layout
	 * (returned, possibly null), the search returns its own start view, or an inside candidate is
	 * shown. Example: from A the search finds hidden B inside, then from B finds visible C inside,
	 * so C is returned.
	 */
	public View findFirstVisibleFocusDest(View focused, int direction) {
		View lastFoundFocusDest = focused;
		View newPotentialFocus;
		while (true) {
			newPotentialFocus = super.focusSearch(lastFoundFocusDest, direction);
			boolean isChildOfRecycler = isViewChildOfOurs(this, newPotentialFocus);
			if (isChildOfRecycler == false) {
				break;
			}
			// Stops a search that keeps returning its start view from looping forever.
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
