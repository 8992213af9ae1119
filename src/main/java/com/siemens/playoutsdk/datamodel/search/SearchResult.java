package com.siemens.playoutsdk.datamodel.search;

import com.siemens.components.tools.datamodel.XmlParseable;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * The data of a search or autocomplete reply. SearchDataParser fills resultList, count and
 * collation itself and hands every top-level lst subtree to this object, which keeps one LstItem
 * per lst. The lists stay null until the reply brings a result element or a lst.
 */
public class SearchResult implements XmlParseable, Serializable {

	private static final long serialVersionUID = -4756315327785101307L;

	/**
	 * The parser writes these public fields directly. count is 0 until set.
	 */
	public ArrayList<SearchItem> resultList;
	public int count;
	public String collation;
	public ArrayList<LstItem> lsts;

	@Override
	public void processElementEnd(String elementName, StringBuilder charsData) {
		// nothing to store, the lst items keep their own content
	}

	@Override
	public XmlParseable processElementStart(String elementName, Attributes attributes) {
		// Each lst gets a fresh item that parses its own subtree. Other elements return null and
		// are not stored by this object.
		if (elementName.equals("lst")) {
			if (lsts == null) {
				lsts = new ArrayList<LstItem>();
			}
			LstItem item = new LstItem();
			lsts.add(item);
			return item;
		}
		return null;
	}
}
