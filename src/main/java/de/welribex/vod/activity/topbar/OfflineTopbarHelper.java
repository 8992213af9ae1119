/*
 * Configures the top bar for offline use: the logo opens offline mode, the logout button is shown
 * and can be redirected to a caller-supplied listener, and further buttons are set up only in
 * landscape.
 */
package de.welribex.vod.activity.topbar;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.siemens.components.tools.general.Logger;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;

public class OfflineTopbarHelper extends TopbarHelper {

    public static final String TAG = "OfflineTopbarHelper";
    private View.OnClickListener listener;

    public OfflineTopbarHelper(MainActivity mainActivity) {
        this(mainActivity, null);
    }

    public OfflineTopbarHelper(MainActivity mainActivity, View.OnClickListener listener) {
        super(mainActivity);
        this.listener = listener;
        // Runs after the listener field is assigned, so setupLogoutButton(boolean) wraps the
        // caller's listener rather than null.
        setupLogoutButton();
        Logger.log(TAG, "loaded");
    }

    protected void setupLogoutButton() {
        setupLogoutButton(true);
    }

    @Override
    protected void initHomepageServiceItem() {
        // Offline there is no homepage service item, so the field is cleared.
        homepageServiceItem = null;
    }

    @Override
    protected Drawable getTopBarBackground() {
        // The superclass background is used only in offline mode; otherwise the parent-profile
        // drawable is shown.
        return MainActivity.isOfflineMode() ? super.getTopBarBackground() : mMainActivity.getResources().getDrawable(R.drawable.topbar_background_parent);
    }

    @Override
    protected void setupButtons() {
        setupHomeButton();
        setupMenuDrawer(false);
        setupLoginButton(false);

        // Portrait configures only the home, drawer and login setups; landscape also shows the
        // offline button and passes false to search, favorites, download, settings and category
        // setups.
        if (mMainActivity.isInLandscape()) {
            setupOfflineButton(true);
            setupSearchButton(false);
            setupFavoritesButton(false);
            setupDownloadButton(false);
            setupSettingsButton(false);
            setupServiceCategoryButtons(false);
        }
    }

    @Override
    protected void setupHomeButton() {
        setupButton(R.id.topbar_logo, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.getNavigationManager().openOfflineMode();
            }
        });
        setupHomeButtonPosition();
    }

    @Override
    protected void setupLogoutButton(boolean visible) {
        AbstractTopbarHelper.LogoutListener listener = null;
        if (this.listener == null) {
            listener = new AbstractTopbarHelper.LogoutListener();
        } else {
            // onClick skips super, so the caller's listener fully replaces the default logout
            // behavior.
            listener = new AbstractTopbarHelper.LogoutListener() {
                @Override
                public void onClick(View v) {
                    OfflineTopbarHelper.this.listener.onClick(v);
                }
            };
        }
        setupButton(R.id.topbar_logout, visible, listener);
    }
}
