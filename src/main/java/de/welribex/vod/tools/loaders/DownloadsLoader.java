/*
 * Builds the downloads screen from the download manager's local store. On the background load it
 * first deletes downloads whose storage validity has passed. It then creates empty show, movie and
 * audio bands, plus a progress band when online with queued downloads, and sorts and places each
 * downloaded asset into its band. After loading it installs a tile-remove listener that cancels or
 * deletes the download behind a tile, and registers a download callback that moves finished items
 * out of the progress band and forwards percentages to the listener given to setProgressListener.
 * unregister detaches that callback from the download manager singleton.
 */
package de.welribex.vod.tools.loaders;

import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.GenericInterface;
import com.siemens.playoutsdk.datamodel.ContentBand;
import com.siemens.playoutsdk.datamodel.assets.AssetInstanceItem;
import com.siemens.playoutsdk.datamodel.contentband.Tile;
import com.siemens.playoutsdk.datamodel.contentband.TilePage;
import com.siemens.playoutsdk.datamodel.vod.EpisodeItem;
import com.siemens.playoutsdk.datamodel.vod.VideoItem;
import com.siemens.playoutsdk.datamodel.xml.GetAssetDetailsData;

import de.welribex.vod.WelribexApplication;
import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.BaseFragment;
import de.welribex.vod.activity.topbar.OfflineTopbarHelper;
import de.welribex.vod.tools.contentband.Band;
import de.welribex.vod.tools.managers.SrtlVideoDownloadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;

import siemens.wvlib.download.VideoDownloadManager;

public class DownloadsLoader extends ImplicitBandListLoader {

	/**
	 * Band indices used by addDetail and getContentBand; they follow the order in which loadData
	 * adds the bands (001, 002, 003, then 004), so PROGRESS_BAND only resolves when the progress
	 * band was actually created.
	 */
	private final int SHOWS_BAND = 0;
	private final int MOVIE_BAND = 1;
	private final int AUDIO_BAND = 2;
	private final int PROGRESS_BAND = 3;
	/**
	 * onTileRemoved compares a tile's band guid against this value to decide between cancelling a
	 * running download and deleting a stored file.
	 */
	private final String PROGRESS_BAND_GUID = "004";

	private static ContentBand mDownloadedMoviesContentBand;

	/**
	 * Created once by setDownloadManagerCallback and kept so unregister can remove the same
	 * instance from the download manager.
	 */
	VideoDownloadManager.DownloadsCallback mDownloadsCallback = null;

	private boolean shouldBeReloaded = false;

    /**
     * Receives percentages from onDownloadProgressUpdate; while null, progress updates are only
     * logged.
     */
    Band.TileProgressListener mProgressListener = null;

	public DownloadsLoader(BaseFragment fg, MainActivity activity) {
		super(fg, activity);
	}

    @Override
    public boolean isUpToDate() {
        // One-shot staleness: the first call after setShouldBeReloaded(true) returns false and
        // clears the flag, so the next call returns true again unless the flag is set anew.
        boolean upToDate = false;
        if(shouldBeReloaded){
            shouldBeReloaded = false;
        } else {
            upToDate = true;
        }
        return upToDate;
    }

    public void setShouldBeReloaded(boolean val){
        shouldBeReloaded = val;
    }

	public void setProgressListener(Band.TileProgressListener callback) {
		mProgressListener = callback;
	}

    /**
	 * Method called by background async task to load data
	 *
	 * @throws CommonError
	 */
	@Override
	protected void loadData() throws CommonError {
        SrtlVideoDownloadManager dwnManager = SrtlVideoDownloadManager.getInstance(WelribexApplication.getGlobalAppContext());
        // clean up all videos where storage date has expired
        cleanupContent();
		// Read after cleanupContent so files it has just deleted do not become tiles.
		ArrayList<GetAssetDetailsData> downloadedAssets = dwnManager.getDownloadedAssets();

		// create empty bands at the beginning:
		addBandWithZeroTile("001", WelribexApplication.getGlobalAppContext().getResources().getString(R.string.downloads_first_band_name), "contentband_download_show", R.drawable.ico_serie);
		// The fixed bands are created empty so they exist even when no download of that kind is
		// stored; their order must match SHOWS_BAND, MOVIE_BAND and AUDIO_BAND.
		addBandWithZeroTile("002", WelribexApplication.getGlobalAppContext().getResources().getString(R.string.downloads_sec_band_name), "contentband_download_vod", R.drawable.ico_film);
		addBandWithZeroTile("003", WelribexApplication.getGlobalAppContext().getResources().getString(R.string.downloads_fourth_band_name), "contentband_download_audio", R.drawable.ico_audiobook);
        // Stays null in offline mode, which makes insertProgressAssets add nothing.
        ArrayList<GetAssetDetailsData> downloadsInProgress = null;

        // in offline mode we do not display running downloads
        if (!MainActivity.isOfflineMode()) {
            // get current downloads and display them when available
            downloadsInProgress = dwnManager.getQueuedDownloads();
            // The progress band is only added when something is queued; with an empty queue the
            // loop in insertProgressAssets simply adds no tiles.
            if (!downloadsInProgress.isEmpty()) {
                addBandWithZeroTile(PROGRESS_BAND_GUID, WelribexApplication.getGlobalAppContext().getResources().getString(R.string.downloads_third_band_name), "contentband_downloading", R.drawable.ico_downloads);
            }
        }

		ArrayList<GetAssetDetailsData> downloadedShows = new ArrayList<>();
		ArrayList<GetAssetDetailsData> downloadedMovies = new ArrayList<>();
		// split downloads in shows and movies
		for(GetAssetDetailsData gadd : downloadedAssets) {
			// VOD_SHOW marks a show; every other type, including audio books, is sorted with the
			// movies and later placed by insertDownloadedAsset.
			if (gadd.getTypeInt() == GenericInterface.VOD_SHOW) {
				downloadedShows.add(gadd);
			} else {
				downloadedMovies.add(gadd);
			}
		}
		// show sort handling  - compare by date of oldest episode
		sortDownloadedShows(downloadedShows);
		// Within a band, tiles appear in the order they are inserted, so the sorted order of the
		// list is the display order.
		insertDownloadedAssetList(downloadedShows);

		// movie sort handling - compare by validity date of movies
		sortDownloadedMovies(downloadedMovies);
        insertDownloadedAssetList(downloadedMovies);
        Logger.log("DownloadsCallback.insertDownloadedAssetList", "" + downloadedMovies.size());
		insertProgressAssets(downloadsInProgress);

		// Both run on every load; each listener object is built only on the first call, but the
		// download callback is passed to addCallbackListener each time.
		setOnRemoveListener();
		setDownloadManagerCallback();
	}

    /**
     * checks the validity of downloaded assets and deletes them if expired
     */
    private void cleanupContent() {
        // Shows have no file of their own, so for a show the check runs over each downloaded
        // episode and skips episodes without a downloaded instance. For every other type a missing
        // instance gives a validity of 0 from getValidity, which manageValidity treats as expired
        // and deletes.
        SrtlVideoDownloadManager dmManag = SrtlVideoDownloadManager.getInstance(WelribexApplication.getGlobalAppContext());
        ArrayList<GetAssetDetailsData> data = dmManag.getDownloadedAssets();
        for (GetAssetDetailsData assetDetail: data) {
            if(assetDetail.getTypeInt() == GenericInterface.VOD_SHOW) { // is this a show
                //load details for all episodes
                ArrayList<GetAssetDetailsData> items = SrtlVideoDownloadManager.getInstance(mActivity).getDownloadedEpisodesDataForShow(assetDetail.getVideoItem().getId());
                for (GetAssetDetailsData dataItem: items) {
                    AssetInstanceItem downloadedInst = dataItem.getDownloadedInst();
                    if (downloadedInst != null) {
                        long validUntil = getValidity(downloadedInst);
                        manageValidity(dataItem.getVideoItem().getId(), validUntil);
                    }
                }
            } else {
                AssetInstanceItem downloadedInst = assetDetail.getDownloadedInst();
                long validUntil = getValidity(downloadedInst);
                manageValidity(assetDetail.getVideoItem().getId(), validUntil);
            }
        }
    }

    /**
     * returns the time until which a asset instance is valid or 0 if none is found
     *
     * @param item the item the validity for has to be found for
     * @return time in ms until when the item is valid or 0
     */
    private long getValidity(AssetInstanceItem item) {
        // Relative validity wins over the fixed end date: with 48 storage hours and playback
        // started at time t, the result is t + 48 * 3600000 = t + 172800000 ms. Without started
        // playback or hours, the fixed end date is used; without either, 0.
        long l = 0;
        if (item != null) {
            if (item.getStorageValidityHours() > 0
                    && item.getStartedPlaying() != null) {
                // x hours after play began
                l = (item.getStartedPlaying().getTime() + ( item.getStorageValidityHours() * 1000 * 3600));

            } else if (item.getStorageValidityEnd() != null) {
                // preset date
                l = item.getStorageValidityEnd().getTime();
            }
        }
        return l;
    }

    /**
     * compares the given time with the current time and deletes
     * the content if the validity has expired
     *
     * @param assetId the id to identify the asset with
     * @param validUntil the time in ms until which the content is still valid
     */
    private void manageValidity(String assetId, long validUntil) {
        // Expiry needs the current time to be strictly later than validUntil; a validUntil of 0
        // therefore always counts as expired.
        Date today = new Date(GregorianCalendar.getInstance().getTime().getTime());
        long todayInMillis = today.getTime();
        long diff = todayInMillis - validUntil;
        if (diff > 0) {
            // has expired
            Log.d("DownloadsLoader", assetId + " has EXPIREd at " + new Date(validUntil) + ", delete it..");
            // Deletes by asset id through the static download manager call, so the next load no
            // longer lists the asset.
            VideoDownloadManager.deleteFile(assetId);
        }
    }

	/**
	 * Sorts ascending by getValidity, so assets with no validity information (0) come first, then
	 * the earliest expiry; the list holds every non-show type, audio books included.
	 */
	private void sortDownloadedMovies(ArrayList<GetAssetDetailsData> movies) {
		Comparator<GetAssetDetailsData> cmpM = new Comparator<GetAssetDetailsData>() {
			public int compare(GetAssetDetailsData lhs, GetAssetDetailsData rhs) {
				// Orders movies by validity as computed by getValidity, earliest expiry first.
				return Long.compare(getValidity(lhs.getDownloadedInst()), getValidity(rhs.getDownloadedInst()));
			}
		};
		Collections.sort(movies, cmpM);
	}

	private void sortDownloadedShows(ArrayList<GetAssetDetailsData> shows) {
		Comparator<GetAssetDetailsData> cmpS = new Comparator<GetAssetDetailsData>() {
			// Before each comparison both shows get their insertion date replaced by that of their
			// earliest downloaded episode, so the band lists shows by when their first episode was
			// stored, oldest first. The episode lookup is repeated on every comparison.
			public int compare(GetAssetDetailsData lhs, GetAssetDetailsData rhs) {
				setSmallestInsertionDate(lhs);
				setSmallestInsertionDate(rhs);
				return Long.compare(lhs.getInsertionDate().getTime(), rhs.getInsertionDate().getTime());
			}

			private void setSmallestInsertionDate(GetAssetDetailsData showData) {
				// Only shows are rewritten; other types keep the insertion date they already
				// carry.
				if (showData.getTypeInt() == GenericInterface.VOD_SHOW) {
					ArrayList<GetAssetDetailsData> episodes = SrtlVideoDownloadManager.getInstance(mActivity).getDownloadedEpisodesDataForShow(showData.getVideoItem().getId());
					GetAssetDetailsData smallestEpisodeDate = null;
					if (episodes != null && episodes.size() > 0){
						smallestEpisodeDate = episodes.get(0);
					}
					for (GetAssetDetailsData episode: episodes) {
						if (smallestEpisodeDate.getInsertionDate().compareTo(episode.getInsertionDate()) > 0) {
							smallestEpisodeDate = episode;
						}
					}
					if (smallestEpisodeDate != null) {
						showData.setInsertionDate(smallestEpisodeDate.getInsertionDate());
					} else {
						// A show with an empty episode list is stamped with the current time,
						// which sorts it after every show that has episodes.
						showData.setInsertionDate(new Date());
					}
				}

            }
        };
		Collections.sort(shows, cmpS);
	}

	private void insertDownloadedAssetList(ArrayList<GetAssetDetailsData> assetList) {
		for (GetAssetDetailsData dat: assetList) {
			insertDownloadedAsset(dat);
		}
	}

    private void insertDownloadedAsset(GetAssetDetailsData assetDet) {

        if (assetDet != null) {

            // The type chooses the band; types other than movie, show and audio book, including
            // -1, add no tile.
            int type = assetDet.getTypeInt();

            switch( type ) {

            // none
            case -1:
                Logger.w("Search", "Missing type parameter");
                break;

            // VOD Movie
            case GenericInterface.VOD_MOVIE :
                Logger.d(this.toString(), " insertDownloadedAsset .. VOD_MOVIE ");
                // The validity text uses only the fixed storage end date, not the
                // hours-after-playback rule of getValidity. When there is no end date, or
                // getValidityDisplayText returns null because the date has passed, the tile is
                // added without a detail text; the inner break skips that fallback.
                if( assetDet.getDownloadedInst() != null ) {
                    Date endDate = assetDet.getDownloadedInst().getStorageValidityEnd();
                    // -1 marks a missing end date so the check below fails and the plain tile is
                    // added.
                    long validityTime = endDate != null ? endDate.getTime() : -1;
                    if( validityTime >= 0 ) {
                        String validityStr = getValidityDisplayText(validityTime, mActivity.getResources());
                        if( validityStr != null ) {
                            addDetail( assetDet, MOVIE_BAND, validityStr );
                            break;
                        }
                    }
                }
                addDetail( assetDet, MOVIE_BAND );
                break;

            // VOD Show
            case GenericInterface.VOD_SHOW :
                addDetail( assetDet, SHOWS_BAND );
                break;

            // Audio Book
            case GenericInterface.AUDIOBOOK :
                Logger.d(this.toString(), " insertDownloadedAsset .. AUDIOBOOK ");
                // Same text rule as for movies, placed in the audio band.
                if( assetDet.getDownloadedInst() != null ) {
                    Date endDate = assetDet.getDownloadedInst().getStorageValidityEnd();
                    long validityTime = endDate != null ? endDate.getTime() : -1;
                    if( validityTime >= 0 ) {
                        String validityStr = getValidityDisplayText(validityTime, mActivity.getResources());
                        if( validityStr != null ) {
                            addDetail( assetDet, AUDIO_BAND, validityStr);
                            break;
                        }
                    }
                }
                addDetail( assetDet, AUDIO_BAND );
                break;
            }
        }
    }

    /**
     * form the validity text to display
     *
     * @param validityMs ms when the storage will expire
     * @param res the resources to use
     * @return the text to display or null if the date has already passed
     */
    public static String getValidityDisplayText( long validityMs, Resources res )
    {
        // Returns null once the time has passed. Worked cases: 40 days left is capped to 30 days;
        // 5.4 days rounds to 5 days; exactly 2 days uses hours, giving 48; 10 minutes is 0.0069
        // days, times 24 is 0.17, ceiled to 1 hour.
        String s = null;

        long nowMs = GregorianCalendar.getInstance().getTime().getTime();
        long diff = validityMs - nowMs;
        if( diff >= 0 ) {
            // Float division keeps fractions of a day, so the hours branch can round up partial
            // hours instead of truncating to 0.
            float numOfDays = ( float ) diff / ( 1000 * 60 * 60 * 24 );
            if( numOfDays > 2 )
            {
                // show days
                int i = Math.round(numOfDays);
                if( i > 30 ) {
                    i = 30;
                }
                s = res.getString( R.string._013_CDL, i );
            }
            else
            {
                // show hours
                s = res.getString( R.string._013b_CDL, (int)Math.ceil( numOfDays * 24 ) );
            }
        }
        return s;
    }

	/**
	 * Offline mode is checked again here; loadData passes null in that case, which is also
	 * tolerated.
	 */
	private void insertProgressAssets(ArrayList<GetAssetDetailsData> assets) {
        if (!MainActivity.isOfflineMode()) {
            if (assets != null) {
                for (GetAssetDetailsData ass : assets) {
                    addDetail(ass, PROGRESS_BAND);
                }
            }
        }
    }

	/**
	 * lazy load TileRemoveListener if it hasn't been loaded already
	 */
	private void setOnRemoveListener() {

		// The listener is built once and kept in the inherited field, so later loads reuse it.
		if (bandOnRemoveListener == null) {
			bandOnRemoveListener = new Band.TileRemoveListener() {

				@Override
				public void onTileRemoved(String bandGuid, int position, Tile tile) {
					// remove this tile:
					// 1) if running download: cancel it
					// 2) if series: remove all episodes of series
					// 3) else: remove download

                    SrtlVideoDownloadManager dMan = SrtlVideoDownloadManager.getInstance(mActivity);

                    // The progress band is checked first so a queued tile is cancelled rather than
                    // treated as a stored show or file. For a show, every episode file of every
                    // downloaded series is deleted, then pending downloads for the show are
                    // cancelled.
                    if( bandGuid.equals(PROGRESS_BAND_GUID) ) {
                        dMan.cancelDownloadWithError(tile.getTitleGuid(), VideoDownloadManager.ErrorState.CANCELLED_BY_USER);
                    } else if( tile.getTitleType().equals( "show" ) ) {
                        ArrayList<VideoItem> items = dMan.getDownloadedSeriesForShow(tile.getTitleGuid());
                        for (VideoItem videoItem: items) {
                            for (EpisodeItem episode: videoItem.getEpisodes()) {
                                VideoDownloadManager.deleteFile(episode.getId());
                            }
                        }
                        dMan.cancelShowDownload(tile.getTitleGuid(), VideoDownloadManager.ErrorState.CANCELLED_BY_USER);
                    } else {
                        VideoDownloadManager.deleteFile(tile.getTitleGuid());
                    }

                    Logger.log("TileRemoveListener.removeTile", "" + tile.getTitleGuid());

                    // After the files are handled the tile is also removed from the band model by
                    // its title guid; any exception from that removal is logged and dropped, so
                    // the deletions already done stand.
                    if (getData() != null && getData().getContentBand(bandGuid) != null){
                        if (tile != null) {
                            Logger.d("SRTL-7509", "getData(): " + getData());
                            Logger.d("SRTL-7509", "bandGuid: " + bandGuid);
                            Logger.d("SRTL-7509", "getData().getContentBand(bandGuid): " + getData().getContentBand(bandGuid));
                            Logger.d("SRTL-7509", "tile: " + tile);
                            Logger.d("SRTL-7509", "tile.getTitleGuid(): " + tile.getTitleGuid());
                            try {
                                getData().getContentBand(bandGuid).removeTile(tile.getTitleGuid());
                            } catch (Exception e) {
                                Logger.d("SRTL-7509", "exception: " + e.getMessage());
                            }
                        }
                    }
				}
			};
		}
	}

	private void setDownloadManagerCallback() {

        // Queue changes and errors are only logged; progress is forwarded, and finished downloads
        // update the bands.
        if( mDownloadsCallback == null ) {

            mDownloadsCallback = new VideoDownloadManager.DownloadsCallback() {

                @Override
                public void onDownloadQueueChanged(int itemsWaiting, Tile progressTile, boolean leaveLogo) {
                    Logger.log("DownloadsCallback.onDownloadQueueChanged", "" + itemsWaiting);
                }

                @Override
                public void onDownloadProgressUpdate(String dataId, int percentageFinished) {
                    Logger.log("DownloadsCallback.onDownloadProgressUpdate", "" + percentageFinished);
                    if (mProgressListener != null) {
                        mProgressListener.onProgressUpdate(percentageFinished);
                    }
                }

                @Override
                public void onDownloadError(VideoDownloadManager.ErrorState es) {
                    Logger.log("DownloadsCallback.onDownloadError", "" + es);
                }

                @Override
                public void onDataDownloaded(String dataId) {
                    Logger.log("DownloadsCallback.onDataDownloaded", dataId);

                    // get band for progress, remove item
                    ContentBand progressCB = getContentBand(PROGRESS_BAND);
                    // A finished item leaves the progress band; the null check covers the case
                    // where the band could not be found.
                    if (progressCB != null) {
                        progressCB.removeTile(dataId);
                    }

                    GetAssetDetailsData ass = SrtlVideoDownloadManager.getInstance(WelribexApplication.getGlobalAppContext()).getDownloadedAssetDetail(dataId);
                    if (ass != null) {
                        // VOD_SHOW_EPISODE is an episode; its tile lives under the parent show, so the
                        // show's details are looked up instead.
                        if (ass.getTypeInt() == GenericInterface.VOD_SHOW_EPISODE) {
                            String showId = ass.getVideoItem().getShowID();
                            ass = SrtlVideoDownloadManager.getInstance(WelribexApplication.getGlobalAppContext()).getDownloadedAssetDetail(showId);
                            if (ass != null && getContentBand(SHOWS_BAND) != null && getContentBand(SHOWS_BAND).getTilePages() != null && getContentBand(SHOWS_BAND).getTilePages().get(0) != null) {
                                TilePage tp = getContentBand(SHOWS_BAND).getTilePages().get(0);
                                for (Tile t : tp.getTiles()) {
                                    if (ass.getVideoItem().getId().equals(t.getTitleGuid())) {
                                        ((BaseFragment) mFragment).onDataUpdated();
                                        return;
                                    }

                                }
                            }
                        }
                        // item not in view --> add it
                        insertDownloadedAsset(ass);
                    }
                    Logger.log("DownloadsCallback.onDataDownloaded", "mFragment.onDataUpdated()");
                    ((BaseFragment) mFragment).onDataUpdated();
                }
            };
        }
		// Runs on every call, whether the callback was just created or already existed.
		SrtlVideoDownloadManager.getInstance(WelribexApplication.getGlobalAppContext()).addCallbackListener(mDownloadsCallback);
	}

	/**
	 * removes the download callback listener from the download manager
	 */
	public void unregister() {
		
		// Does nothing when no load has created the callback yet.
		if (mDownloadsCallback != null) {
			SrtlVideoDownloadManager.getInstance(WelribexApplication.getGlobalAppContext()).removeCallbackListener(mDownloadsCallback);
		}
	}

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // In offline mode an OfflineTopbarHelper is constructed for the activity after the load;
        // the instance is not kept.
        if (MainActivity.isOfflineMode()){
            new OfflineTopbarHelper(mActivity);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // In offline mode FragmentNavigationManager.setCurrentUserSchoolChild is called before the
        // background load starts.
        if (MainActivity.isOfflineMode()){
            FragmentNavigationManager.setCurrentUserSchoolChild();
        }
    }

    @Override
    public SpannableStringBuilder getSorryString() {
        // Empty-state text: offline mode shows the offline_no_assets string, otherwise the
        // parent's text is used.
        return MainActivity.isOfflineMode() ? new SpannableStringBuilder(mActivity.getResources().getString(R.string.offline_no_assets)) : super.getSorryString();
    }
}
