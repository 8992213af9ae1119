package de.welribex.vod.uiHelpers;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.siemens.components.ui.extensions.CustomFontExtension;

/**
 * Custom button to apply fonts correctly
 */
public class SrtlButton extends Button {
    public static final String TAG = "SrtlButton";

    private CustomFontExtension customFontExtension;
    private String typefaceString;
    /**
     * Set in init but never read within this class.
     */
    private Context mContext;

    public SrtlButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public SrtlButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SrtlButton(final Context context) {
        this(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        // Passes defStyle 0 even when the three-argument constructor received another value.
        initFontExtension(context, attrs, 0);
    }

    protected void initFontExtension(Context context, AttributeSet attrs, int defStyle) {
        // The callback routes the typeface chosen by the extension back to this button's
        // setTypeface.
        customFontExtension = new CustomFontExtension(context, attrs, defStyle, new CustomFontExtension.ViewCallbacks() {

            @Override
            public void setTypeface(Typeface typeface) {
                SrtlButton.this.setTypeface(typeface);
            }
        });
    }

    /**
     * Returns the font family of this text view.
     */
    public String getFontFamily() {
        // Relies on the extension created in every constructor through init.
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
