// Stand-in for ExoPlayer 1.x's MediaFormat: the format of one track.
package com.google.android.exoplayer;

public final class MediaFormat {

  public final String mimeType;
  public final int width;
  public final int height;
  public final String language;

  public MediaFormat(String mimeType, int width, int height, String language) {
    this.mimeType = mimeType;
    this.width = width;
    this.height = height;
    this.language = language;
  }
}
