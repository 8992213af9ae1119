// Stand-in for ExoPlayer 1.x's UnsupportedDrmException.
package com.google.android.exoplayer.drm;

public final class UnsupportedDrmException extends Exception {

  /** The media's DRM scheme is not one the device supports. */
  public static final int REASON_UNSUPPORTED_SCHEME = 1;
  /** The DRM could not be set up. */
  public static final int REASON_INSTANTIATION_ERROR = 2;

  public final int reason;

  public UnsupportedDrmException(int reason) {
    super("Unsupported DRM, reason " + reason);
    this.reason = reason;
  }

  public UnsupportedDrmException(int reason, Exception cause) {
    super("Unsupported DRM, reason " + reason + ": " + cause.getMessage(), cause);
    this.reason = reason;
  }
}
