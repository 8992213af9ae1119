package siemens.wvlib;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.drm.DrmInitData;
import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer.upstream.DataSourceInputStream;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.siemens.components.tools.general.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Base of DemoPlayer's renderer builders: load() reads the stream's manifest on a worker thread,
 * then the renderers are built on the player's thread and handed to DemoPlayer.onRenderers (or
 * the failure to onRenderersError). A build that cancel() overtook delivers nothing.
 */
abstract class RendererBuilderBase implements DemoPlayer.RendererBuilder {

	private static final String TAG = "RendererBuilder";

	/** What load() found out about the stream. */
	static final class Media {
		long durationMs = ExoPlayer.UNKNOWN_TIME;
		final List<MediaFormat> video = new ArrayList<>();
		final List<MediaFormat> audio = new ArrayList<>();
		/** Set for encrypted streams. */
		DrmInitData drmInitData;
	}

	protected final Context mContext;
	protected final String mUserAgent;
	private final UUID mDrmUuid;
	private final MediaDrmCallback mDrmCallback;
	private final byte[] mOfflineKeySetId;
	/**
	 * Raised by cancel(). A build delivers only if this still equals the value captured when it
	 * started.
	 */
	private int mGeneration;

	/**
	 * @param drmUuid the DRM scheme for encrypted streams, with the callback that asks its licence
	 *     server, or stored offline keys (offlineKeySetId)
	 */
	RendererBuilderBase(Context context, String userAgent, UUID drmUuid, MediaDrmCallback drmCallback, byte[] offlineKeySetId) {
		mContext = context;
		mUserAgent = userAgent;
		mDrmUuid = drmUuid;
		mDrmCallback = drmCallback;
		mOfflineKeySetId = offlineKeySetId;
	}

	/** Reads the stream's manifest; runs on a worker thread. */
	protected abstract Media load() throws Exception;

	@Override
	public void buildRenderers(final DemoPlayer player) {
		// Captured before the thread starts, so a cancel() after buildRenderers returns always
		// drops this build.
		final int generation;
		synchronized (this) {
			generation = mGeneration;
		}
		// load() does network I/O, so it runs on its own thread, never on the player's.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Media media = null;
				Exception error = null;
				try {
					media = load();
				} catch (Exception e) {
					Logger.d(TAG, "load failed: " + e);
					error = e;
				}
				final Media loaded = media;
				final Exception failure = error;
				// Both success and failure go through the player's main handler, so build() and
				// the player callbacks run on that thread.
				player.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						// Checked just before delivery, so a cancel() that lands after the post
						// but before it runs still drops the result.
						synchronized (RendererBuilderBase.this) {
							if (generation != mGeneration) {
								return;
							}
						}
						try {
							if (failure != null) {
								// Rethrown so that load and build failures both reach
								// onRenderersError through the same catch.
								throw failure;
							}
							player.onRenderers(build(player, loaded), null);
						} catch (Exception e) {
							player.onRenderersError(e);
						}
					}
				});
			}
		}, TAG).start();
	}

	@Override
	public synchronized void cancel() {
		mGeneration++;
	}

	/**
	 * One DRM session manager is shared by the video and audio renderers; it exists only when the
	 * manifest carried protection data.
	 */
	private TrackRenderer[] build(DemoPlayer player, Media media) throws Exception {
		StreamingDrmSessionManager drm = null;
		if (media.drmInitData != null) {
			// Builders that pass no scheme cannot play encrypted content, so the build fails here.
			if (mDrmUuid == null) {
				throw new IllegalStateException("Encrypted stream without DRM");
			}
			drm = new StreamingDrmSessionManager(mDrmUuid, player.getPlaybackLooper(), mDrmCallback, mOfflineKeySetId, player.getMainHandler(), player);
		}
		// Indexed by the DemoPlayer renderer type; a type without tracks leaves its slot null.
		TrackRenderer[] renderers = new TrackRenderer[DemoPlayer.RENDERER_COUNT];
		if (!media.video.isEmpty()) {
			renderers[DemoPlayer.TYPE_VIDEO] = new MediaCodecVideoTrackRenderer(media.durationMs, media.video.toArray(new MediaFormat[0]), media.drmInitData, drm, player.getMainHandler(), player);
		}
		if (!media.audio.isEmpty()) {
			renderers[DemoPlayer.TYPE_AUDIO] = new MediaCodecAudioTrackRenderer(media.durationMs, media.audio.toArray(new MediaFormat[0]), media.drmInitData, drm, player.getMainHandler());
		}
		return renderers;
	}

	/** Opens url; source then tells the URI it was read from after redirects. */
	protected static DataSourceInputStream open(DefaultUriDataSource source, String url) throws IOException {
		// FLAG_ALLOW_GZIP lets the server send the manifest compressed.
		DataSourceInputStream in = new DataSourceInputStream(source, new DataSpec(Uri.parse(url), DataSpec.FLAG_ALLOW_GZIP));
		// Opened here so source.getUri() is valid once the caller gets the stream.
		in.open();
		return in;
	}

	protected static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		// Reads the whole body into memory and decodes it as UTF-8.
		return out.toString("UTF-8");
	}
}
