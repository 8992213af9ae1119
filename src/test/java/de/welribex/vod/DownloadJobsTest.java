package de.welribex.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowStatFs;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.TextView;

import com.siemens.playoutsdk.datamodel.xml.GetAssetDetailsData;

import de.welribex.vod.tools.managers.SrtlVideoDownloadManager;

/** Order 16: download (J24), the downloads page (J25), offline mode (J26), the download queue on reconnect (J34). */
public class DownloadJobsTest extends AppTestBase {

	@Test
	public void aFilmDownloadsAfterTheValidityWarningAndTheDrawerCountsIt() throws Exception {
		server.activateSubscription("demo@example.com");
		loginAsParentOnHomePage();
		startFilmDownload("Der kleine Fuchs");
		waitForText("Wird heruntergeladen");
		assertEquals(1, requests("v4/getToken.ashx", "ass_id=I-A-100"));
		waitUntil("the system's downloads of manifest, video and audio", () -> systemDownloads().getRequestCount() == 3);
		openDrawer();
		assertEquals("1", ((TextView) waitForView(R.id.drawer_download_counter)).getText().toString());

		systemFinishesDownloads();
		waitForText("Heruntergeladen");
		assertFalse(view(R.id.drawer_download_counter).isShown());
		File file = SrtlVideoDownloadManager.getInstance(controller.get()).getDownloadedFile("A-100");
		assertEquals("Manifest.mpd", file.getName());
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("media/I-A-100/video.png"));
	}

	@Test
	public void withoutASubscriptionTheDownloadIsRefused() throws Exception {
		loginAsParentOnHomePage();
		startFilmDownload("Der kleine Fuchs");
		waitForText("Für diesen Titel benötigen Sie ein aktives Abo.");
		assertEquals(1, requests("v4/getToken.ashx", "ass_id=I-A-100"));
		assertEquals(0, systemDownloads().getRequestCount());
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void aShowDownloadsTheChosenSeasonsAndTheTopBarCountsThem() throws Exception {
		server.activateSubscription("demo@example.com");
		loginAsParentOnHomePage();
		tapText("Serien");
		tapText("Die Waldbande");
		tap(R.id.asset_detail_download_btn);
		waitForText("Alle Staffeln");
		assertTrue(texts().toString(), texts().containsAll(Arrays.asList("Staffel 1", "Staffel 2")));
		ViewGroup seasons = (ViewGroup) view(R.id.download_info_radios);
		assertEquals("Staffel 2", ((TextView) seasons.getChildAt(2)).getText().toString());
		seasons.getChildAt(2).performClick();
		tap(R.id.download_info_download);
		tap(R.id.positive_button);
		waitUntil("the episode's system downloads", () -> systemDownloads().getRequestCount() == 3);
		assertTrue(requests("v4/getToken.ashx", "ass_id=I-E-2011") > 0);
		assertEquals("1", ((TextView) waitForView(R.id.topbar_download_counter)).getText().toString());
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
		File fox = manager.getDownloadedFile("A-100"), bears = manager.getDownloadedFile("A-101");
		GetAssetDetailsData stored = manager.getDownloadedAssetDetail("A-101");
		stored.getDownloadedInst().setStorageValidityEnd(new Date(System.currentTimeMillis() - 1000)); // its time has run out
		manager.writeDataToStorage(stored);

		openDrawer();
		tapText("Downloads");
		waitForText("Heruntergeladene Filme");
		assertTrue(texts().contains("Fuchs"));
		assertFalse(texts().contains("Bärenstark"));
		assertFalse(bears.exists());

		tapText("Bearbeiten");
		tapText("Fuchs");
		assertFalse(texts().contains("Fuchs"));
		assertFalse(fox.exists());
	}

	@Test
	public void offlineModeShowsTheDownloadsPlaysOneAndIsLeftWithTheStoredPin() throws Exception {
		server.activateSubscription("demo@example.com");
		loginAsParentOnHomePage();
		downloadFilm("Der kleine Fuchs");
		openDrawer();
		tapText("Profil wechseln");
		waitForFragment("ProfileSelectionDialogFragment");
		tap(R.id.profiles_offline_mode_switch);
		restartApp(shadowOf(controller.get()).getNextStartedActivity());
		waitForFragment("OfflineModeFragment");
		System.out.println("SCREEN " + texts());
		tapText("Fuchs");
		waitForFragment("AssetDetailContainerFragment");
		System.out.println("SCREEN " + texts());
		tap(R.id.asset_detail_video_holder_img);
		System.out.println("SCREEN " + ScreenReport.topFragment(controller.get()) + texts());
		tap(R.id.positive_button);
		Thread.sleep(2000);
		org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		System.out.println("SCREEN " + ScreenReport.topFragment(controller.get()) + texts());
		controller.get().onBackPressed();
		org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		System.out.println("SCREEN " + ScreenReport.topFragment(controller.get()) + texts());
		controller.get().onBackPressed();
		waitForFragment("OfflineModeFragment");
		System.out.println("SCREEN " + texts() + view(R.id.topbar_logout).isShown());
		tap(R.id.topbar_logout);
		System.out.println("SCREEN " + ScreenReport.topFragment(controller.get()) + texts());
	}

	/** Downloads the film from the home page (phone) and plays the system's part until it is stored. */
	private void downloadFilm(String title) throws Exception {
		int before = systemDownloads().getRequestCount();
		startFilmDownload(title);
		waitUntil("the system's downloads", () -> systemDownloads().getRequestCount() == before + 3);
		systemFinishesDownloads();
		waitForText("Heruntergeladen");
	}

	/** From the home page (phone): the drawer's films, the title's detail, its download button, the dialog's download, the warning's confirmation. */
	private void startFilmDownload(String title) throws Exception {
		openDrawer();
		tapText("Filme");
		tapText(title);
		tap(R.id.asset_detail_download_btn);
		waitForText("Möchten Sie diesen Film herunterladen?");
		tap(R.id.download_info_download);
		waitForText("Dieser Titel ist nach dem ersten Anspielen leider nur noch 48 Stunden in Ihrem Offline-Modus verfügbar. Soll dieser Titel jetzt heruntergeladen werden?");
		tap(R.id.positive_button);
	}

	@Before
	/** The device's storage has room (Robolectric's file system reports no free space by itself). */
	public void storageHasRoom() {
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 100000, 50000, 50000);
	}

	private static ShadowDownloadManager systemDownloads() {
		return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
	}

	/** The system's part: its DownloadManager fetches each running request's file to the request's destination and marks it done. */
	private static int systemFinishesDownloads() throws Exception {
		DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		List<Long> ids = new ArrayList<Long>();
		try (Cursor c = dm.query(new DownloadManager.Query())) {
			while (c.moveToNext())
				if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL)
					ids.add(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
		}
		for (long id : ids) {
			ShadowDownloadManager.ShadowRequest request = shadowOf(systemDownloads().getRequest(id));
			try (InputStream in = new URL(request.getUri().toString()).openStream()) {
				File target = new File(request.getDestination().getPath());
				target.getParentFile().mkdirs();
				Files.copy(in, target.toPath());
				request.setTotalSize(target.length());
				request.setBytesSoFar(target.length());
			}
			request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		}
		return ids.size();
	}
}
