package com.siemens.playoutsdk.datamodel.search;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One hit (doc) of a search reply: a show, episode, movie or audiobook with its titles, images and
 * the ids of the service categories it belongs to.
 */
public class SearchItem implements Serializable {

	private static final long serialVersionUID = 8937405268104152731L;

	/**
	 * All values are kept as the text sent, with no trimming or checks.
	 */
	private String id;
	private String type;
	private String title;
	private String titleShort;
	private String showTitle;
	private String showTitleShort;
	private String thumbUrl;
	private String posterUrl;
	private String posterLSUrl;
	/**
	 * Null until set. The setter stores the given list itself, so later changes to it show here.
	 */
	private ArrayList<String> scIds;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Maps the type text to the asset type code, ignoring case: vod 0, show 1, season 2, episode
	 * 3, channel or tv_channel 4, catchup 5, play 6, musicvod 7, audiobook 9; -1 for a missing or
	 * unknown type.
	 */
	public int getTypeInt() {
		// type may be null. Calling equalsIgnoreCase on the literal then returns false, so a null
		// type falls through to -1.
		if ("vod".equalsIgnoreCase(type))
			return 0;
		if ("show".equalsIgnoreCase(type))
			return 1;
		if ("season".equalsIgnoreCase(type))
			return 2;
		if ("episode".equalsIgnoreCase(type))
			return 3;
		// Both spellings give the same code, so callers cannot tell them apart.
		if ("channel".equalsIgnoreCase(type) || "tv_channel".equalsIgnoreCase(type))
			return 4;
		if ("catchup".equalsIgnoreCase(type))
			return 5;
		if ("play".equalsIgnoreCase(type))
			return 6;
		if ("musicvod".equalsIgnoreCase(type))
			return 7;
		// No type maps to 8 here.
		if ("audiobook".equalsIgnoreCase(type))
			return 9;
		return -1;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleShort() {
		return titleShort;
	}

	public void setTitleShort(String titleShort) {
		this.titleShort = titleShort;
	}

	public void setShowTitle(String showTitle) {
		this.showTitle = showTitle;
	}

	public String getShowTitleShort() {
		return showTitleShort;
	}

	public void setShowTitleShort(String showTitleShort) {
		this.showTitleShort = showTitleShort;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getPosterUrl() {
		return posterUrl;
	}

	public void setPosterUrl(String posterUrl) {
		this.posterUrl = posterUrl;
	}

	public String getPosterLSUrl() {
		return posterLSUrl;
	}

	public void setPosterLSUrl(String posterLSUrl) {
		this.posterLSUrl = posterLSUrl;
	}

	public ArrayList<String> getScIds() {
		return scIds;
	}

	public void setScIds(ArrayList<String> scIds) {
		this.scIds = scIds;
	}
}
