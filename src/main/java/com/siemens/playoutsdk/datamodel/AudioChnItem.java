/*
 * Describes one audio channel and fills itself from SAX callbacks. processElementStart accepts
 * four child tags, reads the label attribute of Language, and returns null for any other tag.
 * processElementEnd then stores the text of each accepted tag in its field. The selected flag is
 * not touched by parsing and changes only through setSelected.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.XmlParseable;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class AudioChnItem implements Serializable, XmlParseable {
	private static final long serialVersionUID = -3690307071012755258L;
	
	/**
	 * String fields start empty rather than null, so an element missing from the XML leaves an
	 * empty string.
	 */
	private String description = "";
	private String language = "";
	private String languageLabel = "";
	private String mediaLanguageCode = "";
	private String encodingType = "";
	private boolean selected;
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getLanguageLabel() {
		return languageLabel;
	}
	public void setLanguageLabel(String languageLabel) {
		this.languageLabel = languageLabel;
	}
	public String getMediaLanguageCode() {
		return mediaLanguageCode;
	}
	public void setMediaLanguageCode(String mediaLanguageCode) {
		this.mediaLanguageCode = mediaLanguageCode;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public String getEncodingType() {
		return encodingType;
	}
	public void setEncodingType(String encodingType) {
		this.encodingType = encodingType;
	}
	
	// XmlParseable implementation
	public void processElementEnd(String elementName, StringBuilder charsData) {
		// Element names match case-sensitively, and an unknown end tag changes nothing.
		if (elementName.equals("Description"))
			setDescription(charsData.toString());
		else if (elementName.equals("MediaLanguageCode"))
			setMediaLanguageCode(charsData.toString());
		else if (elementName.equals("Language"))
			setLanguage(charsData.toString());
		else if (elementName.equals("EncodingType"))
			setEncodingType(charsData.toString());
	}

	public XmlParseable processElementStart(String elementName, Attributes atts) {
		if (elementName.equals("Description")) {

		} else if (elementName.equals("MediaLanguageCode")) {

		} else if (elementName.equals("EncodingType")) {

		} else if (elementName.equals("Language")) {
			// If the label attribute is absent, getValue gives null, which replaces the empty
			// default.
			String languageLabel = atts.getValue("label");
			setLanguageLabel(languageLabel);

		} else {
			// Returning null marks the tag as not handled by this item.
			return null;
		}
		return this;
	}

}
