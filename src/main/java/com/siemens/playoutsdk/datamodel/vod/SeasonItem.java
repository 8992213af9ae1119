package com.siemens.playoutsdk.datamodel.vod;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A season of a show (season_item element): id, name, short name, season number as sent, and the
 * download size of all its episodes in bytes.
 */
public class SeasonItem implements Serializable {

	private static final long serialVersionUID = -3168873504197436614L;

	private String id;
	private String name;
	private String shortName;
	private String seasonNum;
	/**
	 * In bytes. 0 stands for empty and for unparseable text alike.
	 */
	private long filesize;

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

	public String getSeasonNum() {
		return seasonNum;
	}

	public void setSeasonNum(String seasonNum) {
		this.seasonNum = seasonNum;
	}

	public long getFilesize() {
		return filesize;
	}

	/**
	 * Empty, null or non-numeric text stores 0.
	 */
	public void setFilesize(String filesize) {
		// TextUtils.isEmpty covers both null and "".
		if (TextUtils.isEmpty(filesize)) {
			this.filesize = 0;
		} else {
			try {
				// The text is trimmed first, so " 1024 " gives 1024. "1.5" or a value above
				// Long.MAX_VALUE throws and stores 0.
				this.filesize = Long.parseLong(filesize.trim());
			} catch (NumberFormatException e) {
				this.filesize = 0;
			}
		}
	}
}
