/*
 * Builds three favorites bands from the server's favorites playlist during the parent loader's
 * background load: series and other items, movies, and audiobooks. loadData first adds the three
 * bands, each holding a zero tile. When a reload is pending, it fetches one playlist per distinct
 * sorting id requested for the bands and copies the shows playlist's sorting criteria to every
 * band. It then splits the assets by type into numbered tiles. isUpToDate and setShouldBeReloaded
 * decide whether the next load goes to the server. A tile remove listener drops a removed title
 * from the cached playlists and starts a background delete on the server.
 */
package de.welribex.vod.tools.loaders;

import android.os.AsyncTask;

import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.error.InternThrowError;
import com.siemens.components.tools.error.NetworkError;
import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.GenericInterface;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.assets.AssetItem;
import com.siemens.playoutsdk.datamodel.contentband.Tile;
import com.siemens.playoutsdk.datamodel.filters.SortingCriterion;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
import com.siemens.playoutsdk.datamodel.xml.Playlist;
import com.siemens.playoutsdk.datamodel.xml.PlaylistList;

import de.welribex.vod.WelribexApplication;
import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.BaseFragment;
import de.welribex.vod.datamodel.TileSrtl;
import de.welribex.vod.tools.contentband.Band;
import de.welribex.vod.tools.general.ErrMessageHandler;
import de.welribex.vod.tools.general.ProgressDialogAsyncTask;

import java.util.ArrayList;

public class FavoritesLoader extends ImplicitBandListLoader {

    public static final String TAG = "FavoritesLoader";
    /**
     * Band indexes must match the order in which loadData adds the bands (shows, movies, audio),
     * because the parent's helpers address bands by position.
     */
    private final int SHOWS_BAND = 0;
    private final int MOVIE_BAND = 1;
    private final int AUDIO_BAND = 2;
    /**
     * These GUIDs are the keys of mRequestedSortingsForCBs, which holds the sorting criterion
     * chosen for each band.
     */
    private final String SHOWS_BAND_GUID = "001";
    private final String MOVIE_BAND_GUID = "002";
    private final String AUDIO_BAND_GUID = "003";
    /**
     * Last tile lists placed in each band; sortResultList refills a band from these when its
     * reload flag is false.
     */
    private ArrayList<AssetItem> mSortedAssetsShow;
    private ArrayList<AssetItem> mSortedAssetsMovie;
    private ArrayList<AssetItem> mSortedAssetsAudio;
    private ArrayList<SortingCriterion> mSortingCriteria;
    /**
     * External reload request, consumed by isUpToDate.
     */
    private boolean mShouldBeReloaded = false;
    private String mSortingCriterionId = null;
    /**
     * Starts true so the first loadData fetches from the server.
     */
    private boolean mShouldBeReloadedInternal = true;
    /**
     * Playlists per band; two or three of these may refer to the same object when bands share a
     * sorting id.
     */
    Playlist mPlaylistsResultMovies = null;
    Playlist mPlaylistsResultShows = null;
    Playlist mPlaylistsResultAudios = null;

    public FavoritesLoader(BaseFragment fg, MainActivity activity) {
        super(fg, activity);
    }


    /**
     * If <b>shouldBeReloaded</b> field equals true, it resets it, marks the data for reloading and returns false.<br/>
     * Otherwise it returns true.
     *
     */
    @Override
    public boolean isUpToDate() {
        // Reading the state consumes the request: a pending external flag becomes the internal
        // reload flag and yields false once. The next call returns true unless setShouldBeReloaded
        // was called in between.
        boolean result = false;
        if (mShouldBeReloaded) {
            mShouldBeReloadedInternal = true;
            mShouldBeReloaded = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Setter for <b>shouldBeReloaded</b> field. It doesn't clear cache.
     */
    public void setShouldBeReloaded(boolean val) {
        // Only sets the flag; any fetch happens in the next load after isUpToDate has consumed it.
        mShouldBeReloaded = val;
    }

    /**
     * Data load method which is called from <b>doInBackground</b> method of super class.<br/>
     * <br/>
     * To add new band to the band list use <i>addBand</i> method. This methods adds band number by its appearance in the list of bands. Next every new added
     * tile for this row has number defined by count of tiles in this row.<br/>
     * <br/>
     * To add new band should be called <i>addBand</i> method only before calling <i>addTile</i> to it. And bands should be added sequentionaly. The have
     * ascending numbers as in the code.<br/>
     *
     */
    @Override
    protected void loadData() throws CommonError {
        Logger.log(TAG, "loadData()");
        // Bands are added in order 0, 1, 2 to match SHOWS_BAND, MOVIE_BAND and AUDIO_BAND. Each
        // band gets a zero tile numbered 0, so all three exist even when no favorites arrive.
        addBandWithZeroTile(SHOWS_BAND_GUID, WelribexApplication.getGlobalAppContext().getResources().getString(R.string.favorites_results_first_band_name), "contentband_favorites_landscape", R.drawable.ico_serie);
        addBandWithZeroTile(MOVIE_BAND_GUID, WelribexApplication.getGlobalAppContext().getResources().getString(R.string.favorites_results_sec_band_name), "contentband_favorites", R.drawable.ico_film);
        addBandWithZeroTile(AUDIO_BAND_GUID, WelribexApplication.getGlobalAppContext().getResources().getString(R.string.favorites_results_third_band_name), "contentband_favorites", R.drawable.ico_audiobook);
        // A CommonError from the fetch is reported in the catch below and does not fail the load,
        // so the bands keep only their zero tiles.
        if (mShouldBeReloadedInternal) {
            try {
                Logger.w(TAG, "Loading data from server");
                loadDataFromServer();
                // Sorting criteria come only from the shows playlist and the same list is added to
                // all three bands.
                if (mData != null && mPlaylistsResultShows != null && mPlaylistsResultShows.getSortingCriteria() != null) {
                    mSortingCriteria = mPlaylistsResultShows.getSortingCriteria();
                    addSortingCriteriaToBand(1, mSortingCriteria);
                    addSortingCriteriaToBand(0, mSortingCriteria);
                    addSortingCriteriaToBand(2, mSortingCriteria);
                    // On the first load, when any band still lacks a requested sorting, every band
                    // gets the first criterion as its default. Later loads then send its id. The
                    // fetch just done used a null sort id for those bands.
                    if (isFirstLoad() && mSortingCriteria.size() > 0) {
                        SortingCriterion defaultSelectedCriterion = mSortingCriteria.get(0);
                        mRequestedSortingsForCBs.put(MOVIE_BAND_GUID, defaultSelectedCriterion);
                        mRequestedSortingsForCBs.put(SHOWS_BAND_GUID, defaultSelectedCriterion);
                        mRequestedSortingsForCBs.put(AUDIO_BAND_GUID, defaultSelectedCriterion);
                    }
                }
                sortResultList(true, true, true);
                // Installed after the bands are filled, so a removed tile is taken out of the
                // playlists from this load.
                setOnRemoveListener();
            } catch (CommonError e) {
                ErrMessageHandler.handleCommonError(mActivity, e, mActivity.getResources());
            }
        }
    }


    /**
     * The shows playlist is always fetched. Movies reuse it when their id is null or equals the
     * shows id. Audio reuses the shows result on null or an equal id, or the movie result when it
     * equals the movie id. Example: shows "a", movies "b", audio "b" gives two calls, and audio
     * shares the movie playlist.
     */
    private void loadDataFromServer() throws NetworkError, InternThrowError {

        String sortingIdShows = getSortIdForBandGUID(SHOWS_BAND_GUID);
        mPlaylistsResultShows = callServiceAndConvert(sortingIdShows);

        String sortingIdMovies = getSortIdForBandGUID(MOVIE_BAND_GUID);
        if (sortingIdMovies != null && !sortingIdMovies.equals(sortingIdShows)) {
            mPlaylistsResultMovies = callServiceAndConvert(sortingIdMovies);
        } else {
            mPlaylistsResultMovies = mPlaylistsResultShows;
        }

        String sortingIdAudios = getSortIdForBandGUID(AUDIO_BAND_GUID);
        if (sortingIdAudios != null && !sortingIdAudios.equals(sortingIdShows)) {
            if (sortingIdAudios.equals(sortingIdMovies)) {
                mPlaylistsResultAudios = mPlaylistsResultMovies;
            } else {
                mPlaylistsResultAudios = callServiceAndConvert(sortingIdAudios);
            }
        } else {
            mPlaylistsResultAudios = mPlaylistsResultShows;
        }

    }

    private String getSortIdForBandGUID(String bandGUID) {
        // Null when no criterion has been chosen for the band, so the request is sent without a
        // sort id.
        return mRequestedSortingsForCBs.get(bandGUID) == null ? null : mRequestedSortingsForCBs.get(bandGUID).getId();
    }

    private Playlist callServiceAndConvert(String sortId) throws NetworkError, InternThrowError {

        // Requests the "favorites" playlists with the given sort id; getFavoritePlaylist may
        // return null if none matches.
        ParserResponse parser_response = PlayoutSdk.getSrtlInterface().getPlaylists(mActivity, PlayoutSdk
                .getSrtlInterface()
                .createPostXMLGetPlaylists(null,
                        "Favorites",
                        "favorites",
                        null,
                        sortId),
                false,
                "Favorites");

        return getFavoritePlaylist(parser_response);
    }

    /**
     * True while any of the three bands has no requested sorting yet.
     */
    private boolean isFirstLoad() {
        return mRequestedSortingsForCBs.get(MOVIE_BAND_GUID) == null
                || mRequestedSortingsForCBs.get(AUDIO_BAND_GUID) == null
                || mRequestedSortingsForCBs.get(SHOWS_BAND_GUID) == null;
    }

    private void addSortingCriteriaToBand(int bandId, ArrayList<SortingCriterion> sortingCriteria) {

        for (SortingCriterion sortingCriterion : sortingCriteria) {
            addSortingCriterion(sortingCriterion, bandId);
        }
    }


    /**
     * Returns without touching the bands when the shows playlist or its assets are null. Movies
     * come from the movie playlist, audiobooks from the audio playlist and every other type from
     * the shows playlist, so each band follows its own sort order.
     */
    protected void sortResultList(boolean reloadMovies, boolean reloadShows, boolean reloadAudios) {

        if (mPlaylistsResultShows == null || mPlaylistsResultShows.getAssets() == null) {
            return;
        }

        Logger.log(TAG, "sortResultList: " + mPlaylistsResultShows.getAssets().size());
        ArrayList<AssetItem> assetsMovie = new ArrayList<AssetItem>();
        ArrayList<AssetItem> assetsShow = new ArrayList<AssetItem>();
        ArrayList<AssetItem> assetsAudio = new ArrayList<AssetItem>();

        // sort
        for (AssetItem item : mPlaylistsResultMovies.getAssets()) {
            if (item.getTypeInt() == GenericInterface.VOD_MOVIE) {
                assetsMovie.add(item);
            }
        }
        for (AssetItem item : mPlaylistsResultAudios.getAssets()) {
            if (item.getTypeInt() == GenericInterface.AUDIOBOOK) {
                assetsAudio.add(item);
            }
        }
        for (AssetItem item : mPlaylistsResultShows.getAssets()) {
            if (item.getTypeInt() != GenericInterface.VOD_MOVIE && item.getTypeInt() != GenericInterface.AUDIOBOOK) {
                assetsShow.add(item);
            }
        }

        // A band takes fresh assets only when a sorting is requested for it and its flag is true.
        // Bands whose flag is false are refilled from the cached lists.
        if (mRequestedSortingsForCBs.get(MOVIE_BAND_GUID) != null && reloadMovies) {
            mSortedAssetsMovie = assetsMovie;
            fillBand(assetsMovie, MOVIE_BAND);
            if (!reloadShows) {
                fillBand(mSortedAssetsShow, SHOWS_BAND);
            }
            if (!reloadAudios) {
                fillBand(mSortedAssetsAudio, AUDIO_BAND);
            }
        }
        if (mRequestedSortingsForCBs.get(AUDIO_BAND_GUID) != null && reloadAudios) {
            mSortedAssetsAudio = assetsAudio;
            fillBand(assetsAudio, AUDIO_BAND);
            if (!reloadShows) {
                fillBand(mSortedAssetsShow, SHOWS_BAND);
            }
            if (!reloadMovies) {
                fillBand(mSortedAssetsMovie, MOVIE_BAND);
            }
        }
        if (mRequestedSortingsForCBs.get(SHOWS_BAND_GUID) != null && reloadShows) {
            mSortedAssetsShow = assetsShow;
            fillBand(assetsShow, SHOWS_BAND);
            if (!reloadMovies) {
                fillBand(mSortedAssetsMovie, MOVIE_BAND);
            }
            if (!reloadAudios) {
                fillBand(mSortedAssetsAudio, AUDIO_BAND);
            }
        }

        // With no sorting requested for any band, all three bands are filled straight from the
        // split lists.
        if (mRequestedSortingsForCBs == null || mRequestedSortingsForCBs.size() == 0) {
            fillBand(assetsMovie, MOVIE_BAND);
            fillBand(assetsShow, SHOWS_BAND);
            fillBand(assetsAudio, AUDIO_BAND);
        }

    }


    /**
     * Tiles are numbered from 1 in list order, after the zero tile. Filling with [A, B] gives A=1
     * and B=2. Removing any tile with the same asset id before adding stops an asset from
     * appearing twice when a band is filled more than once.
     */
    private void fillBand(ArrayList<AssetItem> assets, int bandId) {

        Logger.w(TAG, "fillBand()");
        int i = 1;
        for (AssetItem item : assets) {
            Tile tile = new TileSrtl(item, i);
            tile.setTitleGuid(item.getId());
            i++;
            removeTile(tile, bandId);
            addTile(tile, bandId);
        }
    }


    private Playlist getFavoritePlaylist(ParserResponse parserResponse) {

        // Casts the response data to a PlaylistList and returns the first playlist whose type is
        // "favorites", or null.
        PlaylistList plList = (PlaylistList) parserResponse.getData();
        Logger.w(TAG, "getFavoritePlaylist-playlistListSize: " + plList.getPlaylists().size());
        Playlist playlist = null;
        int p_size = plList.getPlaylists().size();
        for (int p = 0; p < p_size; p++) {
            playlist = plList.getPlaylists().get(p);
            if (playlist.getPlType().equals("favorites")) {
                Logger.e(TAG, "getFavoritePlaylist() return favorites");
                return playlist;
            }
        }
        Logger.e(TAG, "getFavoritePlaylist() return null!!!");
        return null;
    }


    private void setOnRemoveListener() {

        // The title is removed from all three playlists because they may be separate or shared
        // objects. On a shared one, the later passes simply find nothing. The server delete runs
        // on the thread-pool executor rather than AsyncTask's default serial executor.
        bandOnRemoveListener = new Band.TileRemoveListener() {
            @Override
            public void onTileRemoved(String bandGuid, int position, Tile tile) {
                Logger.log(TAG, "onTileRemoved pos=" + position);
                Logger.log(TAG, "delete titleId=" + tile.getTitleGuid());

                // remove from 3 objects: mPlaylistsResultShows, mPlaylistsResultMovies, mPlaylistsResultAudios
                removeTileFromPlaylist(tile, mPlaylistsResultShows);
                removeTileFromPlaylist(tile, mPlaylistsResultMovies);
                removeTileFromPlaylist(tile, mPlaylistsResultAudios);

                // remove from server
                FavoritesDeleteWorkerTask deleteTask = new FavoritesDeleteWorkerTask(mActivity, tile.getTitleGuid());
                deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            private void removeTileFromPlaylist(Tile tile, Playlist playlist) {
                // Only the first matching asset is collected. It is removed after the loop so the
                // list is not changed while being iterated.
                ArrayList<AssetItem> toRemove = new ArrayList<>();
                for (AssetItem asset : playlist.getAssets()) {
                    if (asset.getId().equals(tile.getTitleGuid())) {
                        toRemove.add(asset);
                        break;
                    }
                }
                playlist.getAssets().removeAll(toRemove);
            }
        };
    }

    /**
     * Empty override that does not call super, so none of the parent's post-execute handling runs
     * for this loader.
     */
    @Override
    protected void onPostExecute(Boolean result) {
    }

    /* Call to server to tell him to delete Tile */
    private class FavoritesDeleteWorkerTask extends ProgressDialogAsyncTask<Void, Void, Boolean> {

        /**
         * Asset id of the favorite to delete on the server.
         */
        private String mTitleId;

        public FavoritesDeleteWorkerTask(MainActivity caller, String titleId) {
            super(caller);
            mTitleId = titleId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = false;
            try {
                // The delete request is sent against the shows playlist's id. On CommonError the
                // error is reported and the result stays false.
                String post = PlayoutSdk.getSrtlInterface().createPostXMLDeletePlaylist("assets", mTitleId);

                String pl_id = mPlaylistsResultShows.getPlId();
                result = PlayoutSdk.getSrtlInterface().deletePlaylistV3(mCaller, pl_id, post);

            } catch (CommonError e) {
                ErrMessageHandler.handleCommonError(mCaller, e, mCaller.getResources());
            }
            return result;
        }

        protected void onPostExecute(Boolean result) {
            if (result) {
            }
            // Passes the result on to the base task's post-execute handling.
            super.onPostExecute(result);
        }
    }
}
