/*
 * Manages a set of tabs where only one is shown at a time. Tab buttons are placed in a button
 * container, and each button carries its tab as its view tag. A click reads that tag and passes
 * the tab to selectTab. selectTab hides and un-highlights the previous tab, swaps the content
 * holder's child for the new tab's content view, and then records the new tab as selected. Clicks
 * depend on the tags and listeners set in initTabButtons, so that method has to run before the
 * user can switch tabs.
 */
package de.welribex.vod.uiHelpers;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.siemens.components.tools.general.Logger;

import de.welribex.vod.activity.fragment.tabs.GeneralTab;

import java.util.ArrayList;

public class TabsHelper implements View.OnClickListener {

	public static final String TAG = "TabsHelper";
	
	private ViewGroup tabButtonsContainer;
	private ViewGroup tabContentHolder;
	private ArrayList<GeneralTab> tabList;
	private BaseTab selectedTab = null;
	
	private TabsHelper(){}
	
	public TabsHelper(FragmentActivity activity, ViewGroup tabsHelperContainer, ArrayList<GeneralTab> tabList, ViewGroup tabContentHolder) {
	    this.tabContentHolder = tabContentHolder;
	    this.tabList = tabList;
	    this.tabButtonsContainer = tabsHelperContainer;
    }
	
	public void selectTab(BaseTab tabToSelect) {
	    // Reselecting the current tab returns early, so onHide and onShow are not fired twice and
	    // the content is not re-added. On the very first selection there is no previous tab to
	    // hide.
	    if (selectedTab != null) {
	        if (selectedTab == tabToSelect) {
	            // tab already selected, so do nothing.
                return;
            }
	        selectedTab.onHide();
	        selectedTab.setHighlight(false);
	    }
	    
        tabToSelect.setHighlight(true);
        
        // The holder is cleared first so it only ever holds the selected tab's content; without
        // this, each selection would stack another view on top.
        tabContentHolder.removeAllViews();
        View tabContentView = tabToSelect.getContentView();
        
        tabContentHolder.addView(tabContentView);
        
        // then we inform the tab that its view is shown.
        tabToSelect.onShow();
        
        // and finally, store it as the currently selected tab
        selectedTab = tabToSelect;
	}
	
	public void addTabButtons() {
        // The container is cleared first, so calling this again does not duplicate buttons. A tab
        // with a null label keeps whatever text its button already had.
        tabButtonsContainer.removeAllViews();
        for(BaseTab iTab : tabList) {
            View v = iTab.getTabButton();
            if (v instanceof TextView) {
                String label = iTab.getTabLabel();
                if (label != null) {
                    ((TextView) v).setText(label);
                }
            }
            tabButtonsContainer.addView(v);
        }
    }
	
	public void removeTab(BaseTab tabToRemove) {
	}
	
	public void initTabButtons() {
		// init the tab buttons
		for(BaseTab iTab : tabList) {
			View v = iTab.getTabButton();
			// The tag is how handleClickOnTab and onClick find the tab behind a clicked button.
			v.setTag(iTab);
			v.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					handleClickOnTab(v);
				}
			});
		}
		
	}

	public BaseTab getSelectedTab() {
		return selectedTab;
	}
	
	/**
	 * Handler if/when user clicks on one of the tabs.
	 */
    public void handleClickOnTab(View v) {
        Logger.log(TAG, "... handleClickOnTab() ...");
        // Unlike onClick, this casts the tag without checking it, relying on initTabButtons having
        // set it.
        BaseTab tab = (BaseTab) v.getTag();
        selectTab(tab);
    }

    @Override
    public void onClick(View v) {
        Logger.log(TAG, "... onClick() ...");
        // When this helper itself is the listener, views that are untagged or tagged with
        // something else are only logged, and the selection stays as it was.
        Object o = v.getTag();
        if (o == null) {
            Logger.log(TAG, "... onClick() ...v.getTag is null!!");
        }
        else {
            if (o instanceof BaseTab) {
                BaseTab tab = (BaseTab) o;
                selectTab(tab);
            }
            else {
                Logger.log(TAG, "... onClick() ...v.getTag is not instance of BaseTab!!");
            }
        }
        
    }

	
	
}
