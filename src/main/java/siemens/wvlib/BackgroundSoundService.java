/*
 * A started and bound service that, on creation, adds a one-pixel translucent SurfaceView as an
 * overlay window pushed just past the top-left screen edge. Bound clients reach that surface
 * through LocalBinder.getService().getSurfaceView(). The surface's lifetime matches the service's:
 * it is added in onCreate and removed in onDestroy. Its surface callbacks and the remaining
 * lifecycle hooks only log.
 */
package siemens.wvlib;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.IBinder;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.siemens.components.tools.general.Logger;

public class BackgroundSoundService extends Service implements SurfaceHolder.Callback {

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same LocalBinder instance, which exposes this service object
        // directly.
        return mBinder;
    }

    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();
    /**
     * Null until onCreate has run, so getSurfaceView returns null before that.
     */
    SurfaceView mSurf;
    private WindowManager   windowManager;
    private final String TAG = "BackPlayService";


    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {
        public BackgroundSoundService getService() {
            // Return this service instance so clients can call public methods
            return BackgroundSoundService.this;
        }
    }

    public SurfaceView getSurfaceView() {
        return mSurf;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        Logger.d(TAG, "onCreate");

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                // Shrink the window to 1 pixel in size
                1,1,
                // Display it on top of other application windows
                WindowManager.LayoutParams.TYPE_PHONE,
                // Don't let it grab the input focus and allow it outside the screen bounds
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                // Make the underlying application window visible
                // through any transparent parts
                PixelFormat.TRANSLUCENT);

        // Top-left gravity with negative offsets places the 1x1 window partly outside the screen,
        // which FLAG_LAYOUT_NO_LIMITS permits.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = -10;
        params.y = -10;

        mSurf = new SurfaceView(this);
        // Registering the service as the holder callback routes the surface created, changed and
        // destroyed events to the logging methods below.
        mSurf.getHolder().addCallback(this);
        // Adding a TYPE_PHONE window needs the system-alert-window permission; without it this
        // call fails and service creation fails with it.
        windowManager.addView(mSurf, params);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logger.d(TAG, "onStartCommand");

        // START_STICKY asks the system to recreate the service after killing it, calling this
        // again with a null intent.
        return START_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {

        Logger.d(TAG, "onStart");

    }

    public IBinder onUnBind(Intent arg0) {

        Logger.d(TAG, "onUnbind");

        return null;
    }

    public void onStop() {

        Logger.d(TAG, "onStop");

    }

    public void onPause() {

        Logger.d(TAG, "onPause");

    }

    @Override
    public void onDestroy() {

        Logger.d(TAG, "onDestroy");


        // Removes the surface added in onCreate; windowManager is only non-null after onCreate has
        // fetched it.
        if (windowManager != null) {
            windowManager.removeView(mSurf);
        }
    }

    @Override
    public void onLowMemory() {

        Logger.d(TAG, "pnLowMemory");

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.d(TAG, "surface created");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.d(TAG, "surface changed");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.d(TAG, "surface destroyed");
    }
}
