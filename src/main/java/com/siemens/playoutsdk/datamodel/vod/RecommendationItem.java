/*
 * Filled in one of two ways. The XML parser routes the text children ass_id, sc_id, name,
 * short-name and type back to this object and hands icn to a new IconItem. Otherwise the episode
 * constructor fills it. The id, weight and langs come only through setters.
 */
package com.siemens.playoutsdk.datamodel.vod;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.playoutsdk.datamodel.IconItem;
import com.siemens.playoutsdk.datamodel.Language;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * A recommended asset (recomm element): the asset id (ass_id), the service category to open it in
 * (sc_id), name, short name, type and one icon (icn).
 */
public class RecommendationItem implements XmlParseable, Serializable {

	private static final long serialVersionUID = -6426012865497130958L;

	private String id;
	private String weight;
	private String assId;
	private String scId;
	private String name;
	private String shortName;
	private String type;
	private IconItem icn;
	private ArrayList<Language> langs;

	public RecommendationItem() {
	}

	/**
	 * Recommends the given episode, e.g. as the next one to watch.
	 */
	public RecommendationItem(EpisodeItem episode) {
		// The episode's id serves as both id and asset id; scId, weight and langs stay null, and
		// icn is the episode's first icon or null when it has none.
		this.id = episode.getId();
		this.assId = episode.getId();
		this.name = episode.getName();
		this.shortName = episode.getShortName();
		this.type = "episode";
		this.icn = episode.getIcon();
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getAssId() {
		return assId;
	}

	public void setAssId(String assId) {
		this.assId = assId;
	}

	public String getScId() {
		return scId;
	}

	public void setScId(String scId) {
		this.scId = scId;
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

	public String getType() {
		return type;
	}

	public IconItem getIcn() {
		return icn;
	}

	public void setIcn(IconItem icn) {
		this.icn = icn;
	}

	public void setLangs(ArrayList<Language> langs) {
		this.langs = langs;
	}

	@Override
	public void processElementEnd(String elementName, StringBuilder charsData) {
		if (elementName.equals("ass_id")) {
			setAssId(charsData.toString());
		} else if (elementName.equals("sc_id")) {
			setScId(charsData.toString());
		} else if (elementName.equals("name")) {
			setName(charsData.toString());
		} else if (elementName.equals("short-name")) {
			// shortName and type are written directly because they have no setter.
			shortName = charsData.toString();
		} else if (elementName.equals("type")) {
			type = charsData.toString();
		}
	}

	/**
	 * The icon parses its own children; it replaces an earlier one.
	 */
	@Override
	public XmlParseable processElementStart(String elementName, Attributes attributes) {
		if (elementName.equals("icn")) {
			// The icon's id comes from the icn attribute; SAX returns null when that attribute is
			// absent.
			IconItem icon = new IconItem();
			icon.setId(attributes.getValue("id"));
			setIcn(icon);
			return icon;
		}
		// Returning this for the text elements makes processElementEnd receive their characters
		// here; any other child gets null.
		if (elementName.equals("ass_id") || elementName.equals("sc_id") || elementName.equals("name")
				|| elementName.equals("short-name") || elementName.equals("type")) {
			return this;
		}
		return null;
	}
}
