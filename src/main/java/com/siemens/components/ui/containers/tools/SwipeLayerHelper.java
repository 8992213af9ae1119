/*
 * Draws a bitmap shadow over a host view that the user picks up with a long press, drags with the
 * finger and can fling off the view, and separately reports a mostly vertical downward fling as a
 * swipe-back gesture. The host forwards its intercepted touch events, draw calls and size changes
 * to the public helper methods. Two gesture detectors read every event: one with long press
 * enabled, which starts the drag through the provider, and one that acts only on flings. The drag
 * and fling flags, the shadow bitmap, its top-left position and the dirty rectangles are shared
 * between touch handling and drawing. During a fling each draw places the shadow from elapsed
 * time, draws it and posts another invalidate until it leaves the view, then ends the swipe.
 */
package com.siemens.components.ui.containers.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.siemens.components.tools.datamodel.SwipeDrawableItem;
import com.siemens.components.tools.general.Logger;
import com.siemens.components.tools.general.ToolBox;

/**
 *
 * Some complicated implementation of a swipe down animation and swipe-off animation.
 *
 */
public class SwipeLayerHelper {

	// if return null on onSwipeStart() then be ignored
	public interface SwipeDragShadowProvider {
		/**
		 * The result is dispatched by setSwipeImage: Bitmap, BitmapDrawable, other Drawable or
		 * SwipeDrawableItem; any other non-null type throws IllegalArgumentException.
		 */
		public Object onSwipeStart(float x, float y); // Bitmap, Drawable or SwipeDrawableItem object
		/**
		 * Returning true ends the long press at once: no drag starts, onSwipeEnd runs and the
		 * listener gets onSwipeLongpressOut.
		 */
		public boolean swipeEndOnLongPress(Context context);
		public void onSwipeEnd();
	}
	/* local constants */
	private static final int FADEOUT_COLOR = 0x66000000;
	/**
	 * Converted to pixels once in the constructor and kept in DISTANCE_TRESHOLD.
	 */
	private static final int DISTANCE_DP = 120; // size of distance how to down swipe to start
	/**
	 * Compared with the velocity magnitude in fling(); for example vx 600 and vy 800 give 1000,
	 * which is not below it, so the fling starts.
	 */
	private static final float VELOCITY_THRESHOLD = 1000; // minimum fling velocity
	private final float DISTANCE_TRESHOLD;// size of distance how to down swipe to start
	/* local variables */
	private int x = 0, y = 0;
	/**
	 * rect is the last drawn shadow area with a one-pixel margin; oldRect is grown to cover the
	 * previous and new areas so both are repainted.
	 */
	private final Rect oldRect = new Rect();
	private final Rect rect = new Rect();
	private final View mFrame;
	/**
	 * View size from helperForOnSizeChanged, used as the bounds that end a fling; zero until that
	 * is called.
	 */
	private int mWidth, mHeight;
	/**
	 * Size of the current shadow bitmap, set by every setSwipeImage variant.
	 */
	private int width, heigth;
	private final SwipeDragShadowProvider mProvider;
	private final GestureDetectorCompat mDetetectorSwipe;
	private final GestureDetectorCompat mDetectorLongPress;
	private boolean flingInProgress = false, dragInProgress = false;
	private long startTime;
	private float startVelX, startVelY;
	private Bitmap mBitmap;
	private int startX, startY;
	private boolean twoFingerSwipeBack = false;
	/**
	 * Reset to 1 on ACTION_DOWN and raised on each ACTION_POINTER_DOWN; lifting a finger does not
	 * lower it.
	 */
	private int fingerCount = 0;

	private SwipeLayerListener mListener;

	public interface SwipeLayerListener {
		public void onSwipeLongpressOut();
		public void onSwipeBackGesture(float x, float y);
		public void onSwipeGestureOut();
	}

    /**
     * Field initializers run before the constructor body, so this listener exists when
     * mDetetectorSwipe is built from it.
     */
    CustomGestureDetector gestureListener = new CustomGestureDetector();

	public SwipeLayerHelper(View frame, SwipeDragShadowProvider provider) {
		this(frame, provider, false);
	}

	public SwipeLayerHelper(View frame, SwipeDragShadowProvider provider, SwipeLayerListener listener) {
		this(frame, provider);
		mListener = listener;
	}

	public void setTwoFingerSwipeBack(boolean isTurnedOn) {
		twoFingerSwipeBack = isTurnedOn;
	}

	public SwipeLayerHelper(View frame, SwipeDragShadowProvider provider, boolean twoFingerBack) {
		DISTANCE_TRESHOLD = ToolBox.dpToPixels(DISTANCE_DP, frame.getContext());
		mFrame = frame;
		mProvider = provider;
		twoFingerSwipeBack = twoFingerBack;

		mDetetectorSwipe = new GestureDetectorCompat(frame.getContext(), gestureListener);

		// Long press is left to mDetectorLongPress alone, so a long press is handled once.
		mDetetectorSwipe.setIsLongpressEnabled(false);
		mDetectorLongPress = new GestureDetectorCompat(frame.getContext(), new GestureDetector.OnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Logger.log("mDetectorLongPress", "onSingleTapUp");
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				Logger.log("mDetectorLongPress", "onLongPress");
				longpress(e);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return false;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				Logger.log("mDetectorLongPress", "onDown");
				return true;
			}
		});

		mDetectorLongPress.setIsLongpressEnabled(true);
	}

	/*
	 * --------------------------------------------------------------
	 * local and support functions
	 * --------------------------------------------------------------
	 */

	private boolean setSwipeImage(Drawable image) {
		int w = image.getIntrinsicWidth();
		int h = image.getIntrinsicHeight();

		Logger.log("SwipeLayerHelper.setSwipeImage", "Intrinsic w: " + w + " h: " + h);

		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(mBitmap);
		image.setBounds(0, 0, w, h);
		image.draw(c);

		width = mBitmap.getWidth();
		heigth = mBitmap.getHeight();

		return true;
	}

	/**
	 * Uses the drawable's own bitmap without drawing a new one.
	 */
	private boolean setSwipeImage(BitmapDrawable image) {
		mBitmap = image.getBitmap();

		width = mBitmap.getWidth();
		heigth = mBitmap.getHeight();

		return true;
	}

	private boolean setSwipeImage(Bitmap image) {
		mBitmap = image;

		width = mBitmap.getWidth();
		heigth = mBitmap.getHeight();

		return true;
	}

	/**
	 * When a position is set and both coordinates exceed -9000, the touch must fall inside the
	 * item's rectangle; for posX 10, posY 20, width 100, height 50, a touch at (50, 40) passes and
	 * (5, 40) returns false with both flags cleared.
	 */
	private boolean setSwipeImage(SwipeDrawableItem image, int x, int y) {
		if (image.getDrawable() == null) {
			dragInProgress = false;
			flingInProgress = false;
			return false;
		} else if (image.getPosX() != -20000 || image.getPosY() != -20000) {
			if (image.getPosX() > -9000 && image.getPosY() > -9000) {
				if (!(x >= image.getPosX() && x <= image.getPosX()
						+ image.getWidth() && y >= image.getPosY()  && y <= image.getPosY()
						+ image.getHeight())) {
					dragInProgress = false;
					flingInProgress = false;
					return false;
				}
			}
		}
		int w = image.getWidth();
		int h = image.getHeight();

		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(mBitmap);
		image.getDrawable().setBounds(0, 0, w, h);
		image.getDrawable().draw(c);

		width = mBitmap.getWidth();
		heigth = mBitmap.getHeight();

		return true;
	}

	private boolean setSwipeImage(Object image, int x, int y) {

		// BitmapDrawable is tested before Drawable because it is a subclass; other drawables are
		// cloned through their constant state so setBounds changes only the copy.
		if (image != null && image instanceof Bitmap) {
			return setSwipeImage((Bitmap) image);
		} else if (image != null && image instanceof BitmapDrawable) {
			return setSwipeImage((BitmapDrawable) image);
		} else if (image != null && image instanceof Drawable) {
			Drawable clone = ((Drawable) image).getConstantState().newDrawable();
			return setSwipeImage(clone);
		} else if (image != null && image instanceof SwipeDrawableItem) {
			return setSwipeImage((SwipeDrawableItem) image, x, y);
		} else {
			throw new IllegalArgumentException("Provider must return Bitmap or Drawable object");
		}
	}

	/**
	 * Moves the center of the drawable to the specified location.
	 */
	private void moveTo(int xx, int yy) {
		// Turns a center point into the top-left corner: width 80, height 40 and a touch at (200,
		// 300) give x 160, y 280 and rect (159, 279)-(241, 321). The previous rect is widened by a
		// full shadow size on every side and joined with the new one before invalidating.
		int w = width;
		int h = heigth;

		this.x = xx - width / 2;
		this.y = yy - heigth / 2;

		oldRect.bottom = rect.bottom + h;
		oldRect.left = rect.left - w;
		oldRect.right = rect.right + w;
		oldRect.top = rect.top - h;

		rect.left = this.x - 1;
		rect.right = this.x + width + 1;
		rect.top = this.y - 1;
		rect.bottom = this.y + heigth + 1;

		oldRect.union(rect);
		mFrame.invalidate(oldRect);
	}

	/**
	 * This should be called from the framework's draw(Canvas) method.
	 */
	public void helperForDraw(Canvas canvas) {
		// A position of -10000 is set when a long press ends immediately, and suppresses drawing.
		if ((mBitmap != null) && (x != -10000 && y != -10000)) {
			if (dragInProgress || flingInProgress) {
				canvas.drawColor(FADEOUT_COLOR);

				// Position is updated before drawing, and animationLoopCondition then either
				// schedules the next frame or ends the fling.
				this.calculateFlingAnimation();
				canvas.drawBitmap(mBitmap, x, y, null);
				this.animationLoopCondition();
			}
		}
	}

	/**
	 * This should be called from the framework's onInterceptTouchEvent(MotionEvent)
	 * method.
	 */
	public boolean helperForOnInterceptTouchEvent(MotionEvent event) {

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				fingerCount = 1;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				fingerCount++;
				break;
		}

		// The swipe detector runs first so a fling reported on ACTION_UP sets flingInProgress
		// before the check below, keeping the shadow alive for the animation.
		mDetetectorSwipe.onTouchEvent(event);
		mDetectorLongPress.onTouchEvent(event);

		// A drag released without a fast enough fling ends here: shadow removed, provider told,
		// position reset.
		if (dragInProgress && !flingInProgress && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			// handle end of swipe
			dragInProgress = false;
			mFrame.invalidate();
			mBitmap = null;
			mProvider.onSwipeEnd();
			x = -1;
			y = -1;
			return true;
		} else if (dragInProgress) {
			// drag the shadow along with the finger
			float x = event.getX();
			float y = event.getY();
			moveTo((int) x, (int) y);
			return true;
		}
		// Returning false lets the event reach the child views.
		return false;
	}

	/**
	 * This should be called with the new size from the framework's
	 * onSizeChanged(int, int, int, int) method.
	 */
	public void helperForOnSizeChanged(int w, int h) {
		mWidth = w;
		mHeight = h;
	}

	private void fling(float vx, float vy, int xx, int yy) {
		// When the speed is below VELOCITY_THRESHOLD the start values are stored but the flags
		// stay unchanged, so the following ACTION_UP ends the drag normally.
		if (!flingInProgress) {
			// set begin of fling process
			if (dragInProgress) {
				// from current shadow position
				startX = x;
				startY = y;
			} else {
				// from start point
				startX = xx;
				startY = yy;
			}
			startTime = AnimationUtils.currentAnimationTimeMillis();
			startVelX = vx;
			startVelY = vy;

			float velocityScalar = (float) Math.sqrt(vx * vx + vy * vy);

			if (velocityScalar < VELOCITY_THRESHOLD) {
				// velocity is to little to fling
				return;
			}

			// we have enoth fling velocity
			flingInProgress = true;
			dragInProgress = false;
			moveTo(startX, startY);
		}
	}

	private void animationLoopCondition() {
		// Continues while any part of the shadow overlaps the view; with mWidth 480, x reaching
		// 480 ends the fling.
		if (x + width > 0 && y + heigth > 0 && x < mWidth && y < mHeight) {

			oldRect.bottom = rect.bottom;
			oldRect.left = rect.left;
			oldRect.right = rect.right;
			oldRect.top = rect.top;

			rect.left = x - 1;
			rect.right = x + width + 1;
			rect.top = y - 1;
			rect.bottom = y + heigth + 1;

			oldRect.union(rect);
			// postInvalidate schedules the next draw, which drives the animation loop.
			mFrame.postInvalidate(oldRect.left, oldRect.top, oldRect.right,
					oldRect.bottom);

		} else {
			// Only a running fling is ended here; a drag may move the shadow outside the view
			// without ending.
			if (flingInProgress) {
				if (mListener != null) {
					mListener.onSwipeGestureOut();

				}
				flingInProgress = false;
				dragInProgress = false;
				mFrame.invalidate();
				mBitmap = null;
				mProvider.onSwipeEnd();
				x = -1;
				y = -1;
			}
		}
	}

	private void calculateFlingAnimation() {

		if (flingInProgress) {
			long t = AnimationUtils.currentAnimationTimeMillis();

			// Straight-line motion without deceleration: startX 100, startVelX 1500 px/s and 200
			// ms elapsed give x = 100 + 300 = 400.
			float dt = (t - startTime) / 1000.0f;
			float dx = startVelX * dt;
			float dy = startVelY * dt;
			x = (int) (startX + dx);
			y = (int) (startY + dy);
		}
	}

	private void longpress(MotionEvent e) {
		// long tap detected!
		Object o = mProvider.onSwipeStart(e.getX(), e.getY());
		if (o != null) {
			// A false result means no usable image or a touch outside the item, and the long press
			// is ignored.
			if (setSwipeImage(o, (int) e.getX(), (int) e.getY())) {

				if (mProvider.swipeEndOnLongPress(mFrame.getContext())) {
					Logger.log("SwipeLayerHelper", "longpress and end gesture");
					dragInProgress = false;
					flingInProgress = false;
					mFrame.invalidate();
					mBitmap = null;
					mProvider.onSwipeEnd();
					x = -10000;
					y = -10000;

					if (mListener != null) {
						mListener.onSwipeLongpressOut();
					}
				} else {
					// Centers the shadow under the finger before the flag is set, so the next
					// touch events drag it.
					moveTo((int) e.getX(), (int) e.getY());
					dragInProgress = true;

					Vibrator vibr = (Vibrator) mFrame.getContext().getSystemService(
							Context.VIBRATOR_SERVICE);
					// A 40 ms vibration confirms that the drag has started.
					vibr.vibrate(40);
					mFrame.invalidate();
				}
			}
		}
	}

	/**
	 * Only onFling acts; every other callback returns false or does nothing.
	 */
	private class CustomGestureDetector implements GestureDetector.OnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			float flingDownStartX = e1.getX();
			float flingDownStartY = e1.getY();
			float flingDownEndY = e2.getY();

			Logger.log("mDetetectorSwipe", "onFling fingerCount = " + fingerCount);

			float dy = flingDownEndY - flingDownStartY;

			// Swipe-back needs no drag, mostly vertical motion and a downward distance beyond the
			// threshold; at density 2 the threshold is 240 px, so dy 300 qualifies. No velocity
			// minimum applies here.
			if (!dragInProgress && (Math.abs(velocityY) > Math.abs(velocityX)) &&
					(dy > DISTANCE_TRESHOLD)) { // one finger or two finger swipe back?
				// handle short fling down action
				if ((!twoFingerSwipeBack || twoFingerSwipeBack && fingerCount == 2)) {
					if (mListener != null) {
						mListener.onSwipeBackGesture(flingDownStartX, flingDownStartY);
					}
					return true;
				}
			}

			// During a drag the fling is passed to fling(), which may start the fly-off animation.
			if (dragInProgress) {
				// normal fling
				fling(velocityX, velocityY, (int) e2.getX(),
						(int) e2.getY());
				return true;
			}

			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

	}

	/**
	 * Replaces any listener given to the constructor; null turns off all listener callbacks.
	 */
	public void setListener(SwipeLayerListener listener) {
		mListener = listener;
	}
}
