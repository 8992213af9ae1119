/*
 * Drives download flows through the UI on top of AppTestBase. Each test logs in against the local
 * BackendServer and walks to a title's download dialog. It then plays the system DownloadManager's
 * part itself, because the shadow DownloadManager only records the app's requests.
 * systemFinishesDownloads fetches every pending request's URI into its destination and marks it
 * successful, after which the app stores the title. Tests count getToken requests and system
 * requests (three per film) to know how far the app got, then check counters, the downloads page,
 * offline mode and the queue's restart on reconnect.
 */
package de.welribex.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.siemens.playoutsdk.datamodel.xml.GetAssetDetailsData;

import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.tools.managers.SrtlVideoDownloadManager;

/** Download, the downloads page, offline mode, the download queue on reconnect. */
public class DownloadJobsTest extends AppTestBase {

	@Test
	public void aFilmDownloadsAfterTheValidityWarningAndTheDrawerCountsIt() throws Exception {
		// The subscription is switched on at the server before login;
		// withoutASubscriptionTheDownloadIsRefused leaves it off and gets the refusal instead.
		server.activateSubscription("demo@example.com");
		loginAsParentOnHomePage();
		startFilmDownload("Der kleine Fuchs");
		waitForText("Wird heruntergeladen");
		waitUntil("the download's token", () -> requests("v4/getToken.ashx", "ass_id=I-A-100") == 1);
		// Three system requests per film: manifest, video and audio, as the wait's label names.
		waitUntil("the system's downloads of manifest, video and audio", () -> systemDownloads().getRequestCount() == 3);
		openDrawer();
		// While the files are still pending in the DownloadManager, the drawer counter reads 1.
		assertEquals("1", ((TextView) waitForView(R.id.drawer_download_counter)).getText().toString());

		// Until this call every system request stays pending, so the app never sees a completion
		// on its own.
		systemFinishesDownloads();
		waitForText("Heruntergeladen");
		// With nothing left downloading, the counter is gone or hidden, so view() finds no shown
		// view.
		assertNull(view(R.id.drawer_download_counter));
		File file = SrtlVideoDownloadManager.getInstance(controller.get()).getDownloadedFile("A-100");
		// The stored entry point is the manifest, and its tracks lie beside it in the same folder.
		assertEquals("Manifest.mpd", file.getName());
		assertTrue(new File(file.getParentFile(), "video.png").length() > 0 && new File(file.getParentFile(), "audio.wav").length() > 0);
	}

	@Test
	public void withoutASubscriptionTheDownloadIsRefused() throws Exception {
		loginAsParentOnHomePage();
		startFilmDownload("Der kleine Fuchs");
		waitForText("Für diesen Titel benötigen Sie ein aktives Abo.");
		// The token is still asked for once, but no file request ever reaches the DownloadManager.
		assertEquals(1, requests("v4/getToken.ashx", "ass_id=I-A-100"));
		assertEquals(0, systemDownloads().getRequestCount());
	}

	/**
	 * The tablet landscape qualifiers give the top bar with its category entries and its download
	 * counter.
	 */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void aShowDownloadsTheChosenSeasonsAndTheTopBarCountsThem() throws Exception {
		server.activateSubscription("demo@example.com");
		loginAsParentOnHomePage();
		// Searching only inside the top bar container picks the top bar's "Serien" entry.
		tap(ScreenReport.findText(waitForView(R.id.topbar_sc_container), "Serien"));
		tapText("Die Waldbande");
		tap(R.id.asset_detail_download_btn);
		waitForText("Alle Staffeln");
		assertTrue(texts().toString(), texts().containsAll(Arrays.asList("Staffel 1", "Staffel 2")));
		// The radio group holds the season choices; its child at index 2 must read "Staffel 2"
		// before it is picked.
		ViewGroup seasons = (ViewGroup) view(R.id.download_info_radios);
		assertEquals("Staffel 2", ((TextView) seasons.getChildAt(2)).getText().toString());
		String allSeasons = ((TextView) view(R.id.download_info_filesize_value)).getText().toString();
		seasons.getChildAt(2).performClick();
		String firstSeason = ((TextView) view(R.id.download_info_filesize_value)).getText().toString();
		// Picking one season must change the shown size, to a value that is neither zero nor the
		// all-seasons size.
		assertTrue(allSeasons + " / " + firstSeason, !firstSeason.equals("0 B") && !firstSeason.equals(allSeasons));
		tap(R.id.download_info_download);
		tap(R.id.positive_button);
		// Three requests is one episode's manifest, video and audio.
		waitUntil("the episode's system downloads", () -> systemDownloads().getRequestCount() == 3);
		assertTrue(requests("v4/getToken.ashx", "ass_id=I-E-2011") > 0);
		assertEquals("1", ((TextView) waitForView(R.id.topbar_download_counter)).getText().toString());
		// The queue reports one entry, and episode I-E-2021 has had no token request so far.
		assertEquals(1, SrtlVideoDownloadManager.getInstance(controller.get()).getDownloadQueueSize());
		assertEquals(0, requests("v4/getToken.ashx", "ass_id=I-E-2021"));
	}

	@Test
	public void theDownloadsPageListsTheTitlesDropsExpiredOnesAndDeletesInEditMode() throws Exception {
		server.activateSubscription("demo@example.com");
		loginAsParentOnHomePage();
		downloadFilm("Der kleine Fuchs");
		downloadFilm("Bärenstark");
		SrtlVideoDownloadManager manager = SrtlVideoDownloadManager.getInstance(controller.get());
		// The file handles are taken before the page opens, so their deletion can be checked
		// afterwards.
		File fox = manager.getDownloadedFile("A-100"), bears = manager.getDownloadedFile("A-101");
		GetAssetDetailsData stored = manager.getDownloadedAssetDetail("A-101");
		// Backdating the validity end by one second and writing it back makes this title expired
		// before the downloads page loads.
		stored.getDownloadedInst().setStorageValidityEnd(new Date(System.currentTimeMillis() - 1000)); // its time has run out
		manager.writeDataToStorage(stored);

		openDrawer();
		tapText("Downloads");
		waitForText("Heruntergeladene Filme");
		assertTrue(texts().contains("Fuchs"));
		// The expired title is left off the list, and its file is already deleted by the time the
		// page shows.
		assertFalse(texts().contains("Bärenstark"));
		assertFalse(bears.exists());

		tapText("Bearbeiten");
		// In edit mode, tapping an entry removes it from the list and deletes its stored file.
		tapText("Fuchs");
		assertFalse(texts().contains("Fuchs"));
		assertFalse(fox.exists());
	}

	@Test
	public void aFilmKeptForHoursAfterItsFirstPlayWithoutAnEndDateIsListed() throws Exception {
		server.activateSubscription("demo@example.com");
		loginAsParentOnHomePage();
		downloadFilm("Der kleine Fuchs");
		SrtlVideoDownloadManager manager = SrtlVideoDownloadManager.getInstance(controller.get());
		GetAssetDetailsData stored = manager.getDownloadedAssetDetail("A-100");
		// There is no end date, but 48 validity hours count from a first play just now, so the
		// title is still valid and must be listed.
		stored.getDownloadedInst().setStorageValidityEnd(null);
		stored.getDownloadedInst().setStorageValidityHours(48);
		stored.getDownloadedInst().setStartedPlaying(new Date());
		manager.writeDataToStorage(stored);

		openDrawer();
		tapText("Downloads");
		waitForText("Heruntergeladene Filme");
		assertTrue(texts().contains("Fuchs"));
	}

	@Test
	public void offlineModeShowsTheDownloadsPlaysOneFromItsFileAndIsLeftWithTheStoredPin() throws Exception {
		server.activateSubscription("demo@example.com");
		loginAsParentOnHomePage();
		downloadFilm("Der kleine Fuchs");
		File manifest = SrtlVideoDownloadManager.getInstance(controller.get()).getDownloadedFile("A-100");
		openDrawer();
		tapText("Profil wechseln");
		tap(R.id.profiles_offline_mode_switch);
		// Switching to offline mode starts a new activity; restartApp destroys the current one and
		// launches that intent.
		restartApp(shadowOf(controller.get()).getNextStartedActivity());
		waitForFragment("OfflineModeFragment");
		assertTrue(texts().toString(), texts().containsAll(Arrays.asList("Heruntergeladene Filme", "Fuchs")));
		// This request count is the baseline. Playing from the file must add no requests, as
		// checked after playback starts.
		int online = server.getRequests().size();

		tapText("Fuchs");
		waitForText("Ein junger Fuchs erkundet den Wald.");
		tap(R.id.asset_detail_video_holder_img);
		waitForText("Soll dieser Titel jetzt abgespielt werden? Nach dem ersten Abspielen steht Ihnen der Titel nur noch für 48 Stunden im Offline-Modus zur Verfügung.");
		tap(R.id.positive_button);
		// On each turn, deviceTurn applies the orientation the player requests and creates its
		// SurfaceView's surface, so playback can start.
		waitUntil("playing", () -> {
			deviceTurn();
			CompoundButton playPause = (CompoundButton) controller.get().findViewById(R.id.player_button_play_pause);
			return playPause != null && playPause.isChecked();
		});
		// the stored manifest names its tracks beside it, in the download's folder
		assertTrue(new String(Files.readAllBytes(manifest.toPath()), "UTF-8").contains("<BaseURL>video.png</BaseURL>"));
		// The track named in the manifest exists on disk next to it.
		assertTrue(new File(manifest.getParentFile(), "video.png").isFile());
		assertEquals(online, server.getRequests().size());
		// A down event and an up event 50 ms apart at (10, 10) make one tap on the player view.
		View video = view(R.id.root_player_inflate); // a tap on the picture shows the controls
		long t = SystemClock.uptimeMillis();
		video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		video.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		tap(R.id.playerButtonCollapse);
		// deviceTurn again, so the orientation change back is applied before the detail image
		// shows.
		waitUntil("player closed", () -> { deviceTurn(); return view(R.id.asset_detail_video_holder_img) != null; });
		controller.get().onBackPressed();
		waitForFragment("OfflineModeFragment");

		// If the relogin count is unchanged after leaving offline mode, no server login took
		// place.
		int relogins = server.getRelogins().size();
		tap(R.id.topbar_logout);
		waitForText("Möchten Sie den Offline-Modus verlassen?");
		tap(R.id.positive_button);
		// The wrong PIN 9999 keeps offline mode; 1234 is the PIN loginAs used for the profile.
		type(R.id.check_pin_edittext, "9999");
		tap(R.id.check_pin_send_button);
		waitForText("Die eingegebene PIN ist falsch.");
		assertTrue(MainActivity.isOfflineMode());
		type(R.id.check_pin_edittext, "1234");
		tap(R.id.check_pin_send_button);
		waitUntil("online again", () -> !MainActivity.isOfflineMode());
		assertEquals(relogins, server.getRelogins().size()); // the PIN was checked on the device
	}

	@Test
	public void aQueueStoppedByALostConnectionGoesOnWhenItIsBack() throws Exception {
		server.activateSubscription("demo@example.com");
		loginAsParentOnHomePage();
		startFilmDownload("Der kleine Fuchs");
		waitUntil("the first film's system downloads", () -> systemDownloads().getRequestCount() == 3);
		// Going back to the home page lets the second film be started from the drawer.
		controller.get().onBackPressed();
		startFilmDownload("Bärenstark");
		waitForText("Wird heruntergeladen");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		// The connection drops before the first film completes, so the queue finds no network when
		// it would move on to the second film.
		shadowOf(cm).setActiveNetworkInfo(null); // the connection is lost
		systemFinishesDownloads();
		// Three seconds of looper time give the app room to go on. No token for I-A-101 is
		// requested, and the film stays queued.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(0, requests("v4/getToken.ashx", "ass_id=I-A-101"));
		assertEquals(1, SrtlVideoDownloadManager.getInstance(controller.get()).getDownloadQueueSize());

		// The network info is restored and the connectivity broadcast is sent, as the system does
		// on reconnect.
		shadowOf(cm).setActiveNetworkInfo(wifi);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Six requests: the first film's three plus the second film's three.
		waitUntil("the second film's system downloads", () -> systemDownloads().getRequestCount() == 6);
		systemFinishesDownloads();
		waitForText("Heruntergeladen");
		assertTrue(SrtlVideoDownloadManager.getInstance(controller.get()).getDownloadedFile("A-101").isFile());
	}

	/** Downloads the film from the home page (phone) and plays the system's part until it is stored. */
	private void downloadFilm(String title) throws Exception {
		// Request counts add up across films, so the wait is for three more than before this call.
		// For a second film the count goes from 3 to 6.
		int before = systemDownloads().getRequestCount();
		startFilmDownload(title);
		waitUntil("the system's downloads", () -> systemDownloads().getRequestCount() == before + 3);
		systemFinishesDownloads();
		waitForText("Heruntergeladen");
	}

	/** From the home page (phone): the drawer's films, the title's detail, its download button, the dialog's download, the warning's confirmation. */
	private void startFilmDownload(String title) throws Exception {
		// Returns once the 48-hour warning is confirmed, without waiting for any request.
		openDrawer();
		tapText("Filme");
		waitForFragment("ServiceCategoryFragment");
		tapText(title);
		tap(R.id.asset_detail_download_btn);
		waitForText("Möchten Sie diesen Film herunterladen?");
		tap(R.id.download_info_download);
		waitForText("Dieser Titel ist nach dem ersten Anspielen leider nur noch 48 Stunden in Ihrem Offline-Modus verfügbar. Soll dieser Titel jetzt heruntergeladen werden?");
		tap(R.id.positive_button);
	}

	/** The device's storage has room (Robolectric's file system reports no free space by itself). */
	@Before
	public void storageHasRoom() {
		// Reports 100000 blocks with 50000 free and 50000 available for the app's external files
		// folder.
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 100000, 50000, 50000);
	}

	/**
	 * The shadow of the app's DownloadManager, which holds the requests the app made.
	 */
	private static ShadowDownloadManager systemDownloads() {
		return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
	}

	/** The system's part: its DownloadManager fetches each running request's file to the request's destination and marks it done. */
	private static void systemFinishesDownloads() throws Exception {
		DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		// Ids are collected first and only for unfinished requests, so a later call skips files
		// already finished. try-with-resources closes the cursor.
		List<Long> ids = new ArrayList<Long>();
		try (Cursor c = dm.query(new DownloadManager.Query())) {
			while (c.moveToNext())
				if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL)
					ids.add(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
		}
		for (long id : ids) {
			ShadowDownloadManager.ShadowRequest request = shadowOf(systemDownloads().getRequest(id));
			// The request's URI is opened directly, so the file gets the bytes that URI serves.
			try (InputStream in = new URL(request.getUri().toString()).openStream()) {
				File target = new File(request.getDestination().getPath());
				// The destination folder may not exist yet. Files.copy without options throws if
				// the target already exists.
				target.getParentFile().mkdirs();
				Files.copy(in, target.toPath());
				// Total size and bytes so far both equal the file length, so the download reads as
				// complete.
				request.setTotalSize(target.length());
				request.setBytesSoFar(target.length());
			}
			// The status is set last, once the file is in place.
			request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		}
	}
}
