package com.siemens.components.ui.containers;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView that can be used for paging. In page mode items are moved
 * page by page via swipes, D-pad left/right keys or an optional auto-scroll
 * timer.
 */
public class PagingRecyclerView extends NestedRecyclerView implements GestureDetector.OnGestureListener {

    private static final boolean SHOULD_LOG_CALL_METHODS = false;

    /**
     * 50 dp in pixels, computed once per instance from the display density.
     */
    protected float MIN_FLING_DIST = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
    protected float MIN_FLING_VELOCITY = 50;

    protected int autoScrollTimerMs = 0;

    private GestureDetectorCompat mDetector;

    final Handler handler = new Handler();

    final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread; smoothScrollRight calls smoothScrollToPosition, which
            // restarts the timer via onScrollChanged.
            smoothScrollRight();

            // force auto-fit scrolling to fit focus
            View viewToFocus = getLayoutManager().findViewByPosition(currentScrollPosition);
            // Moves focus only when a child already holds it, so auto-scroll does not take focus
            // from other views.
            if ((getFocusedChild() != null) && (viewToFocus != null)) {
                viewToFocus.requestFocus(View.FOCUS_RIGHT);
            }
        }
    };

    // is RecyclerView working in page mode
    protected boolean isPageMode = false;

    private int currentScrollPosition = 0;
    private boolean isSmoothScrolling = false;

    public PagingRecyclerView(Context context) {
        super(context);
    }

    public PagingRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PagingRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets paging mode without auto-scrolling. You can swipe left or right to
     * change current slide.
     */
    public void setPageMode(boolean useDemoMode) {
        setPageMode(useDemoMode, 0);
    }

    /**
     * Sets paging mode. In this mode goes to next item after specified in
     * autoScrollTimerMs delay time. You can swipe left or right to change
     * current slide too.
     */
    public void setPageMode(boolean useDemoMode, int autoScrollTimerMs /* in ms */) {
        isPageMode = useDemoMode;
        this.autoScrollTimerMs = autoScrollTimerMs;

        if (isPageMode) {
            // Instantiate the gesture detector with the
            // application context and an implementation of
            // GestureDetector.OnGestureListener
            mDetector = new GestureDetectorCompat(getContext(), this);

            int startingPos = 0;
            // Adapters implementing NestedAdapterInterface choose the first page; others start at
            // 0.
            if (getAdapter() instanceof NestedAdapterInterface) {
                startingPos = ((NestedAdapterInterface) getAdapter()).getStartingPosition();
            }

            this.smoothScrollToPosition(startingPos);
            currentScrollPosition = startingPos;
            startAutoScroll();
        } else {
            mDetector = null;
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        if (isPageMode) {
            startAutoScroll();
        }
    }

    /**
     * Starts autoscrolling to next item. You can stop autoscrolling by setting
     * autoScrollTimerMs to 0.
     */
    protected void startAutoScroll() {
        // Cancels any pending tick so the delay restarts from now; with a timer of 0 or less
        // nothing is scheduled.
        handler.removeCallbacks(runnable);
        if (autoScrollTimerMs > 0) {
            handler.postDelayed(runnable, autoScrollTimerMs);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {

        // snap to the current page when scrolling stops
        if (isPageMode && state == SCROLL_STATE_IDLE) {
            isSmoothScrolling = false;
            LinearLayoutManager mng = (LinearLayoutManager) getLayoutManager();

            View visibleView = mng.findViewByPosition(currentScrollPosition);
            if (visibleView != null) {
                int paddingLeft = getPaddingLeft();

                // correct scroll position if view is displayed incorrectly
                if (mng.getOrientation() == LinearLayoutManager.HORIZONTAL) {
                    // Allows 1 px off the left padding before snapping again to the page.
                    if (visibleView.getLeft() > paddingLeft + 1 || visibleView.getLeft() < paddingLeft - 1) {
                        // Targets the last item of the page so the whole page is shown, as
                        // smoothScrollRight does.
                        int pageStart = currentScrollPosition;
                        smoothScrollToPosition(currentScrollPosition + getPageItemsCount() - 1);
                        currentScrollPosition = pageStart;
                    }
                }
            }
        }

        super.onScrollStateChanged(state);
    }

    // restart timer after any scrolling.
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (isPageMode) {
            this.startAutoScroll();
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (isPageMode) {
            mDetector.onTouchEvent(e);
        }

        return super.dispatchTouchEvent(e);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (isPageMode) {
            // Swallows keys while a page animation runs, so repeated presses do not skip pages.
            if (isSmoothScrolling) {
                return true;
            }

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                startAutoScroll();
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    smoothScrollLeft();
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    smoothScrollRight();
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Must be true or the detector drops the rest of the gesture and onFling never fires.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Returns amount of items per page. By default 1.
     */
    protected int getPageItemsCount() {
        return 1;
    }

    // Only fling event is used.
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Swipes shorter than MIN_FLING_DIST are treated as zero velocity and snap back to the
        // current page.
        float distX = Math.abs(e1.getRawX() - e2.getRawX());

        if (distX < MIN_FLING_DIST) {
            velocityX = 0;
        }

        // Negative velocity is a leftward swipe, which shows the next page.
        if (velocityX < -1 * MIN_FLING_VELOCITY) {
            this.smoothScrollRight();
        } else if (velocityX > MIN_FLING_VELOCITY) {
            this.smoothScrollLeft();
        } else {
            smoothScrollToCurrent();
        }

        return true;
    }

    public void smoothScrollRight() {
        currentScrollPosition += getPageItemsCount();
        // Example: 10 items, 3 per page: the last page starts at 7; reaching 8 or more resets to 7
        // without scrolling.
        if (currentScrollPosition >= getAdapter().getItemCount() - (getPageItemsCount() - 1)) {
            currentScrollPosition = getAdapter().getItemCount() - (getPageItemsCount() - 1) - 1;
        } else {
            int pageStart = currentScrollPosition;
            smoothScrollToPosition(currentScrollPosition + getPageItemsCount() - 1);
            currentScrollPosition = pageStart;
        }
    }

    public void smoothScrollLeft() {
        currentScrollPosition -= getPageItemsCount();
        // Past the start it clamps to 0 without scrolling.
        if (currentScrollPosition < 0) {
            currentScrollPosition = 0;
        } else {
            smoothScrollToPosition(currentScrollPosition);
        }
    }

    public void smoothScrollToCurrent() {
        smoothScrollToPosition(currentScrollPosition);
    }

    /**
     * Remembers the target position as current page and as the position that
     * should take focus, then scrolls smoothly to it.
     */
    @Override
    public void smoothScrollToPosition(int position) {
        currentScrollPosition = position;
        // Also marks the target as the position that takes focus when it is laid out.
        mMarkedPosToFocusSteal = position;

        this.isSmoothScrolling = true;
        super.smoothScrollToPosition(position);
    }

    @Override
    public void scrollToPosition(int position) {
        currentScrollPosition = position;
        mMarkedPosToFocusSteal = position;
        super.scrollToPosition(position);
    }

    @Override
    protected void setLastFocusedView(View lastFocusedView) {
        // In page mode the last focused view is not remembered, so focus follows the current page.
        if (!isPageMode) {
            super.setLastFocusedView(lastFocusedView);
        }
    }
}
