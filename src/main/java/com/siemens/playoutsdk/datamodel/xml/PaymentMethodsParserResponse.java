package com.siemens.playoutsdk.datamodel.xml;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.playoutsdk.datamodel.PaymentData;

import org.xml.sax.Attributes;

public class PaymentMethodsParserResponse extends ParseableParserResponse  {

	private PaymentData mPaymentData;


	
	public PaymentData getPaymentData() {
		return mPaymentData;
	}

	@Override
	public void processElementEnd(String localName, StringBuilder content) {
	}

	@Override
	public XmlParseable processElementStart(String localName, Attributes attrs) {
		XmlParseable par = null;
		// Only a "paymentData" element starts a new PaymentData, replacing any earlier one; every
		// other element is passed to the base envelope handling.
		if (localName.equals("paymentData")) {
			mPaymentData = new PaymentData();
			par = mPaymentData;
		} else {
			par = super.processElementStart(localName, attrs);
		}
		return par;
	}
	

	
}
