package de.welribex.vod.activity.topbar;

import android.view.View;
import android.widget.LinearLayout;

import com.siemens.playoutsdk.datamodel.ServiceItem;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.uiHelpers.SrtlTextView;
import de.welribex.vod.uiHelpers.TileOnClickHandler;

/**
 * This class handles all service items that are part of a drawer sub-menu.
 */
class DrawerSubMenuHelper implements View.OnClickListener {

    public static final String TAG = "DrawerSubMenuHelper";
    private MainActivity mMainActivity;
    private SrtlTextView mMenuButton;
    private ServiceItem mServiceItem;
    private LinearLayout mMenuLayout, mSubMenuLayout;
    private DrawerHelper mDrawerHelper;

    /**
     * The constructor adds the sub-menu layout to ll right away, so constructing the helper twice
     * for one item adds two sub menus.
     */
    public DrawerSubMenuHelper(DrawerHelper drawerHelper, SrtlTextView menuButton, ServiceItem aTemp, LinearLayout ll) {
        this.mMainActivity = drawerHelper.mMainActivity;
        this.mMenuButton = menuButton;
        this.mServiceItem = aTemp;
        this.mMenuLayout = ll;
        this.mDrawerHelper = drawerHelper;

        this.mSubMenuLayout = (LinearLayout) (mMainActivity.getLayoutInflater().inflate(R.layout.drawer_submenu, ll, false));
        // The service id must be numeric or parseInt throws. The squared id becomes the view id,
        // for example 12 gives 144, and large ids overflow int.
        int id = Integer.parseInt(mServiceItem.getId());
        mSubMenuLayout.setId(id * id);
        mMenuLayout.addView(mSubMenuLayout);

        fillSubMenu();

        menuButton.setContainsSubMenu(true);
    }

    private void fillSubMenu() {
        for (ServiceItem menuItem : mServiceItem.getChildServices()) {
            // Only items of type "button" appear in the sub menu; all other types are skipped
            // silently.
            if (checkIfServiceItemIsSubMenuItem(menuItem) == false) continue;

            SrtlTextView subMenuButton;
            subMenuButton = (SrtlTextView) (mMainActivity.getLayoutInflater().inflate(getMenuItemLayoutResource(), mSubMenuLayout, false));
            AbstractTopbarHelper.fillButton(menuItem, subMenuButton, getPaddingIfIconIsMissing());

            // The button is added before the click-action check, so an item without an
            // action is still shown but receives no listener.
            mSubMenuLayout.addView(subMenuButton);

            // skip the listener for an item without a click action
            if (menuItem.getOnClickAction() == null || menuItem.getOnClickAction().isEmpty() || menuItem.getOnClickAction().equals("none")) {
                continue;
            }
            subMenuButton.setOnClickListener(new TileOnClickHandler(mMainActivity, menuItem) {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    // Clicking an entry also toggles the sub menu closed before the drawer closes.
                    DrawerSubMenuHelper.this.onClick(v);
                    mDrawerHelper.closeDrawer();
                }
            });
        }

    }

    private int getMenuItemLayoutResource() {
        return R.layout.drawer_button;
    }

    /**
     * check if a service item is a sub menu item
     *
     * @param subItem service item
     * @return true if the item is a sub-menu-service-item
     */
    private boolean checkIfServiceItemIsSubMenuItem(ServiceItem subItem) {
        return subItem.getType().equals("button"); //only use Buttons as subItems
    }

    /**
     * toggle the sub menu
     */
    @Override
    public void onClick(View v) {
        // The selected state of the menu button is the only record of whether the sub menu is
        // open.
        if (mMenuButton.isSelected() == false) {
            mMenuButton.setSelected(true);
            mSubMenuLayout.setVisibility(View.VISIBLE);
            // The buffer is recalculated after every visibility change because the height of the
            // drawer content changes.
            mDrawerHelper.setVerticalBuffer();
        } else {
            mMenuButton.setSelected(false);
            mSubMenuLayout.setVisibility(View.GONE);
            mDrawerHelper.setVerticalBuffer();
        }
    }

    /**
     * get the needed padding if an icon is missing but an non-network-icon with text is on this side of the button
     * current icon size + padding already in xml (size of normal padding)
     *
     * @return thickness of padding
     */
    private int getPaddingIfIconIsMissing() {
        return mMainActivity.getResources().getDimensionPixelSize(R.dimen.topbar_icon_size) +
                mMainActivity.getResources().getDimensionPixelSize(R.dimen.topbar_icon_padding);
    }
}
