/*
 * Wraps an ExoPlayer instance with four renderer slots (video, audio, text, metadata) and adapts
 * it to UniPlayerInstance. It forwards the prepared, completion, video-size and error events to a
 * NativePlayer callback object. A RendererBuilder, usually chosen by getRendererBuilder, is passed
 * in at construction. prepare() starts that builder, and onRenderers or onRenderersError receive
 * its result, handing the renderers to ExoPlayer or reporting the failure. rendererBuildingState
 * follows that build so getPlaybackState can report preparing before ExoPlayer itself has left
 * idle. The surface and the video renderer are shared state: setSurface, blockingClearSurface and
 * onRenderers all reach the renderer through pushSurface.
 */
package siemens.wvlib;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer.CodecCounters;
import com.google.android.exoplayer.DummyTrackRenderer;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.dash.DashChunkSource;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.metadata.MetadataTrackRenderer;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.util.DebugTextViewHelper;
import com.google.android.exoplayer.util.PlayerControl;
import com.google.android.exoplayer.util.Util;
import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.datamodel.DRMInfoItem;
import com.siemens.playoutsdk.datamodel.SubtitleItem;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;

/**
 * An demo media player
 */
public class DemoPlayer implements ExoPlayer.Listener, ChunkSampleSource.EventListener,
    HlsSampleSource.EventListener, BandwidthMeter.EventListener, MediaCodecVideoTrackRenderer.EventListener,
    MediaCodecAudioTrackRenderer.EventListener, StreamingDrmSessionManager.EventListener, DashChunkSource.EventListener,
    TextRenderer, MetadataTrackRenderer.MetadataRenderer<List<Id3Frame>>, DebugTextViewHelper.Provider, UniPlayerInstance
{

  /**
   * Builds renderers for the player.
   */
  public interface RendererBuilder {
    /**
     * prepare calls this after cancel and passes this player, so the result can come back through
     * onRenderers or onRenderersError.
     */
    void buildRenderers(DemoPlayer player);
    /**
     * Called by prepare before every rebuild and by release, so that a build still running can be
     * abandoned.
     */
    void cancel();
  }

  private static final String TAG = "ExoPlayer";
  /**
   * Renderer slot indexes. Each one is both the position in the array given to onRenderers and the
   * type argument of the track methods. getRendererBuilder also reuses them as stream-type
   * selectors.
   */
  public static final int TYPE_VIDEO = 0;
  public static final int TYPE_AUDIO = 1;
  public static final int TYPE_TEXT = 2;
  public static final int TYPE_METADATA = 3;

  /**
   * Must equal the number of slots above: ExoPlayer is created with this many renderers, and
   * onRenderers walks exactly this many array entries.
   */
  public static final int RENDERER_COUNT = 4;
  public static final int TRACK_DEFAULT = 0;
  /**
   * Passing this to setSelectedTrack switches a renderer off. The constructor does this for text,
   * and setBackgrounded does it for video.
   */
  public static final int TRACK_DISABLED = -1;

  /**
   * Re-exported ExoPlayer states, so callers can compare them with getPlaybackState without
   * referring to ExoPlayer.
   */
  public static final int STATE_IDLE = ExoPlayer.STATE_IDLE;
  public static final int STATE_PREPARING = ExoPlayer.STATE_PREPARING;
  public static final int STATE_BUFFERING = ExoPlayer.STATE_BUFFERING;
  public static final int STATE_READY = ExoPlayer.STATE_READY;
  public static final int STATE_ENDED = ExoPlayer.STATE_ENDED;

  /**
   * Progress of the asynchronous renderer build. IDLE holds before prepare, after an error and
   * after release. BUILDING holds from prepare until onRenderers. BUILT holds once the renderers
   * have been handed to ExoPlayer.
   */
  private static final int RENDERER_BUILDING_STATE_IDLE = 1;
  private static final int RENDERER_BUILDING_STATE_BUILDING = 2;
  private static final int RENDERER_BUILDING_STATE_BUILT = 3;

  /**
   * Process-wide cookie store that the constructor installs as the JVM default; it accepts cookies
   * only from the server that set them.
   */
  private static final CookieManager defaultCookieManager;

  static {
    defaultCookieManager = new CookieManager();
    defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
  }

  private final RendererBuilder rendererBuilder;
  private final ExoPlayer player;
  private final PlayerControl playerControl;
  private final Handler mainHandler;

  private boolean backgrounded;
  private Surface surface;
  /**
   * Null until onRenderers runs and again after each prepare; while it is null, pushSurface does
   * nothing.
   */
  private TrackRenderer videoRenderer;

  /**
   * Taken from the video renderer when it is MediaCodec-based, otherwise from the audio renderer,
   * otherwise null.
   */
  private CodecCounters codecCounters;
  private Format videoFormat;
  private BandwidthMeter bandwidthMeter;
  private boolean lastReportedPlayWhenReady;
  /**
   * Only written by maybeReportPlayerState, together with lastReportedPlayWhenReady; both start as
   * idle and not playing.
   */
  private int lastReportedPlaybackState;
  private int rendererBuildingState;
  /**
   * Video track index saved when going to the background and selected again when coming back.
   */
  private int videoTrackToRestore;

  /**
   * Last size reported by onVideoSizeChanged; both stay 0 until the first report.
   */
  private int mVideoWidth = 0;
  private int mVideoHeight = 0;
  
  private NativePlayer mPlayer;
  /**
   * Picks a builder by type, reusing the renderer slot constants as stream-type selectors:
   * TYPE_VIDEO gives DASH, TYPE_AUDIO smooth streaming, TYPE_TEXT HLS, and TYPE_METADATA a plain
   * extractor for the parsed URI. Any other value throws IllegalStateException. For example, type
   * 2 returns an HlsRendererBuilder for url. drmInfo, localUserId and downloadedLicenseKeyId are
   * used only on the DASH path.
   */
  public static RendererBuilder getRendererBuilder(Context context, int type, String url, DRMInfoItem drmInfo, String localUserId, byte[] downloadedLicenseKeyId) {
    String userAgent = Util.getUserAgent(context, "welribex");
    RendererBuilder rendererBuilder;
    switch (type) {
      case TYPE_VIDEO:
      	// Without DRM info the DASH builder gets the test DRM callback; otherwise it gets a
      	// callback built from drmInfo and localUserId. downloadedLicenseKeyId is passed on in both
      	// cases.
      	if(drmInfo == null) {
      		rendererBuilder = new DashRendererBuilder(context, userAgent, url, new WidevineTestMediaDrmCallback("", ""), downloadedLicenseKeyId);
      	} else {
        rendererBuilder = new DashRendererBuilder(context, userAgent, url, new DRMTodayMediaDrmCallback(drmInfo, localUserId), downloadedLicenseKeyId);
      	}
        break;
      case TYPE_AUDIO:
        rendererBuilder = new SmoothStreamingRendererBuilder(context, userAgent, url,
            new SmoothStreamingTestMediaDrmCallback());
        break;
      case TYPE_TEXT:
        rendererBuilder = new HlsRendererBuilder(context, userAgent, url);
        break;
      case TYPE_METADATA:
        rendererBuilder = new ExtractorRendererBuilder(context, userAgent, Uri.parse(url));
        break;
      default:
        throw new IllegalStateException("Unsupported type: " + type);
    }
    return rendererBuilder;
  } 
  /**
   * Set on the first buffering state so that mPlayer.onPrepared fires only once per DemoPlayer.
   * Nothing sets it back to false, so a later prepare does not report prepared again.
   */
  private boolean onPreparedCalled=false; 
  public DemoPlayer(RendererBuilder rendererBuilder, NativePlayer callbacks) {

    // Replaces the default cookie handler unless it is already the shared manager, so every
    // DemoPlayer uses the same cookie store.
    CookieHandler currentHandler = CookieHandler.getDefault();
    if (currentHandler != defaultCookieManager) {
      CookieHandler.setDefault(defaultCookieManager);
    }
    mPlayer = callbacks;
    this.rendererBuilder = rendererBuilder;
    // Creates ExoPlayer with four renderers, 1000 ms of buffer needed before playback starts and
    // 5000 ms after a rebuffer.
    player = ExoPlayer.Factory.newInstance(RENDERER_COUNT, 1000, 5000);
    player.addListener(this);
    playerControl = new PlayerControl(player);
    // Bound to the looper of the thread running the constructor; handed out through
    // getMainHandler.
    mainHandler = new Handler();
    lastReportedPlaybackState = STATE_IDLE;
    rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
    // Disable text initially.
    player.setSelectedTrack(TYPE_TEXT, TRACK_DISABLED);
  }


  
  @Override
  public void start()
  {    	
	  if(playerControl!=null)
		  playerControl.start();	  	  
  }

  public PlayerControl getPlayerControl() {
    return playerControl;
  }

  /**
   * Stores the surface and queues it for the video renderer without waiting. If the renderers are
   * not built yet, onRenderers pushes it later.
   */
  public void setSurface(Surface surface) {
    this.surface = surface;
    pushSurface(false);
  }

  public Surface getSurface() {
    return surface;
  }

  /**
   * Waits until the video renderer has dropped the surface, so the caller can let the surface be
   * destroyed straight afterwards.
   */
  public void blockingClearSurface() {
    surface = null;
    pushSurface(true);
  }

  public int getTrackCount(int type) {
    return player.getTrackCount(type);
  }

  public MediaFormat getTrackFormat(int type, int index) {
    return player.getTrackFormat(type, index);
  }

  public int getSelectedTrack(int type) {
    return player.getSelectedTrack(type);
  }

  public void setSelectedTrack(int type, int index) {
    player.setSelectedTrack(type, index);
  }

  public boolean getBackgrounded() {
    return backgrounded;
  }

  /**
   * Does nothing when the flag is unchanged. Going to the background saves the selected video
   * track, disables video and clears the surface with a blocking send. Coming back only selects
   * the saved track again; the surface stays null until setSurface supplies a new one.
   */
  public void setBackgrounded(boolean backgrounded) {
    if (this.backgrounded == backgrounded) {
      return;
    }
    this.backgrounded = backgrounded;
    if (backgrounded) {
      videoTrackToRestore = getSelectedTrack(TYPE_VIDEO);
      setSelectedTrack(TYPE_VIDEO, TRACK_DISABLED);
      blockingClearSurface();
    } else {
      setSelectedTrack(TYPE_VIDEO, videoTrackToRestore);
    }
  }

  /**
   * May be called repeatedly. A built player is stopped first and any running build is cancelled.
   * The cached video renderer and format are then dropped, so pushSurface does nothing until new
   * renderers arrive. The state becomes BUILDING before the builder starts, so getPlaybackState
   * reports preparing in the meantime.
   */
  public void prepare() {
    if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILT) {
      player.stop();
    }
    rendererBuilder.cancel();
    videoFormat = null;
    videoRenderer = null;
    rendererBuildingState = RENDERER_BUILDING_STATE_BUILDING;
    maybeReportPlayerState();
    rendererBuilder.buildRenderers(this);
  }

  // Internal methods

  void onRenderers(TrackRenderer[] renderers, BandwidthMeter bandwidthMeter) {
    // Every null slot is replaced by a DummyTrackRenderer, so ExoPlayer always gets RENDERER_COUNT
    // renderers. The array therefore needs at least four entries.
    for (int i = 0; i < RENDERER_COUNT; i++) {
      if (renderers[i] == null) {
        // Convert a null renderer to a dummy renderer.
        renderers[i] = new DummyTrackRenderer();
      }
    }
    // Complete preparation.
    this.videoRenderer = renderers[TYPE_VIDEO];
    this.codecCounters = videoRenderer instanceof MediaCodecTrackRenderer
        ? ((MediaCodecTrackRenderer) videoRenderer).codecCounters
        : renderers[TYPE_AUDIO] instanceof MediaCodecTrackRenderer
            ? ((MediaCodecTrackRenderer) renderers[TYPE_AUDIO]).codecCounters : null;
    this.bandwidthMeter = bandwidthMeter;
    // Pushes the surface before prepare, so a surface set while the build was running reaches the
    // new video renderer.
    pushSurface(false);
    player.prepare(renderers);
    // Marked built only after player.prepare. getPlaybackState covers the gap while ExoPlayer
    // still reports idle.
    rendererBuildingState = RENDERER_BUILDING_STATE_BUILT;
  }

  /**
   * Reports the failure with the exception message and returns to IDLE, so a later prepare starts
   * from scratch.
   */
  void onRenderersError(Exception e) {
    Logger.d(TAG,"onRenderersError"+e.getMessage());
    mPlayer.onError("RenderersError", e.getMessage());
    rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
    maybeReportPlayerState();
  }

  public void setPlayWhenReady(boolean playWhenReady) {
    player.setPlayWhenReady(playWhenReady);
  }

  public void seekTo(long positionMs) {
    player.seekTo(positionMs);
  }

  /**
   * Cancels any build, forgets the surface without pushing it, and releases ExoPlayer. ExoPlayer
   * cannot be used after release, so neither can this object.
   */
  @Override
  public void release() {
    rendererBuilder.cancel();
    rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
    surface = null;
    player.release();
  }

  /**
   * Lays the build state over ExoPlayer's state. BUILDING always reads as preparing, and so does
   * BUILT while ExoPlayer is still idle; otherwise ExoPlayer's state passes through. For example,
   * straight after prepare, ExoPlayer is idle but this returns STATE_PREPARING.
   */
  public int getPlaybackState() {
    if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILDING) {
      return ExoPlayer.STATE_PREPARING;
    }
    int playerState = player.getPlaybackState();
    if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILT && playerState == ExoPlayer.STATE_IDLE) {
      // This is an edge case where the renderers are built, but are still being passed to the
      // player's playback thread.
      return ExoPlayer.STATE_PREPARING;
    }
    return playerState;
  }

  @Override
  public Format getFormat() {
    return videoFormat;
  }

  @Override
  public BandwidthMeter getBandwidthMeter() {
    return bandwidthMeter;
  }

  @Override
  public CodecCounters getCodecCounters() {
    return codecCounters;
  }

  @Override
  public long getCurrentPosition() {
	  // Asks ExoPlayer twice, once for the log and once for the result, so the logged value can
	  // differ slightly from the one returned.
	  Logger.d("DEMOP","curr pos: "+player.getCurrentPosition());
    return player.getCurrentPosition();
  }

  public long getDuration() {
	  Logger.d("DEMOP","duration: "+player.getDuration());
	  return player.getDuration();
  }

  public int getBufferedPercentage() {
    return player.getBufferedPercentage();
  }

  public boolean getPlayWhenReady() {
    return player.getPlayWhenReady();
  }

  /**
   * Package-private accessors for code in this package that needs the playback looper or the main
   * handler.
   */
  Looper getPlaybackLooper() {
    return player.getPlaybackLooper();
  }

  Handler getMainHandler() {
    return mainHandler;
  }

  // ExoPlayer.Listener implementation

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int state) {
	  Logger.d("DEMOP","playerstate changed: "+state);
	  // The first change to buffering is treated as prepared and reported once. Ended is reported
	  // as completion every time it happens. The tracked state is refreshed afterwards.
	  if(state==ExoPlayer.STATE_BUFFERING&& !onPreparedCalled)
	  {
		  onPreparedCalled=true;
		  mPlayer.onPrepared();	      
	  }
	  if(state==ExoPlayer.STATE_ENDED)
		  mPlayer.onCompletion();
    maybeReportPlayerState();
  }

  @Override
  public void onPlayerError(ExoPlaybackException exception) {
    // Resets the build state to IDLE so getPlaybackState passes ExoPlayer's own state through,
    // then forwards the message.
    rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
    Logger.d(TAG,"onPlayerError"+exception.getMessage());
    mPlayer.onError("PlayerError", exception.getMessage());
  }

  // MediaCodecVideoTrackRenderer.EventListener
  
  @Override
    public void onVideoSizeChanged(int width, int height,
    		int unappliedRotationDegrees, float pixelWidthHeightRatio) {
		// Caches the size for getVideoWidth and getVideoHeight; rotation and pixel aspect ratio
		// are not passed on.
		mVideoHeight = height;
		mVideoWidth = width;
		mPlayer.onVideoSizeChanged( width, height);		
	}
  @Override
	public void onDrawnToSurface(Surface surface) {
	}
  

  @Override
  public void onDroppedFrames(int count, long elapsed) {
	    Logger.d(TAG,"onDroppedFrames");
  }

  

  @Override
  public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
	    Logger.d(TAG,"onBandwidthSample");
  }

 

  @Override
  public void onDownstreamFormatChanged(int sourceId, Format format, int trigger,
      long mediaTimeMs) {
	    Logger.d(TAG,"onDownstreamFormatChanged");
  }

  @Override
  public void onDrmKeysLoaded() {
    // Do nothing.
  }

  /**
   * This and the error callbacks below log the exception and forward it to mPlayer.onError, with a
   * fixed label naming the source and the exception message as detail.
   */
  @Override
  public void onDrmSessionManagerError(Exception e) {
	  Logger.d(TAG,"onDrmSessionManagerError "+e.getMessage());
	  mPlayer.onError("DrmSessionManagerError", e.getMessage());
  }

  @Override
  public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
	   Logger.d(TAG,"onDecoderInitializationError "+e.getMessage());
	   mPlayer.onError("DecoderInitializationError", e.getMessage());
	}

  @Override
  public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
    Logger.d(TAG,"onAudioTrackInitializationError "+e.getMessage());
    mPlayer.onError("AudioTrackInitializationError", e.getMessage());
  }

  @Override
  public void onAudioTrackWriteError(AudioTrack.WriteException e) {
	  Logger.d(TAG,"onAudioTrackWriteError "+e.getMessage());
	  mPlayer.onError("AudioTrackWriteError", e.getMessage());
  }

  @Override
  public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs,
      long elapsedSinceLastFeedMs) {
	  Logger.d(TAG,"onAudioTrackUnderrun");
	  // An underrun carries no exception, so it is forwarded with an empty detail string.
	  mPlayer.onError("AudioTrackUnderrun", "");
  }

  @Override
  public void onCryptoError(MediaCodec.CryptoException e) {
	  Logger.d(TAG,"onCryptoError "+e.getMessage());
	  mPlayer.onError("CryptoError", e.getMessage());
  }

  @Override
  public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs,
      long initializationDurationMs) {
    // Do nothing.
  }

  // ChunkSampleSource.EventListener

  @Override
  public void onLoadError(int sourceId, IOException e) {
	  Logger.d(TAG,"onLoadError "+e.getMessage());
	  mPlayer.onError("LoadError", e.getMessage());
  }

  // Internal methods

  private void maybeReportPlayerState() {
    // Only records the latest play-when-ready flag and playback state when either one changes;
    // nothing is forwarded from here.
    boolean playWhenReady = player.getPlayWhenReady();
    int playbackState = getPlaybackState();
    if (lastReportedPlayWhenReady != playWhenReady || lastReportedPlaybackState != playbackState) {
      lastReportedPlayWhenReady = playWhenReady;
      lastReportedPlaybackState = playbackState;
    }
  }

  /**
   * Does nothing before the renderers are built. The blocking form waits for the playback thread
   * to apply the surface; the other queues the message and returns.
   */
  private void pushSurface(boolean blockForSurfacePush) {
    if (videoRenderer == null) {
      return;
    }

    if (blockForSurfacePush) {
      player.blockingSendMessage(
          videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
    } else {
      player.sendMessage(
          videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
    }
  }

  /**
   * Text, metadata and load-progress callbacks are only logged.
   */
  @Override
public void onCues(List<Cue> cues) {
	Logger.d(TAG,"onCues");
}

  @Override
public void onMetadata(List<Id3Frame> id3Frames) {
	Logger.d(TAG,"onMetadata");
}

  @Override
public void onAvailableRangeChanged(int sourceId, TimeRange availableRange) {
	Logger.d(TAG,"onAvailableRangeChanged");
}

  @Override
public void onPlayWhenReadyCommitted() {
	Logger.d(TAG,"onPlayWhenReadyCommitted");
}

  @Override
public void onLoadStarted(int sourceId, long length, int type, int trigger,
		Format format, long mediaStartTimeMs, long mediaEndTimeMs) {
	Logger.d(TAG,"onLoadStarted");
	
}

  @Override
public void onLoadCompleted(int sourceId, long bytesLoaded, int type,
		int trigger, Format format, long mediaStartTimeMs,
		long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {
	Logger.d(TAG,"onLoadCompleted");	
}

  @Override
public void onLoadCanceled(int sourceId, long bytesLoaded) {
}

  @Override
public void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs,
		long mediaEndTimeMs) {
}
  /**
   * Long-returning forms of duration and position required by UniPlayerInstance; they delegate to
   * the ExoPlayer-backed getters.
   */
  @Override
  public long getDurationLong() {
    return getDuration();
  }
@Override
public long getCurrentPositionLong() {
	return getCurrentPosition();
}
@Override
public int getVideoWidth() {
	return mVideoWidth;
}
@Override
public int getVideoHeight() {
	return mVideoHeight;
}
@Override
public void seekTo(int positionMs) {
	// The cast selects the long overload, which seeks ExoPlayer, instead of calling this method
	// again.
	seekTo((long) positionMs);
}
@Override
public void setUniPlayerDataSource(String url) throws IOException {	
	
}
@Override
public void pause() {
	if(playerControl!=null)
		playerControl.pause();
}
@Override
public void pauseTimeshift() {	
	// Here a timeshift pause is a plain pause; the player is not stopped.
	pause();
}
@Override
public void stop() {
	 if (player != null) {
		    // Stops ExoPlayer but leaves the build state at BUILT. ExoPlayer is then idle, so
		    // getPlaybackState returns STATE_PREPARING until prepare runs again.
		    player.stop();
		   
		  }
}
@Override
public void stopAction() {}
@Override
public void reset() {
	 stop();
	 // Stops, then moves the position to the start; the stopped ExoPlayer has to be prepared again
	 // before it can play.
	 seekTo(0);
	 
}
@Override
public boolean isPlaying() {	
	// True while playback is requested and the player is neither idle nor ended.
	int state=getPlaybackState();
	return player.getPlayWhenReady() && state!=STATE_ENDED && state!=STATE_IDLE;
}
@Override
public void setDisplay(SurfaceHolder sh) {	
}
@Override
public UniAudioTrack[] getUniPlayerTrackInfo() {
	// Returns null rather than an empty array when there are no audio tracks. Each entry uses the
	// track's language for its first two constructor arguments and its audio track index, which
	// setSelectedAudioTrack later passes back.
	UniAudioTrack res[]=null;
	int trcount=getTrackCount(DemoPlayer.TYPE_AUDIO);
	if(trcount>0)
	{
		res=new UniAudioTrack[trcount];
		for(int x=0;x<res.length;x++)
		{
			MediaFormat mf=getTrackFormat(DemoPlayer.TYPE_AUDIO,x);
			res[x]=new UniAudioTrack(mf.language, mf.language, x, false, false);
		}
	}
	return res;
}
@Override
public void setSelectedAudioTrack(int track) {
	setSelectedTrack(DemoPlayer.TYPE_AUDIO,  track);
}
@Override
public boolean shouldHandleKeepScreenOn() {
	// These two flags are the reverse of what MediaPlayerNative returns.
	return true;
}
@Override
public boolean shouldCloseOnBackground() {	
	return false;
}
@Override
public boolean shouldHandleAdsOwnWay() {
	return false;
}
/**
 * Subtitle calls are ignored and no subtitle is ever reported as selected. The constructor
 * disables the text track.
 */
@Override
public void showSubtitles(SubtitleItem subtItem) {

}
@Override
public void hideSubtitles() {

}
@Override
public SubtitleItem getSelectedSubtitles() {
	
	return null;
}

  
}
