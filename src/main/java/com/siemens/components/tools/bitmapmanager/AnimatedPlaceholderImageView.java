package com.siemens.components.tools.bitmapmanager;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose placeholder (an animation-list such as progress_animation_drawable, set by
 * BitmapManager while the image loads) can be started once the view is ready to draw.
 */
public class AnimatedPlaceholderImageView extends ImageView {

	/**
	 * One Runnable instance is posted every time, so removeCallbacks can find and drop a pending
	 * start.
	 */
	private final Runnable mStartAnimation = new Runnable() {
		@Override
		public void run() {
			// The drawable is read when the Runnable fires, not when it was scheduled, so a view
			// that already shows the loaded image is left as it is.
			Drawable drawable = getDrawable();
			// by now the placeholder may already have been replaced by the image
			if (drawable instanceof Animatable) {
				((Animatable) drawable).start();
			}
		}
	};

	public AnimatedPlaceholderImageView(Context context) {
		super(context);
	}

	public AnimatedPlaceholderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimatedPlaceholderImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Starts the placeholder's animation after delayMillis; a later call replaces a pending one.
	 */
	public void scheduleStartAnimation(int delayMillis) {
		// Removing first keeps at most one start pending, so repeated calls within the delay start
		// the animation once.
		removeCallbacks(mStartAnimation);
		postDelayed(mStartAnimation, delayMillis);
	}
}
