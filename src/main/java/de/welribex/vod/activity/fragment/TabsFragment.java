/*
 * Base for fragments that show a row of top tabs above a shared content area. onCreateView
 * inflates the subclass layout, reads the requested tab id and starts an empty tab list. onStart
 * then has the subclass build its tabs, hands the tab row, the list and the content holder to
 * TabsHelper, and selects the tab the subclass returned. onDestroy asks the subclass to close its
 * child fragments before the base teardown.
 */
package de.welribex.vod.activity.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.siemens.components.tools.general.Logger;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.tabs.GeneralTab;
import de.welribex.vod.uiHelpers.TabsHelper;

import java.util.ArrayList;

public abstract class TabsFragment extends BaseFragment implements
		AdapterView.OnItemSelectedListener {
	public static final String TAG = "TabsFragment";

	public static final String KEY_SELECTED_TAB = "selectedTabID";

	public MainActivity getMActivity() {
		MainActivity activity = (MainActivity) getActivity();

		return activity;
	}

	private View mMyView;

	protected TabsHelper mTabHelper;

	protected ArrayList<GeneralTab> mTabList = null;

	/**
	 * Stays 0 when the fragment has no arguments or they lack KEY_SELECTED_TAB.
	 */
	protected int selectedTabId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(this.toString(), "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView()");

		mMyView = inflater.inflate(layoutResource(), container, false);

		Bundle arguments = getArguments();
		if (arguments != null) {
			selectedTabId = arguments.getInt(KEY_SELECTED_TAB, 0);
		}

		// A new empty list is made each time the view is created, so tabs from an earlier view are
		// not carried over.
		mTabList = new ArrayList<GeneralTab>();
		mUnbindableView = mMyView;

		return mMyView;
	};

	protected abstract int layoutResource();

	@Override
	public void onStart() {
		super.onStart();

		ViewGroup tabContentHolder = (ViewGroup) mMyView.findViewById(R.id.tab_content);

		// createTopTabs runs before TabsHelper is built, so whatever it puts into mTabList is what
		// initTabButtons sees; its return value is the tab selected first.
		GeneralTab tabToselect = createTopTabs(mMyView.findViewById(R.id.top_tabs_layout), tabContentHolder);
		mTabHelper = new TabsHelper(getActivity(), (ViewGroup) mMyView.findViewById(R.id.top_tabs_layout), mTabList,
				(ViewGroup) mMyView.findViewById(R.id.tab_content));
		mTabHelper.initTabButtons();
		mTabHelper.selectTab(tabToselect);
	}

	protected abstract void closeMyFragments();

	protected abstract GeneralTab createTopTabs(final View topTabsLayout, ViewGroup tabContentHolder);

	@Override
	public void onResume() {
		Logger.log(TAG, "onResume");
		super.onResume();
	}

	@Override
	public void onDestroy() {
		Logger.log(TAG, "OnDestroy");
		// Child fragments are closed before super.onDestroy runs.
		closeMyFragments();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		Logger.log(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		Logger.log(TAG, "OnStop");
		super.onStop();
	}

	@Override
	public String toString() {
		return TAG;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

}
