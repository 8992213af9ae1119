/*
 * A response type that uses only the base class envelope parsing and ignores all element text.
 */
package com.siemens.playoutsdk.datamodel.xml;

public class ConfirmOrderParserResponse extends ParseableParserResponse {

	private static final long serialVersionUID = -683191216759879053L;

	@Override
	public void processElementEnd(String localName, StringBuilder trimmedString) {
		// NOP

	}

}
