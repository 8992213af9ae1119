package com.siemens.playoutsdk.datamodel.xml;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The playlists of a get-playlists reply, in reply order; empty when the reply has none.
 */
public class PlaylistList implements Serializable {

	private static final long serialVersionUID = -2703355120398415937L;

	/**
	 * Never null. It starts empty, and the getter hands out this same mutable list.
	 */
	private ArrayList<Playlist> playlists = new ArrayList<Playlist>();

	public ArrayList<Playlist> getPlaylists() {
		return playlists;
	}
}
