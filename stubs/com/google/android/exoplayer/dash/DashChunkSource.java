// Stand-in for ExoPlayer 1.x's DashChunkSource: only its listener.
package com.google.android.exoplayer.dash;

import com.google.android.exoplayer.TimeRange;

public final class DashChunkSource {

  private DashChunkSource() {
  }

  public interface EventListener {
    /** The seekable range of a live stream changed. */
    void onAvailableRangeChanged(int sourceId, TimeRange availableRange);
  }
}
