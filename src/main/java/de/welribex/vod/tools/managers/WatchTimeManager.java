/*
 * Enforces daily viewing limits for sub-account profiles. There are two limits: a watch-duration
 * budget counted in seconds, and a time-of-day window. One entry per profile is kept in a map that
 * is serialized to a private app file. getInstance binds the singleton to the activity and player
 * and reads the selected profile from the SDK; for a sub-account it creates or refreshes that
 * profile's entry and starts a background thread that adds ten seconds of consumed time on each
 * tick. Every tick or explicit check tests the window first and then the budget, opening a
 * five-minute warning dialog once, or pausing the player and opening a time-is-up dialog when a
 * limit is reached. When resetRemainingAndConsumedTime sees a stored day other than today, it
 * resets consumed time for every stored profile.
 */
package de.welribex.vod.tools.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.ProfileV2Item;

import de.welribex.vod.WelribexApplication;
import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.datamodel.WatchingTimeInfoData;
import de.welribex.vod.player.NativePlayerExtendedSRTL;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WatchTimeManager {
    private static final String TAG = "WatchTimeManager";
    private static final String ACCOUNT_TYPE_MAIN = "main-account";
    private static final String ACCOUNT_TYPE_SUB = "sub-account";
    /**
     * Created eagerly, so instance is never null and getInstance re-runs setup only while
     * mActivity or mPlayer is null, for example after onDestroy or when a null player was passed.
     */
    private static WatchTimeManager instance = new WatchTimeManager();
    private Context mContext = null;
    private MainActivity mActivity = null;
    private FragmentNavigationManager mNavigationManager = null;
    private ProfileV2Item mActiveSubprofile;
    /**
     * Tick length in milliseconds for WatchTimerTask; each tick adds mTimerPeriod / 1000 seconds,
     * here 10, to the consumed time.
     */
    private long mTimerPeriod = 10000;
    private WatchTimerTask mWatchTimerTask;
    private WatchTimeLocalStorage mWatchTimeLocalStorage;
    private NativePlayerExtendedSRTL mPlayer;
    private boolean logsAreOn = false;

    /**
     * Building the storage here loads the serialized map from disk once for the life of the
     * process; the map survives onDestroy, which only clears references.
     */
    private WatchTimeManager() {
        if (logsAreOn)
            Log.d(TAG, " WatchTimeManager() private constructor");
        mWatchTimeLocalStorage = new WatchTimeLocalStorage();
    }

    /**
     * Setup runs again on each call while the player is null, so passing a null player re-reads
     * the SDK profile and re-runs the storage steps every time.
     */
    public static WatchTimeManager getInstance(MainActivity activity, NativePlayerExtendedSRTL player){
        if (instance == null || instance.mActivity == null || instance.mPlayer == null){
            mainSetup(activity, player);
        }
        return instance;
    }

    /**
     * A null activity leaves all fields as they were. The profile must be read from the SDK before
     * the main-account check, and an entry must exist in storage before the timer starts, since
     * every tick reads the active profile's entry.
     */
    private static void mainSetup(MainActivity activity, NativePlayerExtendedSRTL player) {
        Log.d(TAG, " mainSetup()");
        if (activity != null) {
            instance.mActivity = activity;
            instance.mContext = activity.getApplicationContext();
            instance.mNavigationManager = activity.getNavigationManager();
            instance.mPlayer = player;
            instance.setActiveProfile();
            // For the main account the time is not tracked; this call only performs the daily
            // reset across all stored entries.
            if (instance.isActiveProfileMainAccountOrNull()){
                instance.resetRemainingAndConsumedTime(false);
            } else {
                // An existing entry is refreshed from the profile's current limits, so changes
                // made to the profile since the last save are picked up.
                if (instance.isProfileWatchtimeStoredInStorage()) {
                    Log.d(TAG, " mainSetup() watch info found!!");
                    instance.updateProfileWatchingInfoInStorage(instance.getActiveProfile());
                } else {
                    Log.d(TAG, " mainSetup() new watch info created!!");
                    WatchingTimeInfoData newWtid = instance.createProfileWatchingInfo(instance.getActiveProfile());
                    instance.saveWatchingTimeInfoDataToStorage(newWtid);
                }
                // Without a player there is nothing to pause, so no ticks are counted.
                if (instance.mPlayer != null){
                    instance.startTimer();
                }
            }
        }
    }

    /**
     * Only the in-memory map is changed here; the file is rewritten with the map on the next
     * writeEntry or removeEntry.
     */
    public void reemoveWatchingTimeInfoFromStorage(String suId){
        mWatchTimeLocalStorage.getData().remove(suId);
    }

    /**
     * Called from the timer thread with the seconds elapsed since the last tick. The profile's
     * limit is in minutes and is converted to seconds. Example with a 60-minute limit (3600 s),
     * 3595 s stored and 10 s now: 3605 >= 3600, so consumed is clamped to 3600 and remaining
     * becomes 0.
     */
    public void updateWatchDuration(long nowConsumedTime){
        if (logsAreOn)
            Log.d(TAG, " updateWatchDuration()");
        WatchingTimeInfoData wtid = getProfileWatchingInfoFromStorage();
        if (wtid != null) {
            long consumedTimeStored = wtid.getWatchDurationConsumed();
            if (getActiveProfile() != null) {
                if (getActiveProfile().getWatchDuration() != null){
                    // When the cached profile has a duration but the SDK reports no selected
                    // profile, the tick is dropped and nothing is added.
                    if (getActiveProfileFromSRTLInterface() == null)
                        return;
                    // The stored total comes from the SDK's current profile, while the remaining
                    // time below is computed from the cached mActiveSubprofile; the two can differ
                    // if the selection changed without a new setup.
                    wtid.setWatchDuration(Long.parseLong(getActiveProfileFromSRTLInterface().getWatchDuration())*60);
                }
                long newWatchDuration = 0;
                // A profile without a duration leaves the limit at 0, so any consumed time clamps
                // to 0 with 0 remaining and the next check blocks playback.
                if (getActiveProfile().getWatchDuration() != null){
                    newWatchDuration = Long.parseLong(getActiveProfile().getWatchDuration())*60;
                } else if (logsAreOn) Log.d(TAG, " updateWatchDuration()-getActiveProfile().getWatchDuration() is null!!");

                wtid.setWatchDurationConsumed(consumedTimeStored + nowConsumedTime);
                if (consumedTimeStored + nowConsumedTime >= newWatchDuration) {
                    wtid.setWatchDurationConsumed(newWatchDuration);
                    wtid.setWatchDurationRemaining(0);
                }
                else {
                    wtid.setWatchDurationRemaining(newWatchDuration - (consumedTimeStored + nowConsumedTime));
                }
                // The entry is written under the active profile's id, which rewrites the whole map
                // to disk on every tick.
                mWatchTimeLocalStorage.writeEntry(getActiveProfileSuId(), wtid);

                // Re-checks the limits so an exhausted budget or a closed window pauses the player
                // during playback. When both still allow viewing, startTimer cancels this very
                // thread and starts a fresh one, so each tick runs on a new thread.
                isAbleToWatchVideo(true, false);
            }
        }
    }

    /**
     * Applies a changed duration limit for any profile, not only the active one, keeping the
     * consumed seconds. It returns early when the limit in seconds is unchanged. Example: stored
     * 3600 s, profile now "30" → 1800 s; consumed 2000 s is clamped to 1800 with 0 remaining. With
     * a null duration the limit is treated as 0.
     */
    public void updateWatchDuration(ProfileV2Item profile){
        if (logsAreOn)
            Log.d(TAG, " updateWatchDuration() according profile");
        WatchingTimeInfoData wtid = getProfileWatchingInfoFromStorage(profile);
        long watchDurationStored = wtid.getWatchDuration();
        long consumedTimeStored = wtid.getWatchDurationConsumed();

        long newWatchDuration = 0;
        if (profile.getWatchDuration() != null){
            newWatchDuration = Long.parseLong(profile.getWatchDuration())*60;
            if (watchDurationStored == newWatchDuration) {
                if (logsAreOn)
                    Log.d(TAG, " updateWatchDuration() watchDuration value si the same");
                return;
            } else {
                if (logsAreOn)
                    Log.i(TAG, " updateWatchDuration() watchDuration value si updated");
                wtid.setWatchDuration(Long.parseLong(profile.getWatchDuration())*60);
            }
        } else if (logsAreOn) Log.d(TAG, " updateWatchDuration() profile().getWatchDuration() is null!!");

        wtid.setWatchDurationConsumed(consumedTimeStored);
        if (consumedTimeStored >= newWatchDuration) {
            wtid.setWatchDurationConsumed(newWatchDuration);
            wtid.setWatchDurationRemaining(0);
        }
        else {
            wtid.setWatchDurationRemaining(newWatchDuration - consumedTimeStored);
        }
        // Saved under the given profile's id, creating the entry first if it was missing.
        mWatchTimeLocalStorage.writeEntry(profile.getSuId(), wtid);
    }

    /**
     * Chooses one reference entry to compare against today's day string: the active sub-account's
     * entry, or for a main or absent profile the first entry of the map in HashMap order. Without
     * any stored entry, nothing happens in that case.
     */
    public void resetRemainingAndConsumedTime (boolean timesRestrictionChangedInSetings) {
        WatchingTimeInfoData wtid;
        if (isActiveProfileMainAccountOrNull()){
            if (getWatchTimeLocalStorage() != null &&
                    getWatchTimeLocalStorage().getAllEntries() != null &&
                    getWatchTimeLocalStorage().getAllEntries().size()>0) {
                wtid = getWatchTimeLocalStorage().getAllEntries().get(0);
            } else 
            return;
        } else {
            wtid = getProfileWatchingInfoFromStorage();
        }
        
        if (wtid == null) {
            if (logsAreOn)
                Log.i(TAG, " resetRemainingAndConsumedTime() wtid is null!!");
        } else {
            String storedDay = wtid.getWatchingDate();
            // One differing reference day resets every stored profile, not just the reference one,
            // and stamps each with today's yyyy-MM-dd string.
            if (!getDateString(getCurrentTimeMillis()).equals(storedDay)) {
                if (logsAreOn)
                    Log.i(TAG, " resetRemainingAndConsumedTime() reset times!!");
                for (WatchingTimeInfoData eachWtid : mWatchTimeLocalStorage.getAllEntries()) {
                    eachWtid.resetWatchDurationValues();
                    eachWtid.setWatchingDate(getDateString(getCurrentTimeMillis()));
                    mWatchTimeLocalStorage.writeEntry(eachWtid.getmSuId(),eachWtid);
                }
            } else if (logsAreOn) Log.i(TAG, " resetRemainingAndConsumedTime() do not reset times!!");

            // This flag change is made on the live map entry and reaches the file with the next
            // write; clearing it lets the five-minute warning appear again after the limits are
            // edited.
            if (timesRestrictionChangedInSetings) { wtid.setLesThan5MinutesRemaining(false);}
        }
    }

    /**
     * Clears the warning flag when neither limit is within five minutes, so a raised budget or a
     * wider window allows the warning to show again later. The entry is saved in either case.
     */
    private void updateIfItIsOnly5MinutesRemaining(){
        WatchingTimeInfoData wtid = getProfileWatchingInfoFromStorage();

        if(!isOnly5MinutesRemainingDuration() && !isOnly5MinutesRemainingTimeFrame()) {
            if (logsAreOn)
                Log.i(TAG, " updateIfItIsOnly5MinutesRemaining() setLesThan5MinutesRemaining(false)!!");
            wtid.setLesThan5MinutesRemaining(false);
        }
        mWatchTimeLocalStorage.writeEntry(getActiveProfileSuId(),wtid);
    }

    /**
     * The window is checked before the budget and the && short-circuits, so outside the window
     * only the time-frame dialog can open. On success the timer is restarted; on failure ticking
     * stops and the player is paused.
     */
    public boolean isAbleToWatchVideo(boolean showDialogTimeIsUp, boolean checkBeforeVideoStarts) {
        if (logsAreOn)
            Log.d(TAG, " isAbleToWatchVideo()");
        boolean canWatch = true;
        if (isActiveProfileMainAccountOrNull()) {
            if (logsAreOn)
                Log.i(TAG, " isAbleToWatchVideo() account is main account or null!!!");
            // always can watch;
        } else {
            if (isInTimeFrame(showDialogTimeIsUp, checkBeforeVideoStarts) && isWatchingTimeRemainig(showDialogTimeIsUp, checkBeforeVideoStarts)) {
                // can watch;
                startTimer();
            } else {
                if (logsAreOn)
                    Log.i(TAG, " isAbleToWatchVideo() returns false!!!");
                pausePlayer();
                canWatch = false;
            }
        }
        return canWatch;
    }

    /**
     * The same test as the version above, with dialogs always allowed, but it neither starts nor
     * stops the timer and never touches the player; it suits a check made before playback begins.
     */
    public boolean isAbleToWatchVideo() {
        if (logsAreOn)
            Log.d(TAG, " isAbleToWatchVideo() no player started");
        boolean canWatch = true;
        if (isActiveProfileMainAccountOrNull()) {
            if (logsAreOn)
                Log.i(TAG, " isAbleToWatchVideo() no player started account is main account or null!!!");
            // always can watch;
        } else {
            if (isInTimeFrame(true, true) && isWatchingTimeRemainig(true, true)) {
                // can watch;
            } else {
                if (logsAreOn)
                    Log.i(TAG, " isAbleToWatchVideo() returns false!!!");
                canWatch = false;
            }
        }
        return canWatch;
    }

    /**
     * The timer is stopped before the pause so no further time is counted. The pause is posted to
     * the UI thread, and the player is null-checked inside the Runnable because onDestroy may
     * clear it before it runs.
     */
    private void pausePlayer(){
        stopTimer();
        mActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if (mPlayer != null)
                    mPlayer.pause();
            }
        });
    }

    /**
     * Mirrors pausePlayer: resumes counting and resumes playback on the UI thread.
     */
    private void startPlayer(){
        startTimer();
        mActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if (mPlayer != null)
                    mPlayer.start(true);
            }
        });
    }

    /**
     * Returns true only when now is strictly between begin and end; equal values count as outside.
     * Inside the window it may open the five-minute warning once, tracked by the entry's flag.
     */
    private boolean isInTimeFrame(boolean showDialogTimeIsUp, boolean checkBeforeVideoStarts){
        if (logsAreOn)
            Log.d(TAG, " isInTimeFrame()");
        boolean inTimeFrame = true;
        // Current clock time reduced to HH:mm:ss on the epoch day, in milliseconds, so it can be
        // compared with the stored begin and end.
        long currentTime = getCurrentTimeOfDay();
        WatchingTimeInfoData wtid = getProfileWatchingInfoFromStorage();
        long begin = wtid.getWatchTimeFrameBeginDate();
        long end = wtid.getWatchTimeFrameEndDate();
        boolean lessThan5MinutesRemainingFlag = wtid.isLesThan5MinutesRemaining();

        if (logsAreOn) Log.i(TAG, " isInTimeFrame()*Long" + begin + "*<*" + currentTime + "*<*" + end);
        if (logsAreOn) Log.i(TAG, " isInTimeFrame()*String"+getTimeString(begin) + "*<*" + getTimeString(currentTime) + "*<*" + getTimeString(end));
        if(begin <  currentTime && currentTime < end ) {
            if (lessThan5MinutesRemainingFlag){
                //no dialog
            } else if (isOnly5MinutesRemainingTimeFrame()) {
                // Sets the flag on the live map entry, which is why the dialog is not repeated on
                // later ticks; it reaches the file with the next write.
                getProfileWatchingInfoFromStorage().setLesThan5MinutesRemaining(true);
                mNavigationManager.openWatchTimeIsUpIn5MinutesDialog(true);
            }
        } else {
            // not in time frame
            if (showDialogTimeIsUp) {
                if (logsAreOn)
                    Log.d(TAG, " isInTimeFrame()  false!!!");
                // The third argument is true for the time-frame case and false for the duration
                // case in isWatchingTimeRemainig.
                mNavigationManager.openWatchTimeIsUpDialog(mPlayer, mActivity.isThisTablet(), true, checkBeforeVideoStarts);
            }
            inTimeFrame = false;
        }
        return inTimeFrame;
    }

    /**
     * A remaining duration of 0 or less means the budget is used up. Otherwise, once fewer than
     * 300 s remain, the warning flag is set and the duration variant of the warning dialog opens
     * once.
     */
    private boolean isWatchingTimeRemainig(boolean showDialogTimeIsUp, boolean checkBeforeVideoStarts){
        if (logsAreOn)
            Log.d(TAG, " isWatchingTimeRemainig()");
        boolean hasTimeRemaining = true;
        WatchingTimeInfoData wtid = getProfileWatchingInfoFromStorage();
        boolean lessThan5MinutesRemainingFlag = wtid.isLesThan5MinutesRemaining();

        if (wtid.getWatchDurationRemaining() > 0) {
            if (lessThan5MinutesRemainingFlag){
                //no dialog
            } else if (isOnly5MinutesRemainingDuration()) {
                getProfileWatchingInfoFromStorage().setLesThan5MinutesRemaining(true);
                mNavigationManager.openWatchTimeIsUpIn5MinutesDialog(false);
            }
        } else {
            // no watch time remaining
            if(showDialogTimeIsUp) {
                if (logsAreOn)
                    Log.d(TAG, " isWatchingTimeRemainig() false!!!");
                mNavigationManager.openWatchTimeIsUpDialog(mPlayer, mActivity.isThisTablet(), false, checkBeforeVideoStarts);
            }
            hasTimeRemaining = false;
        }
        return hasTimeRemaining;
    }

    /**
     * Works in seconds: for example 299 s remaining is true and 300 s is false. A remaining time
     * of 0 also counts as true.
     */
    private boolean isOnly5MinutesRemainingDuration(){
        if (logsAreOn)
            Log.d(TAG, " isOnly5MinutesRemaining()");
        long remaining = getProfileWatchingInfoFromStorage().getWatchDurationRemaining();
        long fiveMinutes = 5*60;
        return (remaining < fiveMinutes);
    }

    /**
     * Works in milliseconds, unlike the duration check. Example: end at 20:00:00 and now 19:56:00
     * gives 240000 < 300000, so it is true; it is also true once now is past the end.
     */
    private boolean isOnly5MinutesRemainingTimeFrame(){
        if (logsAreOn)
            Log.d(TAG, " isOnly5MinutesRemaining()");
        long currentTime = getCurrentTimeOfDay();
        long endOfWatchingTimeWindow = getProfileWatchingInfoFromStorage().getWatchTimeFrameEndDate();
        long fiveMinutes = 5*60*1000;

        return (endOfWatchingTimeWindow - currentTime < fiveMinutes);
    }

    private long getCurrentTimeOfDay(){
        if (logsAreOn)
            Log.d(TAG, " getCurrentTimeOfDay()");
        Date currentDate = new Date();
        long currentTime = currentDate.getTime();
        // Formatting and parsing both use HH:mm:ss in the default time zone, so the date and the
        // milliseconds are dropped. Two calls within the same second return equal values.
        return getDateFromString(getTimeString(currentTime));
    }

    private long getCurrentTimeMillis(){
        if (logsAreOn)
            Log.d(TAG, " getCurrentTimeMillis()");
        Date currentDate = new Date();
        return currentDate.getTime();
    }

    @SuppressLint("SimpleDateFormat")
    private String getTimeString(Long timestampInMilliSeconds){
        Date date = new Date();
        date.setTime(timestampInMilliSeconds);
        return new SimpleDateFormat("HH:mm:ss").format(date);
    }

    /**
     * Day string in yyyy-MM-dd form, in the default time zone, used as the daily reset key.
     */
    @SuppressLint("SimpleDateFormat")
    private String getDateString(Long timestampInMilliSeconds){
        Date date = new Date();
        date.setTime(timestampInMilliSeconds);
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * Stores the entry under the active profile's id; the null branch only logs.
     */
    private void saveWatchingTimeInfoDataToStorage(WatchingTimeInfoData wtid){
        if (logsAreOn)
            Log.d(TAG, " saveWatchingTimeInfoDataToStorage()");
        if (mWatchTimeLocalStorage != null){
            mWatchTimeLocalStorage.writeEntry(getActiveProfileSuId(),wtid);
        } else {
            Log.e(TAG, " saveWatchingTimeInfoDataToStorage() mWatchTimeLocalStorage is null!!!");
        }
    }

    private WatchingTimeInfoData createProfileWatchingInfo(ProfileV2Item subprofile){
        if (logsAreOn)
            Log.d(TAG, " createProfileWatchingInfo()");
        return new WatchingTimeInfoData(subprofile);
    }

    /**
     * Copies the profile's current duration limit (minutes converted to seconds) and its window
     * into the stored entry, keeping the consumed time, then runs the daily reset and re-evaluates
     * the warning flag. Each step writes the entry, so the file is rewritten several times.
     */
    private void updateProfileWatchingInfoInStorage(ProfileV2Item subprofile){
        if (logsAreOn)
            Log.d(TAG, " updateProfileWatchingInfoInStorage()");
        WatchingTimeInfoData wtid = getProfileWatchingInfoFromStorage();
        if (subprofile.getWatchDuration() != null) {
            updateWatchduration(wtid, Long.parseLong(subprofile.getWatchDuration())*60, wtid.getWatchDurationConsumed());
        }
        if (subprofile.getWatchTimeFrameBegin() != null && subprofile.getWatchTimeFrameEnd() != null){
            updateWatchTimeFrame(wtid, subprofile.getWatchTimeFrameBegin(),subprofile.getWatchTimeFrameEnd());
        }
        resetRemainingAndConsumedTime(false);
        updateIfItIsOnly5MinutesRemaining();
    }

    /**
     * Remaining is plain duration minus consumed with no clamping here, so a lowered limit can
     * give a negative remaining value, which the checks treat as exhausted.
     */
    private void updateWatchduration(WatchingTimeInfoData wtid, long duration, long watchDurationConsumed){
        if (logsAreOn)
            Log.i(TAG, " updateWatchduration()*" + Long.toString(duration) + "*" + Long.toString(watchDurationConsumed) + "consumed*"+ (duration - watchDurationConsumed) + "remainig");
        wtid.setWatchDuration(duration);
        wtid.setWatchDurationConsumed(watchDurationConsumed);
        wtid.setWatchDurationRemaining(duration - watchDurationConsumed);
        mWatchTimeLocalStorage.writeEntry(getActiveProfileSuId(), wtid);
    }

    /**
     * The window is stored as the profile's strings; the entry's getWatchTimeFrameBeginDate and
     * getWatchTimeFrameEndDate are what the checks compare.
     */
    private void updateWatchTimeFrame(WatchingTimeInfoData wtid, String watchTimeFrameBegin, String watchTimeFrameEnd){
        wtid.setWatchTimeFrameBegin(watchTimeFrameBegin);
        wtid.setWatchTimeFrameEnd(watchTimeFrameEnd);
        mWatchTimeLocalStorage.writeEntry(getActiveProfileSuId(),wtid);
    }

    /**
     * Parses an HH:mm:ss string to milliseconds on the epoch day; null is treated as midnight.
     */
    @SuppressLint("SimpleDateFormat")
    private long getDateFromString (String timeString){
        Date date = null;
        if (timeString == null) {
            if (logsAreOn) Log.i(TAG, " getDateFromString() timeString was null!!!");
            timeString = "00:00:00";
        }
        if (logsAreOn) Log.i(TAG, " getDateFromString() timeString: " + timeString);
        try {
            date = new SimpleDateFormat("HH:mm:ss").parse(timeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If the string did not parse, date is still null here and this call throws a
        // NullPointerException.
        return date.getTime();
    }

    /**
     * Never returns a missing entry for the active profile: if none is stored, one is built from
     * the active profile and saved first. The returned object is the live map value, so setters on
     * it change the stored state in memory. Requires mActiveSubprofile to be non-null.
     */
    private WatchingTimeInfoData getProfileWatchingInfoFromStorage() {
        if (logsAreOn)
            Log.d(TAG, " getProfileWatchingInfoFromStorage()");
        WatchingTimeInfoData data;
        if (getWatchTimeLocalStorage().getEntry(getActiveProfileSuId()) != null) {
            data = instance.mWatchTimeLocalStorage.getEntry(getActiveProfileSuId());
        }
        else {
            // no entry yet for the active profile: create and store one
            getWatchTimeLocalStorage().writeEntry(getActiveProfileSuId(), createProfileWatchingInfo(getActiveProfile()));
            data = instance.mWatchTimeLocalStorage.getEntry(getActiveProfileSuId());
        }
        return data;
    }

    /**
     * Same lookup-or-create as above, keyed by the given profile's id instead of the active one.
     */
    private WatchingTimeInfoData getProfileWatchingInfoFromStorage(ProfileV2Item profile) {
        if (logsAreOn)
            Log.d(TAG, " getProfileWatchingInfoFromStorage()");
        WatchingTimeInfoData data;
        if (getWatchTimeLocalStorage().getEntry(profile.getSuId()) != null) {
            data = instance.mWatchTimeLocalStorage.getEntry(profile.getSuId());
        }
        else {
            getWatchTimeLocalStorage().writeEntry(profile.getSuId(), createProfileWatchingInfo(profile));
            data = instance.mWatchTimeLocalStorage.getEntry(profile.getSuId());
        }
        return data;
    }

    private WatchTimeLocalStorage getWatchTimeLocalStorage() {
        return instance.mWatchTimeLocalStorage;
    }

    private HashMap<String, WatchingTimeInfoData> getWatchTimeLocalStorageData() {
        if (logsAreOn)
            Log.d(TAG, " getWatchTimeLocalStorageData()");
        return getWatchTimeLocalStorage().getData();
    }

    /**
     * Unlike the getters above, this does not create an entry, so mainSetup can tell a new profile
     * from a known one.
     */
    private boolean isProfileWatchtimeStoredInStorage() {
        if (logsAreOn)
            Log.d(TAG, " isProfileWatchtimeStoredInStorage()");
        boolean stored = false;
        if (instance.mWatchTimeLocalStorage != null && instance.mWatchTimeLocalStorage.getEntry(getActiveProfileSuId()) != null) {
            stored = true;
        }
        return stored;
    }

    /**
     * Throws if no profile is active; the callers reach it only after the main-or-null check fails
     * or after a profile was set.
     */
    private String getActiveProfileSuId(){
        if (logsAreOn)
            Log.d(TAG, " getActiveProfileSuId()");
        return instance.mActiveSubprofile.getSuId();
    }
    /**
     * Reads the selection live from the SDK each time, whereas getActiveProfile returns the copy
     * cached at setup.
     */
    private ProfileV2Item getActiveProfileFromSRTLInterface(){
        if (logsAreOn)
            Log.d(TAG, " getActiveProfileFromSRTLInterface()");
        return PlayoutSdk.getSrtlInterface().getSelectedProfile();
    }

    private ProfileV2Item getActiveProfile(){
        if (logsAreOn)
            Log.d(TAG, " getActiveProfile()");
        return instance.mActiveSubprofile;
    }

    private void setActiveProfile() {
        instance.mActiveSubprofile = getActiveProfileFromSRTLInterface();
    }

    /**
     * True when no profile is selected or its account type equals ACCOUNT_TYPE_MAIN; only then are
     * the limits skipped.
     */
    private boolean isActiveProfileMainAccountOrNull(){
        if (logsAreOn)
            Log.d(TAG, " isActiveProfileMainAccountOrNull()");
        boolean isMainOrNull = true;
        if (instance.mActiveSubprofile != null) {
            if (instance.mActiveSubprofile.getAccountType().equals(ACCOUNT_TYPE_MAIN)) {
                if (logsAreOn)
                    Log.i(TAG, " mActiveSubprofile is main account!!!");
            } else {
                isMainOrNull = false;
            }
        } else {
            if (logsAreOn)
                Log.d(TAG, " mActiveSubprofile is null!!!");
        }
        return isMainOrNull;
    }

    /**
     * Clearing mContext also ends a running timer thread at its next wake-up. The singleton and
     * its stored map stay, and the next getInstance call redoes setup.
     */
    public void onDestroy(){
        if (logsAreOn)
            Log.d(TAG, " onDestroy...");
        stopTimer();
        mContext = null;
        mActiveSubprofile = null;
        mNavigationManager = null;
        mWatchTimerTask = null;
        mPlayer = null;
        mActivity = null;
        if (logsAreOn)
            Log.d(TAG, " onDestroy... DONE.");
    }

    /**
     * Reads one Java-serialized object from the app's private files. Any IOException, including a
     * missing file on first run, or an unknown class yields null.
     */
    private Object loadDataFromStorage(String dataFileName) {
        FileInputStream fis;
        Object data = null;
        try {
            fis = WelribexApplication.getGlobalAppContext().openFileInput(dataFileName);
            ObjectInputStream ois = new ObjectInputStream(fis);
            data = ois.readObject();
            ois.close();
            fis.close();

        } catch (IOException e) {
            Log.d(TAG, " IOException, " + e);
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.d(TAG, " Exception, " + e);
            e.printStackTrace();
        }

        return data;
    }

    /**
     * MODE_PRIVATE replaces the file's whole contents on each save; failures are only printed.
     */
    private void saveDataToStorage(Object data, String dataFileName) {
        if (logsAreOn)
            Log.d(TAG, " saveDataToStorage, saving> " + dataFileName);
        FileOutputStream fos;
        try {
            fos = WelribexApplication.getGlobalAppContext().openFileOutput(dataFileName, Context.MODE_PRIVATE);

            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(data);
            oos.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //					TIMER	TASK

    public void startTimer() {
        if (logsAreOn)
            Logger.d(TAG, " startTimer() ");
        // Cancelling is cooperative: the old thread may still be sleeping, and after waking it
        // exits without counting its partial interval.
        if (mWatchTimerTask != null) {
            stopTimer();
        }
        mWatchTimerTask = new WatchTimerTask();
        mWatchTimerTask.start();

        if (logsAreOn)
            Logger.d(TAG, " startTimer() DONE!");
    }

    public void stopTimer() {
        if (logsAreOn)
            Logger.d(TAG, " stopTimer() ");
        if (mWatchTimerTask != null) {
            // Only the flag is set; the thread is not interrupted and notices the flag after its
            // current sleep.
            mWatchTimerTask.setCanceled(true);
            mWatchTimerTask = null;
        }
    }

    /**
     * One background thread per timer run. It reads outer-instance state, mContext, mTimerPeriod
     * and the storage, and calls updateWatchDuration off the UI thread.
     */
    class WatchTimerTask  extends Thread{
        boolean canceled = false;
        /**
         * Copied once when the thread is created, so a later change to mTimerPeriod affects only
         * new threads, while the seconds added per tick are still read from mTimerPeriod.
         */
        private long mRepeat = mTimerPeriod;

        public boolean isCanceled() {
            return canceled;
        }

        public void setCanceled(boolean canceled) {
            this.canceled = canceled;
        }

        @Override
        public void run() {
            while (!canceled) {
                if (logsAreOn)
                    Logger.i(TAG + " WatchTimerTask", "thread started time = " + mRepeat);
                // An interrupt only cuts the sleep short; the loop still checks the flags and may
                // count a full period.
                try {
                    Thread.sleep(mRepeat);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // Re-checked after sleeping so a thread cancelled or torn down during its sleep
                // adds no time.
                if (canceled || mContext == null) {
                    break;
                }
                if (mContext != null) {
                    if (logsAreOn)
                        Logger.i(TAG+"WatchTimerTask", "updateWatchDuration() in: "+(mTimerPeriod/1000)+"s!!!");
                    updateWatchDuration(mTimerPeriod/1000);
                }
            } // end while loop
        }
    }

    /**
     * In-memory map of entries keyed by profile id, mirrored to WATCHTIME_FILENAME; writeEntry and
     * removeEntry save the whole map after each change, while the other mutators only touch
     * memory.
     */
    private class WatchTimeLocalStorage {
        public static final String WATCHTIME_FILENAME = "watchtime.srtl";
        private HashMap<String, WatchingTimeInfoData> mData;

        /**
         * On first run, or after an unreadable file, an empty map is created and saved, so mData
         * is never null afterwards.
         */
        public WatchTimeLocalStorage() {
            loadFromStorage();
            if(mData == null) {
                if (logsAreOn)
                    Log.i(TAG, " WatchTimeLocalStorage... new data created because empty storage!");
                mData = new HashMap<String, WatchingTimeInfoData>();
                saveToStorage();
            }
        }

        private HashMap<String, WatchingTimeInfoData> getData() {
            return mData;
        }

        /**
         * Synchronized with getEntry and getAllEntries because both the UI thread and the timer
         * thread use the storage. A put on an existing id replaces its entry.
         */
        private synchronized void writeEntry(String key, WatchingTimeInfoData data) {
            if (logsAreOn)
                Log.d(TAG, " WatchTimeLocalStorage.writeEntry()");
            if (data != null) {
                if (logsAreOn)
                    Log.i(TAG, " writeEntry(): " + data.toString());
            }
            mData.put(key, data);
            saveToStorage();
        }

        private void removeEntry(String key) {
            if (logsAreOn)
                Log.d(TAG, " WatchTimeLocalStorage.removeEntry()");
            mData.remove(key);
            saveToStorage();
        }

        private synchronized WatchingTimeInfoData getEntry(String id) {
            if (logsAreOn)
                Log.d(TAG, " WatchTimeLocalStorage.getEntry()");
            if (mData.get(id) != null) {
                if (logsAreOn)
                    Log.i(TAG, " getEntry(): " + mData.get(id).toString());
            }
            return mData.get(id);
        }

        /**
         * Returns a new list, but its elements are the same objects held in the map, so changing
         * them changes the stored entries.
         */
        private synchronized ArrayList<WatchingTimeInfoData> getAllEntries() {
            if (logsAreOn)
                Log.d(TAG, " WatchTimeLocalStorage.getAllEntries()");
            ArrayList<WatchingTimeInfoData> entries = new ArrayList<>();
            for (Map.Entry<String, WatchingTimeInfoData> entry : mData.entrySet()) {
                WatchingTimeInfoData value = entry.getValue();
                entries.add(value);
            }
            return entries;
        }

        /**
         * Returns the map's own key set, so removing from it removes entries without saving.
         */
        private Set<String> getAllEntriesIds() {
            if (logsAreOn)
                Log.d(TAG, " WatchTimeLocalStorage.getAllEntriesIds()");
            return mData.keySet();
        }

        private void loadFromStorage() {
            if (logsAreOn)
                Log.d(TAG, " WatchTimeLocalStorage.loadFromStorage()");
            mData = (HashMap<String, WatchingTimeInfoData>) loadDataFromStorage(WATCHTIME_FILENAME);
            if (mData == null && logsAreOn) {
                Log.e(TAG, " WatchTimeLocalStorage.loadFromStorage() - mData is null!!!");
            }
        }

        private void saveToStorage() {
            if (logsAreOn)
                Log.d(TAG, " WatchTimeLocalStorage.saveToStorage()");
            saveDataToStorage(mData, WATCHTIME_FILENAME);
        }

        /**
         * Replaces the map in memory only; the file keeps its old contents until the next save.
         */
        private void clearStorage() {
            if (logsAreOn)
                Log.d(TAG, " WatchTimeLocalStorage.clearStorage()");
            mData = new HashMap<>();
        }

        private int getSize() {
            return mData.size();
        }
    }

    /**
     * Returns whole minutes as a string using integer division, for example 330 s gives "5". It
     * returns an empty string when no entry exists and, unlike the getters above, creates none.
     */
    public String getRemainingTimeForSubaccount(String suId){
        if (logsAreOn)
            Logger.d(TAG, " getRemainingTimeForSubaccount() ");
        WatchingTimeInfoData wtid = getWatchTimeLocalStorage().getEntry(suId);
        String remainingTime="";
        if (wtid != null){
            if (logsAreOn)
                Logger.d(TAG, " getRemainingTimeForSubaccount() "+ Long.toString(wtid.getWatchDurationRemaining()/60));
             remainingTime = Long.toString(wtid.getWatchDurationRemaining()/60);
        }
        return remainingTime;
    }

}
