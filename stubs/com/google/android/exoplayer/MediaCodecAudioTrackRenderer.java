// Stand-in for ExoPlayer 1.x's MediaCodecAudioTrackRenderer: holds the audio tracks; plays no sound.
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.drm.DrmInitData;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;

public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

  public interface EventListener extends MediaCodecTrackRenderer.EventListener {
    void onAudioTrackInitializationError(AudioTrack.InitializationException e);
    void onAudioTrackWriteError(AudioTrack.WriteException e);
    void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);
  }

  /**
   * This stub takes no EventListener, so unlike ExoPlayer's renderer it never raises these events.
   */
  public MediaCodecAudioTrackRenderer(long durationMs, MediaFormat[] formats,
      DrmInitData drmInitData, StreamingDrmSessionManager drmSessionManager, Handler eventHandler) {
    super(durationMs, formats, drmInitData, drmSessionManager, eventHandler);
  }
}
