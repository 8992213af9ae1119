/*
 * Runs BaseLoader's load() as an AsyncTask on the shared thread pool, with a fresh inner task for
 * each load whose lifecycle steps forward to the loader's hooks. A progress dialog is shown
 * through the activity if showProgressDialog is set when the task starts, and it is hidden after
 * the task finishes. Cancelling that dialog cancels the task and decrements the activity's task
 * counter. After onPostExecute the loading callback runs, and if it returns false the result is
 * stored and the loader registers with the activity so repeatFinishCallback can deliver it later.
 */
package de.welribex.vod.tools.loaders;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.siemens.components.tools.general.Logger;

import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.dialogs.WaitingDialogFragment;

public abstract class AsyncLoader<T> extends BaseLoader<T> implements MainActivity.AsyncLoaderFinishCallback {


    /**
     * Task of the most recent load; replaced by each load call and read by
     * wasInterruptedByBackButton.
     */
    private AsyncLoaderTask mTask;

    private class AsyncLoaderTask extends AsyncTask<Void, Void, Boolean> implements WaitingDialogFragment.WaitingDialogOnCancelListener {

        /**
         * Snapshot of showProgressDialog from onPreExecute, so hiding the dialog or decrementing
         * the counter matches whether this task actually showed it.
         */
        private boolean progress;

        private boolean wasInterruptedByBackButton = false;


        public AsyncLoaderTask() {


        }

        @Override
        public void onCancel(DialogInterface dialog) {

            Logger.log("" + this, "onCancel");
            if(progress && mActivity != null){
                mActivity.decAsyncTaskCounterOnCancel();
            }
            AsyncLoader.this.onCancel(dialog);

            // Once cancelled, AsyncTask skips onPostExecute, so neither the dialog hiding nor the
            // loading callback below runs for this task.
            AsyncLoader.this.mTask.cancel(true);

        }

        @Override
        protected void onPreExecute() {
            Logger.log("" + this, "onPreExecute");
            super.onPreExecute();

            AsyncLoader.this.onPreExecute();

            // Changing showProgressDialog after this point does not affect a task that is already
            // running.
            progress = showProgressDialog;
            if(progress && mActivity != null){
                mActivity.showProgressDialog(this);
            }

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Logger.log("" + this, "doInBackground");
            return AsyncLoader.this.doInBackground(params);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            Logger.log("" + this, "onPostExecute");
            if(progress && mActivity != null){
                mActivity.hideProgressDialog(this);
            }


            AsyncLoader.this.onPostExecute(result);

            if (mCallback != null) {
                boolean resultOfCallback = mCallback.onLoadFinished(result);
                /**
                 * Wenn "false" zurückkommt, bedeutet das, dass der Callback
                 * zu diesem Zeitpunkt nicht angewendet werden konnte.
                 * In diesem Fall wird der Loader als FinishCallback bei der Activity registriert,
                 * damit der Callback später wiederholt werden kann.
                 */
                if(!resultOfCallback){
                    // Kept so repeatFinishCallback can replay the same result later.
                    doInBgResult = result;
                    mActivity.addAsyncLoaderFinishCallback(AsyncLoader.this);
                }
            }
        }

        @Override
        public void setOnBackPressedCustomHandling() {
            wasInterruptedByBackButton = true;
        }


    }

    public AsyncLoader(Fragment fg, MainActivity activity) {
        super(fg);
        this.mActivity = activity;
    }

    @Override
    protected void load(){
        this.mTask = new AsyncLoaderTask();
        // The thread-pool executor lets several loaders run at once instead of queuing them on
        // AsyncTask's serial default.
        this.mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    protected void hideProgressDialog(){
        showProgressDialog = false;
    }

    protected void showProgresssDialog(){
        showProgressDialog = true;
    }

    //----------------------------------------------------------------------------------------------
    protected boolean showProgressDialog = true;
    protected MainActivity mActivity;

    protected boolean doInBgResult = false;

    protected abstract Boolean doInBackground(final Void... params);
    protected abstract void onPostExecute(Boolean result);

    protected void onCancel(DialogInterface dialog){

    }

    protected void onPreExecute(){

    }

    //FOR CALLBACKS AND FINISHCALLBACKS

    @Override
    public void repeatFinishCallback() {
        // Replays the stored result to whichever callback is current at the time of the call.
        mCallback.onLoadFinished(doInBgResult);
    }


    /**
     * Returns false before the first load, when no task exists.
     */
    protected boolean wasInterruptedByBackButton(){
        if(mTask == null){
            return false;
        }

        return mTask.wasInterruptedByBackButton;
    }

}
