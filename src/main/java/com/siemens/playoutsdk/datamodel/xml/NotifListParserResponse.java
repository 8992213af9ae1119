/*
 * Builds lists of MessageNPS objects from notification responses. The news and reminders sections
 * each create a fresh list and set a flag. Each message element creates a MessageNPS, marked as a
 * popup or not according to the open section, and returns it from processElementStart as the
 * handler for that element.
 */
package com.siemens.playoutsdk.datamodel.xml;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.playoutsdk.datamodel.MessageNPS;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class NotifListParserResponse extends ParseableParserResponse {

	private static final long serialVersionUID = 1446605669251863520L;
	private ArrayList<MessageNPS> news;
	private ArrayList<MessageNPS> popups;
	private boolean isNews = false;
	private boolean isPopups = false;

	public ArrayList<MessageNPS> getNews() {
		return news;
	}

	public void setNews(ArrayList<MessageNPS> news) {
		this.news = news;
	}

	public ArrayList<MessageNPS> getPopups() {
		return popups;
	}

	public void setPopups(ArrayList<MessageNPS> popups) {
		this.popups = popups;
	}

	@Override
	public XmlParseable processElementStart(final String localName,
			final Attributes attributes) {

		XmlParseable res = super.processElementStart(localName, attributes);

		if (res != null)
			return res;

		if (localName.equals("readNotifsResp")
				|| localName.equals("removeNotifsResp")) {
			res = this;
		} else if (localName.equals("news")) {
			news = new ArrayList<MessageNPS>();
			isNews = true;
			res = this;
		} else if (localName.equals("reminders")) {
			popups = new ArrayList<MessageNPS>();
			isPopups = true;
			res = this;
		} else if (localName.equals("message")) {
			MessageNPS msg = new MessageNPS();
			// Inside news a message is marked non-popup, and inside reminders it is marked popup.
			// A message outside both sections is still returned but stored in neither list.
			if (isNews) {
				msg.setPopup(false);
				news.add(msg);
			} else if (isPopups) {
				msg.setPopup(true);
				popups.add(msg);
			}

			res = msg;

		}

		else {
			res = null;
		}

		return res;
	}

	@Override
	public void processElementEnd(String localName, StringBuilder trimmedString) {
		// Lowers the flag so later messages are not routed to the closed section.
		if (localName.equals("news")) {
			isNews = false;
		}

		if (localName.equals("popups")) {
			isPopups = false;
		}
	}
}
