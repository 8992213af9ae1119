package com.siemens.playoutsdk.datamodel.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The EPG of a getEPG reply: per channel id, its events grouped by day, in reply order.
 */
public class EPGData implements Serializable {

	private static final long serialVersionUID = -7151283760316049802L;

	/**
	 * Never null. The map keeps insertion order, and the getter hands out this same mutable map.
	 */
	private LinkedHashMap<String, ArrayList<EventsListItem>> channels = new LinkedHashMap<String, ArrayList<EventsListItem>>();

	public LinkedHashMap<String, ArrayList<EventsListItem>> getChannels() {
		return channels;
	}
}
