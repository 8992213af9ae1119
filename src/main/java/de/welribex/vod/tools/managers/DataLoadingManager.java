/*
 * Keeps one shared registry of data-invalidation callbacks, keyed by a data tag and an integer id,
 * and opens fragments, dialogs and episode detail banners only once their loader has data. Each
 * load method first attaches the given loader to the screen. If the loader already holds data, it
 * switches at once. Otherwise it requests data with a listener that reports the result to an
 * optional callback and switches only on success. The listener returns true when the switch worked
 * or the load failed, and false only when a successful load could not be shown.
 */
package de.welribex.vod.tools.managers;

import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.fragment.BaseFragment;
import de.welribex.vod.activity.fragment.dialogs.BaseDialogFragment;
import de.welribex.vod.activity.fragment.dialogs.NewBaseDialogFragment;
import de.welribex.vod.tools.loaders.BaseLoader;
import de.welribex.vod.tools.loaders.BaseLoader.DataInvalidated;
import de.welribex.vod.tools.loaders.BaseLoader.LoadingListener;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map.Entry;

public class DataLoadingManager {
	/**
	 * The outer key is the data tag and the inner key is the caller's id; registering again under
	 * the same tag and id replaces the earlier callback.
	 */
	private Hashtable<String, Hashtable<Integer, DataInvalidated>> mCallbacks = new Hashtable<String, Hashtable<Integer,DataInvalidated>>();
	
	public static String DATA_TAG_PROFILE = "data_tag_profile";
	public static String DATA_TAG_FAVORITES = "data_tag_favorites";
	
	private static DataLoadingManager inst;
	
	private DataLoadingManager(){}
	
	/**
	 * Creates the instance on the first call and returns that same instance afterward.
	 */
	public static DataLoadingManager getInstance(){
		if(inst == null){
			inst = new DataLoadingManager();
		}
		return inst;
	}
	
	public void registerDataInvalidatedCallback(String tag, int id, DataInvalidated callback){
		if(mCallbacks.get(tag) == null){
			mCallbacks.put(tag, new Hashtable<Integer, DataInvalidated>());
		}
		mCallbacks.get(tag).put(id, callback);
	}
	
	public void unregisterDataInvalidatedCallback(String tag, int id){
		Hashtable<Integer, DataInvalidated> callbacksById = mCallbacks.get(tag);
		if(callbacksById != null){
			Iterator<Entry<Integer, DataInvalidated>> it = callbacksById.entrySet().iterator();
			while(it.hasNext()) {
				Entry<Integer, DataInvalidated> entry = it.next();
				// The Integer key is unboxed to compare with id, so at most the one entry
				// registered under id is removed; an unknown tag or id does nothing.
				if (entry.getKey() != null && entry.getKey() == id) {
					it.remove();
				}
			}
		}
	}
	
	/**
	 * Calls each callback under tag in iteration order and removes any that returns false, so it
	 * is not called on the next invalidation; an unknown tag does nothing.
	 */
	public void invalidateData(String tag){
		Hashtable<Integer, DataInvalidated> callbacksById = mCallbacks.get(tag);
		if(callbacksById != null){
			Iterator<Entry<Integer, DataInvalidated>> it = callbacksById.entrySet().iterator();
			while(it.hasNext()){
				Entry<Integer, DataInvalidated> entry = it.next();
				boolean result = entry.getValue().onDataInvalidated();
				if(!result){
					it.remove();
				}
			}
		}
	}
	
	/**
	 * Loads data via loader ld and then opens fg
	 */
	public void loadUpFragment(final FragmentNavigationManager manager, final BaseFragment fg, BaseLoader<?> ld, 
			final String tag, final int target, final onLoadUpCallback callback, final boolean putOnBackStack){
		fg.setLoader(ld);
		
		// A non-null getData() is taken to mean the data is already loaded, so no load is started.
		if(fg.getLoader().getData() == null){
			LoadingListener listener = new LoadingListener() {
				
				@Override
				public boolean onLoadFinished(boolean result) {
					if(callback != null){
						callback.onLoadFinished(result);
					}
					boolean switchResult = false;
					if(result){
						switchResult = manager.switchContent(fg, tag, target, putOnBackStack, fg.getBackstackTag());
					}
					// Example: a failed load gives result false, so no switch is tried and true is
					// returned; a successful load whose switchContent returns false gives false.
					return switchResult || !result;
				}
			};
			fg.getLoader().getData(listener);
		}else{
			// This path passes the back stack flag and the fragment's back stack tag, as the
			// loading path does.
			manager.switchContent(fg, tag, target, putOnBackStack, fg.getBackstackTag());
		}
	}
	
	/**
	 * Loads episode data and opens it
	 */
	public void loadUpEpisode(final FragmentNavigationManager manager, final BaseFragment fg, BaseLoader<?> ld){
		fg.setLoader(ld);
		
		if(fg.getLoader().getData() == null){
			LoadingListener listener = new LoadingListener() {
				
				@Override
				public boolean onLoadFinished(boolean result) {
					boolean switchResult = false;
					if(result){
						// fg.toString() serves as the tag for the detail banner, and no load
						// callback is notified on this path.
						switchResult = manager.switchDetailBanner(fg, fg.toString(), true);
					}
					return switchResult || !result;
				}
			};
			fg.getLoader().getData(listener);
		}else{
			manager.switchDetailBanner(fg, fg.toString(), true);
		}
	}
	
	/**
	 * Same as the full overload, with the fragment always put on the back stack.
	 */
	public void loadUpFragment(final FragmentNavigationManager manager, final BaseFragment fg, BaseLoader<?> ld, 
			final String tag, final int target, final onLoadUpCallback callback){
		loadUpFragment(manager, fg, ld, tag, target, callback, true);
	}
	
	public void loadUpDialogFragment(final FragmentNavigationManager manager, final BaseDialogFragment fg, BaseLoader<?> ld, 
			final onLoadUpCallback callback){
		fg.setLoader(ld);
		
		if(fg.getLoader().getData() == null){
			LoadingListener listener = new LoadingListener() {
				
				@Override
				public boolean onLoadFinished(boolean result) {
					if(callback != null){
						callback.onLoadFinished(result);
					}
					boolean switchResult = false;
					if(result){
						switchResult = manager.openDialog(fg);
					}
					return switchResult || !result;
				}
			};
			fg.getLoader().getData(listener);
		}else{
			manager.openDialog(fg);
		}
	}
	
	public void loadUpDialogOrFragment(final FragmentNavigationManager manager, final NewBaseDialogFragment fg, BaseLoader<?> ld, 
			final onLoadUpCallback callback){
		fg.setLoader(ld);
		
		if(fg.getLoader().getData() == null){
			LoadingListener listener = new LoadingListener() {
				
				@Override
				public boolean onLoadFinished(boolean result) {
					if(callback != null){
						callback.onLoadFinished(result);
					}
					boolean switchResult = false;
					// Opening also requires a current activity; without one switchResult stays
					// false, so a successful load returns false.
					if(result && NotificationManager.getCurrentActivity()!=null){
						switchResult = manager.openDialogOrFragment(fg);
					}
					return switchResult || !result;
				}
			};
			fg.getLoader().getData(listener);
		}else{
			// This already-loaded path neither checks for a current activity nor notifies
			// callback.
			manager.openDialogOrFragment(fg);
		}
	}
	
	/**
	 * Receives the load outcome before any screen switch is tried; it is not called when the data
	 * was already present.
	 */
	public interface onLoadUpCallback{
		public void onLoadFinished(boolean result);
	}
}
