/*
 * Plays short media from a loopback HTTP server through NativePlayer, using a subclass that
 * implements the player's callback interface and records what it reports. setUp serves a silent
 * WAV clip and two DASH manifests built from one template, one of them with a content protection
 * element, and starts a licence server. It also makes Robolectric's shadow MediaPlayer take its
 * duration from the served file's length. Each test creates the player, then pumps the main looper
 * through waitFor until the expected events arrive. tearDown stops both servers and clears the
 * static Player.drmInfo that the DRM test sets.
 */
package siemens.wvlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.siemens.components.tools.datamodel.Language;
import com.siemens.components.tools.error.CommonError;
import com.siemens.playoutsdk.GenericInterface;
import com.siemens.playoutsdk.datamodel.DRMInfoItem;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.player.Player;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import licenceserver.LicenceServer;

/** NativePlayer playing loopback streams through MediaPlayerNative and DemoPlayer (ExoPlayer stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlaybackTest {

	/**
	 * The clip therefore takes 44 + 2000 × 8 = 16044 bytes.
	 */
	private static final int CLIP_MS = 2000;
	/** 8 kHz, mono, 8 bit: 8 bytes a millisecond after a 44-byte header. */
	private static final int WAV_BYTES_PER_MS = 8;
	/**
	 * %s goes inside the video AdaptationSet. It is empty for the clear stream and holds WIDEVINE
	 * for the protected one. PT2S matches CLIP_MS.
	 */
	private static final String MPD = "<MPD xmlns='urn:mpeg:dash:schema:mpd:2011' xmlns:cenc='urn:mpeg:cenc:2013' mediaPresentationDuration='PT2S'><Period>"
			+ "<AdaptationSet mimeType='video/mp4'>%s<Representation id='v' bandwidth='200000' width='320' height='180'><BaseURL>v.mp4</BaseURL></Representation></AdaptationSet>"
			+ "<AdaptationSet mimeType='audio/mp4' lang='de'><Representation id='a' bandwidth='64000'><BaseURL>a.mp4</BaseURL></Representation></AdaptationSet>"
			+ "</Period></MPD>";
	private static final String WIDEVINE = "<ContentProtection schemeIdUri='urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed'><cenc:pssh>cHNzaA==</cenc:pssh></ContentProtection>";
	/**
	 * Each entry is EVENTS[type] plus the report's text, which must be empty for an exact match.
	 * "finish" comes from callbackActivityFinish.
	 */
	private static final List<String> PLAYED = Arrays.asList("start", "resume", "pause", "seek", "resume", "finish");

	private HttpServer media;
	private LicenceServer licences;
	/**
	 * Set in setUp once the server has its port.
	 */
	private String base;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port on the loopback address, and backlog 0 takes the
		// default.
		media = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		byte[] wav = new byte[44 + CLIP_MS * WAV_BYTES_PER_MS];
		// Only the first four bytes are set; the rest of the array stays zero.
		System.arraycopy("RIFF".getBytes(), 0, wav, 0, 4);
		serve("/clip.wav", wav);
		serve("/clear.mpd", String.format(MPD, "").getBytes());
		serve("/drm.mpd", String.format(MPD, WIDEVINE).getBytes());
		media.start();
		// The port is read back from the running server.
		base = "http://127.0.0.1:" + media.getAddress().getPort();
		licences = LicenceServer.start(0);
		// The shadowed MediaPlayer plays as long as the served file lasts.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			try {
				long length = new URL(ReflectionHelpers.getField(source, "dataSource")).openConnection().getContentLengthLong();
				return new ShadowMediaPlayer.MediaInfo((int) ((length - 44) / WAV_BYTES_PER_MS), 0);
			} catch (Exception e) {
				// The provider cannot throw checked exceptions, so any failure is wrapped.
				throw new IllegalStateException(e);
			}
		});
	}

	@After
	public void tearDown() {
		// Stops with no delay.
		media.stop(0);
		licences.stop();
		// drmInfo is static, so the value the DRM test sets would otherwise carry over into later
		// tests.
		Player.drmInfo = null;
	}

	@Test
	public void nativePlayerPlaysClearStreamToCompletion() throws Exception {
		// Native player type playing the WAV clip.
		assertEquals(PLAYED, playThrough(new RecordingPlayer(base + "/clip.wav", NativePlayer.PLAYER_TYPE_NATIVE, false)));
	}

	@Test
	public void demoPlayerPlaysClearStreamToCompletion() throws Exception {
		// The other player type playing the manifest without protection must report the same
		// events.
		assertEquals(PLAYED, playThrough(new RecordingPlayer(base + "/clear.mpd", NativePlayer.PLAYER_TYPE_EXO, false)));
	}

	@Test
	public void drmStreamReportsLicenceRefusal() throws Exception {
		Player.drmInfo = new DRMInfoItem();
		// The licence URL comes from the running licence server.
		Player.drmInfo.wv_lic_url = licences.getUrl();
		RecordingPlayer player = new RecordingPlayer(base + "/drm.mpd", NativePlayer.PLAYER_TYPE_EXO, true);
		player.createMediaPlayer();
		// Waits for an error report ("error" followed by text starting "[DrmSessionManagerError")
		// that mentions 403.
		waitFor(() -> player.events.stream().anyMatch(e -> e.startsWith("error[DrmSessionManagerError") && e.contains("403")));
		// Exactly one licence request was made.
		assertEquals(1, licences.getRequestCount());
		player.cleanPlayer();
	}

	/** Prepares, pauses, seeks, resumes and plays to the end; returns the reported events. */
	private static List<String> playThrough(RecordingPlayer player) throws Exception {
		// createMediaPlayer must report success.
		assertTrue(player.createMediaPlayer());
		waitFor(() -> player.events.contains("start"));
		// The duration matches what the media info provider derived from the file size.
		assertEquals(CLIP_MS, player.getDuration());
		player.pauseStream();
		// Seeks to the middle of the clip, 1000 ms.
		player.seekToTime(CLIP_MS / 2);
		player.start(true);
		waitFor(() -> player.events.contains("finish"));
		// Returns the recording list itself, not a copy.
		return player.events;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds, each advancing the main looper clock by 50 ms and sleeping 5 ms of
		// real time so that the server threads can answer. That is at most 25 s of looper time.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(5);
		}
		// Fails if the condition still does not hold after the last round.
		assertTrue(condition.getAsBoolean());
	}

	private void serve(String path, byte[] body) {
		media.createContext(path, exchange -> {
			// Sends status 200 with a fixed length, then the body. Closing the stream ends the
			// exchange.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
	}

	/** The player with the app's player callbacks, recording what they report. */
	private static class RecordingPlayer extends NativePlayer implements NativePlayer.NativePlayerInterface {

		/**
		 * Indexed by the report type, with index 0 unused. A type outside 0–8 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		private static final String[] EVENTS = { "", "start", "pause", "resume", "seek", "stop", "error", "stopped", "watching" };
		final List<String> events = new ArrayList<>();

		RecordingPlayer(String url, int playerType, boolean drm) {
			// Registers itself as the callback interface, then fills the inherited activity,
			// rootLayout and mSurfaceVideoView fields. It uses a Robolectric activity and a layout
			// holding a progress bar with id android.R.id.progress and a surface view.
			super(initData(url, playerType, drm));
			initPlayerInterface(this);
			activity = Robolectric.buildActivity(Activity.class).setup().get();
			rootLayout = new FrameLayout(activity);
			ProgressBar progress = new ProgressBar(activity);
			progress.setId(android.R.id.progress);
			rootLayout.addView(progress);
			mSurfaceVideoView = new SurfaceView(activity);
			rootLayout.addView(mSurfaceVideoView);
		}

		private static UniPlayerInitData initData(String url, int playerType, boolean drm) {
			UniPlayerInitData data = new UniPlayerInitData();
			data.assetUrl = url;
			data.uniPlayerType = playerType;
			data.isDrm = drm;
			return data;
		}

		/**
		 * Only type and text are recorded. A null type fails on unboxing.
		 */
		@Override public void callbackReport(Integer type, String id, String text, String instId, int from, int to) { events.add(EVENTS[type] + text); }
		@Override public void callbackActivityFinish(boolean doReport) { events.add("finish"); }
		/**
		 * The remaining callbacks answer as a playback that is neither live nor timeshifted and
		 * sends no heartbeats. They ignore UI requests, and getPlayoutInterface returns null.
		 */
		@Override public boolean callbackIsTimeshited() { return false; }
		@Override public boolean callbackIsLiveTV() { return false; }
		@Override public boolean shouldSendHeartbeat() { return false; }
		@Override public void resetLocale() {}
		@Override public void pinchDetected() {}
		@Override public void zoomDetected() {}
		@Override public void callbackSubtitleDialogOpen(ArrayList<Language> tracks) {}
		@Override public void handleCommonCommunicationError(CommonError error, Resources resources) {}
		@Override public void callbackStopBlockNotify() {}
		@Override public GenericInterface getPlayoutInterface() { return null; }
		@Override public void callbackShowGeneralNotfication(ResponseItem body, Resources resources) {}
		@Override public void callbackOpenResumePlaybackDialog() {}
	}
}
