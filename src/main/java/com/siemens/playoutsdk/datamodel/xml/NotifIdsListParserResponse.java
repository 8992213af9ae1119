/*
 * Collects notification ids into two string lists while parsing. A section start element creates a
 * list and raises a flag, each id element's id attribute goes to the flagged list, and section end
 * elements lower the flags. The text of preferredDelay is stored as a string when that element
 * ends.
 */
package com.siemens.playoutsdk.datamodel.xml;

import com.siemens.components.tools.datamodel.XmlParseable;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class NotifIdsListParserResponse extends ParseableParserResponse {

	private static final long serialVersionUID = -7429735539441705367L;
	private ArrayList<String> news;
	private ArrayList<String> popups;
	/**
	 * Flags read by the id handler to choose its target list; they are set in processElementStart
	 * and cleared in processElementEnd.
	 */
	private boolean isNews = false;
	private boolean isPopups = false;
	
	private String preferredDelay;

	/**
	 * @return the news
	 */
	public ArrayList<String> getNews() {
		return news;
	}

	/**
	 * @param news
	 *            the news to set
	 */
	public void setNews(ArrayList<String> news) {
		this.news = news;
	}

	/**
	 * @return the popups
	 */
	public ArrayList<String> getPopups() {
		return popups;
	}

	/**
	 * @param popups
	 *            the popups to set
	 */
	public void setPopups(ArrayList<String> popups) {
		this.popups = popups;
	}

	/**
	 * @return the preferredDelay
	 */
	public String getPreferredDelay() {
		return preferredDelay;
	}

	/**
	 * @param preferedDelay
	 *            the preferredDelay to set
	 */
	public void setPreferedDelay(String preferedDelay) {
		this.preferredDelay = preferedDelay;
	}

	@Override
	public XmlParseable processElementStart(String localName,
			final Attributes attributes) {
		XmlParseable res = super.processElementStart(localName, attributes);

		if (res != null)
			return res;

		// The root element is claimed with no change of state.
		if (localName.equals("getNotifIdsResp")) {
			res = this;
		} else if (localName.equals("news")) {
			res = this;
			news = new ArrayList<String>();
			isNews = true;
		} else if (localName.equals("reminders")) {
			res = this;
			popups = new ArrayList<String>();
			isPopups = true;
		} else if (localName.equals("id")) {
			res = this;
			String notifId = new String();
			notifId = attributes.getValue("id");
			if (isNews) {
				news.add(notifId);
			} else if (isPopups) {
				popups.add(notifId);
			}
		} 
		 else {
			res = null;
		}

		return res;
	}

	@Override
	public void processElementEnd(String localName, StringBuilder trimmedString) {
		if (localName.equals("news")) {
			isNews = false;
		}

		if (localName.equals("popups")) {
			isPopups = false;
		}
		
		// The value is kept as raw text with no numeric check; the empty string stored first is
		// replaced at once by the element's text.
		if (localName.equals("preferredDelay")) {
			String prefDelValue = new String();
			setPreferedDelay(prefDelValue);
			prefDelValue = trimmedString.toString();
			setPreferedDelay(prefDelValue);
		}
	}
}
