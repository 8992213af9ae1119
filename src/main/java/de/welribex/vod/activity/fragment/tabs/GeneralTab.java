/*
 * Base tab that keeps a tab id and the owning activity, gives empty lifecycle hooks for subclasses
 * to override, and returns the button and content views kept in inherited fields.
 */
package de.welribex.vod.activity.fragment.tabs;

import android.view.View;

import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.uiHelpers.BaseTab;

public class GeneralTab extends BaseTab{

	protected MainActivity mMainActivity;
	protected int mTabId;
	
	
	public void onUpdateDatamodel(Object datamodel){};
	public void onShow(){};
	public void onHide(){};
	
	public GeneralTab(int tabId, MainActivity a) {
		mTabId = tabId;
		mMainActivity = a;
	}

	@Override
	public String getTabLabel() {
		// The default label is built from the id, e.g. id 3 gives "Noname 3".
		return "Noname "+mTabId;
	}

	@Override
	public void setHighlight(boolean isOn){
		mTabButton.setSelected(isOn);
	}
	
	@Override
	public View getTabButton(){
		return mTabButton;
	}
	
	@Override
	public View getContentView(){
		return mContent;
	}
	
	public int getTabId(){
		return mTabId;
	}
}
