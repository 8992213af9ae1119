// Stand-in for ExoPlayer 1.x's MediaDrmCallback: sends a licence challenge to a licence server.
package com.google.android.exoplayer.drm;

import java.util.UUID;

public interface MediaDrmCallback {

  /** Returns the licence for the key request of the DRM scheme uuid. */
  byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception;
}
