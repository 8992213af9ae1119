/*
 * Contract that each player backend implements: data source, display surface, playback control,
 * duration and position queries, and audio and subtitle selection. Its should* flags tell the
 * caller whether the backend itself handles keep-screen-on, closing in the background and ads.
 */
package siemens.wvlib;

import android.view.SurfaceHolder;

import com.siemens.playoutsdk.datamodel.SubtitleItem;

import java.io.IOException;

public interface UniPlayerInstance 
{
    
    void setUniPlayerDataSource(String url) throws IOException;
    void setDisplay(SurfaceHolder sh);
    void start();
    boolean isPlaying();
    void pause();
    void stop();
    void stopAction();
    void reset();
    void seekTo(int seconds);
    long getDurationLong();
    long getCurrentPositionLong();
    void release();
    int getVideoWidth();
    int getVideoHeight();
    void setSelectedAudioTrack(int trackNumber);
    /**
     * Tracks come back as UniAudioTrack, whose index is the number a caller passes to
     * setSelectedAudioTrack.
     */
    UniAudioTrack[] getUniPlayerTrackInfo();
    boolean shouldHandleKeepScreenOn();
    boolean shouldCloseOnBackground();
    boolean shouldHandleAdsOwnWay();
    
    void showSubtitles(SubtitleItem st);
    void hideSubtitles();
    SubtitleItem getSelectedSubtitles();
    
    void pauseTimeshift();
    
}
