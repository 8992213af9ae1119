/*
 * Holds one message read from XML. The text of title, id, text, osTypeFilter and class fills
 * string fields, while each url or arg element appends to a list created on first add.
 * processElementStart claims the listed names, including the urls and body wrappers, and
 * processElementEnd stores each one's text. isPopup and setPopup read and write the same flag as
 * showImmediately.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.XmlParseable;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class MessageNPS implements Serializable, XmlParseable {

	private static final long serialVersionUID = -5284904428208622835L;
	private String id;
	private String title;
	private String text;
	private ArrayList<String> urls;
	private ArrayList<String> args;
	private boolean showImmediately;
	private String osTypeFilter;
	private String messageClass;

	public MessageNPS() {
		id = "";
		title = "";
		text = "";
		showImmediately = false;
		osTypeFilter = "";
		messageClass = "";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public void processElementEnd(String name, StringBuilder charsData) {
		if (name.equals("title")) {
			title = charsData.toString();
		} else if (name.equals("id")) {
			id = charsData.toString();
		} else if (name.equals("text")) {
			text = charsData.toString();
		} else if (name.equals("url")) {
			addUrl(charsData.toString());
		} else if (name.equals("arg")) {
			addArg(charsData.toString());
		} else if(name.equals("osTypeFilter")){
			osTypeFilter = charsData.toString();
		} else if(name.equals("class")){
			messageClass = charsData.toString();
		}
	}

	@Override
	public XmlParseable processElementStart(String name, Attributes attr) {
		// urls and body return this only as wrappers; processElementEnd has no branch for them, so
		// their own text is dropped.
		if (name.equals("title") || name.equals("id") || name.equals("text") || name.equals("url")
				|| name.equals("urls") || name.equals("body") || name.equals("osTypeFilter") || name.equals("class")) {
			return this;
		}
		return null;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isShowImmediately() {
		return showImmediately;
	}

	public void setShowImmediately(boolean showImmediately) {
		this.showImmediately = showImmediately;
	}

	public String getOsTypeFilter() {
		return osTypeFilter;
	}

	public void setOsTypeFilter(String osTypeFilter) {
		this.osTypeFilter = osTypeFilter;
	}

	public String getMessageClass() {
		return messageClass;
	}

	public void setMessageClass(String messageClass) {
		this.messageClass = messageClass;
	}

	public void addUrl(String url) {
		// The list is created on first add, so urls stays null for a message with no url, and
		// getUrl then returns null.
		if(urls == null){
			urls = new ArrayList<String>();
		}
		urls.add(url);
	}

	public void addArg(String arg) {
		if(args== null){
			args = new ArrayList<String>();
		}
		args.add(arg);
	}

	public boolean isPopup() {
		return showImmediately;
	}

	public void setPopup(boolean val) {
		showImmediately = val;
	}

	/**
	 * 
	 * @param i
	 *            - index of url
	 * @return url or null if no url list or no url at this index present
	 */
	public String getUrl(int i) {
		// With two urls stored, getUrl(1) returns the second and getUrl(2) returns null.
		return ((urls != null) && (urls.size() > i)) ? urls.get(i) : null;
	}
	
	public ArrayList<String> getArgs() {
		// Returns null when no arg has been added, because the list is created only by addArg or
		// setArgs.
		return args;
	}

	public void setArgs(ArrayList<String> args) {
		this.args = args;
	}

}
