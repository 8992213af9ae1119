/*
 * Shows a PIN dialog that guards entry to the parent area and reports the accepted PIN to an
 * OnCheckPinListener taken from the fragment arguments. On submit the PIN is either checked
 * locally, when the skip flag is set, or sent to the server: any open player in the asset detail
 * screen is closed first, then ReloginToParentWorkerTask relogs the parent profile in the
 * background. The task's onPostExecute runs on the main thread and routes the server response
 * codes. Success dismisses the dialog and calls the listener; invalid credentials clear the
 * session and open the login dialog; a wrong PIN shows an error inside this dialog. The task
 * reuses the fragment's mLoginView and enterPin, so it depends on onCreateView having run.
 */
package de.welribex.vod.activity.fragment.dialogs;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.error.NetworkError;
import com.siemens.components.tools.general.Logger;
import com.siemens.components.tools.persistence.PersistentDataController;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.SrtlInterface;
import com.siemens.playoutsdk.datamodel.LoginSubprofileData;
import com.siemens.playoutsdk.datamodel.ProfileV2Item;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
import com.siemens.playoutsdk.datamodel.xml.ProfileV2ParserResponse;
import com.siemens.playoutsdk.managers.URLCreator;

import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.AssetDetailContainerFragment;
import de.welribex.vod.activity.fragment.AssetDetailFragment;
import de.welribex.vod.activity.fragment.OfflineModeFragment;
import de.welribex.vod.tools.general.ErrMessageHandler;
import de.welribex.vod.tools.general.PlayoutSdkWrapper;
import de.welribex.vod.tools.general.ProgressDialogAsyncTask;
import de.welribex.vod.tools.managers.NotificationManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Arguments carry the layout, icon and title from newInstance, plus the optional
 * KEY_SKIP_CHECK_PIN flag and KEY_RELOGIN_LISTENER callback, which onCreateView reads.
 */
public class CheckPinDialogFragment extends BaseDialogFragment {
	public static final String TAG = "CheckPinDialogFragment";

	/**
	 * When true, the PIN is checked locally with OfflineModeFragment.checkPin and no server
	 * request is made; a missing key reads as false.
	 */
	public static final String KEY_SKIP_CHECK_PIN = "skip_check_pin";
	public static final String KEY_RELOGIN_LISTENER = "relogin_listener";
	
	/**
	 * Root view from the base class; the error text and PIN field are looked up through it, so it
	 * must be set before handleCheckPinClick or showErrorMessageBox runs.
	 */
	protected View mLoginView = null;
	private OnCheckPinListener mListener = null;
	private boolean mSkipPinCheck;
	private EditText enterPin;
	
	/**
	 * Callback that receives the accepted PIN. It implements Serializable so it can be stored in
	 * and read back from the arguments Bundle.
	 */
	public static abstract class OnCheckPinListener implements Serializable, Parcelable{
		private static final long serialVersionUID = -2998323485451649941L;
		public abstract void onRelogin(String pin);
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
		}
		
	}
	
	/**
	 * The caller's Bundle is filled with the layout, icon and title and attached as is, so the
	 * skip flag and listener the caller put into it travel with the dialog.
	 */
	public static CheckPinDialogFragment newInstance(MainActivity activity ,Bundle args) {
		CheckPinDialogFragment f = new CheckPinDialogFragment();
		fillArguments(args, R.layout.dialog_check_pin, R.drawable.ico_pin, activity.getResources().getString(R.string.check_pin_title));

		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.log(CheckPinDialogFragment.this.toString(), " onCreateView ");
		mLoginView = super.onCreateView(inflater,container, savedInstanceState);
		
		// Read on each view creation, so a recreated view gets the flag again from the arguments.
		mSkipPinCheck = getArguments().getBoolean(KEY_SKIP_CHECK_PIN);
		// The instanceof check leaves mListener null when the entry is missing or of another type;
		// both success paths test for null before calling it.
		if(getArguments().getSerializable(KEY_RELOGIN_LISTENER) instanceof OnCheckPinListener) {
			mListener = (OnCheckPinListener) getArguments().getSerializable(KEY_RELOGIN_LISTENER);			
		}
		
		enterPin = ((EditText)mLoginView.findViewById(R.id.check_pin_edittext));
		// The field starts with the default_pin resource text instead of being empty.
		enterPin.setText(getResources().getString(R.string.default_pin));
		
		enterPin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(enterPin.hasFocus()){
					NewBaseDialogFragment.makeEditTextBlueOrNot(getResources(), enterPin, true);
				} else {
					NewBaseDialogFragment.makeEditTextBlueOrNot(getResources(), enterPin, false);
				}
				
			}
		});
		
		
		mLoginView.findViewById(R.id.check_pin_forgot_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offline: an info dialog is shown and this dialog stays open. Online: this dialog
				// is dismissed and the forgotten-PIN dialog opens with the stored U_ID value and
				// the same arguments, so the listener and flag go with it.
				if(!FragmentNavigationManager.isOnline(getMainActivity())){ // check if we are offline
					NotificationManager.openSimpleDialogOK2Action(
							getResources().getString(R.string.missing_string_no_network_PIN_forgot_title),
							getString(R.string.missing_string_no_network_PIN_forgot_text),
							R.drawable.ico_new,
							getString(R.string.missing_string_no_network_PIN_forgot_btn),
							NotificationManager.ButtonAction.DISMISS);
				
				}else{
					
					dismiss();
					String email = PlayoutSdk.getSrtlInterface().getParam(URLCreator.U_ID);
					getMainActivity().getNavigationManager().openPinForgottenDialog(email , getArguments()); 
				}
			}
		});

		Button loginBtn = (Button) mLoginView.findViewById(R.id.check_pin_send_button);
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// check the entered PIN
				handleCheckPinClick(((EditText) mLoginView.findViewById(R.id.check_pin_edittext)).getText().toString());
			}
		});
		
		// The hardware Enter key or the IME Done action goes through the same path as the send
		// button. Returning false lets the editor still run its default handling.
		enterPin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				  if((event!=null && (event.getKeyCode()==KeyEvent.KEYCODE_ENTER))
						  || (actionId==EditorInfo.IME_ACTION_DONE)) {
					  loginBtn.performClick();
				  }
				return false;
			}
		});
		
		return mLoginView;
	}
	

	
	@Override
	public void onResume() {
		super.onResume();
		Logger.log(TAG, "onResume");
		// mDialogWindow comes from the base class; on tablets the dialog is centred horizontally.
		if (this.getMainActivity().getNavigationManager().isOnTablet()){
			mDialogWindow.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		
		// post a delayed request to open the keyboard. for some reason it does not work w/o a delay
		enterPin.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The tap is synthesized at x = field width, y = 0 with the same timestamp for
				// down and up; both events are recycled after dispatch.
				MotionEvent event1 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, enterPin.getWidth(), 0, 0);
				MotionEvent event2 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, enterPin.getWidth(), 0, 0);
				enterPin.dispatchTouchEvent(event1);
				enterPin.dispatchTouchEvent(event2);
	    		event1.recycle();
	    		event2.recycle();
				
			}
		}, 100L);	
	}

	private void handleCheckPinClick(String pin) {
		// A null or empty PIN only shows the _E005 message; neither check runs.
		if (pin != null && pin.length() != 0) {
			if (mSkipPinCheck) {
				// we do not check login against server, just call listener interface on success
				if (OfflineModeFragment.checkPin(getMainActivity(), pin)) {
					dismiss();
					if (mListener != null)
						mListener.onRelogin(pin);
				} else {
					// On a failed local check the dialog stays open with the field marked red, so
					// the user can retry.
					showErrorMessageBox(getResources().getString(R.string._E003_LOGIN_FAIL));
				}
			} else {
				((TextView) mLoginView.findViewById(R.id.wrong_case_text)).setVisibility(View.GONE);
				// The previous error state is cleared before the server attempt because the result
				// arrives asynchronously and may not touch these views on success.
				NewBaseDialogFragment.makeEditTextRedOrNot(getResources(), enterPin, false);
				
				// we have to relogin the parent
				triggerCheckPin(getMainActivity(), pin, mListener);
			}
		} else {

			showErrorMessageBox(getString(R.string._E005_LOGIN_FAIL));
		}
	}

	/**
	 * Shows the message under the field and marks the field red; the task's handleResponses also
	 * calls it on err_50 from the main thread.
	 */
	private void showErrorMessageBox(String errMsg) {
		((TextView) mLoginView.findViewById(R.id.wrong_case_text)).setVisibility(View.VISIBLE);
		((TextView) mLoginView.findViewById(R.id.wrong_case_text)).setText(errMsg);
		NewBaseDialogFragment.makeEditTextRedOrNot(getResources(), enterPin, true);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public String getDialogTag() {
		return TAG;
	}


	@Override
	public void onDataUpdated() {
	}
	
	/**
	 * Closes an open player and starts the PIN check
	 * @param caller calling activity
	 * @param pin PIN to be tested
	 * @param listener Listener to define what happens in case of positive test
	 */
	public void triggerCheckPin(MainActivity caller, String pin, OnCheckPinListener listener) {
		try {
			// The container is found by the tag "AssetDetailFragment", and onPlayerClose is called
			// on each child that is an AssetDetailFragment; any other child type throws
			// ClassCastException, which is only logged.
			AssetDetailContainerFragment adf = (AssetDetailContainerFragment)caller.getSupportFragmentManager().findFragmentByTag("AssetDetailFragment");
			if (adf != null) {
				Logger.d(TAG, "Found AssetDetailFragment so try to close player");
				FragmentManager frmgr = adf.getChildFragmentManager();
				List<Fragment> lstFr = frmgr.getFragments();
				for (Fragment fr : lstFr) {
					if (fr != null){
						Logger.d(TAG, "Found fragment: " + fr.getClass());
						try {
							((AssetDetailFragment)fr).onPlayerClose();
						} catch (ClassCastException e) {
							Logger.d(TAG, "Wrong fragment to call onPlayerClose()");
						}
					}
				}
			}
		}catch (Exception e) {
			// Any failure while closing the player is only logged; the relogin below starts
			// regardless.
			Logger.d(TAG, "Something failed during finding player to close: " + (e == null ? "no details" : e.getMessage()));
		}

		ReloginToParentWorkerTask loginTask = new ReloginToParentWorkerTask(caller, pin, listener);
		// Runs on the thread pool executor rather than the default serial executor, so it is not
		// queued behind other AsyncTasks.
		loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Tests whether the parent login information is still valid
	 *
	 */
	public class ReloginToParentWorkerTask extends ProgressDialogAsyncTask<Void, Void, Boolean> implements DialogInterface.OnCancelListener {
		
		private OnCheckPinListener mListener;
		/**
		 * The response that onPostExecute inspects. It is set to the offline login response when
		 * the offline branch gives up, to the relogin response on success, and stays null when a
		 * CommonError is caught before either is assigned.
		 */
		private ParserResponse mResponse;
		private String mPin;

		public ReloginToParentWorkerTask(MainActivity caller, String pin, OnCheckPinListener listener) {
			super(caller);
			mListener = listener;
			mPin = pin;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {

				// Offline mode first rebuilds a session from the saved user name and one-time
				// token. notf_71 or notf_73 aborts at once; otherwise the first notf_2 or notf_5
				// code fetches the profile. It becomes the parent profile only when it has at
				// least one user group, else the task returns false with the login response.
				if(mCaller.getNavigationManager().isOfflineMode()){
					boolean sessionFound = false;
					
					String userName = PlayoutSdkWrapper.getSavedUserName(mCaller);
					// Stores the saved user name under U_ID, the same parameter the forgotten-PIN
					// link reads.
					PlayoutSdk.getSrtlInterface().putParam(URLCreator.U_ID, userName);
					
					ParserResponse mLoginResponse  = PlayoutSdk.getSrtlInterface().loginV4(mCaller, userName, null, PlayoutSdkWrapper.getOneTimeToken(mCaller), PlayoutSdk.getSrtlInterface().getParam(URLCreator.LANG), true , true);
					if(containsResponse("notf_71", mLoginResponse.getResponses()) || containsResponse("notf_73", mLoginResponse.getResponses())){
						mResponse = mLoginResponse;
						return false;
					}
					ProfileV2ParserResponse mProfileResponse;          		         		
					String respCode;
					for(ResponseItem respItem: mLoginResponse.getResponses()){	  
						respCode = respItem.getCode();
						if(respCode.equals("notf_2") || respCode.equals("notf_5")){
							mProfileResponse = (ProfileV2ParserResponse) PlayoutSdk.getSrtlInterface().getProfileV2(mCaller, null);
							if (mProfileResponse.getProfile() != null && mProfileResponse.getProfile().getUserGroups() != null && mProfileResponse.getProfile().getUserGroups().size() > 0){
								PlayoutSdk.getSrtlInterface().setSelectedProfileParent(mProfileResponse.getProfile()); // we wish to enter the parent area without selecting a subprofile
								sessionFound = true;
							}
							// Stops after the first matching code, so the profile is fetched at
							// most once.
							break;                  		 	
						}
					}

					if(!sessionFound){
						mResponse = mLoginResponse;
						return false;
					}
				}

				// we have to login - save response object
				mResponse = PlayoutSdk.getSrtlInterface().relogin(mCaller, PlayoutSdk.getSrtlInterface().getParentProfileSuid(), mPin, true, false);
				
			} catch (CommonError e) {
				// A NetworkError shows the no-network PIN dialog, and any other CommonError goes
				// to ErrMessageHandler. Both return false, leaving mResponse as it was, possibly
				// null.
				if (e instanceof NetworkError){
					// handle network error
					NotificationManager.openSimpleDialogOK2Action(
							getResources().getString(R.string.missing_string_no_network_PIN_title),
							getString(R.string.missing_string_no_network_PIN_text),
							R.drawable.ico_new,
							getString(R.string.missing_string_no_network_PIN_btn),
							NotificationManager.ButtonAction.DISMISS);	
				}else{			
					ErrMessageHandler.handleCommonError(mCaller, e, mCaller.getResources());
				}

				return false;
			}
			return true;
		}

		
		/**
		 * Linear scan for an exact code match; an empty list gives false.
		 */
		private boolean containsResponse(String responseCode, ArrayList<ResponseItem> responses){
			for(ResponseItem respItem: responses){
				if(respItem.getCode().equals(responseCode)){
					return true;
				}
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			Logger.log(TAG, "onPostExecute = " +  result);
			// Failure handling runs only when a response was kept. err_1 and notf_73 each dismiss,
			// clear the persistent session and open the login dialog with the saved user name, and
			// notf_73 also shows the E109 message. A response holding both codes runs both blocks.
			if(!result && mResponse != null){
				if(containsResponse("err_1", mResponse.getResponses())){
					// user credentials are not valid any more, handle this and remove all data
					CheckPinDialogFragment.this.dismiss();		
					PlayoutSdk.getSrtlInterface().clearPersistentSession(getMainActivity());
					getMainActivity().getNavigationManager().openLoginDialog(PlayoutSdkWrapper.getSavedUserName(mCaller), false);
			
				}

				if(containsResponse("notf_73", mResponse.getResponses())){
					// user credentials are not valid any more, handle this and remove all data
					CheckPinDialogFragment.this.dismiss();
					PlayoutSdk.getSrtlInterface().clearPersistentSession(getMainActivity());
					getMainActivity().getNavigationManager().openLoginDialog(PlayoutSdkWrapper.getSavedUserName(mCaller), false);
    				
					NotificationManager.openSimpleDialogOK2Action(getString(R.string._E109_MBOX_TITL),
							getString(R.string._E109_MBOX_MSG), R.drawable.ico_new,
    						getString(R.string._E109_MBOX_BTN1), NotificationManager.ButtonAction.DISMISS);
				
				}
			}
						
			// On success mResponse is the relogin response, whose codes decide what happens next.
			if(result){
				handleResponses(mResponse.getResponses());					
			}
			super.onPostExecute(result);
		}
		
		/**
		 * Every code is checked in list order and several blocks can act on one response. notf_2
		 * or notf_5 dismisses and calls the listener, err_1 rewrites stored login data and shows a
		 * notification, err_16 shows the E045 dialog, and err_50 marks a wrong PIN while the
		 * dialog stays open.
		 */
		private void handleResponses(ArrayList<ResponseItem> mResponses){
			ResponseItem respItem;
			String respCode;
			for(int i = 0; i < mResponses.size(); i++){
				respItem = mResponses.get(i);
				respCode = respItem.getCode();
				Logger.log(TAG,"handleResponses code = " +respCode);
				if (respCode.equals("notf_2") || respCode.equals("notf_5")) {
					// success - call listener
					CheckPinDialogFragment.this.dismiss();
					if (mListener != null)
						mListener.onRelogin(mPin);
				}
				if (respCode.equals("err_1")) {
					// user credentials are not valid any more, handle this and remove all data
					CheckPinDialogFragment.this.dismiss();
					// The persisted sub-login data gets the selected parent profile's suid and is
					// saved back, so the stored session points at the parent profile.
					LoginSubprofileData subUserData = (LoginSubprofileData) PersistentDataController.returnPersistentObject(mCaller, SrtlInterface.PersistentDataControllerIds.PERSISTENT_LOGIN_SUB_DATA);	
					ProfileV2Item parentProfile = PlayoutSdk.getSrtlInterface().getSelectedProfileParent();    		
					subUserData.setSuid(parentProfile.getSuId());    		    		
					PersistentDataController.savePersistentObject(mCaller, SrtlInterface.PersistentDataControllerIds.PERSISTENT_LOGIN_SUB_DATA, subUserData);
					NotificationManager.showGeneralNotfication(respItem, getResources(), NotificationManager.ButtonAction.DO_NOTHING, NotificationManager.ButtonAction.DISMISS, NotificationManager.DismissAction.RESTORE_SESSION, null);
				}
				if (respCode.equals("err_33")) {
				}
				if (respCode.equals("notf_32")) {
				}
				if (respCode.equals("notf_59")) {
				}
				if (respCode.equals("err_16")) {
					NotificationManager.openSimpleDialogOK2Action(getResources().getString(R.string._E045_MBOX_TITL), 
							getResources().getString(R.string._E045_MBOX_MSG), R.drawable.ico_new, 
							getResources().getString(R.string._E045_MBOX_BTN1), NotificationManager.ButtonAction.DISMISS);
				}
				if (respCode.equals("err_50")) {
					// Wrong SUBPROFILE_LOGIN PIN
					showErrorMessageBox(getResources().getString(R.string._E003_LOGIN_FAIL));
				}
			}
		}
		
		
	}

}
