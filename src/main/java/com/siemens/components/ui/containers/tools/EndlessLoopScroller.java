package com.siemens.components.ui.containers.tools;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * A horizontal Scroller for EndlessViewFlipperContainer. Unlike android.widget.Scroller its start,
 * current and final positions can be moved while it runs (the set...Hack methods), so a scroll
 * that wraps round the loop continues on the copied screens. The y arguments of startScroll are
 * there for the Scroller signature only: the container scrolls along x.
 */
public class EndlessLoopScroller {

	private static final int DEFAULT_DURATION = 250;

	private final Interpolator mInterpolator;
	private int mStartX;
	private int mFinalX;
	private int mCurrX;
	private long mStartTime;
	private int mDuration;
	private boolean mFinished = true;

	public EndlessLoopScroller(Context context, Interpolator interpolator) {
		mInterpolator = interpolator;
	}

	public void startScroll(int startX, int startY, int dx, int dy) {
		startScroll(startX, startY, dx, dy, DEFAULT_DURATION);
	}

	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		mStartX = startX;
		mCurrX = startX;
		// dx is relative: the scroll ends at startX + dx.
		mFinalX = startX + dx;
		mDuration = duration;
		mStartTime = AnimationUtils.currentAnimationTimeMillis();
		mFinished = false;
	}

	/**
	 * Moves the current position on by the time passed; false once the scroll has ended.
	 */
	public boolean computeScrollOffset() {
		if (mFinished) {
			return false;
		}
		long passed = AnimationUtils.currentAnimationTimeMillis() - mStartTime;
		// A duration of 0 or below jumps to the final position on the first call.
		if (passed < mDuration) {
			float t = mInterpolator.getInterpolation((float) passed / mDuration);
			// E.g. start 0, final 480 and an interpolated 0.5 give 240.
			mCurrX = mStartX + Math.round(t * (mFinalX - mStartX));
		} else {
			mCurrX = mFinalX;
			mFinished = true;
		}
		// Also true on the call that reaches the end, so the final position is applied once more.
		return true;
	}

	public boolean isFinished() {
		return mFinished;
	}

	public void forceFinished(boolean finished) {
		// Unlike abortAnimation, mCurrX stays where it is.
		mFinished = finished;
	}

	/**
	 * Stops the scroll at its final position.
	 */
	public void abortAnimation() {
		mCurrX = mFinalX;
		mFinished = true;
	}

	public int getCurrX() {
		return mCurrX;
	}

	public int getStartX() {
		return mStartX;
	}

	public int getFinalX() {
		return mFinalX;
	}

	/**
	 * While running, the next computeScrollOffset recomputes mCurrX from start and final, so this
	 * holds only until then. Shifting start and final by the same amount moves the whole scroll.
	 */
	public void setCurrentXHack(int currX) {
		mCurrX = currX;
	}

	public void setStartXHack(int startX) {
		mStartX = startX;
	}

	public void setFinalXHack(int finalX) {
		mFinalX = finalX;
	}
}
