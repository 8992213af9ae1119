/*
 * Implements the XML callbacks with no effect: end events are ignored and every start returns
 * null, so no state is kept.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.XmlParseable;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class PredefinedFilter implements XmlParseable, Serializable {

	private static final long serialVersionUID = -5766683835599290767L;

	@Override
	public void processElementEnd(String name, StringBuilder value) {
	}

	@Override
	public XmlParseable processElementStart(String name, Attributes attributes) {
		return null;
	}
}
