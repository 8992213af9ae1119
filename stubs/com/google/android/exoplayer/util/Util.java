// Stand-in for ExoPlayer 1.x's Util: the helpers its callers use.
package com.google.android.exoplayer.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class Util {

  public static final int SDK_INT = Build.VERSION.SDK_INT;

  private Util() {
  }

  /** "applicationName/versionName (Linux;Android release) ExoPlayerLib/1.x". */
  public static String getUserAgent(Context context, String applicationName) {
    String versionName;
    try {
      versionName = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      versionName = "?";
    }
    return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE
        + ") ExoPlayerLib/1.x";
  }

  public static void closeQuietly(Closeable closeable) {
    try {
      if (closeable != null) {
        closeable.close();
      }
    } catch (IOException e) {
      // Nothing to do.
    }
  }

  /**
   * POSTs data to url and returns the response body. A reply other than 2xx is an IOException
   * that names the HTTP status.
   */
  public static byte[] executePost(String url, byte[] data, Map<String, String> requestProperties)
      throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    try {
      connection.setRequestMethod("POST");
      connection.setDoOutput(data != null);
      if (requestProperties != null) {
        for (Map.Entry<String, String> property : requestProperties.entrySet()) {
          connection.setRequestProperty(property.getKey(), property.getValue());
        }
      }
      if (data != null) {
        try (OutputStream out = connection.getOutputStream()) {
          out.write(data);
        }
      }
      int status = connection.getResponseCode();
      if (status < 200 || status > 299) {
        throw new IOException("HTTP " + status + " " + connection.getResponseMessage() + " from " + url);
      }
      try (InputStream in = connection.getInputStream()) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
          body.write(buffer, 0, n);
        }
        return body.toByteArray();
      }
    } finally {
      connection.disconnect();
    }
  }
}
