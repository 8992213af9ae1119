/*
 * Top-bar variant for profile selection that reuses the offline top bar but uses the parent
 * background, shows the logo without a click listener and keeps the logout button hidden.
 */
package de.welribex.vod.activity.topbar;

import android.graphics.drawable.Drawable;
import android.view.View;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;

public class ProfileSelectionTopbarHelper extends OfflineTopbarHelper {

    public static final String TAG = "ProfileSelectionTopbarHelper";

    public ProfileSelectionTopbarHelper(MainActivity activity, View.OnClickListener logoutListener) {
        super(activity, logoutListener);
    }

    @Override
    protected Drawable getTopBarBackground() {
      return mMainActivity.getResources().getDrawable( R.drawable.topbar_background_parent);
    }

    @Override
    protected void setupHomeButton() {
        // Passes no listener, so unlike TopbarHelper's home button the logo here does not open the
        // home page.
        setupButton(R.id.topbar_logo, true, null);
        setupHomeButtonPosition();
    }

    @Override
    protected void setupLogoutButton() {
        setupLogoutButton(false);
    }

}
