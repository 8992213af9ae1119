/*
 * Builds the top bar for the current user. The constructor resolves the homepage service item,
 * runs the subclass hooks init and setupBackground, and then setupButtons, which sets each
 * button's visibility from login state, user group and whether the profile playlist is a
 * whitelist. Category buttons come from the children of the first "toolbar" child of the homepage
 * item, sorted by numeric position; only items of type "button" become buttons. Subclasses supply
 * layouts, paddings, sub-menu listeners and the concrete button setup, and the inner listener
 * classes send clicks to the navigation manager.
 */
package de.welribex.vod.activity.topbar;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.siemens.components.tools.general.Logger;
import com.siemens.components.ui.widgets.TypefaceResolver;
import com.siemens.components_srtl.tools.bitmapmanager.BitmapManager;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.IconItem;
import com.siemens.playoutsdk.datamodel.PlaylistValidityItem;
import com.siemens.playoutsdk.datamodel.ServiceItem;

import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.dialogs.CheckPinDialogFragment;
import de.welribex.vod.uiHelpers.SrtlTextView;
import de.welribex.vod.uiHelpers.TileOnClickHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class AbstractTopbarHelper{

	protected MainActivity mMainActivity;
	protected ServiceItem homepageServiceItem;
	
	public static final String TAG = "AbstractTopbarHelper";
	
	/**
	 * These hooks run inside the superclass constructor, before subclass field initializers and
	 * constructor bodies, so overrides must not rely on the subclass's own fields;
	 * homepageServiceItem must be resolved first because setupButtons reads it.
	 */
	public AbstractTopbarHelper(MainActivity activity){
		this.mMainActivity = activity;
		this.initHomepageServiceItem();
		init();
		setupBackground();
		setupButtons();
	}

	 protected void initHomepageServiceItem() {
		// The user group's service category id is parsed as an integer key into the service
		// categories. A null id, or a NullPointerException in the chain, which is swallowed,
		// leaves homepageServiceItem null, and setupButtons then passes false for the category
		// buttons.
		String scid = FragmentNavigationManager.getSCIDForCurrentUserGroup();
		if(scid != null){
			try{
				homepageServiceItem = mMainActivity.getNavigationManager().getServiceCategories().get(Integer.parseInt(scid));
			}catch(NullPointerException e){}
		}
	}

	protected void setupButtons(){
		setupSearchButton(isSearchAllowed());
		setupFavoritesButton(isFavoritesAllowed());
		setupDownloadButton(isDownloadAllowed());
		setupServiceCategoryButtons(homepageServiceItem != null);
		// Logout is shown only to a logged-in user who is not a parent.
		setupLogoutButton(FragmentNavigationManager.isLoggedIn() && !FragmentNavigationManager.isCurrentUserParent());
		setupLoginButton(isLoginAllowed());
	}

	protected abstract void setupLogoutButton(boolean needToMakeVisible);

	protected abstract void setupSearchButton(boolean isVisible);

	protected abstract void setupFavoritesButton(boolean isVisible);

	protected abstract void setupServiceCategoryButtons(boolean isVisible);

	protected abstract void setupBackground();
	
	@SuppressLint("NewApi")
	public static void setupBackground(View v,Drawable bg){
		// setBackground exists only from API 16 (Jelly Bean), so older devices use the deprecated
		// setBackgroundDrawable.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			v.setBackgroundDrawable(bg);
		}else{
			v.setBackground(bg);
		}
	}
	
	protected abstract void setupDownloadButton(boolean isVisible);

	protected abstract void setupLoginButton(boolean isVisible);
	
	protected abstract void init();

	protected Drawable getTopBarBackground() {
		// Checked in order: preschool child, then school child, then logged out, which reuses the
		// school-child background; any other user gets the parent background.
		return (FragmentNavigationManager.isCurrentUserPreSchoolChild())?mMainActivity.getResources().getDrawable(R.drawable.topbar_background_pre_school_child):
			(FragmentNavigationManager.isCurrentUserSchoolChild())?mMainActivity.getResources().getDrawable(R.drawable.topbar_background_school_child):
			(!FragmentNavigationManager.isLoggedIn())?mMainActivity.getResources().getDrawable(R.drawable.topbar_background_school_child):
				mMainActivity.getResources().getDrawable(R.drawable.topbar_background_parent);
	}

	protected void setupButton(int aButtonId, boolean isVisible, View.OnClickListener o) {
		final View aButton = mMainActivity.findViewById(aButtonId);
		// A missing view id is ignored, so a layout may leave out any button.
		if(aButton != null) setupButton(aButton, isVisible, o);
	}
	
	protected void setupButton(final View aButton, boolean isVisible, View.OnClickListener o) {
		aButton.setVisibility(isVisible?View.VISIBLE:View.GONE);
		aButton.setOnClickListener(o);
		// Text buttons also get a bold typeface resolved by name; other views get only visibility
		// and listener.
		if(aButton instanceof TextView)((TextView)aButton).setTypeface(TypefaceResolver.getInstance().resolveTypeface("source_sans_pro", Typeface.BOLD));
	}
	
	protected void setupServiceCategoryButtons(int aLayoutId, boolean isVisible) {
		LinearLayout menuLayout = (LinearLayout) mMainActivity.findViewById(aLayoutId);
		if(menuLayout!=null){
			// The layout is made visible and cleared even when isVisible is false, so a repeated
			// setup removes old buttons instead of adding duplicates.
			menuLayout.setVisibility(View.VISIBLE);
			menuLayout.removeAllViews();
	
			PlaylistValidityItem playlistValidity = PlayoutSdk.getSrtlInterface().getProfilePlaylistValidity();
			// Buttons are built only when asked for and the profile playlist is not a whitelist; a
			// null validity counts as no whitelist.
			if (isVisible && (!(playlistValidity != null && playlistValidity.isWhitelist()))) {
				ArrayList<ServiceItem> mainMenuItems = getChildrenFromFirstToolbarItemFrom(homepageServiceItem);
				Logger.log(TAG+".setupServiceCategoryButtons", "isVisible if size > 0, size = " + mainMenuItems.size());
				Collections.sort(mainMenuItems, new SCComparator());
				for (ServiceItem mainMenuItem : mainMenuItems) {
					if(checkIfServiceItemIsMainMenuItem(mainMenuItem)){
						createButton(mainMenuItem, menuLayout);
					}
				}
			} 
		}
	}
	
	private void createButton(ServiceItem mainMenuItem, LinearLayout menuLayout){
		
		// With the override flag on, the item's scGuid is overwritten on the item object itself
		// before the button is built.
		if (MainActivity.OVERRIDE_SC_GUID) {
			mainMenuItem.setScGuid(MainActivity.OVERRIDE_SC_GUID_VALUE);
		}
		
		SrtlTextView menuButton = (SrtlTextView) mMainActivity.getLayoutInflater().inflate(getMenuItemLayoutResource(), menuLayout, false);
		
		fillButton(mainMenuItem, menuButton, getPaddingIfIconIsMissing());
		adjustPaddings(mainMenuItem,menuButton);
		menuLayout.addView(menuButton);
		
		// An action that is non-null, non-empty and not "none" in any letter case opens as a tile;
		// anything else gets the subclass's sub-menu listener.
		if((mainMenuItem.getOnClickAction()!=null)&&(!mainMenuItem.getOnClickAction().isEmpty())&&(!mainMenuItem.getOnClickAction().equalsIgnoreCase("none"))){
			
			menuButton.setOnClickListener(getTileOnClickHandler(mainMenuItem));
			
		}else{
			menuButton.setOnClickListener(getSubMenuHelper(mainMenuItem,menuButton,menuLayout));
		}
		
	}

	protected void adjustPaddings(ServiceItem mainMenuItem,SrtlTextView menuButton) {
	}

	protected TileOnClickHandler getTileOnClickHandler(ServiceItem mainMenuItem) {
		return new TileOnClickHandler(mMainActivity,mainMenuItem);
	}

	protected abstract View.OnClickListener getSubMenuHelper(ServiceItem item, SrtlTextView v,LinearLayout ll);

	static void fillButton(ServiceItem mainMenuItem, SrtlTextView menuButton,int paddingIfIconMissing) {
		String text = mainMenuItem.getLbl().getName();
		menuButton.setText(text);
		
		// The item id must be a numeric string; it becomes the button's view id, so the button can
		// later be found with findViewById.
		int id = Integer.parseInt(mainMenuItem.getId());
		menuButton.setId(id);

		ArrayList<IconItem> icons = mainMenuItem.getIcons();
		// With icons, the left drawable is loaded asynchronously; without them, the left padding
		// grows by the subclass amount, e.g. a padding of 10 plus a missing-icon padding of 20
		// gives 30.
		if (icons != null && !icons.isEmpty()) {
			BitmapManager.getInstance().asyncLoadToMenuButtonStateListLeft(icons, menuButton);
		}else{
			menuButton.setPadding(menuButton.getPaddingLeft()+paddingIfIconMissing, menuButton.getPaddingTop(), menuButton.getPaddingRight(), menuButton.getPaddingBottom());
		}

	}

	protected abstract int getPaddingIfIconIsMissing();

	protected int getMenuItemLayoutResource() {
		return R.layout.main_menu_button;
	}

	private boolean checkIfServiceItemIsMainMenuItem(ServiceItem item) {
		return item.getType().equals("button");
	}
	

	private ArrayList<ServiceItem> getChildrenFromFirstToolbarItemFrom(ServiceItem item) {

		// Only the first child of type "toolbar" counts; if there is none, an empty list comes
		// back and no buttons are made.
		for (ServiceItem i : item.getChildServices()) {
			if (i.getType().equals("toolbar")) {
				return i.getChildServices();
			}
		}
		return new ArrayList<ServiceItem>();
	}
	
	/* -------------------------------------------------------------------------
	 * Allowed buttons
	 * ------------------------------------------------------------------------*/
	
	private boolean isSearchAllowed() {
		// Search needs a login and no whitelist playlist; a missing validity counts as not a
		// whitelist.
		boolean isSearchAllowed=false;
		if(PlayoutSdk.getSrtlInterface().isLoggedIn()){
			boolean isWatchListActive=false;
			
			if(PlayoutSdk.getSrtlInterface().getProfilePlaylistValidity()!=null)
				isWatchListActive = PlayoutSdk.getSrtlInterface().getProfilePlaylistValidity().isWhitelist();
			if(isWatchListActive==false)isSearchAllowed=true; 
		}
		return isSearchAllowed;
	}
	
	public static boolean isFavoritesAllowed() {
		boolean isFavoritesAllowed=false;
		if(PlayoutSdk.getSrtlInterface().isLoggedIn()){
			boolean isWatchListActive=false;
			
			if(PlayoutSdk.getSrtlInterface().getProfilePlaylistValidity()!=null)
				isWatchListActive = PlayoutSdk.getSrtlInterface().getProfilePlaylistValidity().isWhitelist();
			// Favorites also require the current user to be a school child.
			if(FragmentNavigationManager.isCurrentUserSchoolChild() && isWatchListActive==false)isFavoritesAllowed=true;
		}
		return  isFavoritesAllowed;
	}

	public static boolean isDownloadAllowed() {
		boolean isDonwloadAllowed=false;
		if(PlayoutSdk.getSrtlInterface().isLoggedIn()){
			boolean isWatchListActive=false;
			
			if(PlayoutSdk.getSrtlInterface().getProfilePlaylistValidity()!=null)
				isWatchListActive = PlayoutSdk.getSrtlInterface().getProfilePlaylistValidity().isWhitelist();
			// Downloads are allowed for any logged-in user who is not a preschool child while no
			// whitelist is active.
			if(FragmentNavigationManager.isCurrentUserPreSchoolChild()==false && isWatchListActive==false)isDonwloadAllowed=true;
		}

		return isDonwloadAllowed;
	}

	public boolean isLoginAllowed() {
		// Login is offered only when logged out and neither the login screen nor the
		// forgotten-password screen is already visible.
		return !PlayoutSdk.getSrtlInterface().isLoggedIn()
				&& !mMainActivity.getNavigationManager().isLoginFragmentVisible()
				&& !mMainActivity.getNavigationManager().isForgottenPasswordFragmentVisible();
	}

	public boolean isAnonymous() {
		return !PlayoutSdk.getSrtlInterface().isLoggedIn() && !MainActivity.isOfflineMode();
	}

	/* -------------------------------------------------------------------------
	 * Listeners
	 * ------------------------------------------------------------------------*/
	public class LogoutListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Logger.log(TAG,"click_logout");
			// A parent who is online goes straight to profile selection; anyone else, including a
			// parent in offline mode, must pass a PIN check first, and the entered PIN is then
			// handed to profile selection.
			if (FragmentNavigationManager.isCurrentUserParent() && !mMainActivity.getNavigationManager().isOfflineMode()) {
				mMainActivity.getNavigationManager().openProfileSelectionDialog();
			} else {
				
				CheckPinDialogFragment.OnCheckPinListener listener = new CheckPinDialogFragment.OnCheckPinListener()
				{

					public void onRelogin(String pin)
					{
						mMainActivity.getNavigationManager().openProfileSelectionDialog(pin);
					}

					private static final long serialVersionUID = 6119276857001804847L;
					
				};
				
				mMainActivity.getNavigationManager().openCheckPinDialog(false, listener);
			}
		}
	}

	public class LoginListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			mMainActivity.getNavigationManager().openLoginDialog();
		}

	}

	protected class FavoritesListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			mMainActivity.getNavigationManager().openFavorites();
		}
	}

	protected class DownloadsListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			mMainActivity.getNavigationManager().openDownloads();
		}
	}

	private class SCComparator implements Comparator<ServiceItem> {

		@Override
		public int compare(ServiceItem si1, ServiceItem si2) {

			int ind1 = 0;
			int ind2 = 0;

			try {
				// A null or non-numeric position sorts as 0, e.g. positions "2", "x", "1" come out
				// as "x", "1", "2"; equal positions compare as 0.
				ind1 = Integer.parseInt(si1.getPosition());
			} catch (NumberFormatException e) {
				ind1 = 0;
			}
			try {
				ind2 = Integer.parseInt(si2.getPosition());
			} catch (NumberFormatException e) {
				ind2 = 0;
			}

			return (ind1 > ind2) ? 1 : (ind1 == ind2) ? 0 : -1;
		}
	}
}
