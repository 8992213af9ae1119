// Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), which no registry serves: written from its callers
// (DemoPlayer and the renderer builders of siemens.wvlib). Playback is a plain stand-in, see ExoPlayerImpl.
package com.google.android.exoplayer;

import android.os.Looper;

/** A player of TrackRenderers, one renderer per track type (video, audio, text, metadata). */
public interface ExoPlayer {

  int STATE_IDLE = 1;
  int STATE_PREPARING = 2;
  int STATE_BUFFERING = 3;
  int STATE_READY = 4;
  int STATE_ENDED = 5;

  /** A duration or position that is not known. */
  long UNKNOWN_TIME = -1;

  /** Receives the player's events on the thread that created the player. */
  interface Listener {
    void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    void onPlayWhenReadyCommitted();
    void onPlayerError(ExoPlaybackException error);
  }

  final class Factory {
    private Factory() {
    }

    /**
     * A player for rendererCount renderers that plays once minBufferMs are buffered and resumes
     * after a rebuffer once minRebufferMs are. Must be called on a thread with a Looper.
     */
    public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
      return new ExoPlayerImpl(rendererCount, minBufferMs, minRebufferMs);
    }
  }

  void addListener(Listener listener);
  void prepare(TrackRenderer... renderers);
  int getTrackCount(int rendererIndex);
  MediaFormat getTrackFormat(int rendererIndex, int trackIndex);
  /** trackIndex -1 disables the renderer. */
  void setSelectedTrack(int rendererIndex, int trackIndex);
  int getSelectedTrack(int rendererIndex);
  void setPlayWhenReady(boolean playWhenReady);
  boolean getPlayWhenReady();
  void seekTo(long positionMs);
  void stop();
  void release();
  void sendMessage(TrackRenderer target, int messageType, Object message);
  void blockingSendMessage(TrackRenderer target, int messageType, Object message);
  int getPlaybackState();
  long getDuration();
  long getCurrentPosition();
  int getBufferedPercentage();
  /**
   * In this stub this is the Looper of the thread that created the player, whereas ExoPlayer gives
   * its internal playback thread's Looper.
   */
  Looper getPlaybackLooper();
}
