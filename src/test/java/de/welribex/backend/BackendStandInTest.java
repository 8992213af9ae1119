/*
 * Drives the SDK's request calls end to end against a BackendServer started on a free port with
 * its default data file and the vju interface. Most tests log in first, then send profile, asset,
 * search, playlist, bookmark, token or device requests through SrtlInterface. Each test checks the
 * first response code or the parsed data. Setup depends on order: the server must start before its
 * port is known, and the interface must be set up before it is fetched and pointed at that port.
 */
package de.welribex.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.siemens.playoutsdk.GenericInterface;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.SrtlInterface;
import com.siemens.playoutsdk.datamodel.BookmarkItem;
import com.siemens.playoutsdk.datamodel.ProfileV2Item;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.assets.AssetItem;
import com.siemens.playoutsdk.datamodel.search.SearchResult;
import com.siemens.playoutsdk.datamodel.vod.VideoItem;
import com.siemens.playoutsdk.datamodel.xml.AssetList;
import com.siemens.playoutsdk.datamodel.xml.CommonResponseData;
import com.siemens.playoutsdk.datamodel.xml.GetAssetDetailsData;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
import com.siemens.playoutsdk.datamodel.xml.Playlist;
import com.siemens.playoutsdk.datamodel.xml.PlaylistList;
import com.siemens.playoutsdk.datamodel.xml.ProfileV2ParserResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Each group of backend requests through the SDK's own calls against the running stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackendStandInTest {

	private BackendServer server;
	private SrtlInterface srtl;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		// Port 0 picks a free port; getPort later reads the actual one for the SDK.
		server = new BackendServer(0, BackendServer.defaultDataFile(), "vju").start();
		// The registered callback does nothing, so the tests read results only from returned
		// values.
		PlayoutSdk.setupSrtlInterface((context, responses) -> { });
		srtl = PlayoutSdk.getSrtlInterface();
		// Points every later SDK request at the local server over plain http under the vju path.
		srtl.setCustomServer("http", "127.0.0.1", server.getPort(), "vju", 1, 0, "");
		ctx = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String code(ParserResponse r) {
		return code(r.getResponses());
	}

	/**
	 * An empty response list gives null, so a code assertion then fails with an
	 * expected-versus-null message and not with an index error.
	 */
	private static String code(List<ResponseItem> responses) {
		return responses.isEmpty() ? null : responses.get(0).getCode();
	}

	/**
	 * Logs in with the correct password under the given device id, and fails the test unless the
	 * code is notf_2.
	 */
	private void login(String deviceId) throws Exception {
		ParserResponse r = srtl.loginV4(ctx, "demo@example.com", "geheim", null, deviceId, "android_phone", "de", true, true);
		assertEquals("notf_2", code(r));
	}

	@Test
	public void loginProfileAndReloginWithPin() throws Exception {
		// The wrong password gets err_33 and is sent before the good login, so the later
		// isLoggedIn check depends on the second call.
		assertEquals("err_33", code(srtl.loginV4(ctx, "demo@example.com", "falsch", null, "D1", "android_phone", "de", true, true)));
		ParserResponse r = srtl.loginV4(ctx, "demo@example.com", "geheim", null, "D1", "android_phone", "de", true, true);
		assertEquals("notf_2", code(r));
		assertTrue(srtl.isLoggedIn());
		assertTrue(((CommonResponseData) r.getData()).getOneTimeToken().length() > 0);

		// Passing null fetches the profile of the logged-in main account, MAIN-1, which lists two
		// sub-accounts.
		ProfileV2Item main = ((ProfileV2ParserResponse) srtl.getProfileV2(ctx, null)).getProfile();
		assertEquals("MAIN-1", main.getSuId());
		assertEquals(2, main.getSubAccounts().size());

		// Switching to a sub-account passes an empty PIN. Going back to the main account is
		// refused with PIN 9999 and accepted with 1234.
		assertEquals("notf_2", code(srtl.relogin(ctx, "SUB-1", "", true, true)));
		assertEquals("err_50", code(srtl.relogin(ctx, "MAIN-1", "9999", true, false)));
		assertEquals("notf_2", code(srtl.relogin(ctx, "MAIN-1", "1234", true, false)));
	}

	@Test
	public void assetListFilteredForChildAndSeasonDetails() throws Exception {
		login("D1");
		AssetList all = (AssetList) srtl.getAssetList(ctx, "875").getData();
		assertEquals(5, all.getAssets().size());

		// From here on, requests run in the child sub-account, which is why list 891 returns fewer
		// titles.
		srtl.relogin(ctx, "SUB-1", "", true, true);
		AssetList child = (AssetList) srtl.getAssetList(ctx, "891").getData();
		assertEquals(4, child.getAssets().size()); // the title rated above the child's range is left out

		// The details of season SE-201 come back as a video bound to show S-200, with two episodes
		// and two seasons.
		GetAssetDetailsData season = (GetAssetDetailsData) srtl.getAssetDetail(ctx, null, "SE-201", srtl.createPostXMLDetail(true)).getData();
		VideoItem v = season.getVideos().get(0);
		assertEquals("S-200", v.getShowID());
		assertEquals(2, v.getEpisodes().size());
		assertEquals(2, v.getSeasons().size());
	}

	@Test
	public void searchFindsTitleByWord() throws Exception {
		login("D1");
		// The word fuchs matches exactly one vod title, A-100; the 50 is passed as it stands.
		SearchResult result = (SearchResult) srtl.searchSRTL(ctx, "fuchs", "50", "vod").getData();
		assertEquals(1, result.count);
		assertEquals("A-100", result.resultList.get(0).getId());
	}

	@Test
	public void favoritesPlaylistRoundTrip() throws Exception {
		login("D1");
		AssetItem fox = new AssetItem();
		fox.setId("A-100");
		fox.setType("vod");
		ArrayList<AssetItem> titles = new ArrayList<AssetItem>();
		titles.add(fox);
		// Creating the Favorites list with one title must answer notf_162.
		assertEquals("notf_162", code(srtl.createPlaylist(ctx, srtl.createPostXMLAddToPlaylist("Favorites", "favorites", titles, true, ""))));

		String get = srtl.createPostXMLGetPlaylists(null, "Favorites", "favorites");
		Playlist fav = ((PlaylistList) srtl.getPlaylists(ctx, get, false, "Favorites").getData()).getPlaylists().get(0);
		assertEquals("A-100", fav.getAssets().get(0).getId());

		// Deleting with the assets target removes only the named title. The list itself remains,
		// so fetching it again still finds a playlist, now with no assets.
		assertTrue(srtl.deletePlaylistV3(ctx, fav.getPlId(), srtl.createPostXMLDeletePlaylist(SrtlInterface.PLAYLIST_DELETE_TARGET_ASSETS, "A-100")));
		fav = ((PlaylistList) srtl.getPlaylists(ctx, get, false, "Favorites").getData()).getPlaylists().get(0);
		assertTrue(fav.getAssets().isEmpty());
	}

	@Test
	public void bookmarkCreateGetDelete() throws Exception {
		login("D1");
		// A bookmark at 125 for A-100 is read back as its timestamp and then deleted by the id the
		// server assigned.
		srtl.createBookmark(ctx, srtl.createPostXMLCreateBookmark("A-100", GenericInterface.VOD_MOVIE, "de", "125"));
		ArrayList<BookmarkItem> marks = srtl.getBookmarks(ctx, "A-100");
		assertEquals("125", marks.get(0).getTimestamp());
		srtl.deleteBookmarkById(ctx, marks.get(0).getId());
		assertTrue(srtl.getBookmarks(ctx, "A-100").isEmpty());
	}

	@Test
	public void tokenNeedsSubscriptionAndRegisteredDevice() throws Exception {
		login("PHONE-1");
		// Before the subscription is active, the token request answers err_24.
		assertEquals("err_24", code(srtl.getToken(ctx, "I-A-100", GenericInterface.VOD_MOVIE, false, "", false, "", null)));

		server.activateSubscription("demo@example.com");
		// With the subscription active but PHONE-1 not yet added, the code is notf_55. After
		// addDevice answers notf_32, the token request gives notf_22 and a url parameter ending in
		// the title's manifest path.
		assertEquals("notf_55", code(srtl.getToken(ctx, "I-A-100", GenericInterface.VOD_MOVIE, false, "", false, "", null)));
		assertEquals("notf_32", code(srtl.addDevice(ctx)));
		ParserResponse token = srtl.getToken(ctx, "I-A-100", GenericInterface.VOD_MOVIE, false, "", false, "", null);
		assertEquals("notf_22", code(token));
		assertTrue(token.getResponses().get(0).getParamValue("url").endsWith("/media/I-A-100/manifest.mpd"));
	}

	@Test
	public void deviceListAndLimit() throws Exception {
		login("PHONE-1");
		srtl.addDevice(ctx);
		GenericInterface.MyDevicesResponseData list = srtl.myDevices(ctx);
		// Adding PHONE-1 brings the list to three devices, equal to the limit of three.
		assertEquals(3, list.devices.size());
		assertEquals(3, list.maxDevices);

		login("PHONE-2");
		// A second phone then meets the full limit and gets err_12 with the popup mp_gen_notif.
		ResponseItem full = srtl.addDevice(ctx).getResponses().get(0);
		assertEquals("err_12", full.getCode());
		assertEquals("mp_gen_notif", full.getPopUpId());
	}
}
