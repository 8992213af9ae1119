package de.welribex.vod.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.siemens.components.tools.general.Logger;

import de.welribex.vod.WelribexApplication;
import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.tools.loaders.BaseLoader;
import de.welribex.vod.tools.loaders.LoadableFragment;

/**
 * Is the base Fragment where all other content fragments are derived from.
 * It holds the loader of the fragment and pushes its data to the subclass once the view exists.
 */
public abstract class BaseFragment extends Fragment implements LoadableFragment {
	public static final String TAG = "BaseFragment";

	protected BaseLoader<?> mLoader;

	/** Root view of the subclass, released when the view is destroyed. */
	protected View mUnbindableView;

	/** Id from the application's counter; fragments created up to the last invalidation mark reload. */
	private int mFragmentId = WelribexApplication.nextFragmentId();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Data already held by the loader is pushed to the subclass once its view exists.
		if (getData() != null)
		{
			onDataUpdated();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a loader nothing can reload, so the id is kept and the mark still applies once a
		// loader is set.
		if (mLoader != null && WelribexApplication.isFragmentInvalidated(mFragmentId))
		{
			Logger.d(TAG, "reload after session refresh");
			// A fresh id above the mark keeps the same invalidation from causing another reload on
			// the next resume.
			mFragmentId = WelribexApplication.nextFragmentId();
			mLoader.reLoad();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mUnbindableView = null;
	}

	@Override
	public void setLoader(BaseLoader<?> loader) {
		this.mLoader = loader;
	}

	@Override
	public BaseLoader<?> getLoader() {
		return mLoader;
	}

	@Override
	public Object getData() {
		// Null without a loader, in which case onViewCreated skips the data push.
		return mLoader != null ? mLoader.getData() : null;
	}

	@Override
	public abstract void onDataUpdated();

	/** Tag of the back stack entry this fragment is switched in with; null for none. */
	public String getBackstackTag() {
		return null;
	}

	/**
	 * wraps getActivity
	 * When Fragment detached returns null or not detached returns MainActivity
	 */
	public MainActivity getMainActivity()
	{
		// Null both when detached and when the host is some other activity type.
		return (getActivity() instanceof MainActivity) ? (MainActivity) getActivity() : null;
	}

	public FragmentNavigationManager getNavigationManager()
	{
		// Null whenever there is no MainActivity, so callers must check.
		return getMainActivity() != null ? getMainActivity().getNavigationManager() : null;
	}

	/** Removes this fragment from its fragment manager. */
	protected void closeFragment()
	{
		// A detached fragment has no fragment manager, and then nothing is removed.
		if (getFragmentManager() != null)
		{
			// commitAllowingStateLoss lets the removal run after state was saved, but the removal
			// may be lost if that state is restored.
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}
}
