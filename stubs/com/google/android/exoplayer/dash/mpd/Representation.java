// Stand-in for ExoPlayer 1.x's Representation: one encoding of a track in a DASH manifest, either
// a single file (BaseURL, SegmentBase) or a list of segments (SegmentList).
package com.google.android.exoplayer.dash.mpd;

import com.google.android.exoplayer.chunk.Format;

import java.util.List;

public abstract class Representation {

  public final Format format;

  private Representation(Format format) {
    this.format = format;
  }

  /** A representation whose media is one file. */
  public static final class SingleSegmentRepresentation extends Representation {

    /** The absolute URL of the file. */
    public final String baseUrl;

    public SingleSegmentRepresentation(Format format, String baseUrl) {
      super(format);
      this.baseUrl = baseUrl;
    }
  }

  /** A representation whose media comes in segments. */
  public static final class MultiSegmentRepresentation extends Representation {

    /** The absolute URLs of the initialization segment (if any) and the media segments. */
    public final List<String> segmentUrls;

    public MultiSegmentRepresentation(Format format, List<String> segmentUrls) {
      super(format);
      this.segmentUrls = segmentUrls;
    }
  }
}
