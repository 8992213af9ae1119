// Stand-in for ExoPlayer 1.x's TimeRange (the seekable range of a live stream), only named by
// DashChunkSource.EventListener.
package com.google.android.exoplayer;

public interface TimeRange {
}
