/*
 * Wraps exactly one child, insets it by focusable_padding on every side and gives itself a focus
 * border background built from that padding and the two colors. Each constructor loads the
 * defaults and any XML attributes first, then builds the background, applies the padding and
 * installs the listeners; the background and padding read the fields, so that order matters. Focus
 * arriving on the container is passed on to the first child that can take focus. From then on,
 * touch release and D-pad center on the child call performClick on the container. Measuring sizes
 * the child from its layout params minus the padding and, for an ImageView child, adjusts the size
 * to the drawable's aspect ratio.
 */
package com.siemens.components.ui.containers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.siemens.ComponentLibrary.R;
import com.siemens.components.tools.general.Logger;
import com.siemens.components.tools.general.Validate;
import com.siemens.components.ui.containers.tools.FocusBorderProvider;

/**
 * A single-child container that draws a focus border around its child and forwards focus and
 * clicks of the child to itself.
 */
public class FocusableContainer extends ViewGroup {

    public static final String TAG = "FocusableContainer";

    /**
     * Padding is in pixels and is used for all four sides; the colors are ARGB ints.
     * loadCustomAttributes fills all three before anything reads them.
     */
    int focusable_padding, focused_color, unfocused_color;

    public int getFocusable_padding() {
        return focusable_padding;
    }

    /**
     * setPadding asks for a new layout when the value changes, so the child is re-measured inside
     * the new inset.
     */
    public void setFocusable_padding(final int focusable_padding) {
        this.focusable_padding = focusable_padding;
        applyPadding();
    }

    public int getFocused_color() {
        return focused_color;
    }

    /**
     * Rebuilds the background from the current padding and both colors, so the new color shows
     * right away.
     */
    public void setFocused_color(final int focused_color) {
        this.focused_color = focused_color;
        FocusBorderProvider.applyFocusBorderBackground(FocusableContainer.this,
                focusable_padding, unfocused_color, focused_color);
    }

    public int getUnfocused_color() {
        return unfocused_color;
    }

    public void setUnfocused_color(final int unfocused_color) {
        this.unfocused_color = unfocused_color;
        FocusBorderProvider.applyFocusBorderBackground(FocusableContainer.this,
                focusable_padding, unfocused_color, focused_color);
    }

    public FocusableContainer(final Context context) {
        super(context);
        // With no attribute set there is no TypedArray, so only the resource defaults apply.
        loadCustomAttributes(context, null);
        FocusBorderProvider.applyFocusBorderBackground(FocusableContainer.this,
                focusable_padding, unfocused_color, focused_color);
        applyPadding();
        initOnTouchListener();
    }

    public FocusableContainer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Attributes are resolved with no default style attribute and no default style resource,
        // so only the XML values and the theme are read. The TypedArray is recycled inside
        // loadCustomAttributes.
        loadCustomAttributes(
                context,
                context.getTheme().obtainStyledAttributes(attrs, R.styleable.FocusableContainer, 0,
                        0));
        FocusBorderProvider.applyFocusBorderBackground(FocusableContainer.this,
                focusable_padding, unfocused_color, focused_color);
        applyPadding();
        initOnTouchListener();
    }

    public FocusableContainer(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // defStyle goes to the superclass only; the attribute lookup below still passes 0 for both
        // style arguments.
        loadCustomAttributes(
                context,
                context.getTheme().obtainStyledAttributes(attrs, R.styleable.FocusableContainer, 0,
                        0));
        FocusBorderProvider.applyFocusBorderBackground(FocusableContainer.this,
                focusable_padding, unfocused_color, focused_color);

        applyPadding();
        initOnTouchListener();
    }

    /**
     * Applies focusable_padding for accommodating focus border. If no border provided, or colors are
     * transparent, no focus border will be seen.
     */
    private void applyPadding() {
        setPadding(focusable_padding, focusable_padding, focusable_padding, focusable_padding);
    }

    /**
     * Redirects Focus and TouchEvents to this container.
     */
    private void initOnTouchListener() {
        // Being focusable in touch mode lets requestFocus succeed from a touch, not just from key
        // navigation.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // view is clicked
                View fc = getFocusedChild();
                // With no focused child, the touch moves focus to the container, and its focus
                // listener then forwards it to the child. Once a child holds focus, the container
                // copies the child's drawable states and clicks itself on release.
                if (fc == null) {
                    requestFocus();
                } else {
                    setAddStatesFromChildren(true);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        performClick();
                    }
                }
                // Returning false leaves the event unconsumed, so the normal onTouchEvent handling
                // still runs.
                return false;
            }
        });
        // on focus, pass it to the first focusable child
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                // Only the first child with something focusable is used, and the loop stops after
                // it. setOnKeyListener replaces the child's listener each time focus returns, so
                // listeners do not pile up.
                if (hasFocus == true) {
                    for (short i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        if (child.hasFocusable()) {
                            Logger.log("FocusableContainer.onFocusChange", "focusable child: " + child);
                            child.requestFocus();
                            setAddStatesFromChildren(true);
                            child.setOnKeyListener(new OnKeyListener() {
                                @Override
                                public boolean onKey(final View v, final int keyCode,
                                        final KeyEvent event) {
                                    boolean ret = false;
                                    String str;
                                    switch (keyCode) {
                                        case KeyEvent.KEYCODE_ENTER:
                                            str = "KEYCODE_ENTER";
                                            break;
                                        case KeyEvent.KEYCODE_DPAD_CENTER:
                                            str = "KEYCODE_DPAD_CENTER";
                                            // Clicking only on ACTION_UP gives one click per
                                            // press, not one for the down event and another for
                                            // the up event.
                                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                                performClick();
                                            }
                                            break;
                                        case KeyEvent.ACTION_DOWN:
                                            str = "ACTION_DOWN";
                                            break;
                                        case KeyEvent.ACTION_UP:
                                            str = "ACTION_UP";
                                            break;
                                        default:
                                            str = "unrecognized " + keyCode;
                                            break;
                                    }
                                    Logger.log("FocusableContainer.child.onKey", "keyCode " + str);
                                    // The key is never consumed, so the child and its parents
                                    // still handle it after logging.
                                    return ret;
                                }
                            });
                            break;
                        }
                    }
                }
            }
        });
    }

    private void loadCustomAttributes(final Context context, final TypedArray attributes) {
        // Defaults are the padding dimension resource, white when focused and black when
        // unfocused. Each XML attribute that is present replaces its own default, and missing ones
        // keep it.
        focusable_padding = context.getResources().getDimensionPixelSize(
                R.dimen.focusable_padding_default);
        focused_color = context.getResources().getColor(android.R.color.white);
        unfocused_color = context.getResources().getColor(android.R.color.black);

        if (attributes != null) {
            try {
                focusable_padding = attributes.getDimensionPixelSize(
                        R.styleable.FocusableContainer_focusable_padding, focusable_padding);

                focused_color = attributes.getColor(R.styleable.FocusableContainer_focused_color,
                        focused_color);
                unfocused_color = attributes.getColor(R.styleable.FocusableContainer_unfocused_color,
                        unfocused_color);
            } finally {
                // Recycling in finally returns the TypedArray even if one of the getters throws.
                attributes.recycle();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        boolean ret = false;
        String str;
        // getAction is compared without masking, so a secondary-pointer action that carries
        // pointer index bits lands in the default branch.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                str = "ACTION_DOWN";
                // A press anywhere inside gives focus to the container before the child sees the
                // gesture.
                requestFocus();
                break;
            case MotionEvent.ACTION_UP:
                str = "ACTION_UP";
                break;
            case MotionEvent.ACTION_CANCEL:
                str = "ACTION_CANCEL";
                break;
            case MotionEvent.ACTION_OUTSIDE:
                str = "ACTION_OUTSIDE";
                break;
            case MotionEvent.ACTION_MOVE:
                str = "ACTION_MOVE";
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
                str = "ACTION_HOVER_MOVE";
                break;
            case MotionEvent.ACTION_SCROLL:
                str = "ACTION_SCROLL";
                break;
            case MotionEvent.ACTION_HOVER_ENTER:
                str = "ACTION_HOVER_ENTER";
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                str = "ACTION_HOVER_EXIT";
                break;
            case MotionEvent.ACTION_MASK:
                str = "ACTION_MASK";
                break;
            default:
                str = "ACTION_POINTER";
                break;
        }
        Logger.log("FocusableContainer.onInterceptTouchEvent", "event " + str);
        // Always false, so the touch is never taken from the child; this method only watches the
        // events.
        return ret;
    }

    /**
     * Blends two colors, weighting the second one by four fifths and the first one by one fifth.
     * 
     * @param col1 color weighted by one fifth
     * @param col2 color weighted by four fifths
     * @return the mixed color
     */
    private int mixColors(final int col1, final int col2) {
        int r1 = Color.red(col1);
        int g1 = Color.green(col1);
        int b1 = Color.blue(col1);
        int a1 = Color.alpha(col1);
        int r2 = Color.red(col2);
        int g2 = Color.green(col2);
        int b2 = Color.blue(col2);
        int a2 = Color.alpha(col2);
        // Integer division truncates. Example: col1 black (255,0,0,0) and col2 white
        // (255,255,255,255) give red (255*4+0)/5 = 204, the same for green and blue, and alpha
        // stays 255.
        r1 = (r2 * 4 + r1) / 5;
        g1 = (g2 * 4 + g1) / 5;
        b1 = (b2 * 4 + b1) / 5;
        a1 = (a2 * 4 + a1) / 5;
        return Color.argb(a1, r1, g1, b1);
    }

    /**
     * Layouts only its first child.
     */
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right,
                            final int bottom) {

        // The single-child rule is checked before the child is read by index.
        Validate.isTrue(getChildCount() == 1, "FocusableContainer can have only one child");

        final int paddingLeft = getPaddingLeft();
        // These two values are the right and bottom edges of the content area in local
        // coordinates, not padding amounts. Example: left 0, right 100, padding 5 gives a child
        // span of 5 to 95, measured at exactly 90.
        final int paddingRight = right - left - getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = bottom - top - getPaddingBottom();

        int widthMeasureSpec = MeasureSpec.makeMeasureSpec((paddingRight - paddingLeft),
                MeasureSpec.EXACTLY);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec((paddingBottom - paddingTop),
                MeasureSpec.EXACTLY);

        // The child is measured again at exactly the content size before layout, so it fills the
        // inset area even if onMeasure let it be smaller, for example with WRAP_CONTENT.
        getChildAt(0).measure(widthMeasureSpec, heightMeasureSpec);
        getChildAt(0).layout(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        Validate.isTrue(getChildCount() == 1, "FocusableContainer can have only one child");

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        final View child = getChildAt(0);
        final LayoutParams lp = child.getLayoutParams();

        int childWidthMeasureSpec;
        // MATCH_PARENT gets exactly the space left after padding, WRAP_CONTENT gets at most that
        // space, and any other value is used exactly as its pixel size. Example: widthSize 200
        // with padding 10 on each side leaves 180.
        if (lp.width == LayoutParams.MATCH_PARENT) {
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    widthSize - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        } else if (lp.width == LayoutParams.WRAP_CONTENT) {
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    widthSize - getPaddingLeft() - getPaddingRight(), MeasureSpec.AT_MOST);
        } else {
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
        }

        int childHeightMeasureSpec;
        if (lp.height == LayoutParams.MATCH_PARENT) {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    heightSize - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        } else if (lp.height == LayoutParams.WRAP_CONTENT) {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    heightSize - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST);
        } else {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        }

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

        // The container wraps the child plus padding. An EXACTLY spec then replaces this size,
        // AT_MOST caps it, and UNSPECIFIED keeps it.
        int width = child.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
        int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }

        if (child instanceof ImageView) {
            // The helper takes height before width but returns width first, then height.
            int[] fixed = fixCrapyBehaviorOfImageView((ImageView) child, height, width);
            width = fixed[0];
            height = fixed[1];
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Adjusts the measured size so that the image child keeps the aspect ratio of its drawable.
     * 
     * @return the adjusted width and height
     */
    private int[] fixCrapyBehaviorOfImageView(final ImageView iv, int height, int width) {
        // Needs a drawable with a nonzero intrinsic height; without a drawable the size is kept,
        // and an intrinsic size of -1 gives a meaningless ratio.
        if (iv.getDrawable() == null) {
            return new int[] { width, height };
        }
        final double drawableRatio = (double) iv.getDrawable().getIntrinsicWidth()
                / (double) iv.getDrawable().getIntrinsicHeight();

        // These are the container's own layout params, not the child's. When the container matches
        // its parent, the parent's padding is counted too, and the parent is cast to ViewGroup.
        final LayoutParams lp = getLayoutParams();

        // add the horizontal padding
        int widthPadding = getPaddingLeft() + getPaddingRight();
        if (lp.width == LayoutParams.MATCH_PARENT) {
            // the parent's padding also limits the available space
            widthPadding += ((ViewGroup) getParent()).getPaddingLeft()
                    + ((ViewGroup) getParent()).getPaddingRight();
        }

        // add the vertical padding
        int heightPadding = getPaddingTop() + getPaddingBottom();
        if (lp.height == LayoutParams.MATCH_PARENT) {
            // the parent's padding also limits the available space
            heightPadding += ((ViewGroup) getParent()).getPaddingTop()
                    + ((ViewGroup) getParent()).getPaddingBottom();
        }

        // Example: a 200x100 drawable gives a ratio of 2.0. With 10 px of padding per axis and a
        // measured size of 300x110, expectedWidth is round(2.0*100)+10 = 210, so the width drops
        // to 210. With a width of 150 instead, the height becomes round(140/2.0)+10 = 80.
        final int expectedWidth = (int) Math.round(drawableRatio
                * (double) (height - heightPadding))
                + widthPadding;
        if (width > expectedWidth) {
            // shrink the width to match the ratio
            width = expectedWidth;
        } else if (width < expectedWidth) {
            // shrink the height to match the ratio
            height = (int) Math.round((double) (width - widthPadding) / (double) drawableRatio)
                    + heightPadding;
        }
        return new int[] { width, height };
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // After this container's drawable state changes, for example on focus, the parent is also
        // invalidated so it redraws around this view.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).invalidate();
        }
    }

}
