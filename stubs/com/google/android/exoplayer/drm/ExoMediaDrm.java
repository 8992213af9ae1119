// Stand-in for ExoPlayer 1.x's ExoMediaDrm: the DRM sessions of a content decryption module.
// KEY_TYPE_OFFLINE is declared because DownloaderDashFile asks for offline keys.
package com.google.android.exoplayer.drm;

public interface ExoMediaDrm<T> {

  /** Keys for playback while the session is open (android.media.MediaDrm's value). */
  int KEY_TYPE_STREAMING = 1;
  /** Keys that are stored for playback without the network (android.media.MediaDrm's value). */
  int KEY_TYPE_OFFLINE = 2;

  /** A licence challenge to send to the licence server. */
  final class KeyRequest {

    private final byte[] data;
    private final String defaultUrl;

    public KeyRequest(byte[] data, String defaultUrl) {
      this.data = data;
      this.defaultUrl = defaultUrl;
    }

    public byte[] getData() {
      return data;
    }

    /** The licence server the media names, or "" if it names none. */
    public String getDefaultUrl() {
      return defaultUrl;
    }
  }

  byte[] openSession() throws Exception;

  void closeSession(byte[] sessionId);

  KeyRequest getKeyRequest(byte[] sessionId, byte[] init, String mimeType, int keyType,
      java.util.HashMap<String, String> optionalParameters) throws Exception;

  /** Hands the licence to the session; returns the key set id of offline keys. */
  byte[] provideKeyResponse(byte[] sessionId, byte[] response) throws Exception;

  /** Loads stored offline keys into the session. */
  void restoreKeys(byte[] sessionId, byte[] keySetId);
}
