/*
 * Holds a sub-profile list and a type value. Index accessors return 0 or null instead of failing
 * when the list is unset or the index is too large.
 */
package de.welribex.vod.datamodel;

import java.io.Serializable;
import java.util.ArrayList;

public class WatchlistsData implements Serializable {

	private static final long serialVersionUID = 6729926934189745694L;

	private int mType;

	private ArrayList<ProfileSrtlItem> mSubProfileList;

	public int getSubProfilesCount() {
		return (mSubProfileList != null) ? mSubProfileList.size() : 0;
	}

	public ProfileSrtlItem getSubProfileSrtlItem(int index) {
		// Only the upper bound is checked, so the index must be non-negative. A negative value
		// reaches get and throws.
		return ((mSubProfileList != null) && (index < getSubProfilesCount())) ? mSubProfileList.get(index) : null;
	}

	public PlaylistSrtl getWhiteList(int index) {
		ProfileSrtlItem profItem = getSubProfileSrtlItem(index);
		return (profItem != null) ? profItem.getWhiteList() : null;
	}

	public PlaylistSrtl getBlackList(int index) {
		ProfileSrtlItem profItem = getSubProfileSrtlItem(index);
		return (profItem != null) ? profItem.getBlackList() : null;
	}

	/**
	 * Stores the given list itself; passing null makes the count 0 and every lookup null.
	 */
	public void setSubProfiles(ArrayList<ProfileSrtlItem> profileList) {
		mSubProfileList = profileList;
	}

	public int getType() {
		return mType;
	}

	public void setType(int mType) {
		this.mType = mType;
	}

}
