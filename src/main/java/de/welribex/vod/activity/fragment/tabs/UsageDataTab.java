/*
 * Profile tab for usage data, built on the same pattern as the other profile tabs. The constructor
 * inflates the unattached content layout and keeps the activity's fragment manager. onShow adds a
 * usage-data fragment under a fixed tag once, and setHighlight and setProfileData look that
 * fragment up by the same tag. Because commit is asynchronous, a lookup made right after the first
 * onShow can still return null; in that case setProfileData only logs an error and setHighlight
 * leaves the icon unchanged.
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
import de.welribex.vod.activity.fragment.SubProfileUsageDataFragment;

public class UsageDataTab extends GeneralTab{
	public static final String TAG = "UsageDataTab";
	
	private FragmentManager mFragmentManager;
	private boolean mFragmentAdded = false;
	
	@SuppressLint("InflateParams")
	public UsageDataTab(int index, View btnTab, MainActivity a, ViewGroup holder) {
		super(index, a);
		mTabButton = btnTab;
		mContent = this.mMainActivity.getLayoutInflater().inflate(R.layout.tab_content_usage, holder, false);
		mFragmentManager = this.mMainActivity.getSupportFragmentManager();
		mTabContentView = holder;
	}

	@Override
	public void setHighlight(boolean isOn){
		super.setHighlight(isOn);
		SubProfileUsageDataFragment subData = (SubProfileUsageDataFragment)
				mFragmentManager.findFragmentByTag("SubProfileUsageDataFragment");
		if(subData!=null){
			// Filled data switches the button to the done icon, otherwise it shows the step-two
			// icon; the cast expects the tab button passed to the constructor to be a TextView.
			if(subData.isDataFilled()){
				((TextView)mTabButton).setCompoundDrawablesWithIntrinsicBounds(mMainActivity.getResources().getDrawable(R.drawable.ico_step_done), null,null,null);
			}else{
				((TextView)mTabButton).setCompoundDrawablesWithIntrinsicBounds(mMainActivity.getResources().getDrawable(R.drawable.tab_step2), null,null,null);
			}
		}
	}
	
	@Override
	public void onShow(){
		super.onShow();
		if (!mFragmentAdded) {
			Fragment f = new SubProfileUsageDataFragment();
			FragmentTransaction transaction = this.mMainActivity.getSupportFragmentManager().beginTransaction();
			// This tag must match the one used by the lookups in setHighlight and setProfileData,
			// or they will never find the fragment.
			transaction.add(R.id.fragmentSubprofileUsageDataContainer, f, "SubProfileUsageDataFragment");
			transaction.commit();
			mFragmentAdded = true;
		}
	}
	
	public void setProfileData(ProfileV2Item profileItem) {
		SubProfileUsageDataFragment fragmentUsageData = (SubProfileUsageDataFragment) mFragmentManager.findFragmentByTag("SubProfileUsageDataFragment");
		if(fragmentUsageData != null){
			fragmentUsageData.setData(profileItem);
		}else{
			Logger.e(TAG, "setProfileData() - UsageDataTab is null!!");
		}
	}
}
