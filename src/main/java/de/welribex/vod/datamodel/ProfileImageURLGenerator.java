/*
 * Static URL helpers with no instance state. Each call re-reads the setting, so the result follows
 * the current server link.
 */
package de.welribex.vod.datamodel;

import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.ProfileV2Item;

import de.welribex.vod.R;
import de.welribex.vod.WelribexApplication;

import java.io.Serializable;

/**
 * Builds profile image URLs as base + image index + ".png"; the phone and tablet variants differ
 * only in base. The folder is the setting profile_images_url.
 */
public abstract class ProfileImageURLGenerator implements Serializable {
	
	private static final long serialVersionUID = 1363071063003922972L;
	private static String TABLET_URL = "aTablet";
	private static String PHONE_URL = "aPhone";
	private static String PROFILE_IMAGES_FILE_URL = "indexrange";
	private static String URL_SUFFIX = ".png";

	/** The images' folder, from the setting profile_images_url. */
	private static String base() {
		// The literal {server_link} is replaced by the SDK's current link on every call; nothing
		// is cached.
		return WelribexApplication.getGlobalAppContext().getString(R.string.profile_images_url)
				.replace("{server_link}", PlayoutSdk.getSrtlInterface().getLink());
	}

	
	/**
	 * The profile's image string is inserted as is, so index 4 on a tablet gives base +
	 * "aTablet4.png".
	 */
	public static String getProfileImageURL(ProfileV2Item profileV2Item, boolean isTablet){
		final String imageIndexString = profileV2Item.getImage();
		final String profileImageUrl;
		if(isTablet){
			profileImageUrl = base() + TABLET_URL + imageIndexString + URL_SUFFIX;
		}else{
			profileImageUrl = base() + PHONE_URL + imageIndexString + URL_SUFFIX;
		}
		return profileImageUrl;
	}
	
	public static String getProfileImageURL(String profileImageIndex, boolean isTablet){
		final String imageIndexString = profileImageIndex;
		final String profileImageUrl;
		if(isTablet){
			profileImageUrl = base() + TABLET_URL + imageIndexString + URL_SUFFIX;
		}else{
			profileImageUrl = base() + PHONE_URL + imageIndexString + URL_SUFFIX;
		}
		return profileImageUrl;
	}
	
	/**
	 * Unlike the image URLs, no suffix is added here.
	 */
	public static String getImageIndexFileURL(){
		return base() + PROFILE_IMAGES_FILE_URL;
	}
	
}
