/*
 * A RelativeLayout that passes touch events reaching its intercept step to an optional listener
 * first, so a caller can watch gestures aimed at child views. The listener's boolean result is
 * ignored, and the intercept decision stays with RelativeLayout.
 */
package de.welribex.vod.uiHelpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchDispatchRelativeLayout extends RelativeLayout {

    public interface OnTouchDispatchListener {
        public boolean onTouchDispatch(MotionEvent ev);
    }

    /**
     * Null until setOnTouchDispatchListener is called; a null value skips the callback.
     */
    OnTouchDispatchListener mOnTouchDispatchListener;

    public TouchDispatchRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TouchDispatchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchDispatchRelativeLayout(Context context) {
        this(context, null);
    }

    public void setOnTouchDispatchListener(OnTouchDispatchListener listener) {
        mOnTouchDispatchListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mOnTouchDispatchListener != null) {
            // The return value is discarded, so the listener can observe events but cannot make
            // this layout steal them from its children.
            mOnTouchDispatchListener.onTouchDispatch(ev);
        }

        return super.onInterceptTouchEvent(ev);
    }
}
