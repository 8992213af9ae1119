package com.siemens.playoutsdk.connection.parsers;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.components.tools.error.NetworkError;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
import com.siemens.playoutsdk.general.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Shared SAX handler of the small reply parsers: every resp element goes to a ResponseParse, the
 * other tags to start() and end() with the element's trimmed text. A subtree handed to delegate()
 * goes to an SdkXmlLegacyParser until its end tag; end() still sees its end tags.
 */
abstract class EnvelopeHandler extends DefaultHandler {

	final ArrayList<ResponseItem> responses = new ArrayList<ResponseItem>();
	private ResponseParse respParser;
	private SdkXmlLegacyParser legacyParser;
	private String legacyTag;
	private StringBuilder text = new StringBuilder();

	abstract void start(String name, Attributes attributes);

	abstract void end(String name, String text);

	/**
	 * Hands the element now starting, and all inside it, to the given node.
	 */
	void delegate(XmlParseable root, String name, Attributes attributes) {
		// A new legacy parser is made for each subtree. The start tag is replayed to it because
		// start() has already received this tag.
		legacyParser = new SdkXmlLegacyParser(root);
		legacyTag = name;
		legacyParser.startElement("", name, name, attributes);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// The text given at an end tag is everything read since the latest start tag. A parent
		// with children therefore also sees its last child's text.
		text = new StringBuilder();
		String name = SdkXmlLegacyParser.elementName(localName, qName);
		// The order matters. An open resp takes every tag, then a delegated subtree, and only then
		// does a new resp or start() get a look.
		if (respParser != null) {
			respParser.startElement(uri, name, qName, attributes);
		} else if (legacyParser != null) {
			legacyParser.startElement(uri, name, qName, attributes);
		} else if (name.equals("resp")) {
			respParser = new ResponseParse(new ResponseItem());
		} else {
			start(name, attributes);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = SdkXmlLegacyParser.elementName(localName, qName);
		// Inside a resp the text is passed untrimmed, because ResponseParse trims it, and end() is
		// never called.
		if (respParser != null) {
			if (name.equals("resp")) {
				responses.add(respParser.getParsedResponse());
				respParser = null;
			} else {
				respParser.endElement(uri, name, qName, text.toString());
			}
			return;
		}
		String value = text.toString().trim();
		if (legacyParser != null) {
			// The legacy parser gets the trimmed text. end() below still runs for the same tag, so
			// a subclass can read fields of a delegated subtree or must ignore them.
			legacyParser.endElement(name, qName, new StringBuilder(value));
			// Delegation ends at the delegated tag's end only once the legacy parser is back at
			// its root. An equally named tag inside a node it handed out keeps it running.
			if (name.equals(legacyTag) && legacyParser.isParsingTopLevel()) {
				legacyParser = null;
			}
		}
		end(name, value);
	}

	/**
	 * Runs the handler over the stream. A read failure is a NetworkError, malformed XML an
	 * InternalError.
	 */
	static ParserResponse parse(InputStream is, EnvelopeHandler handler, String tag, Object data) throws NetworkError {
		Logger.d(tag + ".parse", "start");
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Both general and parameter external entities are disabled, so the reply cannot make
			// the parser load other resources.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The factory is not namespace aware, so SAX may give empty local names. elementName
			// then falls back to qName.
			spf.newSAXParser().parse(is, handler);
		} catch (IOException e) {
			Logger.w(tag + ".parse", "IOException! " + e);
			throw new NetworkError(tag + " IOException");
		} catch (SAXException | ParserConfigurationException e) {
			Logger.w(tag + ".parse", "parse failed! " + e);
			// Malformed XML and a parser that cannot be configured both end as InternalError,
			// naming the exception class.
			throw new InternalError(tag + " " + e.getClass().getSimpleName());
		}
		Logger.d(tag + ".parse", "end");
		// The resp items are collected over the whole document in order. data is returned as the
		// same object the handler filled.
		return new ParserResponse(handler.responses, data);
	}
}
