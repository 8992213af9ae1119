// Stand-in for ExoPlayer 1.x's DefaultUriDataSource: reads http(s) URIs over HTTP and file URIs
// (or plain paths) from the file system.
package com.google.android.exoplayer.upstream;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public final class DefaultUriDataSource implements DataSource {

  private final String userAgent;
  private HttpURLConnection connection;
  private InputStream input;
  private String uri;

  public DefaultUriDataSource(Context context, String userAgent) {
    this.userAgent = userAgent;
  }

  @Override
  public long open(DataSpec dataSpec) throws IOException {
    String scheme = dataSpec.uri.getScheme();
    uri = dataSpec.uri.toString();
    if ("http".equals(scheme) || "https".equals(scheme)) {
      connection = (HttpURLConnection) new URL(uri).openConnection();
      connection.setRequestProperty("User-Agent", userAgent);
      connection.setRequestProperty("Accept-Encoding",
          (dataSpec.flags & DataSpec.FLAG_ALLOW_GZIP) != 0 ? "gzip" : "identity");
      int status = connection.getResponseCode();
      if (status < 200 || status > 299) {
        close();
        throw new IOException("Response code: " + status + " for " + dataSpec.uri);
      }
      // The URI after redirects, against which relative URIs of the data resolve.
      uri = connection.getURL().toString();
      input = connection.getInputStream();
      if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
        input = new GZIPInputStream(input);
        return -1;
      }
      return connection.getContentLengthLong();
    }
    // ExoPlayer's version also reads asset and content URIs through its Context; here the context
    // goes unused, and any scheme other than http, https or file is opened as a plain file path.
    String path = "file".equals(scheme) ? dataSpec.uri.getPath() : uri;
    FileInputStream file = new FileInputStream(path);
    input = file;
    return file.getChannel().size();
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    return length == 0 ? 0 : input.read(buffer, offset, length);
  }

  /** The URI read from, after redirects; null before open. */
  public String getUri() {
    return uri;
  }

  @Override
  public void close() throws IOException {
    try {
      if (input != null) {
        input.close();
      }
    } finally {
      input = null;
      if (connection != null) {
        connection.disconnect();
        connection = null;
      }
    }
  }
}
