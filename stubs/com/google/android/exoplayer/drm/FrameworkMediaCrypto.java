// Stand-in for ExoPlayer 1.x's FrameworkMediaCrypto (the platform MediaCrypto of a session).
// Only named as the type argument of FrameworkMediaDrm; the stand-in decrypts nothing.
package com.google.android.exoplayer.drm;

public final class FrameworkMediaCrypto {

  private FrameworkMediaCrypto() {
  }
}
