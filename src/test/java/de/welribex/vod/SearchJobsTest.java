/*
 * Drives the app's search UI as the logged-in parent, checking both the rendered views and the
 * search requests logged by the test server. Typing into a search field leads, after a delay, to
 * autocomplete requests and a preview fragment with one list per content type. A tap on a preview
 * row or on "show all" replaces the preview with a detail or result screen and clears the field.
 * The server's search log keeps growing within a test, so later count checks include earlier
 * requests. The helpers look up the preview by fragment tag, read row texts, walk the view parents
 * and check the order of texts.
 */
package de.welribex.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

/** Search, logged in as the parent: autocomplete preview, result page, empty result. */
public class SearchJobsTest extends AppTestBase {

	/**
	 * Phone layout: the search field sits in the drawer, and the preview opens there.
	 */
	@Test
	public void drawerSearchShowsThePreviewPerTypeAndOpensADetail() throws Exception {
		loginAsParentOnHomePage();
		openDrawer();
		EditText field = (EditText) view(R.id.drawer_search).findViewById(R.id.topbar_search_edit);
		assertTrue(field.isShown());

		field.setText("Die");
		// Half a second of idle main-looper time must not yet produce a request, so the search
		// waits longer than that after typing.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue("no request before the delay", server.getSearches().isEmpty());
		waitForPreview();
		assertTrue("the preview shows in the drawer, above the content", inDrawer(view(R.id.search_preview_show_all_clickable)));
		assertEquals(Arrays.asList("Waldbande"), previewTitles(R.id.search_preview_series_list));
		// Each episode row contributes its title and its additional line, so three rows give six
		// strings.
		assertEquals(Arrays.asList("Folge 1", "Waldbande", "Folge 2", "Waldbande", "Folge 1", "Waldbande"),
				previewTitles(R.id.search_preview_episodes_list));
		assertEquals(Arrays.asList("Schatzinsel"), previewTitles(R.id.search_preview_movies_list));
		// One autocomplete request for each of the four content types, logged in this order.
		assertEquals(Arrays.asList("autocomplete type:episode 3 Die", "autocomplete type:vod 3 Die",
				"autocomplete type:show 3 Die", "autocomplete type:audiobook 3 Die"), server.getSearches());

		field.setText("Di");
		// A two-letter query hides the preview.
		waitUntil("preview hidden", new Callable<Boolean>() {
			public Boolean call() {
				return preview() == null;
			}
		});
		// A full second of idle time gives any pending request the chance to fire, and the count
		// must still be the four from the first query.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(4, server.getSearches().size());

		field.setText("Der");
		waitForPreview();
		assertEquals(Arrays.asList("Mondbär"), previewTitles(R.id.search_preview_audios_list));
		assertEquals(Arrays.asList("Fuchs", "Nachttiere", "Ritter"), previewTitles(R.id.search_preview_movies_list));

		((ViewGroup) view(R.id.search_preview_movies_list)).getChildAt(0).performClick();
		// The detail text shows once the tapped movie row has opened its detail screen.
		waitForText("Ein junger Fuchs erkundet den Wald.");
		// Opening a detail removes the preview and empties the field.
		assertEquals("AssetDetailContainerFragment", ScreenReport.topFragment(controller.get()));
		assertNull(preview());
		assertEquals("", field.getText().toString());
	}

	/**
	 * The wide landscape qualifiers give the layout in which the search field sits in the top bar.
	 */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void topBarSearchOpensTheResultBandsAndTheEmptyResult() throws Exception {
		loginAsParentOnHomePage();
		EditText field = (EditText) view(R.id.topbar_search_container).findViewById(R.id.topbar_search_edit);
		assertTrue(field.isShown());
		field.setText("Der");
		waitForPreview();
		view(R.id.search_preview_show_all_clickable).performClick();
		waitForText("(3 von 3 Treffern)");
		assertNull(preview());
		// Each band lists its heading, its hit count and its titles. The hit count "(1 von 1
		// Treffer)" appears twice, which assertInOrder handles by searching after the previous
		// match.
		assertInOrder(texts(), "Folgen", "(1 von 1 Treffer)", "Folge 1", "Filme", "(3 von 3 Treffern)", "Fuchs", "Nachttiere",
				"Ritter", "Hörspiele", "(1 von 1 Treffer)", "Mondbär");
		// containsAll accepts these requests in any order, alongside the autocomplete requests
		// already logged.
		assertTrue(server.getSearches().containsAll(Arrays.asList("search type:show 50 Der", "search type:episode 50 Der",
				"search type:vod 50 Der", "search type:audiobook 50 Der")));

		field.setText("Zzz");
		// The search icon searches at once, without waiting for a preview.
		view(R.id.topbar_search_container).findViewById(R.id.topbar_search_icon).performClick();
		waitForText("Leider keine Ergebnisse für Zzz gefunden. Bitte versuchen Sie einen anderen Suchbegriff.");
		assertTrue(server.getSearches().containsAll(Arrays.asList("search type:vod 50 Zzz", "autocomplete type:vod 50 Zzz")));
		assertEquals("", field.getText().toString());
	}

	/**
	 * Returns null while no fragment with this tag is attached, and the tests use null to mean the
	 * preview is hidden.
	 */
	private Fragment preview() {
		return controller.get().getSupportFragmentManager().findFragmentByTag("SearchPreviewFragment");
	}

	private void waitForPreview() throws Exception {
		// Waits for both the fragment and its show-all view, so that the list lookups that follow
		// find views to read.
		waitUntil("search preview", new Callable<Boolean>() {
			public Boolean call() {
				return preview() != null && view(R.id.search_preview_show_all_clickable) != null;
			}
		});
	}

	/** The title and additional line of each row of one preview list. */
	private List<String> previewTitles(int listId) {
		// For example, an episode row gives its title "Folge 1" and then "Waldbande", while a
		// movie row with an empty or missing second text gives only its title.
		List<String> titles = new ArrayList<String>();
		ViewGroup list = (ViewGroup) view(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			for (int id : new int[] { R.id.autocomplete_item_textview, R.id.autocomplete_item_textview_additional_info }) {
				TextView text = (TextView) row.findViewById(id);
				if (text != null && text.getText().length() > 0)
					titles.add(text.getText().toString());
			}
		}
		return titles;
	}

	private boolean inDrawer(View view) {
		View drawer = view(R.id.left_drawer);
		// Climbs the parent chain by identity until a parent is not a View, which happens at the
		// root of the hierarchy.
		for (Object v = view; v instanceof View; v = ((View) v).getParent())
			if (v == drawer)
				return true;
		return false;
	}

	/**
	 * Checks that the expected strings occur in texts as a subsequence, with other texts allowed
	 * between them.
	 */
	private static void assertInOrder(List<String> texts, String... expected) {
		int at = 0;
		for (String e : expected) {
			// Only the part after the previous match is searched, so a repeated string must occur
			// again further on.
			int i = texts.subList(at, texts.size()).indexOf(e);
			assertTrue("'" + e + "' in order in " + texts, i >= 0);
			// i is counted within the sublist, so adding it to at plus one moves at just past the
			// match. For texts [A, B, A] and expected (A, A): the first A is found at 0, so at
			// becomes 1; the second is found at index 1 of [B, A], so at becomes 3.
			at += i + 1;
		}
	}
}
