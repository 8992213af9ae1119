/*
 * A CompoundButton that draws a two-state switch at its right edge, with the button's own text to
 * its left. The constructor reads the on and off backgrounds, the switch drawable, the two state
 * captions, colours and paddings from attributes, and throws if any drawable or caption is
 * missing. onMeasure builds cached single-line layouts for the captions and sizes the view from
 * the on background plus the label. onDraw paints the background for the current state with the
 * matching caption inside it, and getCompoundPaddingRight keeps the TextView text clear of the
 * switch. A touch-down toggles the state at once.
 */
package com.siemens.components.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.widget.CompoundButton;

import com.siemens.ComponentLibrary.R;

public class SwitchButton extends CompoundButton {

	// Padding next to the switch and around its text
	private int switchPadding;
	private int textPadding;

	// Background drawables to be used un- and checked
	private Drawable drawableBackgroundOn;
	private Drawable drawableBackgroundOff;

	// The switch drawable, kept in sync with the drawable state
	private Drawable drawableSwitch;

	// Text colors and layouts for the checked and unchecked state
	private int textColorChecked;
	private int textColorUnChecked;
	/**
	 * Cached caption layouts, built lazily in onMeasure and cleared by the setters.
	 */
	private Layout layoutLeft;
	private Layout layoutRight;

	private CharSequence textLeft;
	private CharSequence textRight;

	/**
	 * Kept so onTouchEvent can call it directly on touch-down.
	 */
	private OnClickListener onClickListener;

	/**
	 * Switch size from the last onMeasure, read by onDraw and getCompoundPaddingRight; 0 until the
	 * first measure.
	 */
	private int width;
	private int height;

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		// The theme attribute lets a style supply the drawables and captions the three-argument
		// constructor insists on.
		this(context, attrs, R.attr.switchStyle2);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final Paint paint = getPaint();
		paint.setAntiAlias(true);

		// Get the different texts that should be shown
		final TypedArray attributes = context.obtainStyledAttributes(attrs,
				R.styleable.SwitchButton, defStyle, 0);
		textLeft = attributes.getText(R.styleable.SwitchButton_textLeft);
		textRight = attributes.getText(R.styleable.SwitchButton_textRight);
		// Both caption colours default to white.
		textColorUnChecked = attributes.getColor(R.styleable.SwitchButton_colorUnChecked, Color.WHITE);
		textColorChecked = attributes.getColor(R.styleable.SwitchButton_colorChecked, Color.WHITE);

		// set the drawables
		drawableBackgroundOn = attributes
				.getDrawable(R.styleable.SwitchButton_backgroundDrawableOn);
		drawableBackgroundOff = attributes
				.getDrawable(R.styleable.SwitchButton_backgroundDrawableOff);
		drawableSwitch = attributes
				.getDrawable(R.styleable.SwitchButton_switchDrawable);

		// get the padding
		switchPadding = attributes.getDimensionPixelSize(
				R.styleable.SwitchButton_switchPadding2, 32);
		// Both paddings fall back to raw pixel values, 32 for switchPadding and 10 for
		// textPadding, with no density scaling.
		textPadding = attributes.getDimensionPixelSize(
				R.styleable.SwitchButton_textPadding, 10);

		// set the checked state
		boolean checked = attributes.getBoolean(
				R.styleable.SwitchButton_isChecked, false);
		setChecked(checked);

		attributes.recycle();

		// These checks run after recycle, so the array is released even when construction throws.
		if (drawableBackgroundOn == null || drawableBackgroundOff == null
				|| drawableSwitch == null) {
			throw new IllegalStateException(
					"Background or switch drawable is null. Set them in xml attributes or set style to switch_dark or switch_light");
		}

		if (textLeft == null || textRight == null) {
			throw new IllegalStateException(
					"Either textLeft or textRight is null. Please them via the attributes with the same name in the layout");
		}
	}

	public void setTextLeft(CharSequence text) {
		if (text == null) {
			throw new IllegalArgumentException(
					"The text for the left side must not be null!");
		}
		// layoutLeft is only built while null, so it is cleared here to be rebuilt with the new
		// text.
		this.textLeft = text;
		this.layoutLeft = null;
		requestLayout();
	}
	
	public CharSequence getTextLeft()
	{
	    return textLeft;
	}
	
	public CharSequence getTextRight()
    {
        return textRight;
    }

	public void setTextRight(CharSequence text) {
		if (text == null) {
			throw new IllegalArgumentException(
					"The text for the right side must not be null!");
		}
		this.textRight = text;
		this.layoutRight = null;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		if (layoutLeft == null) {
			this.layoutLeft = makeLayout(textLeft);
		}
		if (layoutRight == null) {
			this.layoutRight = makeLayout(textRight);
		}

		// The on background sets the switch size; the off background is later drawn into the same
		// bounds.
		int width = drawableBackgroundOn.getIntrinsicWidth();
		int height = drawableBackgroundOn.getIntrinsicHeight();

		this.width = width;
		this.height = height;

		// The measured height ignores the label and the measure specs, and a non-null but empty
		// label still adds both paddings; for example a 120 px switch and an 80 px label with the
		// default paddings give 120 + 80 + 32 + 10 = 242 px.
		if (getText() != null) {
			int textWidth = makeLayout(getText()).getWidth();
			width += textWidth + switchPadding + textPadding;
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draw the switch
		int switchLeft = getWidth() - getPaddingRight() - width;

		// switchLeft puts the switch flush with the right padding; with a 300 px view, no padding
		// and a 120 px switch, it spans 180 to 300.
		if (isChecked()) {
			drawableBackgroundOn.setBounds(switchLeft, 0, switchLeft + width,
					height);
			drawableBackgroundOn.draw(canvas);
		} else {
			drawableBackgroundOff.setBounds(switchLeft, 0, switchLeft + width,
					height);
			drawableBackgroundOff.draw(canvas);
		}

		// save and restore limit the caption translation to this block.
		canvas.save();

		int switchPos = 0;

		if (isChecked()) {
			// When checked, textLeft sits textPadding in from the switch's left edge; when
			// unchecked, textRight sits textPadding in from its right edge; both are centred
			// vertically in the switch height.
			getPaint().setColor(textColorChecked);
			
			canvas.translate(switchLeft + textPadding + switchPos,
					(height - layoutLeft.getHeight()) / 2);
			layoutLeft.draw(canvas);
		} else {
			getPaint().setColor(textColorUnChecked);
            
			canvas.translate(switchLeft + width - layoutRight.getWidth() - textPadding
					- switchPos, (height - layoutRight.getHeight()) / 2);
			layoutRight.draw(canvas);
		}

		canvas.restore();
	}

	@Override
	public int getCompoundPaddingRight() {
		// Reserves the switch width, plus switchPadding when there is a label, so TextView lays
		// out its own text to the left of the switch.
		int padding = super.getCompoundPaddingRight() + this.width;
		if (!TextUtils.isEmpty(getText())) {
			padding += switchPadding;
		}
		return padding;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		this.onClickListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Toggle on touch down and notify the click listener
		boolean result = false;
		// Toggling on ACTION_DOWN and returning false means the rest of the gesture is not
		// delivered to this view, so the superclass never sees the press and the click listener
		// fires only through the direct call below; other actions go to the superclass.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			setChecked(!isChecked());
			invalidate();
			if (onClickListener != null) {
				onClickListener.onClick(this);
			}
			break;
		default:
			result = super.onTouchEvent(event);
			break;
		}
		return result;
	}

	private Layout makeLayout(CharSequence text) {
		// The width is the ceiling of the text's desired width, so each caption lays out on one
		// line without wrapping.
		return new StaticLayout(text, getPaint(), (int) Math.ceil(Layout
				.getDesiredWidth(text, getPaint())),
				Layout.Alignment.ALIGN_NORMAL, 1.f, 0, true);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		int[] myDrawableState = getDrawableState();
		// Copies the view's drawable state, such as checked or pressed, into the switch drawable
		// before the redraw.
		if (this.drawableSwitch != null) {
			this.drawableSwitch.setState(myDrawableState);
		}

		invalidate();
	}
}
