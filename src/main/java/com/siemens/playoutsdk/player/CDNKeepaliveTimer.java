/*
 * Periodically sends an HTTP GET to a single keep-alive URL on a background Timer, so that the
 * remote cache keeps holding the content the device is fetching. startTimer cancels any earlier
 * Timer and schedules a PositionTask that first runs after one second and then repeats every mTime
 * milliseconds; stopTimer cancels it. Each run opens a connection through the connection factory
 * using the stored Activity, logs the response code, then closes the stream and disconnects
 * without reading the body.
 */
package com.siemens.playoutsdk.player;

import android.app.Activity;

import com.siemens.components.tools.connection.CustomConnectionFactory;
import com.siemens.components.tools.error.NetworkError;
import com.siemens.components.tools.general.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class CDNKeepaliveTimer{

    Activity mActivity;

    public CDNKeepaliveTimer(Activity activity, long time, String  cdnKeepaliveUrl) {
        super();
        mActivity = activity;
        mTime = time;
        this.mKeepAliveUrl = cdnKeepaliveUrl;
    }

    // The device keeps sending calls to this url to indicate to the CDN that what is 
    // being downloaded by the device must be kept in CDN cache   
    String mKeepAliveUrl;

    public static final long TIMER_VOLUME = 2 * 1000;

    Timer positionTimer;

    long mTime;


    public interface ITimerHider {
        void onHideView();
    }

    public void startTimer() {
        Logger.log("CDNKeepaliveTimer", " startTimerHider() ");
        if (positionTimer != null) {
            positionTimer.cancel();
        }

        positionTimer = new Timer();
        // With fixed-rate scheduling and an mTime of 30000, requests go out at 1 s, 31 s, 61 s and
        // so on. A non-positive mTime makes scheduleAtFixedRate throw IllegalArgumentException.
        positionTimer.scheduleAtFixedRate(new PositionTask(), 1000, mTime);
    }

    public void stopTimer() {
        Logger.log("CDNKeepaliveTimer", " stopTimerHider() ");
        if (positionTimer != null) {
            positionTimer.cancel();
        }
    }

    class PositionTask extends TimerTask {

        @Override
        public void run() {
            String urlStr = mKeepAliveUrl;

            Logger.log("CDNKeepaliveTimer", "calling url = " + urlStr);

            InputStream is = null;
            HttpURLConnection conn = null;
            try {
                conn = CustomConnectionFactory.getHttpGetConnection(mActivity, urlStr);
                is = conn.getInputStream();
                Logger.log("CDNKeepaliveTimer", "response code = " + conn.getResponseCode());
            } catch (NetworkError e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Cleanup runs after both success and failure and closes whichever of the stream and
            // connection were obtained.
            try {
                if (is != null)
                    is.close();
                if (conn != null)
                    conn.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

};
