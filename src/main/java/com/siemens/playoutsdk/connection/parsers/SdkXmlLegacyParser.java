package com.siemens.playoutsdk.connection.parsers;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.playoutsdk.general.Logger;

import java.util.Stack;

import org.xml.sax.Attributes;

/**
 * SAX delegate for the hand-written parsers: fills the XmlParseable given at construction the same
 * way SdkXmlParser's ParseHandler does. A start tag goes to the current node's processElementStart
 * and a different node it hands back becomes current until its own end tag; an end tag goes to
 * processElementEnd with the text read since the last start tag (untrimmed).
 */
public class SdkXmlLegacyParser {

	private StringBuilder charsData = new StringBuilder();
	private Stack<XmlParseable> objStack = new Stack<XmlParseable>();
	private Stack<String> nameStack = new Stack<String>();
	private XmlParseable currentNode;
	private String currentNodeName;

	/**
	 * A null root is allowed: every event is then dropped.
	 */
	public SdkXmlLegacyParser(XmlParseable root) {
		this.currentNode = root;
		// The root is named top_level, so an end tag pops only when it matches the name of a node
		// that was pushed.
		this.currentNodeName = "top_level";
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// The text restarts at each start tag, even when events are dropped.
		charsData = new StringBuilder();
		if (currentNode == null) {
			return;
		}
		String name = elementName(localName, qName);
		XmlParseable workNode = currentNode.processElementStart(name, attributes);
		// Returning null or the current node keeps it current. Only a different node is pushed,
		// and it stays current until an end tag of its name.
		if (workNode != null && workNode != currentNode) {
			objStack.push(currentNode);
			nameStack.push(currentNodeName);
			currentNode = workNode;
			currentNodeName = name;
		}
	}

	public void characters(char[] ch, int start, int length) {
		charsData.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName) {
		endElement(localName, qName, charsData);
	}

	/**
	 * Ends an element whose text the caller collected itself.
	 */
	void endElement(String localName, String qName, StringBuilder text) {
		if (currentNode == null) {
			return;
		}
		String name = elementName(localName, qName);
		// The node gets its own end tag before it is popped, so it can store its value.
		currentNode.processElementEnd(name, text);
		if (name.equals(currentNodeName)) {
			// An end tag named top_level at the root has no parent to return to. It is logged and
			// dropped.
			if (objStack.empty()) {
				Logger.e("SdkXmlLegacyParser", "empty stack, could not process end tag '" + name + "'");
				return;
			}
			currentNode = objStack.pop();
			currentNodeName = nameStack.pop();
		}
	}

	/**
	 * True while events go to the root object itself, i.e. every child it handed out is closed.
	 */
	public boolean isParsingTopLevel() {
		return objStack.empty();
	}

	/**
	 * Without namespace processing SAX gives an empty local name; the plain tag name is then the
	 * qualified one.
	 */
	static String elementName(String localName, String qName) {
		// Example: with namespaces off, <dev> gives localName "" and qName "dev", so "dev" is
		// used.
		return localName != null && localName.length() > 0 ? localName : qName;
	}
}
