// Stand-in for ExoPlayer 1.x's HlsSampleSource: only its listener, which gets the same load events
// as a chunk source's.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.chunk.ChunkSampleSource;

public final class HlsSampleSource {

  private HlsSampleSource() {
  }

  public interface EventListener extends ChunkSampleSource.EventListener {
  }
}
