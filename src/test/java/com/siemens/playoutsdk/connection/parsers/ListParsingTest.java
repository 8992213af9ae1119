/*
 * Feeds hand-written XML replies to the playlist and device-list parsers and checks the objects
 * they build. The shared xml helper adds the declaration and the UTF-8 bytes. Each parser returns
 * a ParserResponse whose responses hold the resp codes and whose data is cast to the list type.
 * One case covers a filled playlist next to one without titles; the other covers a device list
 * next to a reply with no limit.
 */
package com.siemens.playoutsdk.connection.parsers;

import static com.siemens.playoutsdk.connection.parsers.ResponseParsingTest.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

import com.siemens.playoutsdk.datamodel.SwipeDeviceItem;
import com.siemens.playoutsdk.datamodel.assets.AssetItem;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
import com.siemens.playoutsdk.datamodel.xml.Playlist;
import com.siemens.playoutsdk.datamodel.xml.PlaylistList;
import com.siemens.playoutsdk.datamodel.xml.SwipeData;

/** Playlist (watchlist, blacklist, favourites) and device list replies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListParsingTest {

	@Test
	public void playlistsCarryTheirTitlesAndAnEmptyListWhenWithoutData() throws Exception {
		// The first playlist has one title with an icon and a sorting criterion. The second has no
		// pl_titles element at all and must still give an empty asset list rather than null.
		ParserResponse r = new GetPlaylistsParser().parse(xml("<vju><res><resp><code>notf_24</code></resp></res><playlists>"
				+ "<playlist id=\"PL-WL-1\"><pl_name>Whitelist</pl_name><pl_type>whitelist</pl_type><list_active>true</list_active>"
				+ "<sortingCriteria><SortingCriterion id=\"added_desc\">Zuletzt</SortingCriterion></sortingCriteria><pl_titles>"
				+ "<pl_title><ass_id>S-200</ass_id><asset_type>show</asset_type><sc_id>875</sc_id><name>Die Waldbande</name><state>1</state>"
				+ "<icns><icn id=\"i1\"><name>thumbnail</name><state>1</state><url>http://host/S-200.jpg</url></icn></icns></pl_title>"
				+ "</pl_titles></playlist>"
				+ "<playlist id=\"PL-BL-1\"><pl_name>Blacklist</pl_name><pl_type>blacklist</pl_type><list_active>false</list_active></playlist>"
				+ "</playlists></vju>"));

		assertEquals("notf_24", r.getResponses().get(0).getCode());
		PlaylistList lists = (PlaylistList) r.getData();
		assertEquals(2, lists.getPlaylists().size());
		Playlist white = lists.getPlaylists().get(0);
		assertEquals("PL-WL-1", white.getPlId());
		assertEquals("Whitelist", white.getPlName());
		assertEquals("whitelist", white.getPlType());
		assertTrue(white.isActive());
		assertEquals("added_desc", white.getSortingCriteria().get(0).getId());
		AssetItem title = white.getAssets().get(0);
		assertEquals("S-200", title.getId());
		// The asset_type value show is expected back as type number 1.
		assertEquals(1, title.getTypeInt());
		assertEquals("875", title.getScId());
		assertEquals("Die Waldbande", title.getName());
		assertEquals("http://host/S-200.jpg", title.getIcon().getUrl());
		// contains looks up titles by asset id, here the single title S-200.
		assertTrue(white.contains("S-200"));
		Playlist black = lists.getPlaylists().get(1);
		assertFalse(black.isActive());
		assertEquals(0, black.getAssets().size());
	}

	@Test
	public void deviceListGivesDevicesAndTheLimit() throws Exception {
		// The first dev carries status labels and an empty d_removable_at that has only a label.
		// The second has just an id and a name, so missing optional elements must be tolerated.
		ParserResponse r = new ListDevicesParser().parse(xml("<vju><res><resp><code>notf_24</code></resp></res><max_devices>5</max_devices><devList>"
				+ "<dev><d_id>DEVICE-1</d_id><d_type>android_phone</d_type><d_disp_name>Mein Handy</d_disp_name>"
				+ "<d_status label=\"aktiv\">active</d_status><swipe_type>none</swipe_type><d_removable_at label=\"sofort\"></d_removable_at></dev>"
				+ "<dev><d_id>DEVICE-2</d_id><d_disp_name>Tablet</d_disp_name></dev></devList></vju>"));

		SwipeData data = (SwipeData) r.getData();
		assertEquals(5, data.getMaxDevices());
		assertEquals(2, data.getDevices().size());
		SwipeDeviceItem first = data.getDevices().get(0);
		assertEquals("DEVICE-1", first.getdId());
		assertEquals("Mein Handy", first.getdDispName());
		assertEquals("active", first.getdStatus());
		assertEquals("aktiv", first.getdStatusLabel());
		// An element with no text still yields its label attribute.
		assertEquals("sofort", first.getDRemovableAtLabel());
		assertEquals("Tablet", data.getDevices().get(1).getdDispName());
		// A reply without max_devices gives a limit of -1.
		assertEquals(-1, ((SwipeData) new ListDevicesParser().parse(xml("<vju><res/></vju>")).getData()).getMaxDevices());
	}
}
