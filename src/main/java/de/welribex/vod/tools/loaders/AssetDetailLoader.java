/*
 * Loads the detail data of a VOD asset in the background through the playout SDK and assembles it
 * into mData for the detail screens. doInBackground calls callService, which fetches one asset,
 * reacts to the response codes and then branches on the asset type. For shows, seasons and
 * episodes it calls itself again for each season, so one load can issue many requests that share
 * mAssetId, mTempData, the name queues and mData. The static helpers fetch details or
 * recommendations without touching loader state. setShouldBeReloaded and isUpToDate together
 * decide when a finished load must run again.
 */
package de.welribex.vod.tools.loaders;

import android.text.TextUtils;
import android.util.Log;

import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.error.InternThrowError;
import com.siemens.components.tools.error.NetworkError;
import com.siemens.components.tools.general.Logger;
import com.siemens.components.tools.persistence.PersistentDataController;
import com.siemens.playoutsdk.GenericInterface;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.SrtlInterface;
import com.siemens.playoutsdk.datamodel.LoginSubprofileData;
import com.siemens.playoutsdk.datamodel.ParamItem;
import com.siemens.playoutsdk.datamodel.ProfileV2Item;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.vod.EpisodeItem;
import com.siemens.playoutsdk.datamodel.vod.RecommendationItem;
import com.siemens.playoutsdk.datamodel.vod.SeasonItem;
import com.siemens.playoutsdk.datamodel.vod.VideoItem;
import com.siemens.playoutsdk.datamodel.xml.GetAssetDetailsData;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
import com.siemens.playoutsdk.datamodel.xml.RecommendationParserResponse;

import de.welribex.vod.WelribexApplication;
import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.AssetDetailContainerFragment;
import de.welribex.vod.activity.fragment.AssetDetailFragment;
import de.welribex.vod.activity.fragment.BaseFragment;
import de.welribex.vod.tools.general.ErrMessageHandler;
import de.welribex.vod.tools.managers.NotificationManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * Each nested callService overwrites the per-request fields, so a branch that needs a value after
 * a nested call must keep it elsewhere first, as mEpisodeId and mClickedSeasonData do.
 */
public class AssetDetailLoader extends AsyncLoader<GetAssetDetailsData> {

    /**
     * Reassigned to each season id while seasons load. After a show load it holds the last
     * season's id, and after an episode search it is set back to the episode id only when the
     * fragment is an AssetDetailContainerFragment.
     */
    protected String mAssetId;

    /**
     * Raw response of the most recent request, replaced by every nested call.
     */
    private ParserResponse mResponse;
    private static final String TAG = "AssetDetailLoader";
    /**
     * index of the season currently being loaded while searching for a clicked episode
     */
    private int mCurrentSeasonNumber;
    /**
     * Defaults to true; when true and no reload is pending, an episode load searches all seasons
     * of its show for that episode.
     */
    private boolean mIsEpisodeClickedFromCB = true;
    /**
     * Set once an episode search starts, so that each later season response checks whether it
     * contains mEpisodeId.
     */
    private boolean mFindEpisode = false;
    /**
     * Keeps the searched episode's id, because mAssetId is pointed at each season during the
     * search.
     */
    private String mEpisodeId;
    /**
     * position of the season that contains the searched episode
     */
    private int mSeasonNumber;
    /**
     * Used as a stack: push adds at the front and poll takes from the front. Each name is pushed
     * right before its season's nested call, and that call's season branch polls it back.
     */
    private LinkedList<String> mSeriesNames = new LinkedList<>();
    private LinkedList<String> mSeriesShortNames = new LinkedList<>();
    /**
     * Data of the response being handled, replaced by every nested callService.
     */
    private GetAssetDetailsData mTempData;
    /**
     * set when the data has to be loaded again
     */
    protected boolean shouldBeReloaded = false;
    /**
     * Cleared by setShouldBeReloaded and set again by isUpToDate. While it is false, an episode
     * search does not open a new AssetDetailFragment.
     */
    private boolean mIsNewFragmentOpened = true;
    /**
     * When true, a season response that arrives while no data is held makes the load restart from
     * the season's show.
     */
    private boolean mJumpFromSeasonToShow = false;
    /**
     * Holds the clicked season's data while the other seasons load, so it can be appended in its
     * list position.
     */
    private GetAssetDetailsData mClickedSeasonData;

    /**
     * The jump-to-show flag stays false with this constructor.
     */
    public AssetDetailLoader(BaseFragment fg, MainActivity activity, String assetId, boolean isEpisodeClickedFromCB) {
        super(fg, activity);
        mAssetId = assetId;
        mIsEpisodeClickedFromCB = isEpisodeClickedFromCB;
    }

    public AssetDetailLoader(BaseFragment fg, MainActivity activity, String assetId, boolean isEpisodeClickedFromCB, boolean jumpFromSeasonToShow) {
        super(fg, activity);
        mAssetId = assetId;
        mIsEpisodeClickedFromCB = isEpisodeClickedFromCB;
        mJumpFromSeasonToShow = jumpFromSeasonToShow;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            callService(false);
        } catch (CommonError e) {
            if (!wasInterruptedByBackButton()) {
                ErrMessageHandler.handleCommonError(mActivity, e, mActivity.getResources());
            }
            return false;
        } catch (Error e) {
            Log.e("AssetDetailLoader", " Error: " + e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Fetches one asset detail without touching loader state. Network and internal errors are only
     * printed and yield null. err_20, err_5, err_3, err_94 and err_25 each show a notification
     * through the application context, and err_3 gets no further handling here.
     */
    public static GetAssetDetailsData getAssetDetailsData(String assetId, boolean isShow) {
        GetAssetDetailsData data = null;

        String payload = PlayoutSdk.getSrtlInterface().createPostXMLDetail(isShow);

        ParserResponse mResponse = null;
        try {
            mResponse = PlayoutSdk.getSrtlInterface().getAssetDetail(WelribexApplication.getGlobalAppContext(), null, assetId, payload);
        } catch (NetworkError networkError) {
            networkError.printStackTrace();
        } catch (InternThrowError internThrowError) {
            internThrowError.printStackTrace();
        }

        if (mResponse != null && mResponse.getResponses() != null) {
            ArrayList<ResponseItem> responses = mResponse.getResponses();
            for (int i = 0; i < responses.size(); i++) {
                ResponseItem r = responses.get(i);
                if (r.getCode().equals("err_20")) {
                    NotificationManager.showGeneralNotfication(r, WelribexApplication.getGlobalAppContext().getResources());
                } else if (r.getCode().equals("err_5") || r.getCode().equals("err_3")) {
                    NotificationManager.showGeneralNotfication(r, WelribexApplication.getGlobalAppContext().getResources());
                } else if (r.getCode().equals("err_94")) {
                    NotificationManager.showGeneralNotfication(r, WelribexApplication.getGlobalAppContext().getResources());
                } else if (r.getCode().equals("err_25")) {
                    NotificationManager.showGeneralNotfication(r, WelribexApplication.getGlobalAppContext().getResources());
                }
            }
        }
        return mResponse != null ? (GetAssetDetailsData) mResponse.getData() : data;
    }

    /**
     * isShow is passed to createPostXMLDetail. doInBackground starts with false, and every
     * per-season nested call passes true.
     */
    private void callService(boolean isShow) throws InternThrowError, NetworkError {
        String payload = PlayoutSdk.getSrtlInterface().createPostXMLDetail(isShow);

        mResponse = PlayoutSdk.getSrtlInterface().getAssetDetail(WelribexApplication.getGlobalAppContext(), null, mAssetId, payload);

        // Stays null unless a notf_220 response is present.
        HashSet<String> downloadProfiles = null;

        if (mResponse != null && mResponse.getResponses() != null) {
            ArrayList<ResponseItem> responses = mResponse.getResponses();
            for (int i = 0; i < responses.size(); i++) {
                ResponseItem r = responses.get(i);
                if (r.getCode().equals("err_20")) {
                    NotificationManager.showGeneralNotfication(r, mActivity.getResources());
                } else if (r.getCode().equals("err_5")) {
                    NotificationManager.showGeneralNotfication(r, mActivity.getResources());
                } else if (r.getCode().equals("err_3")) {

                    LoginSubprofileData subUserData = null;
                    // On err_3 the stored sub-login data takes the suid of the selected parent
                    // profile and is saved again. The save also runs when nothing was stored.
                    subUserData = (LoginSubprofileData) PersistentDataController.returnPersistentObject(mActivity, SrtlInterface.PersistentDataControllerIds.PERSISTENT_LOGIN_SUB_DATA);
                    ProfileV2Item parentProfile = PlayoutSdk.getSrtlInterface().getSelectedProfileParent();
                    if (subUserData != null) {
                        subUserData.setSuid(parentProfile.getSuId());
                    }
                    PersistentDataController.savePersistentObject(mActivity, SrtlInterface.PersistentDataControllerIds.PERSISTENT_LOGIN_SUB_DATA, subUserData);

                    NotificationManager.showGeneralNotfication(
                            r,
                            mActivity.getResources(),
                            NotificationManager.ButtonAction.DO_NOTHING,
                            NotificationManager.ButtonAction.DISMISS,
                            NotificationManager.DismissAction.RESTORE_SESSION,
                            null);
                    // Leaves without reading the data, so this request sets nothing in mData.
                    return;
                } else if (r.getCode().equals("err_94")) {
                    NotificationManager.showGeneralNotfication(r, mActivity.getResources());
                } else if (r.getCode().equals("notf_220") && r.getParams() != null) {
                    // A fresh set for each notf_220 response, so only the DownloadOption values of
                    // the last such response are kept.
                    downloadProfiles = new HashSet<>();
                    for (ParamItem param : r.getParams()) {
                        if (TextUtils.equals(param.getName(), "DownloadOption")){
                            downloadProfiles.add(param.getVal());
                        }
                    }
                }
            }
        }

        if (mResponse != null) {
            mTempData = (GetAssetDetailsData) mResponse.getData();
            switch (mTempData.getTypeInt()) {
                case GenericInterface.VOD_SHOW_EPISODE: {
                    Logger.d(TAG, "type episode");

                    // After setShouldBeReloaded, the episode skips the season search and becomes
                    // mData directly in the else branch.
                    if (mIsEpisodeClickedFromCB && !shouldBeReloaded) {
                        Logger.d(TAG, "episode was clicked from CB, it is necessary to load data for seasons");
                        mFindEpisode = true;
                        ArrayList<SeasonItem> seasons = new ArrayList<>();
                        // seasons stays empty when the episode carries no season list, and the
                        // episode itself then becomes mData.
                        if (mTempData.getVideos() != null && mTempData.getVideos().size() > 0 &&
                                mTempData.getVideos().get(0).getSeasons() != null) {
                            seasons = mTempData.getVideos().get(0).getSeasons();
                        }
                        if (seasons.isEmpty() && mData == null) {
                            mData = mTempData;
                            mTempData.getVideoItem().setDownloadProfiles(downloadProfiles);
                        }
                        // The episode id is saved before the season loop points mAssetId at each
                        // season.
                        mEpisodeId = mAssetId;
                        // Position of the episode within the first video's episode list. It stays
                        // 0 when the episode is not in that list.
                        int index = 0;
                        if (mTempData.getVideos() != null && mTempData.getVideos().size() > 0 &&
                                mTempData.getVideos().get(0).getEpisodes() != null) {
                            ArrayList<EpisodeItem> list = mTempData.getVideos().get(0).getEpisodes();
                            for (int i = 0; i < list.size(); i++) {
                                if (mEpisodeId.equals(list.get(i).getId())) {
                                    Logger.e(TAG, "found episode on position: " + i);
                                    index = i;
                                    break;
                                }
                            }
                        }
                        for (int i = 0; i < seasons.size(); i++) {
                            mAssetId = seasons.get(i).getId();
                            // Preschool child profiles use the season number for both the long and
                            // the short name.
                            if (getNavigationManager().isCurrentUserPreSchoolChild()) {
                                mSeriesNames.push(seasons.get(i).getSeasonNum());
                                mSeriesShortNames.push(seasons.get(i).getSeasonNum());
                            } else {
                                mSeriesNames.push(seasons.get(i).getName());
                                mSeriesShortNames.push(seasons.get(i).getShortName());
                            }
                            // Read by the nested season response, which stores
                            // mCurrentSeasonNumber + 1 in mSeasonNumber when it holds the episode.
                            // For example, a hit at i = 2 gives mSeasonNumber 3 and the key
                            // "Season_3".
                            mCurrentSeasonNumber = i;
                            Logger.d(TAG, "call for season number: " + seasons.get(i).getSeasonNum() + ", with id: " + mAssetId);
                            // mData is set before the first nested call so that the season
                            // response takes the append branch instead of the content-band
                            // season-click branch.
                            if (mData == null) {
                                mData = mTempData;
                                mTempData.getVideoItem().setDownloadProfiles(downloadProfiles);
                            }
                            // The season response appends its video item to mData and consumes the
                            // names just pushed.
                            callService(true);
                        }
                        if (mFragment instanceof AssetDetailContainerFragment) {
                            mAssetId = mEpisodeId;
                            ((AssetDetailContainerFragment) mFragment).setPreselectedEpisode("Season_" + mSeasonNumber, index);
                        }
                        if (mIsNewFragmentOpened) {
                            AssetDetailFragment fg = new AssetDetailFragment();
                            fg.setLoader(this);
                            // The new fragment is bound to this loader, and this loader then
                            // reports to it.
                            setFragment(fg);
                            mActivity.getNavigationManager().switchDetailBanner(fg, fg.toString(), false);
                        }
                    } else {
                        mData = mTempData;
                        mTempData.getVideoItem().setDownloadProfiles(downloadProfiles);
                    }
                }
                break;
                case GenericInterface.VOD_SHOW: {
                    Logger.d(TAG, "type show");
                    // Stays 0 when the show has no videos or no season list, so the show alone
                    // becomes mData.
                    int numberOfSeasons = 0;
                    if (mTempData.getVideos() != null && mTempData.getVideos().size() > 0 &&
                            mTempData.getVideos().get(0).getSeasons() != null) {
                        numberOfSeasons = mTempData.getVideos().get(0).getSeasons().size();
                    }
                    mData = mTempData;
                    // load the data of every season of the show
                    for (int i = 0; i < numberOfSeasons; i++) {
                        // Seasons are read through mData, which stays the show data, because each
                        // nested callService replaces mTempData.
                        SeasonItem season = mData.getVideos().get(0).getSeasons().get(i);
                        mAssetId = season.getId();
                        if (getNavigationManager().isCurrentUserPreSchoolChild()) {
                            mSeriesNames.push(season.getSeasonNum());
                            mSeriesShortNames.push(season.getSeasonNum());
                        } else {
                            mSeriesNames.push(season.getName());
                            mSeriesShortNames.push(season.getShortName());
                        }
                        Logger.e(TAG, "id: " + mAssetId);
                        // Each season response reaches the season branch with mData set and is
                        // appended to mData's videos.
                        callService(true);
                    }
                }
                break;
                case GenericInterface.VOD_SHOW_SEASON:
                    Logger.d(TAG, "type season");
                    // When a season is opened from a content band, the whole show is loaded
                    // instead. The call passes isShow, which here is the value of the current
                    // call. Only the first response jumps; the show's own season loads append.
                    if (mJumpFromSeasonToShow && mData == null) {
                        Logger.d(TAG, "JUMP TO SHOW because season clicked in CB");
                        if (mTempData != null && mTempData.getVideoItem() != null) {
                            String showID = mTempData.getVideoItem().getShowID();
                            if (showID != null && !showID.isEmpty()) {
                                mAssetId = showID;
                                callService(isShow);
                                return;
                            }
                        }
                    }
                    // The first season response of a content-band click, with nothing loaded yet.
                    // The other seasons are loaded and the clicked one is placed in its list
                    // position.
                    if (mData == null && mClickedSeasonData == null) {
                        Logger.d(TAG, "click on season in CB...");
                        ArrayList<SeasonItem> seasons = new ArrayList<>();
                        if (mTempData.getVideos() != null && mTempData.getVideos().size() > 0 &&
                                mTempData.getVideos().get(0).getSeasons() != null) {
                            seasons = mTempData.getVideos().get(0).getSeasons();
                        }

                        if (seasons.isEmpty()) {
                            mData = mTempData;
                        }
                        int clickedSeriesPosition = 0;
                        // If mAssetId matches no season, the position ends at seasons.size() and
                        // no season is treated as clicked.
                        for (; clickedSeriesPosition < seasons.size(); clickedSeriesPosition++) {
                            if (mAssetId.equals(seasons.get(clickedSeriesPosition).getId())) {
                                break;
                            }
                        }
                        Logger.d(TAG, "CLICKED POSITION: " + clickedSeriesPosition);

                        for (int i = 0; i < seasons.size(); i++) {
                            if (i == clickedSeriesPosition) {
                                if (mData == null) {
                                    mData = mTempData;
                                } else {
                                    // Reached when an earlier season's response already became
                                    // mData. The clicked season held aside is marked clicked and
                                    // appended at this point.
                                    mClickedSeasonData.getVideoItem().setClicked(true);
                                    mData.getVideos().add(mClickedSeasonData.getVideoItem());
                                }
                            } else {
                                //make call to load data for another season
                                if (mClickedSeasonData != null) {
                                    // Covers the case where the clicked season came first and its
                                    // data already became mData.
                                    if (mData == null) {
                                        mData = mTempData;
                                    }
                                    mAssetId = seasons.get(i).getId();
                                    Logger.d(TAG, "call for season number: " + seasons.get(i).getSeasonNum() + ", with id: " + mAssetId);
                                    callService(true);
                                } else {
                                    // The clicked season is kept aside before the first nested
                                    // call replaces mTempData. That call's response then becomes
                                    // mData through the branch below. For seasons [A, B, C] with B
                                    // clicked, A's data becomes mData, then B is appended as
                                    // clicked, then C is appended.
                                    mClickedSeasonData = mTempData;
                                    mAssetId = seasons.get(i).getId();
                                    Logger.d(TAG, "call for season number: " + seasons.get(i).getSeasonNum() + ", with id: " + mAssetId);
                                    callService(true);
                                }
                            }
                        }
                    } else if (mData == null) {
                        // A nested season response that arrives while the clicked season is held
                        // becomes the base data.
                        mData = mTempData;
                    } else {
                        // Entries with the same id as the new season are removed first, so a
                        // season loaded twice appears once.
                        ArrayList<VideoItem> toRemove = new ArrayList<>();
                        for (VideoItem videoItem : mData.getVideos()) {
                            if (videoItem.getId().equals(mTempData.getVideoItem().getId())) {
                                toRemove.add(videoItem);
                            }
                        }
                        mData.getVideos().removeAll(toRemove);
                        // The season's name is taken from the queue filled by the show or episode
                        // loop. An empty queue keeps the name from the response.
                        if (!mSeriesNames.isEmpty()) {
                            mTempData.getVideoItem().setName(mSeriesNames.poll());
                            mTempData.getVideoItem().setShortName(mSeriesShortNames.poll());
                        }
                        mTempData.getVideoItem().setDownloadProfiles(downloadProfiles);
                        mData.getVideos().add(mTempData.getVideoItem());
                        // Only during an episode search does this response decide the season that
                        // holds the episode.
                        if (mFindEpisode && mTempData.getVideos() != null && mTempData.getVideos().size() > 0 &&
                                mTempData.getVideos().get(0).getEpisodes() != null) {
                            ArrayList<EpisodeItem> list = mTempData.getVideos().get(0).getEpisodes();
                            for (int i = 0; i < list.size(); i++) {
                                if (mEpisodeId.equals(list.get(i).getId())) {
                                    mSeasonNumber = mCurrentSeasonNumber + 1;
                                    break;
                                }
                            }
                        }
                    }
                    break;
                case GenericInterface.VOD_MOVIE: {
                    Logger.d(TAG, "movie");

                    if (mTempData.getVideoItem() != null) {
                        // Up to 10 VOD or EPISODE recommendations. When the recommendation call
                        // fails, they are null.
                        ArrayList<RecommendationItem> recomms = getRecommendation(mAssetId, new String[]{"VOD", "EPISODE"}, 10);
                        mTempData.getVideoItem().setRecomms(recomms);
                        mTempData.getVideoItem().setDownloadProfiles(downloadProfiles);
                    }

                    mData = mTempData;
                }
                break;
                case GenericInterface.AUDIOBOOK: {
                    Logger.d(TAG, "audio");
                    if (mTempData.getVideoItem() != null) {
                        ArrayList<RecommendationItem> recomms = getRecommendation(mAssetId, new String[]{"AUDIOBOOK"}, 10);
                        mTempData.getVideoItem().setRecomms(recomms);
                        mTempData.getVideoItem().setDownloadProfiles(downloadProfiles);
                    }

                    mData = mTempData;
                }
                break;
                // Other asset types leave mData unchanged.
                default:
                    break;
            }
        }
    }

    /**
     * Returns null when a NetworkError occurs or no response arrives. Otherwise the response is
     * cast to RecommendationParserResponse.
     */
    public static ArrayList<RecommendationItem> getRecommendation(String assetId, String[] aTypes, int numberOfTiles) {
        ParserResponse response = null;
        try {
            response = PlayoutSdk.getSrtlInterface().getRecommendation(WelribexApplication.getGlobalAppContext(), assetId, aTypes, numberOfTiles);
        } catch (NetworkError networkError) {
            networkError.printStackTrace();
        }
        ArrayList<RecommendationItem> recommendationItems = null;
        if (response != null) {
            recommendationItems = ((RecommendationParserResponse) response).getRecommendationItems();
        }
        return recommendationItems;
    }

    @Override
    protected void onPostExecute(Boolean result) {

    }

    @Override
    public boolean isUpToDate() {

        if (shouldBeReloaded) {
            shouldBeReloaded = false;
            mIsNewFragmentOpened = true;
            return false;
        } else {
            return true;
        }
    }

    /**
     * Marks the data stale and stops the next episode search from opening another
     * AssetDetailFragment.
     */
    public void setShouldBeReloaded() {
        this.shouldBeReloaded = true;
        mIsNewFragmentOpened = false;
    }

    public VideoItem getVideoItem() {
        return mData != null ? mData.getVideoItem() : null;
    }

    public int getTypeOfAsset() {
        // -1 means no data has been loaded yet.
        return mData == null ? -1 : mData.getTypeInt();
    }

    public boolean isOfflineMode() {
        return false;
    }

    public void setEpisodeClickedFromCB(boolean isEpisodeClickedFromCB) {
        this.mIsEpisodeClickedFromCB = isEpisodeClickedFromCB;
    }
}
