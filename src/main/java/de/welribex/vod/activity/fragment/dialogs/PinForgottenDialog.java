/*
 * Offers two choices: send a PIN reset for the e-mail stored under KEY_EMAIL in the arguments, or
 * go back to the PIN check. The layout, icon and title are supplied through fillArguments to
 * BaseDialogFragment. Both buttons dismiss this dialog and pass the same argument bundle on, so
 * the e-mail moves on to the next dialog.
 */
package de.welribex.vod.activity.fragment.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.siemens.components.tools.general.Logger;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.tools.general.ResendPinTask;

public class PinForgottenDialog extends BaseDialogFragment {

    public final static String TAG = "PinForgottenDialog";

	/**
	 * Must be present in the arguments; if it is missing, mEmail is null and that null is passed
	 * to the reset worker.
	 */
	public static final String KEY_EMAIL = "email";

    protected View mLoginView = null;
	private String mEmail;

	/**
     * Creates a new instance of a PinForgottenDialog
     *
     * @param activity Used to generate Data Strings. This Activity should have a 'getResources()' method to access Resources from its context
     * @param args Bundle with data that should be forwarded
     *
     * @return new PinForgottenDialog instance
     */
    public static PinForgottenDialog newInstance(MainActivity activity, Bundle args) {
    	PinForgottenDialog dialog = new PinForgottenDialog();

        fillArguments(args, R.layout.dialog_pin_forgotten, R.drawable.ico_pin, activity.getResources().getString(R.string.dialog_pin_forgotten_title));
        // The caller's bundle becomes the arguments itself, so later dialogs opened with
        // getArguments() see the same keys.
        dialog.setArguments(args);

    	return dialog;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(TAG, " onCreateView ");
        // The base class builds the view from the arguments; the buttons are looked up in the view
        // it returns.
        mLoginView = super.onCreateView(inflater, container, savedInstanceState);

		mEmail = getArguments().getString(KEY_EMAIL);
		mLoginView.findViewById(R.id.reset_pin_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Logger.log(TAG, " reset PIN request sent ");
				// Fire-and-forget: a null callback means the result is not observed, and false
				// selects the PIN variant rather than the password one.
				ResendPinTask.startResetPWWorker(getMainActivity(), mEmail, null, false);

				// The confirmation opens immediately, without waiting for the request to finish.
				getMainActivity().getNavigationManager().openPinForgottenConfirmDialog(getArguments());
			}
		});

        mLoginView.findViewById(R.id.back_to_check_pin_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                getMainActivity().getNavigationManager().openCheckPinDialog(getArguments());
            }
        });

		return mLoginView;
    }

    @Override
    public String getDialogTag() {
        return TAG;
    }


	@Override
	public void onDataUpdated() {
	}
}
