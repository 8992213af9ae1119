/*
 * Stands in for a model view: it takes the model's measured size, draws the model onto its own
 * canvas and hands its touch events to the model.
 */
package com.siemens.components.ui.containers.tools;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 *          mirrors original view: takes its measured size, draws it and forwards touch events to it
 */
public class MirrorView extends View {

    private final View mModelView;

    public MirrorView(View model) {
        super(model.getContext());
        mModelView = model;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The model must already be measured; the incoming measure specs are ignored.
        final int h = getModelView().getMeasuredHeight();
        final int w = getModelView().getMeasuredWidth();
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        getModelView().draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event counts as handled exactly when the model's dispatch reports it handled.
        return getModelView().dispatchTouchEvent(event);
    }

    public View getModelView() {
        return mModelView;
    }
}
