/*
 * Subclasses android.media.MediaPlayer to act as a UniPlayerInstance. setListeners registers the
 * object as every MediaPlayer listener, and each event is forwarded to a NativePlayer without the
 * player argument. A prepared flag is set by onPrepared and cleared by onError, stopAction and
 * reset. That flag gates start, pause and the duration lookup, so none of them runs before
 * preparation. A positive duration is cached until reset.
 */
package siemens.wvlib;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.util.Log;

import com.siemens.playoutsdk.datamodel.SubtitleItem;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class MediaPlayerNative extends MediaPlayer implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener, UniPlayerInstance {
	
	private Integer mDuration= null;
	public boolean prepared = false;
	private NativePlayer mPlayer;
	public MediaPlayerNative(NativePlayer callbacks) {
		super();
		mPlayer=callbacks;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		mPlayer.onBufferingUpdate(percent);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mPlayer.onCompletion();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		prepared=false;
		// Error codes are turned into strings for mPlayer.onError. Its return value tells
		// MediaPlayer whether the error was handled.
		return mPlayer.onError(what + "", extra + "");
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return mPlayer.onInfo(what, extra);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		mPlayer.onPrepared();
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		mPlayer.onSeekComplete();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		mPlayer.onVideoSizeChanged(width, height);
	}

	/**
	 * Must be called after construction before any callback reaches mPlayer; the constructor
	 * registers no listeners.
	 */
	public void setListeners() {
		setOnErrorListener(this);
		setOnBufferingUpdateListener(this);
		setOnCompletionListener(this);
		setOnInfoListener(this);
		setOnPreparedListener(this);
		setOnSeekCompleteListener(this);
		setOnVideoSizeChangedListener(this);
	}

	
	@Override
	public long getDurationLong() {
		// The first positive duration is cached. reset clears it.
		if(mDuration!=null)
			return (long)mDuration;
		// Before preparation, or when MediaPlayer reports zero or less, the cache is cleared and
		// -1 is returned. For example, a source whose duration reads 0 is queried again on every
		// call.
		if(prepared)
		{
			mDuration=super.getDuration();			
			if(mDuration>0)
			{
				Log.d(toString()," DURATION for this movie SET to " + mDuration);
				return mDuration;
			}
		}
		Log.d(toString()," NOT prepared ... getDuration RETURNS -1 " );
		mDuration=null;
		return -1;
	}
	
	@Override
	public long getCurrentPositionLong() {		
		return getCurrentPosition() ;
	}

	@Override
	public void setUniPlayerDataSource(String url) throws IOException {
		 setDataSource(url);		
	}
	@Override
	public void pause() throws IllegalStateException
	{
		// Ignored before preparation, a state in which MediaPlayer treats pause as invalid.
		if(prepared)
			super.pause();		
	}

	@Override
	public void pauseTimeshift() {		
		// Pauses and then resets, which returns MediaPlayer to idle and clears prepared and the
		// cached duration. Resuming needs a new data source and a new prepare.
		pause();
		reset();
	}

	@Override
	public void stopAction() {
		// After stop, MediaPlayer has to be prepared again, so the flag is cleared.
		stop();
		prepared=false;
		
	}

	@SuppressLint("NewApi")
	@Override
	public void setSelectedAudioTrack(int track) {
		// The index is a position in the full getTrackInfo list, as stored in the entries built by
		// getUniPlayerTrackInfo.
		selectTrack( track);
	}

	@SuppressLint("NewApi")
	@Override
	public UniAudioTrack[] getUniPlayerTrackInfo() {
		// Counts the audio tracks first to size the array, then fills it in order, keeping each
		// track's index in the full list. It returns null when there are no audio tracks or no
		// track info. For example, tracks video, audio, audio give two entries with indexes 1 and
		// 2.
		UniAudioTrack res[]=null;
		 TrackInfo[] tracks=  super.getTrackInfo();
		 int count=0;
		 if(tracks!=null)
			 for(TrackInfo t : tracks)
				 if(t.getTrackType()==TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
					 count++;
		 if(count>0)
		 {
			 res = new UniAudioTrack[count];
			 int n=0;
			 for(int x=0;x<tracks.length;x++)
			 {
				 TrackInfo trk=tracks[x];
				 if(trk.getTrackType()==TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
					 res[n++]=new UniAudioTrack( trk.getLanguage(),  trk.getLanguage(), x, false, false);
			 }
		 }
		 
		return res;		
	}

	@Override
	public boolean shouldHandleKeepScreenOn() {		
		return false;
	}

	@Override
	public boolean shouldCloseOnBackground() {		
		return true;
	}

	@Override
	public boolean shouldHandleAdsOwnWay() {		
		return false;
	}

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
	@Override
	public void start() throws IllegalStateException {
		// Ignored until prepared.
		if(prepared)
		super.start();	
	}
	@Override
	public void reset() {
		super.reset();
		// Clears the flag and the duration cache, because a reset player needs a new source and a
		// new preparation.
		prepared =false;
		mDuration=null;
	}
}
