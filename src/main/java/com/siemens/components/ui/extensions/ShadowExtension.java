package com.siemens.components.ui.extensions;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.siemens.ComponentLibrary.R;

/**
 * An extension for applying shadows to views.
 */
public class ShadowExtension {

    /**
     * Stores the callbacks via which this extension interacts with its actual implementation.
     * These must be supplied in the constructor.
     */
    private ViewCallbacks viewCallbacks;

    private float shadowDx;
    private float shadowDy;
    private float shadowRadius;
    private ColorStateList shadowColors;


    /**
     * Creates a new ShadowExtension which accesses member data of the implementing instance.
     *
     * @param viewCallbacks an interface with one or more references to the associated view or receiver class
     */
    public ShadowExtension(ViewCallbacks viewCallbacks) {
        this.viewCallbacks = viewCallbacks;
    }

    /**
     * Creates a new ShadowExtension which accesses member data of the implementing instance
     * and is initialised from the specified attributes.
     *
     * @param context       the rendering context, to provide access to application resources
     * @param attrs         the attribute set from which attributes should be retrieved
     * @param defStyle      the default style to apply to the attributes
     * @param viewCallbacks an interface with one or more references to the associated view or receiver class
     */
    public ShadowExtension(Context context, AttributeSet attrs, int defStyle, ViewCallbacks viewCallbacks) {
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
                R.styleable.Shadow,
                // ... and its default style
                defStyle, 0);

        if (a != null)
            try {
                // Attempt to find the values for the attributes of the shadow extension.
                // The optional second parameter for the get*() methods is a default value.
                this.shadowDx = a.getFloat(R.styleable.Shadow_android_shadowDx, 0f);
                // Offsets default to zero, giving a shadow directly beneath the text.
                this.shadowDy = a.getFloat(R.styleable.Shadow_android_shadowDy, 0f);
                this.shadowRadius = a.getFloat(R.styleable.Shadow_shadow_radius, 0f);
                // The android radius attribute overrides the custom radius, which is used only as
                // its fallback default.
                this.shadowRadius = a.getFloat(R.styleable.Shadow_android_shadowRadius, this.shadowRadius);
                this.shadowColors = a.getColorStateList(R.styleable.Shadow_shadowColors);

                // Applied inside the try so the typed array is recycled even if the callbacks
                // throw.
                refreshShadow();
            } finally {
                // Return the typed array for reuse.
                a.recycle();
            }

    }

    public float getShadowDx() {
        return shadowDx;
    }

    /**
     * @param shadowDx the shadow's x-axis offset in pixels
     */
    public void setShadowDx(float shadowDx) {
        this.shadowDx = shadowDx;
        refreshShadow();
    }

    public float getShadowDy() {
        return shadowDy;
    }

    /**
     * @param shadowDy the shadow's y-axis offset in pixels
     */
    public void setShadowDy(float shadowDy) {
        this.shadowDy = shadowDy;
        refreshShadow();
    }


    public float getShadowRadius() {
        return shadowRadius;
    }

    /**
     * @param shadowRadius the radius of the shadow
     */
    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
        refreshShadow();
    }

    public ColorStateList getShadowColors() {
        return shadowColors;
    }

    /**
     * Sets the color to use for the shadow associated with this extension.
     *
     * @param shadowColors A {@link ColorStateList}, colloquially referred to as a selector.
     *                     This means that the color could be an RGB, ARGB, HTML color
     *                     or any mixture of color states.
     */
    public void setShadowColors(ColorStateList shadowColors) {
        this.shadowColors = shadowColors;
        refreshShadow();
    }

    /*
        Implement the attribute and method overrides via the methods below.
        Note that all writes here will immediately trigger a refresh of the drawable state.
     */

    /**
     * Refresh shadow on drawable state changed.
     */
    public void drawableStateChanged() {
        // Must be forwarded from the view's own drawableStateChanged, or a state-dependent shadow
        // color goes stale.
        refreshShadow();
    }

    private void refreshShadow() {
        int[] state = viewCallbacks.getDrawableState();
        // With no color list the color stays 0, which is fully transparent, so the shadow layer is
        // still set but draws nothing.
        int color = 0;

        if (shadowColors != null) {
            // The color is chosen for the view's current drawable state, so it has to be
            // recomputed whenever that state changes.
            color = shadowColors.getColorForState(state, 0);
        }

        // The argument order is radius, dx, dy, color, which differs from the order in which the
        // fields are declared.
        viewCallbacks.setShadowLayer(shadowRadius, shadowDx, shadowDy, color);
        // Invalidation is requested after every change so the new shadow gets redrawn.
        viewCallbacks.invalidate();
    }


    /**
     * Defines the overrides of the extension attributes' accessors and mutators.
     * These must be provided as methods in the class.
     */
    public interface ViewOverrides {


        public float getShadowDx();

        /**
         * @param shadowDx the shadow's x-axis offset in pixels
         */
        public void setShadowDx(float shadowDx);

        public float getShadowDy();

        /**
         * @param shadowDy the shadow's y-axis offset in pixels
         */
        public void setShadowDy(float shadowDy);


        public float getShadowRadius();

        /**
         * @param shadowRadius the radius of the shadow
         */
        public void setShadowRadius(float shadowRadius);

        public ColorStateList getShadowColors();

        /**
         * @param shadowColors A {@link ColorStateList}, colloquially referred to as a selector.
         *                     This means that the color could be an RGB, ARGB, HTML color
         *                     or any mixture of color states.
         */
        public void setShadowColors(ColorStateList shadowColors);

        public void drawableStateChanged();
    }

    /**
     * The set of callbacks required by this extension.
     */
    public interface ViewCallbacks {

        /**
         * Add shadow layer to a widget.
         * <p/>
         * This is passed through directly to the normal
         * {@link android.widget.TextView#setShadowLayer(float, float, float, int)} implementation.
         */
        void setShadowLayer(float radius, float dx, float dy, int shadowColor);

        /**
         * Invalidates the widget so that it is redrawn.
         * <p/>
         * This is passed through directly to the normal implementation.
         */
        void invalidate();

        /**
         * @return the current drawable state of the view, used to look up shadow colours
         */
        int[] getDrawableState();
    }

    /**
     * Builds a colour state list from one colour.
     *
     * @param color the colour used for the pressed, focused and selected states
     * @return the list which can be used for setting up a {@link #setShadowColors(ColorStateList)}
     */
    public static ColorStateList buildColorStateList(int color) {
        // The state sets are matched in order and the first match wins, so the empty set must stay
        // last as the catch-all.
        int[][] states = new int[4][];
        states[0] = new int[]{android.R.attr.state_pressed};
        states[1] = new int[]{android.R.attr.state_focused};
        states[2] = new int[]{android.R.attr.state_selected};
        states[3] = new int[]{};

        // The default state maps to 0, so an unpressed, unfocused, unselected view has a
        // transparent shadow.
        int[] colors = new int[]{color, color, color, 0};
        return new ColorStateList(states, colors);
    }
}
