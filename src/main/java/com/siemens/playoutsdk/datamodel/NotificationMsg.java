/*
 * Collects text and uri entries with ids, plus a lang value, from XML. A start element for text or
 * uri adds a new item carrying its id attribute, and the matching end element writes the element
 * text into the last item added, so each value lands on the item its start tag opened. The lists
 * are created by text_list and uri_list, which must come before their items.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.XmlParseable;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class NotificationMsg implements Serializable, XmlParseable {

	/**
	 * serial version
	 */
	private static final long serialVersionUID = 5476812508449354128L;

	private ArrayList<TextItem> textList;
	private ArrayList<UriItem> uriList;
	private String lang;

	public NotificationMsg() {
		lang = "";
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public ArrayList<TextItem> getTextList() {
		return textList;
	}

	public void setTextList(ArrayList<TextItem> textList) {
		this.textList = textList;
	}

	public ArrayList<UriItem> getUriList() {
		return uriList;
	}

	public void setUriList(ArrayList<UriItem> uriList) {
		this.uriList = uriList;
	}	

	@Override
	public void processElementEnd(String name, StringBuilder charsData) {
		if (name.equals("text")) {
			// Takes the newest item; for example, after items with ids a and b are opened, the
			// text goes to b. An empty list here would throw IndexOutOfBoundsException.
			TextItem data = textList.get(textList.size() - 1);
			data.setValue(charsData.toString());
		} else if (name.equals("uri")) {
			UriItem data = uriList.get(uriList.size() - 1);
			data.setValue(charsData.toString());
		} else if (name.equals("lang")) {
			setLang(charsData.toString());
		}
	}

	@Override
	public XmlParseable processElementStart(String name, Attributes attr) {
		if (name.equals("text_list")) {
			textList = new ArrayList<TextItem>();
		} else if (name.equals("text")) {
			TextItem data = new TextItem();
			data.setId(attr.getValue("id"));
			textList.add(data);
		} else if (name.equals("uri_list")) {
			uriList = new ArrayList<UriItem>();
		} else if (name.equals("uri")) {
			UriItem data = new UriItem();
			data.setId(attr.getValue("id"));
			uriList.add(data);
		} else if (name.equals("uri_list")) {
			uriList = new ArrayList<UriItem>();
		} else if (!name.equals("lang")) {
			return null;
		}
		return this;
	}
}
