/*
 * Tests VideoDownloadManager through a subclass whose platform hooks are replaced by no-ops or by
 * flags and counters, with errors collected from the callback. setUp clears DownloadQueue's static
 * singleton by reflection, so each test starts from storage rather than from a queue a previous
 * test left in memory, then creates the manager and binds it to a user. asset builds minimal
 * downloadable details, and stored writes one as already downloaded, with its validity data. The
 * tests cover queue persistence across a restart, free-space rejection, waiting for the network,
 * expiry cleanup and restoring a file name.
 */
package siemens.wvlib.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.assets.AssetInstanceItem;
import com.siemens.playoutsdk.datamodel.contentband.Tile;
import com.siemens.playoutsdk.datamodel.vod.VideoItem;
import com.siemens.playoutsdk.datamodel.xml.GetAssetDetailsData;
import com.siemens.playoutsdk.player.WidevineDRMValues;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/** The engine's own rules: queue persistence, free space, expiry, file names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoDownloadManagerTest {

	/**
	 * offline drives isOfflineMode, waitsForNetwork counts setConnectivityListener calls, and
	 * errors collects each reported error in order.
	 */
	static class TestManager extends VideoDownloadManager {
		boolean offline;
		int waitsForNetwork;
		final ArrayList<ErrorState> errors = new ArrayList<ErrorState>();

		TestManager() {
			// Replaces the inherited static instance with this object before setup runs.
			instance = this;
			checkSetup(RuntimeEnvironment.getApplication());
			addCallbackListener(new DownloadsCallback() {
				public void onDownloadProgressUpdate(String dataId, int p) {}
				public void onDownloadError(ErrorState es) { errors.add(es); }
				public void onDownloadQueueChanged(int waiting, Tile t, boolean leave) {}
				public void onDataDownloaded(String dataId) {}
			});
		}

		/**
		 * The download path used throughout comes from this relative directory.
		 */
		protected String getDownloadDirectory() { return "Movies/test"; }
		protected Tile getTile(GetAssetDetailsData gadd) { return null; }
		public void showStorageLocked() {}
		protected GetAssetDetailsData getAssetDetailsData(String id, boolean isShow) { return null; }
		protected boolean isOfflineMode() { return offline; }
		protected void showNotificationErr24() {}
		protected void showNotificationErr12() {}
		protected void showNotificationNotf80() {}
		protected void showNotificationGeneral(ResponseItem r, Resources res) {}
		/**
		 * Counting calls shows whether a queued download waits for connectivity.
		 */
		protected void setConnectivityListener() { waitsForNetwork++; }
	}

	private TestManager manager;

	@Before
	public void setUp() throws Exception {
		// Clears the private static field through reflection, so the next manager gets a fresh
		// queue.
		Field queue = DownloadQueue.class.getDeclaredField("instance");
		queue.setAccessible(true);
		queue.set(null, null);
		manager = new TestManager();
		// userFolder expects this user id's folder to be named "user_1".
		manager.handleUserData(RuntimeEnvironment.getApplication(), "user/1", null);
	}

	/**
	 * One vod asset with one video and one instance that allows download. The size is set as a
	 * string, and the set of download profiles is empty.
	 */
	static GetAssetDetailsData asset(String id, long size) {
		AssetInstanceItem inst = new AssetInstanceItem();
		inst.setDownloadAllowed(true);
		inst.setFileSize("" + size);
		VideoItem video = new VideoItem();
		video.setId(id);
		video.setDownloadProfiles(new HashSet<String>());
		video.getInsts().add(inst);
		GetAssetDetailsData gadd = new GetAssetDetailsData();
		gadd.setType("vod");
		ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
		videos.add(video);
		gadd.setVideos(videos);
		return gadd;
	}

	/** Stores asset id as downloaded to file, valid until end, first played at started. */
	private void stored(String id, File file, Date end, int hours, Date started) throws Exception {
		// Only the folder is created here; the tests create the file itself when they need it.
		file.getParentFile().mkdirs();
		GetAssetDetailsData gadd = asset(id, 10);
		AssetInstanceItem inst = gadd.getDownloadInst();
		WidevineDRMValues drm = new WidevineDRMValues();
		drm.LOCAL_FILE = file.getAbsolutePath();
		inst.setWVDRMValues(drm);
		inst.setStorageValidityEnd(end);
		inst.setStorageValidityHours(hours);
		inst.setStartedPlaying(started);
		// The details, including the DRM values with the local path, are saved as a downloaded
		// asset.
		manager.writeDataToStorage(gadd);
	}

	private File userFolder() {
		return new File(manager.getDownloadPath(), "user_1");
	}

	@Test
	public void queuedDownloadsSurviveARestartWithTheirDetails() throws Exception {
		// Offline, so the downloads only queue up.
		manager.offline = true;
		manager.download(asset("A-1", 500));
		manager.download(asset("A-2", 700));
		// A duplicate id must not add a second queue entry.
		manager.download(asset("A-1", 500));

		Field queue = DownloadQueue.class.getDeclaredField("instance");
		queue.setAccessible(true);
		queue.set(null, null);
		// A new manager after the singleton reset has to read the queue back from storage.
		TestManager restarted = new TestManager();

		assertEquals(2, restarted.getDownloadQueueSize());
		long bytes = 0;
		for (GetAssetDetailsData d : restarted.getQueuedDownloads()) {
			bytes += d.getDownloadInst().getFileSize();
		}
		// The file sizes survive the restart: 500 + 700 = 1200.
		assertEquals(1200, bytes);
		assertTrue(restarted.isInDownloadQueue("A-2"));
		assertFalse(restarted.isAlreadyDownloaded("A-2"));
	}

	@Test
	public void aDownloadLargerThanTheFreeSpaceIsDroppedAndOneThatFitsWaitsForTheNetwork() {
		// One available block of Robolectric's 4096-byte blocks gives 4096 bytes of free space.
		ShadowStatFs.registerStats(manager.getDownloadPath(), 100, 10, 1);
		assertEquals(4096L, (long) manager.getAvailableSpace());

		// 5000 bytes exceeds 4096, so the asset is refused with NOT_ENOUGH_SPACE, nothing is
		// queued and no details are stored.
		manager.download(asset("BIG", 5000));
		assertEquals(VideoDownloadManager.ErrorState.NOT_ENOUGH_SPACE, manager.errors.get(0));
		assertEquals(0, manager.getDownloadQueueSize());
		assertNull(manager.getDownloadedAssetDetail("BIG"));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network.
		shadowOf(cm).setActiveNetworkInfo(null);
		manager.download(asset("SMALL", 3000));
		manager.download(asset("OTHER", 3000));
		// Each 3000-byte asset fits the free space on its own, so both are queued.
		assertEquals(2, manager.getDownloadQueueSize());
		// Two queued downloads set the connectivity listener only once.
		assertEquals(1, manager.waitsForNetwork);
		// No new error beyond the earlier space error.
		assertEquals(1, manager.errors.size());
	}

	@Test
	public void expiredDownloadsAreDeletedWithTheirFiles() throws Exception {
		long now = System.currentTimeMillis();
		File valid = new File(userFolder(), "V.mp4");
		File expired = new File(userFolder(), "E.mp4");
		File playedLong = new File(userFolder(), "P.mp4");
		// Valid: ends in an hour, and was first played one hour into a 48-hour window.
		stored("V", valid, new Date(now + 3600000L), 48, new Date(now - 3600000L));
		// Expired: the end was a second ago.
		stored("E", expired, new Date(now - 1000), 0, null);
		// The end is 100 hours away, but play started 49 hours ago against a 48-hour window, so it
		// expires as well.
		stored("P", playedLong, new Date(now + 3600000L * 100), 48, new Date(now - 3600000L * 49));
		// The files exist before the scan, so the check below shows the scan deleting them.
		valid.createNewFile();
		expired.createNewFile();
		playedLong.createNewFile();

		// Reading the list also removes the expired entries and their files.
		ArrayList<GetAssetDetailsData> left = manager.getDownloadedAssets();

		assertEquals(1, left.size());
		assertEquals("V", left.get(0).getVideoItem().getId());
		assertTrue(valid.exists());
		assertFalse(expired.exists());
		assertFalse(playedLong.exists());
		assertNull(manager.getDownloadedAssetDetail("E"));
	}

	@Test
	public void aFileTheSystemSavedUnderACopyNameGetsItsExpectedNameBack() throws Exception {
		File expected = new File(userFolder(), "M-7.mp4");
		// The stored path names "M-7.mp4", but no file exists yet, so no downloaded file is found.
		stored("M-7", expected, new Date(System.currentTimeMillis() + 3600000L), 0, null);
		assertNull(manager.getDownloadedFile("M-7"));
		// A file with the "-1" copy suffix stands where the expected file should be.
		new File(userFolder(), "M-7-1.mp4").createNewFile();

		manager.fixFileNames();

		// After fixFileNames, the stored path is the expected name again and the copy name is
		// gone.
		assertEquals(expected.getAbsolutePath(), manager.getStoredFilePath("M-7"));
		assertFalse(new File(userFolder(), "M-7-1.mp4").exists());
	}
}
