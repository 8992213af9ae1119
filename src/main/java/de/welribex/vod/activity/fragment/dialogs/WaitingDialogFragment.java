/*
 * Shows an indeterminate progress spinner in a themed dialog that touches outside cannot close. An
 * optional listener is told of each cancel through onCancel, and a back press calls it first
 * through a separate hook.
 */
package de.welribex.vod.activity.fragment.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ProgressBar;

import de.welribex.vod.R;

public class WaitingDialogFragment extends DialogFragment {


	public static final String PROGRESS_DIALOG_TAG = "progresstag";
	private WaitingDialogOnCancelListener mOnCancelListener = null;

	/**
	 * The extra hook runs just before the back press cancels, so the listener can tell a
	 * back-press cancel from other cancels.
	 */
	public interface WaitingDialogOnCancelListener extends DialogInterface.OnCancelListener {
		void setOnBackPressedCustomHandling();
	}

    public void setOnCancelListener(WaitingDialogOnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressBar progress = new ProgressBar(getActivity());
		progress.setIndeterminate(true);

		Dialog dialog = new Dialog(getActivity(),
				R.style.Theme_WaitingDialog) {

			@Override
			public void onBackPressed() {
				if (mOnCancelListener != null) {
					mOnCancelListener.setOnBackPressedCustomHandling();
				}
				// The default back press cancels the dialog, which in turn reaches onCancel below,
				// so the listener sees both calls in that order.
				super.onBackPressed();
			}
		};

		dialog.setContentView(progress);
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (mOnCancelListener != null) {
			mOnCancelListener.onCancel(dialog);
		}
	}
}
