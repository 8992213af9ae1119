/*
 * Shows adapter items as a horizontal row of child views and scrolls the whole row with scrollTo,
 * so child positions are in scroll coordinates. Touch input moves the row directly, or hands a
 * release velocity to a Scroller. computeScroll runs on each draw: it advances that animation,
 * drops children that left the viewport into a weak-reference cache, and asks the adapter for new
 * views on the right and then the left. The data observer only sets a flag, and the next
 * computeScroll rebuilds the children. Scroll bounds stay open until layout reaches either end of
 * the adapter.
 */
package com.siemens.components.ui.containers;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * Horizontally scrolling list that takes its item views from an adapter and
 * reuses views that scrolled out of sight.
 */
@Deprecated
public class HorizontalListView extends AdapterView<Adapter> {

	/**
	 * Resting means idle, scrolling covers a finger drag or a down while the scroller was still
	 * running, and fling covers the Scroller animation after release.
	 */
	private static final int TOUCH_STATE_SCROLLING = 1;
	private static final int TOUCH_STATE_RESTING = 0;
	private static final int TOUCH_STATE_FLING = 2;
	
	/**
	 * These values only choose the insertion index in addAndMeasureChildHorizontal, so child order
	 * always matches left-to-right screen order.
	 */
	private static final int LAYOUT_MODE_AFTER = 0;
	private static final int LAYOUT_MODE_TO_BEFORE = 1;
	
	
	/**
	 * Removed views are appended here and getCachedView takes them from the front, skipping
	 * entries already collected.
	 */
	private final LinkedList<WeakReference<View>> mCachedItemViews = new LinkedList<WeakReference<View>>();
	protected Adapter mAdapter;
	/**
	 * Left edge of the first child, updated whenever that child changes.
	 */
	protected int mLeftChildEdge;
	/**
	 * Adapter positions of the rightmost and leftmost children; init sets last to -1 so the first
	 * refillRight increments it to item 0.
	 */
	protected int mLastItemPosition;
	protected int mFirstItemPosition;
	
	private int mTouchState = TOUCH_STATE_RESTING;
	private float mLastMotionX;
	private int mTouchSlop;
	private int mMaximumVelocity;
	private int mMinimumVelocity;
	/**
	 * Start at the integer limits and are narrowed only when refillRight or refillLeft runs past
	 * an adapter end; computeScroll clamps the scroller's target to them.
	 */
	private int mMinScroll;
	private int mMaxScroll;
	private final Scroller mScroller;
	/**
	 * Set by the data observer and consumed by the next computeScroll.
	 */
	private boolean mDataChanged;
	private VelocityTracker mVelocityTracker;
	/**
	 * Set on down and cleared once a drag passes the slop, so cancelLongPress runs at most once
	 * per gesture.
	 */
	private boolean mAllowLongPress;

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(getContext());
		// Slop and fling velocity limits come scaled for the screen density.
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();		
		mMaximumVelocity=configuration.getScaledMaximumFlingVelocity();
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalListView(Context context) {
		this(context, null);
	}
	
	@Override
	public void computeScroll() {
		// With no adapter or no items there is nothing to lay out, and refill would read adapter
		// positions.
		if (mAdapter == null || mAdapter.getCount()==0) {
			return;
		}

		// in case the adapter was made smaller than the current position
		if (mScroller.getFinalX() < mMinScroll) {
			mScroller.setFinalX(mMinScroll);
		}
		// Because the fling starts unbounded, these clamps are what stop it at the content ends.
		if (mScroller.getFinalX() > mMaxScroll) {
			mScroller.setFinalX(mMaxScroll);
		}

		if (mScroller.computeScrollOffset()) {
			// Once the animation reaches its target it is ended here, so the state returns to
			// resting and the drag cache is dropped.
			if (mScroller.getFinalX() == mScroller.getCurrX()) {
				mScroller.abortAnimation();
				mTouchState = TOUCH_STATE_RESTING;
				clearChildrenCache();
				scrollTo(mScroller.getFinalX(), 0);
				return;
			}
			int x = mScroller.getCurrX();
			scrollTo(x, 0);
			// Schedules another draw so computeScroll runs again for the next animation frame.
			postInvalidate();
		} else if (mTouchState == TOUCH_STATE_FLING) {
			mTouchState = TOUCH_STATE_RESTING;
			clearChildrenCache();
		}

		// Children are reconciled after the scroll position is final for this frame. On a data
		// change all children go, so refill sees zero children, calls init and restarts at item 0
		// from the current scroll edge.
		if (mDataChanged) {
			mDataChanged = false;
			removeAllViewsInLayout();
			refillOnChange();
		} else {
			refill();
		}
	}

	/**
	 * Hook for subclasses; by default it behaves like refill.
	 */
	protected void refillOnChange() {
		refill();
	}

	protected void init() {
		mFirstItemPosition = 0;
		mLastItemPosition = -1;
		mLeftChildEdge = 0;
		mMaxScroll = Integer.MAX_VALUE;
		mMinScroll = Integer.MIN_VALUE;

	}

	/**
	 * Order matters: pruning first leaves the surviving edge children as anchors, and the right
	 * side is filled before the left.
	 */
	protected void refill() {
		if (getChildCount() == 0) {
			init();
		}
		removeNonVisibleViews();
		refillRight();
		refillLeft();
	}

	protected void removeNonVisibleViews() {
		// With no children there is no anchor, and the refill methods start from a screen edge.
		if(getChildCount()==0){
			return;
		}
		int leftScreenEdge = getScrollX();
		int rightScreenEdge = leftScreenEdge + getWidth();

		// Remove views that are not visible any more from the left side
		View child = getChildAt(0);
		// A child is removed only when it lies wholly left of the viewport, and at least one child
		// is always kept as an anchor.
		while (child != null && child.getRight() < leftScreenEdge && getChildCount()>1) {
			// removed views are cached only through weak references
			child.setSelected(false);
			removeViewInLayout(child);
			WeakReference<View> frontRef = new WeakReference<View>(child);
			mCachedItemViews.addLast(frontRef);

			mFirstItemPosition++;
			// Position wraps to 0 when it reaches the adapter count.
			if(mFirstItemPosition>=mAdapter.getCount()){
				mFirstItemPosition=0;
			}
			// Read after removal, so this is the new first child.
			mLeftChildEdge=getChildAt(0).getLeft();

			if (getChildCount()>1){
				child = getChildAt(0);
			}
			else{
				child = null;
			}
		}

		// Remove views that are not visible any more from the right side
		child = getChildAt(getChildCount() - 1);
		// Mirror of the left pass: removes children that start past the right edge of the
		// viewport.
		while (child != null && child.getLeft() > rightScreenEdge && getChildCount()>1 ) {
			child.setSelected(false);
			removeViewInLayout(child);
			WeakReference<View> frontRef = new WeakReference<View>(child);
			mCachedItemViews.addLast(frontRef);

			mLastItemPosition--;
			if(mLastItemPosition<0){
				// Below 0 the position wraps to the last adapter index.
				mLastItemPosition=mAdapter.getCount()-1;
			}

			if (getChildCount()>1){
				child = getChildAt(getChildCount() - 1);
			}
			else{
				child = null;
			}
		}
	}

	/**
	 * Lays out new items from the rightmost child's right edge plus its margin, or from the
	 * viewport's left edge when there are no children, until content covers the right edge.
	 */
	protected void refillRight() {
		int leftScreenEdge = getScrollX();
		int rightScreenEdge = leftScreenEdge + getWidth();

		View view = getChildAt(getChildCount() - 1);
		int currLayoutLeft;
		int currLayoutRight;
		if (view != null) {
			currLayoutRight = view.getRight();
			ListLayoutParams layoutParams = (ListLayoutParams) view.getLayoutParams();
			currLayoutLeft = currLayoutRight + layoutParams.rightMargin;
		} else {
			currLayoutLeft = leftScreenEdge;
			currLayoutRight = leftScreenEdge;
		}

		while (currLayoutRight < rightScreenEdge) {
			// Incremented before the check. Past the end it is restored and the right bound
			// recorded: content ending at 1000 in a 400-wide view gives mMaxScroll 600, while
			// content ending at 300 gives -100, floored to 0.
			mLastItemPosition++;
			if (mLastItemPosition < mAdapter.getCount()) {// add more view to
				// right
				View child = mAdapter.getView(mLastItemPosition, getCachedView(), this);
				addAndMeasureChildHorizontal(child, LAYOUT_MODE_AFTER);
				currLayoutLeft = layoutChildHorizontal(child, currLayoutLeft, (ListLayoutParams) child.getLayoutParams());
				currLayoutRight = child.getRight();
			} else {
				mLastItemPosition = mAdapter.getCount() - 1;
				mMaxScroll = currLayoutRight - getWidth();
				if (mMaxScroll < 0) {
					mMaxScroll = 0;
				}
				// Pulls the view back if it had already scrolled past the newly found end.
				if (getScrollX() > mMaxScroll) {
					scrollTo(mMaxScroll, 0);
				}
				break;
			}

		}
	}
	/**
	 * Adds views to the left, laying them out from right to left.
	 */
	protected void refillLeft() {
		// Starts from the first child's left edge minus its left margin, or from the right
		// viewport edge when empty.
		int leftScreenEdge = getScrollX();
		int rightScreenEdge = leftScreenEdge + getWidth();

		View view = getChildAt(0);
		int currLayoutLeft;
		int currLayoutRight;
		if (view != null) {
			currLayoutLeft = view.getLeft();
			ListLayoutParams layoutParams = (ListLayoutParams) view.getLayoutParams();
			currLayoutRight = currLayoutLeft - layoutParams.leftMargin;
		} else {
			currLayoutRight = rightScreenEdge;
			currLayoutLeft = rightScreenEdge;
		}

		while (currLayoutLeft > leftScreenEdge) {
			mFirstItemPosition--;
			if (mFirstItemPosition >= 0) {// add more view to left
				View child = mAdapter.getView(mFirstItemPosition, getCachedView(), this);
				addAndMeasureChildHorizontal(child, LAYOUT_MODE_TO_BEFORE);
				currLayoutRight = layoutChildHorizontalToBefore(child, currLayoutRight,(ListLayoutParams) child.getLayoutParams());
				currLayoutLeft = child.getLeft();
				mLeftChildEdge=currLayoutLeft;
			} else {
				mFirstItemPosition = 0;
				// Left bound is the leftmost laid-out edge, capped at 0. An edge at -250 allows
				// scrolling to -250, and an edge at 20 gives 0.
				mMinScroll = currLayoutLeft;
				if (mMinScroll > 0) {
					mMinScroll = 0;
				}
				if (getScrollX() < mMinScroll) {
					scrollTo(mMinScroll, 0);
				}
				break;
			}
		}
	}

	/**
	 * Wraps any params into ListLayoutParams so later casts hold: null becomes wrap_content both
	 * ways, and other kinds are converted. The true flag adds the child without requesting a new
	 * layout pass.
	 */
	private void addAndMeasureChildHorizontal(View child, int layoutMode) {
		LayoutParams params = child.getLayoutParams();
		ListLayoutParams llp;
		if (params == null) {
			llp = new ListLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		} else if (params instanceof ListLayoutParams) {
			llp = (ListLayoutParams) params;
		} else {
			llp = new ListLayoutParams(params);
		}
		addViewInLayout(child, layoutMode==LAYOUT_MODE_TO_BEFORE ? 0 : -1, llp, true);
		measureChild(child, (ListLayoutParams) child.getLayoutParams());
	}

	/**
	 * Measures the child; a wrap_content width is measured unspecified.
	 * @param child
	 * @param layoutParams
	 */
	private void measureChild(View child, ListLayoutParams layoutParams) {
		// Specs are built by OR-ing mode and size. actualWidth and actualHeight keep the size
		// layout will use: explicit size, parent size for match_parent, or measured size for
		// wrap_content.
		int childWidthSpec;
		int childHeightSpec;
		boolean childMeasureW=false;
		boolean childMeasureH=false;
		final int mWidth =getWidth();
		final int mHeight =getHeight();
		if (layoutParams.height >= 0) {
			childHeightSpec = MeasureSpec.EXACTLY | layoutParams.height;
		} else if (layoutParams.height == LayoutParams.MATCH_PARENT) {
			childHeightSpec = MeasureSpec.EXACTLY | mHeight;
			// Writing the parent size back means later measures take the exact-size branch with
			// this value.
			layoutParams.height = mHeight;			
		} else {
			childHeightSpec = MeasureSpec.AT_MOST | mHeight;
			childMeasureH=true;
		}

		if (layoutParams.width >= 0) {
			childWidthSpec = MeasureSpec.EXACTLY | layoutParams.width;
		} else if (layoutParams.width== LayoutParams.MATCH_PARENT) {
			childWidthSpec = MeasureSpec.EXACTLY | mWidth;
			layoutParams.width = mWidth;
		} else {
			// A spec of 0 is UNSPECIFIED with size 0, so the child picks its own width.
			childWidthSpec = 0;
			childMeasureW=true;
		}
		child.measure(childWidthSpec, childHeightSpec);
		if(childMeasureH){
			layoutParams.actualHeight=child.getMeasuredHeight();
		}else{
			layoutParams.actualHeight=layoutParams.height;
		}
		if(childMeasureW){
			layoutParams.actualWidth=child.getMeasuredWidth();
		}else{
			layoutParams.actualWidth=layoutParams.width;
		}
	}
	/**
	 * Returns the left edge of the child's slot including margins. From right 500 with width 100
	 * and both margins 10, it returns 380 and the view spans 390 to 490, and the next child's slot
	 * ends at 380.
	 */
	private int layoutChildHorizontalToBefore(View v, int currLayoutRight, ListLayoutParams layoutParams ) {
		int left=currLayoutRight - layoutParams.actualWidth - layoutParams.leftMargin-layoutParams.rightMargin;
		layoutChildHorizontal(v, left, layoutParams);
		return left;
	}

	/**
	 * Places the child horizontally at left plus left margin and vertically by position; CENTER
	 * ignores the vertical margins. It returns the next slot's start: left 0, margins 10, width
	 * 100 gives a view from 10 to 110 and returns 120.
	 */
	private int layoutChildHorizontal(View v, int left, ListLayoutParams layoutParams) {
		int l,t,r,b;
		switch (layoutParams.position) {
		case ListLayoutParams.TOP:
			l = left + layoutParams.leftMargin;
			t = layoutParams.topMargin;
			r=l+layoutParams.actualWidth;
			b=t+layoutParams.actualHeight;
			break;
		case ListLayoutParams.CENTER:
			l = left + layoutParams.leftMargin;
			r=l+layoutParams.actualWidth;
			t=(getHeight() - layoutParams.actualHeight) / 2;
			b=t+layoutParams.actualHeight;
			break;
		case ListLayoutParams.BOTTOM:
			b=getHeight()-layoutParams.bottomMargin;			
			t=b-layoutParams.actualHeight;
			l = left + layoutParams.leftMargin;
			r=l+layoutParams.actualWidth;
			break;
		default:
			throw new RuntimeException("Only TOP,BOTTOM,CENTER are alowed in horizontal orientation");
		}
		v.layout(l, t, r, b);
		return r+layoutParams.rightMargin;
	}

	/**
	 * Pops entries until one still refers to a view; null tells the adapter to inflate a new view.
	 */
	private View getCachedView() {
		if (mCachedItemViews.size() != 0) {
			View convertView=null;
			do{
				convertView = mCachedItemViews.removeFirst().get();
			}while(convertView==null && mCachedItemViews.size()!=0);
			return convertView;
		} else {
			return null;
		}
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	
	@Override
	public void setAdapter(Adapter adapter) {
		// Moving the observer keeps changes in an old adapter from flagging this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		reset();
	}

	/**
	 * Clears everything and, with an adapter, lays out again from item 0 at the current scroll
	 * position.
	 */
	private void reset() {
		removeAllViewsInLayout();
		init();
		if (mAdapter != null) {
			refill();
		}
	}

	/**
	 * onChanged only flags and redraws, leaving the rebuild to computeScroll; onInvalidated
	 * rebuilds immediately.
	 */
	private final DataSetObserver mDataObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			// The lock here is the observer instance itself.
			synchronized (this) {
				mDataChanged = true;
			}
			invalidate();
		}

		@Override
		public void onInvalidated() {
			reset();
			invalidate();
		}

	};

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept=false;
		final int action = ev.getAction();
		// Returns true only when the state becomes scrolling, after which later events go to
		// onTouchEvent. A down during a running fling counts as scrolling, so children don't get
		// the touch.
		if (action != MotionEvent.ACTION_MOVE || mTouchState == TOUCH_STATE_RESTING) {
			final float x = ev.getX();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionX = x;
				mAllowLongPress = true;
				mTouchState = mScroller.isFinished() ? TOUCH_STATE_RESTING
						: TOUCH_STATE_SCROLLING;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				clearChildrenCache();
				mTouchState = TOUCH_STATE_RESTING;
				mAllowLongPress=false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Past the slop, the drag becomes a scroll, child drawing caches are enabled and a
				// pending long press is cancelled.
				final int xDiff = (int) Math.abs(x - mLastMotionX);
				if (xDiff > mTouchSlop) {
					mTouchState = TOUCH_STATE_SCROLLING;
					enableChildrenCache();
					// Scroll if the user moved far enough along the X axis 
					if (mAllowLongPress) {
						mAllowLongPress = false;
						cancelLongPress();
					}
				}
				break;
			}
			intercept = mTouchState == TOUCH_STATE_SCROLLING;
		}
		return intercept;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null) {
			return false;
		}
		if (mVelocityTracker == null) {
			// Obtained lazily and recycled after a scrolling release.
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		final int action = event.getAction();
		final float x = event.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Touching the list stops a running fling.
			if (!mScroller.isFinished()) {
				mScroller.forceFinished(true);
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				final VelocityTracker velocityTracker = mVelocityTracker;
				// Units of 1000 give pixels per second, capped at the maximum fling velocity.
				velocityTracker.computeCurrentVelocity(1000,
						mMaximumVelocity);
				int initialXVelocity = (int) velocityTracker.getXVelocity();
				int initialYVelocity = (int) velocityTracker.getYVelocity();
				// The summed absolute speeds must exceed the minimum. Velocities are negated
				// because scroll X grows as content moves left: a finger moving right at 800 px/s
				// flings at -800.
				if ((Math.abs(initialXVelocity) +
			               Math.abs(initialYVelocity)) > mMinimumVelocity  ) {
					fling(-initialXVelocity, -initialYVelocity);
				} else {
					clearChildrenCache();
					mTouchState = TOUCH_STATE_RESTING;
				}
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
			} else {
				// An up that was not a scroll is not consumed.
				return false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				// Scroll to follow the motion event
				final int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
				
				int s=getScrollX()+deltaX;
				
				scrollTo(s, 0);
			}else {
				// Covers drags whose events arrive here without passing the interception check,
				// using the same slop rule.
				final int xDiff = (int) Math.abs(x - mLastMotionX);
				if (xDiff > mTouchSlop) {
					mTouchState = TOUCH_STATE_SCROLLING;
					enableChildrenCache();
					// Scroll if the user moved far enough along the X axis 
					if (mAllowLongPress) {
						mAllowLongPress = false;
						cancelLongPress();
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_RESTING;
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Limits are unbounded here; computeScroll clamps the target X each frame, and only X is
	 * applied.
	 */
	public void fling(int velocityX, int velocityY) {
		mTouchState = TOUCH_STATE_FLING;
		int x=getScrollX();
		int y=getScrollY();
		mScroller.fling(x, y, velocityX, velocityY, Integer.MIN_VALUE,
				Integer.MAX_VALUE, Integer.MIN_VALUE,Integer.MAX_VALUE);

		invalidate();
	}
	
	
	private void enableChildrenCache(){
		setChildrenDrawnWithCacheEnabled(true);
		setChildrenDrawingCacheEnabled(true);
	}
	
	/**
	 * Only the drawn-with-cache flag is turned off; the per-child drawing cache setting stays on.
	 */
	private void clearChildrenCache(){
		setChildrenDrawnWithCacheEnabled(false);
	}

	/**
	 * Adds a vertical position, CENTER by default, and the measured size that measureChild writes
	 * and the layout methods read. Positions other than TOP, CENTER and BOTTOM make layout throw.
	 */
	public static class ListLayoutParams extends MarginLayoutParams {

		public final static int TOP = 0;
		public final static int CENTER = 1;
		public final static int BOTTOM = 2;
		
		public int position = CENTER;
		
		public int actualWidth;
		public int actualHeight;
		
		public ListLayoutParams(int width, int height) {
			super(width, height);
		}
		public ListLayoutParams(int width, int height, int verticalPosition) {
			super(width, height);
			this.position=verticalPosition;
		}
		/**
		 * Takes width and height from a general params object; position stays CENTER.
		 */
		public ListLayoutParams(LayoutParams source) {
			super(source);
		}
	}
}
