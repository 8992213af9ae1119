/*
 * Acts as its own parse target. processElementStart returns this for the gname and gdesc children,
 * so their text comes back through processElementEnd into name or gdesc. The id and weight come
 * from outside through their setters.
 */
package com.siemens.playoutsdk.datamodel.vod;

import com.siemens.components.tools.datamodel.XmlParseable;

import java.io.Serializable;

import org.xml.sax.Attributes;

/**
 * A group of an asset (grp element): id and weight from the attributes, name and description
 * from the gname and gdesc children.
 */
public class Group implements XmlParseable, Serializable {

	private static final long serialVersionUID = 5092734181956380457L;

	private String id;
	private String name;
	private String gdesc;
	private String weight;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setGdesc(String gdesc) {
		this.gdesc = gdesc;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	@Override
	public void processElementEnd(String elementName, StringBuilder charsData) {
		// A repeated gname or gdesc overwrites the earlier text; any other closing element leaves
		// the group unchanged.
		if (elementName.equals("gname")) {
			setName(charsData.toString());
		} else if (elementName.equals("gdesc")) {
			setGdesc(charsData.toString());
		}
	}

	@Override
	public XmlParseable processElementStart(String elementName, Attributes attributes) {
		// Only these two children are claimed; any other gets null.
		if (elementName.equals("gname") || elementName.equals("gdesc")) {
			return this;
		}
		return null;
	}
}
