/*
 * Callback set that mirrors the android.media.MediaPlayer listeners, each one receiving the player
 * that raised the event.
 */
package siemens.wvlib;

import android.media.MediaPlayer;

public interface MediaPlayerCallbacksInterface {
	public void onBufferingUpdate(MediaPlayer mp, int percent);	 
	public void onCompletion(MediaPlayer mp);	 
	public boolean onError(MediaPlayer mp, int what, int extra);
	public boolean onInfo(MediaPlayer mp, int what, int extra);	 
	public void onPrepared(MediaPlayer mp);	 
	public void onSeekComplete(MediaPlayer mp);	 
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height);

}
