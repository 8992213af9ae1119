package de.welribex.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import de.welribex.vod.tools.managers.WatchTimeManager;
import siemens.wvlib.BackgroundSoundService;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.ToggleButton;

/** Online playback, background audio, watch-time limits, reporting and heartbeat, from the app's start. */
public class PlaybackJobsTest extends AppTestBase {

	private static final String ACCOUNT = "demo@example.com";

	/** Lena's watched time starts at zero in every test (the watch-time manager is a singleton). */
	@Before
	public void freshWatchTime() {
		WatchTimeManager.getInstance(null, null).reemoveWatchingTimeInfoFromStorage("SUB-1");
	}

	/** Play, pause, seek, close; the bookmark, the reported events and the resume. */
	@Test
	public void playButtonPlaysWithControlsReportsEventsAndResumesFromTheBookmark() throws Exception {
		server.activateSubscription(ACCOUNT);
		server.setWatchLimits("SUB-1", 600, "00:00:00", "23:59:59");
		loginAs("Lena", null);
		openDetailFromBand("Neu", 0);
		tap(view(R.id.asset_detail_video_holder_img));
		waitPlaying(true);
		assertTrue(replies().toString().contains("v1/getBookmarks.ashx notf_24, v4/getToken.ashx notf_55, "
				+ "m_v2/addDevice.ashx notf_32, v4/getToken.ashx notf_22"));

		assertEquals("fullscreen", Configuration.ORIENTATION_LANDSCAPE, controller.get().getResources().getConfiguration().orientation);
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		tapVideo();
		assertTrue(texts().containsAll(java.util.Arrays.asList("Tiere der Nacht", "Pause", "0:45:00")));
		view(R.id.player_button_play_pause).performClick();
		waitPlaying(false);
		seekTo(10 * 60 * 1000);
		waitForText("0:10:00");
		view(R.id.player_button_play_pause).performClick();
		waitPlaying(true);
		// the phone plays in fullscreen; its collapse button leaves it and closes the player
		view(R.id.playerButtonCollapse).performClick();
		waitUntil("player closed", () -> { deviceTurn(); return view(R.id.asset_detail_video_holder_img) != null; });
		assertEquals(Configuration.ORIENTATION_PORTRAIT, controller.get().getResources().getConfiguration().orientation);
		waitUntil("bookmark and events", () -> replies().contains("v1/createBookmark.ashx notf_151")
				&& server.getEvents().toString().contains("player_stopped"));
		List<String> events = server.getEvents();
		assertTrue(events.toString(), events.get(1).startsWith("pause I-A-103 null 20"));
		assertTrue(events.toString(), events.get(2).startsWith("seek I-A-103 20 600"));

		tap(view(R.id.asset_detail_video_holder_img));
		waitPlaying(true);
		assertTrue(replies().contains("v1/deleteBookmarks.ashx notf_0"));
		waitUntil("resumed at 0:10", () -> {
			if (view(R.id.player_controls_frame_layout) == null)
				tapVideo();
			return texts().toString().contains(", 0:10:");
		});
	}

	/** Playback errors: without a subscription the err_24 dialog shows; with a full device list its error. Nothing plays. */
	@Test
	public void refusedPlaybackShowsTheServersReasonAndPlaysNothing() throws Exception {
		server.setWatchLimits("SUB-1", 600, "00:00:00", "23:59:59");
		loginAs("Lena", null);
		openDetailFromBand("Neu", 0);
		tap(view(R.id.asset_detail_video_holder_img));
		waitForText("Für diesen Titel benötigen Sie ein aktives Abo.");
		assertTrue(replies().contains("v4/getToken.ashx err_24"));
		tap(shownText("OK"));

		server.activateSubscription(ACCOUNT);
		server.registerDevice(ACCOUNT, "DEV-PHONE", "Handy");
		tap(view(R.id.asset_detail_video_holder_img));
		waitForText("Die maximale Anzahl an Geräten ist erreicht. Bitte entfernen Sie unter „Meine Geräte“ ein Gerät.");
		assertTrue(replies().contains("m_v2/addDevice.ashx err_12"));
		assertEquals(null, view(R.id.helix_video_view_frame));
	}

	/** An audiobook keeps playing through BackgroundSoundService while the detail screen is paused. */
	@Test
	public void audiobookKeepsPlayingInTheBackground() throws Exception {
		openFirstAudiobookAsLena();
		assertTrue(texts().contains("Der Mondbär"));
		tap(view(R.id.asset_detail_video_holder_img));
		waitPlaying(true);
		assertEquals(BackgroundSoundService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		controller.pause();
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		Thread.sleep(500);
		assertTrue(playPause().isChecked());
		assertFalse(server.getEvents().toString(), server.getEvents().toString().contains("stop"));
	}

	/** On the phone, which has no big play button, a chapter tap plays the audiobook. */
	@Test
	public void aChapterTapOnThePhonePlaysTheAudiobook() throws Exception {
		openFirstAudiobookAsLena();
		tapText("Die Reise");
		waitPlaying(true);
	}

	/** With a subscription and the background service hosted, the child Lena opens the first audiobook's detail. */
	private void openFirstAudiobookAsLena() throws Exception {
		server.activateSubscription(ACCOUNT);
		server.setWatchLimits("SUB-1", 600, "00:00:00", "23:59:59");
		hostService(BackgroundSoundService.class);
		loginAs("Lena", null);
		openDetailFromBand("Hörspiele", 0);
	}

	/** A child's daily duration gives the 5-minute warning, then the time-is-up dialog, and the player pauses. */
	@Test
	public void childsDailyDurationWarnsThenEndsPlayback() throws Exception {
		WatchTimeManager watchTime = watchUntilTheFiveMinuteNotice();
		watchTime.updateWatchDuration(4 * 60);
		waitForText("Deine Fernsehzeit für heute ist jetzt vorbei.");
		waitPlaying(false);
	}

	/** The 5-minute notice does not close itself while the app is in the background, but 4 s after it returns. */
	@Test
	public void theFiveMinuteNoticeClosesOnlyWhileShown() throws Exception {
		watchUntilTheFiveMinuteNotice();
		controller.pause().saveInstanceState(new Bundle()).stop();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		controller.restart().resume();
		assertTrue(texts().contains("Noch 5 Minuten Fernsehzeit"));
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertFalse(texts().contains("Noch 5 Minuten Fernsehzeit"));
	}

	/** Lena plays a film with 60 minutes a day until the watch timer has counted 56 of them. */
	private WatchTimeManager watchUntilTheFiveMinuteNotice() throws Exception {
		server.activateSubscription(ACCOUNT);
		server.setWatchLimits("SUB-1", 60, "00:00:00", "23:59:59");
		loginAs("Lena", null);
		openDetailFromBand("Neu", 0);
		tap(view(R.id.asset_detail_video_holder_img));
		waitPlaying(true);
		// the watch timer adds the watched seconds this way every 10 s: here 56 and then 4 more minutes pass
		WatchTimeManager watchTime = WatchTimeManager.getInstance(controller.get(), null);
		watchTime.updateWatchDuration(56 * 60);
		waitForText("Noch 5 Minuten Fernsehzeit");
		return watchTime;
	}

	/** The main account is never limited, even after a whole day of watching. */
	@Test
	public void mainAccountIsNeverLimited() throws Exception {
		server.activateSubscription(ACCOUNT);
		loginAs("Anna", "1234");
		openDetailFromBand("Neu", 0);
		tap(view(R.id.asset_detail_video_holder_img));
		waitPlaying(true);
		WatchTimeManager.getInstance(controller.get(), null).updateWatchDuration(24 * 60 * 60);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(texts().toString().contains("Fernsehzeit"));
		assertTrue(playPause().isChecked());
	}

	/** Outside the child's allowed hours playback is refused before any token is fetched. */
	@Test
	public void outsideTheAllowedHoursPlaybackIsRefused() throws Exception {
		server.activateSubscription(ACCOUNT);
		server.setWatchLimits("SUB-1", 60, "00:00:00", "00:00:01");
		loginAs("Lena", null);
		openDetailFromBand("Neu", 0);
		tap(view(R.id.asset_detail_video_holder_img));
		waitForText("Jetzt ist keine Fernsehzeit.");
		assertFalse(replies().toString().contains("getToken"));
	}

	/** A heartbeat on resume and while playing; an err_24 heartbeat ends playback. */
	@Test
	public void heartbeatsOnResumeAndWhilePlayingAndErr24EndsPlayback() throws Exception {
		server.activateSubscription(ACCOUNT);
		server.setWatchLimits("SUB-1", 600, "00:00:00", "23:59:59");
		loginAs("Lena", null);
		controller.pause().resume();
		waitUntil("heartbeat on resume", () -> replies().contains("v1/heartbeat.ashx notf_9"));
		openDetailFromBand("Neu", 0);
		tap(view(R.id.asset_detail_video_holder_img));
		waitPlaying(true);
		int beats = heartbeats();
		endHeartbeatInterval();
		waitUntil("heartbeat while playing", () -> heartbeats() > beats);
		server.endSubscription(ACCOUNT);
		endHeartbeatInterval();
		waitUntil("playback ended", () -> controller.get().isFinishing());
		assertTrue(replies().contains("v1/heartbeat.ashx err_24"));
	}

	private int heartbeats() {
		return java.util.Collections.frequency(replies(), "v1/heartbeat.ashx notf_9");
	}

	/** Lets the interval (30 s at first) of this player's heartbeat thread run out now: wakes it from its sleep. */
	private void endHeartbeatInterval() throws Exception {
		waitUntil("heartbeat thread asleep", () -> {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getClass().getName().endsWith("HeartBeat$HeartbeatTask") && java.util.Arrays.toString(t.getStackTrace()).contains("Thread.sleep")
						&& ReflectionHelpers.getField(ReflectionHelpers.getField(t, "this$0"), "mContext") == controller.get()) {
					t.interrupt();
					return true;
				}
			}
			return false;
		});
	}

	private ToggleButton playPause() {
		return (ToggleButton) controller.get().findViewById(R.id.player_button_play_pause);
	}

	/** Waits until the player plays (or is paused). */
	private void waitPlaying(final boolean playing) throws Exception {
		waitUntil(playing ? "playing" : "paused", () -> {
			deviceTurn();
			return playPause() != null && playPause().isChecked() == playing;
		});
	}

	/** Taps the video picture once (shows or hides the player's controls). */
	private void tapVideo() {
		View v = view(R.id.root_player_inflate);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** Drags the player's progress bar to the position. */
	private void seekTo(int ms) {
		SeekBar bar = (SeekBar) view(R.id.BidirectionalProgressBar);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		bar.setProgress(ms);
		listener.onStopTrackingTouch(bar);
	}
}
