package de.welribex.vod.uiHelpers;

import android.content.Context;
import android.util.AttributeSet;

import com.siemens.components.ui.widgets.CustomEditText;

import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;

/**
 * The SRTL edittext gives back a normal drawable state based on the assigned
 * state values(variables) by accessing the static FragmentNavigationManager.
 * You can decide on the status of the drawable state by setting its values
 * true or false. If the status is true, which we get for values in
 * FragmentNavigationManager, we generate a drawable state.
 *
 */
public class SrtlEditText extends CustomEditText {

    /**
     * Custom drawable states added for the current user's role, so a selector can style this field
     * by role.
     */
    private static final int[] STATE_PARENT = {R.attr.state_parent};
    private static final int[] STATE_SCHOOL_CHILD = {R.attr.state_school_child};

    private boolean mIsParent = true;
    private boolean mIsSchoolChild = true;

    public SrtlEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public SrtlEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SrtlEditText(final Context context) {
        this(context, null);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Skips the navigation manager lookup when the view is drawn in the layout editor.
        if (isInEditMode()) {
            return super.onCreateDrawableState(extraSpace);
        }

        mIsParent = FragmentNavigationManager.isCurrentUserParent();
        mIsSchoolChild = FragmentNavigationManager.isCurrentUserSchoolChild();

        // Reserves 2 extra slots, one for each custom state that may be merged in below.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 2);

        // The two checks are independent, so both states are added when both role checks are true.
        if (mIsParent) {
            mergeDrawableStates(drawableState, STATE_PARENT);
        }   if (mIsSchoolChild) {
            mergeDrawableStates(drawableState, STATE_SCHOOL_CHILD);
        }
        return drawableState;
    }
}
