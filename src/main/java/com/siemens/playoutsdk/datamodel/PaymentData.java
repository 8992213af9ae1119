/*
 * Collects payment details from XML. Each payMethPref element becomes a PayMethod and
 * profile_billing becomes a ProfileV2Item, and those child objects parse their own contents.
 * Price, currency and pay type are never read from XML here and are set only through their
 * setters.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.XmlParseable;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class PaymentData implements Serializable, XmlParseable {

	private static final long serialVersionUID = 5729051733764808190L;

	private ArrayList<PayMethod> payMethods;
	private ProfileV2Item profileBilling;

	private String mPrice = "";
	private String mCurrency = "";
	private String mPayType = "";

	/**
	 * The list is created here so payMethPref elements can be appended without a null check.
	 */
	public PaymentData() {
		payMethods = new ArrayList<PayMethod>();
	}

	public ProfileV2Item getProfileBilling() {
		return profileBilling;
	}

	/**
	 * Returns the first parsed pay method, or a new empty PayMethod when none was parsed, so the
	 * result is never null.
	 */
	public PayMethod getPayMethod() {

		if (payMethods != null && payMethods.size() > 0)
			return payMethods.get(0);
		else
			return new PayMethod();
	}

	public String getPrice() {
		return mPrice;
	}

	public void setPrice(String mPrice) {
		this.mPrice = mPrice;
	}

	public String getCurrency() {
		return mCurrency;
	}

	public void setCurrency(String mCurrency) {
		this.mCurrency = mCurrency;
	}

	public String getPayType() {
		return mPayType;
	}

	public void setPayType(String mPayType) {
		this.mPayType = mPayType;
	}

	/**
	 * No leaf elements belong to this object directly; all parsed text goes to the child objects
	 * returned by processElementStart.
	 */
	@Override
	public void processElementEnd(String elName, StringBuilder elValue) {
	}

	@Override
	public XmlParseable processElementStart(String elName,
			Attributes attributes) {
		if (elName.equals("payMethPref")) {
			PayMethod payMethod = new PayMethod();
			payMethods.add(payMethod);
			return payMethod;
		}

		// A second profile_billing element replaces the first profile.
		if (elName.equals("profile_billing")) {
			profileBilling = new ProfileV2Item();
			return profileBilling;
		}
		return null;
	}

}
