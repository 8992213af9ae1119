/*
 * Drives the parent's profile management: deleting a child behind a PIN check, creating a child on
 * a phone, editing one on a tablet, and switching on a blacklist. Each test taps through the
 * screens and then compares visible texts with the server's one-line summary of each sub-profile,
 * read by list index from the parent's account. pickBirthday operates the date dialog, and drag
 * sends raw touch events computed from a range bar's size. Tests that need playlist entries add
 * them to the server before logging in.
 */
package de.welribex.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

/** The parent's sub-profile list and creating / editing a sub-profile. */
public class SubProfileJobsTest extends AppTestBase {

	/**
	 * A wrong PIN only shows an error inside the tile, and the correct one deletes the profile.
	 */
	@Test
	public void parentDeletesAChildWithThePin() throws Exception {
		loginAsParentOnHomePage();
		tapText("Profile verwalten");
		waitForText("Lena");
		assertTrue(texts().contains("Tim"));

		// After the trash tap, the tile itself holds the PIN field and the send button.
		profileTile("Tim").findViewById(R.id.profile_select_title_trash).performClick();
		((EditText) profileTile("Tim").findViewById(R.id.check_pin_edittext)).setText("9999");
		profileTile("Tim").findViewById(R.id.check_pin_send_button).performClick();
		// The error view must be shown, not just present.
		waitUntil("the wrong-PIN error in the tile", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return profileTile("Tim").findViewById(R.id.check_pin_error).isShown();
			}
		});
		assertTrue(texts().contains("Die eingegebene PIN ist falsch."));

		((EditText) profileTile("Tim").findViewById(R.id.check_pin_edittext)).setText("1234");
		profileTile("Tim").findViewById(R.id.check_pin_send_button).performClick();
		// Deletion is complete once the name no longer appears in any visible text.
		waitUntil("Tim gone", new Callable<Boolean>() {
			public Boolean call() {
				return !texts().contains("Tim");
			}
		});
		assertTrue(texts().contains("Lena"));
		// The account keeps one sub-profile, and its summary begins with the remaining child's
		// name followed by a space.
		assertEquals(1, server.getSubProfiles("demo@example.com").size());
		assertTrue(server.getSubProfiles("demo@example.com").get(0).startsWith("Lena "));
	}

	/** Picks the date in the date picker the tapped birthday field opens. */
	private void pickBirthday(int year, int month, int day) throws Exception {
		// month is 1-based, but DatePickerDialog.updateDate counts months from 0, hence month - 1.
		// For example, pickBirthday(2016, 3, 5) selects 5 March 2016.
		tap(R.id.subprofileEditTextFieldDay);
		// The looper must run so that the dialog is shown before getLatestDialog reads it.
		ShadowLooper.idleMainLooper();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The looper runs once more so that the confirmed date reaches the form fields.
		ShadowLooper.idleMainLooper();
	}

	/** Drags a thumb of the range bar from one share of its track to another, as a finger does. */
	private void drag(View bar, double from, double to) {
		// The touch x is r + share × track. For a bar 300 wide and 30 high, r = 10 and track =
		// 280, so share 1/3 puts the touch at about 103.3.
		float r = bar.getHeight() / 3f; // the thumb's radius
		float track = bar.getWidth() - 2 * r;
		// A down, a move and an up, all at y = 10 and time 0, with the down at the start share and
		// the move and up at the target share.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (float) (r + from * track), 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, (float) (r + to * track), 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (float) (r + to * track), 10, 0));
	}

	/**
	 * Phone layout: personal data, then usage settings, with a first save that fails and a second
	 * that succeeds.
	 */
	@Test
	public void parentCreatesAChildOnThePhone() throws Exception {
		loginAsParentOnHomePage();
		tapText("Profile verwalten");
		profileTile("Neues Profil");
		tapText("Neues Profil");

		// saving without a name shows the name's error on the personal tab
		tap(R.id.btnPersonalDataNext);
		// Saving is reachable from the usage tab even with the name left empty.
		tap(R.id.btnUsageSaveProfile);
		waitForText("Bitte geben Sie einen Namen ein.");

		((EditText) view(R.id.subprofileEditTextFieldProfileName)).setText("Mia");
		tap(R.id.subprofileBtnSexFemale);
		// January 1 of next year is in the future on any day, so the first save below fails.
		pickBirthday(Calendar.getInstance().get(Calendar.YEAR) + 1, 1, 1);
		tap(R.id.btnChangeImage);
		GridView images = (GridView) waitForView(R.id.profiles);
		// At least four image tiles must exist before the fourth is tapped.
		waitUntil("the profile images", () -> images.getChildCount() >= 4);
		// The fourth image (index 3) is what the final summary records as image=4.
		images.getChildAt(3).performClick();
		ShadowLooper.idleMainLooper();

		tap(R.id.btnPersonalDataNext);
		tap(R.id.subprofileBtnPreSchoolMode);
		((SeekBar) view(R.id.subprofileSeekBarWatchingTime)).setProgress(105);
		// A start share of 0 or 1 puts the touch at the lower or the upper end of the track. Both
		// drags therefore go to the same child view, one from each end.
		drag(((ViewGroup) view(R.id.subprofileRangeBarAvailableContent)).getChildAt(0), 0, 1 / 3d);
		drag(((ViewGroup) view(R.id.subprofileRangeBarAvailableContent)).getChildAt(0), 1, 2 / 3d);
		// Shares of 8.05 and 20.05 hours on a 24-hour track, a little past the hours checked as
		// "08:00 Uhr" and "20:00 Uhr".
		drag(((ViewGroup) view(R.id.subprofileRangeBarWatchingWindow)).getChildAt(0), 0, 8.05 / 24);
		drag(((ViewGroup) view(R.id.subprofileRangeBarWatchingWindow)).getChildAt(0), 1, 20.05 / 24);
		assertTrue(texts().containsAll(Arrays.asList("02:00 Std.", "08:00 Uhr", "20:00 Uhr")));

		// a birthday in the future is refused by the server
		tap(R.id.btnUsageSaveProfile);
		waitForText("Ungültiges Datum");
		// Closes the error dialog so that the tabs can be tapped again.
		tapText("OK");
		tap(R.id.personal_tab_id);
		pickBirthday(2016, 3, 5);
		// Day, month and year show as separate texts.
		assertTrue(texts().containsAll(Arrays.asList("05", "03", "2016")));
		tap(R.id.usage_tab_id);
		tap(R.id.btnUsageSaveProfile);

		// Success is the selection screen on top again, with a tile for the new name.
		waitUntil("Mia in the list", () -> "SubProfileSelectionFragment".equals(ScreenReport.topFragment(controller.get()))
				&& profileTile("Mia") != null);
		assertTrue(texts().containsAll(Arrays.asList("6-9 Jahre", "08:00 - 20:00", "02:00 Std.")));
		// The new child is third in the server's list, after the two existing children, and the
		// whole summary is compared.
		assertEquals("Mia female 2016-03-05 image=4 pre-school-child 120 08:00:00-20:00:00 age=2-4 whitelist=false blacklist=false",
				server.getSubProfiles("demo@example.com").get(2));
	}

	/**
	 * Tablet layout: renames the first child, switches on its whitelist and removes one whitelist
	 * title.
	 */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void parentEditsAChildOnTheTablet() throws Exception {
		// The first child's whitelist holds two titles before login.
		server.addToPlaylist("SUB-1", "whitelist", "A-100", "A-103");
		loginAsParentOnHomePage();
		tapText("Profile verwalten");
		profileTile("Lena").performClick();
		// The watchlist edit icon appears once the edit screen has loaded the list.
		waitUntil("Lena's watchlist", () -> view(R.id.blueHeaderBannerEditImageWatchlist) != null);
		EditText name = (EditText) view(R.id.subprofileEditTextFieldProfileName);
		assertEquals("Lena", name.getText().toString());
		name.setText("Lena Marie");
		tap(R.id.blueHeaderBannerSwitchBtnWatchlist);
		// Lena's age range spans the whole bar; dragging its lower thumb to the right narrows it
		drag(((ViewGroup) view(R.id.subprofileRangeBarAvailableContent)).getChildAt(0), 0, 2 / 3d);

		// in edit mode a tap on a title removes it from the list at once
		tap(R.id.blueHeaderBannerEditImageWatchlist);
		// The band's items are the children of the RecyclerView found inside the container.
		ViewGroup band = (ViewGroup) ScreenReport.findView(view(R.id.containerSubprofileWatchlistContentband), RecyclerView.class);
		band.getChildAt(0).performClick();
		// The removal reaches the server before saving, leaving only the second title at the end
		// of the playlist string.
		waitUntil("the title removed at the server", () -> server.getPlaylist("SUB-1", "whitelist").endsWith(": A-103"));

		tap(R.id.btnSaveSubprofile);
		waitUntil("Lena Marie in the list", () -> "SubProfileSelectionFragment".equals(ScreenReport.topFragment(controller.get()))
				&& profileTile("Lena Marie") != null);
		// Only the start and end of the summary are checked.
		assertTrue(server.getSubProfiles("demo@example.com").get(0).startsWith("Lena Marie female 2010-05-01 image=3 school-child 60 08:00:00-20:00:00"));
		assertTrue(server.getSubProfiles("demo@example.com").get(0).endsWith("age=2-4 whitelist=true blacklist=false"));
		assertTrue(texts().contains("6-9 Jahre"));
		assertTrue(server.getPlaylist("SUB-1", "whitelist").endsWith(": A-103"));
	}

	/**
	 * Phone layout: switches on the second child's blacklist from the watchlist tab.
	 */
	@Test
	public void parentSwitchesOnAChildsBlacklistOnThePhone() throws Exception {
		// The second child's blacklist holds one title before login.
		server.addToPlaylist("SUB-2", "blacklist", "A-104");
		loginAsParentOnHomePage();
		tapText("Profile verwalten");
		profileTile("Tim").performClick();
		tap(R.id.watchlist_tab_id);
		waitUntil("Tim's blacklist", () -> view(R.id.blueHeaderBannerEditImageBlacklist) != null);
		tap(R.id.blueHeaderBannerSwitchBtnBlacklist);
		tap(R.id.btnSaveProfile);
		// The tile in the list must show the "Sperrliste" text after saving.
		waitUntil("Tim's blacklist in the list", () -> "SubProfileSelectionFragment".equals(ScreenReport.topFragment(controller.get()))
				&& profileTile("Tim") != null && ScreenReport.findText(profileTile("Tim"), "Sperrliste") != null);
		// The second child is index 1 in the server's list.
		assertTrue(server.getSubProfiles("demo@example.com").get(1).endsWith("whitelist=false blacklist=true"));
	}
}
