/*
 * Holds one preferred payment method read from XML: the method kind, the card type, and a
 * truncated card or bank-account number.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.XmlParseable;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class PayMethod implements Serializable, XmlParseable {

	private String nameOfCard;
	private String truncatedcardpan;
	private String kind;

	public String getNameOfCard() {
		return nameOfCard;
	}

	public String getTruncatedcardpan() {
		return truncatedcardpan;
	}

	public String getKind() {
		return kind;
	}

	@Override
	public void processElementEnd(String elName, StringBuilder elValue) {
		if (elName.equals("kind")) {
			kind = elValue.toString();
		} else if (elName.equals("cardtype")) {
			nameOfCard = elValue.toString();
		} else if (elName.equals("trBankAccount") || elName.equals("truncatedcardpan")) {
			truncatedcardpan = elValue.toString();
		}
	}

	/**
	 * Returns this for the payRefData and cc wrappers so the kind, card type and truncated number
	 * inside them are stored here; any other element gives null.
	 */
	@Override
	public XmlParseable processElementStart(String elName,
			Attributes attributes) {

		if (elName.equals("payRefData")) {
			return this;
		} else if (elName.equals("cc")) {
			return this;
		}
		return null;
	}

}
