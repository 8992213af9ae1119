/*
 * A sub-account extended with a whitelist and a blacklist, each a PlaylistSrtl that tracks pending
 * edits. Both stay null until they are set.
 */
package de.welribex.vod.datamodel;

import com.siemens.playoutsdk.datamodel.SubAccount;

public class ProfileSrtlItem extends SubAccount {

	private static final long serialVersionUID = 7281775614608709973L;
	
	private PlaylistSrtl mWhiteList;
	private PlaylistSrtl mBlackList;
	
	/**
	 * The image argument is stored unchanged as the image URL.
	 */
	public ProfileSrtlItem(String suid, String displayName, String image) {

		setSuid(suid);
		setDisplayName(displayName);
		setImageUrl(image);
		
	}

	public PlaylistSrtl getWhiteList() {
		return mWhiteList;
	}

	public void setWhiteList(PlaylistSrtl whitelist) {
		this.mWhiteList = whitelist;
	}

	public PlaylistSrtl getBlackList() {
		return mBlackList;
	}

	public void setBlackList(PlaylistSrtl blackList) {
		this.mBlackList = blackList;
	}
	
}
