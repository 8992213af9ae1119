/*
 * Shows the splash layout as a plain background fragment that ignores data updates; the inflated
 * root is kept in the base class field mUnbindableView.
 */
package de.welribex.vod.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.welribex.vod.R;

public class DummyBgFragment  extends BaseFragment {
	public final static String TAG = "DummyBgFragment";
	@Override
	public void onDataUpdated() {		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_splash, container, false);
		mUnbindableView = rootView;
		return rootView;
	}

}
