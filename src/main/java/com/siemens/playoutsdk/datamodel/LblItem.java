/*
 * Holds a label with name, description and lang filled from element text, plus a list of
 * StructuredDescription entries built as their elements open. The constructor sets empty strings
 * and an empty list, so the getters return non-null values until a setter is given null.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.XmlParseable;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class LblItem implements Serializable, XmlParseable {

	/**
	 * serial version
	 */
	private static final long serialVersionUID = -2315997435257768063L;
	
	private String name;
	private String description;
	private String lang;
	private ArrayList<StructuredDescription> structuredDescriptions;
	
	public LblItem() {
		name = "";
		description = "";
		lang = "";
		structuredDescriptions = new ArrayList<StructuredDescription>();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public ArrayList<StructuredDescription> getStructuredDescriptions() {
		return structuredDescriptions;
	}
	
	public void setStructuredDescriptions(ArrayList<StructuredDescription> structuredDescriptions) {
		this.structuredDescriptions = structuredDescriptions;
	}

	@Override
	public void processElementEnd(String name, StringBuilder charsData) {
		// Text for any other element, including the StructuredDescriptions wrapper, is dropped.
		if (name.equals("name")) {
			setName(charsData.toString());
		} else if (name.equals("description")) {
			setDescription(charsData.toString());
		} else if (name.equals("lang")) {
			setLang(charsData.toString());
		}
	}

	@Override
	public XmlParseable processElementStart(String name, Attributes attr) {
		// The StructuredDescriptions wrapper returns this like the plain text fields do.
		if (name.equals("name") || name.equals("description") || name.equals("lang")
				|| name.equals("StructuredDescriptions")) {
			return this;
		}
		if (name.equals("StructuredDescription")) {
			// Each StructuredDescription is appended in document order before its id attribute is
			// copied, and the new item is returned as the handler for that element.
			StructuredDescription item = new StructuredDescription();
			structuredDescriptions.add(item);
			item.setId(attr.getValue("id"));
			return item;
		}
		return null;
	}
}
