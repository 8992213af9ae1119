/*
 * Hosts the app's main fragment-based screen. onCreate first checks for a download path and, if
 * there is none, only shows an error dialog that finishes the activity when dismissed. Otherwise
 * it restores the saved network mode, asks for the overlay permission and sets the orientation
 * from the smaller screen side in dp. The drawer layout, navigation manager, notification bar and
 * reporting manager are built in setupMainStuff, either at once or on the first configuration
 * change when the requested orientation differs from the orientation resources in use. Fragments
 * then register key handlers, configuration callbacks, loader finish callbacks and a keyboard
 * listener here, and share a counted progress dialog, the static network mode and a delayed search
 * text watcher.
 */
package de.welribex.vod.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.managers.ServiceManager;
import com.siemens.playoutsdk.managers.URLCreator;

import de.welribex.vod.R;
import de.welribex.vod.activity.fragment.dialogs.CheckPinDialogFragment;
import de.welribex.vod.activity.fragment.dialogs.SimpleDialogFragment;
import de.welribex.vod.activity.fragment.dialogs.WaitingDialogFragment;
import de.welribex.vod.activity.topbar.AbstractTopbarHelper;
import de.welribex.vod.activity.topbar.NotifbarHelper;
import de.welribex.vod.activity.topbar.TopbarSearch;
import de.welribex.vod.tools.general.PlayoutSdkWrapper;
import de.welribex.vod.tools.managers.DataLoadingManager;
import de.welribex.vod.tools.managers.NotificationManager;
import de.welribex.vod.tools.managers.ReportingManager;
import de.welribex.vod.tools.managers.SrtlVideoDownloadManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

public class MainActivity extends FragmentActivity
{
   /**
    * Preference key under which mNetworkMode is stored in "myGlobalPrefs"; saveSharedPrefData
    * writes it and getSharedPrefData reads it back.
    */
   private static final String BUNDLE_KEY_STATE_NETWORK_MODE = "BUNDLE_KEY_STATE_NETWORK_MODE";
   /**
    * Values held by mNetworkMode. Only USER_OFFLINE_MODE makes isOfflineMode return true, and
    * setOfflineMode only writes ONLINE_MODE or USER_OFFLINE_MODE.
    */
   public static final int ONLINE_MODE = 1;
   public static final int OFFLINE_MODE = 2; // offline mode when app is offline
   public static final int USER_OFFLINE_MODE = 3; // offline mode when user has switched off online-mode
   public static final String TAG = "MainActivity";
   public static final String KEY_SESSION_STARTED_ACTION = "session_started_action";
   public static final String KEY_REMINDER_EVENT = "reminder_event";
   /**
    * Request code passed to startActivityForResult in checkPermission and matched again in
    * onActivityResult.
    */
   public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;

   // Optional override of the SC GUID
   public static boolean OVERRIDE_SC_GUID = false;
   public static String OVERRIDE_SC_GUID_VALUE = "65031";

   /**
    * Created with this activity when the activity is constructed, but its initMainActivity only
    * runs in setupMainStuff.
    */
   private final FragmentNavigationManager mNavigationManager = new FragmentNavigationManager(this);
   private final DataLoadingManager mDataLoadingManager = DataLoadingManager.getInstance();
   private ReportingManager mReportingManager;
   private NotifbarHelper mNotifbarHelper;

   private HashMap<String, ConfigurationChangedCallback> mConfChangeCallbacks;
   /**
    * Handlers in registration order. onKeyUp asks them from the newest to the oldest.
    */
   private ArrayList<FragmentNavigationManager.KeyEventHandler> mKeyHandlers = new ArrayList<FragmentNavigationManager.KeyEventHandler>();
   /**
    * Filled through addAsyncLoaderFinishCallback. On each onResume every entry runs once and the
    * list is emptied.
    */
   private ArrayList<AsyncLoaderFinishCallback> mAsyncLoaderFinishCallbacks = new ArrayList<AsyncLoaderFinishCallback>();
   /**
    * Number of tasks that still want the shared progress dialog. The dialog opens when a request
    * arrives while this is at or below zero, and it closes when a hide brings it back to zero or
    * below.
    */
   private int mAsyncTaskWithProgressCounter = 0;
   private boolean isSkippableAfterRegistration = false;
   private boolean mIsThisTablet = false;
   /**
    * Static, so every instance and the static isOfflineMode read the same value. It is loaded from
    * preferences in onCreate and persisted on pause, on save-state and on every setOfflineMode.
    */
   private static int mNetworkMode;
   /**
    * Stays null until setupMainStuff runs. onConfigurationChanged uses null as the sign that setup
    * is still pending.
    */
   private MainActivityLayout mLayout = null;

   private AutoCompleteTextWatcher mSearchEditWatcher = new AutoCompleteTextWatcher();
   /**
    * The single listener attached to mLayout's view tree, or null when none is attached.
    */
   private KeyboardVisiblityListener keyboardVisibilityListener = null;

   public boolean isSkippableAfterRegistration()
   {
      return isSkippableAfterRegistration;
   }

   public void setSkippableAfterRegistration(boolean isAfterRegistration)
   {
      this.isSkippableAfterRegistration = isAfterRegistration;
   }

   public int getNetworkMode()
   {
      return mNetworkMode;
   }

   public void setNetworkMode(int networkMode)
   {
      mNetworkMode = networkMode;
   }

   /**
    * True only for the offline mode the user chose. OFFLINE_MODE and ONLINE_MODE both give false.
    */
   public static boolean isOfflineMode()
   {
      return mNetworkMode == USER_OFFLINE_MODE;
   }

   /**
    * Saves the new mode at once. Going offline calls mReportingManager, which is only assigned in
    * setupMainStuff, so this must not run before setup.
    */
   public void setOfflineMode(boolean isOffline)
   {
      Log.d(TAG, " set Offline Mode to> " + isOffline);
      if (isOffline)
      {
         mNetworkMode = USER_OFFLINE_MODE;
         mReportingManager.goOffline();
      }
      else
      {
         mNetworkMode = ONLINE_MODE;
      }
      saveSharedPrefData();
   }

   public FragmentNavigationManager getNavigationManager()
   {
      return mNavigationManager;
   }

   public ReportingManager getReportingManager()
   {
      return mReportingManager;
   }

   /**
    * Returns raw pixels, not dp as used for the tablet check in onCreate.
    */
   public int getDisplayWidth()
   {
      DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
      return displayMetrics.widthPixels;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      Logger.log(TAG, "onCreate");

      // File names are fixed first, then a null download path is treated as unusable storage. In
      // that case only the error dialog is shown: no preferences, layout or callback map are set
      // up, so mConfChangeCallbacks and mLayout stay null.
      SrtlVideoDownloadManager.getInstance(getApplicationContext()).fixFileNames();
      if (SrtlVideoDownloadManager.getInstance(getApplicationContext()).getDownloadPath() == null)
      {
         Log.d("DEBUG ACTIVITY", "isStorageLocked, storage problem, app exit!");
         // Dialog arguments are packed under the short keys the dialog helper reads. The "kdl"
         // entry is a DialogOnDismissListener, so dismissing the dialog finishes this activity.
         Bundle args = new Bundle();
         args.putInt("lar", R.layout.simple_dialog);
         args.putInt("ici", R.drawable.ico_new);
         args.putString("het",
               getResources().getString(R.string._E103_MBOX_TITL));
         args.putString("pbt",
               getResources().getString(R.string._E103_MBOX_BTN1));
         args.putString("met",
               getResources().getString(R.string._E103_MBOX_MSG));
         args.putSerializable("lba", NotificationManager.ButtonAction.DISMISS);
         args.putSerializable("rba", NotificationManager.ButtonAction.DISMISS);
         args.putSerializable("kdl", new DialogOnDismissListener());
         // The activity is registered as NotificationManager's current activity, as onResume also
         // does, before the dialog is opened through it.
         NotificationManager.setCurrentActivity(this);
         NotificationManager.openSimpleDialog(args, false);
      }
      else
      {

         // Restores mNetworkMode before setupMainStuff logs it and before any fragment reads it.
         getSharedPrefData();

         //Check Permission needed for API level23
         checkPermission();

         PlayoutSdk.getSrtlInterface().setAppVersion(getAppVersion());

         //Check for updates via hockeyapp for debug version
         checkForUpdates();

         mConfChangeCallbacks = new HashMap<String, ConfigurationChangedCallback>();

         DisplayMetrics dm = getResources().getDisplayMetrics();
         // Pixel sizes are converted to dp, and the smaller side is compared with
         // MIN_WIDTH_FOR_LANDSCAPE. Example: 1080x1920 px at density 3.0 gives 360x640 dp; min is
         // 360, which is below 550, so the device counts as a smartphone and gets sensor portrait.
         final int width = (int) (dm.widthPixels / dm.density);
         final int height = (int) (dm.heightPixels / dm.density);
         final int longestSize = Math.min(width, height);
         Logger.d(TAG, "width in DP: " + longestSize);
         // True when the orientation resources in use ("land" or "port") contradict the
         // orientation just requested. The system will then change the configuration, so
         // setupMainStuff waits for onConfigurationChanged instead of inflating layouts for the
         // wrong orientation.
         boolean isPostponed = true;

         //-----> Tablet detection
         if (this.isAmazonDevice())
         {
            // Devices whose manufacturer is "Amazon" are forced to landscape whatever their size.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            isPostponed = getResources().getString(R.string.config_orientation).equals("port");
         }
         else
         {
            if (longestSize < MIN_WIDTH_FOR_LANDSCAPE)
            { // Smartphone
               setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
               isPostponed = getResources().getString(R.string.config_orientation).equals("land");
            }
            else
            { // Tablet
               setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
               isPostponed = getResources().getString(R.string.config_orientation).equals("port");
            }
         }

         // Outside debug builds the window gets FLAG_SECURE, which keeps its content out of
         // screenshots and non-secure displays.
         if (!ServiceManager.isDebug)
         {
            //For release version: Disable screenshot and Google Now functionality
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                  WindowManager.LayoutParams.FLAG_SECURE);
         }
         // Setup runs here only when the resources already match the requested orientation.
         if (!isPostponed)
         {
            setupMainStuff();
         }
      }

   }
   /**
    * Threshold in dp, compared with the smaller of the screen's width and height.
    */
   public static final int MIN_WIDTH_FOR_LANDSCAPE = 550;

   public boolean isAmazonDevice()
   {
      return Build.MANUFACTURER.equalsIgnoreCase("Amazon");
   }

   /**
    * Returns the package versionName, or a fixed explanatory text if the package lookup fails, so
    * the SDK always receives a string.
    */
   private String getAppVersion()
   {
      String version = "";
      try
      {
         PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
         version = pInfo.versionName;
      }
      catch (PackageManager.NameNotFoundException e1)
      {
         version = "version name not available";
         e1.printStackTrace();
      }

      return version;
   }

   private void getSharedPrefData()
   {
      // Same private preference file as saveSharedPrefData. ONLINE_MODE is used when nothing has
      // been stored yet.
      SharedPreferences pref = getSharedPreferences("myGlobalPrefs", Context.MODE_PRIVATE);

      mNetworkMode = pref.getInt(BUNDLE_KEY_STATE_NETWORK_MODE, ONLINE_MODE);
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig)
   {
      Logger.log(TAG, "onConfigurationChanged");
      super.onConfigurationChanged(newConfig);
      // Null only after the storage-error path in onCreate. In that case neither the callbacks nor
      // the deferred setup run.
      if (mConfChangeCallbacks == null)
      {
         return;
      }

      // Registered callbacks are notified before a deferred setup builds the layout, so a fragment
      // registered by setupMainStuff is not told about this change.
      for (ConfigurationChangedCallback callback : mConfChangeCallbacks.values())
      {
         if (callback != null)
            callback.onConfigurationChanged(newConfig);
      }

      // Completes the setup that onCreate postponed while the orientation was wrong. Later changes
      // skip it because mLayout is then set.
      if (mLayout == null)
      {
         setupMainStuff();
      }
   }

   private void setupMainStuff()
   {
      // The device_type resource is handed to the SDK as its D_TYPE parameter before anything else
      // is built.
      String d_type = getApplicationContext().getString(R.string.device_type);
      Logger.d(TAG, " d_type set to " + d_type);
      PlayoutSdk.getSrtlInterface().putParam(URLCreator.D_TYPE, d_type);

      Logger.d(TAG, " Network mode == " + mNetworkMode);

      Logger.d(TAG, " Orientation resources taken from -> "
            + getResources().getString(R.string.config_orientation));

      // The drawer layout becomes the content view before the navigation manager, notification bar
      // helper and reporting manager are initialised.
      mLayout = new MainActivityLayout(this);
      setContentView(mLayout);
      mNavigationManager.initMainActivity();
      mNotifbarHelper = new NotifbarHelper(this);
      // "Tablet" here means the active resources are the "land" ones, not a measured screen size.
      mIsThisTablet = isInLandscape();
      mReportingManager = new ReportingManager(this);
      // initialize the download counter
      updateDownloadingCounter(0);
   }

   @Override
   protected void onPause()
   {
      Logger.log(TAG, "onPause");
      // Navigation is turned off and the activity is unregistered from NotificationManager. The
      // mode is persisted, and reporting is flushed only if setup created it.
      mNavigationManager.setActive(false);

      NotificationManager.setCurrentActivity(null);
      saveSharedPrefData();
      if (mReportingManager != null)
      {
         mReportingManager.flush();
      }
      super.onPause();
   }

   private void saveSharedPrefData()
   {
      SharedPreferences pref = getSharedPreferences("myGlobalPrefs", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = pref.edit();
      editor.putInt(BUNDLE_KEY_STATE_NETWORK_MODE, mNetworkMode);
      // commit writes synchronously, so the mode is stored before the lifecycle call returns.
      editor.commit();
   }

   @Override
   protected void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      Logger.d(TAG, "onSaveInstance, saveSharedPrefData.. ");
      saveSharedPrefData();
   }

   @Override
   protected void onResume()
   {
      Logger.log(TAG, "onResume");
      super.onResume();
      mNavigationManager.setActive(true);
      NotificationManager.setCurrentActivity(this);
      checkForCrashes();

      // send heartbeat when a session id is assigned
      if (PlayoutSdk.getCurrentInterface().getParam(URLCreator.S_ID) != null
            && !PlayoutSdk.getCurrentInterface().getParam(URLCreator.S_ID).equals("")
            && !PlayoutSdk.getCurrentInterface().getParam(URLCreator.S_ID).equals("no_session_id_assigned"))
      {
         // The heartbeat is sent only when the SDK holds a real session id: null, an empty string
         // and the literal "no_session_id_assigned" are all skipped.
         PlayoutSdkWrapper.heartbeat(this);
      }
      // Loader finish callbacks added since the last resume run now, and the list is emptied.
      repeatAsyncLoaderFinishCallbacks();

   }

   /**
    * Check for crashes when using debug version via HockeyApp
    */
   private void checkForCrashes()
   {
      if (ServiceManager.isDebug)
      {
         CrashManager.register(this, "YOUR_HOCKEYAPP_APP_ID");
      }
   }

   /**
    * Checks for updates in debug version
    */
   private void checkForUpdates()
   {
      // Call HockeyApp Update Wrapper Class
      if (ServiceManager.isDebug)
      {
         UpdateManager.register(this, "YOUR_HOCKEYAPP_APP_ID");
      }
   }

   @Override
   protected void onPostResume()
   {
      Logger.log(TAG, "onPostResume");
      super.onPostResume();
      // Closes a progress dialog that is still showing although the counter is already at or below
      // zero, for example after decAsyncTaskCounterOnCancel lowered it without closing.
      resetWaitingDialogOnResume();
   }

   @Override
   protected void onNewIntent(Intent intent)
   {
      Logger.log(TAG, "onNewIntent");
      super.onNewIntent(intent);

      // The new intent replaces the old one, so onSessionEstablishedDefault reads the new extras
      // and not those of the launch intent.
      setIntent(intent);
      onSessionEstablishedDefault();
   }

   @Override
   protected void onStart()
   {
      Logger.log(TAG, "onStart");
      super.onStart();
   }

   @Override
   protected void onStop()
   {
      Logger.log(TAG, "onStop");
      super.onStop();
   }

   @Override
   protected void onDestroy()
   {
      Logger.log(TAG, "onDestroy");
      // The reporting manager is destroyed only if setup created it. The keyboard listener is
      // detached after super.onDestroy.
      SrtlVideoDownloadManager.getInstance(this).onDestroy();
      if (mReportingManager != null)
      {
         mReportingManager.destroy();
      }
      super.onDestroy();
      unregisterKeyboardListener();
   }

   @Override
   protected void onRestart()
   {
      Logger.log(TAG, "onRestart");
      super.onRestart();
   }

   @TargetApi(23)
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
      // check if user has granted permission to draw over other apps
      if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE)
      {
         // If the user comes back without granting the overlay permission, checkPermission opens
         // the settings screen again. This repeats on every return until the permission is
         // granted.
         if (!Settings.canDrawOverlays(this))
         {
            checkPermission();
         }
      }
   }

   /**
    * Asks for the permission to draw over other apps on api level 23 and above
    */
   public void checkPermission()
   {
      // Does nothing below API 23, where Settings.canDrawOverlays does not exist.
      if (Build.VERSION.SDK_INT >= 23)
      {
         if (!Settings.canDrawOverlays(this))
         {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                  Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
         }
      }
   }

   @Override
   public void startActivity(Intent intent)
   {
      try
      {
         // A missing target activity is only logged, so callers never see
         // ActivityNotFoundException.
         super.startActivity(intent);
      }
      catch (ActivityNotFoundException e)
      {
         e.printStackTrace();
      }
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event)
   {
      Logger.log(TAG, "onKeyUp");
      Logger.log(TAG, "onKeyUp: mKeyHandlers.size()-1: "
            + Integer.toString(mKeyHandlers.size() - 1));
      // Handlers are asked from newest to oldest, and the first that returns true consumes the
      // event. Example: with A then B registered, B is asked first, and A only if B returns false.
      // If none returns true, the default handling runs.
      for (int i = mKeyHandlers.size() - 1; i >= 0; --i)
      {
         if (mKeyHandlers.get(i).handleKeyEventDown(keyCode, event))
            return true;
      }
      Logger.log(TAG, "onKeyUp: super.onKeyDown(keyCode, event)");
      return super.onKeyUp(keyCode, event);
   }

   @Override
   public void onBackPressed()
   {
      Logger.e(TAG, "onBackPressed");

      // a visible drawer is closed first
      View v = null;
      // mLayout is null before setup, and then the drawer check is skipped.
      if (mLayout != null)
         v = mLayout.findViewById(R.id.left_drawer);

      // When the drawer is showing, back only calls hideDrawer. On tablets that clears the drawer
      // search text without closing anything.
      if ((v != null) && (v.getVisibility() == View.VISIBLE))
      {
         hideDrawer();
      }

      else
      {
         // The first visible fragment that has entries on its child back stack pops one of them,
         // and back handling ends there.
         final FragmentManager fm = this.getSupportFragmentManager();
         final List<Fragment> fragmentList = fm.getFragments();
         if (fragmentList != null)
         {
            for (Fragment fragment : fragmentList)
            {
               Logger.e(TAG, "onBackPressed fragmentList size: " + fragmentList.size());
               if (fragment != null)
               {
                  if (fragment.isVisible())
                  {
                     Logger.e(TAG, "onBackPressed visible fragment: " + fragment.toString());
                     FragmentManager childfm = fragment.getChildFragmentManager();
                     if (childfm.getBackStackEntryCount() > 0)
                     {
                        Logger.i(TAG, "onBackPressed childFm.popBackStack()");
                        childfm.popBackStack();
                        return;
                     }
                  }
               }
            }
         }
         // While the activity's own back stack holds more than its last entry, the default back
         // behaviour applies. On the last entry the activity is not left; it is finished or a
         // profile dialog opens instead.
         if (!FragmentNavigationManager.isLastBackStackEntry(this))
         {
            super.onBackPressed();
         }
         else
         {
            // When the device is offline and the user chose offline mode, back on the last entry
            // closes the activity.
            if (FragmentNavigationManager.isOnline(this)
                  || !getNavigationManager().isOfflineMode())
            {
               if (!FragmentNavigationManager.isLoggedIn())
               {
                  Logger.e(TAG,
                        "onBackPressed - empty backstack means we suppress this back key and close activity");
                  finish();
               }
               else
               {
                  // Non-parent users, and anyone in user offline mode, must enter a PIN first. The
                  // PIN is passed on to the profile selection dialog, while parents go straight to
                  // profile selection.
                  if (!FragmentNavigationManager.isCurrentUserParent()
                        || getNavigationManager().isOfflineMode())
                  {
                     // open check pin for profile selection
                     Logger.e(TAG,
                           "onBackPressed - empty backstack means we suppress this back key and open check pin for profile selection");
                     CheckPinDialogFragment.OnCheckPinListener onCheckPinListener = new CheckPinDialogFragment.OnCheckPinListener()
                     {
                        // The listener is Serializable, so it carries its own serialVersionUID.
                        private static final long serialVersionUID = -8984290117252534726L;

                        @Override
                        public void onRelogin(String pin)
                        {
                           mNavigationManager.openProfileSelectionDialog(pin);
                        }
                     };
                     mNavigationManager.openCheckPinDialog(false, onCheckPinListener);
                  }
                  else
                  {
                     Logger.e(TAG,
                           "onBackPressed - empty backstack means we suppress this back key and open profile selection");
                     mNavigationManager.openProfileSelectionDialog();
                  }
               }
            }
            else
            {
               Logger.e(TAG,
                     "onBackPressed - empty backstack means we suppress this back key and close activity");
               finish();
            }

         }
      }
   }

   /**
    * Only logs the heap figures, with used memory derived as total minus free. Example: total 64
    * MB and free 20 MB log 44 MB used.
    */
   public static void checkMemoryState()
   {
      Runtime runtime = Runtime.getRuntime();
      long maxMemory = runtime.maxMemory();
      Logger.log(TAG, "checkMemoryState maxMemory:" + Long.toString(maxMemory));
      long totalMemory = runtime.totalMemory();

      Logger.log(TAG, "checkMemoryState totalMemory:" + Long.toString(totalMemory));
      long freeMemory = Runtime.getRuntime().freeMemory();

      Logger.log(TAG, "checkMemoryState freeMemory:" + Long.toString(freeMemory));

      long usedMemory = totalMemory - freeMemory;

      Logger.log(TAG, "checkMemoryState usedMemory:" + Long.toString(usedMemory));

   }

   /**
    * Duplicates are allowed. unregisterKeyHandler removes one matching entry per call.
    */
   public void registerKeyHandler(FragmentNavigationManager.KeyEventHandler keyHandler)
   {
      mKeyHandlers.add(keyHandler);
   }

   public void unregisterKeyHandler(FragmentNavigationManager.KeyEventHandler keyHandler)
   {
      mKeyHandlers.remove(keyHandler);
   }

   /**
    * Only the first request opens the dialog; later ones just count. Example: two calls open one
    * dialog and leave the counter at 2, the first hideProgressDialog lowers it to 1 with the
    * dialog still shown, and the second closes it at 0. It always returns true.
    */
   public boolean showProgressDialog(WaitingDialogFragment.WaitingDialogOnCancelListener onCancelListener)
   {
      if (mAsyncTaskWithProgressCounter <= 0)
      {
         mNavigationManager.openProgressDialog(onCancelListener);
      }
      mAsyncTaskWithProgressCounter++;
      Logger.log("ProgressDialogs", "increasing task counter, new count: "
            + mAsyncTaskWithProgressCounter);
      return true;
   }

   /**
    * Must be paired with an earlier showProgressDialog. The dialog closes once the counter reaches
    * zero or below.
    */
   public void hideProgressDialog(DialogInterface.OnCancelListener onCancelListener)
   {
      mAsyncTaskWithProgressCounter--;
      Logger.log("ProgressDialogs", "decreasing task counter, new count: "
            + mAsyncTaskWithProgressCounter);
      if (mAsyncTaskWithProgressCounter <= 0)
      {
         mNavigationManager.closeProgressDialog();
      }
   }

   /**
    * Lowers the counter without closing the dialog. Closing is left to a later hideProgressDialog
    * or to resetWaitingDialogOnResume.
    */
   public void decAsyncTaskCounterOnCancel()
   {
      mAsyncTaskWithProgressCounter--;
      Logger.log("ProgressDialogs", "decreasing task counter on Cancel, new count: "
            + mAsyncTaskWithProgressCounter);
   }

   private void resetWaitingDialogOnResume()
   {
      if (mAsyncTaskWithProgressCounter <= 0)
      {
         mNavigationManager.closeProgressDialog();
      }
   }



   public enum SessionEstablishedAction
   {
      DO_NOTHING,
   }

   public void invokeRefresh()
   {

   }

   /**
    * Without extras the action is DO_NOTHING. When extras exist but hold no
    * SessionEstablishedAction under KEY_SESSION_STARTED_ACTION, onSessionEstablished is not called
    * at all.
    */
   public void onSessionEstablishedDefault()
   {
      Intent intent = getIntent();

      Logger.log(TAG, "onSessionEstablishedDefault");
      if (intent != null && intent.getExtras() != null)
      {
         if (intent.getExtras().getSerializable(KEY_SESSION_STARTED_ACTION) instanceof SessionEstablishedAction)
         {
            SessionEstablishedAction action = (SessionEstablishedAction) intent.getExtras()
                  .getSerializable(KEY_SESSION_STARTED_ACTION);
            onSessionEstablished(action);
         }
      }
      else
      {
         onSessionEstablished(SessionEstablishedAction.DO_NOTHING);
      }
   }

   public void onSessionEstablished(SessionEstablishedAction action)
   {
      Logger.log(TAG, "onSessionEstablished - action=" + action);
      switch (action)
      {
         case DO_NOTHING:
            break;
         default:
            break;
      }
   }

   public DataLoadingManager getDataLoadingManager()
   {
      return mDataLoadingManager;
   }

   /**
    * Reads the orientation resource that is active now, so the result follows the current
    * configuration.
    */
   public boolean isInLandscape()
   {
      return getResources().getString(R.string.config_orientation).equals("land");
   }

   public MainActivityLayout getMLayout()
   {
      return mLayout;
   }

   /**
    * Drawer search text is cleared every time, but the drawer itself is closed only when
    * isThisTablet is false.
    */
   public void hideDrawer()
   {
      // hide the drawer on smartphones
      if (mLayout != null)
      {
         View v = mLayout.findViewById(R.id.left_drawer);
         View s = mLayout.findViewById(R.id.drawer_search);
         if (s != null)
         {
            EditText editDrawer = (EditText) s.findViewById(R.id.topbar_search_edit);
            if (editDrawer != null)
            {
               editDrawer.setText("");
            }
         }

         if (isThisTablet() == false)
         {
            mLayout.closeDrawer(v);
         }
      }
   }

   /**
    * Needs the map created in onCreate's normal path. A second callback under the same tag
    * replaces the first.
    */
   public void registerConfChangeCallback(String tag, ConfigurationChangedCallback callback)
   {
      mConfChangeCallbacks.put(tag, callback);
   }

   public void unregisterConfChangeCallback(String tag)
   {
      mConfChangeCallbacks.remove(tag);
   }

   /**
    * Adding is synchronized on the list, so callers on other threads may queue callbacks.
    */
   public void addAsyncLoaderFinishCallback(AsyncLoaderFinishCallback asyncLoaderFinishCallback)
   {
      synchronized (mAsyncLoaderFinishCallbacks)
      {
         mAsyncLoaderFinishCallbacks.add(asyncLoaderFinishCallback);
      }
   }

   /**
    * Runs all pending finish callbacks once and then clears them.
    */
   public void repeatAsyncLoaderFinishCallbacks()
   {
      // Each callback runs once and the list is emptied afterwards, so a callback that wants to
      // run again must be added again.
      for (AsyncLoaderFinishCallback asyncLoaderFinishCallback : mAsyncLoaderFinishCallbacks)
      {
         asyncLoaderFinishCallback.repeatFinishCallback();
      }
      synchronized (mAsyncLoaderFinishCallbacks)
      {
         if (mAsyncLoaderFinishCallbacks != null)
            mAsyncLoaderFinishCallbacks.clear();
      }
   }

   public interface ConfigurationChangedCallback
   {
      public void onConfigurationChanged(Configuration newConfig);
   }

   /**
    * Cancellable dialog that shows only an indeterminate progress spinner in the
    * Theme_WaitingDialog style, and forwards cancel events to its listeners.
    */
   public static class WaitingDialog extends DialogFragment
   {
      private final LinkedList<DialogInterface.OnCancelListener> mOnCancelListeners = new LinkedList<DialogInterface.OnCancelListener>();

      public void addOnCancelListener(DialogInterface.OnCancelListener onCancelListener)
      {
         mOnCancelListeners.add(onCancelListener);
      }

      public void removeOnCancelListener(DialogInterface.OnCancelListener onCancelListener)
      {
         mOnCancelListeners.remove(onCancelListener);
      }

      @Override
      public Dialog onCreateDialog(Bundle savedInstanceState)
      {
         // the content
         final ProgressBar progress = new ProgressBar(getActivity());
         progress.setIndeterminate(true);

         // custom dialog
         final Dialog dialog = new Dialog(getActivity(), R.style.Theme_WaitingDialog);
         dialog.setContentView(progress);

         return dialog;
      }

      @Override
      public void onCancel(DialogInterface dialog)
      {
         // Every listener is told of the cancel, and then all of them are removed, so each
         // registration fires at most once.
         for (DialogInterface.OnCancelListener onCancelListener : mOnCancelListeners)
         {
            onCancelListener.onCancel(dialog);
         }
         if (mOnCancelListeners != null)
            mOnCancelListeners.clear();
      }
   }

   public interface AsyncLoaderFinishCallback
   {
      public abstract void repeatFinishCallback();
   }

   /**
    * DrawerLayout that inflates activity_main into itself; the drawer and topbar views are looked
    * up inside it.
    */
   private class MainActivityLayout extends DrawerLayout
   {

      public MainActivityLayout(Context context)
      {
         super(context);
         LayoutInflater.from(context).inflate(R.layout.activity_main, this, true);
      }

   }

   public AutoCompleteTextWatcher getSearchWatcher()
   {
      return mSearchEditWatcher;
   }

   /**
    * Delays autocomplete until typing pauses: text longer than two characters starts an 800 ms
    * countdown, and when the countdown finishes the search runs with the latest text.
    */
   public class AutoCompleteTextWatcher implements TextWatcher
   {
      private String mLastText = "";
      private boolean mShouldSearch = false;
      private long TIMEOUT_SEARCH = 800;
      /**
       * The tick interval equals the total time, so the work happens in onFinish, about 800 ms
       * after start.
       */
      private CountDownTimer mTimer = new CountDownTimer(TIMEOUT_SEARCH, TIMEOUT_SEARCH)
      {
         @Override
         public void onTick(long l)
         {

         }

         @Override
         public void onFinish()
         {
            // mShouldSearch is false after stopTimer or after a short or unchanged text, so a
            // countdown that finishes then does not search.
            if (mShouldSearch)
            {
               Logger.log(TAG, "TextChanged TIMER FINISH");
               TopbarSearch.searchAutocomplete(MainActivity.this, mLastText);
            }
            mTimer.cancel();
         }
      };

      /**
       * Stops any pending search without touching the current text or the preview.
       */
      public void stopTimer()
      {
         if (mTimer != null)
         {
            mShouldSearch = false;
            mTimer.cancel();
         }
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
         Logger.log(TAG, "onTextChanged s=" + s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      @Override
      public void afterTextChanged(Editable s)
      {

         Logger.log(TAG, "afterTextChanged s=" + s + " lastText=" + mLastText);
         // Compared before mLastText is overwritten, so setting the same text again counts as
         // unchanged.
         boolean isSame = mLastText.equals(s.toString());
         mLastText = s.toString();
         Logger.log(TAG, "afterTextChanged2 s=" + s + " lastText=" + mLastText);
         // Example: "ab" cancels the countdown and hides the preview; "abc" starts the countdown
         // and searches "abc" 800 ms later unless it is stopped. Setting "abc" again also falls
         // into the else branch and hides the preview.
         if (s.toString().length() > 2 && !isSame)
         {
            if (mTimer != null)
            {
               mTimer.start();
            }
            mShouldSearch = true;
         }
         else
         {
            if (mTimer != null)
            {
               mTimer.cancel();
            }
            mShouldSearch = false;
            TopbarSearch.hideSearchPreview(MainActivity.this);
         }
      }
   }

   /**
    * Work is posted to the UI thread, so any thread may call this. setupMainStuff calls it with 0
    * to start with the counter hidden.
    */
   public void updateDownloadingCounter(final int count)
   {
      runOnUiThread(new Runnable()
      {
         @Override
         public void run()
         {
            Button instance = null;
            // Tablets show the counter in the topbar, smartphones in the drawer. If the view is
            // not found, nothing happens.
            if (mNavigationManager.isOnTablet())
            {
               instance = (Button) findViewById(R.id.topbar_download_counter);
            }
            else
            {
               instance = (Button) findViewById(R.id.drawer_download_counter);
            }
            if (instance != null)
            {
               // The counter is hidden for pre-school child users, for a count of zero or less, in
               // user offline mode and when downloads are not allowed. Otherwise it shows the
               // count as text.
               if (FragmentNavigationManager.isCurrentUserPreSchoolChild() || count <= 0
                     || getNavigationManager().isOfflineMode()
                     || !AbstractTopbarHelper.isDownloadAllowed())
               {
                  instance.setVisibility(View.GONE);
               }
               else
               {
                  instance.setVisibility(View.VISIBLE);
                  instance.setText(count + "");
               }
            }
         }
      });
   }

   public NotifbarHelper getNotifbar()
   {
      return mNotifbarHelper;
   }

   public boolean isThisTablet()
   {
      Logger.d(TAG, " is this tablet: %b", mIsThisTablet);
      return mIsThisTablet;
   }

   /**
    * Subclasses get onShowKeyboard and onHideKeyboard calls, and the same state goes out as local
    * broadcasts on every global layout pass, so one state may be reported many times.
    */
   public abstract static class KeyboardVisiblityListener implements ViewTreeObserver.OnGlobalLayoutListener
   {
      ViewGroup rootLayout;
      MainActivity mActivity;

      public KeyboardVisiblityListener(ViewGroup layout, MainActivity activity)
      {
         this.rootLayout = layout;
         mActivity = activity;
      }

      @Override
      public void onGlobalLayout()
      {
         Logger.log("KeyboardVisiblityListener", "onGlobalLayout");
         // do the broadcast only when keyboard is showing or about to hide
         // keyboard
         final int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
         // The root view height minus the layout height is the space lost to system decorations
         // and the keyboard. Anything beyond the content view's top offset is taken as keyboard.
         // Example: root 1920, layout 1100, top 75 gives a difference of 820 and a keyboard of
         // 745.
         final int contentViewTop = mActivity.getWindow()
               .findViewById(android.R.id.content).getTop();

         LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mActivity);
         Intent intent;
         // A difference no larger than the content top offset means no keyboard; only
         // "KeyboardWillShow" carries a "KeyboardHeight" extra.
         if (heightDiff <= contentViewTop)
         {
            onHideKeyboard();
            intent = new Intent("KeyboardWillHide");
            broadcastManager.sendBroadcast(intent);
         }
         else
         {
            int keyboardHeight = heightDiff - contentViewTop;
            onShowKeyboard(keyboardHeight);

            intent = new Intent("KeyboardWillShow");
            intent.putExtra("KeyboardHeight", keyboardHeight);
            broadcastManager.sendBroadcast(intent);
         }
      }

      protected abstract void onHideKeyboard();

      protected abstract void onShowKeyboard(int keyboardHeight);
   }

   /**
    * Hides the soft keyboard for the focused view. With no focused view it does nothing.
    */
   public void closeSoftwareKeyboard()
   {
      InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
            Context.INPUT_METHOD_SERVICE);
      View focusedView = getCurrentFocus();
      if (focusedView != null)
      {
         imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);

      }
   }

   /**
    * Only one listener is kept, and a second one is ignored until unregisterKeyboardListener runs.
    * mLayout must already be set up.
    */
   public void registerKeyboardListener(KeyboardVisiblityListener kvlListener)
   {
      Logger.log("KeyboardVisiblityListener", "register");
      if (keyboardVisibilityListener == null)
      {
         mLayout.getViewTreeObserver().addOnGlobalLayoutListener(kvlListener);
         keyboardVisibilityListener = kvlListener;
      }
   }

   /**
    * Safe to call when nothing is registered. onDestroy calls it for every activity.
    */
   public void unregisterKeyboardListener()
   {
      Logger.log("KeyboardVisiblityListener", "unregister");
      if (keyboardVisibilityListener != null)
      {
         mLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardVisibilityListener);
         keyboardVisibilityListener = null;
      }
   }

   /**
    * Serializable so that it can be placed in the dialog's Bundle under "kdl". Its dismiss
    * callback finishes the activity that created it.
    */
   class DialogOnDismissListener implements SimpleDialogFragment.OnDismissListener, Serializable
   {
      private static final long serialVersionUID = 7825782182012799757L;


      @Override
      public void onDialogDismiss(DialogFragment dialog)
      {
         MainActivity.this.finish();
      }
   }


}
