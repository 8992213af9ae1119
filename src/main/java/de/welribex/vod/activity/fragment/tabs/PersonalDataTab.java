/*
 * Profile tab for personal data that attaches a personal-data fragment the first time it is shown.
 * After that it finds the fragment again by tag, both to push profile data into it and to choose
 * the tab button's icon. The constructor inflates the content layout without attaching it and
 * keeps the activity's support fragment manager. setProfileData and the icon update in
 * setHighlight have no fragment to work on until onShow has added it and the asynchronous commit
 * has run; before that the lookup returns null.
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
import de.welribex.vod.activity.fragment.SubProfilePersonalDataFragment;

public class PersonalDataTab extends GeneralTab{
	public static final String TAG = "PersonalDataTab";
	
	private FragmentManager mFragmentManager;
	/**
	 * Guards onShow so the fragment is added only once per tab instance; nothing here clears it
	 * again, and the lookups by tag rely on that single fragment.
	 */
	private boolean mFragmentAdded = false;
	
	@SuppressLint("InflateParams")
	public PersonalDataTab(int index, View btnTab, MainActivity a, ViewGroup holder) {
		super(index,a);
		mTabButton = btnTab;
		mContent = a.getLayoutInflater().inflate(R.layout.tab_content_personal_data, holder, false);
		mFragmentManager = a.getSupportFragmentManager();
		mTabContentView = holder;
	}

	@Override
	public void setHighlight(boolean isOn){
		super.setHighlight(isOn);
		
		SubProfilePersonalDataFragment subData = (SubProfilePersonalDataFragment)
				mFragmentManager.findFragmentByTag("SubProfilePersonalDataFragment");
		if(subData!=null){
			// A fragment whose data is filled gives the done icon; otherwise the tab shows the
			// step-one icon.
			if(subData.isDataFilled()){
				((TextView)mTabButton).setCompoundDrawablesWithIntrinsicBounds(mMainActivity.getResources().getDrawable(R.drawable.ico_step_done), null,null,null);
			}else{
				((TextView)mTabButton).setCompoundDrawablesWithIntrinsicBounds(mMainActivity.getResources().getDrawable(R.drawable.tab_step1), null,null,null);
			}
		}
	}
	
	@Override
	public void onShow(){
		super.onShow();
		
		if (!mFragmentAdded) {
			Fragment f = new SubProfilePersonalDataFragment();
			FragmentTransaction transaction = mMainActivity.getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.fragmentSubprofilePersonalDataContainer, f, "SubProfilePersonalDataFragment");
			transaction.commit();
			mFragmentAdded = true;
		}
	}
	
	public void setProfileData(ProfileV2Item profileItem) {
		SubProfilePersonalDataFragment fragmentPersonalData = (SubProfilePersonalDataFragment) mFragmentManager.findFragmentByTag("SubProfilePersonalDataFragment");
		if(fragmentPersonalData != null){
			fragmentPersonalData.setData(profileItem);
		}else{
			Logger.e(TAG, "setProfileData() - PersonalDataTab is null!!");
		}
	}
}
