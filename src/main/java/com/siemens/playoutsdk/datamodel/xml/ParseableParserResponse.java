/*
 * Base for parseable responses that handles the shared envelope: vju and res return this, and res
 * also replaces responses with a new list. Each resp appends a new ResponseItem and returns it.
 * Any other name gives null, which subclasses read as unhandled.
 */
package com.siemens.playoutsdk.datamodel.xml;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.playoutsdk.datamodel.ResponseItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public abstract class ParseableParserResponse extends ParserResponse implements
		XmlParseable {

	private static final long serialVersionUID = 1L;

	@Override
	public XmlParseable processElementStart(final String localName,
 final Attributes attributes) {


		if(localName.equals("vju")){
			return this;
		}else if(localName.equals("res")){
			responses=new ArrayList<ResponseItem>();
			return this;
		}else if(localName.equals("resp")){
			ResponseItem resp= new ResponseItem();
			responses.add(resp);
			return resp;

		}


		return null; // element not handled here
	}
}
