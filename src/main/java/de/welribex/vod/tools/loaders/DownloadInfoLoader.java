/*
 * Builds download information synchronously in the constructor: the asset, the free storage
 * reported by the download manager, whether the asset fits, and season slots for shows. isUpToDate
 * always returns true and load does nothing, so getData() returns this prepared object without
 * ever loading again.
 */
package de.welribex.vod.tools.loaders;

import android.support.v4.app.Fragment;

import com.siemens.playoutsdk.GenericInterface;
import com.siemens.playoutsdk.datamodel.xml.GetAssetDetailsData;

import de.welribex.vod.WelribexApplication;
import de.welribex.vod.datamodel.DownloadInfoData;
import de.welribex.vod.tools.managers.SrtlVideoDownloadManager;

public class DownloadInfoLoader extends BaseLoader<DownloadInfoData> {


    public DownloadInfoLoader(Fragment fg, GetAssetDetailsData asset) {
        super(fg);
        mData = new DownloadInfoData();
        SrtlVideoDownloadManager dwnldManager = SrtlVideoDownloadManager.getInstance(WelribexApplication.getGlobalAppContext());

        mData.setAsset(asset);
        // Fetch available space
        mData.setAvailableSize(dwnldManager.getAvailableSpaceParsed());
        // Update 'does_fit'
        mData.updateFitToStorage();
        // VOD_SHOW assets carry seasons; getVideoItem and getSeasons must be non-null for them.
        if (asset.getTypeInt() == GenericInterface.VOD_SHOW) {
            // Prepares one slot per season of the show's video item.
            mData.prepareSeasons(asset.getVideoItem().getSeasons().size());
        }
    }

    @Override
    public boolean isUpToDate() {
        return true;
    }

    @Override
    protected void load() {

    }
}
