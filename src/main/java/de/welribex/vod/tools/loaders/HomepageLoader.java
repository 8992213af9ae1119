/*
 * Loads the home page. In the background it first fetches the service category list, passing new
 * categories to the navigation manager when the response says so. It then resolves the service
 * category id for the current user group, and only after that runs the parent asset-list load.
 * Afterwards it builds the top bar and initialises the notification bar section chosen by the type
 * given at construction.
 */
package de.welribex.vod.tools.loaders;

import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.error.InternThrowError;
import com.siemens.components.tools.error.NetworkError;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.ServiceItem;

import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.BaseFragment;
import de.welribex.vod.activity.fragment.ServiceCategoryFragment;
import de.welribex.vod.activity.topbar.TopbarHelper;
import de.welribex.vod.tools.general.ErrMessageHandler;
import de.welribex.vod.tools.managers.DataLoadingManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class HomepageLoader extends AssetListLoader implements DataLoadingManager.onLoadUpCallback {

    public static final String TAG = "HomepageLoader";
    /**
     * One of the ServiceCategoryFragment TYPE_ constants; any other value leaves the notification
     * bar untouched.
     */
    private int mType;
    ArrayList<ResponseItem> responses_sup;
    LinkedHashMap<Integer, ServiceItem> serviceCategories;

    public HomepageLoader(BaseFragment fg, MainActivity activity, final int type) {
        super(fg, activity);
        mType = type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Cleared before each run so stale responses from an earlier run are not seen.
        responses_sup = null;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        try {
            loadGetSCList();
        } catch (CommonError e) {
            ErrMessageHandler.handleCommonError(mActivity, e, mActivity.getResources());
            return false;
        }

        // A missing id is reported as a network error and the parent load is skipped.
        mScId = FragmentNavigationManager.getSCIDForCurrentUserGroup();
        if (mScId == null) {
            NetworkError e = new NetworkError("Currupted data");
            ErrMessageHandler.handleCommonError(mActivity, e, mActivity.getResources());
            return false;
        }
        return super.doInBackground(params);
    }

    private void loadGetSCList() throws NetworkError, InternThrowError {

        responses_sup = PlayoutSdk.getSrtlInterface().getScList(mActivity, 0).getResponses();

        for (ResponseItem r : responses_sup) {
            // service categories are only updated for a 'notf_24' response
            if (!r.getCode().equals("notf_3") && r.getCode().equals("notf_24")) {
                serviceCategories = PlayoutSdk.getSrtlInterface().getServiceCategories();
                mActivity.getNavigationManager().setServiceCategories(serviceCategories);
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (mActivity != null) {
            // Built for its effects on the activity; the instance is not kept.
            new TopbarHelper(mActivity);
        }

        // Runs whatever the load result was.
        switch (mType) {
            case ServiceCategoryFragment.TYPE_WHITELIST:
                mActivity.getNotifbar().initWatchlist();
                break;
            case ServiceCategoryFragment.TYPE_BLACKLIST:
                mActivity.getNotifbar().initBlacklist();
                break;
            case ServiceCategoryFragment.TYPE_CHILD_PREVIEW:
                mActivity.getNotifbar().initChildPreview();
                break;
            case ServiceCategoryFragment.TYPE_DOWNLOADS:
                mActivity.getNotifbar().initDownloads();
                break;
            case ServiceCategoryFragment.TYPE_FAVORITES:
                mActivity.getNotifbar().initFavorites();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadFinished(boolean result) {
        // When the navigation manager is inactive, WAITING_ACTION_INIT_MAIN is queued for it to run later.
        if (!mActivity.getNavigationManager().isActive()) {
            mActivity.getNavigationManager().addWaitingAction(FragmentNavigationManager.WAITING_ACTION_INIT_MAIN);
        }
    }
}
