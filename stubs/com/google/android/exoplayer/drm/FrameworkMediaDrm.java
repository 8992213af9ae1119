// Stand-in for ExoPlayer 1.x's FrameworkMediaDrm. The real one wraps android.media.MediaDrm, whose
// content decryption module this host (Robolectric) does not have. The stand-in keeps the sessions
// itself: a session id is random, the licence challenge of a key request is the media's init data,
// and keys from a licence are kept per session, offline keys under a key set id in this process.
package com.google.android.exoplayer.drm;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class FrameworkMediaDrm implements ExoMediaDrm<FrameworkMediaCrypto> {

  private static final Map<String, byte[]> OFFLINE_KEYS = new ConcurrentHashMap<>();
  private static final SecureRandom RANDOM = new SecureRandom();

  private final UUID uuid;
  private final Map<String, Integer> keyTypes = new HashMap<>();
  private final Map<String, byte[]> keys = new HashMap<>();

  public FrameworkMediaDrm(UUID uuid) throws UnsupportedDrmException {
    if (uuid == null) {
      throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
    }
    this.uuid = uuid;
  }

  @Override
  public synchronized byte[] openSession() {
    byte[] sessionId = new byte[16];
    RANDOM.nextBytes(sessionId);
    keyTypes.put(hex(sessionId), KEY_TYPE_STREAMING);
    return sessionId;
  }

  @Override
  public synchronized void closeSession(byte[] sessionId) {
    keyTypes.remove(hex(sessionId));
    keys.remove(hex(sessionId));
  }

  @Override
  public synchronized KeyRequest getKeyRequest(byte[] sessionId, byte[] init, String mimeType,
      int keyType, HashMap<String, String> optionalParameters) {
    keyTypes.put(openedSession(sessionId), keyType);
    return new KeyRequest(init, "");
  }

  @Override
  public synchronized byte[] provideKeyResponse(byte[] sessionId, byte[] response) {
    String session = openedSession(sessionId);
    if (response == null || response.length == 0) {
      throw new IllegalArgumentException("Empty licence");
    }
    keys.put(session, response);
    if (keyTypes.get(session) != KEY_TYPE_OFFLINE) {
      return null;
    }
    byte[] keySetId = new byte[16];
    RANDOM.nextBytes(keySetId);
    OFFLINE_KEYS.put(uuid + hex(keySetId), response);
    return keySetId;
  }

  @Override
  public synchronized void restoreKeys(byte[] sessionId, byte[] keySetId) {
    byte[] stored = OFFLINE_KEYS.get(uuid + hex(keySetId));
    if (stored == null) {
      throw new IllegalStateException("No offline licence for this key set id");
    }
    keys.put(openedSession(sessionId), stored);
  }

  /** The module's properties; without a decryption module none is known and each reads "". */
  public String getPropertyString(String propertyName) {
    return "";
  }

  private String openedSession(byte[] sessionId) {
    String session = hex(sessionId);
    if (!keyTypes.containsKey(session)) {
      throw new IllegalStateException("Session not opened");
    }
    return session;
  }

  private static String hex(byte[] bytes) {
    StringBuilder text = new StringBuilder();
    for (byte b : bytes) {
      text.append(String.format("%02x", b));
    }
    return text.toString();
  }
}
