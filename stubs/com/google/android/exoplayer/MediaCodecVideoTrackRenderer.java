// Stand-in for ExoPlayer 1.x's MediaCodecVideoTrackRenderer: reports the video size of its first
// track once prepared (if the media gives it); it draws nothing, so the surface it is sent goes unused.
package com.google.android.exoplayer;

import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.drm.DrmInitData;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;

public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

  public interface EventListener extends MediaCodecTrackRenderer.EventListener {
    void onDroppedFrames(int count, long elapsed);
    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
        float pixelWidthHeightRatio);
    void onDrawnToSurface(Surface surface);
  }

  /** Message that sets the Surface (or null) to render to. */
  public static final int MSG_SET_SURFACE = 1;

  private final EventListener eventListener;
  private boolean sizeReported;

  public MediaCodecVideoTrackRenderer(long durationMs, MediaFormat[] formats,
      DrmInitData drmInitData, StreamingDrmSessionManager drmSessionManager, Handler eventHandler,
      EventListener eventListener) {
    super(durationMs, formats, drmInitData, drmSessionManager, eventHandler);
    this.eventListener = eventListener;
  }

  @Override
  protected boolean prepare() throws ExoPlaybackException {
    super.prepare();
    if (!sizeReported && getTrackCount() > 0 && eventHandler != null && eventListener != null) {
      sizeReported = true;
      final MediaFormat format = getFormat(0);
      if (format.width > 0 && format.height > 0) {
        // Rotation 0 and ratio 1 are fixed here, whereas ExoPlayer reports the format's own
        // values.
        eventHandler.post(() -> eventListener.onVideoSizeChanged(format.width, format.height, 0, 1f));
      }
    }
    return true;
  }
}
