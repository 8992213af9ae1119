// Stand-in for ExoPlayer 1.x's DrmInitData: the DRM init data of media, per DRM scheme.
package com.google.android.exoplayer.drm;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class DrmInitData {

  private final Map<UUID, SchemeInitData> schemeData = new HashMap<>();

  public void put(UUID schemeUuid, SchemeInitData data) {
    schemeData.put(schemeUuid, data);
  }

  /** The init data of the scheme, or null if the media has none for it. */
  public SchemeInitData get(UUID schemeUuid) {
    return schemeData.get(schemeUuid);
  }


  /** Init data of one scheme: a PSSH box (mp4) or a scheme's own header. */
  public static final class SchemeInitData {

    public final String mimeType;
    public final byte[] data;

    public SchemeInitData(String mimeType, byte[] data) {
      this.mimeType = mimeType;
      this.data = data;
    }
  }
}
