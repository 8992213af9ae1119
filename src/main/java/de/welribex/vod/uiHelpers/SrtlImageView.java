/*
 * Image view whose drawable state carries extra parent and school-child states, read from
 * FragmentNavigationManager each time the state is rebuilt, so state-list drawables can match the
 * current user profile.
 */
package de.welribex.vod.uiHelpers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;

public class SrtlImageView extends ImageView {

    private static final int[] STATE_PARENT = {R.attr.state_parent};
    private static final int[] STATE_SCHOOL_CHILD = {R.attr.state_school_child};

    private boolean mIsParent = true;
    private boolean mIsSchoolChild = true;

    public SrtlImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public SrtlImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SrtlImageView(final Context context) {
        super(context);
    }

    @Override
    public int[] onCreateDrawableState(final int extraSpace) {

        mIsParent = FragmentNavigationManager.isCurrentUserParent();
        mIsSchoolChild = FragmentNavigationManager.isCurrentUserSchoolChild();

        // Two extra slots are reserved because up to two custom states are merged below, and
        // mergeDrawableStates writes into this array's free slots.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 2);

        if (mIsParent) {
            mergeDrawableStates(drawableState, STATE_PARENT);
        }   if (mIsSchoolChild) {
            mergeDrawableStates(drawableState, STATE_SCHOOL_CHILD);
        }
        return drawableState;
    }
}
