// Stand-in for ExoPlayer 1.x's ExoPlaybackException.
package com.google.android.exoplayer;

/** An error that ends playback. */
public final class ExoPlaybackException extends Exception {

  public ExoPlaybackException(String message) {
    super(message);
  }

  public ExoPlaybackException(Throwable cause) {
    super(cause.getMessage(), cause);
  }
}
