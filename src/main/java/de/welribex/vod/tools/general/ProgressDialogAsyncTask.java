package de.welribex.vod.tools.general;

import android.content.DialogInterface;
import android.os.AsyncTask;

import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.dialogs.WaitingDialogFragment;

public abstract class ProgressDialogAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
		implements WaitingDialogFragment.WaitingDialogOnCancelListener {

	protected MainActivity mCaller;

	public ProgressDialogAsyncTask(MainActivity caller) {
		super();
		this.mCaller = caller;
	}

	/**
	 * Shows the waiting dialog with this task as its cancel listener; onPostExecute hides it
	 * again.
	 */
	@Override
	protected void onPreExecute() {
		this.mCaller.showProgressDialog(this);
	}

	@Override
	protected void onPostExecute(Result result) {
		// mCaller is null when the dialog was cancelled first, so the hide is skipped.
		if (mCaller != null) {
			this.mCaller.hideProgressDialog(this);
		}
		// release the reference to the activity instance otherwise we
		// create a memory leak
		mCaller = null;
	}

	@Override
	public void setOnBackPressedCustomHandling() {
		// do nothing by default
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// cancel(true) interrupts the worker; onPostExecute then does not run, so the counter is
		// decremented here instead.
		cancel(true);

		if (mCaller != null) {
			this.mCaller.decAsyncTaskCounterOnCancel();
			// release the reference to the activity instance otherwise we
			// create a memory leak
			mCaller = null;
		}
	}
}
