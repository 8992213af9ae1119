// Stand-in for ExoPlayer 1.x's MediaCodecTrackRenderer. It decodes nothing: it holds the tracks and
// the duration its builder read from the media, and the DRM session the media needs, whose keys
// it waits for while buffering.
package com.google.android.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;

import com.google.android.exoplayer.drm.DrmInitData;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;

public abstract class MediaCodecTrackRenderer extends TrackRenderer {

  public interface EventListener {
    void onDecoderInitializationError(DecoderInitializationException e);
    void onCryptoError(MediaCodec.CryptoException e);
    void onDecoderInitialized(String decoderName, long elapsedRealtimeMs,
        long initializationDurationMs);
  }

  public static class DecoderInitializationException extends Exception {
    public DecoderInitializationException(String message) {
      super(message);
    }
  }

  /**
   * Never updated in this stub, since nothing is decoded.
   */
  public final CodecCounters codecCounters = new CodecCounters();

  protected final Handler eventHandler;
  private final long durationMs;
  private final MediaFormat[] formats;
  private final DrmInitData drmInitData;
  private final StreamingDrmSessionManager drmSessionManager;
  private boolean drmSessionOpen;

  /**
   * @param durationMs duration of the media, or ExoPlayer.UNKNOWN_TIME
   * @param formats the tracks
   * @param drmInitData DRM data of encrypted media, or null for clear media
   * @param drmSessionManager the session that gets the keys of encrypted media
   */
  protected MediaCodecTrackRenderer(long durationMs, MediaFormat[] formats, DrmInitData drmInitData,
      StreamingDrmSessionManager drmSessionManager, Handler eventHandler) {
    this.durationMs = durationMs;
    this.formats = formats;
    this.drmInitData = drmInitData;
    this.drmSessionManager = drmSessionManager;
    this.eventHandler = eventHandler;
  }

  @Override
  protected boolean prepare() throws ExoPlaybackException {
    if (drmInitData != null && !drmSessionOpen) {
      if (drmSessionManager == null) {
        throw new ExoPlaybackException("Media requires a DrmSessionManager");
      }
      drmSessionManager.open(drmInitData);
      drmSessionOpen = true;
    }
    return true;
  }

  @Override
  protected boolean isReady() throws ExoPlaybackException {
    // Clear media counts as ready at once here, whereas ExoPlayer's renderer also waits for media
    // to decode.
    if (!drmSessionOpen) {
      return true;
    }
    int drmState = drmSessionManager.getState();
    if (drmState == StreamingDrmSessionManager.STATE_ERROR) {
      throw new ExoPlaybackException(drmSessionManager.getError());
    }
    return drmState == StreamingDrmSessionManager.STATE_OPENED_WITH_KEYS;
  }

  @Override
  protected long getDurationMs() {
    return durationMs;
  }

  @Override
  protected int getTrackCount() {
    return formats.length;
  }

  @Override
  protected MediaFormat getFormat(int track) {
    return formats[track];
  }

  @Override
  protected void release() {
    if (drmSessionOpen) {
      drmSessionManager.close();
      drmSessionOpen = false;
    }
  }
}
