/*
 * Wraps a loaded Playlist so assets can be switched in and out before saving.
 * contains(AssetItemSrtl) both reports original membership and registers the item in mChanges.
 * setAssetState then flips only items that were registered. The change lists come from comparing
 * each item's original and current state, and the _ifShowIsSelected variants reshape them when a
 * whole show is added or removed.
 */
package de.welribex.vod.datamodel;

import com.siemens.playoutsdk.datamodel.assets.AssetItem;
import com.siemens.playoutsdk.datamodel.xml.Playlist;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class PlaylistSrtl extends Playlist {

	private static final long serialVersionUID = 2114948958963291863L;
	private boolean mActiveOriginal;
	/**
	 * Keyed by asset id, so registering a second item with the same id replaces the first.
	 * Hashtable has no defined order, so the returned lists have none either.
	 */
	private Hashtable<String, AssetItemSrtl> mChanges;
	
	public PlaylistSrtl(Playlist list) {
	
		setPlType(list.getPlType());
		setPlId(list.getPlId());
		setPlName(list.getPlName());
		setAssets(list.getAssets());
		setTitleIds(list.getTitleIds());
		setActive(list.isActive());
		mActiveOriginal = list.isActive();
		mChanges = new Hashtable<String, AssetItemSrtl>();
		
	}

	public boolean getOriginalAssetState(String assetId) {
		
		// Reads the wrapped playlist's own contents, not the edited state.
		return super.contains(assetId);
		
	}
	
	public boolean isAnyAssetChange() {
		
		if (mChanges.size() > 0) {
			
			Iterator<Map.Entry<String, AssetItemSrtl>> it = mChanges.entrySet().iterator();
			Map.Entry<String, AssetItemSrtl> entry;
			
			while (it.hasNext()) {
				
				entry = it.next();
				if (entry.getValue().isChanged())
					return true;
			}

			return false;
			
		}
		
		return false;
	}

	/**
	 * Besides answering, this stores the asset for change tracking. It must be called for an asset
	 * before setAssetState can change that asset.
	 */
	public boolean contains(AssetItemSrtl asset) {
		
		boolean ret = super.contains(asset.getId());
		mChanges.put(asset.getId(), asset);
		return ret;
		
	}
	
	public ArrayList<AssetItem> getNewEntries(){

		return getEntriesChangedTo(true);
		
	}

	/**
	 * Checks run in this order. A newly added show is returned alone. If a show was removed, new
	 * entries plus unchanged active items are returned. If any tracked show is currently on, the
	 * result is empty. Otherwise the plain new entries are returned.
	 */
	public ArrayList<AssetItem> getNewEntries_ifShowIsSelected(){

		for (AssetItem ai : getNewEntries()){
			
			if ("show".equalsIgnoreCase(ai.getType())) {
			
				ArrayList<AssetItem> list = new ArrayList<AssetItem>();
				list.add(ai);
				return list;
				
			}
			
		}
		
		for (AssetItem ai : getRemovedEntries()){
			
			if ("show".equalsIgnoreCase(ai.getType())) {
				
				return getSeasonsToBeAddedIfShowIsRemoved();
				
			}
			
		}
		
		for (AssetItemSrtl ai : mChanges.values()){
		
			if ("show".equalsIgnoreCase(ai.getType()) && ai.getActualStatus()) return new ArrayList<AssetItem>();
			
		}
		
		return getNewEntries();
		
	}

	private ArrayList<AssetItem> getSeasonsToBeAddedIfShowIsRemoved(){
		
		ArrayList<AssetItem> newEntries = getNewEntries();
		
		for(AssetItemSrtl ai : mChanges.values()){
			
			if (!ai.isChanged() && ai.getActualStatus()) newEntries.add(ai);
			
		}
		
		return newEntries;
		
	}
	
	
	public ArrayList<AssetItem> getRemovedEntries(){

		return getEntriesChangedTo(false);
		
	}

	/**
	 * When a show was newly added, the removed entries are extended by every unchanged item that
	 * is still on.
	 */
	public ArrayList<AssetItem> getRemovedEntries_ifShowIsSelected(){
		
		for (AssetItem ai : getNewEntries()){
			
			if ("show".equalsIgnoreCase(ai.getType())) return getSeasonsToBeRemovedIfShowIsAdded();
			
		}
		
		return getRemovedEntries();
		
	}

	protected ArrayList<AssetItem> getSeasonsToBeRemovedIfShowIsAdded(){
		
		ArrayList<AssetItem> removedEntries = getRemovedEntries();
		
		for(AssetItemSrtl ai : mChanges.values()){
			
			if (!ai.isChanged() && ai.getActualStatus()) removedEntries.add(ai);
			
		}
		
		return removedEntries;
		
	}
	
	private ArrayList<AssetItem> getEntriesChangedTo(boolean changeTo){

		ArrayList<AssetItem> entries = new ArrayList<AssetItem>(); 
		
		if (mChanges.size() > 0) {

			Map.Entry<String, AssetItemSrtl> entry;
			Iterator<Map.Entry<String, AssetItemSrtl>> it = mChanges.entrySet().iterator();
			AssetItemSrtl change;
			while (it.hasNext()) {
				
				entry = it.next();
				
				change = entry.getValue();
				// Collects items whose state differs from the original and now equals changeTo.
				// For example, an item that was false and is now true goes to the new list.
				if (change.isChanged() && change.getActualStatus() == changeTo) entries.add(change);
				
			}
			
		}
		
		return entries;
		
	}

	public void setAssetState(String assetId, boolean state) {
		
		AssetItemSrtl item = mChanges.get(assetId);
		if (item != null) item.setStatus(state);
		
	}

	public boolean wasActive() {
		
		return mActiveOriginal;
		
	}	
}
