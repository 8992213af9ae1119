// Stand-in for ExoPlayer 1.x's DataSourceInputStream: an InputStream over a DataSource.
package com.google.android.exoplayer.upstream;

import java.io.IOException;
import java.io.InputStream;

public final class DataSourceInputStream extends InputStream {

  private final DataSource dataSource;
  private final DataSpec dataSpec;
  private final byte[] single = new byte[1];
  private boolean opened;
  private boolean closed;

  public DataSourceInputStream(DataSource dataSource, DataSpec dataSpec) {
    this.dataSource = dataSource;
    this.dataSpec = dataSpec;
  }

  /** Opens the source now; otherwise the first read does. */
  public void open() throws IOException {
    if (!opened) {
      dataSource.open(dataSpec);
      opened = true;
    }
  }

  @Override
  public int read() throws IOException {
    return read(single, 0, 1) == -1 ? -1 : single[0] & 0xFF;
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    if (closed) {
      // ExoPlayer's version checks this with an assertion that throws IllegalStateException; this
      // stub throws IOException on a read after close.
      throw new IOException("Stream closed");
    }
    open();
    return dataSource.read(buffer, offset, length);
  }

  @Override
  public void close() throws IOException {
    if (!closed) {
      closed = true;
      dataSource.close();
    }
  }
}
