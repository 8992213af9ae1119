// Stand-in for ExoPlayer 1.x's TrackRenderer: the part of a renderer the stand-in player drives.
package com.google.android.exoplayer;

/**
 * Renders one track type. The player calls prepare() until it returns true, then isReady() while
 * buffering; both may throw to end playback with an error.
 */
public abstract class TrackRenderer {

  protected boolean prepare() throws ExoPlaybackException {
    return true;
  }

  protected boolean isReady() throws ExoPlaybackException {
    return true;
  }

  /** Duration of the media in ms, or ExoPlayer.UNKNOWN_TIME. */
  protected long getDurationMs() {
    return ExoPlayer.UNKNOWN_TIME;
  }

  protected int getTrackCount() {
    return 0;
  }

  protected MediaFormat getFormat(int track) {
    throw new IndexOutOfBoundsException("No track " + track);
  }

  protected void handleMessage(int messageType, Object message) {
  }

  protected void release() {
  }
}
