/*
 * Holds one typed image reference of a tile. Tile sets the type from the start tag's type
 * attribute, and processElementEnd stores the element text as the image. processElementStart
 * returns this only for an image element and null for any other name.
 */
package com.siemens.playoutsdk.datamodel.contentband;

import com.siemens.components.tools.datamodel.XmlParseable;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class TileImage implements Serializable, XmlParseable {
	/**
	 * These type values are the ones Tile's image lookups compare against, ignoring case, for
	 * thumbnail and background.
	 */
	public static final String TYPE_POSTER_LS = "poster_ls";
	public static final String TYPE_THUMBNAIL_LS = "thumbnail_ls";
	public static final String TYPE_POSTER = "poster";
	public static final String TYPE_THUMBNAIL = "thumbnail";
	public static final String TYPE_BACKGROUND = "background";

	private static final long serialVersionUID = -6468796775713229661L;
	private String type = null;
	private String image = null;
	
	public TileImage() {
		super();
	}
	
	public TileImage(String type, String image) {
		super();
		this.type = type;
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public void processElementEnd(String elementName, StringBuilder charsData) {
		if (elementName.equals("image")) {
			setImage(charsData.toString());
		} 
	}

	@Override
	public XmlParseable processElementStart(String elementName,
			Attributes attributes) {
		return (elementName.equals("image")) ? this : null;
	}
}
