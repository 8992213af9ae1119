package com.siemens.components.ui.extensions;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.siemens.ComponentLibrary.R;
import com.siemens.components.ui.widgets.TypefaceResolver;

/**
 * An extension for applying a custom font family to an element.
 */
public class CustomFontExtension {

    /**
     * Stores the callbacks via which this extension interacts with its actual implementation.
     * These must be supplied in the constructor.
     */
    private ViewCallbacks viewCallbacks;
    // Stores the attributes for resolving a typeface.
    private String fontFamily;
    /**
     * Passed to the resolver along with the font family; both fields are re-read on every refresh.
     */
    private int textStyle;

    /**
     * Creates a new CustomFontExtension which accesses member data of the implementing instance.
     *
     * @param viewCallbacks an interface with one or more references to the associated view or receiver class
     */
    public CustomFontExtension(ViewCallbacks viewCallbacks) {
        this.viewCallbacks = viewCallbacks;
    }

    /**
     * Creates a new CustomFontExtension which accesses member data of the implementing instance
     * and is initialised from the specified attributes.
     *
     * @param context the rendering context, to provide access to application resources
     * @param attrs   the attribute set from which attributes should be retrieved
     * @param defStyle the default style to apply to the attributes
     * @param viewCallbacks an interface with one or more references to the associated view or receiver class
     */
    public CustomFontExtension(Context context, AttributeSet attrs, int defStyle, ViewCallbacks viewCallbacks) {
        this(viewCallbacks);
        init(context, attrs, defStyle);
    }

    /**
     * Initialises the extension from the given attribute set.
     *
     * @param context the rendering context, to provide access to application resources
     * @param attrs   the attribute set from which attributes should be retrieved
     * @param defStyle the default style to apply to the attributes
     */
    public void init(Context context, AttributeSet attrs, int defStyle) {
        // Bind to our custom attributes
        TypedArray a = context.obtainStyledAttributes(attrs,
                // The styleable...
                R.styleable.custom_font,
                // ... and its default style
                defStyle, 0);

        try {
            // Attempt to find the values for the attributes of the custom font extension.
            // The optional second parameter is a default value.
            this.fontFamily = a.getString(R.styleable.custom_font_fontFamily);
            // Zero is the default when the attribute is absent, and it is passed to the resolver
            // together with the family.
            this.textStyle = a.getInteger(R.styleable.custom_font_textStyle, 0);

            // The refresh runs inside the try so the typed array is recycled even if resolving the
            // typeface throws.
            refreshTypeface();
        } finally {
            // Return the typed array for reuse.
            a.recycle();
        }
    }

    /*
        Implement the attribute and method overrides via the methods below.
        Note that all writes here will immediately trigger a refresh of the typeface.
     */

    public String getFontFamily() {
        return fontFamily;
    }

    /**
     * Each setter refreshes straight away, so setting family and style one after the other
     * resolves the typeface twice.
     */
    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
        refreshTypeface();
    }

    public int getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
        refreshTypeface();
    }

    /**
     * Runs on init and on every setter, so a null typeface from the resolver leaves the view's
     * current typeface untouched rather than clearing it.
     */
    private void refreshTypeface() {
        Typeface typeface = TypefaceResolver.getInstance().resolveTypeface(fontFamily, textStyle);
        if (typeface != null) {
            viewCallbacks.setTypeface(typeface);
        }
    }


    /**
     * Defines the overrides of the extension attributes' accessors and mutators.
     * These must be provided as methods in the class.
     */
    public interface ViewOverrides {


        public String getFontFamily();

        /**
         * @param fontFamily Name of the font family to use.
         */
        public void setFontFamily(String fontFamily);

        public int getTextStyle();

        /**
         * @param textStyle Integer specifying the text style to apply. Works in conjunction with
         *                  the fontFamily.
         */
        public void setTextStyle(int textStyle);
    }

    /**
     * The set of callbacks required by this extension.
     */
    public interface ViewCallbacks {

        /**
         * Sets a style configuration on a text element.
         *
         * @param font the face to apply
         */
        void setTypeface(Typeface font);
    }
}
