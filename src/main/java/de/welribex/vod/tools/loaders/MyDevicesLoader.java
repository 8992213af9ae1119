/*
 * Requests the account's device list from the current SDK interface and stores the response in
 * mData; doInBackground returns true on success.
 */
package de.welribex.vod.tools.loaders;

import com.siemens.components.tools.error.CommonError;
import com.siemens.playoutsdk.GenericInterface;
import com.siemens.playoutsdk.PlayoutSdk;

import de.welribex.vod.WelribexApplication;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.dialogs.NewBaseDialogFragment;
import de.welribex.vod.tools.general.ErrMessageHandler;

public class MyDevicesLoader extends AsyncLoader<GenericInterface.MyDevicesResponseData> {

    public MyDevicesLoader(NewBaseDialogFragment fg, MainActivity activity) {
        super(fg, activity);
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        try {
            mData = PlayoutSdk.getCurrentInterface().myDevices(WelribexApplication.getGlobalAppContext());

            return true;
        } catch ( CommonError e) {
            ErrMessageHandler.handleCommonError(mActivity, e, mActivity.getResources());
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {

    }

    @Override
    public boolean isUpToDate() {
        return true;
    }
}
