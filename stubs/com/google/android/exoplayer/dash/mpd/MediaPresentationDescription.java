// Stand-in for ExoPlayer 1.x's MediaPresentationDescription: a parsed DASH manifest (MPD).
package com.google.android.exoplayer.dash.mpd;

import java.util.List;

public final class MediaPresentationDescription {

  /** Duration of the presentation in ms, or -1 if the MPD does not give it (live). */
  public final long durationMs;
  private final List<Period> periods;

  public MediaPresentationDescription(long durationMs, List<Period> periods) {
    this.durationMs = durationMs;
    this.periods = periods;
  }

  public int getPeriodCount() {
    return periods.size();
  }

  public Period getPeriod(int index) {
    return periods.get(index);
  }
}
