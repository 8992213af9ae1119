/*
 * Acts as its own parse target. processElementStart returns this for the cname and cdesc children,
 * so their text comes back through processElementEnd into name or cdesc. The id and weight are set
 * from outside through their setters.
 */
package com.siemens.playoutsdk.datamodel.vod;

import com.siemens.components.tools.datamodel.XmlParseable;

import java.io.Serializable;

import org.xml.sax.Attributes;

/**
 * A category of an asset (cat element): id and weight from the attributes, name and description
 * from the cname and cdesc children.
 */
public class Category implements XmlParseable, Serializable {

	private static final long serialVersionUID = -2791553570113904816L;

	private String id;
	private String name;
	private String cdesc;
	private String weight;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCdesc(String cdesc) {
		this.cdesc = cdesc;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	@Override
	public void processElementEnd(String elementName, StringBuilder charsData) {
		// A repeated cname or cdesc overwrites the earlier text; any other closing element changes
		// nothing.
		if (elementName.equals("cname")) {
			setName(charsData.toString());
		} else if (elementName.equals("cdesc")) {
			setCdesc(charsData.toString());
		}
	}

	@Override
	public XmlParseable processElementStart(String elementName, Attributes attributes) {
		// Any other child element gets null and is not claimed by this category.
		if (elementName.equals("cname") || elementName.equals("cdesc")) {
			return this;
		}
		return null;
	}
}
