/*
 * Exercises the logged-in home page through the UI: bands and their tiles, the tablet top bar's
 * popup menus, the phone drawer, a category grid's sorting, and portal web pages. Each test logs
 * in through AppTestBase, acts on the screen, and checks both the shown texts and the requests the
 * local BackendServer recorded. Private helpers find a band by its title text, read grid and menu
 * titles, and tap a band tile by its adapter position. fetch confirms over HTTP that the URLs the
 * app opens are served.
 */
package de.welribex.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.managers.URLCreator;

/** The logged-in home page, menus and tile routing, a category, web pages. */
public class HomePageJobsTest extends AppTestBase {

	@Test
	public void parentHomePageShowsTheGroupsBandsAndTheSettingsBand() throws Exception {
		loginAsParentOnHomePage();
		assertTrue(texts().toString(), texts().containsAll(Arrays.asList("Neu", "Serien", "Hörspiele", "Entdecken")));
		assertTrue(texts().toString(), texts().containsAll(Arrays.asList("Profile verwalten", "Profil anlegen", "Mein Konto")));
		// The trailing "&" keeps category 200 from also matching an id such as 2000.
		assertTrue(requests("v3/getAssetsSC.ashx", "sc_id=200&") > 0);
		assertTrue(requests("v1/getContentBand.ashx", "cb_id=CB-NEW") > 0);

		tapText("Mein Konto");
		waitForFragment("MyAccountFragment");
		controller.get().onBackPressed();
		waitForFragment("ServiceCategoryFragment");
		tapText("Profil anlegen");
		waitForFragment("SubProfilePersonalDataFragment");
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void tabletTopBarMenusAndAnEmptyCategory() throws Exception {
		loginAsParentOnHomePage();
		assertTrue(texts().toString(), texts().containsAll(Arrays.asList("Welribex", "Filme", "Serien", "Hörspiele", "Mehr", "Downloads", "Einstellungen")));
		assertTrue(controller.get().findViewById(R.id.topbar_search_edit).isShown());
		// The tablet top bar shows no "Abmelden" entry.
		assertFalse(texts().contains("Abmelden"));

		tapText("Einstellungen");
		// The settings popup lists these items in this order. Item 3, "Meine Geräte", is clicked
		// through the listener the shadow recorded.
		assertEquals(Arrays.asList("Profile verwalten", "Profil wechseln", "Mein Konto", "Meine Geräte"), menuTitles());
		PopupMenu settings = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(settings).getOnMenuItemClickListener().onMenuItemClick(settings.getMenu().getItem(3));
		settings.dismiss();
		waitForText("Wohnzimmer-TV");
		controller.get().onBackPressed();
		waitForFragment("ServiceCategoryFragment");

		tapText("Mehr");
		// Item 0 of "Mehr" is "Dokus", which opens category 878 and shows the empty-category
		// message.
		assertEquals(Arrays.asList("Dokus", "Alle Filme"), menuTitles());
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
		waitForText("Leider gibt es hier noch keine Titel.");
		assertTrue(requests("v3/getAssetsSC.ashx", "sc_id=878&") > 0);

		tapText("Wald"); // a saved search
		waitForText("Waldbande");
		// The server logs a search as its type, a count and the term.
		assertTrue(server.getSearches().toString(), server.getSearches().contains("search type:show 50 Wald"));

		tapText("Welribex");
		waitForText("Neu");
	}

	@Test
	public void phoneDrawerOpensACategoryWhoseSortingReloadsIt() throws Exception {
		loginAsParentOnHomePage();
		openDrawer();
		// Checks the drawer entries, then opens the films category, whose grid starts in ascending
		// title order.
		assertTrue(texts().toString(), texts().containsAll(Arrays.asList("Filme", "Dokus", "Downloads", "Profil wechseln", "Meine Geräte", "FAQ")));
		tapText("Filme");
		waitForText("Tiere der Nacht");
		assertEquals(Arrays.asList("Bärenstark", "Der kleine Fuchs", "Die Schatzinsel", "Ritter der Burg", "Tiere der Nacht"), gridTitles());

		Spinner sorting = (Spinner) band("Filme").findViewById(R.id.band_container_sorting);
		long t = SystemClock.uptimeMillis();
		// The spinner gets a touch before its selection changes to index 1, as when a user picks
		// from it.
		sorting.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		sorting.setSelection(1);
		waitForText("Titel Z-A");
		waitUntil("the grid in the new order", new Callable<Boolean>() {
			public Boolean call() {
				return gridTitles().equals(Arrays.asList("Tiere der Nacht", "Ritter der Burg", "Die Schatzinsel", "Der kleine Fuchs", "Bärenstark"));
			}
		});
		// The reload asks for category 875 with the title_desc sort request in its body.
		assertTrue(requests("v3/getAssetsSC.ashx", "sc_id=875&", "<SortRequest id=\"title_desc\">") > 0);
	}

	@Test
	public void drawerAndFooterLinksOpenThePortalsPages() throws Exception {
		loginAsParentOnHomePage();
		openDrawer();
		tapText("FAQ");
		Intent browser = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The FAQ link opens a browser VIEW intent carrying the device id and the phone device
		// type.
		assertEquals(portal("faq?d_id=" + PlayoutSdk.getSrtlInterface().getParam(URLCreator.D_ID) + "&d_type=android_phone"),
				browser.getDataString());
		assertTrue(fetch(browser.getDataString()).contains("<h1>Häufige Fragen</h1>"));

		((android.support.v4.widget.DrawerLayout) controller.get().findViewById(R.id.left_drawer).getParent()).closeDrawers();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		tapText("Datenschutz");
		ShadowLooper.idleMainLooper();
		assertEquals("WebFragment", ScreenReport.topFragment(controller.get()));
		String url = shadowOf((WebView) controller.get().findViewById(R.id.webview)).getLastLoadedUrl();
		// The privacy page opens in the app's WebFragment, with embed=1 before the device id.
		assertTrue(url, url.startsWith(portal("datenschutz?embed=1&d_id=")));
		assertTrue(fetch(url).contains("<h1>Datenschutz</h1>"));
	}

	@Test
	public void tilesRouteToTheirTargets() throws Exception {
		loginAsParentOnHomePage();
		tapTile("Entdecken", 0); // internal-URL: the page in the app
		ShadowLooper.idleMainLooper();
		assertEquals("WebFragment", ScreenReport.topFragment(controller.get()));
		String url = shadowOf((WebView) controller.get().findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(fetch(url).contains("<h1>Hilfe</h1>"));
		goHome();

		tapTile("Entdecken", 1); // external-URL: the browser
		assertTrue(shadowOf(controller.get()).getNextStartedActivity().getDataString().startsWith(portal("faq?d_id=")));

		tapTile("Entdecken", 2); // a service category
		waitForText("Pippas Reise");
		assertTrue(requests("v3/getAssetsSC.ashx", "sc_id=877&") > 0);
		goHome();

		tapTile("Neu", 0); // a title
		waitForFragment("AssetDetailContainerFragment");
		goHome();

		tapTile("Entdecken", 3); // add to the watchlist: the special home page with its notification bar
		waitForText("Sie bearbeiten eine Merkliste. Hier tippen zum Beenden.");
		// Tapping the notification bar ends the watchlist mode and hides the bar.
		tapText("Sie bearbeiten eine Merkliste. Hier tippen zum Beenden.");
		ShadowLooper.idleMainLooper();
		assertFalse(controller.get().findViewById(R.id.notif_bar).isShown());

		tapTile("Entdecken", 4); // add to the favourites
		waitForText("Sie sehen Ihre Favoriten. Hier tippen zum Beenden.");
		// The favourites bar is closed by its "Schließen" text.
		tapText("Schließen");
		assertFalse(controller.get().findViewById(R.id.notif_bar).isShown());
	}

	/**
	 * Taps the title text in the top bar and waits until the "Entdecken" band shows again.
	 */
	private void goHome() throws Exception {
		tapText("Welribex");
		waitForText("Entdecken");
	}

	/** Whether the stand-in received a request starting with path that contains all the parts. */

	private String portal(String page) {
		return "http://127.0.0.1:" + server.getPort() + "/portal/" + page;
	}

	private static String fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Asserts HTTP 200 first. With the delimiter \A the Scanner returns the whole body as one
		// token, and next() throws on an empty body.
		assertEquals(url, 200, c.getResponseCode());
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	private static List<String> menuTitles() {
		// Reads the latest popup menu, so this must be called right after the tap that opens it.
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.getMenu().size(); i++)
			titles.add(String.valueOf(menu.getMenu().getItem(i).getTitle()));
		return titles;
	}

	/** The band (content band or grid) with this title on the screen. */
	private View band(String title) {
		List<View> found = new ArrayList<View>();
		// Collects every shown band title view, walks up from the matching one to the first
		// ancestor holding a row, and fails with the screen's texts when none matches.
		views(controller.get().getWindow().getDecorView(), R.id.band_container_title, found);
		for (View v : found)
			if (title.equals(String.valueOf(((TextView) v).getText())))
				for (View b = v; b.getParent() instanceof View; b = (View) b.getParent())
					if (b.findViewById(R.id.band_container_row) != null)
						return b;
		throw new AssertionError("no band " + title + " in " + texts());
	}

	private static void views(View v, int id, List<View> out) {
		// isShown is false under any hidden parent, so hidden views are skipped even though the
		// walk visits the whole tree.
		if (v.getId() == id && v.isShown())
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				views(((ViewGroup) v).getChildAt(i), id, out);
	}

	/** The titles on the tiles of the category's grid, in order. */
	private List<String> gridTitles() {
		List<View> titles = new ArrayList<View>();
		// The shown tile titles in tree order, which for a grid is the tiles' order.
		views(controller.get().getWindow().getDecorView(), R.id.band_overlay_title, titles);
		List<String> out = new ArrayList<String>();
		for (View v : titles)
			out.add(String.valueOf(((TextView) v).getText()));
		return out;
	}

	private void tapTile(String bandTitle, int position) {
		RecyclerView row = (RecyclerView) band(bandTitle).findViewById(R.id.band_container_row);
		// Idling 100 ms lets the RecyclerView lay out the position; otherwise
		// findViewHolderForAdapterPosition returns null.
		row.scrollToPosition(position);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		row.findViewHolderForAdapterPosition(position).itemView.performClick();
	}
}
