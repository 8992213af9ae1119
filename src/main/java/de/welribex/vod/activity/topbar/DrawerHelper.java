package de.welribex.vod.activity.topbar;

import android.graphics.Typeface;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.siemens.components.tools.general.Logger;
import com.siemens.components.ui.containers.LockableScrollView;
import com.siemens.components.ui.widgets.TypefaceResolver;
import com.siemens.playoutsdk.datamodel.ServiceItem;

import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.uiHelpers.SrtlTextView;
import de.welribex.vod.uiHelpers.TileOnClickHandler;

/**
 * This class provides all required functionality to have a proper drawer like known from the newer versions of the android OS
 */
public class DrawerHelper extends AbstractTopbarHelper implements View.OnClickListener {

    public static final String TAG = "DrawerHelper";

    private LockableScrollView drawer; //drawer = left_drawer
    private DrawerLayout drawerLayout;
    private LinearLayout ll;// inner layout in the drawer (drawer_ll)
    private View heightBuffer;

    /**
     * the constructor creates a new drawer instance, according to the parameter visible it adjusts his size and visibility
     * @param mainActivity the current main activity
     * @param visible true if it should be shown, false if it should be hidden
     */
    public DrawerHelper(MainActivity mainActivity, boolean visible) {
        // The superclass constructor is expected to call init(), which assigns drawer and
        // drawerLayout; the null check below only passes if that happened before this body runs.
        super(mainActivity);
        Logger.d(TAG, "NEW " + visible);
        // When the layout has no left_drawer view, nothing is configured and ll and heightBuffer
        // stay null, so setVerticalBuffer must not be called for such a layout.
        if (drawer != null) {
            if (!visible) {
                // A hidden drawer is locked closed and given NO_GRAVITY, so it is no longer
                // treated as a sliding drawer and cannot be swiped open.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                drawer.setLayoutParams(new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
                drawer.setVisibility(View.INVISIBLE);
            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                // Gravity.LEFT makes the DrawerLayout treat this view as the left sliding drawer;
                // opening and closing by view depends on it.
                drawer.setLayoutParams(new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
                drawer.setVisibility(View.VISIBLE);
                // These lookups only happen in the visible branch, so ll and heightBuffer stay
                // null when the drawer is created hidden.
                ll = (LinearLayout) drawer.findViewById(R.id.drawer_ll);
                heightBuffer = drawer.findViewById(R.id.drawer_buffer);

                setVerticalBuffer();
            }
        }
    }

    /**
     * adjusts the size of the vertical buffer in the drawer, so the scrollView is big as possible and scrolling is as seldom as possible
     */
    public void setVerticalBuffer() {
        // The listener waits for a real layout pass, because before that the heights are zero and
        // the buffer size would be wrong.
        ll.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {//wait for correct layout dimensions
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Logger.log("DrawerHelper.onLayoutChange", "inner top: " + top + ", inner bottom: " + bottom + ", outer height: " + drawer.getHeight());
                // The listener removes itself only once the bottom of the inner layout differs
                // from the drawer height, so it runs once per call; each toggle of a sub menu adds
                // a fresh one.
                if (bottom != drawer.getHeight()) {//if drawer is not totally visible yet (visible = height of drawers scroll-area)
                    ll.removeOnLayoutChangeListener(this);
                    // The content height is bottom - top, so dif is the free space left under the
                    // content. For example, a drawer of 1000 px with content from 0 to 700 gives a
                    // 300 px buffer.
                    int dif = drawer.getHeight() - bottom + top;
                    // When the content is as tall as or taller than the drawer, dif is zero or
                    // negative and the buffer collapses to 0 so it adds no scroll length.
                    if (dif > 0) {
                        heightBuffer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dif));
                    } else {//set vertical buffer to 0, if no buffer is necessary anymore (too many service categories etc.)
                        heightBuffer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                    }
                }
            }
        });
    }

    @Override
    protected void init() {
        Logger.d(TAG, "INIT");
        // This must run before anything reads drawer or drawerLayout, including the constructor
        // body and setupBackground.
        drawerLayout = mMainActivity.getMLayout();
        drawer = (LockableScrollView) drawerLayout.findViewById(R.id.left_drawer);
    }

    @Override
    protected void setupBackground() {
        setupBackground(drawer, getTopBarBackground());
    }

    @Override
    protected void setupButtons() {
        super.setupButtons();

        // Account, devices and profile entries are only visible for a parent user; the state is
        // read again at every setup.
        setupAccountButton(FragmentNavigationManager.isCurrentUserParent());
        setupDevicesButton(FragmentNavigationManager.isCurrentUserParent());
        setupProfileSettingsButton(FragmentNavigationManager.isCurrentUserParent());
        setupProfileChangeButton(FragmentNavigationManager.isCurrentUserParent());
        setupKontaktButton();
        setupAGBButton();
        setupImpressumButton();
        setupFaqButton();
    }

    /**
     * sets up the FAQ button to open the FAQ website when pressed
     */
    private void setupFaqButton() {
        // The footer links are always visible and, unlike the menu entries, leave the drawer open.
        setupButton(R.id.drawer_faq, true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.getNavigationManager().openWebLink(mMainActivity.getResources().getString(R.string.footer_faq_url), false);
            }
        });
    }

    /**
     * sets up the Impressum button to open the Impressum page
     */
    private void setupImpressumButton() {
        setupButton(R.id.drawer_impressum, true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.getNavigationManager().openWebLink(mMainActivity.getResources().getString(R.string.footer_impressum_url), false);
            }
        });
    }

    /**
     * sets up the AGB button to open the AGB page
     */
    private void setupAGBButton() {
        setupButton(R.id.drawer_agb, true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.getNavigationManager().openWebLink(mMainActivity.getResources().getString(R.string.footer_agb_url), false);
            }
        });
    }

    /**
     * sets up the Kontakt button to open the Kontakt page
     */
    private void setupKontaktButton() {
        setupButton(R.id.drawer_kontakt, true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.getNavigationManager().openWebLink(mMainActivity.getResources().getString(R.string.footer_kontakt_url), false);
            }
        });
    }

    @Override
    protected void setupSearchButton(boolean enableSearch) {
        Logger.log(TAG + ".setupSearchButton", "isVisible = true");
        // Search is built on the drawer's own search view; the TopbarSearch instance is not kept.
        new TopbarSearch(mMainActivity, R.id.drawer_search, enableSearch);
    }

    @Override
    protected void setupFavoritesButton(boolean visible) {
        setupButton(R.id.drawer_favourite, visible, new FavoritesListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                closeDrawer();
            }
        });
    }

    @Override
    protected void setupDownloadButton(boolean visible) {
        setupButton(R.id.drawer_download_wrap, visible, new DownloadsListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                closeDrawer();
            }
        });
        // The download label is looked up across the whole activity and may be absent from the
        // layout, hence the null check.
        TextView aButton = (TextView) mMainActivity.findViewById(R.id.drawer_download);
        if (aButton != null) {
            aButton.setTypeface(TypefaceResolver.getInstance().resolveTypeface("source_sans_pro", Typeface.BOLD));
        }
    }

    @Override
    protected void setupServiceCategoryButtons(boolean homepageSCWasFound) {
        setupServiceCategoryButtons(R.id.drawer_sc_container, homepageSCWasFound);
    }

    @Override
    protected int getMenuItemLayoutResource() {
        return R.layout.drawer_button;
    }

    @Override
    protected OnClickListener getSubMenuHelper(ServiceItem aTemp, SrtlTextView aButton, LinearLayout ll) {
        // Each service item with children gets its own sub-menu helper, which inserts its sub-menu
        // layout into ll.
        return new DrawerSubMenuHelper(this, aButton, aTemp, ll);
    }

    @Override
    protected void setupLogoutButton(boolean visible) {
        setupButton(R.id.drawer_logout, visible, new LogoutListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                closeDrawer();
            }
        });
    }

    @Override
    protected void setupLoginButton(boolean visible) {
        //do nothing in the drawer, there is no login button available
    }

    /**
     * close the drawer
     */
    void closeDrawer() {
        // This only works after the drawer has been made a left drawer in the visible branch of
        // the constructor.
        drawerLayout.closeDrawer(drawer);
    }

    @Override
    protected TileOnClickHandler getTileOnClickHandler(ServiceItem aTemp) {
        return new TileOnClickHandler(mMainActivity, aTemp) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                closeDrawer();
            }
        };
    }

    /**
     * sets up the change profile button to open the dialog where you select your profile
     *
     * @param visible visibility of the button
     */
    private void setupProfileChangeButton(boolean visible) {
        setupButton(R.id.drawer_change_profile, visible, new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.getNavigationManager().openProfileSelectionDialog();
            }
        });
    }

    /**
     * sets up the profile settings button to open the sub profile selection
     *
     * @param visible visibility of the button
     */
    private void setupProfileSettingsButton(boolean visible) {
        setupButton(R.id.drawer_profile_settings, visible, new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.getNavigationManager().openSubProfileSelectionFragment(false);
                closeDrawer();
            }
        });
    }

    /**
     * sets up the account button to open the my account dialog
     *
     * @param visible visibility of the button
     */
    private void setupAccountButton(boolean visible) {
        setupButton(R.id.drawer_account, visible, new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.getNavigationManager().openMyAccountDialog();
                closeDrawer();
            }
        });
    }

    /**
     * sets up the devices button to open the dialog where you can see all your devices
     *
     * @param visible visibility of the button
     */
    private void setupDevicesButton(boolean visible) {
        setupButton(R.id.drawer_devices, visible, new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.getNavigationManager().openMyDevicesDialog();
                closeDrawer();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks on the view this helper is registered with open the drawer.
        drawerLayout.openDrawer(drawer);
    }

    /**
     * get the needed padding if an icon is missing but an non-network-icon with text is on this side of the button
     * current icon size + padding already in xml (size of normal padding)
     *
     * @return thickness of padding
     */
    @Override
    protected int getPaddingIfIconIsMissing() {
        // This is the icon width plus its padding, so text on a side with no icon lines up with
        // buttons that do have one.
        return mMainActivity.getResources().getDimensionPixelSize(R.dimen.topbar_icon_size) +
                mMainActivity.getResources().getDimensionPixelSize(R.dimen.topbar_icon_padding);
    }
}
