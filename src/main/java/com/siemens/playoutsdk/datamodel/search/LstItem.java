package com.siemens.playoutsdk.datamodel.search;

import com.siemens.components.tools.datamodel.XmlParseable;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * A list (lst) of a search reply, e.g. the spellcheck suggestions. It holds its nested lists
 * and its string array (arr); with several arrays the last one is kept. Other children (int, str,
 * bool) are skipped.
 */
public class LstItem implements XmlParseable, Serializable {

	private static final long serialVersionUID = 2794106254372139035L;

	/**
	 * Null until the first nested lst arrives; callers must check before iterating.
	 */
	private ArrayList<LstItem> lsts;
	private ArrItem arrItem;

	public ArrayList<LstItem> getLsts() {
		return lsts;
	}

	public ArrItem getArrItem() {
		return arrItem;
	}

	@Override
	public void processElementEnd(String elementName, StringBuilder charsData) {
		// nothing to store, nested lists and arrays keep their own content
	}

	@Override
	public XmlParseable processElementStart(String elementName, Attributes attributes) {
		// Each lst starts a new nested item that parses its own subtree, so the nested lists keep
		// reply order.
		if (elementName.equals("lst")) {
			if (lsts == null) {
				lsts = new ArrayList<LstItem>();
			}
			LstItem item = new LstItem();
			lsts.add(item);
			return item;
		}
		if (elementName.equals("arr")) {
			// A later arr replaces the earlier one, so only the last array of this list survives.
			arrItem = new ArrItem(attributes.getValue("name"));
			return arrItem;
		}
		// Returning null leaves this child unparsed here.
		return null;
	}
}
