/*
 * Serializable holder for one profile, its sub-profiles and the parsed profile response. The
 * accessors store and return the same objects, so edits made through a returned Vector show up
 * here.
 */
package de.welribex.vod.datamodel;

import com.siemens.playoutsdk.datamodel.ProfileV2Item;
import com.siemens.playoutsdk.datamodel.xml.ProfileV2ParserResponse;

import java.io.Serializable;
import java.util.Vector;

public class ProfileListData implements Serializable {

	private static final long serialVersionUID = 6729926933189745694L;
	private ProfileV2Item mProfile;
	/**
	 * Null until setSubProfiles is called.
	 */
	private Vector<ProfileV2Item> mSubProfileList;
	private ProfileV2ParserResponse mResponse;
	
	public Vector<ProfileV2Item> getSubProfiles() {
		return mSubProfileList;
	}

	public void setSubProfiles(Vector<ProfileV2Item> subProfiles) {
		this.mSubProfileList = subProfiles;
	}

	public ProfileV2ParserResponse getResponse() {
		return mResponse;
	}

	public void setResponse(ProfileV2ParserResponse resp) {
		this.mResponse = resp;
	}

	public ProfileV2Item getProfile() {
		return mProfile;
	}

	public void setProfile(ProfileV2Item mProfile) {
		this.mProfile = mProfile;
	}
}
