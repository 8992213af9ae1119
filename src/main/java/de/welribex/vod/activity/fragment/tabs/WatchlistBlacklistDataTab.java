/*
 * Profile tab for the watchlist and blacklist data. It adds a watchlist fragment into its
 * container the first time the tab is shown, guarded by a flag. Afterwards it reaches that
 * fragment only through the fragment manager by tag, both to forward a ProfileV2Item and to mark
 * the tab button as done or as step three, depending on whether the fragment reports its data as
 * filled. Calls made before the fragment exists do not reach it: setProfileData logs an error and
 * setHighlight only toggles the selected state.
 */
package de.welribex.vod.activity.fragment.tabs;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.siemens.playoutsdk.datamodel.ProfileV2Item;
import com.siemens.playoutsdk.general.Logger;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.SubProfileWatchlistDataFragment;

public class WatchlistBlacklistDataTab extends GeneralTab{
	public static final String TAG = "WatchlistBlacklistDataTab";
	
	private FragmentManager mFragmentManager;
	private boolean mFragmentAdded = false;
	
	@SuppressLint("InflateParams")
	public WatchlistBlacklistDataTab(int index, View btnTab, MainActivity a, ViewGroup holder) {
		super(index, a);
		// The button and content go into inherited fields, which the base class getters return.
		mTabButton = btnTab;
		mContent = a.getLayoutInflater().inflate(R.layout.tab_content_watchlist_blacklist, holder, false);
		mFragmentManager = a.getSupportFragmentManager();
		mTabContentView = holder;
	}

	@Override
	public void setHighlight(boolean isOn){
		super.setHighlight(isOn);
		SubProfileWatchlistDataFragment subData = (SubProfileWatchlistDataFragment)
				mFragmentManager.findFragmentByTag("SubProfileWatchlistDataFragment");
		if(subData!=null){
			if(subData.isDataFilled()){
				((TextView)mTabButton).setCompoundDrawablesWithIntrinsicBounds(mMainActivity.getResources().getDrawable(R.drawable.ico_step_done), null,null,null);
			}else{
				((TextView)mTabButton).setCompoundDrawablesWithIntrinsicBounds(mMainActivity.getResources().getDrawable(R.drawable.tab_step3), null,null,null);
			}
		}
	}
	
	@Override
	public void onShow(){
		super.onShow();
		// Once set, the flag is never cleared here, so a second onShow does not add a duplicate
		// fragment into the container.
		if (!mFragmentAdded){
			Fragment f = new SubProfileWatchlistDataFragment();
			FragmentTransaction transaction = mMainActivity.getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.fragmentSubprofileWatchlistDataContainer, f, "SubProfileWatchlistDataFragment");
			transaction.commit();
			mFragmentAdded = true;
		}
	}
	
	public void setProfileData(ProfileV2Item profileItem) {
		SubProfileWatchlistDataFragment fragmentWatchlistData = (SubProfileWatchlistDataFragment) mFragmentManager.findFragmentByTag("SubProfileWatchlistDataFragment");
		if(fragmentWatchlistData != null) {
			fragmentWatchlistData.setData(profileItem);
		}else {
			Logger.e(TAG, "setProfileData() - WatchlistBlacklistDataTab is null!!");
		}
	}
}
