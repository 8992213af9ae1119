/*
 * Describes one subtitle track (description, hearing-impaired flag, language and its label, CDN
 * URI, format, channel id) parsed from XML. The language label comes from the label attribute when
 * Language starts; every other field is copied from element text when its element ends.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.XmlParseable;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class SubtitleItem implements Serializable, XmlParseable {
	
	private static final long serialVersionUID = 4725504147160996353L;
	
	String description;
	/**
	 * Kept as the raw element text and not converted to a boolean.
	 */
	String hearingImpaired;
	String language;
	String cdnUri;
	String format;
	String channelId;
	String languageLabel;
	
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getHearingImpaired() {
		return hearingImpaired;
	}
	public void setHearingImpaired(String hearingImpaired) {
		this.hearingImpaired = hearingImpaired;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getCdnUri() {
		return cdnUri;
	}
	public void setCdnUri(String cdnUri) {
		this.cdnUri = cdnUri;
	}
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	

	public String getLanguageLabel() {
		return languageLabel;
	}
	public void setLanguageLabel(String languageLabel) {
		this.languageLabel = languageLabel;
	}
	@Override
	public void processElementEnd(String elem, StringBuilder charsData) {
		
		if(elem.equals("Description")){
			setDescription(charsData.toString());
		} else if(elem.equals("HearingImpaired")){
			setHearingImpaired(charsData.toString());
		} else if(elem.equals("Language")){
			setLanguage(charsData.toString());
		}else if(elem.equals("CdnUri")){
			setCdnUri(charsData.toString());
		} else if(elem.equals("Format")){
			setFormat(charsData.toString());
		} else if(elem.equals("ChannelId")){
			setChannelId(charsData.toString());
		}
		
	}
	/**
	 * CdnUris has no field of its own; cdnUri is set at each CdnUri end, so when there are
	 * several, the last one wins.
	 */
	@Override
	public  XmlParseable processElementStart(String elem, Attributes attributes) {
		if (elem.equals("Description") ||
		    elem.equals("HearingImpaired") ||
		    elem.equals("CdnUri") ||
		    elem.equals("CdnUris") ||
		    elem.equals("Format") ||
		    elem.equals("ChannelId")) {
			return this ;
		} else if (elem.equals("Language")) {
			String label = attributes.getValue("label");
			// A missing label attribute sets languageLabel to null.
			setLanguageLabel(label);
			return this;
		}
		return null;
	}
	
	

}
