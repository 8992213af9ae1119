package com.siemens.playoutsdk.datamodel.search;

import com.siemens.components.tools.datamodel.XmlParseable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * A named string array (arr) inside a lst, e.g. arr name="suggestion" with one str per suggested
 * word. Each str becomes a SearchStrItem, in document order.
 */
public class ArrItem implements XmlParseable, Serializable {

	private static final long serialVersionUID = -1183559146403375386L;

	private String name;
	private ArrayList<SearchStrItem> strValues = new ArrayList<SearchStrItem>();

	public ArrItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<SearchStrItem> getStrValues() {
		return strValues;
	}

	@Override
	public void processElementEnd(String elementName, StringBuilder charsData) {
		if (elementName.equals("str")) {
			// Each str is trimmed. An empty str still adds an empty item, so positions stay in
			// document order.
			strValues.add(new SearchStrItem(charsData.toString().trim()));
		}
	}

	@Override
	public XmlParseable processElementStart(String elementName, Attributes attributes) {
		if (elementName.equals("str")) {
			return this;
		}
		// Any other child returns null, which keeps this node current. Its end tag is then
		// ignored.
		return null;
	}
}
