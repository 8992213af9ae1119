package de.welribex.vod.activity.fragment.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.siemens.components.tools.general.Logger;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;

public class PinForgottenConfirmDialog extends BaseDialogFragment {

	public final static String TAG = "PinForgottenConfirmDialog";

	protected View mLoginView = null;

	/**
	 * Creates a new instance of a PinForgottenConfirmDialog
	 *
	 * @param activity Used to generate Data Strings. This Activity should have a 'getResources()' method to access Resources from its context
	 * @param args Bundle with data that should be forwarded
	 *
	 * @return new PinForgottenConfirmDialog instance
	 */
	public static PinForgottenConfirmDialog newInstance(MainActivity activity, Bundle args) {
		PinForgottenConfirmDialog dialog = new PinForgottenConfirmDialog();

		// fillArguments writes layout, icon and title into the caller's Bundle, which is then used
		// directly as this fragment's arguments.
		fillArguments(args, R.layout.dialog_pin_forgotten_confirmed, R.drawable.ico_pin, activity.getResources().getString(R.string.dialog_pin_forgotten_title));
		dialog.setArguments(args);

		return dialog;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.log(TAG, " onCreateView ");
		mLoginView = super.onCreateView(inflater, container, savedInstanceState);

		// The same arguments go on to the check-PIN dialog, so the data in them is kept across the
		// flow.
		mLoginView.findViewById(R.id.reset_pin_btn).setOnClickListener(new View.OnClickListener() {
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
