/*
 * Builds a ProfileV2Item, either from three data objects (personal, usage, watchlist) or from
 * fixed default values. The constructor only stores references to the three objects.
 * getProfileV2Item reads them when it is called, so they must be non-null and filled by then. Each
 * call builds a new item, keeps it in a field and returns it. getDefaultProfileV2Item is static,
 * needs no instance and never touches that field.
 */
package de.welribex.vod.datamodel;

import android.annotation.SuppressLint;

import com.siemens.playoutsdk.datamodel.PlaylistValidityItem;
import com.siemens.playoutsdk.datamodel.ProfileV2Item;
import com.siemens.playoutsdk.datamodel.YouthProtectionItem;

import de.welribex.vod.activity.fragment.SubProfilePersonalDataFragment;
import de.welribex.vod.activity.fragment.SubProfileUsageDataFragment;
import de.welribex.vod.activity.fragment.SubProfileWatchlistDataFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ProfileV2Generator {

	/**
	 * Replaced on every getProfileV2Item call, so it only ever holds the item built most recently.
	 */
	private ProfileV2Item aProfileV2Item;
	private SubProfilePersonalDataFragment.PersonalData aPersonalData;
	private SubProfileUsageDataFragment.UsageData aUsageData;
	private SubProfileWatchlistDataFragment.WatchlistData aWatchlistData;
	

	public ProfileV2Generator(SubProfilePersonalDataFragment.PersonalData aPersonalData,
			SubProfileUsageDataFragment.UsageData aUsageData,
			SubProfileWatchlistDataFragment.WatchlistData aWatchlistData) {
		super();
		this.aPersonalData = aPersonalData;
		this.aUsageData = aUsageData;
		this.aWatchlistData = aWatchlistData;
	}
	
	
	public ProfileV2Item getProfileV2Item() {
		aProfileV2Item = new ProfileV2Item();
		aProfileV2Item.setUserDispName(aPersonalData.getUserDispName());
		aProfileV2Item.setBirthday(aPersonalData.getBirthday());
		aProfileV2Item.setGen(aPersonalData.getGen());
		aProfileV2Item.setImage(aPersonalData.getImage());
		
		// The usage data carries a single group, but the item takes a list, so the group is
		// wrapped as a one-element list.
		ArrayList<String> userGroups = new ArrayList<String>();
		userGroups.add(aUsageData.getUserGroup());
		aProfileV2Item.setUserGroups(userGroups);
		
		aProfileV2Item.setWatchDuration(aUsageData.getWatchDuration());
		aProfileV2Item.setWatchTimeFrameBegin(aUsageData.getWatchTimeFrameBegin());
		aProfileV2Item.setWatchTimeFrameEnd(aUsageData.getWatchTimeFrameEnd());

		// The allowed-from/allowed-to range is nested twice: into a rating object, then into a
		// youth-protection object, which the profile finally holds.
		YouthProtectionItem.SuperRTLRating srtlRating = new YouthProtectionItem.SuperRTLRating();
		srtlRating.setAllowedFrom(aUsageData.getAllowedFrom());
		srtlRating.setAllowedTo(aUsageData.getAllowedTo());
		YouthProtectionItem youthProtection = new YouthProtectionItem();
		youthProtection.setSrtlRating(srtlRating);
		aProfileV2Item.setYouthProtection(youthProtection);
		
		PlaylistValidityItem playlistValidity = new PlaylistValidityItem();
		// The blacklist flag comes from getBlacklistValid, and the whitelist flag from
		// getWatchlistValid.
		playlistValidity.setBlacklist(aWatchlistData.getBlacklistValid());
		playlistValidity.setWhitelist(aWatchlistData.getWatchlistValid());
		aProfileV2Item.setPlaylistValidity(playlistValidity);
		
		return aProfileV2Item;
	}

	@SuppressLint("SimpleDateFormat")
	public static ProfileV2Item getDefaultProfileV2Item() {
		ProfileV2Item defProf = new ProfileV2Item();
		defProf.setUserDispName("");
		// The default birthday is the current date, formatted as yyyy-MM-dd in the device's
		// default time zone.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		defProf.setBirthday(df.format(c.getTime()));
		defProf.setGen("male");
		defProf.setImage(null);

		ArrayList<String> userGroups = new ArrayList<String>();
		userGroups.add("school-child");
		defProf.setUserGroups(userGroups);

		// The duration is a string. WatchingTimeInfoData parses it as minutes and multiplies by
		// 60, so "15" becomes 900 seconds.
		defProf.setWatchDuration("15");
		defProf.setWatchTimeFrameBegin("00:00:00");
		defProf.setWatchTimeFrameEnd("24:00:00");

		YouthProtectionItem.SuperRTLRating srtlRating = new YouthProtectionItem.SuperRTLRating();
		// The default rating range is 1 to 5, stored as strings like the values copied from usage
		// data.
		srtlRating.setAllowedFrom("1");
		srtlRating.setAllowedTo("5");
		YouthProtectionItem youthProtection = new YouthProtectionItem();
		youthProtection.setSrtlRating(srtlRating);
		defProf.setYouthProtection(youthProtection);
		
		PlaylistValidityItem playlistValidity = new PlaylistValidityItem();
		// Both list-validity flags start switched off.
		playlistValidity.setBlacklist(false);
		playlistValidity.setWhitelist(false);
		defProf.setPlaylistValidity(playlistValidity);

		return defProf;
	}
	
}
