package com.siemens.playoutsdk.datamodel.vod;

import com.siemens.playoutsdk.datamodel.IconItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An episode of a season (episode_item element): id, name, short name, episode number, its icons
 * and the number of the season it belongs to. Numbers are kept as sent.
 */
public class EpisodeItem implements Serializable {

	private static final long serialVersionUID = 2466037962858104583L;

	private String id;
	private String name;
	private String shortName;
	/**
	 * Numbers are strings, so "01" and "1" stay different and sorting them is textual, putting
	 * "10" before "9".
	 */
	private String episodeNum;
	private String seasonNum;
	private ArrayList<IconItem> icons;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getEpisodeNum() {
		return episodeNum;
	}

	public void setEpisodeNum(String episodeNum) {
		this.episodeNum = episodeNum;
	}

	public void setSeasonNum(String seasonNum) {
		this.seasonNum = seasonNum;
	}

	public void setIcons(ArrayList<IconItem> icons) {
		this.icons = icons;
	}

	/**
	 * The episode's image: its first icon, or null when it has none.
	 */
	public IconItem getIcon() {
		// A null list and an empty list are treated the same.
		if (icons == null || icons.isEmpty()) {
			return null;
		}
		// Only the first icon is used; later icons are ignored here.
		return icons.get(0);
	}
}
