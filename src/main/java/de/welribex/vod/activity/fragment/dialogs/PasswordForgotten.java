/*
 * Collects an e-mail address and sends a PIN or password reset request for it through
 * ResendPinTask.startResetPWWorker. onCreateView inflates the content into mView, wires focus
 * coloring and the send button, and then lets the base class wrap the content. For a user who was
 * anonymous at construction, the dialog stays open with the send button disabled until
 * AnonymousCallback reports success or an error. For a logged-in user, the dialog closes before
 * the request starts. mAnonymous and mIsPasswordForgot survive recreation through the saved state.
 * Closing the dialog by any path can reopen the login dialog.
 */
package de.welribex.vod.activity.fragment.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.error.NetworkError;
import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.ResponseItem;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.topbar.TopbarHelper;
import de.welribex.vod.tools.general.ErrMessageHandler;
import de.welribex.vod.tools.general.ResendPinTask;
import de.welribex.vod.tools.managers.NotificationManager;
import de.welribex.vod.uiHelpers.SrtlTextView;

/** 
 * Dialog that asks for the user's e-mail address and requests a new PIN or password for it.
 */
public class PasswordForgotten extends NewBaseDialogFragment {
	public static final String TAG = "PasswordForgotten";

	/**
	 * Prefills the input and is passed to the login dialog on close; it is null after recreation.
	 */
	private String mEmail;
	private MainActivity mActivity;
	/**
	 * Selects the password or PIN title and is forwarded to the reset worker and the thank-you
	 * dialog.
	 */
	boolean mIsPasswordForgot = false;
	/**
	 * Not saved, so after recreation it falls back to true.
	 */
	boolean mOpenLoginOnClose = true;
	/**
	 * Sampled once at construction, so a later change of login state is not seen by this instance.
	 */
	boolean mAnonymous = false;
	/**
	 * Disabled while an anonymous request is running, to prevent duplicate sends until the
	 * callback re-enables it.
	 */
	private Button mSendBtn; 

	/**
	 * The empty constructor lets the system recreate the fragment; after recreation mEmail is null,
	 * mActivity is taken from the attached activity, mAnonymous and mIsPasswordForgot are restored
	 * from the saved state and mOpenLoginOnClose falls back to its default.
	 */
	public PasswordForgotten(){}
	
	@SuppressLint("ValidFragment")
	public PasswordForgotten(MainActivity activity, String email, boolean isPasswordForgot, boolean openLoginOnClose){
		mEmail = email;
		mActivity = activity;
		mIsPasswordForgot = isPasswordForgot;
		mOpenLoginOnClose = openLoginOnClose;

		mAnonymous = !PlayoutSdk.getSrtlInterface().isLoggedIn();
	}
	
	public static PasswordForgotten newInstance(MainActivity activity, String email, boolean isPasswordForgot, boolean openLoginOnClose){
		return new PasswordForgotten(activity, email, isPasswordForgot, openLoginOnClose);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateView");
		if (mActivity == null) {
			mActivity = getMainActivity();
		}
		// The key check keeps the constructor values when the fragment is created fresh rather
		// than restored.
		if (savedInstanceState != null && savedInstanceState.containsKey("mAnonymous")) {
			mAnonymous = savedInstanceState.getBoolean("mAnonymous");
			mIsPasswordForgot = savedInstanceState.getBoolean("mIsPasswordForgot");
		}
		// mView must be inflated before super.onCreateView, which wraps or returns it.
		mView = inflater.inflate(R.layout.dialog_password_forgotten, container, false);
		// apply font on title
		SrtlTextView titleText = (SrtlTextView) mView.findViewById(R.id.title_text);
		// The title view is optional in the layout, so it is only filled when present.
		if(titleText != null)
		{
			titleText.setText(getTitle());
		}
		final EditText emailET = (EditText) mView.findViewById(R.id.email_edittext);

		if (mEmail != null && mEmail.length() > 0) {
			emailET.setText(mEmail);
		}

		emailET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(emailET.hasFocus()) {
                	makeEditTextBlueOrNot(getResources(), emailET, true);
                } else {
                	makeEditTextBlueOrNot(getResources(),emailET, false);
                }
            }
        });

		mSendBtn = (Button) mView.findViewById(R.id.pwd_forgot_send_btn);
		mSendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When a warning with wrong PW or too many wrong tries was shown it is now removed.
				mView.findViewById(R.id.wrong_forgot_pw_text).setVisibility(View.GONE);
				// Clears any red border from a previous attempt before validating again.
				makeEditTextRedOrNot(getResources(), emailET, false);
				String uId = emailET.getText().toString();

				// An empty input shows the E001 message and turns the border red; no request is
				// sent.
				if (uId == null || uId.length() == 0) {
					showErrorMessageBox(getString(R.string._E001_LOGIN_FAIL));
					makeEditTextRedOrNot(getResources(), emailET, true);
				} else {
					if (!isValidEmail(uId)) {
						showWarningEmailIsNotValid(emailET);
					} else {
						// send reset request to server
						// anonymous users wait for the result, logged in users close the dialog right away
						if(mAnonymous) {
							ResendPinTask.startResetPWWorker(mActivity, uId, new AnonymousCallback(uId), mIsPasswordForgot);
							mSendBtn.setEnabled(false);
						} else {
							// The dialog is dismissed first, and the null callback means no result
							// is handled here.
							dismiss();
							ResendPinTask.startResetPWWorker(mActivity, uId, null, mIsPasswordForgot);
						}
					}
				}
			}
		});
		
		// Returns the base class result, which is the wrapped dialog or mView itself.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys match the ones restored in onCreateView.
		outState.putBoolean("mAnonymous", mAnonymous);
		outState.putBoolean("mIsPasswordForgot", mIsPasswordForgot);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The helper is created only for what its constructor does; the instance is not kept.
		new TopbarHelper(getMainActivity());
	}
	
	/**
	 * Shows an inline error and a red border. The added watcher switches the border to blue on the
	 * next edit. The flag stops a nested beforeTextChanged during the recoloring from recoloring
	 * again.
	 */
	public void showWarningEmailIsNotValid(final EditText emailET) {
		emailET.setError(getResources().getString(R.string._E091_INP_ERR));
		emailET.addTextChangedListener(new TextWatcher() {
			boolean flag;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if(!flag) {
					flag = true;
					makeEditTextBlueOrNot(getResources(), emailET, true);
					flag = false;
				}
			}
			@Override
			public void afterTextChanged(Editable s) { }
		});
		makeEditTextRedOrNot(getResources(), emailET, true);
		
	}
	
	public boolean isValidEmail( CharSequence emailString) {
		if (emailString == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(emailString).matches();
		}
	}
	

	@Override
	protected String getTitle() {
		return mIsPasswordForgot ? getString(R.string.pwd_forgotten_title) : getString(R.string.pin_forgotten_title);
	}

	@Override
	protected int getIcon() {
		return R.drawable.ico_pin;
	}

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	protected boolean shouldFinishActivityFromSplash() {
		// This dialog never finishes the activity from the splash screen.
		return false;
	}

	@Override
	public void onDataUpdated() {
	}

	/**
	 * Always returns true, so the base class never runs its own dismiss. The login dialog receives
	 * the constructor e-mail, not the typed text.
	 */
	@Override
	protected boolean handleDialogClose() {
		dismiss();
		if(mOpenLoginOnClose) {
			getMainActivity().getNavigationManager().openLoginDialog(mEmail, false);
		}
		return true;
	}
	
	/**
	 * Shows the given error message in the dialog's warning text
	 */
	private void showErrorMessageBox(String errMsg) {
		((TextView) mView.findViewById(R.id.wrong_forgot_pw_text)).setVisibility(View.VISIBLE);
		((TextView) mView.findViewById(R.id.wrong_forgot_pw_text)).setText(errMsg);
	}

	/**
	 * Callback class to handle the procedures after a reset password request
	 */
	class AnonymousCallback implements ResendPinTask.Callback {
		/**
		 * The typed address, passed to the thank-you dialog on success.
		 */
		private String mUserId;
		public AnonymousCallback(String uId)
		{
			this.mUserId = uId;
		}
		@Override
		public void onSuccess() {
			// Closes this dialog first and then opens the thank-you screen for the same mode.
			dismiss();
			mActivity.getNavigationManager().openThankYouDialog(mIsPasswordForgot, mUserId);
		}
		@Override
		public void onError(ResponseItem response) {
			// Re-enables sending so the user can try again after a server-side error.
			mSendBtn.setEnabled(true);
			// only too many reset requests and unknown user are shown
			if(response.getCode().equals("err_91"))
			{
				ResendPinTask.showTooManyResetOperations(mActivity);
			}
			else if(response.getCode().equals("err_3"))
			{
				ResendPinTask.showUnknownUser(mActivity);
			}
		}
		@Override
		public void onError(CommonError e) {
			mSendBtn.setEnabled(true);
			// A network error in password mode gets its own dialog; all other errors use the
			// generic handler.
			if(mIsPasswordForgot && e instanceof NetworkError)
			{
				// Special Error Message
				NotificationManager.openSimpleDialogOK2Action(
						mActivity.getResources().getString(R.string.missing_string_no_network_PIN_forgot_title),
						mActivity.getString(R.string.missing_string_no_network_PIN_forgot_text),
						R.drawable.ico_new,
						mActivity.getString(R.string.missing_string_no_network_PIN_forgot_btn),
						NotificationManager.ButtonAction.DISMISS);
			}
			else
			{
				// generic error handling
				ErrMessageHandler.handleCommonError(mActivity, e, mActivity.getResources());
			}
		}
	}

}
