/*
 * Main screen used in offline mode: it reuses the service category screen and adds a top bar
 * logout button that leads back online. A click does nothing unless
 * FragmentNavigationManager.isOnline is true. Otherwise a confirmation dialog opens, its positive
 * button opens a PIN dialog, and a PIN that checkPin accepts ends offline mode by recreating the
 * activity. The button is set up again after view creation, on resume and on data updates, and the
 * download counter is hidden each time.
 */
package de.welribex.vod.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.siemens.components.tools.general.Logger;
import com.siemens.components.tools.persistence.PersistentDataController;
import com.siemens.playoutsdk.SrtlInterface;

import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.dialogs.CheckPinDialogFragment;
import de.welribex.vod.activity.fragment.dialogs.SimpleDialogFragment;
import de.welribex.vod.tools.managers.NotificationManager;

import java.io.Serializable;

/**
 * OfflineModeFragment is the fragment of the main screen on offline use
 * We use this fragment which is extended from ServiceCategoryFragment.
 *
 */
public class OfflineModeFragment extends ServiceCategoryFragment {

	public static final String TAG = "FRAGMENT_OFFLINE_MODE";

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    	View v = super.onCreateView(inflater, container, savedInstanceState);
        Logger.log(TAG, "onCreateView " + this);
        setupLogoutButton();
        return v;
    }

    /**
     * Looks up the views in the activity, not in this fragment's view; each one that is absent is
     * skipped.
     */
    private void setupLogoutButton() {
		MainActivity mainActivity = getMainActivity();
    	View logoutBtn = mainActivity.findViewById(R.id.topbar_logout);
		if (logoutBtn != null) {
			logoutBtn.setVisibility(View.VISIBLE);
			logoutBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					// Leaving offline mode is only offered while online; otherwise the click is
					// ignored.
					if (FragmentNavigationManager.isOnline(getActivity())) {
						openOfflineLeavePopup();
					}
				}
			});
		}
		View counter = mainActivity.findViewById(R.id.topbar_download_counter);
		if (counter != null) {
			counter.setVisibility(View.GONE);
		}

    }

    @Override
	public void onResume() {
		Log.d(TAG, " onResume ..");
		super.onResume();
		setupLogoutButton();
	}

	@Override
    public void onDataUpdated() {
		Log.d(TAG, "onDataUpdated..");
        super.onDataUpdated();
        setupLogoutButton(); // the offline top bar just installed the normal logout
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Builds the argument bundle that the simple dialog reads; the click listener must be
     * Serializable to go into the bundle.
     */
    private void openOfflineLeavePopup() {
		Bundle bundle = new Bundle();
		bundle.putInt("lar", R.layout.simple_dialog);
		bundle.putInt("ici", R.drawable.ico_new);
		bundle.putString("het", getResources().getString(R.string.offline_title_popup));
		bundle.putString("pbt", getResources().getString(R.string.offline_popup_positive_button));
		bundle.putString("nbt", getResources().getString(R.string.offline_popup_negative_button));
		String message = getString(R.string.offline_popup_message);

		bundle.putString("met", message);
		bundle.putSerializable("cll", new OfflineDialogClickListener());

		NotificationManager.openSimpleDialog(bundle);
	}

	/**
	 * Compares the PIN stored under the persistent user PIN id with the given one; a stored PIN
	 * that differs returns false.
	 */
	public static boolean checkPin(Context contex, String pin) {
		boolean result = true;
		String persistentPin =  (String) PersistentDataController.returnPersistentObject(contex, SrtlInterface.PersistentDataControllerIds.PERSISTENT_USER_PIN);

		if (persistentPin == null) {
			Logger.log(TAG, " check PIN cannot continue.., PIN not stored as persistent object!!! ");
		} else {
			if (persistentPin != null && persistentPin.equals( pin ) ) {
				Logger.log(TAG, " /// check PIN OK. ");

			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * The positive button closes this dialog and opens the PIN dialog; the negative button only
	 * closes it.
	 */
	class OfflineDialogClickListener implements SimpleDialogFragment.SimpleDialogListener, Serializable {
		private static final long serialVersionUID = 1399875295313084293L;
		@Override
		public void onDialogPositiveClick(DialogFragment dialog) {

	        dialog.dismiss();

	        Logger.log(TAG, " open check PIN dialog ");

	        CheckPinDialogFragment.OnCheckPinListener pinCheckListener = new CheckPinDialogFragment.OnCheckPinListener() {
				private static final long serialVersionUID = 6119276857001804147L;

				@Override
				public void onRelogin(String resultPin) {
					// Only a PIN accepted by checkPin ends offline mode; any other PIN leaves
					// everything as it is.
					boolean result = OfflineModeFragment.checkPin(getMainActivity(), resultPin);
					if (result) {
						finishOffline();
					}
				}
			};
			getMainActivity().getNavigationManager().openCheckPinDialog(true, pinCheckListener);
		}

		@Override
		public void onDialogNegativeClick(DialogFragment dialog) {
	        dialog.dismiss();
	    }
	}

	/**
	 * Detaches the logout click handler and the key handler, switches the activity out of offline
	 * mode, closes this fragment and drops its navigation manager, then recreate rebuilds the
	 * activity in the new mode.
	 */
	private void finishOffline() {
		Log.d(TAG, " Finish ** Offline *** ");
		MainActivity mainAct = getMainActivity();
		View logoutBtn = mainAct.findViewById(R.id.topbar_logout);
		logoutBtn.setOnClickListener(null);

		mKeyHandler = null;
		mainAct.setOfflineMode(false);
		closeFragment();
		mNavigationManager = null;
		mainAct.recreate();
	}
}
