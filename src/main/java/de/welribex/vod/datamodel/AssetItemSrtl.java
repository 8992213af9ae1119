/*
 * Wraps a catalogue asset (a season, a video, or a bare id and type) as an AssetItem that
 * remembers two things: whether it was in a playlist when loaded, and whether it is in it now.
 * This lets edits be told apart from the starting state.
 */
package de.welribex.vod.datamodel;

import com.siemens.playoutsdk.datamodel.assets.AssetItem;
import com.siemens.playoutsdk.datamodel.vod.SeasonItem;
import com.siemens.playoutsdk.datamodel.vod.VideoItem;

public class AssetItemSrtl extends AssetItem {

	private static final long serialVersionUID = 4439742901060031455L;

	/**
	 * Set once by the constructors and never changed afterwards; isChanged compares the current
	 * state against it.
	 */
	private boolean originalStatusInPlaylist;
	private boolean actualStatusInPlaylist;

	/**
	 * Season items get the string type "season", while the other two constructors set a numeric
	 * type instead.
	 */
	public AssetItemSrtl(SeasonItem season, boolean originalStatus) {
		
		setName(season.getName());
		setTitle(season.getName());
		setId(season.getId());
		setType("season");
		
		originalStatusInPlaylist = originalStatus;
		actualStatusInPlaylist = originalStatus;
		
	}
	
	public AssetItemSrtl(String assetId, int assetType, String name, boolean originalStatus) {
		
		setId(assetId);
		setTypeInt(assetType);
		setName(name);
		setTitle(name);
		originalStatusInPlaylist = originalStatus;
		actualStatusInPlaylist = originalStatus;
		
	}
	
	public AssetItemSrtl(VideoItem assetVideo, int type, boolean originalStatus) {
		
		setName(assetVideo.getName());
		setTitle(assetVideo.getName());
		setId(assetVideo.getId());
		setTypeInt(type);
		originalStatusInPlaylist = originalStatus;
		actualStatusInPlaylist = originalStatus;
		
	}
	
	/**
	 * Reverting counts as no change. With original true, setStatus(false) makes this return true,
	 * and a later setStatus(true) makes it return false again.
	 */
	public boolean isChanged() {
		
		return originalStatusInPlaylist != actualStatusInPlaylist;
		
	}
	
	public boolean getActualStatus() {
		
		return actualStatusInPlaylist;
		
	}
	public boolean getOriginalStatus() {
		
		return originalStatusInPlaylist;
		
	}

	public void setStatus(boolean status) {

		actualStatusInPlaylist = status;
		
	}
	
}
