// Stand-in for ExoPlayer 1.x's PsshAtomUtil: reads a PSSH box ('pssh', ISO/IEC 23001-7).
package com.google.android.exoplayer.extractor.mp4;

import java.nio.ByteBuffer;
import java.util.UUID;

public final class PsshAtomUtil {

  private PsshAtomUtil() {
  }

  /**
   * The scheme-specific data of a PSSH box for the DRM scheme uuid; null if atom is no PSSH box or
   * is one of another scheme.
   */
  public static byte[] parseSchemeSpecificData(byte[] atom, UUID uuid) {
    try {
      ByteBuffer box = ByteBuffer.wrap(atom);
      int size = box.getInt();
      if (size != atom.length || box.getInt() != 0x70737368) { // 'pssh'
        return null;
      }
      int version = box.getInt() >>> 24;
      UUID systemId = new UUID(box.getLong(), box.getLong());
      if (!systemId.equals(uuid)) {
        return null;
      }
      if (version == 1) {
        box.position(box.position() + 16 * box.getInt()); // key ids
      }
      byte[] data = new byte[box.getInt()];
      box.get(data);
      return box.hasRemaining() ? null : data;
    } catch (RuntimeException e) {
      return null;
    }
  }
}
