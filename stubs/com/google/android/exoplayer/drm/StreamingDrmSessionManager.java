// Stand-in for ExoPlayer 1.x's StreamingDrmSessionManager: opens a DRM session for a renderer and
// gets its keys, from the licence server through a MediaDrmCallback (on a worker thread) or from
// stored offline keys. A failure puts the session in STATE_ERROR and reaches the EventListener.
package com.google.android.exoplayer.drm;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class StreamingDrmSessionManager {

  public static final UUID WIDEVINE_UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
  public static final UUID PLAYREADY_UUID = UUID.fromString("9a04f079-9840-4286-ab92-e65be0885f95");

  public static final int STATE_ERROR = 0;
  public static final int STATE_CLOSED = 1;
  public static final int STATE_OPENING = 2;
  public static final int STATE_OPENED_WITH_KEYS = 4;

  public interface EventListener {
    void onDrmKeysLoaded();
    void onDrmSessionManagerError(Exception e);
  }

  private final UUID uuid;
  private final Handler playbackHandler;
  private final MediaDrmCallback callback;
  private final byte[] offlineKeySetId;
  private final Handler eventHandler;
  private final EventListener eventListener;
  private final FrameworkMediaDrm mediaDrm;

  private int state = STATE_CLOSED;
  private int openCount;
  private byte[] sessionId;
  private Exception error;

  /**
   * @param offlineKeySetId key set id of stored offline keys to play with, or null to ask the
   *     licence server through callback
   */
  public StreamingDrmSessionManager(UUID uuid, Looper playbackLooper, MediaDrmCallback callback,
      byte[] offlineKeySetId, Handler eventHandler, EventListener eventListener)
      throws UnsupportedDrmException {
    this.uuid = uuid;
    this.playbackHandler = new Handler(playbackLooper);
    this.callback = callback;
    this.offlineKeySetId = offlineKeySetId;
    this.eventHandler = eventHandler;
    this.eventListener = eventListener;
    mediaDrm = new FrameworkMediaDrm(uuid);
  }

  /**
   * Opens the session for media with drmInitData; called on the playback thread by each renderer
   * that shares the session, and only the first opens it.
   */
  public void open(DrmInitData drmInitData) {
    if (++openCount > 1) {
      return;
    }
    state = STATE_OPENING;
    error = null;
    try {
      sessionId = mediaDrm.openSession();
      if (offlineKeySetId != null) {
        mediaDrm.restoreKeys(sessionId, offlineKeySetId);
        onKeysLoaded();
        return;
      }
      DrmInitData.SchemeInitData schemeData = drmInitData.get(uuid);
      if (schemeData == null) {
        throw new IllegalStateException("Media does not support uuid: " + uuid);
      }
      final ExoMediaDrm.KeyRequest request = mediaDrm.getKeyRequest(sessionId, schemeData.data,
          schemeData.mimeType, ExoMediaDrm.KEY_TYPE_STREAMING, null);
      final byte[] requestSession = sessionId;
      new Thread(() -> {
        Object result;
        try {
          result = callback.executeKeyRequest(uuid, request);
        } catch (Exception e) {
          result = e;
        }
        final Object response = result;
        playbackHandler.post(() -> onKeyResponse(requestSession, response));
      }, "DrmKeyRequest").start();
    } catch (Exception e) {
      onError(e);
    }
  }

  public int getState() {
    return state;
  }

  /** The error of a session in STATE_ERROR. */
  public Exception getError() {
    return error;
  }

  public void close() {
    if (--openCount > 0) {
      return;
    }
    openCount = 0;
    if (sessionId != null) {
      mediaDrm.closeSession(sessionId);
      sessionId = null;
    }
    state = STATE_CLOSED;
  }

  private void onKeyResponse(byte[] requestSession, Object response) {
    if (state != STATE_OPENING || requestSession != sessionId) {
      return;
    }
    try {
      if (response instanceof Exception) {
        throw (Exception) response;
      }
      mediaDrm.provideKeyResponse(sessionId, (byte[]) response);
      onKeysLoaded();
    } catch (Exception e) {
      onError(e);
    }
  }

  private void onKeysLoaded() {
    state = STATE_OPENED_WITH_KEYS;
    if (eventHandler != null && eventListener != null) {
      eventHandler.post(eventListener::onDrmKeysLoaded);
    }
  }

  private void onError(final Exception e) {
    error = e;
    state = STATE_ERROR;
    if (eventHandler != null && eventListener != null) {
      eventHandler.post(() -> eventListener.onDrmSessionManagerError(e));
    }
  }
}
