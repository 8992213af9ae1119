package de.welribex.vod.uiHelpers;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Switch;

import com.siemens.components.ui.extensions.CustomFontExtension;

/**
 * Custom switch button to be able to apply text styles justified
 */
public class SrtlSwitch extends Switch {
    public static final String TAG = "SrtlSwitch";

    private CustomFontExtension customFontExtension;


    public SrtlSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public SrtlSwitch(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SrtlSwitch(final Context context) {
        this(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        // Always passes defStyle 0 to the font extension, whatever style the constructor received.
        initFontExtension(context, attrs, 0);
    }


    protected void initFontExtension(Context context, AttributeSet attrs, int defStyle) {
        // The callback routes the typeface chosen by the extension back to this switch.
        customFontExtension = new CustomFontExtension(context, attrs, defStyle, new CustomFontExtension.ViewCallbacks() {

            @Override
            public void setTypeface(Typeface typeface) {
                SrtlSwitch.this.setTypeface(typeface);
            }
        });
    }

    /**
     * Returns the font family of this button view.
     */
    public String getFontFamily() {
        return customFontExtension.getFontFamily();
    }

    /**
     * Sets the font family of the font to be used.
     */
    public void setFontFamily(String fontFamily) {
        customFontExtension.setFontFamily(fontFamily);
    }

    /**
     * Returns the style that will be applied when loading fonts.
     */
    public int getTextStyle() {
        return customFontExtension.getTextStyle();
    }

    /**
     * Sets the text style to be used when loading fonts. e.g. BOLD, ITALIC or
     * show simply use the Typeface.NORMAL.
     */
    public void setTextStyle(int textStyle) {
        customFontExtension.setTextStyle(textStyle);
    }
}
