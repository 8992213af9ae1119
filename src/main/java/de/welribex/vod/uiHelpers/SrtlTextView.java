package de.welribex.vod.uiHelpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.siemens.components.ui.widgets.CustomTextView;

import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;

/**
 * A text view used in SRTL whose drawable state reflects the current user type (parent, school child, pre-school
 * child) and whether it leads to a submenu.
 */
public class SrtlTextView extends CustomTextView {

    public static final String TAG = "SrtlTextView";
    
    // Custom drawable states merged in onCreateDrawableState.
    private static final int[] STATE_PARENT = {R.attr.state_parent};
    private static final int[] STATE_SCHOOL_CHILD = {R.attr.state_school_child};
    private static final int[] STATE_PRE_SCHOOL_CHILD = {R.attr.state_pre_school_child};
    private static final int[] STATE_SUBMENU = {R.attr.state_submenu};
    
    // the saved variables for state
    private boolean mIsParent = true;
    private boolean mIsSchoolChild = false;
    private boolean mIsPreSchoolChild = false;
    private boolean mContainsSubMenu = false;
    
    private Context mContext;
    
    /**
     * Set a submenu or not. If the view contains a submenu then an arrow is drawn on the right side showing this button
     * contains another submenu.
     */
    public void setContainsSubMenu(boolean containsSubMenu) {
        mContainsSubMenu = containsSubMenu;
        setContainsSubMenuDrawable();
    }

    public boolean getContainsSubMenu() {
        return mContainsSubMenu;
    }
    
    /*
     * Constructors mandatory for inflation this view from layout XML definitions.
     */

    public SrtlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Layout previews in edit mode skip init, so mContext stays null there and
        // setContainsSubMenu would fail in a preview.
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    public SrtlTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.srtlTextViewStyle);
    }

    public SrtlTextView(Context context) {
        this(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
    }

    /**
     * Adds/removes a submenu drawable from this TextView.
     */
    private void setContainsSubMenuDrawable() {
        Drawable[] compoundDrawables = getCompoundDrawables();

        // don't update, if arrow must have and already has.
        boolean otherSubVisibility = (compoundDrawables[2] == null);
        // Index 2 is the right-hand compound drawable. The drawables are rebuilt only when the
        // wanted state differs from the current one, i.e. a submenu is wanted and no arrow is
        // shown, or it isn't wanted and one is shown.
        if (mContainsSubMenu == otherSubVisibility) {
            if (mContainsSubMenu) {
                compoundDrawables[2] = mContext.getResources().getDrawable(R.drawable.arrow_submenu);
                compoundDrawables[2].setBounds(0, 0, compoundDrawables[2].getIntrinsicWidth(),
                        compoundDrawables[2].getIntrinsicHeight());
            } else {
                compoundDrawables[2] = null;
            }
            // setCompoundDrawables uses each drawable's existing bounds, so the arrow loaded here
            // is given its intrinsic bounds first.
            setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {

        // The user type is read again on every drawable state rebuild, so a change of user shows
        // only after refreshDrawableState runs. In edit mode the defaults are kept (parent only).
        if (!isInEditMode()) {
            // Load the state
            mIsSchoolChild = FragmentNavigationManager.isCurrentUserSchoolChild();
            mIsPreSchoolChild = FragmentNavigationManager.isCurrentUserPreSchoolChild();
            mIsParent = FragmentNavigationManager.isCurrentUserParent();
        }

        // Uses the superclass version to get the drawable state, we'll just add our custom states to that array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);

        if (mIsParent) {
            mergeDrawableStates(drawableState, STATE_PARENT);
        }

        if (mIsSchoolChild) {
            mergeDrawableStates(drawableState, STATE_SCHOOL_CHILD);
        }

        if (mIsPreSchoolChild) {
            mergeDrawableStates(drawableState, STATE_PRE_SCHOOL_CHILD);
        }

        if (mContainsSubMenu) {
            mergeDrawableStates(drawableState, STATE_SUBMENU);
        }

        return drawableState;
    }

}
