package de.welribex.vod.activity.topbar;

import com.siemens.playoutsdk.datamodel.ServiceItem;

import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.uiHelpers.SrtlTextView;
import de.welribex.vod.uiHelpers.TileOnClickHandler;

/**
 * This class handles for all the service items which are part of a sub menu
 * within a pop up
 */
class PopUpMenuHelper extends PopUpSettingsHelper {

    private ServiceItem mServiceItem;

    public PopUpMenuHelper(MainActivity mainActivity, SrtlTextView menuButton, ServiceItem aTemp) {
        super(mainActivity, menuButton);
        this.mServiceItem = aTemp;

        //build menu
        fillSubMenu2();
        menuButton.setContainsSubMenu(true);//to highlight the text if a item in list is selected
    }

    @Override
    protected void fillSubMenu() {
        // the menu is filled by fillSubMenu2 here
    }

    /**
     * creates the menu items and fill in all menu items which are required
     */
    private void fillSubMenu2() {
        int i = 0;
        for (ServiceItem menuItem : mServiceItem.getChildServices()) {
            if (checkIfServiceItemIsSubMenuItem(menuItem) == false) continue;

            // Menu item ids come from the service id, which must be numeric or parseInt throws;
            // the handler relies on these ids.
            int id = Integer.parseInt(menuItem.getId());
            String text = menuItem.getLbl().getName();
            // i is only incremented for items that are kept, so the order values have no gaps.
            mPopupMenu.getMenu().add(0, id, i++, text);
        }
    }

    @Override
    protected void setOnMenuItemClick() {
        // use the handler directly!
        mPopupMenu.setOnMenuItemClickListener(new TileOnClickHandler(mMainActivity));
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
}
