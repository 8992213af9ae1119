/*
 * Lets an element handle its own child elements and their collected text during XML parsing.
 */
package com.siemens.components.tools.datamodel;

import org.xml.sax.Attributes;

public interface XmlParseable {
	void processElementEnd(String elementName, StringBuilder charsData);
	XmlParseable processElementStart(String elementName, Attributes attributes);
}
