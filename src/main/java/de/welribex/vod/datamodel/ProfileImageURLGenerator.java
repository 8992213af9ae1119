package de.welribex.vod.datamodel;

import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.ProfileV2Item;

import java.io.Serializable;

/**
 * Builds profile image URLs as base + image index + ".png"; the phone and tablet variants differ
 * only in base.
 */
public abstract class ProfileImageURLGenerator implements Serializable {
	
	private static final long serialVersionUID = 1363071063003922972L;
	private static String TABLET_URL = "img/kids-icons/aTablet";
	private static String PHONE_URL = "img/kids-icons/aPhone";
	private static String PROFILE_IMAGES_FILE_URL = "img/kids-icons/indexrange";
	private static String URL_SUFFIX = ".png";

	/** The images lie on the server the SDK is set up for (the server settings). */
	private static String server() {
		return PlayoutSdk.getSrtlInterface().getLink();
	}

	
	/**
	 * The index string is appended unchecked; a null index yields the literal "null" in the URL.
	 */
	public static String getProfileImageURL(ProfileV2Item profileV2Item, boolean isTablet){
		final String imageIndexString = profileV2Item.getImage();
		final String profileImageUrl;
		if(isTablet){
			profileImageUrl = server() + TABLET_URL + imageIndexString + URL_SUFFIX;
		}else{
			profileImageUrl = server() + PHONE_URL + imageIndexString + URL_SUFFIX;
		}
		return profileImageUrl;
	}
	
	public static String getProfileImageURL(String profileImageIndex, boolean isTablet){
		final String imageIndexString = profileImageIndex;
		final String profileImageUrl;
		if(isTablet){
			profileImageUrl = server() + TABLET_URL + imageIndexString + URL_SUFFIX;
		}else{
			profileImageUrl = server() + PHONE_URL + imageIndexString + URL_SUFFIX;
		}
		return profileImageUrl;
	}
	
	public static String getImageIndexFileURL(){
		return server() + PROFILE_IMAGES_FILE_URL;
	}
	
}
