/*
 * Keeps three boolean playlist flags, read from XML through the XmlParseable callbacks and written
 * back as a "playlist-validity" MTag with three children. processElementStart returns this object
 * for the three flag element names and null for any other. processElementEnd parses the element
 * text into the matching flag.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.playoutsdk.MTag;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class PlaylistValidityItem implements Serializable, XmlParseable, MTag.IMTagGenerator {

	private static final long serialVersionUID = 2881928482642018628L;

	/**
	 * The flags are package-private and default to false until parsed or set.
	 */
	boolean blacklist;
	boolean whitelist;
	boolean favorites;

	public boolean isBlacklist() {
		return this.blacklist;
	}

	public void setBlacklist(boolean blacklist) {
		this.blacklist = blacklist;
	}

	public boolean isWhitelist() {
		return this.whitelist;
	}

	public void setWhitelist(boolean whitelist) {
		this.whitelist = whitelist;
	}

	public boolean isFavorites() {
		return this.favorites;
	}

	public void setFavorites(boolean favorites) {
		this.favorites = favorites;
	}

	@Override
	public void processElementEnd(String name, StringBuilder value) {
		if (name.equals("blacklist")) {
			// Boolean.parseBoolean yields true only for "true", ignoring case. Any other text,
			// such as "1", "yes" or " true" with spaces, gives false.
			this.blacklist = Boolean.parseBoolean(value.toString());
		}
		if (name.equals("whitelist")) {
			this.whitelist = Boolean.parseBoolean(value.toString());
		}
		if (name.equals("favorites")) {
			this.favorites = Boolean.parseBoolean(value.toString());
		}
	}

	@Override
	public XmlParseable processElementStart(String name, Attributes attributes) {
		// Returns null for every other element name.
		if (name.equals("blacklist") || name.equals("whitelist") || name.equals("favorites")) {
			return this;
		}
		return null;
	}

	@Override
	public MTag generateMTag() {
		MTag rootTag = new MTag("playlist-validity", new ArrayList<MTag>());
		// Concatenation writes "true" or "false", which parseBoolean reads back unchanged.
		MTag tag = new MTag("blacklist", "" + this.blacklist);
		rootTag.mCol.add(tag);
		tag = new MTag("whitelist", "" + this.whitelist);
		rootTag.mCol.add(tag);
		tag = new MTag("favorites", "" + this.favorites);
		rootTag.mCol.add(tag);
		return rootTag;
	}

}
