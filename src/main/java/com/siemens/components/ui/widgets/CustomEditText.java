/*
 * EditText built from three extensions, each created in init with callbacks into this view: one
 * for the text shadow, one for the size of compound drawables and one for the font family and text
 * style. The public getters and setters only forward to them. Key-up of Enter, except on devices
 * whose manufacturer is Amazon, forces the soft keyboard open and is consumed.
 */
package com.siemens.components.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.siemens.components.ui.extensions.CustomFontExtension;
import com.siemens.components.ui.extensions.DrawableSizeExtension;
import com.siemens.components.ui.extensions.ShadowExtension;

@SuppressWarnings("unused")
public class CustomEditText extends EditText {

	public static final String TAG = "CustomEditText";

	private ShadowExtension shadowExtension;
	private DrawableSizeExtension drawableSizeExtension;
	private CustomFontExtension customFontExtension;
    private boolean mIsAmazon;

	public CustomEditText(final Context context) {
		this(context, null);
	}

	public CustomEditText(final Context context, final AttributeSet attrs) {
		// Calls the two-argument super constructor, so EditText's own default style applies, while
		// the extensions receive 0 as defStyle.
		super(context, attrs);

		init(context, attrs, 0);
	}

	public CustomEditText(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);

		init(context, attrs, defStyle);
	}

	/**
	 * Runs from the constructors; because initFontExtension is protected, a subclass override runs
	 * before that subclass's own fields are initialized.
	 */
	protected void init(final Context context, final AttributeSet attrs,
			final int defStyle) {
		getPaint().setAntiAlias(true);

        // Read once at construction; the Enter handling below depends on it.
        mIsAmazon = Build.MANUFACTURER.equalsIgnoreCase("Amazon");

		initShadowExtension(context, attrs, defStyle);
		initDrawableSizeExtension(context, attrs, defStyle);
		initFontExtension(context, attrs, defStyle);
	}

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        // Enter on other devices asks for the soft keyboard with SHOW_FORCED and returns true, so
        // EditText never sees that key-up; on Amazon devices and for other keys the normal
        // handling runs.
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && !mIsAmazon) {
            InputMethodManager inputMethodManager = (InputMethodManager) this.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_FORCED);
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

	private void initShadowExtension(final Context context, final AttributeSet attrs,
			final int defStyle) {
		this.shadowExtension = new ShadowExtension(context, attrs, defStyle,
				new ShadowExtension.ViewCallbacks() {

					@Override
					public void invalidate() {
						CustomEditText.this.invalidate();
					}

					@Override
					public void setShadowLayer(final float radius, final float dx,
							final float dy, final int color) {
						CustomEditText.this.setShadowLayer(radius, dx, dy, color);
					}

					@Override
					public int[] getDrawableState() {
						return CustomEditText.this.getDrawableState();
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
						return CustomEditText.this.getCompoundDrawables();
					}

					@Override
					public void setCompoundDrawablesSuper(final Drawable left,
                        final Drawable top, final Drawable right, final Drawable bottom) {
						// Calls the EditText version directly; going through the override below
						// would route the drawables back into the extension.
						CustomEditText.super.setCompoundDrawables(left, top, right, bottom);
					}

				});
	}


	public int getDrawableWidth() {
		return this.drawableSizeExtension.getDrawableWidth();
	}


	public int getDrawableHeight() {
		return this.drawableSizeExtension.getDrawableHeight();
	}


	public void setDrawableSize(final int width, final int height) {
		this.drawableSizeExtension.setDrawableSize(width, height);
	}


	@Override
	public void setCompoundDrawables(final Drawable left, final Drawable top, final Drawable right,
			final Drawable bottom) {
		// Before init creates the extension, such as during the superclass constructor, the call
		// goes straight to EditText.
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
						CustomEditText.this.setTypeface(typeface);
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
