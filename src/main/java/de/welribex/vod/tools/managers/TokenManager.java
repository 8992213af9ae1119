/*
 * Fetches a playback token for a video asset and passes the resulting stream URL to a listener
 * that starts the player. The entry methods check the login, pick the video's streaming instance
 * and bundle the request into a TokenInfo. openTokenPlayer then runs TokenWorkerTask on the thread
 * pool. In the background the task applies the mobile-data setting, takes the latest bookmark as
 * start position while deleting bookmarks on the server, requests the token, and on a "notf_55"
 * response registers the device and may request again. Back on the UI thread, each response code
 * becomes dialogs and listener callbacks, and only a "notf_22" response with a non-empty parameter
 * yields the URL given to playVideoCallback.
 */
package de.welribex.vod.tools.managers;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.GenericInterface;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.BookmarkItem;
import com.siemens.playoutsdk.datamodel.ParamItem;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.assets.AssetInstanceItem;
import com.siemens.playoutsdk.datamodel.vod.VideoItem;
import com.siemens.playoutsdk.datamodel.xml.CDNKeepAliveItem;
import com.siemens.playoutsdk.datamodel.xml.CommonResponseData;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.datamodel.TokenInfo;
import de.welribex.vod.tools.general.ErrMessageHandler;
import de.welribex.vod.tools.general.ProgressDialogAsyncTask;

import java.util.ArrayList;

import siemens.wvlib.UniPlayerInitData;

public class TokenManager {

    /**
     * Receives the outcome of a token request. callback reports a single response, or a plain
     * failure with both flags false and a null item. Its return value is read only for "notf_22",
     * where false stops that response's URL from being used. playVideoCallback is called once a
     * URL was found, with the built player data and the controls value carried by the request.
     */
    public interface TokenSuccessListener {
        void playVideoCallback(UniPlayerInitData lInitData, int mControls);

        boolean callback(boolean lCanceled, boolean success, ResponseItem responseItem, String err);
    }

    public static final String TAG = "TokenManager";


    private static TokenInfo sStaticTokenInfo;
    public static TokenInfo getStaticTokenInfo() {
        return sStaticTokenInfo;
    }

    /**
     * Shows the login dialog and returns without any listener callback when the user is not logged
     * in. Otherwise it forwards to the full startPlayerInPreview, where scrFilterId is passed in
     * the controls position and assetType in the type position.
     */
    public static void startVideo(MainActivity caller, VideoItem video, int scrFilterId, String assetId, int assetType, String pin, boolean pSendSyncSubs, boolean sendToken,
                                  TokenSuccessListener callback, long timestamp) {

        // is user logged in?
        if (!PlayoutSdk.getSrtlInterface().isLoggedIn()) {
            caller.getNavigationManager().openLoginDialog();
            return;
        }

        startPlayerInPreview(caller, video, assetId, assetType, scrFilterId, pin, pSendSyncSubs, sendToken, callback, timestamp);
    }

    /**
     * Asset type AUDIOBOOK gets controls 7 and every other type gets controls 1. The asset id and PIN are
     * empty, and both send flags are set.
     */
    public static void startPlayerInPreview(MainActivity caller, VideoItem video, int type, TokenSuccessListener callback, long timestamp) {
        // asset type AUDIOBOOK uses controls 7, all others controls 1
        if (type == GenericInterface.AUDIOBOOK)
            startPlayerInPreview(caller, video, "", type, 7, "", true, true, callback, timestamp);
        else
            startPlayerInPreview(caller, video, "", type, 1, "", true, true, callback, timestamp);
    }

    /**
     * Builds a TokenInfo from the video's streaming instance and starts the token request. If the
     * video has no streaming instance, it only logs and returns, so the listener is never called.
     * The DRM flag handed on from here is always false.
     */
    public static void startPlayerInPreview(MainActivity caller, VideoItem video, String videoAssetId, int type, int controls, String pin, boolean pSendSyncSubs, boolean sendToken,
                                            TokenSuccessListener callback, long timestamp) {
        AssetInstanceItem asset = video.getStreamingInst();

        if (asset == null) {
            Logger.log(TAG + ".startPlayer", "openTokenPlayer - error - no streaming instance!");
            return;
        }

        boolean isDrm = false;
        Logger.log(TAG + ".startPlayer", "openTokenPlayer");

        // For the asset id "860" the TokenInfo gets null in that argument; every other value, the
        // empty string included, is passed through unchanged.
        if ("860".equals(videoAssetId)) {
            openTokenPlayer(new TokenInfo(caller, null, asset.getId(), type, timestamp, video.getInsts(), controls, video.getId(), video.getName(), pin, pSendSyncSubs, sendToken, isDrm, callback));
        } else {
            openTokenPlayer(new TokenInfo(caller, videoAssetId, asset.getId(), type, timestamp, video.getInsts(), controls, video.getId(), video.getName(), pin, pSendSyncSubs, sendToken, isDrm, callback));
        }

    }

    /**
     * Runs the task on AsyncTask.THREAD_POOL_EXECUTOR, so it can run alongside other tasks instead
     * of waiting behind them on the default serial executor. No notification code is ignored on
     * this path, so onPostExecute handles every response the server returns.
     */
    public static void openTokenPlayer(TokenInfo tokenInfo) {

        //__________________________GET TOKEN______________________________
        TokenWorkerTask mw = new TokenWorkerTask(tokenInfo, null, false);

        mw.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Performs the token request off the UI thread and handles its result on the UI thread.
     * doInBackground fills mData and may replace mTimestamp from bookmarks; onPostExecute reads
     * both, and AsyncTask makes those writes visible across the thread switch. Every exit,
     * cancellation included, ends in the listener through either playVideoCallback or callback.
     */
    private static class TokenWorkerTask extends ProgressDialogAsyncTask<Void, Void, Boolean> {

        private String mInstanceId;

        private ParserResponse mData;
        private String mServiceId;
        private int mType;
        private long mTimestamp;
        private ArrayList<AssetInstanceItem> mInstances;

        private int mControls;
        private String mAssetId;
        private String mPin;
        private TokenSuccessListener mCallback;

        private boolean mPreview;
        private boolean mAfterClick;
        /**
         * A response whose code equals this string is skipped entirely in onPostExecute; null
         * disables the skip.
         */
        private String mNotificationToIgnore;
        private boolean mIsDrm;

        public TokenWorkerTask(TokenInfo tokenInfo, String notificationToIgnore, boolean sendSyncSubs) {

            super(tokenInfo.mCaller);
            this.mServiceId = tokenInfo.mServiceId;
            this.mType = tokenInfo.mType;
            this.mTimestamp = tokenInfo.mTimestamp;
            this.mInstanceId = tokenInfo.mInstanceId;
            this.mInstances = tokenInfo.mInstances;

            this.mControls = tokenInfo.mControls;
            this.mAssetId = tokenInfo.mAssetId;
            this.mPin = tokenInfo.mPin;
            this.mCallback = tokenInfo.mCallback;
            this.mPreview = tokenInfo.mPreview;
            this.mAfterClick = tokenInfo.mAfterClick;
            this.mIsDrm = tokenInfo.isDrmProtected;
            this.mNotificationToIgnore = notificationToIgnore;
        }

        /**
         * Sets the same fields as the TokenInfo constructor, with each value passed separately.
         */
        public TokenWorkerTask(MainActivity caller, String serviceId, String instanceId, int type, long timestamp, ArrayList<AssetInstanceItem> instances, int controls,
                               String assetId, String assetName, String pin, TokenSuccessListener callback, boolean lPreview, boolean lAfterClick, String pNotificationToIgnore, boolean lIsDrm) {
            super(caller);

            this.mServiceId = serviceId;
            this.mType = type;
            this.mTimestamp = timestamp; // bookmark time in Milliseconds!!
            this.mInstanceId = instanceId;
            this.mInstances = instances;

            this.mControls = controls;
            this.mAssetId = assetId;
            this.mPin = pin;
            this.mCallback = callback;

            this.mPreview = lPreview;
            this.mAfterClick = lAfterClick;
            this.mIsDrm = lIsDrm;
            this.mNotificationToIgnore = pNotificationToIgnore;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns true only when a token response with a data part arrived. It returns false
         * before any network request when the mobile-data setting forbids the current connection,
         * and also after a CommonError, once that error has been shown to the user.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            // first check if we are allowed to issue the token....
            // if downloads on mobile are not allowed we only continue, if we are connected to ethernet or wifi
            Boolean val = (Boolean) SrtlVideoDownloadManager.loadDataFromStorage(mCaller, "mobiledwnloads.srtl");

            // The connection check applies only when the setting was stored. With no stored value,
            // no connectivity service or no active network, the request goes ahead. Example: with
            // the setting stored as false on a mobile connection, this returns false and
            // onPostExecute reports failure to the listener.
            if (val != null) {
                boolean mobileDownloadsAllowed = val;
                ConnectivityManager cm = (ConnectivityManager) mCaller.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

                if (cm != null) {
                    NetworkInfo ni = cm.getActiveNetworkInfo();

                    if (ni != null) {
                        int conType = ni.getType();
                        Boolean isFreeConnectivity = false;
                        if (conType == ConnectivityManager.TYPE_ETHERNET || conType == ConnectivityManager.TYPE_WIFI) {
                            isFreeConnectivity = true;
                        }

                        if (!mobileDownloadsAllowed && !isFreeConnectivity) {
                            return false; // end this method....
                        }

                    }
                }
            }

            try {
                Logger.log(TAG + ".TokenWorerTask", "try getToken");
                int startPoint = 0;

                // get all bookmarks
                // set toke (playtime) to the latest bookmark and afterwards delete all bookmarks
                ArrayList<BookmarkItem> bookmarks = PlayoutSdk.getSrtlInterface().getBookmarks(mCaller, mAssetId);
                if (bookmarks != null) {
                    for (BookmarkItem bi : bookmarks) {
                        // Each bookmark timestamp is parsed and multiplied by 1000 to match the
                        // milliseconds in mTimestamp. With bookmarks "30" and "90", startPoint
                        // ends at 90000. Every bookmark is deleted on the server during the scan,
                        // whichever one wins.
                        int tpoint = Integer.parseInt(bi.getTimestamp()) * 1000;
                        if (tpoint > startPoint)
                            startPoint = tpoint;

                        // delete the bookmark from the server
                        PlayoutSdk.getSrtlInterface().deleteBookmarkById(mCaller, bi.getId());
                    }
                }

                // if there is already a timestamp (from episode to playback), don't use the one from bookmark
                if (mTimestamp <= 0) {
                    // A bookmark only fills in a missing start time. With no bookmarks, startPoint
                    // stays 0 and mTimestamp keeps its value, even if that value is 0 or negative.
                    if (startPoint > 0)
                        mTimestamp = startPoint;
                }

                mData = PlayoutSdk.getSrtlInterface().getToken(mCaller, mInstanceId, mType, false, mPin, false, mServiceId, null);
                ArrayList<ResponseItem> resp = mData.getResponses();
                boolean shouldSendAddDevice = false;
                if (resp != null) {
                    for (ResponseItem respItem : resp) {
                        // Any number of "notf_55" responses leads to a single addDevice call after
                        // the loop.
                        if (respItem.getCode().startsWith("notf_55")) {
                            shouldSendAddDevice = true;
                        }
                    }
                }

                boolean shouldRetoken = false;
                if (shouldSendAddDevice) {
                    ParserResponse response = PlayoutSdk.getSrtlInterface().addDevice(mCaller);
                    resp = response.getResponses();

                    if (resp != null) {
                        for (ResponseItem respItem : resp) {
                            if (respItem.getCode().startsWith("notf_32")) {
                                shouldRetoken = true;
                            }
                            // An "err_12" from addDevice replaces the token's response list with
                            // the whole addDevice list, so onPostExecute then handles those codes
                            // instead of the token's. A later second token request overwrites
                            // mData again.
                            if (respItem.getCode().startsWith("err_12")) {

                                mData.setResponses(resp);
                            }
                        }
                    }
                }

                // A "notf_32" from addDevice triggers a second token request with the same
                // arguments, and its result fully replaces mData, responses included.
                if (shouldRetoken) {
                    mData = PlayoutSdk.getSrtlInterface().getToken(mCaller, mInstanceId, mType, false, mPin, false, mServiceId, null);
                }

            } catch (CommonError e) {

                ErrMessageHandler.handleCommonError(mCaller, e, mCaller.getResources());
                return false;
            }

            return mData == null ? false : mData.getData() == null ? false : true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // A false result reaches the listener as a plain failure, without any response being
            // looked at.
            if (!result) {
                super.onPostExecute(result);
                onTokenFailed();
                return;
            }

            String token_url = null;

            // Subtitles are stored under the instance id before any response is handled, so they
            // are kept even when no URL is found later.
            PlayoutSdk.getSrtlInterface().storeSubtitleList(mInstanceId, ((CommonResponseData) mData.getData()).getSubts());

            ArrayList<ResponseItem> resp = mData.getResponses();
            Logger.log(TAG + ".TokenWorerTask", "if(result) " + resp);
            if (resp != null) {
                Logger.log(TAG + ".TokenWorerTask", "size: " + resp.size());

                // Responses are handled in list order, and one request can show several dialogs
                // and fire several callbacks.
                for (ResponseItem respItem : resp) {

                    if (mNotificationToIgnore != null && respItem.getCode().equals(mNotificationToIgnore)) {
                        Logger.log(TAG + ".TokenWorerTask", "IGNORED resp: " + respItem.getCode());
                        continue; // ignore the current item!
                    } else {
                        Logger.log(TAG + ".TokenWorerTask", "resp: " + respItem.getCode());
                    }

                    if (respItem.getCode().equals("notf_22")) {
                        boolean callbackResult = true;
                        if (mCallback != null) {
                            callbackResult = mCallback.callback(true, true, respItem, null);
                        }

                        if (callbackResult) {

                            // The last non-empty parameter value wins. With values "a" and "" the
                            // URL is "a"; with "a" then "b" it is "b". A later "notf_22" response
                            // overwrites an earlier one in the same way.
                            for (ParamItem paramItem : respItem.getParams()) {
                                if (paramItem.getVal().length() > 0) {
                                    token_url = paramItem.getVal();
                                }
                            }
                        }
                    } else if (respItem.getCode().equals("err_20")) {
                        NotificationManager.showGeneralNotfication(respItem, mCaller.getResources());

                    } else if (respItem.getCode().startsWith("err_24")) {
                        // Any code starting with "err_24" ends the handling at once: later
                        // responses are not looked at, and a URL already taken from an earlier
                        // "notf_22" is not used.
                        if (mCallback != null) mCallback.callback(true, false, respItem, null);
                        NotificationManager.showStandardNotification(-1,
                                mCaller.getString(R.string._E107_MBOX_TITL),
                                mCaller.getString(R.string._E107_MBOX_MSG), "",
                                mCaller.getString(R.string._E107_MBOX_BTN1),
                                NotificationManager.ButtonAction.DO_NOTHING,
                                NotificationManager.ButtonAction.DISMISS);

                        onTokenFailed();
                        super.onPostExecute(result);
                        return;
                    } else if (respItem.getCode().equals("err_1")) {

                        if (mCallback != null) mCallback.callback(false, false, respItem, null);
                        NotificationManager.showGeneralNotfication(respItem, mCaller.getResources());
                    } else if (respItem.getCode().startsWith("err_51")) {

                        if (mCallback != null) mCallback.callback(true, false, respItem, null);
                        if (mCaller == null) {
                        }
                    } else if (respItem.getCode().startsWith("err_50")) {

                        // When the popup id is "mp_verifyParentCont", the text under
                        // "mp_verifyParentCont/text_04" goes to the listener as the error string.
                        // Other "err_50" codes show an input-error dialog instead and pass no
                        // text.
                        if (respItem.getPopUpId().equals("mp_verifyParentCont")) {

                            if (mCallback != null)
                                mCallback.callback(false, false, respItem, respItem.getTextFromID("mp_verifyParentCont/text_04"));

                        } else {

                            NotificationManager.openSimpleDialogOK2Action(mCaller.getResources().getString(R.string._E006_MBOX_TITL), mCaller.getString(R.string._E010_INP_ERR), R.drawable.ico_new, mCaller.getString(R.string._E006_MBOX_BTN1),
                                    NotificationManager.ButtonAction.DISMISS);

                            if (mCallback != null)
                                mCallback.callback(false, false, respItem, null);
                        }

                    } else if (respItem.getCode().startsWith("err_52")) {
                        if (mCallback != null) mCallback.callback(true, false, respItem, null);
                        NotificationManager.showGeneralNotfication(respItem, mCaller.getResources());
                    } else if (respItem.getCode().startsWith("notf_55")) {
                        // device registration was already handled in doInBackground
                    } else if (respItem.getCode().startsWith("notf_80")) {
                        NotificationManager.openSimpleDialogOK2Action(mCaller.getString(R.string._E109_MBOX_TITL), mCaller.getString(R.string._E109_MBOX_MSG), R.drawable.ico_new, mCaller.getString(R.string._E109_MBOX_BTN1),
                                NotificationManager.ButtonAction.DISMISS);
                    } else if (respItem.getCode().startsWith("err_12")) {
                        // The strings here come from the activity that NotificationManager reports
                        // as current, not from mCaller.
                        NotificationManager.showStandardNotification(-1, NotificationManager.getCurrentActivity().getString(R.string._E049_MBOX_TITL),
                                NotificationManager.getCurrentActivity().getString(R.string._E049_MBOX_MSG), NotificationManager.getCurrentActivity().getString(R.string._E049_MBOX_BTN1), "",
                                NotificationManager.ButtonAction.DISMISS,
                                NotificationManager.ButtonAction.DO_NOTHING);

                    }
                }

            }

            // Reached without a URL when no "notf_22" carried a non-empty value, or when the
            // listener returned false for it; the listener then gets a plain failure.
            if (token_url == null) {
                onTokenFailed();
                super.onPostExecute(result);
            } else {

                CommonResponseData mCRData = null;
                CDNKeepAliveItem cdnItem = null;
                // The CDN keep-alive item and the DRM ids are filled only when the data part is a
                // CommonResponseData; otherwise they stay null in initData.
                if ((mData.getData() instanceof CommonResponseData)) {
                    mCRData = (CommonResponseData) mData.getData();
                    cdnItem = mCRData.getCdnKeepAlive();
                }

                UniPlayerInitData initData = new UniPlayerInitData();
                initData.scId = mServiceId;
                initData.assetUrl = token_url;
                initData.assetId = mAssetId;
                initData.assetType = mType;
                initData.timestampSeconds = mTimestamp;
                initData.instances = mInstances;
                initData.cdnKeepaliveItem = cdnItem;
                initData.instId = mInstanceId;

                initData.isDrm = mIsDrm;

                initData.isDownloaded = false;
                if (mCRData != null) {
                    Logger.log("TAG","drmtest token found drm protected");
                    initData.drmAssetId = mCRData.getId();
                    initData.drmSessionId = mCRData.getCLSessionID();
                }
                // The controls value comes from the request, for example 7 for an audiobook
                // started through the short startPlayerInPreview.
                mCallback.playVideoCallback(initData, mControls);

                super.onPostExecute(result);
            }
        }

        /**
         * Reports a failure with both flags false and no response item or error text. Every
         * failure exit in this task ends here.
         */
        protected void onTokenFailed() {
            mCallback.callback(false, false, null, null);
        }

        /**
         * Cancelling the dialog runs the base-class handling first and then reports a failure to
         * the listener, so the caller is not left waiting.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            onTokenFailed();

        }
    }
}
