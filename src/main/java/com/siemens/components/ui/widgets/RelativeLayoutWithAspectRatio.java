/*
 * A RelativeLayout whose height follows its width: the rel_aspect_ratio attribute (width divided
 * by height, default 1) is applied in onMeasure to the offered width.
 */
package com.siemens.components.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.siemens.ComponentLibrary.R;

public class RelativeLayoutWithAspectRatio extends RelativeLayout {

    private float mAspectRatio = 1;

    public RelativeLayoutWithAspectRatio(Context context) {
        super(context);
    }

    public RelativeLayoutWithAspectRatio(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RelativeLayoutWithAspectRatio);
        // Stays 1 when the attribute is absent, which gives a square.
        mAspectRatio = a.getFloat(R.styleable.RelativeLayoutWithAspectRatio_rel_aspect_ratio, mAspectRatio);
        a.recycle();
    }

    public RelativeLayoutWithAspectRatio(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RelativeLayoutWithAspectRatio);
        mAspectRatio = a.getFloat(R.styleable.RelativeLayoutWithAspectRatio_rel_aspect_ratio, mAspectRatio);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int actualWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Height becomes width / ratio in EXACTLY mode, and the width spec passes through
        // unchanged; for example 300 px wide with ratio 1.5 gives 200 px, and the int cast drops
        // any fraction.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int)(actualWidth/mAspectRatio), MeasureSpec.EXACTLY));
    }
}
