package com.siemens.components.ui.extensions;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.siemens.ComponentLibrary.R;

/**
 * <p>An extension for specifying the width and height of compound drawables.</p>
 */
public class DrawableSizeExtension {

    /**
     * Stores the callbacks via which this extension interacts with its actual implementation.
     * These must be supplied in the constructor.
     */
    private ViewCallbacks viewCallbacks;

    /**
     * Cache of the last drawables in the order left, top, right, bottom; it must stay four long
     * because slots 0 to 3 are indexed directly.
     */
    private Drawable[] drawables = new Drawable[4];
    private int drawableWidth;
    private int drawableHeight;


    /**
     * Creates a new DrawableSizeExtension which accesses member data of the implementing instance.
     *
     * @param viewCallbacks an interface with one or more references to the associated view or receiver class
     */
    public DrawableSizeExtension(ViewCallbacks viewCallbacks) {
        this.viewCallbacks = viewCallbacks;
    }

    /**
     * Creates a new DrawableSizeExtension with extension properties which are populated from the specified
     * attributes and accepts references to member data of the implementing instance.
     *
     * @param context       the rendering context, to provide access to application resources
     * @param attrs         the attribute set from which attributes should be retrieved
     * @param defStyle      the default style to apply to the attributes
     * @param viewCallbacks an interface with one or more references to the associated view or receiver class
     */
    public DrawableSizeExtension(Context context, AttributeSet attrs, int defStyle, ViewCallbacks viewCallbacks) {
        this(viewCallbacks);
        init(context, attrs, defStyle);
    }

    /**
     * Initialises the extension from the given attribute set.
     *
     * @param context  the rendering context, to provide access to application resources
     * @param attrs    the attribute set from which attributes should be retrieved
     * @param defStyle the default style to apply to the attributes
     */
    public void init(Context context, AttributeSet attrs, int defStyle) {
        // Bind to our custom attributes
        TypedArray a = context.obtainStyledAttributes(attrs,
                // The styleable...
                R.styleable.DrawableSize,
                // ... and its default style
                defStyle, 0);

        if (a != null) {

            try {
                // Attempt to find the values for the attributes of the drawable size extension.
                // The optional second parameter for the get*() methods is a default value.
                this.drawableWidth = a.getDimensionPixelSize(R.styleable.DrawableSize_drawable_width, 0);
                this.drawableHeight = a.getDimensionPixelSize(R.styleable.DrawableSize_drawable_height, 0);
            } finally {
                // Return the typed array for reuse.
                a.recycle();
            }
        }

        // The cache is replaced with the array from the view, so later identity checks in
        // setCompoundDrawables compare against the view's drawables.
        drawables = viewCallbacks.getCompoundDrawables();
        resizeAndSetDrawables(drawables);
    }

    /*
        Implement the attribute and method overrides via the methods below.
        Note that all writes here will immediately trigger a refresh of the drawable state.
     */

    public int getDrawableWidth() {
        return drawableWidth;
    }

    public int getDrawableHeight() {
        return drawableHeight;
    }

    /**
     * Only a real change re-applies bounds; the drawables are read fresh from the view rather than
     * from the cache.
     */
    public void setDrawableSize(int width, int height) {
        boolean changed = drawableWidth != width || drawableHeight != height;

        if (changed) {
            this.drawableHeight = height;
            this.drawableWidth = width;

            resizeAndSetDrawables(viewCallbacks.getCompoundDrawables());
        }
    }

    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Identity comparison per slot, left, top, right, bottom; an unchanged set goes straight
        // to the superclass without being resized.
        boolean changed = !(left == drawables[0] && top == drawables[1] &&
                right == drawables[2] && bottom == drawables[3]);

        if (changed) {
            drawables[0] = left;
            drawables[1] = top;
            drawables[2] = right;
            drawables[3] = bottom;

            resizeAndSetDrawables(drawables);
        } else {
            viewCallbacks.setCompoundDrawablesSuper(left, top, right, bottom);
        }
    }

    /**
     * Bounds are applied only when both width and height are non-zero; with either at zero the
     * drawables keep their own bounds, e.g. 24 by 0 changes nothing.
     */
    private void resizeAndSetDrawables(Drawable[] drawables) {
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                if (drawableWidth != 0 && drawableHeight != 0) {
                    drawable.setBounds(0, 0, drawableWidth, drawableHeight);
                }
            }
        }

        // Also called when all four slots are null, so an existing set of drawables is cleared.
        viewCallbacks.setCompoundDrawablesSuper(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * Defines the overrides of the extension attributes' accessors and mutators.
     * These must be provided as methods in the class.
     */
    public interface ViewOverrides {


        /**
         * Gets the width which compound drawables are forced to every time they are applied
         *
         * @return the drawable width in pixels
         */
        public int getDrawableWidth();

        /**
         * Gets the height which compound drawables are forced to every time they are applied
         *
         * @return the drawable height in pixels
         */
        public int getDrawableHeight();

        /**
         * @param width  The width in pixels to force all drawables attached via the compound drawable methods.
         * @param height The height in pixels to force all drawables attached via the compound drawable methods.
         */
        public void setDrawableSize(int width, int height);

        /**
         * @param left   the compound drawable to assign to the left
         * @param top    the compound drawable to assign to the top
         * @param right  the compound drawable to assign to the right
         * @param bottom the compound drawable to assign to the bottom
         */
        public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom);
    }

    /**
     * The set of callbacks required by this extension.
     */
    public interface ViewCallbacks {

        void setCompoundDrawablesSuper(Drawable left, Drawable top, Drawable right, Drawable bottom);

        /**
         * Gets the compound drawables currently attached to the view.
         *
         * @return array of drawables in the order left, top, right, bottom
         */
        Drawable[] getCompoundDrawables();
    }
}
