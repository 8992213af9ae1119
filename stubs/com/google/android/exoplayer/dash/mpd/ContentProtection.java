// Stand-in for ExoPlayer 1.x's ContentProtection: a ContentProtection element of a DASH manifest.
package com.google.android.exoplayer.dash.mpd;

import com.google.android.exoplayer.drm.DrmInitData;

import java.util.UUID;

public final class ContentProtection {

  public final String schemeUriId;
  /** The DRM system of a "urn:uuid:..." scheme, else null. */
  public final UUID uuid;
  /** Its PSSH box (cenc:pssh), or null. */
  public final DrmInitData.SchemeInitData data;

  public ContentProtection(String schemeUriId, UUID uuid, DrmInitData.SchemeInitData data) {
    this.schemeUriId = schemeUriId;
    this.uuid = uuid;
    this.data = data;
  }
}
