/*
 * Keeps both thumbs as fractions of the range. It converts them to screen x for drawing and
 * touches, and to values of the bound's boxed type for callers. A touch picks the nearer thumb and
 * drags it, snapping when steps are set, and the listener hears the new pair only when the finger
 * lifts. The thumbs never cross, because each setter and each drag clamps one against the other.
 */
package de.welribex.vod.uiHelpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Seek bar with two thumbs that selects a range between an absolute minimum and maximum.
 * With a step count above one the thumbs snap to that many evenly spaced values; with 0 they move freely.
 */
public class RangeSeekBar<T extends Number> extends ImageView {

	public interface OnRangeSeekBarChangeListener<T> {
		public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	/**
	 * Only its runtime type is used, to choose Integer, Long or Double in toValue.
	 */
	private final T mAbsoluteMin;
	private final double mMin, mMax;
	private final int mSteps;
	private final float mThumbRadius;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** selected values, normalized to 0..1 */
	private double mNormalizedMin = 0d, mNormalizedMax = 1d;
	private boolean mDraggingMin;
	private OnRangeSeekBarChangeListener<T> mListener;

	public RangeSeekBar(T absoluteMin, T absoluteMax, Context context, int steps, boolean isTablet) {
		super(context);
		mAbsoluteMin = absoluteMin;
		mMin = absoluteMin.doubleValue();
		mMax = absoluteMax.doubleValue();
		mSteps = steps;
		// The radius is 11 dp on phones and 14 dp on tablets; at density 2, a phone thumb has a 22
		// px radius.
		mThumbRadius = context.getResources().getDisplayMetrics().density * (isTablet ? 14 : 11);
		setMinimumHeight((int) (mThumbRadius * 3));
		setFocusable(true);
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		mListener = listener;
	}

	public void setSelectedMinValue(T value) {
		// Clamped to 0 and to the current max fraction, so the min thumb never passes the max one;
		// the value is not snapped.
		mNormalizedMin = Math.max(0d, Math.min(toNormalized(value), mNormalizedMax));
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		mNormalizedMax = Math.min(1d, Math.max(toNormalized(value), mNormalizedMin));
		invalidate();
	}

	public T getSelectedMinValue() {
		return toValue(mNormalizedMin);
	}

	public T getSelectedMaxValue() {
		return toValue(mNormalizedMax);
	}

	private double toNormalized(T value) {
		// Equal bounds give 0 instead of dividing by zero.
		return mMax == mMin ? 0d : (value.doubleValue() - mMin) / (mMax - mMin);
	}

	@SuppressWarnings("unchecked")
	private T toValue(double normalized) {
		// With Integer bounds 0 and 100, a fraction of 0.333 gives 33.3 and returns 33.
		double v = mMin + normalized * (mMax - mMin);
		if (mAbsoluteMin instanceof Integer)
			return (T) Integer.valueOf((int) Math.round(v));
		if (mAbsoluteMin instanceof Long)
			return (T) Long.valueOf(Math.round(v));
		return (T) Double.valueOf(v);
	}

	private double snap(double normalized) {
		normalized = Math.max(0d, Math.min(1d, normalized));
		if (mSteps > 1)
		{
			// With 5 steps, 0.6 becomes round(2.4) = 2 over 4, which is 0.5.
			normalized = Math.round(normalized * (mSteps - 1)) / (double) (mSteps - 1);
		}
		return normalized;
	}

	private float toScreen(double normalized) {
		// Thumb centres are inset by one radius at each end so that whole circles fit inside the
		// view.
		return (float) (mThumbRadius + normalized * (getWidth() - 2 * mThumbRadius));
	}

	private double toNormalizedFromScreen(float x) {
		float width = getWidth() - 2 * mThumbRadius;
		// Before layout the usable width can be zero or less, and then every touch maps to 0.
		return width <= 0 ? 0d : (x - mThumbRadius) / width;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		double touched = toNormalizedFromScreen(event.getX());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The nearer thumb is chosen, with ties going to min, but a touch beyond the max thumb
			// always takes max. With min 0.2 and max 0.8, a touch at 0.5 drags min.
			mDraggingMin = Math.abs(touched - mNormalizedMin) <= Math.abs(touched - mNormalizedMax) && touched <= mNormalizedMax;
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			// fall through: the thumb moves to the touched point
		case MotionEvent.ACTION_MOVE:
			// thumbs on one spot: the finger's side picks the thumb, so neither gets stuck behind the other
			if (mNormalizedMin == mNormalizedMax && touched != mNormalizedMin)
				mDraggingMin = touched < mNormalizedMin;
			if (mDraggingMin)
				mNormalizedMin = Math.min(snap(touched), mNormalizedMax);
			else
				mNormalizedMax = Math.max(snap(touched), mNormalizedMin);
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// The listener is told only when the finger lifts, not on every move.
			if (mListener != null)
				mListener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without a width limit, the view asks for 200 px.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 200 : MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, (int) (mThumbRadius * 3));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		mPaint.setStrokeWidth(mThumbRadius / 3);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawLine(mThumbRadius, y, getWidth() - mThumbRadius, y, mPaint);
		mPaint.setColor(Color.rgb(0x2e, 0x7d, 0x32));
		canvas.drawLine(toScreen(mNormalizedMin), y, toScreen(mNormalizedMax), y, mPaint);
		canvas.drawCircle(toScreen(mNormalizedMin), y, mThumbRadius, mPaint);
		canvas.drawCircle(toScreen(mNormalizedMax), y, mThumbRadius, mPaint);
	}
}
