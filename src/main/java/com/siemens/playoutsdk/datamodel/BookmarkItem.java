/*
 * Holds one bookmark read from XML, with every field kept as a string, and converts it into a
 * TimePointItem. processElementStart accepts the five asset and time child tags by returning this,
 * and returns null for any other tag. processElementEnd then stores the text of those tags. id and
 * type have setters but are not filled by the parsing code here.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.TimePointItem;
import com.siemens.components.tools.datamodel.XmlParseable;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class BookmarkItem implements Serializable, XmlParseable {

	private static final long serialVersionUID = -1211166565682617842L;
	/**
	 * Fields default to empty strings, so a bookmark that was never parsed has non-null values.
	 */
	private String id = "";
	private String type = "";
	private String assetId= "";
	private String assetType= "";
	private String assetLang= "";
	private String timestamp = "";
	private String expiration = "";
	
	// ########### convert ###########
	
	public static TimePointItem convertToTimePoint(BookmarkItem b) {
		// Copies the id and the asset language. The timestamp must be a decimal long, so an empty
		// or non-numeric timestamp, including the empty default, makes Long.parseLong throw
		// NumberFormatException.
		TimePointItem tp = new TimePointItem();
		tp.set_id(b.id);
		tp.set_timestamp(Long.parseLong(b.timestamp));
		
		// Only the exact, case-sensitive type "implicit" is kept. Every other type, including an
		// empty one, becomes "other", and a null type throws NullPointerException here.
		if (b.getType().equals("implicit")) {
			tp.set_type("implicit");
		}else
			tp.set_type("other");
		
		// assetId, assetType and expiration are not carried into the time point.
		tp.set_lang(b.assetLang);
		
		return tp;
	}
	
	
	
	// ########### getter / setter ###########
	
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

	public String getAssetId() {
		return assetId;
	}
	public void setAssetId(String asset_id) {
		this.assetId = asset_id;
	}
	public String getAssetType() {
		return assetType;
	}
	public void setAssetType(String asset_type) {
		this.assetType = asset_type;
	}
	public String getAssetLang() {
		return assetLang;
	}
	public void setAssetLang(String asset_lang) {
		this.assetLang = asset_lang;
	}

	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getExpiration() {
		return expiration;
	}
	public void setExpiration(String expiration) {
		this.expiration = expiration;
	}
	
	
	
	//  ########### implementation ###########
	
	public void processElementEnd(String elementName, StringBuilder charsData) {
		// Unknown end tags are ignored, including any for id or type.
		if (elementName.equals("asset_id"))
			setAssetId(charsData.toString());
		else if (elementName.equals("asset_type"))
			setAssetType(charsData.toString());
		else if (elementName.equals("asset_lang"))
			setAssetLang(charsData.toString());
		else if (elementName.equals("timestamp"))
			setTimestamp(charsData.toString());
		else if (elementName.equals("expiration"))
			setExpiration(charsData.toString());
	  }

	@Override
	public XmlParseable processElementStart(String elementName, Attributes atts) {
		 // Each of these five tags returns this so its text reaches processElementEnd.
		 if (elementName.equals("asset_id")) {
			return this;
		} else if (elementName.equals("asset_type")) {
			return this;
		} else if (elementName.equals("timestamp")) {
			return this;
		} else if (elementName.equals("expiration")) {
			return this;
		} else if (elementName.equals("asset_lang")) {
			return this;
		} 
		 
		return null;
	}

}
