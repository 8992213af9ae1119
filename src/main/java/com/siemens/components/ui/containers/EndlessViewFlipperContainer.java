package com.siemens.components.ui.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.siemens.components.tools.general.ToolBox;
import com.siemens.components.ui.containers.interfaces.IMirrorableView;
import com.siemens.components.ui.containers.tools.EndlessLoopScroller;
import com.siemens.components.ui.containers.tools.MirrorView;

/**
 * Class for Endless Loop animated view flipper like Meego Touch N950
 * Be sure to set width, frame and padding after object creation, but before view
 * rendering
 */
@Deprecated
public class EndlessViewFlipperContainer extends ViewGroup {


	private int mTouchSlop;
	private int mMaximumVelocity;

	private int mMinimumVelocity;

	private int mFrameOffset;
	private int mFrameWidth;
	private float mFrameWidthFraction;
	private boolean mFrameWidthRelative = false;
	private int mPadding = 0;
	private int mFirstScreenCopyPos;
	private int mVirtualSize;

	private float mLastMotionX;

	private boolean mAllowLongPress;

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	private int mTouchState = TOUCH_STATE_REST;

	private int mContentWidth;
	private int mContentHeight;

	/**
	 * Very important Velocity Tracker The velocity tracker is a helpful tool in
	 * detecting touch and touch up events It is best used in events ActionDown,
	 * ActionUp, ActionMove & ActionCancel
	 */
	private VelocityTracker mVelocityTracker;
	private static final float FACTOR = 1.0f;

	/**
	 * The scroller is built from getContext() during field setup, which runs after the ViewGroup
	 * constructor.
	 */
	private final EndlessLoopScroller mScroller =
			new EndlessLoopScroller(getContext(), new DecelerateInterpolator(FACTOR));

	public EndlessViewFlipperContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public EndlessViewFlipperContainer(Context context) {
		this(context, null);
	}

	public EndlessViewFlipperContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void alignToFirst() {
		// This scrolls so the copy of the first screen, second-last child, sits centred in the
		// frame.
		scrollTo(mFirstScreenCopyPos - mFrameOffset, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		boolean widthClipped = false;
		boolean heightClipped = false;

		// TODO: Make it in style mode
		final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);

		final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

		// Content size not set beforehand falls back to the first measured spec size and then
		// stays fixed.
		if (mContentHeight <= 0) {
			mContentHeight = heightSpecSize;
		}

		if (mContentWidth <= 0) {
			mContentWidth = widthSpecSize;
		}

		int width = 0;
		int height = 0;

		int childWidthMeasureSpec;
		int childHeightMeasureSpec;

		// it was said that if we dont set 'width' & 'height' parameters
		// in xml, they are set to wrap_content. if so, 'width' and 'mrgin' +
		// 'border' + 'height' of ViewFlipperLayoutContainer depend on size of internal
		// child. it means, we even should measure all children to get, at least wrap_content
		// sizes

		// PART 1: determine required width and height, check clipping and decide
		// about size of children views.
		// 1.1. calculate required width and height.
		if (widthSpecMode == MeasureSpec.EXACTLY) {
			width = widthSpecSize;
			// check clipping
			if (mContentWidth > widthSpecSize) {
				widthClipped = true;
			}
		} else {
			width = mContentWidth;

			if (widthSpecMode == MeasureSpec.AT_MOST) {
				// check clipping
				if (mContentWidth > widthSpecSize) {
					widthClipped = true;
				}
			}
		}
		if (heightSpecMode == MeasureSpec.EXACTLY) {
			height = heightSpecSize;
			// check clipping
			if (mContentHeight > heightSpecSize) {
				heightClipped = true;
			}
		} else {
			// Padding is added only when the height is not exact; mPadding is applied above and
			// below.
			height = mContentHeight + 2 * mPadding;

			if (heightSpecMode == MeasureSpec.AT_MOST) {
				// check clipping
				if (height > heightSpecSize) {
					heightClipped = true;
				}
			}
		}

		// 1.2. decide about size of children views.
		final int childCount = getChildCount();

		// Children get the smaller of the view size and content size, exactly.
		childWidthMeasureSpec =
				MeasureSpec.makeMeasureSpec(Math.min(width, mContentWidth), MeasureSpec.EXACTLY);
		childHeightMeasureSpec =
				MeasureSpec.makeMeasureSpec(Math.min(height, mContentHeight), MeasureSpec.EXACTLY);

		for (int i = 0; i < childCount; i++) {

			final View child = getChildAt(i);

			final ViewGroup.LayoutParams lp = child.getLayoutParams();

			lp.width = Math.min(width, mContentWidth);
			lp.height = Math.min(height, mContentHeight);

			measureChild(child, childWidthMeasureSpec, childHeightMeasureSpec);
		}

		// PART 2: set final width and height
		if (widthClipped) {
			// The too-small flag is OR'd into the size so the parent can tell the content was
			// clipped.
			width |= MEASURED_STATE_TOO_SMALL;
		}

		if (heightClipped) {
			height |= MEASURED_STATE_TOO_SMALL;
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int pa, int pb, int pc, int pd) {

		final int measuredWidth = getWidth();
		final int measuredHeight = getHeight();

		// 1.FRAME. Calculate all common offsets and sizes
		int myFrameWidth;

		if (mFrameWidthRelative) {
			// A fraction of 0.8 on a 1000px width gives a frame of 800 and a frame offset of 100.
			mFrameWidth = (int) (measuredWidth * mFrameWidthFraction);
		}

		myFrameWidth = mFrameWidth;
		mFrameOffset = (measuredWidth - myFrameWidth) / 2;

		// Frame narrower than content throws during layout, so set the frame width before the
		// first layout.
		if (myFrameWidth < mContentWidth) {
			throw new IllegalArgumentException(
					"Size of frame must be greater than size of content");
		}
		// 2. LAYOUT. Layout all children

		final int myContentWidth = mContentWidth;
		final int myContentHeight = mContentHeight;
		int left = 0;
		int top = 0;
		int right;
		int bottom;

		// Each child is centred in a frame slot; a 800 frame with 600 content leaves 100 on each
		// side.
		final int xPadding = (myFrameWidth - myContentWidth) / 2;
		final int yPadding = (measuredHeight - myContentHeight) / 2;

		top = yPadding;
		if (top < 0) {
			top = 0;
		}

		int x = 0;
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			final ViewGroup.LayoutParams lp = child.getLayoutParams();

			// The last two children are the mirror copies added by addFirstViews, so the
			// second-last marks where the loop wraps.
			if (i == childCount - 2) {
				mFirstScreenCopyPos = x;
			}

			if (i == childCount - 1) {
				// The scrollable length ends after the last copy and its side padding.
				mVirtualSize = x + xPadding * 2 + lp.width;
			}

			int visibility = child.getVisibility();

			// GONE children take no slot and do not advance x.
			if (visibility != GONE) {
				left = x + xPadding;
				right = left + lp.width;
				bottom = top + lp.height;

				child.layout(left, top, right, bottom);
				x = right + xPadding;
			}
		}

		// scroll to center frame
		// TODO: reimplement via getter
		if (changed) {
			alignToFirst();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		/*
		 * This method JUST determines whether we want to intercept the motion.
		 * If we return true, onMotionEvent will be called and we do the actual
		 * scrolling there.
		 * Shortcut the most recurring case: the user is in the dragging
		 * state and he is moving his finger. We want to intercept this
		 * motion.
		 */
		final int action = ev.getAction();
		// Once dragging, moves are intercepted at once without testing slop again.
		if ((action == MotionEvent.ACTION_MOVE)
				&& (mTouchState != TOUCH_STATE_REST)) {
			return true;
		}

		final float x = ev.getX();

		switch (action) {

			case MotionEvent.ACTION_MOVE:
				/*
				 * mLastMotionX is set to the x value of the down event,
				 * otherwise the mLastMotionX is set to the end value of the last
				 * motion
				 */
				final int xDiff = (int) Math.abs(x - mLastMotionX);
				final boolean xMoved = xDiff > mTouchSlop;

				if (xMoved) {
					// Scroll if the user moved far enough along the X axis
					mTouchState = TOUCH_STATE_SCROLLING;
					enableChildrenCache();
					// Cancel any pending long press, also one scheduled
					// by a descendant
					if (mAllowLongPress) {
						mAllowLongPress = false;
						cancelLongPress();
					}
				}
				break;

			case MotionEvent.ACTION_DOWN:
				// Remember location of down touch
				mLastMotionX = x;
				mAllowLongPress = true;

				/*
				 * If being flinged and user touches the screen, initiate drag;
				 * otherwise don't.
				 * mScroller.isFinished should be false when being flinged.
				 * Special behavior: user it at overscrolling. He touches screen
				 * , later flinged - should stop animation.
				 */
				mTouchState = mScroller.isFinished()
						? TOUCH_STATE_REST
						: TOUCH_STATE_SCROLLING;
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Release the drag
				clearChildrenCache();
				mTouchState = TOUCH_STATE_REST;
				mAllowLongPress = false;
				break;
			default:
				break;
		}

		/*
		 * The only time we want to intercept motion events is if we are in the
		 * drag mode.
		 */
		return (mTouchState != TOUCH_STATE_REST);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tracker is created lazily and recycled after a scrolling UP.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (!mScroller.isFinished()) {
					mScroller.forceFinished(true);
				}

				/*
				 * Remember where the motion event started
				 */
				mLastMotionX = x;
				break;

			case MotionEvent.ACTION_MOVE:
				if (mTouchState == TOUCH_STATE_SCROLLING) {

					final int deltaX = (int) (mLastMotionX - x);
					mLastMotionX = x;

					int scrollx = getScrollX() + deltaX;
					// The drag wraps around: going before 0 or past the end jumps to the matching
					// mirror copy.
					scrollx = computeLoopMove(scrollx, mVirtualSize, getWidth());
					scrollTo(scrollx, 0);
				}
				else {
					final int xDiff = (int) Math.abs(x - mLastMotionX);
					final boolean xMoved = xDiff > mTouchSlop;

					if (xMoved) {
						// Scroll if the user moved far enough along the X axis
						mTouchState = TOUCH_STATE_SCROLLING;
						enableChildrenCache();
						// Cancel any pending long press, also one scheduled
						// by a descendant
						if (mAllowLongPress) {
							mAllowLongPress = false;
							cancelLongPress();
						}
					}
				}
				break;

			case MotionEvent.ACTION_UP:
				if (mTouchState == TOUCH_STATE_SCROLLING) {
					mTouchState = TOUCH_STATE_REST;

					final int deltaX = (int) (mLastMotionX - x);
					mLastMotionX = x;

					int scrollx = getScrollX() + deltaX;
					{
						// FIXME adjust start|finish and set scroller to new position
						// FIXME fix constants
						scrollx = computeLoopMove(scrollx, mVirtualSize, mFrameWidth);
						scrollTo(scrollx, 0);

						mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
						final int initialXVelocity = (int) mVelocityTracker.getXVelocity();
						if ((Math.abs(initialXVelocity) > mMinimumVelocity)) {
							// Velocity is negated because a finger moving right scrolls content
							// towards lower x.
							fling(-initialXVelocity);
						}

						if (mVelocityTracker != null) {
							mVelocityTracker.recycle();
							mVelocityTracker = null;
						}
						// If no fling was started, the view snaps to the nearest frame.
						if (mScroller.isFinished()) {
							checkScroolPosition();
						}
					}
				}
				else {
					// A non-dragging UP is not consumed, so children can still handle the tap.
					return false;
				}
				break;

			case MotionEvent.ACTION_CANCEL:
				mTouchState = TOUCH_STATE_REST;
				if (mScroller.isFinished()) {
					checkScroolPosition();
				}
				break;
			default:
				break;
		}

		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {

			// The animation stops once the current position reaches the target.
			if (mScroller.getFinalX() == mScroller.getCurrX()) {
				mScroller.abortAnimation();
				mTouchState = TOUCH_STATE_REST;
			}
			else {
				int x = mScroller.getCurrX();

				// During a fling the scroller's start, current and final positions are shifted
				// with the wrap, so the animation continues on the copies.
				x = computeLoopFlingHorizontal(x, mVirtualSize, getWidth());

				scrollTo(x, 0);
				postInvalidate();
			}
		}
	}

	private void checkScroolPosition() {
		final int width = mFrameWidth;
		final int scroolx = getScrollX();
		// A zero frame width throws ArithmeticException here. Example: frame 800, offset 100,
		// scroll 350 gives delta 450, which is over half so it snaps by 350.
		int delta = scroolx % width + mFrameOffset;

		// TODO fix error when range if 0
		if (delta != 0) {
			if (delta < width / 2) {
				mScroller.startScroll(scroolx, 0, -delta, 0);
			}
			else {
				mScroller.startScroll(scroolx, 0, width - delta, 0);
			}
			invalidate();
		}
	}

	/**
	 * Process x_position to parse to duplicate screens, if scroll is looped
	 * 
	 * @param x - source position of scroll
	 * @param virtualSize
	 * @param widgetSize
	 * @return - adjusted position
	 */
	private int computeLoopFlingHorizontal(int x, int virtualSize, int widgetSize) {

		int newPosition = x;

		int finalX = mScroller.getFinalX();
		int startX = mScroller.getStartX();

		if (x < 0) {
			newPosition = mFirstScreenCopyPos + x;
			int deltafx = finalX - x;
			int deltasx = startX - x;
			finalX = newPosition + deltafx;
			startX = newPosition + deltasx;
			mScroller.setCurrentXHack(newPosition);
			mScroller.setFinalXHack(finalX);
			mScroller.setStartXHack(startX);
		}
		else if (x > (virtualSize - widgetSize)) {
			newPosition = x - (virtualSize - widgetSize) + (mFrameWidth - mFrameOffset * 2);
			int deltafx = finalX - x;
			int deltasx = startX - x;
			finalX = newPosition + deltafx;
			startX = newPosition + deltasx;
			mScroller.setCurrentXHack(newPosition);
			mScroller.setFinalXHack(finalX);
			mScroller.setStartXHack(startX);
		}

		return newPosition;
	}

	private int computeLoopMove(int x, int virtualSize, int widgetSize) {
		if (x < 0) {
			x = mFirstScreenCopyPos + x;
		}
		else if (x > (virtualSize - widgetSize)) {
			x = x - (virtualSize - widgetSize) + (mFrameWidth - mFrameOffset * 2);
		}
		return x;
	}

	/**
	 * Starts a fling with an initial velocity of velocityX.
	 * 
	 * @param velocityX
	 */
	public void fling(int velocityX) {

		final int x = getScrollX();

		// proceed final strategy
		adjustDestinationAndFling(velocityX, x);

		// TODO: implement speed correction
		invalidate();
	}

	private void adjustDestinationAndFling(int velocityX, int x) {

		final int fx;
		final int frameWidth = mFrameWidth;

		if (velocityX < 0) {
			// Integer division takes the frame boundary at or below x for negative velocity, and
			// the next one otherwise, each less the offset.
			fx = (x / frameWidth) * frameWidth - mFrameOffset;
		}
		else {
			fx = (x / frameWidth + 1) * frameWidth - mFrameOffset;
		}
		final int fdx = fx - x;
		// The duration is distance over speed in ms; velocity is above the minimum here, so it is
		// never zero.
		int time = (int) Math.abs(fdx * 1000 * FACTOR / velocityX);
		int newTime = time;

		// TODO: test NULL time
		if (fdx != 0) {
			mScroller.startScroll(x, 0, fdx, 0, newTime);
		}
	}

	/**
	 * add views with duplicates of the first two screens at the end
	 * 
	 * @param firstView
	 * @param secondView
	 */
	public void addFirstViews(IMirrorableView firstView, IMirrorableView secondView) {
		// The originals go first and their mirrors last, which is the order onLayout depends on
		// for the wrap points.
		super.addView((View) firstView, 0);
		super.addView((View) secondView, 1);
		addViewCopy((View) firstView, getChildCount(), null);
		addViewCopy((View) secondView, getChildCount(), null);

	}

	private void addViewCopy(View view, int index, ViewGroup.LayoutParams params) {
		MirrorView mirrorView = new MirrorView(view);
		final ViewGroup.LayoutParams lp;
		if (params == null) {
			lp = generateDefaultLayoutParams();
		}
		else {
			lp = params;
		}
		// The check runs after the mirror is built, so a null view already failed in the
		// MirrorView constructor.
		if (view == null || !(view instanceof IMirrorableView))
			throw new RuntimeException(
					"All views in Endless loop must implement ISetListererForChildInvalidates and must override and route invalidates to theirs dummy views");

		((IMirrorableView) view).setMirrorView(mirrorView);
		super.addView(mirrorView, index, lp);
	}

	// Keeps the mirror views at the end when new children are added
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {

		// Trailing mirror views are removed, the child is added, then they are put back so the
		// copies stay last.
		if (getChildAt(getChildCount() - 1) != null
				&& getChildAt(getChildCount() - 1) instanceof MirrorView) {
			MirrorView mirrorView = (MirrorView) getChildAt(getChildCount() - 1);
			MirrorView firstView = null;
			if (getChildAt(getChildCount() - 2) != null
					&& getChildAt(getChildCount() - 2) instanceof MirrorView) {
				firstView = (MirrorView) getChildAt(getChildCount() - 2);
				removeView(firstView);
			}
			removeView(mirrorView);
			super.addView(child, index, params);
			if (firstView != null) {
				super.addView(firstView, getChildCount(), firstView.getLayoutParams());

			}
			super.addView(mirrorView, getChildCount(), mirrorView.getLayoutParams());
		}
		else {
			super.addView(child, index, params);
		}
	}

	// TODO: it is sugar, either fix or remove
	private void enableChildrenCache() {
		setChildrenDrawnWithCacheEnabled(true);
		setChildrenDrawingCacheEnabled(true);
	}

	private void clearChildrenCache() {
		// Only draw-with-cache is turned off; the drawing cache set in enableChildrenCache stays
		// enabled.
		setChildrenDrawnWithCacheEnabled(false);
	}

	/**
	 * Sets the inner content width
	 * 
	 * @param contentWidth - width in pixels
	 */
	public void setContentWidth(int contentWidth) {
		mContentWidth = contentWidth;
	}

	/**
	 * Sets the inner content height
	 * 
	 * @param contentHeight - height in pixels
	 */
	public void setContentHeight(int contentHeight) {
		mContentHeight = contentHeight;
	}

	/**
	 * Sets the inner content width
	 * 
	 * @param contentWidth - width in dp/dip
	 */
	public void setContentWidthDp(int contentWidth) {
		mContentWidth = (int) ToolBox.dpToPixels(contentWidth, getContext());
	}

	/**
	 * Sets the inner content height
	 * 
	 * @param contentHeight - height in dp/dip
	 */
	public void setContentHeightDp(int contentHeight) {
		mContentHeight = (int) ToolBox.dpToPixels(contentHeight, getContext());
	}

	/**
	 * Sets the complete width of frame
	 * FRAME = left margin + border + RESERVED_FOR_CONTENT + border + right
	 * margin
	 * 
	 * @param frameWidth
	 */
	public void setFrameWidth(int frameWidth) {
		mFrameWidth = frameWidth;
		// A fixed frame width turns off the relative fraction, and setFrameWidthFraction turns it
		// back on; the last call wins.
		mFrameWidthRelative = false;
	}

	/**
	 * Sets the width of frame relative to the width of this view
	 * 
	 * @param frameWidthFraction - a proportion of width factor
	 */
	public void setFrameWidthFraction(float frameWidthFraction) {
		mFrameWidthFraction = frameWidthFraction;
		mFrameWidthRelative = true;
	}

	/**
	 * Sets the padding value. does not clear
	 * 
	 * @param padding
	 */
	public void setPadding(int padding) {
		mPadding = padding;
	}

	/**
	 * Sets the padding value in dp/dip. does not clear
	 * 
	 * @param padding - value in dp/dip
	 */
	public void setPaddingDp(int padding) {
		mPadding = (int) ToolBox.dpToPixels(padding, getContext());
	}

}
