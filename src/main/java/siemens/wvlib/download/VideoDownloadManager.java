package siemens.wvlib.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.support.v4.app.FragmentActivity;
import android.text.format.Formatter;

import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.GenericInterface;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.ParamItem;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.assets.AssetInstanceItem;
import com.siemens.playoutsdk.datamodel.contentband.Tile;
import com.siemens.playoutsdk.datamodel.vod.EpisodeItem;
import com.siemens.playoutsdk.datamodel.vod.SeasonItem;
import com.siemens.playoutsdk.datamodel.vod.VideoItem;
import com.siemens.playoutsdk.datamodel.xml.CommonResponseData;
import com.siemens.playoutsdk.datamodel.xml.GetAssetDetailsData;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
import com.siemens.playoutsdk.player.Player;
import com.siemens.playoutsdk.player.WidevineDRMValues;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.regex.Pattern;

/**
 * Offline downloads of the logged-in user. Asset ids wait in the persistent DownloadQueue, their
 * details are stored beside it (one file per id and user), and the head of the queue is fetched by
 * the system DownloadManager from the stream URL that getToken returns: one file with
 * DownloaderVideoFile, or manifest, video and audio with DownloaderDashFile for a DASH URL. A
 * finished download keeps its details, with the local file in the download instance's DRM values,
 * until it expires or is deleted. The application subclass supplies the directory, the dialogs,
 * the asset details and the tiles.
 */
public abstract class VideoDownloadManager {

	private static final String TAG = VideoDownloadManager.class.getSimpleName();

	// Below the app's private files: the details of each user, the last user and the mobile setting.
	private static final String DATA_DIR = "dwnldata";
	private static final String DATA_SUFFIX = ".srtl";
	private static final String USER_FILE = "dwnuser.srtl";
	private static final String MOBILE_FILE = "mobiledwnloads.srtl";

	/**
	 * File name of the manifest inside a DASH download's target folder; the stored local file
	 * points to it.
	 */
	private static final String DASH_MANIFEST = "Manifest.mpd";

	/** Hours a title stays after its first play when its download profile is limited. */
	private static final int LIMITED_VALIDITY_HOURS = 48;
	/** Days a finished download is kept. */
	private static final int VALIDITY_DAYS = 30;

	/**
	 * The system DownloadManager is polled once a second while a download runs.
	 */
	private static final long POLL_INTERVAL_MS = 1000;

	protected static VideoDownloadManager instance = null;

	protected Context mContext = null;
	protected DownloadQueue mDownloadQueue = null;

	private final ArrayList<DownloadsCallback> mCallbacks = new ArrayList<DownloadsCallback>();
	private Handler mHandler = null;
	private String mUserId = null;
	private boolean mMobileDownloads = false;

	// The download being fetched: its id from the start on, its target and file once enqueued.
	private String mRunningId = null;
	private File mRunningTarget = null;
	private String mRunningLocalFile = null;
	private WidevineDRMValues mRunningDrm = null;
	private int mLastProgress = -1;
	private boolean mPolling = false;
	private boolean mWaitingForNetwork = false;
	/** Raised whenever a download stops, so a start still preparing in the background is dropped. */
	private int mGeneration = 0;

	private final Runnable mPoll = new Runnable() {
		@Override
		public void run() {
			// Cleared before the check so that checkRunningDownload can schedule the next round.
			mPolling = false;
			checkRunningDownload();
		}
	};

	protected VideoDownloadManager() {
	}

	/**
	 * Binds the singleton to the application context on the first call and loads the last user and
	 * the mobile setting; later calls change nothing.
	 */
	public static void checkSetup(Context context) {
		// Does nothing until a subclass has set instance, and does nothing once it is bound: only
		// the first call with an instance counts.
		if (instance == null || instance.mContext != null)
			return;

		// Holds the application context, so the singleton keeps no activity alive.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		instance.mContext = app;
		instance.mHandler = new Handler(Looper.getMainLooper());
		instance.mDownloadQueue = DownloadQueue.getInstance(app);
		Object user = loadDataFromStorage(app, USER_FILE);
		// A missing or unreadable user file leaves no user, so the next handleUserData counts as a
		// first login and clears nothing.
		instance.mUserId = user instanceof String ? (String) user : null;
		instance.mMobileDownloads = Boolean.TRUE.equals(loadDataFromStorage(app, MOBILE_FILE));
	}

	// 
	// HOOKS of the application
	// 

	/** Download directory, relative to the app's external files directory. */
	protected abstract String getDownloadDirectory();

	/** Tile for a queued asset, or null. */
	protected abstract Tile getTile(GetAssetDetailsData gadd);

	public abstract void showStorageLocked();

	/** Loads asset details from the backend (isShow: a season of a show); called off the main thread. */
	protected abstract GetAssetDetailsData getAssetDetailsData(String showId, boolean isShow);

	protected abstract boolean isOfflineMode();

	protected abstract void showNotificationErr24();

	protected abstract void showNotificationErr12();

	protected abstract void showNotificationNotf80();

	protected abstract void showNotificationGeneral(ResponseItem r, Resources res);

	/** Restarts the queue once the network is back. */
	protected abstract void setConnectivityListener();

	/** Tells the listeners how many downloads wait; t is the tile of a newly queued asset. */
	protected void onDownloadQueueChanged(Tile t, boolean shouldRemove) {
		// Iterates over a copy so listeners may add or remove themselves while being called.
		for (DownloadsCallback cb : new ArrayList<DownloadsCallback>(mCallbacks)) {
			cb.onDownloadQueueChanged(getDownloadQueueSize(), t, shouldRemove);
		}
	}

	// 
	// LISTENERS
	// 
	public void addCallbackListener(DownloadsCallback cb) {
		if (cb != null && !mCallbacks.contains(cb))
			mCallbacks.add(cb);
	}

	public void removeCallbackListener(DownloadsCallback cb) {
		mCallbacks.remove(cb);
	}

	private void notifyError(ErrorState es) {
		Logger.d(TAG, "download error: " + es);
		for (DownloadsCallback cb : new ArrayList<DownloadsCallback>(mCallbacks)) {
			cb.onDownloadError(es);
		}
	}

	// 
	// USER & SETTINGS
	// 

	/**
	 * Makes userId the owner of downloads and queue. When another user logs in, the running
	 * download stops and the previous user's queue is dropped; his finished downloads stay in his
	 * folder.
	 */
	public void handleUserData(Context context, String userId, FragmentActivity activity) {
		// A null user is stored as "", so a later null compares equal and changes nothing.
		String user = userId == null ? "" : userId;
		if (user.equals(mUserId))
			return;

		// Only when a previous user is known; the first user after installation takes over the
		// queue as it is.
		if (mUserId != null) {
			stopDownloadNow();
			// Must run before mUserId changes: deleteData resolves the files below the current
			// user's folder.
			for (String id : mDownloadQueue.getQueueList()) {
				deleteData(id);
			}
			DownloadQueue.clear(mContext);
			onDownloadQueueChanged(null, true);
		}
		mUserId = user;
		writeToStorage(context, USER_FILE, user);
	}

	public boolean isMobileDownloads() {
		return mMobileDownloads;
	}

	/** Applies to downloads started from now on; stored for TokenManager too. */
	public void setMobileDownloads(boolean allowed) {
		mMobileDownloads = allowed;
		writeToStorage(mContext, MOBILE_FILE, Boolean.valueOf(allowed));
	}

	// 
	// STORAGE
	// 

	/** The download directory, created if missing; null when the storage can't be written. */
	public String getDownloadPath() {
		// Null when external storage is not available.
		File base = mContext.getExternalFilesDir(null);
		if (base == null)
			return null;
		File dir = new File(base, getDownloadDirectory());
		// The directory has to exist (or be created) and be writable; otherwise callers see locked
		// storage.
		if ((dir.isDirectory() || dir.mkdirs()) && dir.canWrite())
			return dir.getAbsolutePath();
		return null;
	}

	private File getUserFolder() {
		String path = getDownloadPath();
		if (path == null)
			return null;
		File dir = new File(path, safeName(mUserId));
		return dir.isDirectory() || dir.mkdirs() ? dir : null;
	}

	public Long getAvailableSpace() {
		String path = getDownloadPath();
		// No download path counts as 0 free bytes, so hasSpaceFor fails for any size of 0 or more.
		return path == null ? 0L : new StatFs(path).getAvailableBytes();
	}

	public String getAvailableSpaceParsed() {
		return Formatter.formatFileSize(mContext, getAvailableSpace());
	}

	/** A download must leave space: the free bytes have to exceed its size. */
	private boolean hasSpaceFor(long bytes) {
		// Strict: 500 MB free is not enough for a 500 MB file.
		return getAvailableSpace() > bytes;
	}

	/** Ids and user ids name files: anything but letters, digits, '.', '_' and '-' becomes '_'. */
	private static String safeName(String s) {
		// Example: "a/b c" becomes "a_b_c", and null or "" becomes "_". Ids that differ only in
		// replaced characters share a file name.
		return s == null || s.isEmpty() ? "_" : s.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	public static void ensurePathExists(Context context, File path) throws DownloadFailedException {
		if (!path.isDirectory() && !path.mkdirs())
			throw new DownloadFailedException(DownloadFailedException.DIRECTORY_CREATE_FAILED);
	}

	/** Reads an object stored with the given name below the app's private files, or null. */
	public static Object loadDataFromStorage(Context context, String fileName) {
		return readObject(new File(context.getFilesDir(), fileName));
	}

	/**
	 * A missing file, an unreadable one or one holding an unknown class gives null; the failure is
	 * logged, never thrown.
	 */
	private static Object readObject(File f) {
		if (!f.isFile())
			return null;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			Logger.e(TAG, "can't read " + f, e);
			return null;
		}
	}

	private static void writeToStorage(Context context, String fileName, Object data) {
		File f = new File(context.getFilesDir(), fileName);
		// Creates the folders below dwnldata for a user's first details file.
		f.getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
			out.writeObject(data);
		} catch (IOException e) {
			Logger.e(TAG, "can't write " + f, e);
		}
	}

	private String dataName(String id) {
		// Example: user "u1" and id "42" give "dwnldata/u1/42.srtl" below the app's files
		// directory.
		return DATA_DIR + File.separator + safeName(mUserId) + File.separator + safeName(id) + DATA_SUFFIX;
	}

	/** Stores the details of a queued or downloaded asset (e.g. its first play). */
	public void writeDataToStorage(GetAssetDetailsData gadd) {
		writeToStorage(mContext, dataName(gadd.getVideoItem().getId()), gadd);
	}

	private GetAssetDetailsData readData(String id) {
		Object o = id == null ? null : loadDataFromStorage(mContext, dataName(id));
		return o instanceof GetAssetDetailsData ? (GetAssetDetailsData) o : null;
	}

	/** All stored details of the user: queued and downloaded assets, their shows and seasons. */
	private ArrayList<GetAssetDetailsData> readAllData() {
		ArrayList<GetAssetDetailsData> list = new ArrayList<GetAssetDetailsData>();
		File[] files = new File(mContext.getFilesDir(), DATA_DIR + File.separator + safeName(mUserId)).listFiles();
		if (files == null)
			return list;
		// Sorted by file name so the lists come out in a stable order.
		Arrays.sort(files);
		for (File f : files) {
			Object o = readObject(f);
			// Entries without a video item are skipped because every caller dereferences it.
			if (o instanceof GetAssetDetailsData && ((GetAssetDetailsData) o).getVideoItem() != null)
				list.add((GetAssetDetailsData) o);
		}
		return list;
	}

	private void deleteData(String id) {
		new File(mContext.getFilesDir(), dataName(id)).delete();
	}

	/** Deletes the media of id: the file "id" or "id.ext", or the DASH folder "id". */
	private void deleteMedia(String id) {
		File dir = getUserFolder();
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null)
			return;
		String base = safeName(id);
		for (File f : files) {
			// Matches "42" and "42.mp4" for id 42, but not "420.mp4".
			if (f.getName().equals(base) || f.getName().startsWith(base + "."))
				deleteRecursive(f);
		}
	}

	/**
	 * Children go first because a directory can only be deleted once it is empty.
	 */
	private static void deleteRecursive(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteRecursive(c);
			}
		}
		f.delete();
	}

	/** Deletes a downloaded or queued asset with its files and details. */
	public static void deleteFile(String id) {
		if (instance == null || instance.mContext == null || id == null)
			return;
		// Stops a running download and removes its system downloads before the files go. A null
		// error state reports nothing.
		instance.cancelDownloadWithError(id, null);
		// Read before deleteData removes it; the show id is needed afterwards.
		GetAssetDetailsData gadd = instance.readData(id);
		instance.deleteMedia(id);
		instance.deleteData(id);
		if (gadd != null && gadd.getTypeInt() == GenericInterface.VOD_SHOW_EPISODE)
			instance.removeShowIfEmpty(gadd.getVideoItem().getShowID());
	}

	/** Drops the details of a show and its seasons once none of its episodes is stored. */
	private void removeShowIfEmpty(String showId) {
		if (showId == null)
			return;
		for (GetAssetDetailsData d : readAllData()) {
			// Any stored episode of the show, downloaded or queued, keeps the show.
			if (d.getTypeInt() == GenericInterface.VOD_SHOW_EPISODE && showId.equals(d.getVideoItem().getShowID()))
				return;
		}
		// The season ids come from the show's details, so they are read before those details are
		// deleted.
		for (String seasonId : seasonIds(readData(showId))) {
			deleteData(seasonId);
		}
		deleteData(showId);
	}

	/**
	 * Gives files that the system saved under a de-duplicated name ("id-1.mp4") the name their
	 * details expect ("id.mp4").
	 */
	public void fixFileNames() {
		for (GetAssetDetailsData d : readAllData()) {
			AssetInstanceItem inst = d.getDownloadedInst();
			if (inst != null)
				fixFileName(new File(inst.getWVDRMValues().LOCAL_FILE));
		}
	}

	private static void fixFileName(File expected) {
		File[] files = expected.getParentFile() == null ? null : expected.getParentFile().listFiles();
		// Nothing to do when the expected file is there, or when its folder cannot be listed.
		if (expected.exists() || files == null)
			return;
		String name = expected.getName();
		int dot = name.lastIndexOf('.');
		String stem = dot < 0 ? name : name.substring(0, dot);
		String ext = dot < 0 ? "" : name.substring(dot);
		// Example: for "42.mp4" it matches "42-1.mp4" or "42-12.mp4". The stem and extension are
		// quoted so their dots are literal. The first match that renames successfully wins.
		Pattern copy = Pattern.compile(Pattern.quote(stem) + "-\\d+" + Pattern.quote(ext));
		for (File f : files) {
			if (copy.matcher(f.getName()).matches() && f.renameTo(expected)) {
				Logger.d(TAG, "fixFileName, " + f + " -> " + expected);
				return;
			}
		}
	}

	/** End of a download's validity in ms: hours after its first play, else its end date; 0 if none. */
	private static long getValidUntil(AssetInstanceItem inst) {
		// Once played, the hours limit wins over the end date. Example: first play at T with 48
		// hours gives T + 172,800,000 ms. With neither value set the result is 0, which
		// removeExpiredDownloads treats as expired.
		if (inst.getStorageValidityHours() > 0 && inst.getStartedPlaying() != null)
			return inst.getStartedPlaying().getTime() + inst.getStorageValidityHours() * 3600000L;
		return inst.getStorageValidityEnd() != null ? inst.getStorageValidityEnd().getTime() : 0;
	}

	private void removeExpiredDownloads() {
		long now = System.currentTimeMillis();
		for (GetAssetDetailsData d : readAllData()) {
			AssetInstanceItem inst = d.getDownloadedInst();
			// Only finished downloads expire; queued assets have no downloaded instance.
			if (inst != null && getValidUntil(inst) < now) {
				Logger.d(TAG, "expired, delete " + d.getVideoItem().getId());
				deleteFile(d.getVideoItem().getId());
			}
		}
	}

	// 
	// QUERIES
	// 

	/** Downloaded movies and audio books, and the shows with downloaded episodes; expired ones are deleted first. */
	public ArrayList<GetAssetDetailsData> getDownloadedAssets() {
		removeExpiredDownloads();
		ArrayList<GetAssetDetailsData> all = readAllData();
		ArrayList<GetAssetDetailsData> result = new ArrayList<GetAssetDetailsData>();
		for (GetAssetDetailsData d : all) {
			int type = d.getTypeInt();
			// A show is listed while it has downloaded episodes. Seasons and episodes never appear
			// on their own, and any other type needs a downloaded instance.
			if (type == GenericInterface.VOD_SHOW ? !episodesOf(all, d.getVideoItem().getId()).isEmpty()
					: type != GenericInterface.VOD_SHOW_SEASON && type != GenericInterface.VOD_SHOW_EPISODE && d.getDownloadedInst() != null)
				result.add(d);
		}
		return result;
	}

	/** Stored details of an asset, show, season or episode, downloaded or queued; null if none. */
	public GetAssetDetailsData getDownloadedAssetDetail(String id) {
		return readData(id);
	}

	private static ArrayList<GetAssetDetailsData> episodesOf(ArrayList<GetAssetDetailsData> all, String showId) {
		ArrayList<GetAssetDetailsData> result = new ArrayList<GetAssetDetailsData>();
		for (GetAssetDetailsData d : all) {
			// A null show id matches no episode.
			if (d.getTypeInt() == GenericInterface.VOD_SHOW_EPISODE && showId != null && showId.equals(d.getVideoItem().getShowID())
					&& d.getDownloadedInst() != null)
				result.add(d);
		}
		return result;
	}

	public ArrayList<GetAssetDetailsData> getDownloadedEpisodesDataForShow(String showId) {
		return episodesOf(readAllData(), showId);
	}

	private static ArrayList<String> seasonIds(GetAssetDetailsData show) {
		ArrayList<String> ids = new ArrayList<String>();
		if (show != null && show.getVideoItem().getSeasons() != null) {
			for (SeasonItem s : show.getVideoItem().getSeasons()) {
				ids.add(s.getId());
			}
		}
		return ids;
	}

	/** The show's seasons, in its order, that have downloaded episodes, each with only those episodes. */
	public ArrayList<VideoItem> getDownloadedSeriesForShow(String showId) {
		HashSet<String> downloaded = new HashSet<String>();
		for (GetAssetDetailsData ep : getDownloadedEpisodesDataForShow(showId)) {
			downloaded.add(ep.getVideoItem().getId());
		}
		ArrayList<VideoItem> result = new ArrayList<VideoItem>();
		// Seasons come in the order of the show's season list; a season without stored details is
		// skipped.
		for (String seasonId : seasonIds(readData(showId))) {
			GetAssetDetailsData season = readData(seasonId);
			if (season == null || season.getVideoItem().getEpisodes() == null)
				continue;
			ArrayList<EpisodeItem> episodes = new ArrayList<EpisodeItem>();
			for (EpisodeItem ep : season.getVideoItem().getEpisodes()) {
				if (downloaded.contains(ep.getId()))
					episodes.add(ep);
			}
			if (!episodes.isEmpty()) {
				// Alters only the copy just read; the stored season keeps all its episodes.
				season.getVideoItem().setEpisodes(episodes);
				result.add(season.getVideoItem());
			}
		}
		return result;
	}

	/** Downloaded episodes of the show's season at position seasonNum of its season list. */
	public ArrayList<VideoItem> getDownloadedEpisodesForShowAndSeasonNum(String showId, int seasonNum) {
		ArrayList<VideoItem> result = new ArrayList<VideoItem>();
		ArrayList<String> seasons = seasonIds(readData(showId));
		// seasonNum is an index into the show's season list, not a season number; out of range
		// gives an empty list.
		if (seasonNum < 0 || seasonNum >= seasons.size())
			return result;
		for (GetAssetDetailsData ep : getDownloadedEpisodesDataForShow(showId)) {
			if (seasons.get(seasonNum).equals(ep.getVideoItem().getSeasonID()))
				result.add(ep.getVideoItem());
		}
		return result;
	}

	/** Details of the queued assets, head first. */
	public ArrayList<GetAssetDetailsData> getQueuedDownloads() {
		ArrayList<GetAssetDetailsData> result = new ArrayList<GetAssetDetailsData>();
		for (String id : mDownloadQueue.getQueueList()) {
			GetAssetDetailsData d = readData(id);
			if (d != null)
				result.add(d);
		}
		return result;
	}

	public int getDownloadQueueSize() {
		return mDownloadQueue.getSize();
	}

	public ArrayList<GetAssetDetailsData> getDownloadingEpisodesForShow(String showId) {
		ArrayList<GetAssetDetailsData> result = new ArrayList<GetAssetDetailsData>();
		for (GetAssetDetailsData d : getQueuedDownloads()) {
			if (showId != null && showId.equals(d.getVideoItem().getShowID()))
				result.add(d);
		}
		return result;
	}

	/** An asset counts when its file is stored; a season when all its episodes are, a show when all its seasons are. */
	public boolean isAlreadyDownloaded(String id) {
		GetAssetDetailsData d = readData(id);
		if (d == null)
			return false;
		// Recursive: a show counts through its seasons, a season through its episodes.
		ArrayList<String> parts = new ArrayList<String>();
		if (d.getTypeInt() == GenericInterface.VOD_SHOW) {
			parts = seasonIds(d);
		} else if (d.getTypeInt() == GenericInterface.VOD_SHOW_SEASON && d.getVideoItem().getEpisodes() != null) {
			for (EpisodeItem ep : d.getVideoItem().getEpisodes()) {
				parts.add(ep.getId());
			}
		} else {
			return d.getDownloadedInst() != null;
		}
		for (String part : parts) {
			if (!isAlreadyDownloaded(part))
				return false;
		}
		// A show or season with no seasons or episodes counts as not downloaded.
		return !parts.isEmpty();
	}

	public boolean isAlreadyDownloaded(GetAssetDetailsData gadd) {
		return gadd != null && gadd.getVideoItem() != null && isAlreadyDownloaded(gadd.getVideoItem().getId());
	}

	/** True for a queued asset and for a season or show with queued episodes. */
	public boolean isInDownloadQueue(String id) {
		if (mDownloadQueue.isInQueue(id))
			return true;
		for (GetAssetDetailsData d : getQueuedDownloads()) {
			// Lets a season or show id match through its queued episodes.
			if (id.equals(d.getVideoItem().getSeasonID()) || id.equals(d.getVideoItem().getShowID()))
				return true;
		}
		return false;
	}

	public boolean isInDownloadQueue(GetAssetDetailsData gadd) {
		return gadd != null && gadd.getVideoItem() != null && isInDownloadQueue(gadd.getVideoItem().getId());
	}

	/** The stored file of a downloaded asset, or null when it is missing. */
	public File getDownloadedFile(String id) {
		GetAssetDetailsData d = readData(id);
		AssetInstanceItem inst = d == null ? null : d.getDownloadedInst();
		File f = inst == null ? null : new File(inst.getWVDRMValues().LOCAL_FILE);
		// The details may outlive the file; the result is then null.
		return f != null && f.exists() ? f : null;
	}

	public String getStoredFilePath(String id) {
		File f = getDownloadedFile(id);
		return f == null ? null : f.getAbsolutePath();
	}

	// 
	// DOWNLOADING
	// 

	/** Queues an asset (movie, audio book or episode) unless it is stored or queued already. */
	public void download(GetAssetDetailsData gadd) {
		String id = gadd.getVideoItem().getId();
		// Checked first so the details of a stored or queued asset are not overwritten.
		if (isAlreadyDownloaded(id) || mDownloadQueue.isInQueue(id))
			return;
		gadd.setInsertionDate(new Date());
		// The details are stored before the id is queued, because startDownloadingQueue reads them
		// by id.
		writeDataToStorage(gadd);
		mDownloadQueue.addToQueue(id);
		onDownloadQueueChanged(getTile(gadd), false);
		startDownloadingQueue();
	}

	/**
	 * Queues every episode of the given seasons of a show. Season and episode details are loaded
	 * in the background; the show and its seasons are stored for the offline pages.
	 */
	public void downloadSeasonList(final GetAssetDetailsData show, final ArrayList<SeasonItem> seasons, final String scId) {
		final String showId = show.getVideoItem().getId();
		writeDataToStorage(show);
		// Backend calls run on a worker thread; each download() is posted back to the main thread,
		// where the queue is handled.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (SeasonItem season : seasons) {
					GetAssetDetailsData seasonData = storeSeason(showId, season.getId());
					if (seasonData == null || seasonData.getVideoItem().getEpisodes() == null)
						continue;
					// Season details without a name take the name from the show's season list.
					if (seasonData.getVideoItem().getName() == null) {
						seasonData.getVideoItem().setName(season.getName());
						writeDataToStorage(seasonData);
					}
					for (EpisodeItem ep : seasonData.getVideoItem().getEpisodes()) {
						final GetAssetDetailsData epData = getAssetDetailsData(ep.getId(), false);
						// Episodes that cannot be downloaded (no download instance) are skipped.
						if (epData == null || epData.getVideoItem() == null || epData.getDownloadInst() == null)
							continue;
						epData.getVideoItem().setShowID(showId);
						epData.getVideoItem().setSeasonID(season.getId());
						// Null when the show lists no entry for the season; setValidity then
						// treats the episode as limited.
						epData.getVideoItem().setDownloadProfiles(profilesOf(show, season.getId()));
						epData.setScId(scId);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								download(epData);
							}
						});
					}
				}
			}
		}).start();
	}

	private static HashSet<String> profilesOf(GetAssetDetailsData show, String seasonId) {
		for (VideoItem v : show.getVideos()) {
			if (seasonId.equals(v.getId()))
				return v.getDownloadProfiles();
		}
		return null;
	}

	/** Loads and stores a season's details (off the main thread); null when unavailable. */
	private GetAssetDetailsData storeSeason(String showId, String seasonId) {
		GetAssetDetailsData seasonData = getAssetDetailsData(seasonId, true);
		if (seasonData == null || seasonData.getVideoItem() == null)
			return null;
		seasonData.getVideoItem().setShowID(showId);
		writeDataToStorage(seasonData);
		return seasonData;
	}

	/** For an episode queued on its own: stores its show and seasons unless known (off the main thread). */
	private void storeShowOf(VideoItem episode) {
		String showId = episode.getShowID();
		// Skipped when the show is stored already, e.g. by downloadSeasonList.
		if (showId == null || readData(showId) != null)
			return;
		GetAssetDetailsData show = getAssetDetailsData(showId, false);
		if (show == null || show.getVideoItem() == null)
			return;
		writeDataToStorage(show);
		for (String seasonId : seasonIds(show)) {
			storeSeason(showId, seasonId);
		}
	}

	private void waitForNetwork() {
		// The listener is registered once per wait.
		if (!mWaitingForNetwork) {
			mWaitingForNetwork = true;
			setConnectivityListener();
		}
	}

	private boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/**
	 * Starts the head of the queue unless a download runs, the app is offline or the queue is empty.
	 * Locked storage stops the queue; an asset that does not fit is dropped with an error; without
	 * network the queue waits for the connection.
	 */
	public void startDownloadingQueue() {
		// Nothing runs before checkSetup has bound the context.
		if (mContext == null)
			return;
		if (mRunningId != null) {
			schedulePoll(); // resumes the progress checks after onDestroy
			return;
		}
		if (mDownloadQueue.isEmpty() || isOfflineMode())
			return;

		final String id = mDownloadQueue.peek();
		final GetAssetDetailsData gadd = readData(id);
		// A head without details or download instance is dropped with an error and the next one is
		// tried. The recursion ends when the queue is empty.
		if (gadd == null || gadd.getDownloadInst() == null) {
			cancelDownloadWithError(id, ErrorState.DOWNLOAD_FAILED);
			startDownloadingQueue();
			return;
		}
		// Locked storage leaves the queue as it is.
		if (getUserFolder() == null) {
			showStorageLocked();
			notifyError(ErrorState.STORAGE_LOCKED);
			return;
		}
		// An asset too big for the free space is dropped, and the next head is tried.
		if (!hasSpaceFor(gadd.getDownloadInst().getFileSize())) {
			cancelDownloadWithError(id, ErrorState.NOT_ENOUGH_SPACE);
			startDownloadingQueue();
			return;
		}
		// Without network the head stays queued until the connectivity listener restarts the
		// queue.
		if (!isConnected()) {
			waitForNetwork();
			return;
		}

		mWaitingForNetwork = false;
		// Set before the worker starts, so a second call returns instead of starting the same head
		// twice.
		mRunningId = id;
		// Ties the worker's results to this start; any stopRunning in between raises mGeneration
		// and drops them.
		final int generation = ++mGeneration;
		new Thread(new Runnable() {
			@Override
			public void run() {
				prepareDownload(gadd, generation);
			}
		}).start();
	}

	/** Off the main thread: gets the stream URL (and for DRM the offline licence), then enqueues on the main thread. */
	private void prepareDownload(final GetAssetDetailsData gadd, final int generation) {
		final String id = gadd.getVideoItem().getId();
		// The show and its seasons are stored for the offline pages.
		if (gadd.getTypeInt() == GenericInterface.VOD_SHOW_EPISODE)
			storeShowOf(gadd.getVideoItem());

		AssetInstanceItem inst = gadd.getDownloadInst();
		ParserResponse token;
		try {
			token = PlayoutSdk.getSrtlInterface().getToken(mContext, inst.getId(), gadd.getTypeInt(), false, null, false, gadd.getScId(), null);
			if (hasCode(token, "notf_55")) {
				// device not registered yet: register it, then ask again
				ParserResponse device = PlayoutSdk.getSrtlInterface().addDevice(mContext);
				// Only these two replies change the token; any other keeps the first reply, which
				// then yields no URL.
				if (hasCode(device, "notf_32"))
					token = PlayoutSdk.getSrtlInterface().getToken(mContext, inst.getId(), gadd.getTypeInt(), false, null, false, gadd.getScId(), null);
				else if (hasCode(device, "err_12"))
					token = device;
			}
		} catch (CommonError e) {
			// A failed call is taken as a lost connection: the download stops but stays queued and
			// waits for the network.
			Logger.e(TAG, "getToken failed, wait for the network", e);
			post(generation, new Runnable() {
				@Override
				public void run() {
					stopRunning();
					notifyError(ErrorState.NO_CONNECTION);
					waitForNetwork();
				}
			});
			return;
		}

		String url = null;
		ErrorState error = null;
		if (token.getResponses() != null) {
			for (final ResponseItem r : token.getResponses()) {
				String code = r.getCode();
				// The stream URL is the last non-empty parameter value of this response.
				if (code.equals("notf_22")) {
					for (ParamItem p : r.getParams()) {
						if (p.getVal() != null && p.getVal().length() > 0)
							url = p.getVal();
					}
				} else if (code.startsWith("err_24")) {
					error = ErrorState.SESSION_TERMINATED;
				} else if (code.startsWith("err_12")) {
					error = ErrorState.DEVICE_LIMIT;
				} else if (code.startsWith("notf_80")) {
					// Notices are posted to the main thread whether or not the download is still
					// current.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							showNotificationNotf80();
						}
					});
				} else if (code.startsWith("err_")) {
					// A general error does not replace an earlier specific one, but a later
					// session or device error still replaces it.
					error = error == null ? ErrorState.NO_TOKEN : error;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							showNotificationGeneral(r, mContext.getResources());
						}
					});
				}
			}
		}

		// Unlike failRunning, these stop the download without removing it from the queue.
		if (error == ErrorState.SESSION_TERMINATED || error == ErrorState.DEVICE_LIMIT) {
			// the queue stays and starts again after the next login
			final ErrorState es = error;
			post(generation, new Runnable() {
				@Override
				public void run() {
					if (es == ErrorState.SESSION_TERMINATED)
						showNotificationErr24();
					else
						showNotificationErr12();
					stopRunning();
					notifyError(es);
				}
			});
			return;
		}
		// No URL drops the asset from the queue with NO_TOKEN.
		if (url == null) {
			failRunning(generation, id, ErrorState.NO_TOKEN);
			return;
		}

		MediaPresentationDescription manifest = null;
		WidevineDRMValues drm = null;
		// DASH is recognised by a path ending in ".mpd"; getPath leaves out any query string.
		if (Uri.parse(url).getPath() != null && Uri.parse(url).getPath().endsWith(".mpd")) {
			try {
				manifest = DownloaderDashFile.loadMediaPresentationDescription(mContext, url);
			} catch (Exception e) {
				Logger.e(TAG, "manifest failed, " + url, e);
				failRunning(generation, id, ErrorState.DOWNLOAD_FAILED);
				return;
			}
			// An offline licence is fetched only for DASH with a DRM type; other files are stored
			// without DRM values.
			if (inst.getDrmType() != null && !inst.getDrmType().isEmpty()) {
				CommonResponseData crd = token.getData() instanceof CommonResponseData ? (CommonResponseData) token.getData() : null;
				byte[] keyId = null;
				try {
					if (crd != null && Player.drmInfo != null)
						keyId = DownloaderDashFile.loadLicense(manifest, Player.drmInfo, crd.getCLAssetID(), crd.getCLVariantID(), crd.getCLSessionID());
				} catch (Exception e) {
					Logger.e(TAG, "offline licence refused", e);
				}
				// Missing session data or a refused licence drops the asset with DRM_FAILED.
				if (keyId == null) {
					failRunning(generation, id, ErrorState.DRM_FAILED);
					return;
				}
				// crd is non-null here, since keyId is only set when crd is.
				drm = new WidevineDRMValues(crd.getCLSessionID(), keyId);
			}
		}

		final String streamUrl = url;
		final MediaPresentationDescription mpd = manifest;
		final WidevineDRMValues drmValues = drm;
		// enqueue runs only if nothing stopped this download meanwhile.
		post(generation, new Runnable() {
			@Override
			public void run() {
				enqueue(gadd, streamUrl, mpd, drmValues);
			}
		});
	}

	private static boolean hasCode(ParserResponse pr, String code) {
		if (pr != null && pr.getResponses() != null) {
			for (ResponseItem r : pr.getResponses()) {
				// Codes are matched by prefix.
				if (r.getCode().startsWith(code))
					return true;
			}
		}
		return false;
	}

	/** Runs r on the main thread unless the download it belongs to has stopped meanwhile. */
	private void post(final int generation, final Runnable r) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Drops results of a download that stopRunning ended after they were started.
				if (generation == mGeneration)
					r.run();
			}
		});
	}

	private void failRunning(int generation, final String id, final ErrorState es) {
		post(generation, new Runnable() {
			@Override
			public void run() {
				cancelDownloadWithError(id, es);
			}
		});
	}

	/** Main thread: hands the files to the system DownloadManager and starts watching them. */
	private void enqueue(GetAssetDetailsData gadd, String url, MediaPresentationDescription mpd, WidevineDRMValues drm) {
		String id = gadd.getVideoItem().getId();
		File folder = getUserFolder();
		if (folder == null) {
			stopRunning();
			showStorageLocked();
			notifyError(ErrorState.STORAGE_LOCKED);
			return;
		}
		File target = new File(folder, safeName(id));
		// leftovers of an earlier run would make the system pick other names
		mRunningTarget = target;
		// mRunningTarget must be set first, since removeSystemDownloads matches paths against it.
		removeSystemDownloads();
		deleteMedia(id);
		DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		String name = gadd.getVideoItem().getName() != null ? gadd.getVideoItem().getName() : id;
		try {
			if (mpd != null) {
				DownloaderDashFile.download(mContext, dm, mMobileDownloads, name, url, mpd, Uri.fromFile(target));
				mRunningLocalFile = new File(target, DASH_MANIFEST).getAbsolutePath();
			} else {
				DownloaderVideoFile.download(dm, mMobileDownloads, name, url, Uri.fromFile(target));
				String segment = Uri.parse(url).getLastPathSegment();
				int dot = segment == null ? -1 : segment.lastIndexOf('.');
				// Example: a URL ending in "movie.mp4?t=1" gives "movie.mp4" as its last segment,
				// so id 42 gets the local file ".../42.mp4".
				mRunningLocalFile = target.getAbsolutePath() + (dot < 0 ? "" : segment.substring(dot));
			}
		} catch (DownloadFailedException e) {
			Logger.e(TAG, "enqueue failed, error " + e.errorType);
			// The id is the running one, so this also stops it and starts the next head.
			cancelDownloadWithError(id, ErrorState.DOWNLOAD_FAILED);
			return;
		}
		mRunningDrm = drm;
		mLastProgress = -1;
		schedulePoll();
	}

	private void schedulePoll() {
		// At most one poll is pending, and none without a target.
		if (!mPolling && mRunningTarget != null) {
			mPolling = true;
			mHandler.postDelayed(mPoll, POLL_INTERVAL_MS);
		}
	}

	/** Ids of the system downloads writing below the running target. */
	private ArrayList<Long> systemDownloads(DownloadManager dm, int[] progress) {
		ArrayList<Long> ids = new ArrayList<Long>();
		String base = mRunningTarget.getAbsolutePath();
		long done = 0, total = 0;
		int finished = 0;
		boolean failed = false;
		Cursor c = dm.query(new DownloadManager.Query());
		try {
			while (c != null && c.moveToNext()) {
				String local = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				String path = local == null ? null : Uri.parse(local).getPath();
				// Matches the target itself, "target.ext" and files inside a DASH target folder.
				// For target ".../u1/42" that is ".../u1/42.mp4" and ".../u1/42/Manifest.mpd", but
				// not ".../u1/420.mp4".
				if (path == null || !(path.equals(base) || path.startsWith(base + ".") || path.startsWith(base + File.separator)))
					continue;
				ids.add(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
				int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				finished += status == DownloadManager.STATUS_SUCCESSFUL ? 1 : 0;
				failed |= status == DownloadManager.STATUS_FAILED;
				// Unknown sizes are negative; they count as 0.
				done += Math.max(0, c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
				total += Math.max(0, c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)));
			}
		} finally {
			if (c != null)
				c.close();
		}
		// Example: 3 files with 1 finished and 300 of 1,200 MB done gives 25. The value stays at
		// most 99 until every file has succeeded. A single failed file, or no matching download at
		// all, gives -1.
		if (progress != null) {
			// percentage, or 100 when all finished, or -1 on failure
			progress[0] = failed || ids.isEmpty() ? -1 : finished == ids.size() ? 100
					: (int) Math.min(99, total > 0 ? done * 100 / total : 0);
		}
		return ids;
	}

	private void checkRunningDownload() {
		if (mRunningTarget == null)
			return;
		int[] progress = new int[1];
		systemDownloads((DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE), progress);
		// The failure of any file fails the whole asset.
		if (progress[0] < 0) {
			cancelDownloadWithError(mRunningId, ErrorState.DOWNLOAD_FAILED);
		} else if (progress[0] == 100) {
			finishRunning();
		} else {
			// Listeners hear only of changed percentages.
			if (progress[0] != mLastProgress) {
				mLastProgress = progress[0];
				for (DownloadsCallback cb : new ArrayList<DownloadsCallback>(mCallbacks)) {
					cb.onDownloadProgressUpdate(mRunningId, progress[0]);
				}
			}
			schedulePoll();
		}
	}

	/** Stores the finished download with its file, DRM values and validity, then starts the next one. */
	private void finishRunning() {
		String id = mRunningId;
		File file = new File(mRunningLocalFile);
		// Renames a de-duplicated file first, so the stored path exists.
		fixFileName(file);
		GetAssetDetailsData gadd = readData(id);
		if (gadd != null && gadd.getDownloadInst() != null) {
			// Downloads without DRM get empty values only to carry LOCAL_FILE.
			WidevineDRMValues drm = mRunningDrm != null ? mRunningDrm : new WidevineDRMValues();
			drm.LOCAL_FILE = file.getAbsolutePath();
			AssetInstanceItem inst = gadd.getDownloadInst();
			inst.setWVDRMValues(drm);
			// Validity counts from the end of the download.
			setValidity(gadd.getVideoItem(), inst, System.currentTimeMillis());
			gadd.setInsertionDate(new Date());
			writeDataToStorage(gadd);
		}
		mRunningTarget = null; // the finished files stay with the system, remove() would delete them
		stopRunning();
		// Removed from the queue only after stopRunning, so the queue head is the running download
		// until it ends.
		mDownloadQueue.removeFromQueue(id);
		for (DownloadsCallback cb : new ArrayList<DownloadsCallback>(mCallbacks)) {
			cb.onDataDownloaded(id);
		}
		onDownloadQueueChanged(null, true);
		startDownloadingQueue();
	}

	/**
	 * A download is kept VALIDITY_DAYS; a title with a limited download profile (none or an empty
	 * one, see the download dialog) only LIMITED_VALIDITY_HOURS after its first play.
	 */
	private static void setValidity(VideoItem video, AssetInstanceItem inst, long now) {
		// No profiles, or a profile set containing "", means limited. Example: finished at T, the
		// download is kept until T + 2,592,000,000 ms (30 days); a limited one also ends 48 hours
		// after its first play.
		boolean limited = video.getDownloadProfiles() == null || video.getDownloadProfiles().contains("");
		inst.setStorageValidityHours(limited ? LIMITED_VALIDITY_HOURS : 0);
		inst.setStorageValidityEnd(new Date(now + VALIDITY_DAYS * 24 * 3600000L));
	}

	/** Stops the running download, removing its system downloads and partial files. */
	private void stopRunning() {
		mHandler.removeCallbacks(mPoll);
		mPolling = false;
		// Raised before anything else so results of a start still preparing are dropped.
		mGeneration++;
		// A download still preparing has no target and no files yet.
		if (mRunningTarget != null) {
			removeSystemDownloads();
			deleteMedia(mRunningId);
		}
		mRunningId = null;
		mRunningTarget = null;
		mRunningLocalFile = null;
		mRunningDrm = null;
	}

	/**
	 * Only called while mRunningTarget is set, because systemDownloads matches against it.
	 */
	private void removeSystemDownloads() {
		DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		ArrayList<Long> ids = systemDownloads(dm, null);
		long[] remove = new long[ids.size()];
		for (int i = 0; i < remove.length; i++) {
			remove[i] = ids.get(i);
		}
		if (remove.length > 0)
			dm.remove(remove);
	}

	/** Stops the running download (going offline); it stays queued and starts anew later. */
	public void stopDownloadNow() {
		if (mContext != null)
			stopRunning();
	}

	/**
	 * Removes a queued asset, stopping it if it runs, and tells the listeners es (none when null);
	 * a queued asset's details and partial files go with it. The queue then goes on.
	 */
	public void cancelDownloadWithError(String id, ErrorState es) {
		if (id == null)
			return;
		// Checked before anything is removed, to know whether the queue has to go on afterwards.
		boolean wasRunning = id.equals(mRunningId);
		if (wasRunning)
			stopRunning();
		boolean wasQueued = mDownloadQueue.isInQueue(id);
		if (wasQueued) {
			mDownloadQueue.removeFromQueue(id);
			GetAssetDetailsData gadd = readData(id);
			// A finished download keeps its files and details; only unfinished ones are removed.
			if (gadd != null && gadd.getDownloadedInst() == null) {
				deleteMedia(id);
				deleteData(id);
				if (gadd.getTypeInt() == GenericInterface.VOD_SHOW_EPISODE)
					removeShowIfEmpty(gadd.getVideoItem().getShowID());
			}
		}
		// The error is reported after the cleanup, so listeners see the new state.
		if (es != null)
			notifyError(es);
		if (wasQueued)
			onDownloadQueueChanged(null, true);
		// Only stopping the running download starts the next head; removing a waiting one does
		// not.
		if (wasRunning)
			startDownloadingQueue();
	}

	/** Cancels all queued episodes of a show. */
	public void cancelShowDownload(String showId, ErrorState es) {
		for (GetAssetDetailsData ep : getDownloadingEpisodesForShow(showId)) {
			cancelDownloadWithError(ep.getVideoItem().getId(), es);
		}
		// Also covers a show with no queued episodes, where the loop above did nothing.
		removeShowIfEmpty(showId);
	}

	/** The activity ends: progress checks pause (startDownloadingQueue resumes them), listeners go. */
	public void onDestroy() {
		if (mHandler != null)
			mHandler.removeCallbacks(mPoll);
		// Only polling and listeners stop; the system downloads go on and are picked up again by
		// startDownloadingQueue.
		mPolling = false;
		mCallbacks.clear();
	}

	// 
	// Inner Classes
	// 

	public interface DownloadsCallback {
		void onDownloadProgressUpdate(String dataId, int percentageFinished);

		void onDownloadError(ErrorState es);

		/** itemsWaiting: queue size; progressTile: a newly queued asset's tile or null; leaveLogo: an asset left the queue. */
		void onDownloadQueueChanged(int itemsWaiting, Tile progressTile, boolean leaveLogo);

		void onDataDownloaded(String dataId);
	}

	public enum ErrorState {
		CANCELLED_BY_USER, STORAGE_LOCKED, NOT_ENOUGH_SPACE, NO_CONNECTION, SESSION_TERMINATED, DEVICE_LIMIT, NO_TOKEN, DRM_FAILED, DOWNLOAD_FAILED
	}
}
