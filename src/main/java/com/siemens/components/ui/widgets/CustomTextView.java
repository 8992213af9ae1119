/*
 * TextView built from three extensions, each created in init with callbacks into this view: a text
 * shadow, sizing of compound drawables, and font family and text style. Shadow, drawable-size and
 * font getters and setters all forward to the matching extension. Drawable-state changes and
 * setCompoundDrawables calls are routed through the extensions once they exist.
 */
package com.siemens.components.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.siemens.components.ui.extensions.CustomFontExtension;
import com.siemens.components.ui.extensions.DrawableSizeExtension;
import com.siemens.components.ui.extensions.ShadowExtension;

public class CustomTextView extends TextView {

    public static final String TAG = "CustomTextView";

    private ShadowExtension shadowExtension;
    private DrawableSizeExtension drawableSizeExtension;
    private CustomFontExtension customFontExtension;

    public CustomTextView(final Context context) {
        this(context, null);
    }

    public CustomTextView(final Context context, final AttributeSet attrs) {
        // Calls the two-argument super constructor, so TextView's own default style applies, while
        // the extensions receive 0 as defStyle.
        super(context, attrs);

        init(context, attrs, 0);
    }

    public CustomTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle);
    }

    /**
     * Turns on anti-aliased text, then creates the extensions in a fixed order: shadow, drawable
     * size, then font. initFontExtension is protected, so a subclass override runs here, before
     * that subclass's own fields are set.
     */
    private void init(final Context context, final AttributeSet attrs, final int defStyle) {
        getPaint().setAntiAlias(true);

        initShadowExtension(context, attrs, defStyle);
        initDrawableSizeExtension(context, attrs, defStyle);
        initFontExtension(context, attrs, defStyle);
    }

    /**
     * Delegates to TextView so its attach-time work takes place while this view is on screen.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void initShadowExtension(final Context context, final AttributeSet attrs,
            final int defStyle) {
        // Through these callbacks the extension applies the shadow layer, asks for a redraw and
        // reads the current drawable state.
        this.shadowExtension = new ShadowExtension(context, attrs, defStyle,
                new ShadowExtension.ViewCallbacks() {

                    @Override
                    public void invalidate() {
                        CustomTextView.this.invalidate();
                    }

                    @Override
                    public void setShadowLayer(final float radius, final float dx, final float dy,
                            final int color) {
                        CustomTextView.this.setShadowLayer(radius, dx, dy, color);
                    }

                    @Override
                    public int[] getDrawableState() {
                        return CustomTextView.this.getDrawableState();
                    }

                });
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();

        // The field is null if this runs before init, as from the superclass constructor, so the
        // call is skipped.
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
     * Overrides of the TextView getters, so shadow values read through the platform come from the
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

    private void initDrawableSizeExtension(final Context context, final AttributeSet attrs,
            final int defStyle) {
        this.drawableSizeExtension = new DrawableSizeExtension(context, attrs, defStyle,
                new DrawableSizeExtension.ViewCallbacks() {

                    @Override
                    public Drawable[] getCompoundDrawables() {
                        return CustomTextView.this.getCompoundDrawables();
                    }

                    @Override
                    public void setCompoundDrawablesSuper(final Drawable left,
                            final Drawable top, final Drawable right, final Drawable bottom) {
                        // Calls the TextView version directly; going through the override below
                        // would route the drawables back into the extension.
                        CustomTextView.super.setCompoundDrawables(left, top, right, bottom);
                    }

                });
    }


    public int getDrawableWidth() {
        return this.drawableSizeExtension.getDrawableWidth();
    }


    public int getDrawableHeight() {
        return this.drawableSizeExtension.getDrawableHeight();
    }


    /**
     * Width and height are handed to the extension; setCompoundDrawables below routes drawables
     * through it.
     */
    public void setDrawableSize(final int width, final int height) {
        this.drawableSizeExtension.setDrawableSize(width, height);
    }


    @Override
    public void setCompoundDrawables(final Drawable left, final Drawable top, final Drawable right,
            final Drawable bottom) {
        // Before init creates the extension, such as during the superclass constructor, the call
        // goes straight to TextView.
        if (null != this.drawableSizeExtension) {
            this.drawableSizeExtension.setCompoundDrawables(left, top, right, bottom);
        } else {
            super.setCompoundDrawables(left, top, right, bottom);
        }
    }

    /**
     * Initializes the font extension.
     */
    protected void initFontExtension(final Context context, final AttributeSet attrs,
            final int defStyle) {
        this.customFontExtension = new CustomFontExtension(context, attrs, defStyle,
                new CustomFontExtension.ViewCallbacks() {

                    @Override
                    public void setTypeface(final Typeface typeface) {
                        // Typefaces chosen by the extension are applied through this view's own
                        // setTypeface.
                        CustomTextView.this.setTypeface(typeface);
                    }

                });
    }

    public String getFontFamily() {
        return this.customFontExtension.getFontFamily();
    }

    public void setFontFamily(final String fontFamily) {
        this.customFontExtension.setFontFamily(fontFamily);
    }

    public int getTextStyle() {
        return this.customFontExtension.getTextStyle();
    }

    public void setTextStyle(final int textStyle) {
        this.customFontExtension.setTextStyle(textStyle);
    }

}
