/*
 * Holds a price point's fee and expiration period, parsed from XML. An expirationPeriod start
 * captures its "type" attribute. The end events for expirationPeriod and subscriptionFee store the
 * element text. The three fields are public as well as exposed through accessors.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.XmlParseable;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class PricePoint implements Serializable, XmlParseable {

	private static final long serialVersionUID = -476498610753439463L;

	public String getExpirationPeriodType() {
		return this.expirationPeriodType;
	}

	public void setExpirationPeriodType(String expirationPeriodType) {
		this.expirationPeriodType = expirationPeriodType;
	}

	public String getExpirationPeriod() {
		return this.expirationPeriod;
	}

	public void setExpirationPeriod(String expirationPeriod) {
		this.expirationPeriod = expirationPeriod;
	}

	public String getSubscriptionFee() {
		return this.subscriptionFee;
	}

	public void setSubscriptionFee(String subscriptionFee) {
		this.subscriptionFee = subscriptionFee;
	}

	/**
	 * These fields are public and null until parsed or set.
	 */
	public String expirationPeriodType;
	public String expirationPeriod;
	public String subscriptionFee;

	@Override
	public void processElementEnd(String name, StringBuilder value) {
		if (name.equals("expirationPeriod")) {
			this.expirationPeriod = value.toString();
		} else if (name.equals("subscriptionFee")) {
			this.subscriptionFee = value.toString();
		}
	}

	@Override
	public XmlParseable processElementStart(String name, Attributes attributes) {
		if (name.equals("expirationPeriod")) {
			// This is null when the start tag has no "type" attribute, replacing any earlier
			// value.
			expirationPeriodType = attributes.getValue("type");
			return this;
		}
		// This test ignores case, while processElementEnd compares names exactly.
		if (name.equalsIgnoreCase("subscriptionFee")) {
			return this;
		} else {
			return null;
		}
	}
}
