/*
 * Collects one price or subscription offer as raw strings from XML callbacks. processElementStart
 * reads the "type" and "label" attributes when an expirationPeriod element opens, and returns this
 * object for a fixed set of element names. processElementEnd copies the element text into the
 * matching field. No value is parsed into a number or boolean.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.components.tools.general.Logger;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class PriceItem implements Serializable, XmlParseable {

	private static final long serialVersionUID = 3441782490482520651L;
	/**
	 * Each field stays null until its element or setter assigns it.
	 */
	private String price;
	private String subscriptionPeriod;
	private String appId;
	private String autoRenew;
	private String minimumSubscriptionPeriod;
	/**
	 * Type and label come from attributes of the expirationPeriod start tag, not from element
	 * text.
	 */
	private String subscriptionPeriodType;
	private String extProdId;
	private String label;
	private String shortCode;

	public String getPrice() {
		return this.price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSubscriptionPeriod() {
		return this.subscriptionPeriod;
	}

	public void setSubscriptionPeriod(String subscriptionPeriod) {
		this.subscriptionPeriod = subscriptionPeriod;
	}

	public String getAppId() {
		return this.appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAutoRenew() {
		return this.autoRenew;
	}

	public void setAutoRenew(String autoRenew) {
		this.autoRenew = autoRenew;
	}

	public String getMinimumSubscriptionPeriod() {
		return this.minimumSubscriptionPeriod;
	}

	public void setMinimumSubscriptionPeriod(String minimumSubscriptionPeriod) {
		this.minimumSubscriptionPeriod = minimumSubscriptionPeriod;
	}

	public String getSubscriptionPeriodType() {
		return this.subscriptionPeriodType;
	}

	public void setSubscriptionPeriodType(String subscriptionPeriodType) {
		this.subscriptionPeriodType = subscriptionPeriodType;
	}

	public String getExtProdId() {
		return this.extProdId;
	}

	public void setExtProdId(String extProdId) {
		this.extProdId = extProdId;
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getShortCode() {
		return this.shortCode;
	}

	public void setShortCode(String shortCode) {
		this.shortCode = shortCode;
	}

	@Override
	public void processElementEnd(String name, StringBuilder value) {
		// The names are compared case-sensitively in an else-if chain, so each end event sets at
		// most one field and unknown names are ignored. The text of subscriptionFee is stored as
		// price.
		if (name.equals("subscriptionFee")) {
			this.price = value.toString();
		} else if (name.equals("expirationPeriod")) {
			this.subscriptionPeriod = value.toString();
			// The minimum period logged here is whatever was set earlier, and is null if that
			// element has not been processed yet.
			Logger.log("PriceItem.processElementEnd", "subsperiod type = " + this.getSubscriptionPeriodType() + " value = "
					+ this.minimumSubscriptionPeriod);
		} else if (name.equals("appId")) {
			this.appId = value.toString();
		} else if (name.equals("autoRenew")) {
			this.autoRenew = value.toString();
		} else if (name.equals("minimumSubscriptionPeriod")) {
			this.minimumSubscriptionPeriod = value.toString();
		} else if (name.equals("ext_prod_id")) {
			this.extProdId = value.toString();
		} else if (name.equals("ShortCode")) {
			this.shortCode = value.toString();
		}
	}

	@Override
	public XmlParseable processElementStart(String name, Attributes attributes) {
		if (name.equals("expirationPeriod")) {
			Logger.log("PriceItem.processElementEnd", "subsperiod start");
			// SAX getValue returns null for an absent attribute, so a missing type or label
			// overwrites any earlier value with null.
			this.setSubscriptionPeriodType(attributes.getValue("type"));
			this.setLabel(attributes.getValue("label"));
		}
		// Returns null for any name outside this list.
		if (name.equals("price") || name.equals("expirationPeriod") || name.equals("appId") || name.equals("autoRenew")
				|| name.equals("minimumSubscriptionPeriod") || name.equals("ext_prod_id") || name.equals("ShortCode")) {
			return this;
		} else {
			return null;
		}
	}
}
