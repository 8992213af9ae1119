// Stand-in for ExoPlayer 1.x's player implementation. A plain player: it decodes and renders
// nothing. It prepares the renderers, takes the duration they report, goes through
// PREPARING/BUFFERING/READY and advances the position on the clock while playing, until ENDED.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;

final class ExoPlayerImpl implements ExoPlayer {

  /** Interval of the work loop while preparing, buffering and playing. */
  private static final int TICK_MS = 10;

  private final Handler handler;
  private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
  private final int[] selectedTracks;
  private final Runnable work = this::doSomeWork;

  private TrackRenderer[] renderers;
  private int state = STATE_IDLE;
  private boolean playWhenReady;
  private long durationMs = UNKNOWN_TIME;
  /** Position at clockBaseMs; while playing the position runs on from there. */
  private long positionMs;
  private long clockBaseMs;

  /** Nothing is loaded, so buffering takes one turn of the work loop whatever the minimum. */
  ExoPlayerImpl(int rendererCount, int minBufferMs, int minRebufferMs) {
    // Work runs on the Looper of the creating thread, so getPlaybackLooper gives the caller's
    // Looper; ExoPlayer's own player does this work on a separate playback thread.
    handler = new Handler(Looper.myLooper());
    selectedTracks = new int[rendererCount];
  }

  @Override
  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  @Override
  public void prepare(TrackRenderer... renderers) {
    stopInternal();
    this.renderers = renderers;
    positionMs = 0;
    durationMs = UNKNOWN_TIME;
    setState(STATE_PREPARING);
    handler.post(work);
  }

  @Override
  public int getTrackCount(int rendererIndex) {
    return renderers == null ? 0 : renderers[rendererIndex].getTrackCount();
  }

  @Override
  public MediaFormat getTrackFormat(int rendererIndex, int trackIndex) {
    return renderers[rendererIndex].getFormat(trackIndex);
  }

  @Override
  public void setSelectedTrack(int rendererIndex, int trackIndex) {
    selectedTracks[rendererIndex] = trackIndex;
  }

  @Override
  public int getSelectedTrack(int rendererIndex) {
    return selectedTracks[rendererIndex];
  }

  @Override
  public void setPlayWhenReady(boolean playWhenReady) {
    if (this.playWhenReady == playWhenReady) {
      return;
    }
    positionMs = getCurrentPosition();
    clockBaseMs = SystemClock.elapsedRealtime();
    this.playWhenReady = playWhenReady;
    for (Listener listener : listeners) {
      listener.onPlayerStateChanged(playWhenReady, state);
    }
    // The commit is reported at once here, while ExoPlayer reports it only after its playback
    // thread has taken the change.
    for (Listener listener : listeners) {
      listener.onPlayWhenReadyCommitted();
    }
  }

  @Override
  public boolean getPlayWhenReady() {
    return playWhenReady;
  }

  @Override
  public void seekTo(long positionMs) {
    this.positionMs = durationMs == UNKNOWN_TIME ? positionMs : Math.min(positionMs, durationMs);
    clockBaseMs = SystemClock.elapsedRealtime();
    if (state == STATE_READY || state == STATE_ENDED) {
      setState(STATE_BUFFERING);
      handler.removeCallbacks(work);
      handler.post(work);
    }
  }

  @Override
  public void stop() {
    stopInternal();
    setState(STATE_IDLE);
  }

  @Override
  public void release() {
    stop();
    listeners.clear();
  }

  @Override
  public void sendMessage(final TrackRenderer target, final int messageType, final Object message) {
    handler.post(() -> target.handleMessage(messageType, message));
  }

  @Override
  public void blockingSendMessage(TrackRenderer target, int messageType, Object message) {
    if (Looper.myLooper() == handler.getLooper()) {
      target.handleMessage(messageType, message);
      return;
    }
    CountDownLatch done = new CountDownLatch(1);
    handler.post(() -> {
      target.handleMessage(messageType, message);
      done.countDown();
    });
    try {
      done.await();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  @Override
  public int getPlaybackState() {
    return state;
  }

  @Override
  public long getDuration() {
    return durationMs;
  }

  @Override
  public long getCurrentPosition() {
    if (state != STATE_READY || !playWhenReady) {
      return positionMs;
    }
    long position = positionMs + SystemClock.elapsedRealtime() - clockBaseMs;
    return durationMs == UNKNOWN_TIME ? position : Math.min(position, durationMs);
  }

  @Override
  public int getBufferedPercentage() {
    // Every renderer has its media at hand once prepared, so all of it counts as buffered.
    return durationMs == UNKNOWN_TIME || state == STATE_IDLE || state == STATE_PREPARING ? 0 : 100;
  }

  @Override
  public Looper getPlaybackLooper() {
    return handler.getLooper();
  }

  private void doSomeWork() {
    try {
      if (state == STATE_PREPARING) {
        boolean prepared = true;
        for (TrackRenderer renderer : renderers) {
          prepared &= renderer.prepare();
        }
        if (prepared) {
          for (TrackRenderer renderer : renderers) {
            // UNKNOWN_TIME is -1, so the longest known duration wins: renderers reporting -1 and
            // 5000 give 5000. ExoPlayer instead treats the whole media as of unknown duration once
            // any renderer's duration is unknown.
            durationMs = Math.max(durationMs, renderer.getDurationMs());
          }
          setState(STATE_BUFFERING);
        }
      } else if (state == STATE_BUFFERING) {
        if (enabledRenderersReady()) {
          clockBaseMs = SystemClock.elapsedRealtime();
          setState(STATE_READY);
        }
      } else if (state == STATE_READY) {
        if (!enabledRenderersReady()) {
          positionMs = getCurrentPosition();
          setState(STATE_BUFFERING);
        } else if (durationMs != UNKNOWN_TIME && getCurrentPosition() >= durationMs) {
          positionMs = durationMs;
          setState(STATE_ENDED);
          return;
        }
      } else {
        return;
      }
      handler.postDelayed(work, TICK_MS);
    } catch (ExoPlaybackException e) {
      stopInternal();
      for (Listener listener : listeners) {
        listener.onPlayerError(e);
      }
      setState(STATE_IDLE);
    }
  }

  private boolean enabledRenderersReady() throws ExoPlaybackException {
    boolean ready = true;
    for (int i = 0; i < renderers.length; i++) {
      if (i >= selectedTracks.length || selectedTracks[i] >= 0) {
        ready &= renderers[i].isReady();
      }
    }
    return ready;
  }

  private void stopInternal() {
    handler.removeCallbacks(work);
    if (renderers != null) {
      for (TrackRenderer renderer : renderers) {
        renderer.release();
      }
    }
    positionMs = getCurrentPosition();
  }

  private void setState(int newState) {
    if (state == newState) {
      return;
    }
    state = newState;
    for (Listener listener : listeners) {
      listener.onPlayerStateChanged(playWhenReady, newState);
    }
  }
}
