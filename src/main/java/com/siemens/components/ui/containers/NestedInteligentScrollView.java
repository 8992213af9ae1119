/*
 * Makes a vertical scroll container that passes scroll distance to NestedRecyclerView descendants
 * crossing its top or bottom viewport edge before it moves itself. Touch handling tracks the
 * active pointer and the latest finger delta in shared fields. onOverScrolled uses that delta when
 * the requested distance is zero, then clamps its own movement so the next nested list stops at
 * the viewport edge. Flings run on a private DircetionalScroller, and computeScroll feeds each
 * frame's delta back through onOverScrolled. The scrollable flag stops interception and touch-down
 * handling when it is off.
 */
package com.siemens.components.ui.containers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

public class NestedInteligentScrollView extends NestedScrollView {

    private static final boolean SHOULD_LOG_FOCUS_METHODS = false;
    private static final boolean SHOULD_LOG_CALL_METHODS = false;

    /**
     * Returned by isIntelligentScroll; being a static constant, every instance reports the same
     * value.
     */
    private static final boolean SHOULD_USE_INTELLIGENT_SCROLL = true;

    // sets controllable scrolling...defaulting to TRUE so it will automatically
    // have scrolling
    private boolean scrollable = true;

    /**
     * Sets scrolling enabled
     */
    public void setScrollingEnabled(boolean isScrollEnabled) {
        // Read by onInterceptTouchEvent and by the ACTION_DOWN branch of onTouchEvent; takes
        // effect from the next touch events.
        scrollable = isScrollEnabled;
    }

    /**
     * Returns current scrollable property of view
     */
    public boolean isScrollable() {
        return scrollable;
    }

    /* FLING METHODS ------------------------------------------------------- */

    private static final Interpolator sQuinticInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            // Quintic ease-out (t-1)^5+1: 0 at t=0 and 1 at t=1, rising fast at first; e.g. t=0.5
            // gives -0.03125+1 = 0.96875.
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    public NestedInteligentScrollView(Context context) {
        this(context, null);
    }

    public NestedInteligentScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedInteligentScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**** OVERRIDE SCROLL METHODS ********************************************* ****/
    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Only an axes value exactly equal to the horizontal flag is accepted; a vertical or
        // combined mask returns false, so vertical movement runs through onOverScrolled instead.
        if ((nestedScrollAxes == ViewCompat.SCROLL_AXIS_HORIZONTAL)) {
            return super.onStartNestedScroll(child, target, nestedScrollAxes);
        }
        return false;
    }

    /**
     * This and the following nested-scroll, scroll-change and startNestedScroll overrides only
     * delegate to the superclass.
     */
    @SuppressLint("NewApi")
    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
        super.onNestedScrollAccepted(child, target, nestedScrollAxes);
    }

    @SuppressLint("NewApi")
    @Override
    public void onStopNestedScroll(View target) {
        super.onStopNestedScroll(target);
    }

    @SuppressLint("NewApi")
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, //
            int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, //
                dxUnconsumed, dyUnconsumed);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(target, dx, dy, consumed);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return super.onNestedPreFling(target, velocityX, velocityY);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return super.startNestedScroll(axes);
    }

    public boolean isIntelligentScroll() {
        return SHOULD_USE_INTELLIGENT_SCROLL;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Reset before children see the down, so onOverScrolled never reuses a delta left
                // over from an earlier gesture.
                mLastMotionY = (int) ev.getY();
                mLastMotionDelta = 0;
                break;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When scrolling is disabled the container never intercepts, so children receive every
        // touch.
        if (!scrollable) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Y of the active pointer in view coordinates, set on down and on each move.
     */
    int mLastMotionY = 0;
    /**
     * Pixels moved by the last move event, positive when the finger goes up; cleared on down and
     * on every non-move action, so onOverScrolled substitutes it only during a drag.
     */
    int mLastMotionDelta = 0;
    int mActivePointerId = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean atParent = false;
        final int action = MotionEventCompat.getActionMasked(event);

        switch (action) {
            case MotionEvent.ACTION_MOVE: {

                // findPointerIndex returns -1 if the tracked pointer is no longer in the event;
                // the move is then skipped, but super still gets the event.
                final int activePointerIndex = MotionEventCompat.findPointerIndex(event, mActivePointerId);
                if (activePointerIndex == -1) {
                    break;
                }
                final int y = (int) MotionEventCompat.getY(event, activePointerIndex);

                // Example: last Y 400 and new Y 380 give deltaY 20, a forward scroll of 20 px.
                int deltaY = mLastMotionY - y;


                mLastMotionDelta = deltaY;
                mLastMotionY = y;

                break;
            }
            case MotionEvent.ACTION_DOWN: {
                if (!scrollable) {
                    // Returns false without calling super, so this down is not consumed.
                    return atParent;
                }
                mLastMotionY = (int) event.getY();
                mActivePointerId = MotionEventCompat.getPointerId(event, 0);

                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                mLastMotionDelta = 0;
                // stop a running fling on touch down
                mScroller.computeScrollOffset();
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }

                break;
            }
            default:
                // Up, cancel and pointer changes clear the delta so a finished gesture can't move
                // nested lists.
                mLastMotionDelta = 0;
                break;
        }

        // Every action, including the ones handled above, still reaches the superclass.
        atParent = super.onTouchEvent(event);


        return atParent;
    }

    /**** OVERRIDE SCROLL METHODS (end) ******************************************* ****/
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        final boolean hasScrolled;
        // Requested positions minus current ones give the distance this call asks for on each
        // axis.
        int distForward = scrollY - this.getScrollY();
        int distSideways = scrollX - this.getScrollX();

        // True when the requested Y equals the current one; the finger delta from onTouchEvent is
        // then used as the distance.
        hasScrolled = distForward == 0;

        if (hasScrolled && mLastMotionDelta != 0) {
            distForward = mLastMotionDelta;
        }
        int distApplied = 0;
        // Positive distances go first to the NestedRecyclerView spanning the top edge, others to
        // the one spanning the bottom edge; the result is what is left for this container.
        if (distForward > 0) {
            distApplied = scrollTopMostVisibleNestedScrollChild(this, distForward);
        } else {
            distApplied = scrollBottomMostVisibleNestedScrollChild(this, distForward);
        }

        scrollX = this.getScrollX() + distSideways;
        // Example: at scrollY 100 with distForward 30 fully taken by a nested list, distApplied is
        // 0 and scrollY stays 100.
        scrollY = this.getScrollY() + distApplied;

        final int range = getScrollRange();
        // Clamps the target to [0, getScrollRange()].
        if (scrollY < 0) {
            scrollY = 0;
        } else if (scrollY > range) {
            scrollY = range;
        }


        // The container moves itself only if the requested distance was non-zero and something is
        // left after nested lists; on the finger-delta path super.onOverScrolled is not called.
        if ((!hasScrolled) && distApplied != 0) {

            int consumedScroll = 0;
            int remainingForNested = 0;
            // Equality means no nested list took any of the distance, so the move is limited to
            // the gap before the next list edge.
            if (distApplied == distForward) {// Need this so child list does not
                // keep scrolling when outside view
                if (distForward > 0) {
                    // Gap from the top viewport edge down to the first nested list below it, or -1
                    // when there is none, which becomes 0.
                    consumedScroll = scrollDistToFirstNestedScrollChildUnderTop(this);

                    if (consumedScroll < 0) {
                        consumedScroll = 0;
                    }
                } else {
                    consumedScroll = scrollDistToFirstNestedScrollChildOverBottom(this);

                    if (consumedScroll < 0) {
                        consumedScroll = 0;
                    }
                    // Negated so its sign matches an upward distApplied.
                    consumedScroll *= -1;
                }

                // Example: scrollY 100, distApplied 50, a list top at 130 gives consumedScroll 30;
                // the container moves to 130 and keeps 20, which the rerun passes into the list
                // that now spans the top edge.
                if ((consumedScroll > 0) && (Math.abs(distApplied) > Math.abs(consumedScroll))) {

                    scrollY = this.getScrollY() + consumedScroll;
                    remainingForNested = distApplied - consumedScroll;

                    // Hitting either end of the range drops the leftover, so no rerun follows.
                    if (scrollY < 0) {
                        scrollY = 0;
                        remainingForNested = 0;
                    } else if (scrollY > range) {
                        scrollY = range;
                        remainingForNested = 0;
                    }
                }
            }

            // The final clamped position is handed to the superclass here.
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

            if (remainingForNested != 0) {
                // Rerun scrolling so the remaining distance reaches the next
                // nested container
                onOverScrolled(0, this.getScrollY() + remainingForNested, clampedX, clampedY);
            }


        }
    }

    /**
     * Depth-first walk in child order; a NestedRecyclerView is not descended into. A list on the
     * top edge that can't scroll by the offset ends the walk and returns the full offset for the
     * container to use.
     */
    protected int scrollTopMostVisibleNestedScrollChild(ViewGroup parentLayout, int offsetPassedIn) {
        int offset = offsetPassedIn;
        for (int i = 0; i < parentLayout.getChildCount(); i++) {

            View view = parentLayout.getChildAt(i);

            if ((view instanceof NestedRecyclerView) && (isNestedChildViewOnTopEdge(view))) {
                if (!((NestedRecyclerView) view).canScrollBy(offset)) {
                    return offset;// done since cannot scroll anymore
                }
                else {
                    ((NestedRecyclerView) view).scrollBy(0, offset);// scroll
                    // nested
                    // content
                    offset = 0;// since nestedView consumed the remaining
                    // pixels
                }
            } else if (view instanceof ViewGroup) {
                offset = scrollTopMostVisibleNestedScrollChild((ViewGroup) view, offset);
            }
        }
        return offset;// Ensures rest of scrolling content will be scrolled even
        // after return
    }

    /**
     * Mirror of the top-edge walk, using lists that span the bottom viewport edge.
     */
    protected int scrollBottomMostVisibleNestedScrollChild(ViewGroup parentLayout, int offsetPassedIn) {
        int offset = offsetPassedIn;
        for (int i = 0; i < parentLayout.getChildCount(); i++) {

            View view = parentLayout.getChildAt(i);

            if ((view instanceof NestedRecyclerView) && (isNestedChildViewOnBottomEdge(view))) {

                if (!((NestedRecyclerView) view).canScrollBy(offset)) {
                    return offset;// done since cannot scroll anymore
                }
                else {
                    ((NestedRecyclerView) view).scrollBy(0, offset);// scroll
                    // nested
                    // content
                    offset = 0;// since nestedView consumed the remaining
                    // pixels
                }
            } else if (view instanceof ViewGroup) {
                offset = scrollBottomMostVisibleNestedScrollChild((ViewGroup) view, offset);
            }
        }
        return offset;// Ensures rest of scrolling content will be scrolled even
        // after return

    }

    protected boolean isNestedChildViewOnTopEdge(View v) {
        int topOfChildView = getTopOfNestedChild(v);
        // Example: top 80, height 200, scrollY 100 gives 80 <= 100 and 280 > 100, so the child
        // spans the top edge.
        return ((topOfChildView <= getScrollY()) && (v.getHeight() + topOfChildView) > getScrollY());
    }

    protected boolean isNestedChildViewOnBottomEdge(View v) {
        int topOfChildView = getTopOfNestedChild(v);

        // True when the child starts above the viewport bottom and ends at or below it.
        return ((topOfChildView < getScrollY() + getHeight())
                && (v.getHeight() + topOfChildView) >= getScrollY() + getHeight());
    }

    protected int getTopOfNestedChild(View buriedChild) {
        View searchParent = buriedChild;
        // Summing getTop up the parent chain until the parent is this view gives a position in
        // this container's content coordinates; e.g. a list at top 20 inside a layout at top 300
        // gives 320.
        int actualTop = searchParent.getTop();

        // add up the tops of all parents up to this view
        while ((searchParent.getParent() != null) && (searchParent.getParent() != this)) {
            searchParent = (View) searchParent.getParent();
            actualTop += searchParent.getTop();
        }

        return actualTop;
    }

    @Override
    public void fling(int velocityY) {

        // A fresh scroller is built first so computeScroll can replay this fling's deltas; the
        // superclass still receives the fling.
        copyFlingData(velocityY);
        super.fling(velocityY);
    }

    @Override
    public void computeScroll() {
        // Each frame adds the scroller's Y advance to the current scroll and routes it through
        // onOverScrolled; e.g. prevY 300, currY 340, scrollY 1000 requests 1040.
        int prevY = mScroller.getCurrY();
        mScroller.computeScrollOffset();

        if (!mScroller.isFinished()) {
            int currY = mScroller.getCurrY();
            int scrolledAmount = this.getScrollY() + currY - prevY;
            onOverScrolled(0, scrolledAmount, false, false);

            // Schedules another frame while the fling is unfinished.
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /****
     * ************************************************** ************************
     * FLING METHODS end ****************************
     * ************************************************** *******************
     ****/

    private NestedRecyclerView.DircetionalScroller mScroller = new NestedRecyclerView.DircetionalScroller(getContext(),
            sQuinticInterpolator);

    protected void copyFlingData(int velocityY) {

        // Starts at 0 with unbounded ranges, so only the per-frame change in Y matters.
        mScroller = new NestedRecyclerView.DircetionalScroller(getContext(), sQuinticInterpolator);
        mScroller.fling(0, 0,// initial,
                0, velocityY,// velocity
                Integer.MIN_VALUE, Integer.MAX_VALUE,// x range
                Integer.MIN_VALUE, Integer.MAX_VALUE);// y range
    }

    /**
     * Returns the first strictly positive gap found depth-first in child order, or -1 when none
     * exists.
     */
    protected int scrollDistToFirstNestedScrollChildUnderTop(ViewGroup parentLayout) {
        for (int i = 0; i < parentLayout.getChildCount(); i++) {
            View view = parentLayout.getChildAt(i);

            int distOfViewToTopEdge = -1;
            if (view instanceof NestedRecyclerView) {

                distOfViewToTopEdge = getDistOfNestedChildViewToTopEdge(view);
                if (distOfViewToTopEdge > 0) {
                    return distOfViewToTopEdge;
                }

            } else if (view instanceof ViewGroup) {

                distOfViewToTopEdge = scrollDistToFirstNestedScrollChildUnderTop((ViewGroup) view);
                if (distOfViewToTopEdge > 0) {
                    return distOfViewToTopEdge;
                }
            }
        }
        return -1;
    }

    protected int scrollDistToFirstNestedScrollChildOverBottom(ViewGroup parentLayout) {
        // Walks children from last to first.
        for (int i = parentLayout.getChildCount() - 1; i >= 0; i--) {
            View view = parentLayout.getChildAt(i);

            int distOfViewToTopEdge = -1;
            if (view instanceof NestedRecyclerView) {

                distOfViewToTopEdge = getDistOfNestedChildViewToBottomEdge(view);
                if (distOfViewToTopEdge > 0) {
                    return distOfViewToTopEdge;
                }

            } else if (view instanceof ViewGroup) {

                distOfViewToTopEdge = scrollDistToFirstNestedScrollChildUnderTop((ViewGroup) view);
                if (distOfViewToTopEdge > 0) {
                    return distOfViewToTopEdge;
                }
            }
        }
        return -1;
    }

    protected int getDistOfNestedChildViewToTopEdge(View v) {
        int topOfChildView = getTopOfNestedChild(v);
        if (topOfChildView > getScrollY()) {
            // Example: child top 500, scrollY 300 gives 200; a child at or above the top edge
            // gives -1.
            return topOfChildView - getScrollY();
        } else {
            return -1;
        }
    }

    protected int getDistOfNestedChildViewToBottomEdge(View v) {
        int topOfChildView = getTopOfNestedChild(v);
        int bottomOfChildView = topOfChildView + v.getHeight();
        // Example: scrollY 300, height 800 put the viewport bottom at 1100; a child bottom at 1000
        // gives 100.
        if (bottomOfChildView < (getScrollY() + getHeight())) {
            return (getScrollY() + getHeight()) - bottomOfChildView;
        } else {
            return -1;
        }
    }

    /**
     * This and the remaining focus overrides only delegate to the superclass.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    @SuppressLint("NewApi")
    @Override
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
    public void clearFocus() {
        super.clearFocus();
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        return super.focusSearch(focused, direction);
    }
}
