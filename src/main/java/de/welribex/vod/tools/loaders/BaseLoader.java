package de.welribex.vod.tools.loaders;

import android.support.v4.app.Fragment;

import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.BaseFragment;
import de.welribex.vod.activity.fragment.dialogs.BaseDialogFragment;
import de.welribex.vod.activity.fragment.dialogs.NewBaseDialogFragment;
import de.welribex.vod.tools.managers.DataLoadingManager;

import java.util.HashSet;

/**
 * Holds cached data of type T; subclasses decide freshness in isUpToDate and fetching in load.
 */
public abstract class BaseLoader<T> {

    protected Fragment mFragment;
    protected T mData;

    public interface LoadingListener {
        boolean onLoadFinished(boolean result);
    }

    public interface DataInvalidated{
        boolean onDataInvalidated();
    }



    public T getData(){

        // Returns the cached data immediately even when stale; the refresh runs in the background
        // and the GUI is refreshed later. Null data is returned as is without triggering a load.
        if(mData != null && !isUpToDate()){
            LoadingListener listener = new LoadingListener() {
                @Override
                public boolean onLoadFinished(boolean result) {
                    if(result){
                        refreshGui();
                    }
                    return true;
                }
            };
            getData(listener);
        }
        return mData;
    }

    public void setFragment(Fragment fragment){
        this.mFragment = fragment;
    }

    /**
     * Resets data if available and tries to get it again
     */
    public void reLoad(){
        // Clearing first means getData() returns null until the new load completes.
        this.mData = null;

        LoadingListener listener = new LoadingListener() {
            @Override
            public boolean onLoadFinished(boolean result) {
                if(result && mFragment != null) {
                    refreshGui();
                }
                return true;
            }
        };
        getData(listener);
    }

    private void refreshGui() {
        if(mFragment != null) {
            if (mFragment instanceof BaseFragment) {
                ((BaseFragment) mFragment).onDataUpdated();
            } else if (mFragment instanceof BaseDialogFragment) {
                ((BaseDialogFragment) mFragment).onDataUpdated();
            } else if (mFragment instanceof NewBaseDialogFragment) {
                ((NewBaseDialogFragment) mFragment).onDataUpdated();
            }
        }
    }


    protected LoadingListener mCallback;

    /**
     * provide the data
     * @param listener if data needs to be loaded this asynchron, this callback can be used to get the data
     */
    public void getData(LoadingListener listener){
        // Only the latest listener is kept; a second call before completion replaces the first
        // one's callback.
        mCallback = listener;
        load();

    }

    public abstract boolean isUpToDate();

    /**
     * This method gets called if data was not available (i.e. mData is null) or has to be updated in getData().
     * As soon as data is available, this loader has to call back to mCallback by calling mCallback.onLoadFinished(true/false)
     */
    protected abstract void load();

    /**
     * Convenience method to get the navigation manager from the main activity
     */
    protected FragmentNavigationManager getNavigationManager(){
        return getMainActivity() != null ? getMainActivity().getNavigationManager() : null;
    }

    /**
     * Convenience method. Gets MainActivity from fragment
     */
    public MainActivity getMainActivity(){
        // Throws NullPointerException if no fragment is set, and returns null once the fragment is
        // detached.
        return (MainActivity)mFragment.getActivity();
    }

    //This is for observable data
    private static int mIdCounter = 0;
    private int mId;
    protected HashSet<String> mTags;
    BaseLoader(Fragment fg){
        this.mFragment = fg;
        // Ids come from an unsynchronized static counter, so loaders should be constructed on one
        // thread to stay unique.
        mId = mIdCounter;
        mIdCounter++;
        mTags = new HashSet<>();
    }

    protected void registerOnDataInvalidatedCallback(String tag, DataInvalidated callback){
        mTags.add(tag);
        DataLoadingManager.getInstance().registerDataInvalidatedCallback(tag, mId, callback);
    }


}
