/*
 * Builds an EPGData from the reply with an EnvelopeHandler subclass: start() opens channel, day
 * and event objects nested inside one another, and end() fills the open event from leaf text. The
 * handler's three fields hold the innermost open channel list, day and event. The base handler
 * collects the resp blocks, and they are returned together with the data.
 */
package com.siemens.playoutsdk.connection.parsers;

import com.siemens.components.tools.error.NetworkError;
import com.siemens.playoutsdk.datamodel.xml.EPGData;
import com.siemens.playoutsdk.datamodel.xml.EPGItem;
import com.siemens.playoutsdk.datamodel.xml.EventsListItem;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;

import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Parses the EPG reply (request 13, one day per requested channel) into EPGData:
 * <pre>
 * &lt;vju&gt;&lt;res&gt;&lt;resp&gt;&lt;code&gt;notf_24&lt;/code&gt;&lt;/resp&gt;&lt;/res&gt;
 *  &lt;epg&gt;&lt;chn id="CH-1"&gt;&lt;day date="2014-01-01"&gt;
 *   &lt;event id="E-1"&gt;&lt;title&gt;Nachrichten&lt;/title&gt;&lt;start&gt;2014-01-01T20:00:00&lt;/start&gt;&lt;end&gt;2014-01-01T20:15:00&lt;/end&gt;&lt;/event&gt;
 *  &lt;/day&gt;&lt;/chn&gt;&lt;/epg&gt;&lt;/vju&gt;
 * </pre>
 */
public class GetEpgParser extends AnonymousParser {

	@Override
	public ParserResponse parse(InputStream xml_response) throws NetworkError, InternalError {
		final EPGData result = new EPGData();
		EnvelopeHandler handler = new EnvelopeHandler() {
			private ArrayList<EventsListItem> days;
			private EventsListItem day;
			private EPGItem event;

			@Override
			void start(String name, Attributes attributes) {
				// The days and day fields are never cleared on end tags, so a day or event that
				// comes after its parent has closed still joins the last channel or day opened.
				if (name.equals("chn")) {
					days = new ArrayList<EventsListItem>();
					// The list goes into the channel map before any day is added to it, and days
					// appended below are added to this same list object.
					result.getChannels().put(attributes.getValue("id"), days);
				} else if (name.equals("day") && days != null) {
					day = new EventsListItem();
					day.setDate(attributes.getValue("date"));
					day.setEpgs(new ArrayList<EPGItem>());
					days.add(day);
				} else if (name.equals("event") && day != null) {
					event = new EPGItem();
					event.setEventId(attributes.getValue("id"));
					day.getEpgs().add(event);
				}
			}

			@Override
			void end(String name, String text) {
				// Tags outside an event, such as the chn and day end tags, are ignored here.
				if (event == null) {
					return;
				}
				if (name.equals("title")) {
					event.setTitle(text);
				} else if (name.equals("start")) {
					event.setStart(text);
				} else if (name.equals("end")) {
					event.setEnd(text);
				} else if (name.equals("event")) {
					// Clearing the event at its end tag stops later title, start or end tags from
					// overwriting the finished event.
					event = null;
				}
			}
		};
		// Passing result as data means the returned response carries this same EPGData next to the
		// collected resp items.
		return EnvelopeHandler.parse(xml_response, handler, "GetEpgParser", result);
	}
}
