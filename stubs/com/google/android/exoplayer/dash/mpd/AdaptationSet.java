// Stand-in for ExoPlayer 1.x's AdaptationSet: the interchangeable representations of one track.
package com.google.android.exoplayer.dash.mpd;

import java.util.List;

public final class AdaptationSet {

  public static final int TYPE_UNKNOWN = -1;
  public static final int TYPE_VIDEO = 0;
  public static final int TYPE_AUDIO = 1;
  public static final int TYPE_TEXT = 2;

  public final int type;
  public final List<Representation> representations;
  /** Of the set and of its representations. */
  public final List<ContentProtection> contentProtections;

  public AdaptationSet(int type, List<Representation> representations,
      List<ContentProtection> contentProtections) {
    this.type = type;
    this.representations = representations;
    this.contentProtections = contentProtections;
  }
}
