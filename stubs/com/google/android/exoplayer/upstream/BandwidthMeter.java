// Stand-in for ExoPlayer 1.x's BandwidthMeter: the interface and its listener.
package com.google.android.exoplayer.upstream;

public interface BandwidthMeter {

  interface EventListener {
    void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate);
  }
}
