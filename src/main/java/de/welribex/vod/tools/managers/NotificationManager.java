/*
 * Builds dialog argument bundles and shows them as tagged dialog fragments on the current
 * MainActivity, or queues them while no activity is set. The public entry points fill a Bundle
 * with short string keys (layout, icon, heading, button texts, message, button and dismiss
 * actions) and pass it to openSimpleDialog or showStandardNotification(Bundle). Those either show
 * a SimpleDialogFragment under one shared tag or offer the bundle to a static concurrent queue.
 * setCurrentActivity must be called before anything can appear, and each call with a non-null
 * activity replays one queued bundle. Server responses are turned into bundles by reading text IDs
 * with fallbacks, and the nested enums and listeners describe what the buttons do.
 */
package de.welribex.vod.tools.managers;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.datamodel.ResponseItem;

import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.dialogs.EditDeviceNameDialogFragment;
import de.welribex.vod.activity.fragment.dialogs.SimpleDialogFragment;

import java.io.Serializable;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Utilities and wrapper to help to deal with notifications and popups.
 * <p>
 * The method {@link #showGeneralNotfication} is a great starting point to get an idea.
 *
 */
public abstract class NotificationManager {

    private static final String LOG_TAG = "NotificationManager";
    /**
     * Holds bundles that could not be shown because no activity was current, or that belonged to a
     * dialog replaced by showNotificationFragment. It is static and concurrent, so it is shared by
     * every caller on any thread.
     */
    private final static ConcurrentLinkedQueue<Bundle> mQueue = new ConcurrentLinkedQueue<Bundle>();
    /**
     * Set to null when the activity goes away, and every show method checks it before touching
     * fragments.
     */
    protected static MainActivity mCurrentActivity;
    /**
     * Keeps the last non-null activity even after mCurrentActivity is cleared, so the
     * session-restore branch can still reach a navigation manager.
     */
    protected static MainActivity mActivity;
    /**
     * Every dialog shown here uses this one tag, so at most one is found by tag and a new dialog
     * replaces the old one.
     */
    private static final String DIALOG_TAG = LOG_TAG + ".notification";
    /**
     * Type codes for showStandardNotification(int, String, String, Resources). A type with no
     * matching case shows nothing.
     */
    public static final int UPDATE_FASTTRACK_SUBSCRIPTION = 0;
    public static final int UPDATE_SUBSCRIPTION = 5;
    public static final int RESEND_TOKEN = 10;
    public static final int DO_NOTHING = 20;

    /**
     * Passing null only clears the current activity. The queue is drained solely by a non-null
     * call, so queued notifications wait until an activity registers.
     */
    public static void setCurrentActivity(MainActivity currentActivity) {
        mCurrentActivity = currentActivity;
        if (currentActivity != null) {
            mActivity = currentActivity;
            // a notification queued while no activity was current shows now
            Bundle queued = mQueue.poll();
            // Only one bundle is polled per call, so with three queued bundles, two stay queued
            // until later calls. The replay always goes through openSimpleDialog with
            // finishActivity true, even for bundles queued by openEditDeviceDialog.
            if (queued != null) {
                openSimpleDialog(queued);
            }
        }
    }

    public static MainActivity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * Looks only for a fragment under DIALOG_TAG in the support fragment manager. It returns false
     * whenever no activity is current, even if dialogs are queued.
     */
    public static boolean isAnyDialogOpened() {
        boolean result = false;
        if (mCurrentActivity != null) {
            Fragment prev = mCurrentActivity.getSupportFragmentManager()
                    .findFragmentByTag(DIALOG_TAG);
            result = (prev != null);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Shows df in place of any dialog already under DIALOG_TAG. The removal and the show happen in
     * one transaction, and DialogFragment.show commits it.
     */
    @SuppressLint("CommitTransaction")
    private static void showNotificationFragment(FragmentManager fm, DialogFragment df, boolean isBackStacked) {

        FragmentTransaction ft = fm.beginTransaction();
        // Replace a shown notification and keep its arguments queued
        Fragment prev = fm.findFragmentByTag(DIALOG_TAG);
        if (prev != null) {
            ft.remove(prev);
            // The replaced dialog's arguments go back to the queue rather than being lost. They
            // reappear only on a later setCurrentActivity call with a non-null activity, not when
            // the new dialog closes.
            mQueue.offer(prev.getArguments());
        }

        // Every caller in this class passes false, so these notifications are not put on the back
        // stack, unlike those from openSimpleDialog.
        if (isBackStacked) {
            ft.addToBackStack(null);
        }

        df.show(ft, DIALOG_TAG);

        Logger.v(LOG_TAG, "showNotificationFragment q_size = " + mQueue.size());
    }

    /**
     * Sets no keys, so the dialog gets only what SimpleDialogFragment builds from an empty bundle.
     */
    public static void openLogoutDialog() {
        Bundle params = new Bundle();
        openSimpleDialog(params);
    }

    public static void openSimpleDialog(Bundle b) {
        openSimpleDialog(b, true);
    }

    /**
     * Unlike showNotificationFragment, a dialog already shown under DIALOG_TAG is removed without
     * queueing its arguments, and the new one is added to the back stack. finishActivity is passed
     * to the fragment as setFinishEmptyActivity.
     */
    public static void openSimpleDialog(Bundle b, boolean finishActivity) {
        if (mCurrentActivity == null) {
            mQueue.offer(b);
        } else {
            SimpleDialogFragment dialogFragment = SimpleDialogFragment.newInstance(mCurrentActivity, b);
            dialogFragment.setFinishEmptyActivity(finishActivity);
            FragmentManager supportFM = mCurrentActivity.getSupportFragmentManager();
            FragmentTransaction ft = supportFM.beginTransaction();
            Fragment prev = supportFM.findFragmentByTag(DIALOG_TAG);
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            dialogFragment.show(ft, DIALOG_TAG);
        }
    }

    /**
     * Follows the same path as openSimpleDialog but builds an EditDeviceNameDialogFragment. A
     * bundle queued here is later replayed as a plain SimpleDialogFragment by setCurrentActivity.
     */
    public static void openEditDeviceDialog(Bundle b, boolean finishActivity) {
        if (mCurrentActivity == null) {
            mQueue.offer(b);
        } else {
            EditDeviceNameDialogFragment dialogFragment = EditDeviceNameDialogFragment.newInstance(mCurrentActivity, b);
            dialogFragment.setFinishEmptyActivity(finishActivity);
            FragmentManager supportFM = mCurrentActivity.getSupportFragmentManager();
            FragmentTransaction ft = supportFM.beginTransaction();
            Fragment prev = supportFM.findFragmentByTag(DIALOG_TAG);
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            dialogFragment.show(ft, DIALOG_TAG);
        }
    }

    /**
     * An iconResId of 0 falls back to R.drawable.ico_new, and any other value, including -1, is
     * used as given. Only the right button gets a label and action, under "pbt" and "rba", and
     * "nbt" is not set.
     */
    public static void openSimpleDialogOK2Action(String title, String msg, int iconResId, final String btnText, ButtonAction btnAction) {
        Bundle b = new Bundle();
        b.putInt("lar", R.layout.simple_dialog);
        b.putInt("ici", iconResId == 0 ? R.drawable.ico_new : iconResId);
        b.putString("het", title);
        b.putString("pbt", btnText);
        b.putString("met", msg);
        b.putSerializable("rba", btnAction);
        openSimpleDialog(b);
    }

    /**
     * For more configurable see {@link #showStandardNotification(Bundle)}.
     *
     * @param title    Dialog heading
     * @param msg      Dialog message
     * @param yesText  Positive button text
     * @param noText   Negative button text
     * @param listener Button listeners
     */
    public static void openNotificationDialog(String title, String msg, String yesText, String noText, SimpleDialogFragment.SimpleDialogListener listener) {
        // The listener is cast to Serializable so it can go in the bundle under "cll". A listener
        // class that does not implement Serializable throws ClassCastException here.
        Bundle b = new Bundle();
        b.putInt("lar", R.layout.simple_dialog);
        b.putInt("ici", -1);
        b.putString("het", title);
        b.putString("pbt", yesText);
        b.putString("nbt", noText);
        b.putString("met", msg);
        b.putSerializable("cll", (Serializable) listener);
        openSimpleDialog(b);
    }

    /**
     * For more configurable see {@link #showStandardCheckBoxNotification}.
     *
     * @param title      Dialog heading
     * @param msg        Dialog message
     * @param yesText    Positive button text
     * @param noText     Negative button text
     * @param listener   Button listeners
     * @param iconResIda Icon
     */
    public static void openWhiteBlackNotificationDialog(String title, String msg, String yesText,
                                                               String noText, SimpleDialogFragment.SimpleDialogListener listener, int iconResIda) {
        Bundle b = new Bundle();
        b.putInt("lar", R.layout.dialog_black_white_activated);
        b.putInt("ici", iconResIda);
        b.putString("het", title);
        b.putString("pbt", yesText);
        b.putString("nbt", noText);
        b.putString("met", msg);
        b.putSerializable("cll", (Serializable) listener);
        openSimpleDialog(b);
    }

    /**
     * Adds the listener under "cll", which writes into the caller's bundle. If no activity is
     * current, nothing is shown or queued, unlike the one-argument overload.
     */
    public static void showStandardNotification(Bundle b, SimpleDialogFragment.SimpleDialogListener dialogListener) {
        if (mCurrentActivity != null) {
            b.putSerializable("cll", (Serializable) dialogListener);
            DialogFragment df = SimpleDialogFragment.newInstance(mCurrentActivity, b);
            showNotificationFragment(mCurrentActivity.getSupportFragmentManager(), df, false);
        }
    }

    /**
     * @param b Bundle with dialog params:
     *          "ici" - Icon
     *          "lar" - Layout
     *          "het" - Heading
     *          "pbt" - Positive button text
     *          "nbt" - Negative button text
     *          "met" - Message
     *          "lba" - Left button action
     *          "rba" - Right button action
     *          "dia" - Dismiss action, see {@link DismissAction}.
     */
    public static void showStandardNotification(Bundle b) {
        // With no current activity, the bundle is queued whole and shown later by
        // setCurrentActivity through openSimpleDialog.
        if (mCurrentActivity != null) {
            DialogFragment df = SimpleDialogFragment.newInstance(mCurrentActivity, b);
            showNotificationFragment(mCurrentActivity.getSupportFragmentManager(), df, false);
        } else {
            mQueue.offer(b);
            Logger.i(LOG_TAG, "showStandardNotification enqueue notification q_size = " + mQueue.size());
        }
    }


    public static void showStandardNotification(int iconResourceId, String title, String message, String leftButtonLabel, String rightButtonLabel,
                                                final ButtonAction leftAction, final ButtonAction rightAction) {
        // Uses DismissAction.DO_NOTHING as the dismiss action.
        showStandardNotification(iconResourceId, title, message, leftButtonLabel, rightButtonLabel, leftAction, rightAction, DismissAction.DO_NOTHING);
    }


    /**
     * @param iconResourceId  Icon
     * @param title           Dialog heading
     * @param message         Dialog message
     * @param leftButtonLabel Left button text
     * @param rightButtonLabel Right button text
     * @param leftAction       Left button action
     * @param rightAction      Right button action
     * @param dismissAction    see {@link DismissAction}.
     */
    public static void showStandardNotification(int iconResourceId, String title, String message, String leftButtonLabel, String rightButtonLabel,
                                                ButtonAction leftAction, ButtonAction rightAction, DismissAction dismissAction) {
        // Passes null as the bundle so a fresh one is created.
        showStandardNotification(iconResourceId, title, message, leftButtonLabel, rightButtonLabel, leftAction, rightAction, dismissAction, null);
    }

    /**
     * @param iconResourceId  Icon
     * @param title           Dialog heading
     * @param message         Dialog message
     * @param leftButtonLabel Left button text
     * @param rightButtonLabel Right button text
     * @param leftAction       Left button action
     * @param rightAction      Right button action
     * @param dismissAction    see {@link DismissAction}.
     * @param bundle           Bundle to fill, or null for a new one
     */
    public static void showStandardNotification(int iconResourceId, String title, String message, String leftButtonLabel, String rightButtonLabel,
                                                ButtonAction leftAction, ButtonAction rightAction, DismissAction dismissAction,
                                                Bundle bundle) {
        Bundle dialogBundle;
        // A caller-supplied bundle keeps any extra keys it already holds, while the keys written
        // below overwrite the same keys in it. The right label goes to "pbt" (positive) and the
        // left label to "nbt" (negative).
        if(bundle == null){
            dialogBundle = new Bundle();
        } else {
            dialogBundle = bundle;
        }
        dialogBundle.putInt("ici", iconResourceId);
        dialogBundle.putInt("lar", R.layout.simple_dialog);
        dialogBundle.putString("het", title);
        dialogBundle.putString("pbt", rightButtonLabel);
        dialogBundle.putString("nbt", leftButtonLabel);
        dialogBundle.putString("met", message);
        dialogBundle.putSerializable("lba", leftAction);
        dialogBundle.putSerializable("rba", rightAction);
        dialogBundle.putSerializable("dia", dismissAction);

        showStandardNotification(dialogBundle);
    }

    public static void showStandardNotification(int type, String title, String message, Resources r) {
        // For example, type UPDATE_FASTTRACK_SUBSCRIPTION gives a left "back" button that
        // dismisses and an empty right label with DO_NOTHING. Type 1 gives an app-store left
        // button and a cancel right button that dismisses and finishes.
        switch (type) {
            case (UPDATE_FASTTRACK_SUBSCRIPTION):{
                showStandardNotification(
                        -1,
                        title,
                        message,
                        r.getString(R.string.back),
                        "",
                        ButtonAction.DISMISS,
                        ButtonAction.DO_NOTHING
                );
            };break;

            // This case matches the literal 1, which is not one of the named type constants.
            case(1):{
                showStandardNotification(
                        -1,
                        title,
                        message,
                        r.getString(R.string.go_to_app_store),
                        r.getString(R.string.cancel),
                        ButtonAction.OPEN_APP_STORE,
                        ButtonAction.DISMISS_AND_FINISH,
                        DismissAction.DO_NOTHING
                );
            };break;
        }
    }

    /**
     * Does nothing, apart from the first log line, when resp or its popup id is null. The four-
     * and six-argument overloads instead fall through to the session branches in that case.
     */
    public static void showGeneralNotfication(final ResponseItem resp, Resources r) {
        Logger.log(LOG_TAG, "showGeneralNotfication");
        if (resp != null && resp.getPopUpId() != null) {
            Logger.log(LOG_TAG, "showGeneralNotfication popup_id = " + resp.getPopUpId());
            showGeneralNotfication(resp, r, null, null);
        }
    }

    public static void showGeneralNotfication(final ResponseItem resp, Resources r, ButtonAction leftButtonAction, ButtonAction rightButtonAction) {
        showGeneralNotfication(resp, r, leftButtonAction, rightButtonAction, null, null);
    }

    public static void showGeneralNotfication(final ResponseItem resp, Resources r, ButtonAction leftButtonAction, ButtonAction rightButtonAction, DismissAction dismissAction, BackPressedAction backAction) {
        if (resp != null && resp.getPopUpId() != null) {
            // Only these three popup IDs produce a dialog from the response. Any other non-null ID
            // returns with nothing shown.
            if (!resp.getPopUpId().equals("mp_gen_notif") && !resp.getPopUpId().equals("general_notification") && !resp.getPopUpId().equals("mcsControl_device_not_found")) {
                return;
            }

            // Each text prefers the "mp_gen_notif/…" ID and falls back to a short ID. For example,
            // if "mp_gen_notif/header_01" is null or "", the title is read from "header", which
            // may itself be null.
            String title = null;
            if (resp.getTextFromID("mp_gen_notif/header_01") != null && !resp.getTextFromID("mp_gen_notif/header_01").equals("")) {
                title = resp.getTextFromID("mp_gen_notif/header_01");
            } else {
                title = resp.getTextFromID("header");
            }
            String msg = null;
            if (resp.getTextFromID("mp_gen_notif/text_01") != null && !resp.getTextFromID("mp_gen_notif/text_01").equals("")) {
                msg = resp.getTextFromID("mp_gen_notif/text_01");
            } else {
                msg = resp.getTextFromID("text");
            }
            // The left label tries the cancel text, then the no text, then "button_left". The
            // right label tries the ok text, then "button_right".
            String lt = null, rt = null;
            if (resp.getTextFromID("mp_gen_notif/m_button_cancel") != null && !resp.getTextFromID("mp_gen_notif/m_button_cancel").equals("")) {
                lt = resp.getTextFromID("mp_gen_notif/m_button_cancel");
            } else if (resp.getTextFromID("mp_gen_notif/m_button_no") != null && !resp.getTextFromID("mp_gen_notif/m_button_no").equals("")) {
                lt = resp.getTextFromID("mp_gen_notif/m_button_no");
            } else {
                lt = resp.getTextFromID("button_left");
            }

            if (resp.getTextFromID("mp_gen_notif/m_button_ok") != null && !resp.getTextFromID("mp_gen_notif/m_button_ok").equals("")) {
                rt = resp.getTextFromID("mp_gen_notif/m_button_ok");
            } else {
                rt = resp.getTextFromID("button_right");
            }
            // The URL is always looked up under "mp_gen_notif", whichever of the three accepted
            // popup IDs came in.
            final String uri = resp.getUrlFromID("mp_gen_notif");//we have same IDs for URL

            // A button with a non-empty label dismisses, and one with a null or "" label gets
            // DO_NOTHING. For example, lt "Cancel" with rt "" gives DISMISS on the left and
            // DO_NOTHING on the right.
            ButtonAction bal = lt != null && !lt.equals("") ? ButtonAction.DISMISS : ButtonAction.DO_NOTHING;
            ButtonAction bar = rt != null && !rt.equals("") ? ButtonAction.DISMISS : ButtonAction.DO_NOTHING;

            // In this branch the caller's leftButtonAction and rightButtonAction are not used, and
            // the actions computed above go in instead. The dismissAction argument, possibly null,
            // is stored under "dia".
            Bundle b = new Bundle();
            b.putInt("ici", -1);
            b.putInt("lar", R.layout.simple_dialog);
            b.putString("het", title);
            b.putString("pbt", rt);
            b.putString("nbt", lt);
            b.putString("met", msg);
            b.putSerializable("lba", bal);
            b.putSerializable("rba", bar);
            b.putSerializable("dia", dismissAction);
            b.putString("weu", uri);
            showStandardNotification(b);
        } else if (dismissAction == DismissAction.RESTORE_SESSION) {//session expired
            if (mCurrentActivity != null && mCurrentActivity.getNavigationManager() != null) {
                mCurrentActivity.getNavigationManager().initMainActivity();
            } else {
                // queue the action for the navigation manager of the last known activity
                mActivity.getNavigationManager().addWaitingAction(FragmentNavigationManager.WAITING_ACTION_INIT_MAIN);
            }
        } else {//this is the default notification popup if popup_id is not set
            // Reached when resp or its popup id is null and the dismiss action is not
            // RESTORE_SESSION. It shows the session-expired strings with an empty left label and
            // the caller's own button and dismiss actions.
            Bundle b = new Bundle();
            b.putInt("ici", -1);
            b.putInt("lar", R.layout.simple_dialog);
            b.putString("het", r.getString(R.string.session_expired_title));
            b.putString("pbt", r.getString(R.string.session_expired_positive_button));
            b.putString("nbt", "");
            b.putString("met", r.getString(R.string.session_expired_message));
            b.putSerializable("lba", leftButtonAction);
            b.putSerializable("rba", rightButtonAction);
            b.putSerializable("dia", dismissAction);
            b.putString("weu", "");
            showStandardNotification(b);
        }
    }

    /**
     * As {@link #showStandardNotification} but with checkbox text
     */
    public static void showStandardCheckBoxNotification(int iconResourceId, String title, String message, String leftButtonLabel, String rightButtonLabel,
                                                        ButtonAction leftAction, ButtonAction rightAction, DismissAction dismissAction,
                                                        BackPressedAction backAction, String checkBoxText) {
        // Builds the same keys as the bundle-filling showStandardNotification overload, plus "cht"
        // with the checkbox text. backAction is not written to the bundle.
        Bundle b = new Bundle();
        b.putInt("ici", iconResourceId);
        b.putInt("lar", R.layout.simple_dialog);
        b.putString("het", title);
        b.putString("pbt", rightButtonLabel);
        b.putString("nbt", leftButtonLabel);
        b.putString("met", message);
        b.putSerializable("lba", leftAction);
        b.putSerializable("rba", rightAction);
        b.putSerializable("dia", dismissAction);
        b.putString("cht", checkBoxText);
        showStandardNotification(b);
    }

    /**
     * resp must be non-null, because getPopUpId is called without a check. A null popup id makes
     * the prefix the string "null/". For popup id "abc", the title is read from "abc/header_01".
     */
    public static void showStandardNotification(final ResponseItem resp, Resources resources) {
        String notif_id = resp.getPopUpId() + "/";

        String title = null;
        // Unlike showGeneralNotfication, there is no fallback to a short ID here, so a missing or
        // empty text leaves the value null.
        if (resp.getTextFromID(notif_id + "header_01") != null && !resp.getTextFromID(notif_id + "header_01").equals("")) {
            title = resp.getTextFromID(notif_id + "header_01");
        }
        String msg = null;
        if (resp.getTextFromID(notif_id + "text_01") != null && !resp.getTextFromID(notif_id + "text_01").equals("")) {
            msg = resp.getTextFromID(notif_id + "text_01");
        }
        String bcl = null, bcr = null;
        if (resp.getTextFromID(notif_id + "m_button_cancel") != null && !resp.getTextFromID(notif_id + "m_button_cancel").equals("")) {
            bcl = resp.getTextFromID(notif_id + "m_button_cancel");
        } else if (resp.getTextFromID(notif_id + "m_button_no") != null && !resp.getTextFromID(notif_id + "m_button_no").equals("")) {
            bcl = resp.getTextFromID(notif_id + "m_button_no");
        }
        // The right label tries "m_button_ok", then "button_01", then "button_ok" under the
        // popup's prefix, stopping at the first non-empty one.
        if (resp.getTextFromID(notif_id + "m_button_ok") != null && !resp.getTextFromID(notif_id + "m_button_ok").equals("")) {
            bcr = resp.getTextFromID(notif_id + "m_button_ok");
        } else if (resp.getTextFromID(notif_id + "button_01") != null && !resp.getTextFromID(notif_id + "button_01").equals("")) {
            bcr = resp.getTextFromID(notif_id + "button_01");
        } else if (resp.getTextFromID(notif_id + "button_ok") != null && !resp.getTextFromID(notif_id + "button_ok").equals("")) {
            bcr = resp.getTextFromID(notif_id + "button_ok");
        }
        // The URL always comes from "mp_gen_notif", not from this response's own popup id.
        final String uri = resp.getUrlFromID("mp_gen_notif");//we have same IDs for URL

        ButtonAction bal = bcl != null && !bcl.equals("") ? ButtonAction.DISMISS : ButtonAction.DO_NOTHING;
        ButtonAction bar = bcr != null && !bcr.equals("") ? ButtonAction.DISMISS : ButtonAction.DO_NOTHING;

        Bundle b = new Bundle();
        b.putInt("ici", -1);
        b.putInt("lar", R.layout.simple_dialog);
        b.putString("het", title);
        b.putString("pbt", bcr);
        b.putString("nbt", bcl);
        b.putString("met", msg);
        b.putSerializable("lba", bal);
        b.putSerializable("rba", bar);
        // The dismiss action is fixed to DO_NOTHING, and there is no parameter to change it.
        b.putSerializable("dia", DismissAction.DO_NOTHING);
        b.putString("weu", uri);
        showStandardNotification(b);
    }

    /**
     * Stored under "dia" in the dialog bundle. Enum values are Serializable, so they fit
     * putSerializable.
     */
    public enum DismissAction {
        DO_NOTHING, OPEN_LOGIN, UPDATE_SC_OPEN_MAIN, UNREGISTER_IMMEDIATELY,
        UNREGISTER_IMMEDIATELY_UPDATE_SC_OPEN_MAIN, RESTORE_SESSION,
        RETOKEN, START_PLAYER, FINISH_ACTIVITY
    }

    /**
     * Taken as a parameter by showGeneralNotfication and showStandardCheckBoxNotification, but
     * neither of them writes it into the bundle.
     */
    public enum BackPressedAction {
        DO_NOTHING, FINISH_ACTIVITY, OPEN_LOGIN, UNREGISTER_IMMEDIATELY, UPDATE_SC_OPEN_MAIN
    }

    /**
     * Stored under "lba" and "rba" for the left and right buttons. The response-driven builders
     * only ever choose DISMISS or DO_NOTHING.
     */
    public enum ButtonAction {
        DO_NOTHING, DISMISS, DISMISS_AND_FINISH, UNREGISTER_IMMEDIATELY, UNREGISTER,
        OPEN_LOGIN, LOGOUT, OPEN_APP_STORE, UPDATE_SC_OPEN_MAIN, ADD_DEVICE, OPEN_DEVICE_MANAGEMENT,
        ASSET_DETAIL_WATCH_NOW, OPEN_ADD_DEVICE_DIALOG, OPEN_ACCOUNT_SETTINGS, OPEN_HOMEPAGE, DISMISS_AND_CLOSE_TOP_FRAGMENT
    }

    /**
     * Both buttons only log and dismiss the dialog. It implements Serializable so an instance can
     * be stored under "cll".
     */
    public static class DefaultDialogClickListener implements SimpleDialogFragment.SimpleDialogListener, Serializable {
        //implement only what you want to use in dialog
        private static final long serialVersionUID = 7448431019799803644L;

        @Override
        public void onDialogPositiveClick(DialogFragment dialog) {
            Log.d(this.toString(), "on Dialog POSITIVE click.., " + dialog);
            dialog.dismiss();
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialog) {
            Log.d(this.toString(), "on Dialog Negative click.." + dialog);
            dialog.dismiss();
        }
    }

    /**
     * The button handlers read the static mCurrentActivity when clicked, not when the listener was
     * built, so an activity must be current at that moment.
     */
    public static class OfflineDialogClickListener implements SimpleDialogFragment.SimpleDialogListener, Serializable {

        private static final long serialVersionUID = 7935964031476990652L;
        /**
         * Chooses between switching to offline mode and a plain restart when the positive button
         * is pressed. The no-argument constructor sets it to true.
         */
        private boolean openOfflineMode;

        public OfflineDialogClickListener(boolean openOfflineMode) {
            this.openOfflineMode = openOfflineMode;
        }

        public OfflineDialogClickListener() {
            this(true);
        }

        @Override
        public void onDialogPositiveClick(DialogFragment dialog) {
            Log.d(this.toString(), "on Dialog POSITIVE click.., " + dialog);
            dialog.dismiss();
            // When true, the activity's offline flag is set before the navigation manager opens
            // offline mode and restarts, so the restarted activity sees the flag. When false, it
            // only restarts.
            if (openOfflineMode) {
                mCurrentActivity.setOfflineMode(true);
                mCurrentActivity.getNavigationManager().openOfflineModeAndRestartActivity();
            } else {
                mCurrentActivity.getNavigationManager().restartActivity();
            }
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialog) {
            Log.d(this.toString(), "on Dialog Negative click.." + dialog);
            // The negative button only dismisses, whichever mode was chosen.
            dialog.dismiss();
        }
    }
}
