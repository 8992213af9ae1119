/*
 * Shows the sub profiles of the loaded profile list in a grid: one cell per sub profile, plus an
 * optional last cell for creating a new one. From there the user can edit, create or, after
 * entering a PIN, delete a sub profile. Loader data reaches onDataUpdated, which stores the sub
 * profile vector and builds a fresh ProfileAdapter. The adapter rebuilds every cell from that
 * vector and from its own per-position arrays of overlay, PIN and error state. Deleting runs
 * RemoveAccountWorkerTask off the main thread, and its response codes either flag a wrong PIN in
 * the adapter, reload the list through the navigation manager, or open a result dialog. The
 * back-key handler is registered in onResume and removed in onPause, and each pause marks the list
 * for reload on the next resume.
 */
package de.welribex.vod.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.general.Logger;
import com.siemens.components_srtl.tools.bitmapmanager.BitmapManager;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.ProfileV2Item;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
import com.siemens.playoutsdk.managers.URLCreator;

import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.datamodel.ProfileImageURLGenerator;
import de.welribex.vod.datamodel.ProfileListData;
import de.welribex.vod.tools.general.ErrMessageHandler;
import de.welribex.vod.tools.general.ProgressDialogAsyncTask;
import de.welribex.vod.tools.loaders.ProfileLoader;
import de.welribex.vod.tools.managers.NotificationManager;
import de.welribex.vod.tools.managers.WatchTimeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

@SuppressWarnings("deprecation")
public class SubProfileSelectionFragment extends BaseFragment {

    /**
     * Used as the log tag by the Logger calls of this class and its inner classes.
     */
    public static final String TAG = "SubProfileSelectionFragment";
    private ProfileV2Item mProfileV2;
    private LinearLayout mHolder;
    /**
     * Filled from the loader data in onDataUpdated; ProfileAdapter sizes its arrays from it and
     * reads cells by position, so it has to be set before displayProfiles runs.
     */
    private Vector<ProfileV2Item> mSubProfiles;
    private View mRoot;
    /**
     * Taken from MainActivity in onCreateView; the back-key handler and the click listeners use it
     * to open dialogs and fragments.
     */
    private FragmentNavigationManager mNavigationManager;
    /**
     * Kept from onCreateView so that the adapter can inflate a cell layout in each getView call.
     */
    LayoutInflater mInflater;
    /**
     * Still false on the first resume; onPause sets it, so each later onResume asks for a reload.
     */
    private Boolean mNeedReload = false;
    /**
     * Upper limit of sub profiles, read from the SDK interface in onCreateView; with -1,
     * ProfileAdapter.getCount applies no limit.
     */
    private int mMaxSubAccounts = -1;
    /**
     * Set from the "open_sel_dialog" argument and decides what the back key does.
     */
    private boolean mShouldOpenProfileSelectionDialogOnBack = false;


    /**
     * Consumes every back key press by returning true, and either opens the profile selection
     * dialog or closes the top fragment, depending on mShouldOpenProfileSelectionDialogOnBack.
     * Other keys return false and pass on. It acts only between onResume and onPause.
     */
    FragmentNavigationManager.KeyEventHandler mHandler = new FragmentNavigationManager.KeyEventHandler() {

        @Override
        public boolean handleKeyEventDown(int keyCode, KeyEvent event) {
            boolean result = false;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                result = true;
                if (mShouldOpenProfileSelectionDialogOnBack) {
                    Logger.i(TAG, "openProfileSelectionDialog()");
                    mNavigationManager.openProfileSelectionDialog();
                } else {
                    Logger.i(TAG, "closeFragmentOnTopOfStack()");
                    mNavigationManager.closeFragmentOnTopOfStack();
                }

            }
            return result;
        }
    };

    /**
     * Creates the fragment with the given arguments; "open_sel_dialog" is read from them later, in
     * onCreateView.
     */
    public static SubProfileSelectionFragment newInstance(MainActivity activity, Bundle args) {
        SubProfileSelectionFragment f = new SubProfileSelectionFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Logger.log(TAG, "onCreateView " + this);

        mInflater = inflater;
        // attachToRoot is false because the container adds the returned view itself.
        mRoot = inflater.inflate(R.layout.fragment_profile_selection, container, false);

        Bundle args = this.getArguments();
        if (args != null) {
            // Bundle.getBoolean gives false for a missing key, so back then closes the fragment
            // instead of opening the dialog.
            this.mShouldOpenProfileSelectionDialogOnBack = args.getBoolean("open_sel_dialog");
        }

        mNavigationManager = ((MainActivity) getActivity()).getNavigationManager();

        mUnbindableView = mRoot;

        // Read again on each view creation; getCount compares the sub profile count against it.
        mMaxSubAccounts = PlayoutSdk.getSrtlInterface().getMaxSubAccounts();

        return mRoot;
    }

    /**
     * Sets a new ProfileAdapter on each call, which resets every cell's PIN overlay, typed PIN and
     * error flag. Does nothing when the layout has no grid with id profiles.
     */
    private void displayProfiles() {

        Logger.log(TAG, "displayProfiles() " + this);

        GridView profileGrid = ((GridView) mRoot.findViewById(R.id.profiles));
        if (profileGrid != null) {
            ProfileAdapter pa = new ProfileAdapter();
            profileGrid.setAdapter(pa);
        }
    }


    /**
     * Hands this fragment to the navigation manager for a reload. It is called from onResume after
     * a pause and from removal responses "notf_35", "notf_36" and "notf_37".
     */
    public void ReloadData() {
        FragmentNavigationManager nm = ((MainActivity) getActivity()).getNavigationManager();
        nm.reloadSubProfileSelectionFragment(this);
    }

    /**
     * Narrows the base class data to ProfileListData; the cast throws ClassCastException if the
     * base holds another type.
     */
    public
    @Override
    ProfileListData getData() {
        Logger.log(TAG, "getData()");
        return (ProfileListData) super.getData();
    }

    @Override
    public void onDataUpdated() {

        Logger.log(TAG, "onDataUpdated()");
        // The loader is cast to ProfileLoader; its data supplies both the profile and the sub
        // profile vector.
        ProfileLoader loader = (ProfileLoader) getLoader();
        ProfileListData data = loader.getData();
        // With null data the previous mProfileV2 and mSubProfiles are kept, and the grid is still
        // rebuilt from them.
        if (data != null) {
            mProfileV2 = data.getProfile();
            mSubProfiles = data.getSubProfiles();
        }

        displayProfiles();
    }

    @Override
    public void onResume() {
        Logger.log(TAG, "onResume()");
        super.onResume();
        // True only after an earlier onPause, so the first display relies on the loader alone.
        if (mNeedReload) {
            ReloadData();
        }

        // Registered after super.onResume, and onPause removes it before super.onPause, so the
        // handler lives exactly as long as the resumed state.
        getMainActivity().registerKeyHandler(mHandler);
    }

    @Override
    public void onPause() {
        getMainActivity().unregisterKeyHandler(mHandler);
        super.onPause();
        // Set after super.onPause so that the next onResume reloads the list.
        mNeedReload = true;
    }

    /**
     * AsyncTask for Relogin the selected Profile
     */
    class ReLoginWorkerTask extends ProgressDialogAsyncTask<Void, Void, Boolean>
            implements DialogInterface.OnCancelListener {

        /**
         * Passed to relogin as its last argument.
         */
        private boolean mSkipCheckPin;
        private ProfileV2Item mProfileItem;
        /**
         * PIN as entered by the user; the task passes it on without checking it.
         */
        private String mPin;
        /**
         * Set in doInBackground and read in onPostExecute only when that returned true.
         */
        private ParserResponse mResponse;

        /**
         * initializes the worker task
         *
         * @param caller       Calling activity / activity context
         * @param profileItem  the selected profile to login with
         * @param pin          PIN entered by the user
         * @param skipCheckPin indicator if the password check (PIN) should be skipped by the API
         */
        public ReLoginWorkerTask(MainActivity caller, ProfileV2Item profileItem, String pin,
                                 boolean skipCheckPin) {
            super(caller);

            mProfileItem = profileItem;
            mPin = pin;
            mSkipCheckPin = skipCheckPin;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Runs on a background thread and calls relogin with the calling activity, the sub
            // profile's suid, the PIN, true and the skip flag. On CommonError the error is
            // reported through the calling activity and false is returned, so onPostExecute
            // handles no responses.
            Logger.log("SubProfileSelectionFragment.doInBackground", "relogin suid = " + mProfileItem.getSuId());
            try {
                mResponse = PlayoutSdk.getSrtlInterface()
                                      .relogin(mCaller, mProfileItem.getSuId(), mPin, true, mSkipCheckPin);
            } catch (CommonError e) {
                ErrMessageHandler.handleCommonError(mCaller, e, mCaller.getResources());
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Logger.log("SubProfileSelectionFragment.onPostExecute", "" + result);
            // mResponse is only assigned when doInBackground succeeded, so responses are read only
            // for a true result.
            if (result) {
                handleResponses(mResponse.getResponses());
            }
            super.onPostExecute(result);
        }

        /**
         * Walks all response codes. "notf_2" or "notf_5" stores a user group parameter, marks the
         * profile as selected and opens the child home preview; other codes are only logged.
         */
        private void handleResponses(ArrayList<ResponseItem> mResponses) {
            // act on the responses

            for (ResponseItem respItem : mResponses) {
                String respCode = respItem.getCode();
                Logger.log("SubProfileSelectionFragment.handleResponses", respCode);
                String userGroup;
                if (respCode.equals("notf_2") || respCode.equals("notf_5")) {

                    //TODO: fallback user group should not be hardcoded
                    if (mProfileItem.getUserGroups() != null && !mProfileItem.getUserGroups().isEmpty()) {
                        userGroup = mProfileItem.getUserGroups().get(0);
                    } else {
                        userGroup = "parent-Toggolino";
                    }
                    Logger.log(TAG + "handleResponses", "userGroup: " + userGroup);
                    // The group is stored as the USER_GROUP parameter before the profile is
                    // selected and navigation starts.
                    PlayoutSdk.getSrtlInterface().putParam(URLCreator.USER_GROUP, userGroup);
                    PlayoutSdk.getSrtlInterface().setSelectedProfile(mProfileItem);
                    mCaller.getNavigationManager().openHomePageChildPreview();

                }
                if (respCode.equals("err_51")) {
                }
            }
        }

    }

    /**
     * AsyncTask for removing a sub profile
     */
    class RemoveAccountWorkerTask extends ProgressDialogAsyncTask<Void, Void, Boolean>
            implements DialogInterface.OnCancelListener {

        /**
         * Filled in doInBackground and read only after a true result.
         */
        private ArrayList<ResponseItem> mResponses;
        private String mSUID;
        private String mPWD;
        /**
         * The adapter and mPosition tell handleResponses which cell gets the wrong-PIN flag.
         */
        private ProfileAdapter mPa;
        private int mPosition;
        private View mErrorMessageView;

        /**
         * initializes the worker task
         *
         * @param caller   Calling activity / activity context
         * @param suid     SUID
         * @param pwd      User entered PIN
         * @param pa       adapter showing the profile
         * @param position position of the profile in the adapter
         */
        public RemoveAccountWorkerTask(MainActivity caller, String suid, String pwd, ProfileAdapter pa,
                                       int position) {
            super(caller);
            Logger.log(TAG + " RemoveAccountWorkerTask()");
            mSUID = suid;
            mPWD = pwd;
            mPa = pa;
            mPosition = position;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Calls the SDK with the calling activity, an empty string, the suid and the PIN,
                // and keeps only the response list for onPostExecute.
                mResponses = PlayoutSdk.getSrtlInterface().removeAccount(mCaller, "", mSUID, mPWD)
                                       .getResponses();
            } catch (CommonError e) {
                // An error is reported through the calling activity, which stays valid even if the
                // fragment has been detached by then.
                ErrMessageHandler.handleCommonError(mCaller, e, mCaller.getResources());
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Logger.log(TAG + " onPostExecute  ", "result: " + result);
            // Unlike the relogin task, super.onPostExecute runs before the responses are handled
            // here.
            super.onPostExecute(result);
            if (result) {
                handleResponses(mResponses);
            }

        }

        /**
         * Stops at the first code that is "err_1", "notf_35", "notf_36" or "notf_37" and acts on
         * it; every other code reached before that opens its own result dialog. For example, codes
         * [err_89, notf_36] give one dialog for err_89 and then a reload.
         */
        private void handleResponses(ArrayList<ResponseItem> mResponses) {
            Logger.log(TAG, " handleResponses() ");

            // act on the responses

            String testText = "";
            for (ResponseItem respItem : mResponses) {
                String respCode = respItem.getCode();

                testText = testText.isEmpty() ? respCode : testText + ", " + respCode;

                Logger.log(TAG + " handleResponses", respCode);

                // Flagging the error and calling notifyDataSetChanged makes getView rebuild the
                // cell. setChildPosition then shows the error text, because the overlay flag for
                // that position is still set.
                if (respCode.equals("err_1")) {
                    // Wrong password
                    mPa.setIsErrorMsgVisible(mPosition, true);
                    mPa.notifyDataSetChanged();
                    break;
                }
                if (respCode.equals("err_3")) {

                }
                if (respCode.equals("err_5")) {

                }
                if (respCode.equals("err_35")) {

                }
                if (respCode.equals("err_36")) {

                }
                if (respCode.equals("err_89")) {

                }
                // These codes reload the list through the navigation manager instead of showing a
                // dialog.
                if (respCode.equals("notf_35")) {
                    ReloadData();
                    break;
                }
                if (respCode.equals("notf_36")) {
                    ReloadData();
                    break;
                }
                if (respCode.equals("notf_37")) {
                    ReloadData();
                    break;
                }
                if (respCode.equals("notf_62")) {

                }

                // Reached for each code that no branch above ended with a break.
                displayResultMessage(respItem, respCode);

            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancels the task with interruption allowed; for a cancelled AsyncTask onCancelled
            // runs instead of onPostExecute, so no responses are handled.
            this.cancel(true);

        }

        /**
         * The caption is the response's "displayOnUI" parameter, or the code itself when that
         * parameter is null or empty. The dialog has one OK button with the DISMISS action.
         */
        private void displayResultMessage(ResponseItem respItem, String respCode) {

            String displayOnUI = respItem.getParamValue("displayOnUI");
            if (displayOnUI == null || displayOnUI.equals("")) {
                displayOnUI = respCode;
            }
            String title = SubProfileSelectionFragment.this.getResources()
                    .getString(R.string.subprofile_dialog_delete_subprofile_result_title);
            String caption = displayOnUI;
            int icon = R.drawable.ico_new;
            String buttonText = SubProfileSelectionFragment.this.getResources().getString(R.string.dialog_ok);
            NotificationManager.ButtonAction action = NotificationManager.ButtonAction.DISMISS;
            NotificationManager.openSimpleDialogOK2Action(title, caption, icon, buttonText, action);
        }
    }

    /**
     * Cells 0 to n-1 show the sub profiles in mSubProfiles order, and cell n, when counted, is the
     * new profile cell. Per-position state lives in three arrays, because getView inflates a new
     * view on every call and restores each cell from them.
     */
    public class ProfileAdapter extends BaseAdapter {

        // Position of the "new profile" item, fixed when the adapter is created
        private final int newProfilePosition;

        @Override
        public int getCount() {
            // Example with mMaxSubAccounts 3: three sub profiles give 3 cells and no new profile
            // cell, while two give 3 cells with the last one for a new profile. With -1 the extra
            // cell is always added.
            int itemcount;
            //when num of subprofiles bigger or equals num of permitted subprofiles (the new profile item will not be displayed)
            if (mMaxSubAccounts != -1 && newProfilePosition >= mMaxSubAccounts) {
                itemcount = newProfilePosition;
            } else {
                itemcount = newProfilePosition + 1;
            }
            Log.d(toString(), " get count !!= " + itemcount);
            return itemcount;
        }

        @Override
        public Object getItem(int position) {
            // Cells read mSubProfiles directly by position, so getItem and getItemId give fixed
            // values.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * True while a cell's PIN overlay is open; the constructor fills it with false.
         */
        private Boolean[] isPINOverlayEnabled;
        // Save last entered PIN values when switching fragments
        private String[] remeberPINValue;
        // Indicates if the PIN was wrong
        private Boolean[] isErrorMsgVisible;

        /**
         * Each array has one slot per sub profile and none for the new profile cell. For that cell
         * the bounds checks make the getters return false or "" and make the setters ignore
         * writes.
         */
        public ProfileAdapter() {
            Logger.log(TAG, "ProfileAdapter() mSubProfiles.size(): " + mSubProfiles.size());
            newProfilePosition = mSubProfiles.size();
            isPINOverlayEnabled = new Boolean[mSubProfiles.size()];
            remeberPINValue = new String[mSubProfiles.size()];
            isErrorMsgVisible = new Boolean[mSubProfiles.size()];
            Arrays.fill(isPINOverlayEnabled, false);
            Arrays.fill(isErrorMsgVisible, false);
        }

        public Boolean getIsPINOverlayEnabled(int position) {
            if (position < isPINOverlayEnabled.length && position >= 0) {
                return isPINOverlayEnabled[position];
            }
            return false;
        }

        public void setIsPINOverlayEnabled(int position, Boolean isEnabled) {
            if (position < isPINOverlayEnabled.length && position >= 0) {
                isPINOverlayEnabled[position] = isEnabled;
            }
        }

        public String getRememberPINValue(int position) {
            if (position < remeberPINValue.length && position >= 0) {
                return remeberPINValue[position];
            }
            return "";
        }

        public void setRememberPINValue(int position, String pin) {
            if (position < remeberPINValue.length && position >= 0) {
                remeberPINValue[position] = pin;
            }
        }

        /**
         * Unboxes the stored value, which the constructor set to false for every slot.
         */
        public boolean getIsErrorMsgVisible(int position) {
            if (position < isErrorMsgVisible.length && position >= 0) {
                Logger.log(TAG + " getIsErrorMsgVisible() " + position + " : " + isErrorMsgVisible[position]);
                return isErrorMsgVisible[position];
            }
            return false;
        }

        public void setIsErrorMsgVisible(int position, Boolean isVisible) {
            if (position < isErrorMsgVisible.length && position >= 0) {
                Logger.log(TAG + " setIsErrorMsgVisible() " + position + " : " + isVisible);
                isErrorMsgVisible[position] = isVisible;
            }
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            Logger.log(TAG + " getView()");

            // A fresh layout is inflated even when a recycled view v is passed in, which the
            // ViewHolder suppression covers; every cell is rebuilt from adapter state.
            v = mInflater.inflate(R.layout.include_profile, parent, false);

            // position equals newProfilePosition only when getCount included the extra cell.
            if (position == newProfilePosition) {

                // Add new subprofile

                v = setNewProfileOn(v);

            } else {
                // Child with data

                v = setChildPosition(v, position);

            }

            return v;
        }

        /**
         * Keeps the first two colon-separated parts, so "07:00:00" becomes "07:00"; null gives an
         * empty string.
         */
        private String timeValueRemoveSeconds(String timeValue) {
            String resultTime = "";
            if (timeValue != null) {
                String[] separatedTime = timeValue.split ( ":" );
                String hour = separatedTime[0];
                String minute = separatedTime[1];

                resultTime = hour + ":" + minute;

            }
            return resultTime;
        }

        /**
         * Helper method to display a time value (given as minutes) as HH:MM (hours and minutes)
         *
         * @param minutesString value to be displayed, given as minutes (string)
         * @return a string with a HH:MM representation of the given minutesString value
         */
        @SuppressLint("DefaultLocale")
        private String timeValueMinutesToHourAndMinutes(String minutesString) {

            // Example: "135" gives 135 / 60 = 2 and 135 % 60 = 15, so "02:15" plus the hours
            // label. An empty string counts as 0 minutes, and non-numeric text makes
            // Integer.parseInt throw NumberFormatException.
            String result;
            // Without an attached activity, no resource is read and the fixed text "00:00 Std" is
            // returned.
            if (!isAdded()) {
                Logger.log(TAG + " timeValueMinutesToHourAndMinutes", "not attached to Activity !!!");
                result = "00:00 Std";
            } else {
                if (minutesString != null) {
                    int minutes = 0;
                    if (!minutesString.equals("")) {
                        minutes = Integer.parseInt(minutesString);
                    }

                    String hours = String.format("%02d", minutes / 60);
                    String minutesPart = String.format("%02d", minutes % 60);
                    result = hours + ":" + minutesPart + " " + getResources().getString(
                            R.string.subprofile_label_watching_time_std);
                } else {
                    Logger.log(TAG + " timeValueMinutesToHourAndMinutes", "minutesString is null!!!");
                    result = "00:00" + " " + getResources().getString(R.string.subprofile_label_watching_time_std);
                }

            }

            return result;
        }

        /**
         * For a non-null profile, BitmapManager loads the image from a URL that depends on whether
         * the app runs on a tablet. The group-based drawables are set only in the else branch.
         */
        private void setAccountImage(ImageView subprofileImageView, ProfileV2Item sourceProfile) {

            if (subprofileImageView == null) {
                return;
            }
            if (!isAdded()) {
                Logger.log(TAG + " setAccountImage()", "not attached to Activity !!!");
            } else {

                boolean isOnTablet = getNavigationManager().isOnTablet();
                if (sourceProfile != null && !sourceProfile.equals("")) {
                    String subprofileImageUrl = ProfileImageURLGenerator.getProfileImageURL(sourceProfile, isOnTablet);
                    BitmapManager.getInstance().asyncLoadToImageView(subprofileImageUrl, subprofileImageView);
                } else {
                    //if picture is null ->set replacement
                    if (sourceProfile.getUserGroups() != null) {
                        // Groups are checked in order, so when both are listed the later one
                        // decides the drawable.
                        for (String g : sourceProfile.getUserGroups()) {
                            if (g.equals("pre-school-child")) {
                                // preSchool
                                subprofileImageView.setImageResource(R.drawable.ico_vorschulkind);
                            } else if (g.equals("school-child")) {
                                // school
                                subprofileImageView.setImageResource(R.drawable.ico_schulkind);
                            }
                        }
                    }
                }

            }
        }

        /**
         * Builds a sub profile cell from the profile at position and from the adapter's state for
         * it. One ordering matters: the remembered PIN is put back before the TextWatcher is
         * attached.
         */
        private View setChildPosition(View v, final int position) {
            Logger.log(TAG + " setChildPosition()");

            inflateViewStub(v, R.layout.include_profile_kid);

            // Here position is below newProfilePosition, so the vector has an entry for it.
            ProfileV2Item sourceProfile = mSubProfiles.get(position);

            // Set title
            TextView profileTitle = (TextView) v.findViewById(R.id.profile_select_title);
            profileTitle.setText(sourceProfile.getUserDispName());

            // Set trash can visible and arrow invisible
            v.findViewById(R.id.profile_select_title_trash).setVisibility(View.VISIBLE);
            v.findViewById(R.id.profile_select_title_arrow).setVisibility(View.GONE);

            // Set onClick Trash
            v.findViewById(R.id.profile_select_title_trash).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The trash icon only opens the PIN overlay; deletion waits for the send
                    // button.
                    onDisplayPINCheckOverlay(position, true);
                }
            });

            // Check if we are in PIN overlay mode
            if (getIsPINOverlayEnabled(position)) {
                // PIN overlay mode
                // show overlay
                v.findViewById(R.id.pinoverlay).setVisibility(View.VISIBLE);
                EditText et = ((EditText) v.findViewById(R.id.check_pin_edittext));
                // Restored before the TextWatcher further down is attached, so putting the text
                // back does not clear the stored error flag.
                et.setText(getRememberPINValue(position));
                et.requestFocus();

                // Check if we had a wrong PIN before
                if (getIsErrorMsgVisible(position)) {
                    // show error message
                    Logger.log(TAG + " setChildPosition()  showPwError()");
                    TextView errorMsgTextView = ((TextView) v.findViewById(R.id.check_pin_error));
                    errorMsgTextView.setVisibility(View.VISIBLE);
                }
            }

            // The watch duration is refreshed through WatchTimeManager before getWatchDuration is
            // read below.
            WatchTimeManager watchTimeManager = WatchTimeManager.getInstance(getMainActivity(), null);
            watchTimeManager.updateWatchDuration(sourceProfile);

            // Show Watch Time Quota i.e. 00:45 Std
            TextView profileWatchingTime = (TextView) v.findViewById(R.id.profile_select_video_time);
            profileWatchingTime.setText(timeValueMinutesToHourAndMinutes(sourceProfile.getWatchDuration()));

            // Show Watch Time Frame i.e. 07:00 - 24:00
            TextView profileTimePeriod = (TextView) v.findViewById(R.id.profile_select_time_period);
            String fromTime = sourceProfile.getWatchTimeFrameBegin();
            String toTime = sourceProfile.getWatchTimeFrameEnd();
            // For example, an end of "23:59:00" becomes "23:59" and is shown as "24:00", so with a
            // begin of "07:00:00" the cell reads "07:00 - 24:00".
            toTime = timeValueRemoveSeconds(toTime);
            if (toTime.equals("23:59")) {
                toTime = "24:00";
            }

            fromTime = timeValueRemoveSeconds(fromTime);

            String timePeriod = fromTime + " - " + toTime;

            profileTimePeriod.setText(timePeriod);

            // Show age i.e. 3-6 Jahre
            try {
                TextView profileAge = (TextView) v.findViewById(R.id.profile_select_age);
                // A null anywhere in the youth protection chain, or a null bound, throws
                // NullPointerException, and the catch leaves the age text unset.
                String allowedFrom = sourceProfile.getYouthProtection().getSrtlRating().getAllowedFrom();
                String allowedTo = sourceProfile.getYouthProtection().getSrtlRating().getAllowedTo();

                String ageText = "";

                // Example: allowedFrom "2" and allowedTo "5" give "6-12 Jahre"; allowedFrom "1"
                // with an unmatched allowedTo gives "3 Jahre".
                if (allowedFrom.equals("1")) {
                    ageText = "3";
                } else if (allowedFrom.equals("2")) {
                    ageText = "6";
                } else if (allowedFrom.equals("4")) {
                    ageText = "9";
                }

                if (allowedTo.equals("2")) {
                    ageText = ageText + "-" + "6";
                } else if (allowedTo.equals("4")) {
                    ageText = ageText + "-" + "9";
                } else if (allowedTo.equals("5")) {
                    ageText = ageText + "-" + "12";
                }

                ageText = ageText + " Jahre";

                profileAge.setText(ageText);

            } catch (NullPointerException e) {
                // allowed from or to are null pointers
            }

            // show remaining watch time i.e. 00:15 Std
            String remainingMinutes = WatchTimeManager.getInstance(getMainActivity(), null)
                                                      .getRemainingTimeForSubaccount(sourceProfile.getSuId());
            // An empty answer from WatchTimeManager falls back to the full quota, so the remaining
            // time then equals the quota shown above.
            if (remainingMinutes.equals("")) {
                remainingMinutes = sourceProfile.getWatchDuration();
            }

            v.findViewById(R.id.profile_select_remaining_label).setVisibility(View.VISIBLE);
            v.findViewById(R.id.profile_select_remaining).setVisibility(View.VISIBLE);
            TextView remaining = ((TextView) v.findViewById(R.id.profile_select_remaining));
            remaining.setText(timeValueMinutesToHourAndMinutes(remainingMinutes));

            // onDestroy is called on the manager instance after both reads for this cell are done.
            WatchTimeManager.getInstance(getMainActivity(), null).onDestroy();

            //set arrow right hand side
            ImageView arrowImage = (ImageView) v.findViewById(R.id.profile_select_title_arrow);
            arrowImage.setImageResource(R.drawable.arrow_right_white);

            // Set account image
            ImageView subprofileImageView = (ImageView) v.findViewById(R.id.profile_select_img);
            setAccountImage(subprofileImageView, sourceProfile);

            // set big and small children

            if (sourceProfile.getUserGroups() != null) {
                // Styling is applied for each matching group in order, so a profile listing both
                // groups ends with the later group's colours and footer. isTemplate picks between
                // the two footer texts.
                for (String g : sourceProfile.getUserGroups()) {
                    if (g.equals("pre-school-child")) {
                        // preSchool

                        // Background
                        View profileWhole = v.findViewById(R.id.profile_select_whole);
                        profileWhole.setBackgroundResource(R.drawable.profile_selection_smallchild_bg);
                        View profileContent = v.findViewById(R.id.profile_select_content);
                        profileContent.setBackgroundResource(R.color.libsrtl_profile_selection_small_child_content_color);
                        View profileFooter = v.findViewById(R.id.profile_select_footer);
                        profileFooter.setBackgroundResource(R.drawable.profile_selection_smallchild_footer);

                        // addaptions for the "small children" circle
                        ImageView footerImgSchool = ((ImageView) v.findViewById(R.id.profile_select_footer_img_school));
                        footerImgSchool.setImageResource(R.drawable.bear_white);
                        if (sourceProfile.isTemplate()) {
                            TextView footerTextSchool = ((TextView) v.findViewById(R.id.profile_select_footer_text_school));
                            footerTextSchool.setText(R.string.profile_selection_footer_text_small_child);
                        } else {
                            TextView footerTextSchool = ((TextView) v.findViewById(R.id.profile_select_footer_text_school));
                            footerTextSchool.setText(R.string.profile_selection_footer_text_small_child_user);
                        }
                    } else if (g.equals("school-child")) {
                        // school

                        // Background
                        View profileWhole = v.findViewById(R.id.profile_select_whole);
                        profileWhole.setBackgroundResource(R.drawable.profile_selection_child_bg);
                        View profileContent = v.findViewById(R.id.profile_select_content);
                        profileContent.setBackgroundResource(R.color.libsrtl_profile_selection_child_content_color);
                        View profileFooter = v.findViewById(R.id.profile_select_footer);
                        profileFooter.setBackgroundResource(R.drawable.profile_selection_child_footer);

                        // addaptions for the "school children" circle
                        ImageView footerImgSchool = ((ImageView) v.findViewById(R.id.profile_select_footer_img_school));
                        footerImgSchool.setImageResource(R.drawable.abc_white);
                        if (sourceProfile.isTemplate()) {
                            TextView footerTextSchool = ((TextView) v.findViewById(R.id.profile_select_footer_text_school));
                            footerTextSchool.setText(R.string.profile_selection_footer_text_child);
                        } else {
                            TextView footerTextSchool = ((TextView) v.findViewById(R.id.profile_select_footer_text_school));
                            footerTextSchool.setText(R.string.profile_selection_footer_text_child_user);
                        }

                    }
                }
            }

            // Watchlist / Blacklist

            if (sourceProfile.getPlaylistValidity().isBlacklist() || sourceProfile.getPlaylistValidity()
                                                                                  .isWhitelist()) {
                // The playlist line is made visible only when the profile has a blacklist or a
                // whitelist.
                v.findViewById(R.id.profile_select_footer_playlist_line).setVisibility(View.VISIBLE);

                TextView footerTextPlaylist = ((TextView) v.findViewById(R.id.profile_select_footer_text_playlist));
                ImageView footerImgPlaylist = ((ImageView) v.findViewById(R.id.profile_select_footer_img_playlist));

                // When both flags are set, the whitelist branch is taken.
                if (sourceProfile.getPlaylistValidity().isWhitelist()) {
                    footerTextPlaylist.setText(getResources().getString(R.string.profile_select_watchlist));
                    footerImgPlaylist.setImageDrawable(getResources().getDrawable(R.drawable.icon_blacklist));
                } else {
                    footerTextPlaylist.setText(getResources().getString(R.string.profile_select_blacklist));
                    footerImgPlaylist.setImageDrawable(getResources().getDrawable(R.drawable.icon_watchlist));
                }
            }

            // set onClickListeners;

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the cell opens the edit screen for this sub profile.
                    onProfileClick(mSubProfiles.get(position));
                }
            });

            // The empty listener makes the overlay clickable, so taps on it are consumed and never
            // reach the cell's listener that opens editing.
            v.findViewById(R.id.pinoverlay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            v.findViewById(R.id.pinoverlayclose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the overlay also clears the remembered PIN and the error flag for
                    // this position.
                    onDisplayPINCheckOverlay(position, false);
                }
            });

            v.findViewById(R.id.check_pin_send_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the PIN from this cell's field and, when it is not empty, starts the
                    // removal task.
                    onProfileDeleteClick(position);
                }
            });

            v.findViewById(R.id.check_pin_forgot_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The U_ID parameter is passed on as the email for the PIN forgotten dialog,
                    // with false as the second argument.
                    String email = PlayoutSdk.getSrtlInterface().getParam(URLCreator.U_ID);
                    getMainActivity().getNavigationManager().openPinForgottenDialog(email, false);

                }
            });

            EditText et = ((EditText) v.findViewById(R.id.check_pin_edittext));
            et.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit stores the text for this position and hides the wrong-PIN message,
                    // so the error shows only until the user types again.
                    setRememberPINValue(position, s.toString());
                    setIsErrorMsgVisible(position, false);
                    TextView errorMsgTextView = ((TextView) v.findViewById(R.id.check_pin_error));
                    errorMsgTextView.setVisibility(View.GONE);
                }
            });

            /* Start of workaround against stretched profile cells in dual pane mode */
            GridView gw = ((GridView) mRoot.findViewById(R.id.profiles));
            if (gw != null) {
                if (gw.getNumColumns() > 1) {
                    View view = v.findViewById(R.id.profile_select_content);
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    rlp.height = getResources().getDimensionPixelSize(R.dimen.subprofile_selection_content_height);
                    view.setLayoutParams(rlp);
                }
            } /* End Workaround */

            return v;
        }

        private View setNewProfileOn(View v) {
            // New profile one

            // Add default view components
            ImageView newProfileImage = (ImageView) v.findViewById(R.id.profile_select_img);
            // The image size is changed directly on its existing layout params, before the stub is
            // inflated.
            newProfileImage.getLayoutParams().height = (int) getResources().getDimension(
                    R.dimen.subprofile_selection_add_img_height);
            newProfileImage.getLayoutParams().width = (int) getResources().getDimension(R.dimen
                    .subprofile_selection_add_img_width);
            newProfileImage.setImageResource(R.drawable.ico_add_profile);

            // Replaces the same stub that sub profile cells fill with the kid layout.
            inflateViewStub(v, R.layout.include_profile_new);

            // Change title
            TextView profileTitle = (TextView) v.findViewById(R.id.profile_select_title);
            profileTitle.setTextColor(getResources().getColor(R.color.libsrtl_profile_title_blue));
            profileTitle.setText(getResources().getString(R.string.profile_select_new_profile_title));

            // Change background and arrow
            View profileWhole = v.findViewById(R.id.profile_select_whole);
            profileWhole.setBackgroundResource(R.drawable.profile_selection_parent_bg);
            View profileContent = v.findViewById(R.id.profile_select_content);
            profileContent.setBackgroundResource(R.color.libsrtl_profile_gray);
            ImageView arrowImage = (ImageView) v.findViewById(R.id.profile_select_title_arrow);
            arrowImage.setImageResource(R.drawable.ico_arrowblue);

            /* Start of workaround against stretched profile cells in dual pane mode */
            GridView gw = ((GridView) mRoot.findViewById(R.id.profiles));
            // INVISIBLE keeps the space of the hidden lines, so this cell keeps its layout next to
            // sub profile cells. In a single column the lines go GONE and the footer is removed
            // too.
            if (gw != null && gw.getNumColumns() > 1) {
                v.findViewById(R.id.profile_select_breakline_2).setVisibility(View.INVISIBLE);
                v.findViewById(R.id.profile_select_footer_text_line).setVisibility(View.INVISIBLE);
                v.findViewById(R.id.profile_select_footer_playlist_line).setVisibility(View.INVISIBLE);

                View view = v.findViewById(R.id.profile_select_content);
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                rlp.height = getResources().getDimensionPixelSize(R.dimen.subprofile_selection_content_height);
                view.setLayoutParams(rlp);
            } else {
                v.findViewById(R.id.profile_select_breakline_2).setVisibility(View.GONE);
                v.findViewById(R.id.profile_select_footer).setVisibility(View.GONE);
            } /* End Workaround */
            // Set onClickListeners
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.log(TAG + "onNewProfileClick()");
                    // Opens the create screen with both flags false.
                    mNavigationManager.openCreateSubprofileFragment(false, false);
                }
            });

            return v;
        }

        /**
         * The user group is worked out only for the log line; navigation gets the whole profile.
         * It uses the same fixed fallback name as the relogin task.
         */
        private void onProfileClick(ProfileV2Item profileItem) {

            // A profile without a user group falls back to a fixed group name, as on relogin.
            String userGroup = "parent-Toggolino";
            if (profileItem.getUserGroups() != null && !profileItem.getUserGroups().isEmpty()) {
                userGroup = profileItem.getUserGroups().get(0);
            }

            Logger.log(TAG + "onProfileClick() ",
                    "userGroup: " + userGroup + " - userDisplayName: " + profileItem.getUserDispName());

            mNavigationManager.openEditSubprofileFragment(profileItem);

        }

        /**
         * After inflate the ViewStub removes itself from the hierarchy, so a second call on the
         * same cell finds no stub and does nothing.
         */
        private void inflateViewStub(View v, int layout) {
            Logger.log(TAG + " inflateViewStub()");
            ViewStub vs = (ViewStub) v.findViewById(R.id.stub);
            if (vs != null) {
                vs.setLayoutResource(layout);
                vs.inflate();
            }
        }

        // Delete profile is pressed
        private void onProfileDeleteClick(final int position) {
            // Starts the removal only for a non-empty PIN; a missing user group is logged but does
            // not stop the deletion.
            Logger.log(TAG + " onProfileDeleteClick()");

            ProfileV2Item profileItem = mSubProfiles.get(position);
            // A profile without a group is logged before any PIN is read, and can still be
            // deleted.
            if (profileItem.getUserGroups() == null || profileItem.getUserGroups().isEmpty()) {
                Logger.log(TAG + " onProfileDeleteClick()", "The profile has no userGroup assigned");
            }

            GridView profileGrid = ((GridView) mRoot.findViewById(R.id.profiles));
            // getChildAt counts only visible children, so the adapter position is shifted by the
            // first visible position. For example, position 5 with first visible 4 is child 1.
            ViewGroup gridChild = (ViewGroup) profileGrid.getChildAt(position - profileGrid
                    .getFirstVisiblePosition());
            EditText pinEditText = ((EditText) gridChild.findViewById(R.id.check_pin_edittext));
            ProfileAdapter pa = ((ProfileAdapter) profileGrid.getAdapter());

            String pintext = pinEditText.getText().toString();

            // An empty PIN returns here without a request or a message.
            if (pintext == null || pintext.equals("")) {
                // Enter a PIN, please
                return;
            }

            AsyncTask<Void, Void, Boolean> removeAccountTask = new RemoveAccountWorkerTask(getMainActivity(),
                    profileItem.getSuId(), pintext, pa, position);
            // THREAD_POOL_EXECUTOR lets the request run in parallel with other AsyncTasks instead
            // of on the default serial executor.
            removeAccountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

        // PIN Overlay is pressed
        private void onDisplayPINCheckOverlay(final int position, Boolean isVisible) {
            // Opens or closes the PIN overlay on the visible cell and records the state in the
            // adapter, so later getView calls keep it. Either way the remembered PIN and the text
            // field are cleared.
            Logger.log(TAG + " onDisplayPINCheckOverlay()");

            GridView profileGrid = ((GridView) mRoot.findViewById(R.id.profiles));
            ViewGroup gridChild = (ViewGroup) profileGrid.getChildAt(position - profileGrid
                    .getFirstVisiblePosition());
            ProfileAdapter pa = ((ProfileAdapter) profileGrid.getAdapter());

            pa.setIsPINOverlayEnabled(position, isVisible);

            pa.setRememberPINValue(position, "");
            EditText et = ((EditText) gridChild.findViewById(R.id.check_pin_edittext));
            // Clearing the field also runs the cell's TextWatcher, which stores the empty text for
            // this position.
            et.setText("");
            et.setHint(getResources().getString(R.string.no_string));

            TextView errorMsgTextView = ((TextView) gridChild.findViewById(R.id.check_pin_error));

            InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext()
                                                                       .getSystemService(
                                                                               Context.INPUT_METHOD_SERVICE);

            if (isVisible) {
                gridChild.findViewById(R.id.pinoverlay).setVisibility(View.VISIBLE);
                et.requestFocus();
                // After focus is moved to the field, the keyboard is requested with SHOW_IMPLICIT.
                imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);

                // Check if we had a wrong PIN before
                if (getIsErrorMsgVisible(position)) {
                    // show error message
                    errorMsgTextView.setVisibility(View.VISIBLE);
                }
            } else {
                // Closing hides the keyboard through the field's window token and clears the
                // wrong-PIN flag, so reopening starts without the error.
                imm.hideSoftInputFromWindow(et.getWindowToken(), 0);

                gridChild.findViewById(R.id.pinoverlay).setVisibility(View.GONE);
                pa.setIsErrorMsgVisible(position, false);
                errorMsgTextView.setVisibility(View.GONE);
            }
        }

    }
}
