// Stand-in for ExoPlayer 1.x's DataSpec: what a DataSource is to open.
package com.google.android.exoplayer.upstream;

import android.net.Uri;

public final class DataSpec {

  /** The server may send the data gzip-compressed. */
  public static final int FLAG_ALLOW_GZIP = 1;

  public final Uri uri;
  public final int flags;

  public DataSpec(Uri uri, int flags) {
    this.uri = uri;
    this.flags = flags;
  }
}
