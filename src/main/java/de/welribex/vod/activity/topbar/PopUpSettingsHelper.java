/*
 * Builds the settings pop-up menu anchored on a top-bar button and routes its item clicks to the
 * activity's navigation manager. The constructor creates the PopupMenu, inflates the settings
 * menu, installs the item-click and drag-to-open listeners and registers itself as dismiss
 * listener. The finished instance then serves as the button's click listener: onClick marks the
 * button selected and shows the menu, and onDismiss clears the selection. The button's selected
 * state therefore tracks whether the menu is open.
 */
package de.welribex.vod.activity.topbar;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.siemens.components.tools.general.Logger;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.uiHelpers.SrtlTextView;

class PopUpSettingsHelper implements View.OnClickListener, PopupMenu.OnDismissListener {

    public static final String TAG = "PopUpSettingsHelper";
    protected MainActivity mMainActivity;
    protected PopupMenu mPopupMenu;
    private SrtlTextView mMenuButton;

    public PopUpSettingsHelper(MainActivity mainActivity, SrtlTextView menuButton) {
        mMainActivity = mainActivity;
        mMenuButton = menuButton;
        // The menu is anchored to the button, so it opens next to it.
        mPopupMenu = new PopupMenu(mMainActivity, mMenuButton);
        // fillSubMenu and setOnMenuItemClick are overridable and called from the constructor, so a
        // subclass override runs before that subclass's own fields are assigned.
        fillSubMenu();
        setOnMenuItemClick();
        setDragToOpen();
        mPopupMenu.setOnDismissListener(this);
    }


    protected void fillSubMenu() {
        MenuInflater inflater = mPopupMenu.getMenuInflater();
        inflater.inflate(R.menu.settings, mPopupMenu.getMenu());
        Logger.log(TAG, "subMenu inflated/filled");
    }


    protected void setOnMenuItemClick() {
        mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Starts as true and is set to false only in the default branch, so just the four
                // listed item IDs report the click as consumed; any other item returns false and
                // is left to other handlers.
                boolean stateChanged = true;
                switch (item.getItemId()) {
                    case R.id.topbar_profile_settings:
                        mMainActivity.getNavigationManager().openSubProfileSelectionFragment(false);
                        break;

                    case R.id.topbar_change_profile:
                        mMainActivity.getNavigationManager().openProfileSelectionDialog();
                        break;

                    case R.id.topbar_my_account:
                        mMainActivity.getNavigationManager().openMyAccountDialog();
                        break;

                    case R.id.topbar_my_devices:
                        mMainActivity.getNavigationManager().openMyDevicesDialog();
                        break;

                    default:
                        stateChanged = false;
                        break;
                }
                return stateChanged;
            }
        });
    }


    @SuppressLint({"NewApi", "ClickableViewAccessibility"})
    private void setDragToOpen() {
        // getDragToOpenListener exists from API 19, hence the version check and the NewApi
        // suppression; it lets a press on the button that slides onto an item pick it in one
        // gesture. Below 19 the menu opens only through onClick.
        if (Build.VERSION.SDK_INT >= 19) {
            mMenuButton.setOnTouchListener(mPopupMenu.getDragToOpenListener());
        }
    }


    @Override
    public void onClick(View v) {
        // Selected is set before showing and cleared only in onDismiss, giving the button a
        // pressed look for as long as the menu is open.
        mMenuButton.setSelected(true);
        mPopupMenu.show();
    }


    @Override
    public void onDismiss(PopupMenu menu) {
        mMenuButton.setSelected(false);
    }
}
