/*
 * Offline variant of the asset detail loader: it reads the asset's detail from the download
 * manager's stored data instead of the network. For a show it merges the downloaded seasons into
 * that data. It also holds the tile and list view of the last click for its callers.
 */
package de.welribex.vod.tools.loaders;

import android.support.v7.widget.RecyclerView;

import com.siemens.playoutsdk.GenericInterface;
import com.siemens.playoutsdk.datamodel.contentband.Tile;
import com.siemens.playoutsdk.datamodel.vod.VideoItem;

import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.BaseFragment;
import de.welribex.vod.tools.managers.SrtlVideoDownloadManager;

import java.util.ArrayList;

public class AssetDetailOfflineLoader extends AssetDetailLoader{
    private static final String TAG = "AssetDetailOfflineLoader";

    private Tile mClickedTile = null;
    private RecyclerView mClickedView = null;

    public AssetDetailOfflineLoader(BaseFragment fg, MainActivity activity, String assetId) {
        // Episode clicks from content bands are treated as false here, though the offline
        // doInBackground never reads that flag.
        super(fg, activity, assetId, false);
    }

    @Override
    public boolean isOfflineMode() {
        return true;
    }

    public void setClickedTile(Tile tile) {
        mClickedTile = tile;
    }

    public Tile getClickedTile() {
        return mClickedTile;
    }

    public void setClickedView(RecyclerView recyclerView) {
        mClickedView = recyclerView;
    }

    public RecyclerView getClickedView() {
        return mClickedView;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        mData = SrtlVideoDownloadManager.getInstance(mActivity).getDownloadedAssetDetail(mAssetId);

        // For a show, VOD_SHOW, the downloaded seasons of that show are merged into the offline
        // detail data.
        if (mData != null && mData.getTypeInt() == GenericInterface.VOD_SHOW) {
            // Only the seasons downloaded for this show are merged into the offline detail data.
            ArrayList<VideoItem> items = SrtlVideoDownloadManager.getInstance(mActivity).getDownloadedSeriesForShow(mAssetId);
            mData = mData.GetAssetDetailDataForOffline(items);
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {

    }

    @Override
    public boolean isUpToDate() {

        if (shouldBeReloaded) {
            shouldBeReloaded = false;
            return false;
        } else {
            return true;
        }
    }

}
