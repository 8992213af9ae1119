/*
 * Wraps a playback engine behind UniPlayerInstance, either a MediaPlayerNative or a DemoPlayer,
 * inside an Android activity, and reports playback events through
 * NativePlayerInterface.callbackReport. Setup runs preSetupPlayerStep1, which stores the activity,
 * and then preSetupPlayerStep3, which inflates the layout, finds or builds the SurfaceView and
 * starts listening to call state. The player itself is created from surfaceCreated, or for
 * audiobooks when the background service connects. onPrepared takes audio focus, starts the CDN
 * keep-alive, per-minute watching and heartbeat timers, and starts playback. cleanPlayer stops
 * those timers and releases the player, while onDestroy also unhooks listeners, services and
 * views.
 */
package siemens.wvlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.siemens.components.tools.datamodel.Language;
import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.general.Logger;
import com.siemens.components.tools.persistence.PersistentDataController;
import com.siemens.playoutsdk.GenericInterface;
import com.siemens.playoutsdk.ProductInterface;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.xml.CDNKeepAliveItem;
import com.siemens.playoutsdk.general.HeartBeat;
import com.siemens.playoutsdk.managers.ServiceManager;
import com.siemens.playoutsdk.player.CDNKeepaliveTimer;
import com.siemens.playoutsdk.player.Player;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NativePlayer extends Player implements SurfaceHolder.Callback
{
	private static final String TAG = "NativePlayer";
	/**
	 * Values of mUniPlayerType that createMediaPlayer switches on.
	 */
	public static final int PLAYER_TYPE_NATIVE = 0;
	public static final int PLAYER_TYPE_EXO = 1;

	/**
	 * Passed to onError as a string when setting up the native player throws.
	 */
	private static final int PLAYER_ERROR_ASYNC_FAILED = 1000001;

	/**
	 * Event codes passed as the first argument of callbackReport.
	 */
	public static final int EVENT_START = 1;
	public static final int EVENT_PAUSE = 2;
	public static final int EVENT_RESUME = 3;
	public static final int EVENT_SEEK = 4;
	public static final int EVENT_STOP = 5;
	public static final int EVENT_ERROR = 6;
	public static final int EVENT_PLAYER_STOP = 7; // unique event yearned for reporting purposes
	public static final int EVENT_WATCHING = 8; // unique event yearned for reporting purposes

	public static int EXO_MINIMAL_API = 18;

	public NativePlayerInterface mNativePlayerInterface;

	public Activity activity;

	public ViewGroup rootLayout;
	public int mIdVideoView;
	public int mIdPlayerInflate;
	public ViewGroup mRoot;

	/**
	 * When true, onPrepared and onDestroy leave the window's FLAG_KEEP_SCREEN_ON untouched.
	 */
	protected boolean DO_NOT_HANDLE_SCREEN_ON = false;

	public SurfaceView mSurfaceVideoView = null;

	protected UniPlayerInstance mUniPlayerInstance;

	/**
	 * Default only; the public constructor overwrites it from the init data.
	 */
	protected int mUniPlayerType = PLAYER_TYPE_EXO;

	/**
	 * Set to true by onError; nothing in this class clears it.
	 */
	public boolean mAfterError = false;

	public String scId = "";
	public String assetId = "";
	public String assetInstId = "";
	public String assetUrl = "";
	
	/**
	 * Position captured by pauseStream for non-live, non-timeshifted content; onCompletion resets
	 * it to 0.
	 */
	public long timestampPos = 0;

	/**
	 * Captured in surfaceDestroyed for non-live content. start() seeks back to it when it is above
	 * 0 and then clears it; surfaceCreated clears it without seeking when the player still exists.
	 */
	public int mPlayerPosOnPause = 0;
	/**
	 * Records whether playback was already paused when the surface went away, so surfaceCreated
	 * does not restart it.
	 */
	public boolean mPlayerPausedOnPause = false;
	
	/**
	 * Both stay -1 until setLastValidPosition is called; the last valid position is reported as
	 * to_pos for errors and for the player stop.
	 */
	private int mLastValidPosition = -1;
	private int mLastNonZeroValidPosition = -1;

	/**
	 * The non-zero copy only moves on positive values, so 5000 followed by 0 leaves the last valid
	 * position at 0 and the last non-zero position at 5000.
	 */
	public void setLastValidPosition(int position) {
		this.mLastValidPosition = position;
		if(mLastValidPosition > 0) {
			mLastNonZeroValidPosition = mLastValidPosition;
		}
	}
	
	public int getLastValidPosition(){
		return mLastValidPosition;
	}
	
	public int getLastNonZeroValidPosition(){
		return mLastNonZeroValidPosition;
	}

	private BackgroundSoundService mBoundService;
	Intent backgroundSoundServiceIntent;

	/**
	 * Used only for audiobooks. On connect it replaces the SurfaceView with the service's own and
	 * creates the player if none exists, because for audiobooks surfaceCreated is never hooked up.
	 */
	private ServiceConnection mConnection = new ServiceConnection()
	{

		public void onServiceConnected(ComponentName className, IBinder service)
		{
			mBoundService = ((BackgroundSoundService.LocalBinder) service).getService();

			mSurfaceVideoView = mBoundService.getSurfaceView();
			
			if (isPlayerNull())
			{
				createMediaPlayer();
			}
		}

		public void onServiceDisconnected(ComponentName className)
		{

			mBoundService = null;
		}
	};

	public boolean duration_discovered = false;

	// MEDIA AND DRM VARS
	protected boolean isDrmProtected = false;
	/**
	 * Passed to start() from onPrepared; when true, the start event report is skipped. The
	 * constructor sets it to false.
	 */
	protected boolean isAfterReinitialize = false;
	private String drmSessionId = "";
	private byte[] drmDownloadedLicenseKeyId = null;

	public CDNKeepaliveTimer mCDNTimer;
	private Timer mWatchingTimer;

	HeartBeat mHeartbeat = null;
	public CDNKeepAliveItem mCdnKeepaliveItem;

	public int assetType;

	public int volume_value = 0;

	protected NativePlayer()
	{ // for private purpose only
	}

	public int getVolume_value()
	{
		return volume_value;
	}

	/**
	 * Copies the asset, DRM and CDN settings from the init data; no views or player exist until
	 * the setup steps and surface callbacks run.
	 */
	public NativePlayer(UniPlayerInitData iInitData)
	{
		mUniPlayerType = iInitData.uniPlayerType;
		scId = iInitData.scId;
		assetId = iInitData.assetId;
		assetInstId = iInitData.instId;
		assetUrl = iInitData.assetUrl;
		assetType = iInitData.assetType;
		mCdnKeepaliveItem = iInitData.cdnKeepaliveItem;
		isDrmProtected = iInitData.isDrm;
		drmSessionId = iInitData.drmSessionId;
		drmDownloadedLicenseKeyId = iInitData.drmDownloadedLicenseKeyId;
		isAfterReinitialize = false;
	}

	public ViewGroup getRootLayout()
	{
		return rootLayout;
	}

	public SurfaceView getVideoView()
	{
		return mSurfaceVideoView;
	}

	public boolean isPlayerNull()
	{
		if (mUniPlayerInstance == null)
		{
			return true;
		}
		return false;
	}

	/**
	 * The engine's long duration is cast to int; 0 is returned while no player exists.
	 */
	public int getDuration()
	{
		if (!isPlayerNull())
			return (int) mUniPlayerInstance.getDurationLong();
		else
			return 0;
	}

	public int getCurrentPosition()
	{
		if (!isPlayerNull())
			return (int) mUniPlayerInstance.getCurrentPositionLong();
		else
			return 0;
	}

	public int getVideoWidth()
	{
		if (!isPlayerNull())
			return mUniPlayerInstance.getVideoWidth();
		else
			return 0;
	}

	public int getVideoHeight()
	{
		if (!isPlayerNull())
			return mUniPlayerInstance.getVideoHeight();
		else
			return 0;
	}

	public void seekTo(int time)
	{
		if (!isPlayerNull())
			mUniPlayerInstance.seekTo(time);
	}

	/**
	 * An IOException from the engine is only printed, so callers cannot tell that the source was
	 * rejected.
	 */
	public void setDataSource(String path)
	{
		if (!isPlayerNull())
			try
			{
				mUniPlayerInstance.setUniPlayerDataSource(path);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
	}

	public void prepareAsync()
	{
		if (!isPlayerNull())
		{}
	}

	public void i_start()
	{
		if (!isPlayerNull())
			mUniPlayerInstance.start();
	}

	public void i_pause()
	{
		if (!isPlayerNull())
			mUniPlayerInstance.pause();
	}

	public void initPlayerInterface(NativePlayerInterface lNativePlayerInterface)
	{
		mNativePlayerInterface = lNativePlayerInterface;
	}

	/**
	 * Must run before preSetupPlayerStep3, which uses activity for inflation, system services and
	 * logging.
	 */
	protected void preSetupPlayerStep1(Activity activity_local)
	{
		this.activity = activity_local;
	}

	protected void preSetupPlayerStep2()
	{
	}

	/**
	 * mIdPlayerInflate and mIdVideoView must be set before this call, because they are used to
	 * find the player container and the video SurfaceView inside the inflated layout.
	 */
	protected void preSetupPlayerStep3(int layout_id, ViewGroup layoutInflateTarget)
	{
		Logger.log(activity + TAG, "preSetupPlayer");

		mRoot = layoutInflateTarget;
		Logger.log(activity + TAG, "preSetupPlayer mRoot = " + mRoot);
		Logger.log(activity + TAG, "preSetupPlayer mRoot = " + mRoot.getId());

		// With attachToRoot true, inflate returns layoutInflateTarget itself, so rootLayout and
		// mRoot refer to the same group.
		rootLayout = (ViewGroup) activity.getLayoutInflater().inflate(layout_id, layoutInflateTarget, true);
		if (rootLayout != null)
		{
			View rootView = rootLayout.findViewById(mIdPlayerInflate);

			Logger.log(activity + TAG, "preSetupPlayer rootView = " + rootView);

			Logger.log(activity + TAG, "preSetupPlayer rootView = " + rootView.getId());

			if (ServiceManager.isDebug)
			{
			}

			// an audiobook is played through the background service
			if (assetType == GenericInterface.AUDIOBOOK)
			{
				// The service is both started and bound; the player is created in
				// onServiceConnected rather than from surface callbacks.
				backgroundSoundServiceIntent = new Intent(activity, BackgroundSoundService.class);
				activity.startService(backgroundSoundServiceIntent);

				activity.bindService(backgroundSoundServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
				// This SurfaceView is never given this class as a callback, so no surfaceCreated
				// follows; onServiceConnected later swaps in the service's view.
				mSurfaceVideoView = new SurfaceView(activity); // TODO Check if it is fully correct for background.
			}
			else
			{
				mSurfaceVideoView = (SurfaceView) rootView.findViewById(mIdVideoView);
				// Registering the callback defers player creation to surfaceCreated, when the
				// surface can actually be drawn to.
				mSurfaceVideoView.getHolder().addCallback(this);
			}
		}
		
		// Call-state listening lets CallStateListener pause playback on a ringing or active call
		// and resume it afterwards.
		mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		mCallStateListener = new CallStateListener();
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(mCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		// Reads the current system music volume and writes it back through setCustomVolume, which
		// clamps it and persists it.
		resumeVolumeFromPersistent();
	}

	public void preSetupPlayerFinilize()
	{}

	/**
	 * Callbacks into the hosting screen for finishing, reporting, dialogs and live or timeshift
	 * queries.
	 */
	public interface NativePlayerInterface
	{
		public void callbackActivityFinish(boolean doReport);

		public boolean callbackIsTimeshited();

		public boolean callbackIsLiveTV();

		public void resetLocale();

		public void pinchDetected();

		public void zoomDetected();

		public void callbackSubtitleDialogOpen(ArrayList<Language> tracks);

		public void handleCommonCommunicationError(CommonError error, Resources resources);

		public void callbackReport(Integer type, String id, String test, String instId, int i, int j);

		public void callbackStopBlockNotify();

		public boolean shouldSendHeartbeat();

		public GenericInterface getPlayoutInterface();

		public void callbackShowGeneralNotfication(ResponseItem body, Resources resources);

		public void callbackOpenResumePlaybackDialog();
	}

	public void activityFinish()
	{
		activityFinish(false);
	}

	/**
	 * Releases the player and its timers before the host is told to finish.
	 */
	public void activityFinish(boolean doReport)
	{
		cleanPlayer();
		mNativePlayerInterface.callbackActivityFinish(doReport);
	}

	private AudioManager mAudioManager;

	private CallStateListener mCallStateListener;

	private OnAudioFocus mOnAudioFocusListener;

	private void debugSetup()
	{}

	@SuppressLint("NewApi")
	public boolean createMediaPlayer()
	{
		debugSetup();

		Logger.log(activity + TAG, "createMediaPlayer");

		mNativePlayerInterface.resetLocale();

		cleanPlayer();
		
		boolean returnVal = false;

		// Only PLAYER_TYPE_NATIVE and PLAYER_TYPE_EXO create a player; any other value leaves the
		// result false and no instance is created.
		switch (mUniPlayerType)
		{
			case PLAYER_TYPE_NATIVE:
				returnVal = createNatMediaPlayer();
				break;
			case PLAYER_TYPE_EXO:
				returnVal = createExoMediaPlayer();
				break;
		}
		return returnVal;
	}

	/**
	 * When reached from createMediaPlayer the instance has just been nulled, so a new DemoPlayer
	 * is always built and prepared there. mSurfaceVideoView must be non-null at this point.
	 */
	private boolean createExoMediaPlayer()
	{
		Logger.log(activity + TAG, "createMediaPlayerExo uri = " + assetUrl);

		boolean needsPrepare = false;
		if (mUniPlayerInstance == null)
		{
			needsPrepare = true;
			int type = 2;

			// A URL ending in ".m3u8" gives 2 and one ending in ".mpd" gives 0, so "x/stream.mpd"
			// selects 0; any other suffix keeps the default of 2.
			type = assetUrl.endsWith(".m3u8") ? 2 : assetUrl.endsWith(".mpd") ? 0 : type;

			// 0 - dash, 1 - empty, 2 -hls
			mUniPlayerInstance = new DemoPlayer(DemoPlayer.getRendererBuilder(activity, type, assetUrl, isDrmProtected ? drmInfo : null, drmSessionId, drmDownloadedLicenseKeyId), this);
		}

		// Prepare runs only for a freshly built instance; setPlayWhenReady(true) then lets
		// playback begin on its own once preparation is done.
		if (needsPrepare)
			((DemoPlayer)mUniPlayerInstance).prepare();

		((DemoPlayer)mUniPlayerInstance).setSurface(mSurfaceVideoView.getHolder().getSurface());

		((DemoPlayer)mUniPlayerInstance).setPlayWhenReady(true);
		
		return true;
	}

	/**
	 * Builds the player only when none exists and a surface holder is available; otherwise it
	 * returns false without side effects.
	 */
	private boolean createNatMediaPlayer()
	{
		boolean natPlayerCreated = false;

		if (mUniPlayerInstance == null && mSurfaceVideoView != null && mSurfaceVideoView.getHolder() != null)
		{
			((ProgressBar) rootLayout.findViewById(android.R.id.progress)).setVisibility(View.VISIBLE);

			duration_discovered = false;
			try
			{
				mUniPlayerInstance = new MediaPlayerNative(this);
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
				// A construction failure tears down the views and services and reports the player
				// stop.
				this.onDestroy();
				return false;
			}

			if (mVMXEnabled)
				if (isDrmProtected)
				{
					startDrmHandle();
				}
			((MediaPlayerNative) mUniPlayerInstance).setListeners();

			((MediaPlayerNative) mUniPlayerInstance).setLooping(false);
			try
			{
				Logger.log(activity + TAG, "createMediaPlayerNat uri = " + assetUrl);

				((MediaPlayerNative) mUniPlayerInstance).setDataSource(assetUrl);
				((MediaPlayerNative) mUniPlayerInstance).setDisplay(mSurfaceVideoView.getHolder());

				((MediaPlayerNative) mUniPlayerInstance).setAudioStreamType(AudioManager.STREAM_MUSIC);
				((MediaPlayerNative) mUniPlayerInstance).setScreenOnWhilePlaying(true);

				((MediaPlayerNative) mUniPlayerInstance).prepareAsync();
				// True only means prepareAsync was issued; playback actually starts later in
				// onPrepared.
				natPlayerCreated = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Any setup failure is reported as PLAYER_ERROR_ASYNC_FAILED with extra "0", and
				// the partly configured instance stays assigned.
				onError("" + PLAYER_ERROR_ASYNC_FAILED, "0");
			}
		}
		return natPlayerCreated;
	}

	public void onResumeActions()
	{
		if (mSurfaceVideoView != null)
		{
		}
	}

	/**
	 * Resets the saved timestamp and finishes through activityFinish(), which passes doReport as
	 * false.
	 */
	public void onCompletion()
	{
		Logger.log(activity + TAG, "onCompletion");

		Logger.log(activity + TAG, "onCompletion stop event called here");

		timestampPos = 0;
		activityFinish();
	}

	/**
	 * Reports a pause from -1 to the current position. Live content is simply paused; non-live
	 * timeshifted content uses pauseTimeshift. Other content saves the position in timestampPos
	 * before pausing.
	 */
	public void pauseStream()
	{
		Logger.log(activity + TAG, "onPause");

		if (!isPlayerNull())
		{
			int from_pos = -1;
			int to_pos = (int) mUniPlayerInstance.getCurrentPositionLong();
			mNativePlayerInterface.callbackReport(EVENT_PAUSE, assetId, "", assetInstId, from_pos, to_pos);

			if (!mNativePlayerInterface.callbackIsLiveTV())
			{
				if (mNativePlayerInterface.callbackIsTimeshited())
				{
					Logger.log(activity + TAG, "Epg pause equals to stop.");
					mUniPlayerInstance.pauseTimeshift();
				}
				else
				{
					Logger.log(activity + TAG, "timestampPos = " + getCurrentPosition());
					timestampPos = mUniPlayerInstance.getCurrentPositionLong();
					mUniPlayerInstance.pause();
				}
			}
			else
			{
				Logger.log(activity + TAG, "Epg pause equals to stop.");
				mUniPlayerInstance.pause();
			}
		}
	}

	public boolean isPlaying()
	{
		return !isPlayerNull() ? mUniPlayerInstance.isPlaying() : false;
	}

	public void onPause()
	{
		Logger.log(activity + TAG, "onPause");
		pauseStream();
	}

	/**
	 * A saved surface position is restored by starting and then seeking, which also reports a
	 * seek. The start event is reported only when this is not a resume, but notifyResume reports a
	 * resume every time, including the first start.
	 */
	public void start(boolean isResumeStartHere)
	{
		Logger.log(activity + TAG, "start");
		
		if (!isPlayerNull())
		{
			if (mPlayerPosOnPause > 0)
			{
				Logger.log(activity + TAG, "startAt " + mPlayerPosOnPause);
				mUniPlayerInstance.start();
				seekToTime(mPlayerPosOnPause);
				mPlayerPosOnPause = 0;
			}
			else
			{
				Logger.log(activity + TAG, "normal start");
				mUniPlayerInstance.start();
			}

			if (!isResumeStartHere)
				mNativePlayerInterface.callbackReport(EVENT_START, assetId, "", assetInstId, 0, -1);
			this.notifyResume();
		}
	}

	public void seekToTime(int time)
	{
		Logger.log(activity + TAG, "seekToTime - " + time);
		if (!isPlayerNull())
		{
			int from_pos = (int) mUniPlayerInstance.getCurrentPositionLong();
			int to_pos = (int) time;
			mNativePlayerInterface.callbackReport(EVENT_SEEK, assetId, "", assetInstId, from_pos, to_pos);
			mUniPlayerInstance.seekTo(time);
		}
	}

	/**
	 * Reads the position without a null check, so callers must make sure a player exists; start()
	 * only calls it inside its own check.
	 */
	public void notifyResume()
	{
		Logger.log(activity + TAG, "resume notify");

		int from_pos = (int) mUniPlayerInstance.getCurrentPositionLong();
		int to_pos = -1;

		mNativePlayerInterface.callbackReport(EVENT_RESUME, assetId, "", assetInstId, from_pos, to_pos);
	}

	/**
	 * Timers and the heartbeat are stopped before the player goes away. Engines that ask for it
	 * are released on the thread pool; the field is nulled right away in both cases, so later
	 * calls see no player.
	 */
	public void cleanPlayer()
	{
		Logger.log(activity + TAG, "cleanPlayer");

		stopCDNTimer();
		stopWatchingTimer();
		if (mHeartbeat != null)
			mHeartbeat.stopheartbeatTimer();
		mHeartbeat = null;

		if (!isPlayerNull())
		{
			if(mUniPlayerInstance.shouldCloseOnBackground()) {
				CleanOnBackground cob = new CleanOnBackground(mUniPlayerInstance);
				cob.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				mUniPlayerInstance.release();
			}
		}
		mUniPlayerInstance = null;
	}

	/**
	 * Order: clear the keep-screen-on flag, abandon audio focus, release the player, unhook the
	 * surface and the audiobook service, clear views, stop call listening, and finally report the
	 * player stop with the last valid position. Because activity is nulled, later volume methods
	 * that check activity do nothing.
	 */
	public void onDestroy()
	{

		Logger.log(activity + TAG, "onDestroy");
		
		Logger.log(activity + TAG, "onDestroy 1");

		if(!DO_NOT_HANDLE_SCREEN_ON) {
			
			Logger.log(TAG, "RESET FLAG_KEEP_SCREEN_ON for exo player");
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
		}

		if(mAudioManager != null) {
			mAudioManager.abandonAudioFocus(mOnAudioFocusListener);
		}
		cleanPlayer();
		Logger.log(activity + TAG, "onDestroy 2");
		if (mSurfaceVideoView != null)
		{
			mSurfaceVideoView.getHolder().removeCallback(this);

			if (assetType == GenericInterface.AUDIOBOOK)
			{
				// Unbinding alone would not stop the service because it was also started, so
				// stopService follows.
				activity.unbindService(mConnection);
				activity.stopService(backgroundSoundServiceIntent);
			}

			mSurfaceVideoView = null;
		}

		Logger.log(activity + TAG, "onDestroy 3");

		// Tests rootLayout but clears mRoot; both refer to the inflate target.
		if (rootLayout != null)
			mRoot.removeAllViews();

		Logger.log(activity + TAG, "onDestroy 4");
		
		mUniPlayerInstance = null;
		
		if(mCallStateListener != null && activity != null) {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(mCallStateListener, PhoneStateListener.LISTEN_NONE);
		}
		activity = null;

		mRoot = null;
		mSurfaceVideoView = null;
		rootLayout = null;
		
		Logger.log(activity + TAG, "onDestroy 5");
		int from_pos = -1;
		int to_pos = mLastValidPosition;
		mNativePlayerInterface.callbackReport(EVENT_PLAYER_STOP, assetId, "", assetInstId, from_pos, to_pos);
		
		Logger.log(activity + TAG, "onDestroy 6");
	}

	/**
	 * Hides the progress bar, flags the error and reports EVENT_ERROR with the text
	 * "[what,extra]", for example "[1000001,0]". A non-numeric what leaves iwhat at -1, and since
	 * the switch has only a default branch the method always returns false.
	 */
	public boolean onError(String what, String extra)
	{
		Logger.log(activity + TAG, "onError");
		Logger.log(activity + TAG, "what = " + what + "\n extra = " + extra);

		if (rootLayout != null && rootLayout.findViewById(android.R.id.progress) != null)
			((ProgressBar) rootLayout.findViewById(android.R.id.progress)).setVisibility(View.GONE);
		mAfterError = true;
		int from_pos = -1;
		int to_pos = mLastValidPosition;
		mNativePlayerInterface.callbackReport(EVENT_ERROR, assetId, "[" + what + "," + extra + "]", assetInstId, from_pos, to_pos);
		int iwhat = -1;
		try
		{
			iwhat = Integer.parseInt(what);
		}
		catch (Exception e)
		{}
		;

		switch (iwhat)
		{
			default:
				return false;
		}
	}

	public void saveVolumeToPersistent()
	{
		Logger.log(activity + TAG, "saveVolumeRestoreSystem");

		// Persists volume_value under the player volume id; called after every volume change in
		// setCustomVolume.
		PersistentDataController.savePersistentObject(activity, ProductInterface.PersistentDataControllerIds.PERSISTENT_VOLUME_PLAYER, volume_value);
	}

	/**
	 * Reads the system music stream volume rather than the persisted value, then reapplies and
	 * persists it.
	 */
	public void resumeVolumeFromPersistent()
	{
		Logger.log(activity + TAG, "resumeVolumeMaxSystem");
		if (activity != null)
		{
			AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
			volume_value = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			setCustomVolume(volume_value);
		}
	}

	/**
	 * vol may be negative; the sum is clamped by setCustomVolume, so at 14 of a maximum of 15, vol
	 * 3 gives 17 and is stored as 15.
	 */
	public void volumeUp(int vol)
	{
		if (activity != null)
		{
			AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
			volume_value = am.getStreamVolume(AudioManager.STREAM_MUSIC);

			Logger.log(activity + TAG, "volumeUp by = " + vol);
			volume_value += vol;
			setCustomVolume(volume_value);

		}
	}

	/**
	 * Clamps the requested level into 0..max of the music stream, applies it with no UI flags and
	 * persists it. Nothing happens without an activity.
	 */
	public void setCustomVolume(int stream)
	{
		Logger.log(activity + TAG, "setCustomVolume = " + stream);

		if (activity != null)
		{
			AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
			int max_stream_volume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			volume_value = stream;
			if (volume_value > max_stream_volume)
			{
				volume_value = max_stream_volume;
			}
			if (volume_value < 0)
			{
				volume_value = 0;
			}
			// Logged as a fraction of the maximum, for example 10 of 15 logs about 0.667.
			Logger.log(activity + TAG, "volume level = " + (float) volume_value / max_stream_volume); // 1 is max

			am.setStreamVolume(AudioManager.STREAM_MUSIC, volume_value, 0);

			saveVolumeToPersistent();
		}
	}

	/**
	 * Returns 0 when no activity is attached, for example after onDestroy.
	 */
	public int getMaxVolume()
	{
		Logger.log(activity + TAG, "getMaxVolume");
		int max_stream_volume = 0;
		if (activity != null)
		{
			AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
			max_stream_volume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			Logger.log(activity + TAG, "getMaxVolume = " + max_stream_volume);
		}

		return max_stream_volume;
	}

	/**
	 * Only runs when at least one CDN URL exists, and only the first URL is kept alive; an
	 * existing timer is stopped first so two never run at once.
	 */
	public void startCDNTimer(Activity lActivity)
	{
		if (mCdnKeepaliveItem != null && mCdnKeepaliveItem.getCdnUrls() != null && mCdnKeepaliveItem.getCdnUrls().size() > 0)
		{
			stopCDNTimer();
			mCDNTimer = new CDNKeepaliveTimer(lActivity, mCdnKeepaliveItem.getTimer(), mCdnKeepaliveItem.getCdnUrls().get(0));
			mCDNTimer.startTimer();
		}
	}

	public void stopCDNTimer()
	{
		if (mCDNTimer != null)
		{
			mCDNTimer.stopTimer();
			mCDNTimer = null;
		}
	}

	/**
	 * Reports EVENT_WATCHING with the current position every minute, first one minute after start.
	 * The task runs on the Timer's own thread, so callbackReport is called off the main thread.
	 */
	public void startWatchingTimer() {
 		long one_minute = 60000L;
		if(mWatchingTimer != null)
			mWatchingTimer.cancel();
		mWatchingTimer = new Timer();
		mWatchingTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if(mUniPlayerInstance != null ) {
					int from = (int) mUniPlayerInstance.getCurrentPositionLong();
					mNativePlayerInterface.callbackReport(EVENT_WATCHING, assetId, "", assetInstId, from, -1);
				}
			}
			}, one_minute, one_minute);
	}
	
	public void stopWatchingTimer() {
		if(mWatchingTimer != null) {
			mWatchingTimer.cancel();
			mWatchingTimer = null;
		}
	}
	
	/**
	 * Called once the engine is ready. It sets the screen flag, requests audio focus, starts the
	 * timers and heartbeat, hides the progress bar and starts playback.
	 */
	@SuppressLint("NewApi")
	public void onPrepared()
	{
		Logger.log(activity + TAG, "onPrepared");
		
		if(mUniPlayerInstance.shouldHandleKeepScreenOn() && !DO_NOT_HANDLE_SCREEN_ON) {
			
			Logger.log(TAG, "set FLAG_KEEP_SCREEN_ON for exo player");
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		if(mAudioManager != null) {
			mOnAudioFocusListener = new OnAudioFocus();
			int result = mAudioManager.requestAudioFocus(mOnAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			Logger.d(TAG, "result of audiofocus request: " + result);
		}


		startCDNTimer(activity);

		startWatchingTimer();

		// The heartbeat is created only once, and only if the host asks for it; an existing one is
		// just restarted.
		if (mHeartbeat == null)
			if (mNativePlayerInterface.shouldSendHeartbeat())
			{
				mHeartbeat = new HeartBeat(activity);
			}
		if (mHeartbeat != null)
			mHeartbeat.startheartbeatTimer();

		View progress_bar = rootLayout.findViewById(android.R.id.progress);
		if (progress_bar != null)
			progress_bar.setVisibility(View.GONE);
		Logger.log(activity + TAG, "onPrepared dur = " + this.getDuration());
		// Passing isAfterReinitialize suppresses the start event report after a reinitialize.
		start(isAfterReinitialize);
	}

	// The function scales a video surface to fill all available space while
	// preserving the original ratio.
	public void onVideoSizeChanged(int w, int h)
	{
		Logger.log(activity + TAG, "onVideoSizeChanged");
		scaleToFillWithSameAspectRatio(w, h);
	}

	/**
	 * Fits the video into the parent's size while keeping its aspect ratio, by comparing the
	 * height/width ratios of the parent and the video.
	 */
	public void scaleToFillWithSameAspectRatio(final int videoWidth, final int videoHeight)
	{
		Logger.log(activity + TAG, "onVideoSizeChanged w=" + videoWidth + " h=" + videoHeight);

		if (mSurfaceVideoView == null)
		{
			Logger.log(activity + TAG, "onVideoSizeChanged mSurfaceVideView is NULL");
			return;
		}

		// AUDIOBOOKS - SHOULD NOT CHANGE SIZES... CAN BE 0x0
		if (assetType == GenericInterface.AUDIOBOOK)
		{
			Logger.log(activity + TAG, "onVideoSizeChanged DO NOTHING FOR AUDIOBOOK");
			return;
		}

		// These are the parent's current laid-out sizes and read as 0 before layout.
		int screenWidth = ((ViewGroup) mSurfaceVideoView.getParent()).getWidth(), screenHeight = ((ViewGroup) mSurfaceVideoView.getParent()).getHeight();

		Logger.log(activity + TAG, "onVideoSizeChanged screenWidth=" + screenWidth + " screenHeight=" + screenHeight);

		// set max available size
		ViewGroup.LayoutParams lp = mSurfaceVideoView.getLayoutParams();

		final float ratioScreen = (float) screenHeight / screenWidth;
		final float ratioVideo = (float) videoHeight / videoWidth;
		// A taller screen ratio fills the width: a 1920x1080 parent (0.5625) with 1920x800 video
		// (0.4167) gets 1920x800. Otherwise the height is filled: 640x480 video (0.75) gets a
		// height of 1080 and a width of 1080/0.75 = 1440.
		if (ratioScreen > ratioVideo)
		{

			lp.width = screenWidth;
			lp.height = (int) (screenWidth * ratioVideo);

		}
		else
		{

			lp.height = screenHeight;
			lp.width = (int) (screenHeight / ratioVideo);

		}
		Logger.log(activity + TAG, "onVideoSizeChanged new surface w=" + lp.width + " h=" + lp.height);
		mSurfaceVideoView.setLayoutParams(lp);
	}

	public void onSeekComplete()
	{
	}

	public boolean onInfo(int arg1, int arg2)
	{
		return false;
	}

	public void onBufferingUpdate(int percent)
	{
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k)
	{
		Logger.log(activity + TAG, "surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder)
	{
		Logger.log(activity + TAG, "surfaceCreated");

		// If there is no player, one is created. Otherwise playback restarts only when it was
		// playing before the surface went away, the saved position is dropped and the new surface
		// is attached.
		if(mSurfaceVideoView == null) {
			mSurfaceVideoView = (SurfaceView) rootLayout.findViewById(mIdVideoView);
		}

		if (isPlayerNull())
		{
			createMediaPlayer();
		}
		else
		{
			if (!mPlayerPausedOnPause)
			{
				mUniPlayerInstance.start();
			}
			mPlayerPosOnPause = 0;
			mUniPlayerInstance.setDisplay(mSurfaceVideoView.getHolder());
		}

	}

	/**
	 * The pause state must be read before pauseStream, because afterwards isPlaying would always
	 * be false. The display is detached so the engine does not draw to a destroyed surface.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder)
	{
		Logger.log(activity + TAG, "surfaceDestroyed");
		if (!isPlayerNull())
		{
			if (!mNativePlayerInterface.callbackIsLiveTV())
			{
				Logger.log(activity + TAG, "Epg pause equals to stop.");
				mPlayerPosOnPause = (int) mUniPlayerInstance.getCurrentPositionLong();
			}
			mPlayerPausedOnPause = !isPlaying();
			pauseStream();
			mUniPlayerInstance.setDisplay(null);
		}
	}

	/**
	 * Set when a call interrupted playback, so the return to idle resumes only what the call
	 * paused.
	 */
	private boolean wasPlayingBeforeCall = false;

	private void startDrmHandle()
	{
		Logger.log(activity + TAG, "startDrmHandle - now no handling neede, license should be downloaded together with file");
	}

	/**
	 * Releases an engine on a background thread; it holds its own reference because the outer
	 * field is nulled immediately.
	 */
	private class CleanOnBackground extends AsyncTask<Void, Void, Integer> {

		private UniPlayerInstance mPlayerToClose;

		public CleanOnBackground(UniPlayerInstance playerToClose) {
			mPlayerToClose = playerToClose;
		}
		@Override
		protected Integer doInBackground(Void... params) {
			if(mPlayerToClose != null) {
				mPlayerToClose.release();
				mPlayerToClose = null;
			}
			return 0;
		}
	}


	/**
	 * Ringing or off-hook pauses active playback; idle resumes it with start(true), so no new
	 * start event is reported.
	 */
	private class CallStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			Logger.d(TAG, "CALL STATE CHANGED");

			switch (state){
				case TelephonyManager.CALL_STATE_IDLE:
					Logger.d(TAG, "CALL STATE CHANGED: CALL_STATE_IDLE");
					if(wasPlayingBeforeCall) {
						wasPlayingBeforeCall = false;
						start(true);
					}

					break;
				case TelephonyManager.CALL_STATE_RINGING:
				case TelephonyManager.CALL_STATE_OFFHOOK:
					Logger.d(TAG, "CALL STATE CHANGED: CALL_STATE_OFFHOOK or CALL_STATE_RINGING");
					if(isPlaying()) {
						pauseStream();
						wasPlayingBeforeCall = true;
					}
					break;
			}

		}
	}


	/**
	 * A temporary loss pauses playback and a later gain resumes it, but only if this listener did
	 * the pausing. A permanent loss abandons focus and asks the host to finish with reporting.
	 */
	private class OnAudioFocus implements AudioManager.OnAudioFocusChangeListener {

		private boolean wasPlayingBeforeLooseFocus = false;

		@Override
		public void onAudioFocusChange(int focusChange) {
			if(mAudioManager == null) {
				return;
			}
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				//Pause, lost focus for short time
				if(isPlaying()) {
					Logger.d(TAG, "PAUSE because of loosing AUDIO FOCUS temporarily");
					pauseStream();
					wasPlayingBeforeLooseFocus = true;
				}
			}
			else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				//Resume, regain audio focus
				if(wasPlayingBeforeLooseFocus) {
					Logger.d(TAG, "RESUME because of gain AUDIO FOCUS back");
					wasPlayingBeforeLooseFocus = false;
					start(true);
				}
			}
			else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				// The player is not cleaned here; that is left to the host's finish path.
				mAudioManager.abandonAudioFocus(mOnAudioFocusListener);
				//Stop playback and close activity
				mNativePlayerInterface.callbackActivityFinish(true);
			}
		}
	}

}
