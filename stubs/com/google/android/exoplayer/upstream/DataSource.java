// Stand-in for ExoPlayer 1.x's DataSource: a source of bytes opened for a DataSpec.
package com.google.android.exoplayer.upstream;

import java.io.IOException;

public interface DataSource {

  /** Opens the source; returns the number of bytes it will give, or -1 if unknown. */
  long open(DataSpec dataSpec) throws IOException;

  /** Reads up to length bytes; returns -1 at the end. */
  int read(byte[] buffer, int offset, int length) throws IOException;

  void close() throws IOException;
}
