/*
 * Holds wildcard data read from XML through the XmlParseable callbacks. processElementStart claims
 * the TitleGUID, assetType and remaining_wildcards elements by returning this, and
 * processElementEnd then stores each element's text in the matching field.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.XmlParseable;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class Wildcard implements Serializable, XmlParseable {
	
	private static final long serialVersionUID = -6870288869420264676L;
	
	/**
	 * Not filled by parsing; set only through setRemainingLabel.
	 */
	private String remainingLabel;
	private String remaining;
	private String assetType;
	private String titleGUID;
	
	/**
	 * Returning this keeps the same object as handler for the child element; any other name yields
	 * null.
	 */
	public XmlParseable processElementStart(String name, Attributes atts) {
		if (name.equals("TitleGUID") || name.equals("assetType") || name.equals("remaining_wildcards")) {
			return this;
		}
		else {
			return null;
		}
	}

	/**
	 * Text is copied as-is, with no trimming or conversion; an unlisted element name leaves every
	 * field unchanged.
	 */
	public void processElementEnd(String name, StringBuilder chars) {
		if (name.equals("TitleGUID")) {
			setTitleGUID(chars.toString());
		}
		else if (name.equals("assetType")) {
			assetType = chars.toString();
		}
		else if (name.equals("remaining_wildcards")) {
			remaining = chars.toString();
		}
	}

	public String getRemainingLabel() {
		return remainingLabel;
	}

	public void setRemainingLabel(String remainingLabel) {
		this.remainingLabel = remainingLabel;
	}

	public String getRemaining() {
		return remaining;
	}

	public void setRemaining(String remaining) {
		this.remaining = remaining;
	}

	public String getAssetType() {
		return assetType;
	}

	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}

	/**
	 * @return the titleGUID
	 */
	public String getTitleGUID() {
		return titleGUID;
	}

	/**
	 * @param titleGUID the titleGUID to set
	 */
	public void setTitleGUID(String titleGUID) {
		this.titleGUID = titleGUID;
	}

}
