/*
 * Configures MainActivity's main top bar: it shows the bar and its border, applies the background,
 * and decides from orientation and login state which buttons appear and where the logo sits. Each
 * setup method pairs a view ID with a visibility flag and a newly created listener and hands them
 * to the base class's setupButton. In landscape the base class's button setup runs, settings
 * appear for a parent user, and the drawer and offline buttons are hidden. In portrait only the
 * drawer, logout and login buttons are decided here, from FragmentNavigationManager's static user
 * state. hide is the static counterpart that removes border and bar.
 */
package de.welribex.vod.activity.topbar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.datamodel.ServiceItem;

import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.uiHelpers.SrtlTextView;

public class TopbarHelper extends AbstractTopbarHelper {

    public static final String TAG = "TopbarHelper";

    public TopbarHelper(MainActivity activity) {
        super(activity);
    }


    protected void init() {
        // The lookup is used without a null check, so the activity layout must contain the topbar
        // border view.
        View v = mMainActivity.findViewById(R.id.topbar_border);
        v.setVisibility(View.VISIBLE);
    }


    protected void setupBackground() {
        ViewGroup vg = (ViewGroup) mMainActivity.findViewById(R.id.topbar);
        vg.setVisibility(View.VISIBLE);
        setupBackground(vg, getTopBarBackground());
        Logger.log(TAG, "setupBackground");
    }


    /**
     * Static so a caller can remove the top bar without a helper instance; GONE rather than
     * INVISIBLE means border and bar take no layout space.
     */
    public static void hide(MainActivity act) {

        View v = act.findViewById(R.id.topbar_border);
        v.setVisibility(View.GONE);

        // then we have to disable the topbar
        ViewGroup vg = (ViewGroup) act.findViewById(R.id.topbar);
        vg.setVisibility(View.GONE);
    }


    protected void setupButtons() {
        setupHomeButton();

        // In landscape the settings button depends on whether the current user is a parent; drawer
        // and offline button are hidden.
        if (mMainActivity.isInLandscape()) {
            super.setupButtons();
            setupSettingsButton(FragmentNavigationManager.isCurrentUserParent());
            setupMenuDrawer(false);
            setupSettingsButton(FragmentNavigationManager.isCurrentUserParent());
            setupOfflineButton(false);
        } else { // Portrait

            // In portrait the drawer needs a logged-in user who is not a pre-school child, logout
            // needs a login, and login visibility comes from isLoginAllowed.
            setupMenuDrawer(FragmentNavigationManager.isLoggedIn() && !FragmentNavigationManager.isCurrentUserPreSchoolChild());
            setupLogoutButton(FragmentNavigationManager.isLoggedIn());
            setupLoginButton(isLoginAllowed());
        }
    }


    protected void setupHomeButton() {
        setupButton(R.id.topbar_logo, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.getNavigationManager().openHomePage();
            }
        });
        setupHomeButtonPosition();
    }


    /**
     * Adjust the position of the home button to either A - the top left corner
     * (landscape), or B - right after the drawer button (portrait,
     * anonymous), or C - the center (portrait, otherwise)
     */
    protected void setupHomeButtonPosition() {
        // configure the home button (it may be moved within the topbar
        // depending on landscape or portrait)
        View homeButton = mMainActivity.findViewById(R.id.topbar_logo);
        // Building new RelativeLayout params from the current ones as MarginLayoutParams keeps
        // width, height and margins but starts with no rules, so a rule from an earlier
        // orientation does not stay on the logo.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
               (ViewGroup.MarginLayoutParams) homeButton.getLayoutParams());

        if( mMainActivity.isInLandscape()) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else { // portrait
            if( isAnonymous() ) { // B
                // Positions the logo relative to the drawer view, so both must sit in the same
                // RelativeLayout.
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.topbar_drawer);
            } else { // C
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
        }
        homeButton.setLayoutParams(layoutParams);
    }


    protected void setupSearchButton( boolean isVisible ) {
        // The TopbarSearch constructor does all the wiring; the created object is not kept.
        new TopbarSearch(mMainActivity, R.id.topbar_search_container, isVisible);
    }


    protected void setupFavoritesButton(boolean isVisible) {
        setupButton(R.id.topbar_favourite, isVisible, new FavoritesListener());
    }


    protected void setupDownloadButton(boolean isVisible) {
        setupButton(R.id.topbar_download, isVisible, new DownloadsListener());
        // The download counter is hidden here whatever isVisible says.
        setupButton(R.id.topbar_download_counter, false, new DownloadsListener());
    }


    @Override
    protected void setupServiceCategoryButtons(boolean homepageSCWasFound) {
        setupServiceCategoryButtons(R.id.topbar_sc_container, homepageSCWasFound);
    }


    @Override
    protected View.OnClickListener getSubMenuHelper(ServiceItem mainMenuItem, SrtlTextView menuButton, LinearLayout menuLayout) {
        return new PopUpMenuHelper(mMainActivity, menuButton, mainMenuItem);
    }


    @Override
    protected void setupLogoutButton(boolean isVisible) {
        setupButton(R.id.topbar_logout, isVisible, new LogoutListener());
    }


    protected void setupLoginButton(boolean isVisible) {
        setupButton(R.id.topbar_login, isVisible, new LoginListener());
    }


    protected void setupOfflineButton(boolean isVisible) {
        setupButton(R.id.topbar_offline, isVisible, null);
    }


    protected void setupSettingsButton(boolean isVisible) {
        SrtlTextView button = (SrtlTextView) mMainActivity.findViewById(R.id.topbar_settings);
        // Each call creates a new PopUpSettingsHelper, which builds and inflates a fresh PopupMenu
        // and sets a new touch listener on the button.
        setupButton(R.id.topbar_settings, isVisible, new PopUpSettingsHelper(mMainActivity, button));
    }


    protected void setupMenuDrawer(boolean isVisible) {
        setupButton(R.id.topbar_drawer, isVisible, new DrawerHelper(mMainActivity, isVisible));
    }


    @Override
    protected int getPaddingIfIconIsMissing() {
        // Returns the icon padding dimension negated, e.g. -12 px when topbar_icon_padding
        // resolves to 12 px.
        return -mMainActivity.getResources().getDimensionPixelSize(R.dimen.topbar_icon_padding);
    }

    protected void adjustPaddings(ServiceItem mainMenuItem, SrtlTextView menuButton) {
        // items with children get no right padding
        if (mainMenuItem.getChildServices().size() != 0) {
            menuButton.setPadding(menuButton.getPaddingLeft(), menuButton.getPaddingTop(),
                        0, menuButton.getPaddingBottom());
        }
    }


}
