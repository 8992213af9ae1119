/*
 * A CustomButton that hands font family and text style to a CustomFontExtension, and
 * compound-drawable sizing to a DrawableSizeExtension. Each extension gets callbacks into this
 * button. Drawables set on the button pass through setCompoundDrawables into the size extension.
 * The extension then hands the resized drawables back to the base class through
 * setCompoundDrawablesSuper. Both extensions are created in init, after the superclass
 * constructor, so the delegating getters and setters work only once construction finishes.
 */
package com.siemens.components_srtl.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.siemens.components.ui.extensions.CustomFontExtension;
import com.siemens.components.ui.extensions.DrawableSizeExtension;
import com.siemens.components.ui.widgets.CustomButton;

public class SrtlButton extends CustomButton {
    public static final String TAG = "SrtlButton";

    private DrawableSizeExtension drawableSizeExtension;

    private CustomFontExtension customFontExtension;

    public SrtlButton(Context context) {
        this(context, null);
    }

    public SrtlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SrtlButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Anti-aliased text drawing
        getPaint().setAntiAlias(true);
        initFontExtension(context, attrs, 0);
        // Created last; until this assignment, setCompoundDrawables goes straight to the base
        // class.
        initDrawableSizeExtension(context,attrs,defStyle);
    }

    protected void initFontExtension(Context context, AttributeSet attrs, int defStyle) {
        customFontExtension = new CustomFontExtension(context, attrs, defStyle,
                new CustomFontExtension.ViewCallbacks() {
                    @Override
                    public void setTypeface(Typeface typeface) {
                        // The extension applies each typeface it resolves through this callback.
                        SrtlButton.this.setTypeface(typeface);
                    }
                }
        );
    }

    /**
     * The font getters and setters only delegate; the extension holds the family and style state.
     */
    public String getFontFamily() {
        return customFontExtension.getFontFamily();
    }

    public void setFontFamily(String fontFamily) {
        customFontExtension.setFontFamily(fontFamily);
    }

    public int getTextStyle() {
        return customFontExtension.getTextStyle();
    }

    public void setTextStyle(int textStyle) {
        customFontExtension.setTextStyle(textStyle);
    }

    private void initDrawableSizeExtension(Context context,AttributeSet attrs,int defStyle){
        drawableSizeExtension = new DrawableSizeExtension(context, attrs, defStyle, new DrawableSizeExtension.ViewCallbacks() {
            @Override
            public Drawable[] getCompoundDrawables() {
                return SrtlButton.this.getCompoundDrawables();
            }

            @Override
            public void setCompoundDrawablesSuper(Drawable left, Drawable top, Drawable right, Drawable bottom) {
                // This calls the base implementation directly, because this.setCompoundDrawables
                // would route back into the extension and recurse.
                SrtlButton.super.setCompoundDrawables(left, top, right, bottom);
            }
        });
    }

    /**
     * The size values live in the extension, which applies them to each drawable set through it.
     */
    public int getDrawableWidth(){
        return drawableSizeExtension.getDrawableWidth();
    }

    public int getDrawableHeight(){
        return drawableSizeExtension.getDrawableHeight();
    }

    public void setDrawableSize(int w,int h){
        drawableSizeExtension.setDrawableSize(w,h);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // The extension does not exist yet when the super constructor calls this.
        if (drawableSizeExtension != null){
            drawableSizeExtension.setCompoundDrawables(left, top, right, bottom);
        }else{
            super.setCompoundDrawables(left, top, right, bottom);
        }
    }
}
