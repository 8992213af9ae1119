// Stand-in for ExoPlayer 1.x's MetadataTrackRenderer: only the interface of its receiver.
package com.google.android.exoplayer.metadata;

public final class MetadataTrackRenderer {

  private MetadataTrackRenderer() {
  }

  public interface MetadataRenderer<T> {
    void onMetadata(T metadata);
  }
}
