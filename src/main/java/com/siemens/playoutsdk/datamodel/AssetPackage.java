/*
 * Extends AssetItem with a raw type string read from XML, and maps that string to an integer code.
 * During SAX parsing, processElementStart takes the id and weight attributes from any of six
 * classification elements and passes every other tag except "type" on to AssetItem.
 * processElementEnd stores the text of "type" and passes every other end tag up to the parent
 * class.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.playoutsdk.datamodel.assets.AssetItem;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class AssetPackage extends AssetItem implements Serializable, XmlParseable {
	private static final long serialVersionUID = 6032391045252173960L;

	public AssetItem getAssetItem() {
		return this;
	}

	// {START} xml raw fields
	String type;

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public int getTypeInt() {
		// Matching ignores case, so "VOD" gives 0, and both "channel" and "tv" give 4. An
		// unmatched or null type keeps -1, and code 8 is not produced here.
		int result = -1;

		if ("vod".equalsIgnoreCase(type)) {
			result = 0;
		} else if ("show".equalsIgnoreCase(type)) {
			result = 1;
		} else if ("season".equalsIgnoreCase(type)) {
			result = 2;
		} else if ("episode".equalsIgnoreCase(type)) {
			result = 3;
		} else if ("channel".equalsIgnoreCase(type) || "tv".equalsIgnoreCase(type)) {
			result = 4;
		} else if ("catchup".equalsIgnoreCase(type)) {
			result = 5;
		} else if ("play".equalsIgnoreCase(type)) {
			result = 6;
		} else if ("musicvod".equalsIgnoreCase(type)) {
			result = 7;
		} else if ("audiobook".equalsIgnoreCase(type)) {
			result = 9;
		}

		return result;
	}

	// {END} xml raw fields

	// XmlParseable implementation

	@Override
	public void processElementEnd(String tagName, StringBuilder charsData) {
		// The type text is stored at the end tag, where charsData carries the element's
		// characters.
		if (tagName.equals("type"))
			setType(charsData.toString());
		else
			super.processElementEnd(tagName, charsData);
	}

	@Override
	public XmlParseable processElementStart(String tagName, Attributes attributes) {
		XmlParseable result = this;
		// A type start tag needs no work here because its text arrives in processElementEnd.
		// Returning this keeps the parser on this object.
		if (tagName.equals("type")) {

		} else if (tagName.equals("vod_cl")) {
			// A later classification element overwrites the id and weight set by an earlier one. A
			// missing attribute passes null from getValue.
			String id = attributes.getValue("id");
			String weight = attributes.getValue("weight");
			setId(id);
			setWeight(weight);
		} else if (tagName.equals("audiobook_cl")) {
			String id = attributes.getValue("id");
			String weight = attributes.getValue("weight");
			setId(id);
			setWeight(weight);
		} else if (tagName.equals("show_cl")) {
			String id = attributes.getValue("id");
			String weight = attributes.getValue("weight");
			setId(id);
			setWeight(weight);
		} else if (tagName.equals("chn_cl")) {
			String id = attributes.getValue("id");
			String weight = attributes.getValue("weight");
			setId(id);
			setWeight(weight);
		} else if (tagName.equals("music-clip-cl")) {
			String id = attributes.getValue("id");
			String weight = attributes.getValue("weight");
			setId(id);
			setWeight(weight);
		} else if (tagName.equals("play-cl")) {
			String id = attributes.getValue("id");
			String weight = attributes.getValue("weight");
			setId(id);
			setWeight(weight);
		} else {
			// Other tags go to AssetItem, and its return value decides which object receives the
			// nested elements.
			result = super.processElementStart(tagName, attributes);
		}
		return result;
	}

}
