package com.siemens.playoutsdk.connection.parsers;

import com.siemens.playoutsdk.datamodel.ResponseItem;

import org.xml.sax.Attributes;

/**
 * SAX delegate for one resp element: the outer parser creates it at the resp start tag, forwards
 * every tag inside, with the text it collected, and takes the filled ResponseItem at the resp end
 * tag.
 */
public class ResponseParse {

	private final ResponseItem response;
	private final SdkXmlLegacyParser handler;

	public ResponseParse(ResponseItem response) {
		this.response = response;
		// The legacy parser writes into the same ResponseItem that getParsedResponse returns.
		this.handler = new SdkXmlLegacyParser(response);
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		handler.startElement(uri, localName, qName, attributes);
	}

	/**
	 * The element's text comes from the outer parser, which gathers it since the last start tag; it
	 * is trimmed like the outer parsers trim their own leaf values.
	 */
	public void endElement(String uri, String localName, String qName, String charsData) {
		// A null text becomes empty. The legacy parser's own characters buffer is not used on this
		// path.
		handler.endElement(localName, qName, new StringBuilder(charsData == null ? "" : charsData.trim()));
	}

	public ResponseItem getParsedResponse() {
		return response;
	}
}
