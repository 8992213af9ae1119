/*
 * Button whose text shadow is managed by a ShadowExtension. The extension is given the attributes
 * and calls back into this view to apply the shadow layer, redraw and read the drawable state.
 * Shadow colors start as a list built from white, and every drawable-state change is passed on so
 * the extension can react to the new state. The public shadow getters and setters all delegate to
 * the extension.
 */
package com.siemens.components.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import com.siemens.components.ui.extensions.ShadowExtension;

public class CustomButton extends Button {

    public static final String TAG = "CustomButton";

    private ShadowExtension shadowExtension;

    public CustomButton(final Context context) {
        this(context, null);
    }

    public CustomButton(final Context context, final AttributeSet attrs) {
        // Passes the platform button style attribute as the default, so button styling applies
        // when no style is given.
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public CustomButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle);
    }

    private void init(final Context context, final AttributeSet attrs, final int defStyle) {
        getPaint().setAntiAlias(true);


        initShadowExtension(context, attrs, defStyle);
    }

    private void initShadowExtension(final Context context, final AttributeSet attrs,
                                     final int defStyle) {
        this.shadowExtension = new ShadowExtension(context, attrs, defStyle, new ShadowExtension.ViewCallbacks() {

            @Override
            public void invalidate() {
                CustomButton.this.invalidate();
            }

            @Override
            public void setShadowLayer(final float radius, final float dx, final float dy, final int color) {
                CustomButton.this.setShadowLayer(radius, dx, dy, color);
            }

            @Override
            public int[] getDrawableState() {
                return CustomButton.this.getDrawableState();
            }

        });

        // Runs once the extension exists, so this white list replaces any colors it held at that
        // point.
        this.shadowExtension.setShadowColors(ShadowExtension.buildColorStateList(Color.WHITE));
    }


    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();

        // Before init has assigned the field, for example when called from the superclass
        // constructor, the extension is null and is skipped.
        if (null != this.shadowExtension) {
            this.shadowExtension.drawableStateChanged();
        }
    }

    public void setShadowDx(final float shadowDx) {
        this.shadowExtension.setShadowDx(shadowDx);
    }


    public void setShadowDy(final float shadowDy) {
        this.shadowExtension.setShadowDy(shadowDy);
    }


    public void setShadowRadius(final float shadowRadius) {
        this.shadowExtension.setShadowRadius(shadowRadius);
    }

    public ColorStateList getShadowColors() {
        return this.shadowExtension.getShadowColors();
    }

    public void setShadowColors(final ColorStateList shadowColors) {
        this.shadowExtension.setShadowColors(shadowColors);
    }

    /**
     * These getters override the TextView ones, so the shadow values reported come from the
     * extension.
     */
    @Override
    public float getShadowDx() {
        return this.shadowExtension.getShadowDx();
    }

    @Override
    public float getShadowRadius() {
        return this.shadowExtension.getShadowRadius();
    }


    @Override
    public float getShadowDy() {
        return this.shadowExtension.getShadowDy();
    }
}
