/*
 * Reads its own value and currency children. processElementStart claims them by returning this,
 * and processElementEnd copies each one's text unchanged into the matching field, so the price is
 * never parsed as a number.
 */
package com.siemens.playoutsdk.datamodel.vod;

import com.siemens.components.tools.datamodel.XmlParseable;

import java.io.Serializable;

import org.xml.sax.Attributes;

/**
 * The price of an asset (cost element), value and currency as sent, e.g. "4.99" and "EUR".
 */
public class CostItem implements XmlParseable, Serializable {

	private static final long serialVersionUID = 3347251889024463205L;

	private String value;
	private String currency;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	@Override
	public void processElementEnd(String elementName, StringBuilder charsData) {
		// A later value or currency element replaces the earlier text; other closing elements are
		// ignored.
		if (elementName.equals("value")) {
			setValue(charsData.toString());
		} else if (elementName.equals("currency")) {
			setCurrency(charsData.toString());
		}
	}

	@Override
	public XmlParseable processElementStart(String elementName, Attributes attributes) {
		// Every other child gets null, because this item does not claim it.
		if (elementName.equals("value") || elementName.equals("currency")) {
			return this;
		}
		return null;
	}
}
