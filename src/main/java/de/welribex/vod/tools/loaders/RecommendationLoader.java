/*
 * Builds the rows of recommendations shown for an asset and stores them as a list of responses in
 * mData. For shows (type 3) the first row lists the episodes that follow the current one, found by
 * collecting all episodes of the show through recursive asset-detail requests; on phones that row
 * is the only one. Otherwise, unless the user is a preschool child, one row from the backend
 * recommendation request is appended. Its tile count, row count and title depend on the asset type
 * and on whether the device is a tablet. A NetworkError from that request is reported and makes
 * the load return false.
 */
package de.welribex.vod.tools.loaders;

import android.support.v4.app.Fragment;

import com.siemens.components.tools.error.InternThrowError;
import com.siemens.components.tools.error.NetworkError;
import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.GenericInterface;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.vod.EpisodeItem;
import com.siemens.playoutsdk.datamodel.vod.RecommendationItem;
import com.siemens.playoutsdk.datamodel.vod.SeasonItem;
import com.siemens.playoutsdk.datamodel.vod.VideoItem;
import com.siemens.playoutsdk.datamodel.xml.GetAssetDetailsData;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
import com.siemens.playoutsdk.datamodel.xml.RecommendationParserResponse;

import de.welribex.vod.WelribexApplication;
import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.player.NativePlayerExtendedSRTL;
import de.welribex.vod.tools.general.ErrMessageHandler;
import de.welribex.vod.tools.managers.NotificationManager;

import java.util.ArrayList;

public class RecommendationLoader extends AsyncLoader<ArrayList<RecommendationParserResponse>> {
	
	private static final String TAG = "RecommendationLoader";

	private boolean mIsTablet = false;

	private NativePlayerExtendedSRTL mNativePlayer;
	private String mAssetId;
	private int mAssetType;

	/**
	 * How many following episodes the show row lists; doInBackground lowers it to 1 for preschool
	 * users before the row is built.
	 */
	private int mNumberOfTilesForShow = 3;
	
	/**
	 * Collects episodes across all recursive getEpisodes calls, season by season as the backend
	 * lists them; it is not cleared between calls, which is how the recursive calls add up to one
	 * list.
	 */
	private ArrayList<EpisodeItem> allEpisodes = new ArrayList<EpisodeItem>();
	
	/**
	 * Name of the show, set when the asset's details turn out to be an episode, and used in the
	 * title of the show row.
	 */
	private String mShowTitle = "";
	

	public RecommendationLoader(Fragment fg, MainActivity activity, boolean isTablet, String assetId, int assetType) {
		super(fg, activity);
		mIsTablet = isTablet;
		mAssetId = assetId;
		mAssetType = assetType;
	}

	public NativePlayerExtendedSRTL getNativePlayer() {
		return mNativePlayer;
	}

	public void setNativePlayer(NativePlayerExtendedSRTL nativePlayer) {
		this.mNativePlayer = nativePlayer;
	}

    @Override
    protected Boolean doInBackground(Void... params) {
        String[] aTypes = null;
        
        int numberOfTiles = 0;
        int numberOfRows = 1;
        
        String title = "";
        
	    // Types other than 0, 9 and 3 leave aTypes null, zero tiles and an empty title, and still
	    // reach the recommendation request unless the user is a preschool child.
	    mData = new ArrayList<RecommendationParserResponse>();
	    
	    // DEFINE WHICH TYPE YOU WANT TO GET (0 = VOD, 9 = AUDIOBOOK, 3 = SHOW)
	    if( mAssetType == 0 ) {
	    	aTypes = new String[] { "VOD" };
	    } else if( mAssetType == 9 ) {
	    	aTypes = new String[] { "AUDIOBOOK" };
	    } else if( mAssetType == 3 ) {
	    	aTypes = new String[] { "SHOW" };
	    }
	    
	    // ONLY IN PRESCHOOL MODUS SHOW 1 TILE
		if( mActivity.getNavigationManager().isCurrentUserPreSchoolChild() )
			mNumberOfTilesForShow = 1;
	    
	    // NORMAL VOD OR AUDIO
	    if( mAssetType == 0 || mAssetType == 9 ) {
			// Tablets get 18 tiles in 2 rows and phones 5 tiles in a single row. For example, an
			// audiobook (type 9) on a phone asks for 5 AUDIOBOOK tiles with the audio title.
			if( mIsTablet ) {
				// TABLET WITH OVERLAY
				numberOfTiles = 18;
				numberOfRows = 2;

				if( mAssetType == 9 )
						title = mActivity.getResources().getString(R.string.recommendation_overlay_audios);
				else
					title = mActivity.getResources().getString(R.string.recommendation_overlay_movies);
			} else {
				// SMARTPHONE WITH FULL SCREEN OVERLAY
				numberOfTiles = 5;

				if( mAssetType == 9 )
					title = mActivity.getResources().getString(R.string.recommendation_overlay_audios);
				else
					title = mActivity.getResources().getString(R.string.recommendation_overlay_movies);
			}
	    } else if( mAssetType == 3 ) { 
			
	    	// SHOWS
			if( mIsTablet ) {
				// TABLET WITH OVERLAY
				RecommendationParserResponse rpr = getNextEpisodes();
				// The next-episodes row is skipped when no episodes were found; the backend row of
				// 3 tiles follows it.
				if( rpr != null ) 
					mData.add(rpr);
				
				numberOfTiles = 3;
				title = mActivity.getResources().getString(R.string.recommendation_overlay_show_other);
			} else {
				// SMARTPHONE WITH FULL SCREEN OVERLAY
				RecommendationParserResponse rpr = getNextEpisodes();
				if( rpr != null ) 
					mData.add(rpr);
				
				// Phones show only the next episodes for a show, so no recommendation request is
				// made.
				return true;
			}
	    }
      
    // Preschool users get no backend recommendations; for a show they see at most the
    // next-episodes row, with an empty title.
    if( !mActivity.getNavigationManager().isCurrentUserPreSchoolChild() ) {
        RecommendationParserResponse response;
		try {
			response = PlayoutSdk.getSrtlInterface().getRecommendation( WelribexApplication.getGlobalAppContext(), mAssetId, aTypes, numberOfTiles);
			response.setTitle(title);
			
			if( mActivity.getNavigationManager().isCurrentUserPreSchoolChild() )
				response.setTitle("");
			
			response.setNumberOfRows(numberOfRows);
        } catch (NetworkError networkError) {
            ErrMessageHandler.handleCommonError(mActivity, networkError, mActivity.getResources());
            return false;
        }

        // The recommendation row is added after any next-episodes row, so that row stays first.
        mData.add(response);
    }
	        
	    return true;
    }
    
    /**
     * Returns null when the show has no episodes. The row's title includes the show name and is
     * blanked for preschool users. Its item list can itself be null when the current asset is not
     * among the episodes.
     */
    private RecommendationParserResponse getNextEpisodes() {
        getEpisodes(false, mAssetId);

        if( allEpisodes.size() == 0 )
        	return null;
        
        RecommendationParserResponse rpr = new RecommendationParserResponse();
        
		String title = mActivity.getResources().getString(R.string.recommendation_overlay_show, mShowTitle);
		if( mActivity.getNavigationManager().isCurrentUserPreSchoolChild() )
			title = "";
		
		rpr.setTitle(title);
		ArrayList<RecommendationItem> recommendationItems = getRecommendationsFromEpisodes();
		rpr.setRecommendationItems(recommendationItems);
		
		return rpr;
    }
    
    /**
     * Finds the current asset among the collected episodes and takes the ones after it, wrapping
     * round to the start. With 5 episodes, the current one at index 3 and 3 tiles, it picks
     * indices 4, 0 and 1. With only 1 or 2 episodes a single following episode is taken, which for
     * a single episode is that episode itself. If the asset is not found, null is returned.
     */
    private ArrayList<RecommendationItem> getRecommendationsFromEpisodes() {
    	
    	ArrayList<RecommendationItem> recommendationItems = new ArrayList<RecommendationItem>();

		int positionOfActual = -1;
    	for (int i = 0; i < allEpisodes.size(); i++) {
			if( mAssetId.equals(allEpisodes.get(i).getId())) {
				Logger.e(TAG, "WE FOUND IT: " + i);
				positionOfActual = i;
				break;
			}
		}
    	

    	if( positionOfActual != -1 && allEpisodes.size() > 2 ) {
    		// MORE THAN 2 EPISODES
    		
        	for (int i = 1; i < mNumberOfTilesForShow + 1; i++) {
        		EpisodeItem next = allEpisodes.get((positionOfActual + i) % (allEpisodes.size()));
        		RecommendationItem ri = new RecommendationItem(next);
        		
        		recommendationItems.add(ri);
        	}
    	} else if( positionOfActual != -1 ) {
    		// JUST AN EPISODE FOLLOWING
    		EpisodeItem next = allEpisodes.get((positionOfActual + 1) % (allEpisodes.size()));
    		RecommendationItem ri = new RecommendationItem(next);
    		
    		recommendationItems.add(ri);
    		
    	} else {
    		recommendationItems = null;
    	}
    	
    	return recommendationItems;
    }
  

    /**
     * Loads the details of the given asset and collects its episodes into {@link #allEpisodes},
     * following shows and episodes up to their seasons recursively.
     *
     * @param isShow whether the detail request is made for a show
     * @param assetId id of the asset to load
     */
    public void getEpisodes(boolean isShow, String assetId) {
        GetAssetDetailsData mTempData = null;
        ParserResponse response = null;
        // The payload depends on isShow; the recursion passes false for episode and show requests
        // and true for season requests.
        String payload = PlayoutSdk.getSrtlInterface().createPostXMLDetail(isShow);
        try {
			response = PlayoutSdk.getSrtlInterface().getAssetDetail(WelribexApplication.getGlobalAppContext(), null, assetId, payload );
		} catch (InternThrowError internThrowError) {
            ErrMessageHandler.handleCommonError(mActivity, internThrowError, mActivity.getResources());
		} catch (NetworkError networkError) {
            ErrMessageHandler.handleCommonError(mActivity, networkError, mActivity.getResources());
		}

        if (response != null && response.getResponses() != null) {
            ArrayList<ResponseItem> responses = response.getResponses();
            // Only codes err_20, err_5 and err_94 produce a notification; other codes are ignored,
            // and the details are processed either way.
            for (int i = 0; i < responses.size(); i++) {
                ResponseItem r = responses.get(i);
                if (r.getCode().equals("err_20")) {
                    NotificationManager.showGeneralNotfication(r, mActivity.getResources());
                } else if (r.getCode().equals("err_5")) {
                    NotificationManager.showGeneralNotfication(r, mActivity.getResources());
                } else if (r.getCode().equals("err_94")) {
                    NotificationManager.showGeneralNotfication(r, mActivity.getResources());
                }
            }
        }

        if (response != null) {
            mTempData = ((GetAssetDetailsData) response.getData());
            switch (mTempData.getTypeInt()) {
                // A show recurses into each season listed on its first video item.
                case GenericInterface.VOD_SHOW:
                {
                    Logger.d(TAG, "type show");
                    int numberOfSeasons = 0;
                    if( mTempData.getVideos() != null && mTempData.getVideos().size() > 0
                    		&& mTempData.getVideos().get(0).getSeasons() != null ) {
                    	numberOfSeasons = mTempData.getVideos().get(0).getSeasons().size();
                    }
                    
                    for (int i = 0; i < numberOfSeasons; i++) {
                    	String id = mTempData.getVideos().get(0).getSeasons().get(i).getId();
                    	Logger.e(TAG, "id: " + mAssetId);
                    	getEpisodes(true, id);
                    }
                }
                    break;
                // A season appends its episodes, each stamped with the season number of the
                // season's video item.
                case GenericInterface.VOD_SHOW_SEASON:
                {
                    Logger.d(TAG, "type season");
                    if( mTempData.getVideos() != null && mTempData.getVideos().size() > 0
                    		&& mTempData.getVideos().get(0).getEpisodes() != null ) {
                        ArrayList<EpisodeItem> episodes = mTempData.getVideos().get(0).getEpisodes();
                        for (int i = 0; i < episodes.size(); i++) {
                        	EpisodeItem item = episodes.get(i);
                        	item.setSeasonNum("" + mTempData.getVideoItem().getSeasonNumber() );
							allEpisodes.add(item);
						}
                    }
                }
                    break;
                // An episode records the show name and recurses into its show, so starting from an
                // episode id yields every episode of that show: episode, then show, then each
                // season.
                case GenericInterface.VOD_SHOW_EPISODE:
                {
                    Logger.d(TAG, "type episode");
                    String showId = mTempData.getVideoItem().getShowID();
                    mShowTitle = mTempData.getVideoItem().getShowName();
                    Logger.e(TAG, "showId: " + showId);
                    getEpisodes(false, showId);
                }
                    break;
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {

    }
    
    @Override
    public boolean isUpToDate() {
        return true;
    }
}
