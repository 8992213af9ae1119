/*
 * Loads the asset list of a service category on a background task and turns it into an
 * AssetListData. The constructors collect the category id, the preset filter and sorting, and the
 * name, sortings and icon URL of the referenced category. loadData sends one asset-list request
 * with filter and sort tags and copies its filters, sortings and names into mData. It then sends
 * one request per content band in the response, each sorted by its entry in
 * mRequestedSortingsForCBs. After the task ends, contentType picks which notification-bar section
 * is rebuilt, and reloadData or setReloadNeeded make the next read fetch again.
 */
package de.welribex.vod.tools.loaders;

import android.text.SpannableStringBuilder;

import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.error.InternThrowError;
import com.siemens.components.tools.error.NetworkError;
import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.MTag;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.BaseFilter;
import com.siemens.playoutsdk.datamodel.ContentBand;
import com.siemens.playoutsdk.datamodel.ContentBandForGetAssets;
import com.siemens.playoutsdk.datamodel.ServiceItem;
import com.siemens.playoutsdk.datamodel.filters.SortingCriterion;
import com.siemens.playoutsdk.datamodel.xml.AssetList;
import com.siemens.playoutsdk.datamodel.xml.AssetListsParserResponse;

import de.welribex.vod.WelribexApplication;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.BaseFragment;
import de.welribex.vod.activity.fragment.ServiceCategoryFragment;
import de.welribex.vod.datamodel.AssetListData;
import de.welribex.vod.tools.contentband.Band;
import de.welribex.vod.tools.general.ErrMessageHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class AssetListLoader extends AsyncLoader<AssetListData> {

    /**
     * Category id sent with the asset-list request and returned by getScId.
     */
    protected String mScId;
    protected BaseFilter mRequestedBaseFilter;
    protected SortingCriterion mRequestedSorting;
    /**
     * The target name, sortings and icon URL are filled only when the item's guid parses to a
     * non-zero id found among the navigation manager's service categories; otherwise they stay
     * null.
     */
    protected String mNameOfTarget;
    /**
     * Fallback sortings, used by loadData only when the asset-list response brings none.
     */
    public ArrayList<SortingCriterion> mSortingsOfTarget;

    protected String mImageUrlOfTarget;

    protected String nameOfRequestor;


    protected Band.TileRemoveListener bandOnRemoveListener = null;

    /**
     * One-shot stale flag: set by setReloadNeeded and cleared by the first isUpToDate call that
     * sees it.
     */
    protected boolean mReloadNeeded = false;

    /**
     * Sort per content band, keyed by band id; callers fill it through getRequestedSortingsForCBs,
     * and a band with no entry is requested without a sort tag.
     */
    protected HashMap<String, SortingCriterion> mRequestedSortingsForCBs;
    protected SpannableStringBuilder mSorryString;


    /**
     * Every other constructor chains to this one, so the band sorting map always exists.
     */
    protected AssetListLoader(BaseFragment fg, MainActivity activity) {
        super(fg, activity);
        mData = null;
        mRequestedSortingsForCBs = new HashMap<>();
    }

    public AssetListLoader(BaseFragment fg, MainActivity activity, String scId, BaseFilter aBaseFilter, SortingCriterion sortingCriterion) {
        this(fg, activity);
        mScId = scId;
        mRequestedBaseFilter = aBaseFilter;
        mRequestedSorting = sortingCriterion;
    }

    /**
     * contentType selects the notification-bar section rebuilt in onPostExecute; loaders built
     * without it keep 0, which matches no case there.
     */
    public AssetListLoader(ServiceCategoryFragment fg, MainActivity activity, ServiceItem sourceScItem, int contentType) {
        this(fg, activity, sourceScItem);
        this.contentType = contentType;
    }

    public AssetListLoader(ServiceCategoryFragment fg, MainActivity activity, ServiceItem sourceScItem) {
        // The same guid is both the request id and the key for the target lookup; getPresetSorting
        // must be static because its result is computed as a this(...) argument, before the
        // instance exists.
        this(fg, activity, sourceScItem.getScGuid(), sourceScItem.getPresetBaseFilter(), getPresetSorting(activity, sourceScItem));

        initNameOfRequestor(sourceScItem);

        // Example: guid "0" skips the lookup, while guid "42" reads category 42 from the
        // navigation manager.
        int targetSCId = Integer.parseInt(sourceScItem.getScGuid());

        if (targetSCId != 0) {
            //this item belongs to another service categorie
            //we need to get important details of this targetItem but its not child
            ServiceItem targetScItem = activity.getNavigationManager().getServiceCategories().get(targetSCId);

            if (targetScItem != null) {
                mNameOfTarget = targetScItem.getName();
                mSortingsOfTarget = targetScItem.getSortingCriteria();
                if (targetScItem.getIcon() != null){
                    mImageUrlOfTarget = targetScItem.getIcon().get_url();
                }
            }
        }
    }

    //name of requestor needed to display the correct name in the context menu
    //the preset base filter's name takes precedence over the item name
    protected void initNameOfRequestor(ServiceItem sourceScItem) {
        nameOfRequestor = sourceScItem.getName();
        BaseFilter pbf = sourceScItem.getPresetBaseFilter();
        if (pbf != null) {
            String pbfName = pbf.getMyName();
            // A null or empty filter name keeps the item's own name.
            if (pbfName != null && !pbfName.isEmpty())
                nameOfRequestor = pbfName;
        }

    }

    /**
     * Resolves the sort in order of precedence: the item's preset, then the target category's
     * preset, then the target's first sorting criterion, else null. Example: an item with no
     * preset whose target has no preset but sortings [A, B] yields A.
     */
    private static SortingCriterion getPresetSorting(MainActivity activity, ServiceItem sourceScItem) {

        SortingCriterion mSC = null;
        SortingCriterion mSC1 = sourceScItem.getPresetSorting();
        if (mSC1 != null) {
            //this item has a preset sorting criterion
            mSC = mSC1;
        } else {
            //this item has no preset sorting criterion
            //it belongs to another service categorie and we need to get important details of this target
            int targetSCId = Integer.parseInt(sourceScItem.getScGuid());

            if (targetSCId != 0) {

                ServiceItem targetServiceItem = activity.getNavigationManager().getServiceCategories().get(targetSCId);
                if (targetServiceItem != null) {
                    mSC1 = targetServiceItem.getPresetSorting();
                    if (mSC1 != null) {
                        mSC = mSC1;
                    } else { //this target also has no preset sorting criterion
                        ArrayList<SortingCriterion> mSCs = targetServiceItem.getSortingCriteria();
                        if (mSCs != null && !mSCs.isEmpty())
                            mSC = mSCs.get(0);
                    }
                }
            }
        }
        return mSC;
    }


    private void loadData() throws NetworkError, InternThrowError {
        try {
            mData = new AssetListData();
            // The filter argument is null when there is no preset filter, and the sort tag is null
            // when no sorting was resolved.
            AssetListsParserResponse response = PlayoutSdk.getSrtlInterface().getAssetList(
                    WelribexApplication.getGlobalAppContext(),
                    mScId,
                    getFilterReq(),
                    getSortReq(mRequestedSorting));

            mData.setAssetList(response);

            // Filters and sortings are read from the response data cast to AssetList.
            mData.setFilters(((AssetList) response.getData()).getFilters());
            mData.setSortings(((AssetList) response.getData()).getSortingCriteria());

            //also load the sortings for the target if the SC didnt provide sortings
            if (mData.getSortings() == null || mData.getSortings().size() == 0) {
                // This fallback is itself null when no target category was found.
                mData.setSortings(mSortingsOfTarget);
            }

            mData.setRequestedFilter(mRequestedBaseFilter);
            mData.setRequestedSorting(mRequestedSorting);

            mData.setNameOfTarget(mNameOfTarget);
            mData.setImageUrlOftarget(mImageUrlOfTarget);

            mData.setNameOfRequestor(nameOfRequestor);


            // Bands are fetched one after another on this background thread, and contentBands
            // keeps the order of the response's band list.
            ArrayList<ContentBandForGetAssets> cbList = response.getContentBandList();
            if (cbList != null) {

                // One API call per content band.
                ArrayList<ContentBand> contentBands = new ArrayList<>();
                for (ContentBandForGetAssets cbfga : cbList) {
                    String cbId = cbfga.getId();
                    SortingCriterion sortCrit = this.getSortingCriterionForCBId(cbId);

                    //The Tag with the SortingCriterion for this request
                    //Attention: This should be the SortingCriterion which is currently selected in the Band
                    MTag sortCritTag = getSortReq(sortCrit);
                    // Band requests carry no filter, only the band's own sort tag.
                    AssetListsParserResponse band = PlayoutSdk.getSrtlInterface().getContentBand(WelribexApplication.getGlobalAppContext(), cbId, null, sortCritTag);
                    contentBands.add((ContentBand) band.getData());
                }

                mData.setContentBands(contentBands);
            }
        } catch (NullPointerException e) {
            // A NullPointerException in any step above is only logged; it never reaches
            // doInBackground's CommonError handler.
            Logger.d("AssetListLoader", "loadData() mData becomes NULL within this method!! " + e.getMessage());
        }
    }


    private SortingCriterion getSortingCriterionForCBId(String cbId) {
        if (mRequestedSortingsForCBs == null) return null;
        return mRequestedSortingsForCBs.get(cbId);
    }


    /**
     * Returns null for a null criterion, which requests no sorting.
     */
    private MTag getSortReq(SortingCriterion sortCrit) {
        MTag requestedSortingTag = null;
        if (sortCrit != null) {
            requestedSortingTag = sortCrit.generateMTag();
        }
        return requestedSortingTag;
    }


    /**
     * Returns either null or a one-element list, never an empty list.
     */
    private ArrayList<MTag> getFilterReq() {

        ArrayList<MTag> requestedFiltersTags = null;

        if (this.mRequestedBaseFilter != null) {
            requestedFiltersTags = new ArrayList<>();
            requestedFiltersTags.add(this.mRequestedBaseFilter.generateMTag());
        }

        return requestedFiltersTags;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // loadData's NetworkError and InternThrowError are both caught here, so both must be
        // CommonError subclasses.
        try {
            loadData();
        } catch (CommonError e) {
            // The flag is set by the running task when the back button cancels its waiting dialog.
            if (wasInterruptedByBackButton()) {
                //Die Activity wird verlassen. Es muss kein Dialog angezeigt werden.
                return false;
            }
            ErrMessageHandler.handleCommonError(mActivity, e, mActivity.getResources());
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the UI thread before the loading callback is invoked; the result is not checked,
        // so the section is rebuilt even after a failed load.
        switch (contentType) {
            case 1:
                mActivity.getNotifbar().initWatchlist();
                break;
            case 2:
                mActivity.getNotifbar().initBlacklist();
                break;
            case 3:
                mActivity.getNotifbar().initChildPreview();
                break;
            case 4:
                mActivity.getNotifbar().initDownloads();
                break;
            case 5:
                mActivity.getNotifbar().initFavorites();
                break;
        }
    }


    public void setReloadNeeded(boolean reload) {
        mReloadNeeded = reload;
    }


    /**
     * Example: after setReloadNeeded(true), the first call returns false and clears the flag,
     * which makes BaseLoader.getData() start a reload; the next call returns true.
     */
    @Override
    public boolean isUpToDate() {
        if (mReloadNeeded) {
            mReloadNeeded = false;
            return false;
        } else {
            return true;
        }
    }


    public String getScId() {
        return mScId;
    }

    public Band.TileRemoveListener getBandOnRemoveListener() {
        return bandOnRemoveListener;
    }


    /**
     * The new sorting must be stored before reLoad, because the reload reads mRequestedSorting
     * when it builds the sort tag.
     */
    public void reloadData(SortingCriterion requestedSorting) {
        mRequestedSorting = requestedSorting;
        reLoad();
    }

    private int contentType;

    public HashMap<String, SortingCriterion> getRequestedSortingsForCBs() {
        return this.mRequestedSortingsForCBs;
    }

    public SpannableStringBuilder getSorryString() {
        return this.mSorryString;
    }
}
