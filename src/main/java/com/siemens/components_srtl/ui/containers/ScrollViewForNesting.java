/*
 * Lets a vertical scroll view hold scrolling grid lists without taking their gestures.
 * onInterceptTouchEvent tracks each gesture's start, travel and latest direction. It takes the
 * gesture only when both the base ScrollView and shouldIntercept want it. shouldIntercept fixes
 * the gesture as vertical or horizontal once travel passes the touch slop. For a vertical gesture
 * it checks every descendant tagged "grid" and yields unless each one sits at an edge that matches
 * the finger's direction. The grid lookup runs once and also turns flinging off.
 */
package com.siemens.components_srtl.ui.containers;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.siemens.components.tools.general.Logger;
import com.siemens.components_srtl.ui.containers.tools.PublicRecyclerView;

import java.util.ArrayList;

public class ScrollViewForNesting extends ScrollView {
    public static final String TAG = "ScrollViewForNesting";
    private final int DIRECTION_VERTICAL = 0;
    private final int DIRECTION_HORIZONTAL = 1;
    private final int DIRECTION_NO_VALUE = -1;

    /**
     * Path length of the current gesture on each axis, summed from absolute per-event deltas, so
     * back-and-forth movement adds up instead of cancelling.
     */
    private float mDistanceX;
    private float mDistanceY;
    private float mLastY;
    private float mLastX;
    /**
     * One of the DIRECTION_ constants; DIRECTION_NO_VALUE until the gesture passes the slop.
     */
    private int mGestureDirection;
    private final int mTouchSlop;
    private boolean mUP = false;
    /**
     * mGridsChecked limits the tagged-grid lookup to the first intercepted event; mGridsPresent
     * keeps its result for later gestures and for fling.
     */
    private boolean mGridsChecked = false;
    private boolean mGridsPresent = false;

    public ScrollViewForNesting(Context context) {
        this(context, null);
    }

    public ScrollViewForNesting(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollViewForNesting(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = false;

        if (!mGridsChecked) {
            mGridsChecked = true;
            View iv = findViewWithTag("grid");

            if (iv != null) {
                mGridsPresent = true;
            }
        }

        switch (ev.getAction()) {
            // A new gesture clears travel and direction, so the slop test starts again from this
            // point.
            case MotionEvent.ACTION_DOWN: {
                mDistanceX = mDistanceY = 0;
                mLastX = ev.getX();
                mLastY = ev.getY();
                mGestureDirection = DIRECTION_NO_VALUE;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float curX = ev.getX();
                final float curY = ev.getY();

                // An unchanged y counts as up, so a purely horizontal move sets mUP to true.
                if (curY > mLastY) {
                    mUP = false;
                } else {
                    mUP = true;
                }

                mDistanceX += Math.abs(curX - mLastX);
                mDistanceY += Math.abs(curY - mLastY);
                mLastX = curX;
                mLastY = curY;
                break;
            }
        }
        ret = super.onInterceptTouchEvent(ev);
        // Because && short-circuits, shouldIntercept runs, and the direction locks, only when the
        // base class already wants to intercept.
        ret = ret && shouldIntercept();

        return ret;
    }

    @Override
    public void fling(int velocityY) {
        // No flinging while nested grids are present
        if (!mGridsPresent) {
            super.fling(velocityY);
        }
    }

    // Intercepts vertical gestures only; nested grids keep the gesture unless they are scrolled to a matching edge
    private boolean shouldIntercept() {
        boolean result = false;

        // Direction is decided once per gesture, the first time either axis passes the slop; ties
        // go horizontal. Example: slop 16, x travel 10, y travel 20 gives vertical.
        if ((mDistanceY > mTouchSlop || mDistanceX > mTouchSlop) && mGestureDirection == DIRECTION_NO_VALUE) {
            if (Math.abs(mDistanceY) > Math.abs(mDistanceX)) {
                mGestureDirection = DIRECTION_VERTICAL;
            } else {
                mGestureDirection = DIRECTION_HORIZONTAL;
            }
        }

        if (mGestureDirection == DIRECTION_VERTICAL) {
            result = true;

            if (mGridsPresent) {
                // Each tagged view is cast to PublicRecyclerView with a GridLayoutManager and an
                // adapter set, so only such views may carry the "grid" tag.
                ArrayList<View> views = getViewsByTag(this, "grid");

                for (View iv : views) {
                    PublicRecyclerView rv = (PublicRecyclerView) iv;
                    int[] outl = new int[2];
                    int[] outl2 = new int[2];
                    iv.getLocationOnScreen(outl);
                    getLocationOnScreen(outl2);
                    int hei = iv.getHeight() / 2;
                    int scroll = rv.computeVerticalScrollOffset();
                    // start is how far the grid's top lies above this view's top on screen
                    // (positive once scrolled past it); hei is half the grid's height.
                    int start = outl2[1] - outl[1];
                    boolean isOnTop = false;
                    boolean isOnBottom = false;
                    if (scroll == 0) isOnTop = true;
                    GridLayoutManager glm = (GridLayoutManager) rv.getLayoutManager();

                    if (glm.findLastCompletelyVisibleItemPosition() == rv.getAdapter().getItemCount() - 1)
                        isOnBottom = true;

                    Logger.d(TAG, "TOP=" + isOnTop + " BOTTOM=" + isOnBottom);
                    Logger.d(TAG, "scroll=" + scroll + " start=" + start + " hei=" + hei);
                    Logger.d(TAG, "extent=" + rv.computeVerticalScrollExtent() + " schei=" + rv.getVerticalScrollbarWidth());
                    // A grid in mid-scroll, at neither edge, keeps the gesture.
                    if (isOnTop || isOnBottom) {
                        // The grid is skipped as "above" when at its top with its top edge at or
                        // below this view's top, and as "below" when at its bottom with at least
                        // half its height past that top. Otherwise a finger moving up needs the
                        // grid at its bottom and a finger moving down needs it at its top.
                        // Example: scroll 0, start 50, hei 200: moving down passes, moving up
                        // returns false and the grid scrolls.
                        if (start > 0 || !isOnTop) {
                            if (start < hei || !isOnBottom) {
                                if (mUP) {
                                    Logger.d(TAG, "UP");
                                    if (isOnBottom)
                                        continue;
                                } else {
                                    Logger.d(TAG, "DOWN");
                                    if (isOnTop)
                                        continue;
                                }

                                Logger.d(TAG, "OTHER SITUATION");
                                return false;
                            } else {
                                Logger.d(TAG, "BELOW");
                            }
                        } else {
                            Logger.d(TAG, "ABOVE");
                        }
                    } else {
                        Logger.d(TAG, "EATEN");
                        return false;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Depth-first search that skips root itself; a child's matching descendants are listed before
     * the child, and tags match by equals.
     */
    private static ArrayList<View> getViewsByTag(ViewGroup root, String tag) {
        ArrayList<View> views = new ArrayList<View>();
        final int childCount = root.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);

            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }

            final Object tagObj = child.getTag();

            if (tagObj != null && tagObj.equals(tag)) {
                views.add(child);
            }
        }

        return views;
    }
}
