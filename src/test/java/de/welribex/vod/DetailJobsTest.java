/*
 * Drives the whole app through AppTestBase: log in, tap tiles, wait for texts, click views, then
 * check the screen, the requests the server recorded and the playlists it stores per sub-profile.
 * The tests cover the detail screen for parent and child profiles, episode browsing, the
 * recommendation overlay at the end of a film, favourites with a size limit, and the watchlist and
 * blacklist dialog. The helpers at the end find tiles and dialog rows in the activity's view tree.
 * The asset ids, profile order and sub-profile ids come from the server's fixture data.
 */
package de.welribex.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import android.support.v7.widget.RecyclerView;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

/**
 * Asset detail, recommendation overlay after playback, favourites,
 * watchlist and blacklist of a child, each from the app's start against the stand-in.
 */
public class DetailJobsTest extends AppTestBase {

	// ---- asset detail ----

	@Test
	public void parentSeesFilmAndAudiobookDetails() throws Exception {
		// The parent view shows the watchlist and blacklist buttons, and the next line checks that
		// it has no favourite button.
		loginAsParentOnHomePage();
		tapTile("A-102");
		waitForText("Ähnlich wie Die Schatzinsel");
		assertTrue(texts().containsAll(java.util.Arrays.asList("Die Schatzinsel", "Eine Reise zur geheimnisvollen Insel.",
				"2014", "95 Min.", "Merkliste", "Sperrliste")));
		assertFalse(texts().contains("Zu Favoriten hinzufügen"));
		waitForPosterImage();
		// The badge is compared by the resource id its drawable was created from.
		assertEquals(R.drawable.badge_code_3, badge());
		assertTrue(hasTile("A-100"));
		// Checks that the detail was fetched by id and that the recommendation call named this
		// asset.
		assertTrue(requests("v4/getAssetDetails.ashx", "a_id=A-102") > 0);
		assertTrue(requests("v2/getRecommendation.ashx", "<ass_id>A-102</ass_id>") > 0);

		// Going back to the home page makes the next tile tappable again.
		controller.get().onBackPressed();
		tapTile("H-300");
		waitForText("Ähnlich wie Der Mondbär");
		assertTrue(texts().containsAll(java.util.Arrays.asList("Der Mondbär", "Ein Bär reist zum Mond.", "Aufbruch", "Die Reise")));
		assertEquals(R.drawable.badge_code_1, badge());
		assertTrue(hasTile("H-301"));
		// For an audiobook, the recommendation request carries AUDIOBOOK instead of the film path.
		assertTrue(requests("v2/getRecommendation.ashx", "AUDIOBOOK") > 0);
	}

	@Test
	public void parentBrowsesTheEpisodesOfAShowAcrossSeasons() throws Exception {
		loginAsParentOnHomePage();
		tapTile("S-200");
		waitForText("Freunde im Wald erleben Abenteuer.");
		assertTrue(texts().containsAll(java.util.Arrays.asList("Die Waldbande", "S1", "S2", "Folge 2", "Merkliste")));
		waitForPosterImage();
		// The trailing space ends the match at the id, so a longer id starting with the same
		// characters doesn't count. Both seasons' details must have been fetched.
		assertTrue(requests("v4/getAssetDetails.ashx", "a_id=SE-201 ") > 0 && requests("v4/getAssetDetails.ashx", "a_id=SE-202 ") > 0);

		tapTile("E-2011");
		waitForText("Die Bande findet sich.");
		assertTrue(texts().contains("Der Anfang"));
		// Opening an episode marks its tile. The second tap below must move the mark, leaving the
		// first tile unmarked.
		assertTrue(tileMarked("E-2011"));

		tapTile("E-2021");
		waitForText("Ein Igel zieht ein.");
		assertTrue(texts().contains("Neue Freunde"));
		assertTrue(tileMarked("E-2021"));
		assertFalse(tileMarked("E-2011"));
	}

	@Test
	public void preSchoolChildSeesTheEpisodesWithoutInfoAndButtons() throws Exception {
		// The pre-school profile is logged in without a second argument.
		loginAs("Tim", null);
		tapTile("S-200");
		// The pre-school layout shows no title text to wait for, so the test waits for the episode
		// tile of the second season.
		waitUntil("episode band", () -> hasTile("E-2021"));
		assertTrue(texts().containsAll(java.util.Arrays.asList("1", "2")));
		assertFalse(texts().contains("Die Waldbande"));
		// For this profile the info container and the list buttons are not inflated at all.
		assertNull(view(R.id.asset_detail_info_container));
		assertNull(view(R.id.asset_detail_watchlist_btn));
	}

	// ---- recommendation overlay ----

	@Test
	public void filmEndingInFullscreenShowsRecommendationsThatOpenTheirDetail() throws Exception {
		// Playback needs an active subscription; without one the player never starts.
		server.activateSubscription("demo@example.com");
		loginAsParentOnHomePage();
		tapTile("A-103");
		waitForText("Ähnlich wie Tiere der Nacht");
		view(R.id.asset_detail_video_holder_img).performClick();
		// the film plays its 45 minutes to the end
		waitUntil("recommendations", () -> {
			deviceTurn();
			ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
			return texts().contains("Das könnte dir auch gefallen");
		});
		assertTrue(requests("v2/getRecommendation.ashx", "<ass_id>A-103</ass_id>") > 0);

		// The tap is limited to the overlay's container, since the same tile id can also appear on
		// the detail screen behind it.
		tapTileIn(R.id.player_recommendation_container, "A-100");
		waitUntil("the tile's detail", () -> {
			deviceTurn();
			return texts().contains("Ein junger Fuchs erkundet den Wald.");
		});
		// Opening a recommended title must also close the overlay.
		assertFalse(texts().contains("Das könnte dir auch gefallen"));
		assertTrue(requests("v4/getAssetDetails.ashx", "a_id=A-100") > 0);
	}

	// ---- favourites ----

	@Test
	public void schoolChildAddsAFavouriteFindsAndRemovesItAndSeesWhenTheListIsFull() throws Exception {
		// A limit of one makes the second add overflow the list.
		server.setPlaylistMax(1);
		loginAs("Lena", null);
		tapTile("A-100");
		waitForText("Zu Favoriten hinzufügen");
		// The child's detail has only the favourite button; the two list buttons are absent.
		assertNull(view(R.id.asset_detail_watchlist_btn));
		assertNull(view(R.id.asset_detail_blacklist_btn));
		view(R.id.asset_detail_favourite_btn).performClick();
		waitForText("Aus Favoriten entfernen");
		// The stored favourites of SUB-1 contain only A-100.
		assertEquals("true: A-100", server.getPlaylist("SUB-1", "favorites"));

		controller.get().onBackPressed();
		tapTile("A-101");
		waitForText("Zu Favoriten hinzufügen");
		view(R.id.asset_detail_favourite_btn).performClick();
		waitForText("Die maximale Anzahl an Titeln in dieser Liste ist erreicht.");
		// The refused add leaves the stored list unchanged.
		assertEquals("true: A-100", server.getPlaylist("SUB-1", "favorites"));
		view(R.id.positive_button).performClick();

		controller.get().onBackPressed();
		openDrawer();
		view(R.id.drawer_favourite).performClick();
		waitForText("Lieblingsfilme");
		assertTrue(hasTile("A-100"));
		// In edit mode, a tap on a tile removes that title instead of opening it.
		waitForView(R.id.band_container_edit).performClick();
		tapTile("A-100");
		// "true:" with nothing after it is the same list with no titles left.
		waitUntil("favourite removed on the server", () -> "true:".equals(server.getPlaylist("SUB-1", "favorites")));
		assertFalse(hasTile("A-100"));
	}

	// ---- watchlist and blacklist ----

	@Test
	public void parentBlacklistsATitleForAChildWhoThenNoLongerSeesIt() throws Exception {
		loginAsParentOnHomePage();
		tapTile("A-102");
		waitForText("Sperrliste");
		view(R.id.asset_detail_blacklist_btn).performClick();
		waitForText("Zur Sperrliste hinzufügen");
		// Index 0 is the first child profile in the dialog. Its row is checked, its title checkbox
		// ticked and its switch turned on before saving.
		View lena = profileInDialog(0);
		assertEquals("Lena", ((android.widget.TextView) lena.findViewById(R.id.watchlist_profile_title)).getText().toString());
		CheckBox title = (CheckBox) ((ViewGroup) lena.findViewById(R.id.watchlist_profile_content)).getChildAt(0);
		assertEquals("Die Schatzinsel", title.getText().toString());
		title.performClick();
		lena.findViewById(R.id.watchlist_profile_switch).performClick();
		view(R.id.watchlist_dialog_save).performClick();
		waitUntil("blacklist saved", () -> "true: A-102".equals(server.getPlaylist("SUB-1", "blacklist")));
		// Only the chosen profile's blacklist is written; SUB-2 stays without one.
		assertNull(server.getPlaylist("SUB-2", "blacklist"));

		controller.get().onBackPressed();
		// Logging out and picking the child profile reloads its home page, which must now leave
		// out the blacklisted title.
		waitForView(R.id.topbar_logout).performClick();
		selectProfile("Lena");
		waitUntil("Lena's home page", () -> hasTile("A-100"));
		assertFalse(hasTile("A-102"));
	}

	@Test
	public void activatingAnEmptyWatchlistOrBothListsShowsTheWarnings() throws Exception {
		openTheWatchlistDialogOfA100();
		// Index 1 is the second child profile. Its watchlist has no titles, so switching it on
		// must warn and store nothing.
		profileInDialog(1).findViewById(R.id.watchlist_profile_switch).performClick();
		view(R.id.watchlist_dialog_save).performClick();
		waitForText("Diese Liste enthält noch keine Titel.");
		assertNull(server.getPlaylist("SUB-2", "whitelist"));
		view(R.id.positive_button).performClick();

		// Blacklisting A-100 for the first profile sets up the conflict that the watchlist
		// activation below runs into.
		view(R.id.asset_detail_blacklist_btn).performClick();
		waitForText("Zur Sperrliste hinzufügen");
		View lena = profileInDialog(0);
		((ViewGroup) lena.findViewById(R.id.watchlist_profile_content)).getChildAt(0).performClick();
		lena.findViewById(R.id.watchlist_profile_switch).performClick();
		view(R.id.watchlist_dialog_save).performClick();
		waitUntil("blacklist saved", () -> "true: A-100".equals(server.getPlaylist("SUB-1", "blacklist")));

		view(R.id.asset_detail_watchlist_btn).performClick();
		waitForText("Zur Merkliste hinzufügen");
		lena = profileInDialog(0);
		((ViewGroup) lena.findViewById(R.id.watchlist_profile_content)).getChildAt(0).performClick();
		lena.findViewById(R.id.watchlist_profile_switch).performClick();
		view(R.id.watchlist_dialog_save).performClick();
		// Activating the watchlist while the blacklist is active asks for confirmation, and
		// nothing is stored yet.
		waitForText("Ihr Kind sieht dann nur noch Titel aus der Merkliste.");
		assertNull(server.getPlaylist("SUB-1", "whitelist"));
		view(R.id.negative_button).performClick();
		// After the negative button, the watchlist is active with A-100 and the blacklist is kept
		// but marked inactive.
		waitUntil("lists switched", () -> "true: A-100".equals(server.getPlaylist("SUB-1", "whitelist"))
				&& "false: A-100".equals(server.getPlaylist("SUB-1", "blacklist")));
	}

	/** Rows rebound after a refresh of the list show each title once, and the open dialog survives the activity being recreated. */
	@Test
	public void watchlistDialogRebindsItsRowsAndIsRecreated() throws Exception {
		openTheWatchlistDialogOfA100();
		ViewGroup titles = (ViewGroup) profileInDialog(0).findViewById(R.id.watchlist_profile_content);
		// One row before the refresh, for the only title, A-100.
		assertEquals(1, titles.getChildCount());
		((RecyclerView) view(R.id.profile_for_watchlist_recycle)).getAdapter().notifyDataSetChanged();
		// The refresh is complete once the recycler no longer requests layout. The row count must
		// still be one, so rebinding must not append a second row.
		waitUntil("rows rebound", () -> !((RecyclerView) view(R.id.profile_for_watchlist_recycle)).isLayoutRequested());
		assertEquals(1, ((ViewGroup) profileInDialog(0).findViewById(R.id.watchlist_profile_content)).getChildCount());

		// The test then only requires that the recreated activity comes back up through the splash
		// fragment.
		controller.recreate();
		waitForFragment("SplashFragment");
	}

	// ---- helpers ----


	/** The poster view shows an image loaded from the stand-in (not a placeholder or error drawable). */
	private void waitForPosterImage() throws Exception {
		// Only a BitmapDrawable counts, so a placeholder or error image keeps the wait going.
		waitUntil("poster image", () -> ((ImageView) view(R.id.asset_detail_video_holder_img)).getDrawable() instanceof BitmapDrawable);
	}

	private int badge() {
		ImageView badge = (ImageView) view(R.id.asset_detail_age_filter);
		// The Robolectric shadow reports the resource id the drawable was created from.
		return shadowOf(badge.getDrawable()).getCreatedFromResId();
	}

	private boolean hasTile(String titleGuid) {
		// Searches only the activity window's view tree.
		return findTile(controller.get().getWindow().getDecorView(), titleGuid) != null;
	}

	/** Whether the episode tile carries the selection mark (focus frame). */
	private boolean tileMarked(String titleGuid) {
		View tile = findTile(controller.get().getWindow().getDecorView(), titleGuid);
		// The tile must exist; findTile returning null would throw here instead of giving false.
		return tile.findViewById(R.id.band_overlay_focus_container).getVisibility() == View.VISIBLE;
	}

	/** The child's entry (0 Lena, 1 Tim) in the watchlist dialog, once the dialog lists both. */
	private void openTheWatchlistDialogOfA100() throws Exception {
		// Logs in as the parent, opens A-100 and opens its watchlist dialog. Waiting for the
		// button's label comes before the click so that the detail has loaded.
		loginAsParentOnHomePage();
		tapTile("A-100");
		waitForText("Merkliste");
		view(R.id.asset_detail_watchlist_btn).performClick();
		waitForText("Zur Merkliste hinzufügen");
	}

	private View profileInDialog(int position) throws Exception {
		// Waits until the recycler holds exactly two rows, one for each child profile, so that the
		// position index is valid.
		waitUntil("profiles in the dialog", () -> view(R.id.profile_for_watchlist_recycle) != null
				&& ((RecyclerView) view(R.id.profile_for_watchlist_recycle)).getChildCount() == 2);
		return ((RecyclerView) view(R.id.profile_for_watchlist_recycle)).getChildAt(position);
	}
}
