package com.siemens.components.ui.containers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout that restricts focus movement along its orientation to the next or previous
 * child only.
 */
public class FocusStrictLinearLayout extends LinearLayout {

    public static final String TAG = "FocusStrictLinearLayout";
    private static final boolean SHOULD_LOG_FOCUS_METHODS = false;

    private KeyEvent mLastKeyEvent;

    public FocusStrictLinearLayout(Context context) {
        this(context, null);
    }

    public FocusStrictLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusStrictLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Children get the key event first; the one-step focus handling only runs when no child
        // consumed it.
        boolean dispatchResult = super.dispatchKeyEvent(event);

        if (!dispatchResult) {

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Stored on key down only and cleared on any other unhandled action, so it always
                // refers to the most recent unconsumed press.
                mLastKeyEvent = event;
                boolean result = specialKeyFocusHandling(event);

                if (result) {
                    dispatchResult = true;
                }
            } else {
                // Invalidate lastKeyEvent on any other action
                mLastKeyEvent = null;
            }
        }

        return dispatchResult;
    }

    @Override
    @SuppressLint("NewApi")
    protected boolean dispatchGenericFocusedEvent(MotionEvent event) {
        return super.dispatchGenericFocusedEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return super.requestFocus(direction, previouslyFocusedRect);
    }


    /**
     * Overrides Key behavior inside Group to focus previous/next child object when trying to focus
     * anything else.
     */
    protected boolean specialKeyFocusHandling(KeyEvent keyEvent) {
        boolean handled = false;
        // Stays 0 for keys across the orientation, e.g. left/right in a vertical layout, so those
        // keys are left unhandled here.
        int direction = 0;

        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (getOrientation() == LinearLayout.VERTICAL) {
                    direction = FOCUS_UP;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (getOrientation() == LinearLayout.VERTICAL) {
                    direction = FOCUS_DOWN;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (getOrientation() == LinearLayout.HORIZONTAL) {
                    direction = FOCUS_LEFT;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (getOrientation() == LinearLayout.HORIZONTAL) {
                    direction = FOCUS_RIGHT;
                }
                break;
        }

        // The FOCUS_UP/DOWN/LEFT/RIGHT constants are all positive, so this is true exactly when a
        // D-pad key matched the orientation.
        if (direction > 0) {
            // Goes through the overridden focusSearch, so the target is already clamped to a
            // direct neighbour of the focused child.
            View viewToFocus = focusSearch(getFocusedChild(), direction);
            if (viewToFocus != null) {
                viewToFocus.requestFocus(direction);
                handled = true;
            }
        }

        return handled;
    }

    /**
     * Overrides RequestFocus behavior to allow only the focus to change to the next or previous childs.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        final int count = this.getChildCount();
        // Passing -1 as direction is harmless because getNextFocusView ignores the direction and
        // compares indexes only.
        final View realnext = getNextFocusView(child, -1);

        if (realnext != null) {
            // Do the focus change on next runnable
            post(new Runnable() {
                @Override
                public void run() {
                    realnext.requestFocus();
                }
            });
        }

        // Clears focus from every other child; the currently focused child is unfocused by
        // super.requestChildFocus instead
        for (int i = 0; i < count; i++) {
            // Only one child may hold focus; super.requestChildFocus below then records the new
            // child as focused.
            if (child != getChildAt(i) && getFocusedChild() != getChildAt(i)) {
                getChildAt(i).clearFocus();
            }
        }

        super.requestChildFocus(child, focused);
    }

    /**
     * Restricts the focus search result to the next/previous child of this layout.
     */
    @Override
    public View focusSearch(View focused, int direction) {
        final View newPotentialFocus = super.focusSearch(focused, direction);

        // Only a result that is a direct child further than one index away is replaced; views
        // outside this layout pass through unchanged.
        final View realnext = getNextFocusView(newPotentialFocus, direction);

        return ((realnext == null) ? newPotentialFocus : realnext);
    }

    /**
     * Returns the direct neighbour of the focused child when a child further away was requested,
     * otherwise null.
     */
    protected View getNextFocusView(View requestedFocus, int direction) {
        final int count = this.getChildCount();
        boolean catchFocus = false;
        int currentFocusIndex = -1;
        int requestedFocusIndex = -1;
        // Get indexes relative to the current focus
        for (int i = 0; i < count; i++) {
            // Either index stays -1 if its view is not a direct child, for example a nested
            // descendant, and then nothing is clamped.
            if (getFocusedChild() == getChildAt(i)) {
                currentFocusIndex = i;
            }
            if (requestedFocus == getChildAt(i)) {
                requestedFocusIndex = i;
            }
        }

        if (currentFocusIndex >= 0 && requestedFocusIndex >= 0) {
            // With focus on index 2, a request for 5 becomes 3 and a request for 0 becomes 1;
            // requests for 1, 2 or 3 are left alone.
            if (requestedFocusIndex > currentFocusIndex + 1) {
                requestedFocusIndex = currentFocusIndex + 1;
                catchFocus = true;
            } else if (requestedFocusIndex < currentFocusIndex - 1) {
                requestedFocusIndex = currentFocusIndex - 1;
                catchFocus = true;
            }

            // The clamped index always lies between the two original indexes, so this range check
            // never fails once catchFocus is set.
            if (catchFocus && requestedFocusIndex >= 0 && requestedFocusIndex < getChildCount()) {
                // limit the focus change to one step
                requestedFocus = getChildAt(requestedFocusIndex);

                return requestedFocus;
            }
        }

        return null;
    }
}
