/*
 * Runs a device-side remote-control loop. doPolling starts a background request that asks a remote
 * endpoint for the next action. McsPollingTask interprets the reply: it either requests pairing,
 * logs the device in, or drives the player through the activity and player callback interfaces. It
 * then calls doPolling again from onPostExecute, so one call keeps a chain going until destroy
 * clears isRunning. McsIfUpdateTask reports the current state to the endpoint, and for some
 * notification codes it stores a pin and its expiry for the next polling round to check. Both task
 * kinds read and write the outer fields, such as mState, mAssetId, mPos, mPinToDisplay and the
 * pairing flags.
 */
package com.siemens.playoutsdk.managers;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.McsParserResponse;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;

import java.util.Date;

public class MCSPollManager {

    private static final String LOG_TAG = "MCSPollManager";

    /**
     * Last position string taken from a play or pause reply; getPosition falls back to it when no
     * player is attached.
     */
    private String mPos;
    /**
     * Wall-clock milliseconds when the last pin arrived; 0 means no pin yet, which keeps doPolling
     * from checking expiry.
     */
    private long mLastMscIfUpdate = 0;
    /**
     * Pin lifetime in milliseconds; 0 means no pending expiry, and doPolling resets it to 0 so an
     * expiry is acted on once per pin.
     */
    private long mMscPinTimeout = 0;


    /**
     * Values sent with status updates; mState is both the state reported to the endpoint and the
     * value the pause branch flips between "play" and "pause".
     */
    private String mState, mDispName, mContent, mId, mDeviceType, mAssetId, mPinToDisplay;

    private McsActivityInterface mMcsActivityInterface;

    /**
     * Checked by doPolling and every update method, so clearing it stops both new requests and the
     * polling chain.
     */
    private boolean isRunning = true;
    /**
     * Set when a LUI_PAIR request starts and cleared after the request, so polling replies
     * arriving meanwhile do not start a second pairing request.
     */
    private boolean isPairInitRunning = false;
    /**
     * Set by a "pair" reply and cleared by "unpair"; while true, empty or missing replies trigger
     * no pairing requests.
     */
    private boolean isPaired = false;

    /**
     * Reads the device id and type from the current interface's parameters and stores a
     * millisecond timestamp under SWIPE_WEIRD_PARAM before any request runs. The device starts as
     * "idle" with asset "0" and no pin.
     */
    public MCSPollManager(McsActivityInterface mcsActivityInterface) {
        mMcsActivityInterface = mcsActivityInterface;
        PlayoutSdk.getCurrentInterface().putParam(URLCreator.SWIPE_WEIRD_PARAM, "" + new Date().getTime());
        mId = PlayoutSdk.getCurrentInterface().getParam(URLCreator.D_ID);
        mDispName = mMcsActivityInterface.getMcsDeviceDispName();
        mDeviceType = PlayoutSdk.getCurrentInterface().getParam(URLCreator.D_TYPE);
        mState = "idle";
        mContent = "movie.mp4";
        mAssetId = "0";
        mPinToDisplay = null;
    }

    /**
     * Tasks already running still complete, but their follow-up calls find isRunning false and
     * send nothing.
     */
    public void destroy() {
        isRunning = false;
        isPairInitRunning = false;
    }


    /**
     * Prefers the live player's integer position as a string, so 42 becomes "42". Without an
     * activity interface or player it returns mPos, which is null before the first play or pause
     * reply.
     */
    private String getPosition() {
        String pos = mPos;
        if (null != mMcsActivityInterface) {
            if (null != mMcsActivityInterface.getMcsPlayerInterface()) {
                pos = "" + mMcsActivityInterface.getMcsPlayerInterface().getPosition();
            }
        }
        return pos;
    }

    /**
     * Put the device in pair state
     */
    public void initPairMcsIfUpdate() {
        // The flag is set before launch and cleared in McsIfUpdateTask.doInBackground once the
        // request returns or fails.
        if (isRunning) {
            isPairInitRunning = true;
            McsIfUpdateTask mw = new McsIfUpdateTask(mMcsActivityInterface.getMcsActivity(), mId, STATE_LUI_PAIR, mAssetId, getPosition());
            // From API level 11 the thread-pool executor lets this update run alongside a polling
            // task instead of waiting behind it on the serial default executor.
            if (Build.VERSION.SDK_INT < 11) {
                mw.execute();
            } else {
                mw.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    public void initTimeoutPairMcsIfUpdate() {
        // Sent after doPolling found the pin expired; unlike initPairMcsIfUpdate it leaves
        // isPairInitRunning untouched.
        if (isRunning) {
            McsIfUpdateTask mw = new McsIfUpdateTask(mMcsActivityInterface.getMcsActivity(), mId, STATE_TIMEOUT_LUI_PAIR, mAssetId, getPosition());
            if (Build.VERSION.SDK_INT < 11) {
                mw.execute();
            } else {
                mw.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    public void cancelPairMcsIfUpdate() {
        if (isRunning) {
            McsIfUpdateTask mw = new McsIfUpdateTask(mMcsActivityInterface.getMcsActivity(), mId, STATE_CANCEL_LUI_PAIR, mAssetId, getPosition());
            if (Build.VERSION.SDK_INT < 11) {
                mw.execute();
            } else {
                mw.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    public void swipeBackAnnounceMcsIfUpdate(String assetId, String localPos) {
        // STATE_BACK is the only state whose position survives McsIfUpdateTask.doInBackground, so
        // localPos is what reaches the endpoint here.
        if (isRunning) {
            McsIfUpdateTask mw = new McsIfUpdateTask(mMcsActivityInterface.getMcsActivity(), mId, STATE_BACK, mAssetId, localPos);
            if (Build.VERSION.SDK_INT < 11) {
                mw.execute();
            } else {
                mw.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    public void swipeAnnouceActionMcsIfUpdate() {
        // Echoes the current mState and asset id after each handled command so the remote side
        // sees the resulting state.
        if (isRunning) {
            McsIfUpdateTask mw = new McsIfUpdateTask(mMcsActivityInterface.getMcsActivity(), mId, mState, mAssetId, getPosition());
            if (Build.VERSION.SDK_INT < 11) {
                mw.execute();
            } else {
                mw.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }


    /**
     * Starts one polling round; expires the displayed pin when its timeout has passed.
     */
    public void doPolling() {
        if (isRunning) {
            Logger.log(LOG_TAG, "doPolling");
            long time = new Date().getTime();
            boolean timedOut = false;
            Logger.log(LOG_TAG, "doPolling current time = " + time);
            Logger.log(LOG_TAG, "doPolling timeout time = " + (mLastMscIfUpdate + mMscPinTimeout));
            // Expiry needs both a stored time and a timeout. For example, a pin received at
            // 1000000 with 60000 expires on the first poll after 1060000. timedOut then makes the
            // reply handler send TIMEOUT_LUI_PAIR instead of a fresh LUI_PAIR.
            if (0 != mLastMscIfUpdate && 0 != mMscPinTimeout && time > mLastMscIfUpdate + mMscPinTimeout) {
                Logger.log(LOG_TAG, "doPolling erase timeout");
                mMscPinTimeout = 0;
                timedOut = true;
                mPinToDisplay = null;
            }
            // mState is copied into the task now, so changes made by later replies do not alter
            // this request.
            McsPollingTask mw = new McsPollingTask(mMcsActivityInterface.getMcsActivity(), mId, mState, timedOut);
            if (Build.VERSION.SDK_INT < 11) {
                mw.execute();
            } else {
                mw.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * One polling round: the request runs off the UI thread and the reply is handled on it, where
     * outer state is updated and the next round is started.
     */
    private class McsPollingTask extends AsyncTask<Void, Void, ParserResponse> implements DialogInterface.OnCancelListener {

        private Activity mCaller;
        private final String mId, mPollState;
        private final boolean mTimedOut;

        public McsPollingTask(Activity caller, String id, String state, boolean timedOut) {
            mCaller = caller;
            mId = id;
            mPollState = state;
            mTimedOut = timedOut;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ParserResponse doInBackground(Void... params) {
            ParserResponse response = null;
            try {
                PlayoutSdk.getCurrentInterface().putParam(URLCreator.SWIPE_WEIRD_PARAM, "" + new Date().getTime());
                // A CommonError leaves response null, which onPostExecute handles like an empty
                // reply.
                response = PlayoutSdk.getCurrentInterface().mcsIf(mCaller, mId, mPollState);
            } catch (CommonError e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(ParserResponse result) {
            // The action lives in the wrapped payload from getData, unlike McsIfUpdateTask, which
            // checks the result object itself.
            if (null != result && result.getData() instanceof McsParserResponse) {
                McsParserResponse data = (McsParserResponse) result.getData();
                // we have a response
                String action = data.getAction();
                Logger.log("McsPollingTask", "action found = " + action);
                // A null, empty or "wait" action carries no command. While unpaired, it restarts
                // pairing after an expiry, or requests pairing only when no pin is shown and no
                // request is in flight.
                if (action == null || action.equals("wait") || action.equals("")) {
                    if (!isPaired) {
                        if (mTimedOut) {
                            // restart
                            initTimeoutPairMcsIfUpdate();
                        } else {
                            if (null == mPinToDisplay && !isPairInitRunning) {
                                // request pairing
                                initPairMcsIfUpdate();

                            }
                        }
                    }
                } else if (action.equals("pair")) {
                    // device is paired now
                    mState = "pair";
                    // The reply's user id and password are handed to the host for login, and
                    // "pair" is then reported back.
                    isPaired = true;
                    String userName = data.getuId();
                    String userPassword = data.getdPwd();
                    mMcsActivityInterface.doDeviceLogin(userName, userPassword);

                    swipeAnnouceActionMcsIfUpdate();

                } else if (action.equals("unpair")) {
                    // Clearing the pin and timeout keeps an old pin from expiring later and
                    // triggering TIMEOUT_LUI_PAIR.
                    mState = "idle";
                    // no longer paired
                    isPaired = false;
                    // request pairing
                    mPinToDisplay = null;
                    mMscPinTimeout = 0;

                    mMcsActivityInterface.onUnpair();

                    if (!isPairInitRunning) {
                        initPairMcsIfUpdate();
                    }

                } else if (action.equals("play")) {
                    mState = action;
                    Logger.log("McsPollingTask", "action SWIPE_ACTION_PLAY");
                    // If the player already shows the same asset id and type, it resumes at the
                    // given position. Otherwise a new player is started unpaused (false), and the
                    // asset and position are kept for later updates.
                    if (mMcsActivityInterface.getMcsPlayerInterface() != null && mMcsActivityInterface.getMcsPlayerInterface().getAssetId().equals(data.getAssetId())
                      && mMcsActivityInterface.getMcsPlayerInterface().getAssetType().equals(data.getAssetType())) {
                        mPos  = data.getPos();
                        mMcsActivityInterface.getMcsPlayerInterface().resumePlayer(mPos);
                    } else {
                        mAssetId = data.getAssetId();
                        mPos = data.getPos();
                        mMcsActivityInterface.startSwipePlayer(
                          data.getAssetId(),
                          data.getPos(),
                          data.getAssetType(),
                          data.getAssetLang(),
                          data.getAssetSubHi(),
                          false
                        );
                    }
                    swipeAnnouceActionMcsIfUpdate();

                } else if (action.equals("pause")) {
                    Logger.log("McsPollingTask", "action SWIPE_ACTION_PAUSE");
                    if (mMcsActivityInterface.getMcsPlayerInterface() != null && mMcsActivityInterface.getMcsPlayerInterface().getAssetId().equals(data.getAssetId())
                      && mMcsActivityInterface.getMcsPlayerInterface().getAssetType().equals(data.getAssetType())
                      && (data.getPos() == null || data.getPos().equals("0") || data.getPos().equals(""))) {
                        mMcsActivityInterface.getMcsPlayerInterface().togglePlayPause();
                        if (mState.equals("pause")) {
                            mState = "play";
                        } else {
                            mState = "pause";
                        }
                    } else {
                        mState = "pause";
                        mAssetId = data.getAssetId();
                        mPos = data.getPos();
                        mMcsActivityInterface.startSwipePlayer(
                          data.getAssetId(),
                          data.getPos(),
                          data.getAssetType(),
                          data.getAssetLang(),
                          data.getAssetSubHi(),
                          true
                        );
                    }
                    swipeAnnouceActionMcsIfUpdate();

                } else if (action.equals("ff")) {
                    Logger.log("McsPollingTask", "action SWIPE_ACTION_FF");
                    // Skips are applied only when a player exists, but the unchanged mState is
                    // reported either way.
                    if (mMcsActivityInterface.getMcsPlayerInterface() != null) {
                        mMcsActivityInterface.getMcsPlayerInterface().skipFF();
                    }
                    swipeAnnouceActionMcsIfUpdate();

                } else if (action.equals("rr")) {
                    Logger.log("McsPollingTask", "action SWIPE_ACTION_RR");
                    if (mMcsActivityInterface.getMcsPlayerInterface() != null) {
                        mMcsActivityInterface.getMcsPlayerInterface().skipRW();
                    }
                    swipeAnnouceActionMcsIfUpdate();

                } else if (action.equals("stop")) {
                    // mState becomes "stop" before the player is removed, so the echo reports the
                    // stop.
                    mState = action;
                    mMcsActivityInterface.removePlayer();
                    swipeAnnouceActionMcsIfUpdate();
                } else if (action.equals(STATE_BACK)) {
                    // send back
                    if (mMcsActivityInterface.getMcsPlayerInterface() != null) {
                        // Only a "back" reply with a live player gets an answer: its asset id and
                        // position, sent as STATE_BACK.
                        swipeBackAnnounceMcsIfUpdate(mMcsActivityInterface.getMcsPlayerInterface().getAssetId(), "" + mMcsActivityInterface.getMcsPlayerInterface().getPosition());
                    }
                }
            } else {
                // A failed request or a reply without an McsParserResponse payload follows the
                // same pairing rules as a "wait" action.
                if (!isPaired) {
                    Logger.log("McsPollingTask", "no response");
                    if (mTimedOut) {
                        // restart
                        Logger.log("McsPollingTask", "no response and timedout - try mcsifupdate");
                        initTimeoutPairMcsIfUpdate();
                    } else {
                        if (null == mPinToDisplay && !isPairInitRunning) {
                            // request pairing
                            initPairMcsIfUpdate();
                        }
                    }
                }
            }
            // The next round starts as soon as this reply is handled, with no delay in this code;
            // the Activity reference is dropped afterwards.
            doPolling();
            mCaller = null;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            cancel(true);
            mCaller = null;
        }
    }

    /**
     * Reports one state to the endpoint. Replies that carry a pin set the pin, its receive time
     * and its timeout, which doPolling later checks.
     */
    private class McsIfUpdateTask extends AsyncTask<Void, Void, ParserResponse> implements DialogInterface.OnCancelListener {

        private String mLocalId, mLocalState, mLocalAssetId, mLocalPos;
        private Activity mCaller;

        public McsIfUpdateTask(Activity caller, String id, String state, String assetId, String pos) {
            mCaller = caller;
            mLocalId = id;
            mLocalState = state;
            mLocalAssetId = assetId;
            mLocalPos = pos;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ParserResponse doInBackground(Void... params) {

            ParserResponse response = null;
            try {
                // Every state except STATE_BACK sends an empty position, so the getPosition value
                // passed by the pairing and action methods is replaced here.
                if (!mLocalState.equals(STATE_BACK)) {
                    mLocalPos = "";
                }
                PlayoutSdk.getCurrentInterface().putParam(URLCreator.SWIPE_WEIRD_PARAM, "" + new Date().getTime());
                response = PlayoutSdk.getCurrentInterface().mcsIfUpdate(mCaller, mLocalId, mDispName, mDeviceType, mLocalState, mContent, mLocalPos, mLocalAssetId);
            } catch (CommonError e) {
                e.printStackTrace();
            } catch (InternalError e) {
                e.printStackTrace();
            }
            // Cleared on the background thread whether the request succeeded or threw, so a failed
            // pairing attempt does not block later ones.
            isPairInitRunning = false;
            return response;
        }

        @Override
        protected void onPostExecute(ParserResponse result) {
            Boolean shouldRestart = false;
            Logger.log("McsIfUpdateTask", "onPostExecute");
            if (result != null && result instanceof McsParserResponse) {
                Logger.log("McsIfUpdateTask", "onPostExecute response found");
                McsParserResponse data = (McsParserResponse) result;
                Logger.log("McsIfUpdateTask", "response = " + data.getNotfcode());
                // Any of these three codes stores the receive time, the pin and the timeout. A
                // timeout of "90" gives 90000 ms. An unparsable or null value makes parseInt throw
                // and leaves the 60000 default.
                if (data.getNotfcode().equals("notf_121")
                        || data.getNotfcode().equals("notf_128")
                        || data.getNotfcode().equals("notf_101")) {
                    Logger.log("McsIfUpdateTask", "onPostExecute notf_101/121/128 found");
                    mLastMscIfUpdate = new Date().getTime();
                    mPinToDisplay = data.getPin();
                    mMscPinTimeout = 60000; // default
                    try {
                        mMscPinTimeout = Integer.parseInt(data.getTimeout()) * 1000;
                    } catch (NumberFormatException e) {
                    }
                    Logger.log("McsIfUpdateTask", "onPostExecute notf_121/128 mPinToDisplay = " + mPinToDisplay);
                    Logger.log("McsIfUpdateTask", "onPostExecute notf_121/128 mMscPinTimeout = " + mMscPinTimeout);
                    mMcsActivityInterface.updatePin(mPinToDisplay);

                    // notf_128 also starts a fresh pairing request once the pin has been passed to
                    // the host.
                    if (data.getNotfcode().equals("notf_128")) {
                        shouldRestart = true;
                    }
                }
            }
            if (shouldRestart) {
                // restart
                initPairMcsIfUpdate();
            }
            mCaller = null;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            cancel(true);
            mCaller = null;
        }
    }

    /**
     * State strings sent to the endpoint; STATE_BACK is also compared against incoming polling
     * actions.
     */
    public static final String STATE_BACK = "back",
            STATE_CANCEL_LUI_PAIR = "CANCEL_LUI_PAIR",
            STATE_LUI_PAIR = "LUI_PAIR",
            STATE_TIMEOUT_LUI_PAIR = "TIMEOUT_LUI_PAIR";

    /**
     * Host callbacks. getMcsActivity supplies the Activity passed with each request, and
     * getMcsPlayerInterface may return null when no player is shown.
     */
    public interface McsActivityInterface {
        McsPlayerInterface getMcsPlayerInterface();

        void removePlayer();

        void startSwipePlayer(String assetId, String pos, String assetType, String assetLang, String assetSubHi, boolean startPaused);

        void updatePin(String pin);

        void doDeviceLogin(String userName, String userPassword);

        void onUnpair();

        String getMcsDeviceDispName();

        Activity getMcsActivity();

    }

    /**
     * Player callbacks. Asset id and type are compared with equals against polling replies, and
     * the integer position is turned into a string before being sent.
     */
    public interface McsPlayerInterface {
        void skipFF();

        void skipRW();

        void pausePlayer();

        void resumePlayer(String pos);

        void togglePlayPause();

        String getAssetId();

        String getAssetType();

        int getPosition();
    }

}
