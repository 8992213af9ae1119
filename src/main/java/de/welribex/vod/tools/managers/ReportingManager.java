/*
 * Collects playback tracking events in a shared in-memory queue and uploads them in bulks of up to
 * 50 from a daemon sender thread that sleeps on a common lock object. Callers usually go through a
 * BlockableReporter, which drops duplicates, events after a stop, and zero-length watching
 * intervals before calling addEventToQueue. The sender runs only after goOnline, and ends when
 * goOffline or destroy set offline mode and wake it. When offline tracking is enabled, flush
 * writes the events of downloaded assets to persistent storage and init reloads them. Scheduled
 * flushes are posted to the handler at most once per 30 seconds, and destroy forces one.
 */
package de.welribex.vod.tools.managers;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.error.NetworkError;
import com.siemens.components.tools.general.Logger;
import com.siemens.components.tools.persistence.PersistentDataController;
import com.siemens.playoutsdk.GenericInterface;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.PlayerNotifyItem;
import com.siemens.playoutsdk.datamodel.ResponseItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import siemens.wvlib.NativePlayer;

/**
 * Queues player tracking events and sends them in bulks; events of
 * downloaded assets are persisted while offline.
 */
public class ReportingManager {

	/**
	 * Storage key of the unsent offline events, see
	 * {@link com.siemens.components.tools.persistence.PersistentDataController}
	 */
	public static final String PERSISTENT_OFFLINE_EVENTS = "OFFLINE_EVENTS";
	public static final String TAG = "ReportingManager";
	public static final int NOTIFY_EVENT_BULK_SIZE = 50;
	/**
	 * When false, events of downloaded assets are dropped in addEventToQueue and persistent
	 * storage is neither read nor written.
	 */
	public static boolean isOfflineTrackingEnabled = false;
	/* private data members */
	private Context context;
	private SenderThread senderThread;
	private ArrayList<PlayerNotifyItem> unsentEvents;
	/**
	 * Guards unsentEvents and every flag below, and is also the monitor the sender thread waits
	 * on, so notifyAll on it wakes the sender.
	 */
	private Object lock;
	private boolean offlineMode;
	/**
	 * True while a flush Runnable is posted but has not run yet, so scheduleFlush does not post a
	 * second one.
	 */
	private boolean pendingFlush;
	/**
	 * Set whenever the persisted subset of the queue (downloaded, not cancelled) may differ from
	 * storage; flush returns early while it is false.
	 */
	private boolean dirtyPersistence;
	private long lastFlush;
	/**
	 * True between start and error or stop of a downloaded asset; while set, the sender keeps
	 * waiting and notifySenderTask starts no new sender.
	 */
	private boolean offlinePlayingInProgress;
	private Handler handler;

	public ReportingManager(Context c) {
		this.context = c;
		// Bound to the constructing thread's looper, so posted flushes run on that thread.
		handler = new Handler();
		lock = new Object();
		unsentEvents = new ArrayList<PlayerNotifyItem>();
		offlineMode = true; // do not send any events, until goOnline() is
							// called
		init();
	}

	/**
	 * Stamps the item with the current UTC time, cancels the latest pending watching event of the
	 * same stream, appends the item, wakes the sender, and schedules a persistence flush for
	 * downloaded events other than seek; continuousTime is kept only for watching events.
	 */
	public void addEventToQueue(int type, String assId, String value, String id, int positionFrom, int positionTo,
								boolean isDownloaded, int continuousTime) {

		if (!isOfflineTrackingEnabled && isDownloaded) {
			return;
		}

		final String action = getEventActionString(type);

		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		Date currentDate = c.getTime();

		PlayerNotifyItem pni = new PlayerNotifyItem();
		pni.setPositionFrom(positionFrom);
		pni.setPositionTo(positionTo);
		pni.setStream(id);
		pni.setValue(value);
		pni.setAction(action);
		pni.setTime(currentDate);
		pni.setDownloaded(isDownloaded);

		// watching
		if (type == NativePlayer.EVENT_WATCHING) {
			pni.setContinuousWatchingTime(continuousTime);
		}
		synchronized (lock) {

			// cancel previous watching_threshold event for this item
			// note that we scan the list from end to start
			if (type != NativePlayer.EVENT_START) {
				// Example: with the queue [watching s1, pause s2] and a new stop for s1, the
				// backward scan skips the s2 pause, cancels the s1 watching item and breaks. If
				// the latest s1 item is not a watching event the loop still breaks, so older
				// watching items stay active.
				for (int i = unsentEvents.size() - 1; i >= 0; i--) {
					PlayerNotifyItem prev = unsentEvents.get(i);
					if (TextUtils.equals(prev.getStream(), id)) {
						if (TextUtils.equals(prev.getAction(), GenericInterface.NOTIFY_EVENT_WATCHING) && !prev.isCancelled()) {
							// Cancelled items stay in the queue; only flush leaves them out.
							prev.setCancelled(true);
							if (prev.isDownloaded()) {
								dirtyPersistence = true;
							}
							Logger.d(TAG, "Cancelling event at " + prev.getTime());
						}
						break; // latest event from the same stream found
					}
				}
			}

			Logger.d(TAG, "Adding event " + action);
			unsentEvents.add(pni);

			if (isDownloaded) {
				dirtyPersistence = true;
				// start
				if (type == NativePlayer.EVENT_START) {
					offlinePlayingInProgress = true;
				} else if (type == NativePlayer.EVENT_ERROR || type == NativePlayer.EVENT_PLAYER_STOP || type == NativePlayer.EVENT_STOP) {
					// error, player stop or stop
					offlinePlayingInProgress = false;
				}
			}
		}
		// Starts a sender if online with no offline playback running, otherwise only wakes the
		// waiting one.
		notifySenderTask();

		// no extra flush if not necessary (seek)
		if (isDownloaded && type != NativePlayer.EVENT_SEEK) {
			scheduleFlush();
		}
	}

	/**
	 * Types not listed map to the empty string.
	 */
	private String getEventActionString(int type) {
		String action = "";
		switch (type) {
		case NativePlayer.EVENT_START:
			action = GenericInterface.NOTIFY_EVENT_START;
			break;
		case NativePlayer.EVENT_PAUSE:
			action = GenericInterface.NOTIFY_EVENT_PAUSE;
			break;
		case NativePlayer.EVENT_RESUME:
			action = GenericInterface.NOTIFY_EVENT_RESUME;
			break;
		case NativePlayer.EVENT_SEEK:
			action = GenericInterface.NOTIFY_EVENT_SEEK;
			break;
		case NativePlayer.EVENT_STOP:
			action = GenericInterface.NOTIFY_EVENT_STOP;
			break;
		case NativePlayer.EVENT_ERROR:
			action = GenericInterface.NOTIFY_EVENT_ERROR;
			break;
		case NativePlayer.EVENT_PLAYER_STOP:
			action = GenericInterface.NOTIFY_EVENT_PLAYER_STOP;
			break;
		case NativePlayer.EVENT_WATCHING:
			action = GenericInterface.NOTIFY_EVENT_WATCHING;
			break;
		}
		return action;
	}

	/**
	 * Replaces the queue with the stored events, or with an empty list when nothing is stored or
	 * offline tracking is off; the constructor calls it, so a later call discards in-memory
	 * events.
	 */
	public void init() {
		ArrayList<PlayerNotifyItem> events = getSavedEvents(context);
		if (events == null) {
			events = new ArrayList<PlayerNotifyItem>();
		}
		synchronized (lock) {
			this.unsentEvents = events;
			dirtyPersistence = false;
		}

		Logger.d(TAG, "Loaded " + events.size() + " unsent events");
	}

	/**
	 * Copies the persistable events under the lock and writes them outside it, so storage I/O
	 * never blocks the sender or callers; events of online streams are never stored.
	 */
	public void flush() {
		ArrayList<PlayerNotifyItem> tmp;
		synchronized (lock) {
			if (!dirtyPersistence) {
				return;
			}
			tmp = new ArrayList<PlayerNotifyItem>(unsentEvents.size());
			for (PlayerNotifyItem pni : unsentEvents) {
				if (pni.isDownloaded() && !pni.isCancelled()) {
					tmp.add(pni);
				}
			}
			dirtyPersistence = false;
			pendingFlush = false;
		}
		setSavedEvents(context, tmp);
		Logger.d(TAG, "Saved " + tmp.size() + " unsent events");
	}

	/**
	 * From here notifySenderTask can start a sender thread.
	 */
	public void goOnline() {
		synchronized (lock) {
			offlineMode = false;
			notifySenderTask();
			Logger.d(TAG, "Going online");
		}
	}

	/**
	 * The woken sender sees offline mode, clears senderThread and returns.
	 */
	public void goOffline() {
		synchronized (lock) {
			offlineMode = true;
			notifySenderTask();
			Logger.d(TAG, "Going offline");
		}
	}

	/**
	 * Stops the sender, then flushes; the flush still does nothing if dirtyPersistence is false.
	 */
	public void destroy() {
		synchronized (lock) {
			offlineMode = true;
			notifySenderTask();
			Logger.d(TAG, "About to be destroyed");
		}
		flush();
	}

	/**
	 * Example: lastFlush starts at 0, so the first call posts. With lastFlush at 100000 and now at
	 * 120000, 130000 is not below 120000 and nothing is posted; dirtyPersistence stays set for a
	 * call after 130000.
	 */
	private void scheduleFlush() {
		synchronized (lock) {
			if (dirtyPersistence && !pendingFlush) {
				long now = System.currentTimeMillis();
				if (lastFlush + DateUtils.SECOND_IN_MILLIS * 30 < now) {
					lastFlush = now;
					pendingFlush = true;
					handler.post(new Runnable() {

						@Override
						public void run() {
							flush();
						}

					});
				}
			}
		}
	}

	private void notifySenderTask() {
		synchronized (lock) {
			if (offlineMode) {
				// end blocked sender
				lock.notifyAll();
				return;
			}
			// The sender sets senderThread back to null when it ends, so a later call can start a
			// new thread.
			if (senderThread == null && !offlinePlayingInProgress) {
				senderThread = new SenderThread();
				senderThread.setDaemon(true);
				senderThread.start();
			} else {
				// sender already running, awake it
				// (awake from errors in the mean time)
				lock.notifyAll();
			}
		}
	}

	/**
	 * Each call returns a new reporter with its own filter state, feeding this manager's queue.
	 */
	public BlockableReporter getBlockableReporter() {
		return new BlockableReporter();
	}

	/**
	 * Stores null under the key; has no effect while offline tracking is disabled.
	 */
	public static void clearStorage(Context c) {
		setSavedEvents(c, null);
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<PlayerNotifyItem> getSavedEvents(Context c) {
		if (!isOfflineTrackingEnabled) {
			return null;
		}
		return (ArrayList<PlayerNotifyItem>) PersistentDataController.returnPersistentObject(c, PERSISTENT_OFFLINE_EVENTS);
	}

	private static void setSavedEvents(Context c, ArrayList<PlayerNotifyItem> events) {
		if (isOfflineTrackingEnabled) {
			PersistentDataController.savePersistentObject(c, PERSISTENT_OFFLINE_EVENTS, events);
		}
	}

	/**
	 * Per-playback filter in front of the queue, remembering the last accepted event type, its
	 * time and whether the stream is playing.
	 */
	public class BlockableReporter {

		private boolean isPlaying;
		private long lastEventTimestamp;
		private int lastEventType;

		/**
		 * Rejected events never update lastEventType, so this reporter refuses every later event.
		 */
		public void blockEvents() {
			// behave as if the player had stopped
			lastEventType = NativePlayer.EVENT_PLAYER_STOP;
		}

		public void addEventToQueue(int type, String assID, String value, String id, int from, int to, boolean isDownloaded) {
			// player stop or error
			if (lastEventType == NativePlayer.EVENT_PLAYER_STOP || lastEventType == NativePlayer.EVENT_ERROR) {
				Logger.log(
						Logger.DEBUG,
						TAG,
						"event not accepted (stream already stoped): "
								+ getEventActionString(type));
				return;
			}
			// seek and watching may repeat
			if (lastEventType == type && type != NativePlayer.EVENT_SEEK && type != NativePlayer.EVENT_WATCHING) {
				Logger.log(Logger.DEBUG,
						TAG, "event not accepted (duplicate): "
								+ getEventActionString(type));
				return;
			}
			if (type == NativePlayer.EVENT_START && !isDownloaded) {
				Logger.log(Logger.DEBUG, TAG,
						"event ignored for online assets: start");
				return;
			}

			int continuousWatchingTime = 0;

			long now = System.currentTimeMillis();
			if (type == NativePlayer.EVENT_WATCHING) {
				if (!isPlaying) {
					Logger.log(Logger.DEBUG, TAG, "skipping watching_threshold because stream is paused");
					return;
				}
				if (!isDownloaded) {
					Logger.log(Logger.DEBUG, TAG, "skipping watching_threshold for online stream");
					return;
				}
				// Example: last non-watching event at 10000 ms and now 17500 ms gives 7 seconds.
				// Watching events do not reset lastEventTimestamp, so each one counts from the
				// last other event; intervals under 1000 ms round to 0 and are skipped.
				continuousWatchingTime = (int) ((now - lastEventTimestamp) / DateUtils.SECOND_IN_MILLIS);
				if (continuousWatchingTime == 0) {
					// wait for next event...
					Logger.log(Logger.DEBUG, TAG, "skipping watching_threshold with value 0");
					return;
				}
			} else {
				lastEventTimestamp = now;

				if (eventStartsPlaying(type)) {
					isPlaying = true;
				}
				if (eventStopsPlaying(type)) {
					isPlaying = false;
				}
			}

			ReportingManager.this.addEventToQueue(type, assID, value, id, from, to, isDownloaded, continuousWatchingTime);

			// Only accepted events reach this line, so dropped events never change the duplicate
			// and stop checks.
			lastEventType = type;
		}

		// resume or start
		private boolean eventStartsPlaying(int type) {
			return type == NativePlayer.EVENT_RESUME || type == NativePlayer.EVENT_START;
		}

		// error, pause, player stop or stop
		private boolean eventStopsPlaying(int type) {
			return type == NativePlayer.EVENT_ERROR || type == NativePlayer.EVENT_PAUSE || type == NativePlayer.EVENT_PLAYER_STOP || type == NativePlayer.EVENT_STOP;
		}

	}

	/**
	 * Thread responsible for sending all events through SRTL API.
	 */
	private class SenderThread extends Thread {

		/**
		 * Outcome of one upload; DONE_UNSPECIFIED and DONE_FAILURE both fall into the switch's
		 * default branch.
		 */
		private static final int DONE_UNSPECIFIED = 0;
		private static final int DONE_SUCCESS = 1;
		private static final int DONE_RETRY = 2;
		private static final int DONE_FAILURE = 3;

		@Override
		public void run() {

			// After a retry result the loop waits for the next notify before sending again.
			boolean waitBeforeSending = false;
			for (;;) {

				ArrayList<PlayerNotifyItem> tmp = null;
				int done = DONE_UNSPECIFIED;
				boolean hasPersistent = false;

				synchronized (lock) {
					if (offlineMode) {
						Logger.d(TAG, "Stopping sender thread");
						senderThread = null;
						return; // terminate thread
					}
					if (unsentEvents.size() == 0 || waitBeforeSending || offlinePlayingInProgress) {
						waitBeforeSending = false;
						try {
							lock.wait(); // must check unsentEvents.size() != 0
											// and !offlineMode before calling
											// wait or handle
											// InterruptedException...
						} catch (InterruptedException e) {
							Logger.d(TAG, "Sender thread interrupted");
							senderThread = null;
							return; // terminate thread on exception from
									// wait() above
						}
						continue; // ... continue to wait while slept
					}
					// build a tmp list in sync block, because we don't know
					// what thread is going to set new items into this list
					// again...
					tmp = new ArrayList<PlayerNotifyItem>(unsentEvents.size());
					for (PlayerNotifyItem pni : unsentEvents) {
						if (tmp.size() < NOTIFY_EVENT_BULK_SIZE) {
							tmp.add(pni);
							if (pni.isDownloaded()) {
								hasPersistent = true;
							}
						} else {
							break;
						}
					}
				}

				try {
					Logger.d(TAG, "Uploading " + tmp.size() + " events");
					ArrayList<ResponseItem> rispo = null;
					rispo = PlayoutSdk.getSrtlInterface().notifyEvents(context, tmp);

					// The last matching code decides. Example: [notf_x, err_3] gives RETRY. Codes
					// matching neither keep the previous value; if none match, done stays
					// DONE_UNSPECIFIED and the default branch clears the queue.
					for (ResponseItem ri : rispo) {
						String code = ri.getCode();
						if (code.startsWith("notf_")) {
							done = DONE_SUCCESS;
						} else if (code.equals("err_3") || code.equals("err_5")) {
							// retry processing events later
							done = DONE_RETRY;
						}
					}
				} catch (NetworkError e) {
					done = DONE_RETRY;
				} catch (CommonError e) {
					done = DONE_FAILURE;
				}

				synchronized (lock) {
					switch (done) {
					case DONE_SUCCESS:
						// remove processed events only in case of successful
						// processing
						unsentEvents.subList(0, tmp.size()).clear();
						if (hasPersistent) {
							dirtyPersistence = true;
						}
						break;
					case DONE_RETRY:
						waitBeforeSending = true;
						break;
					default:
						Logger.w(TAG, "Sending events failed");
						// Clears the whole queue, including events added during the upload that
						// were never sent.
						unsentEvents.clear();
						dirtyPersistence = true;
						break;
					}
				}

			}

		}

	}
}
