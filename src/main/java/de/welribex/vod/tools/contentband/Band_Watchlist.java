/*
 * Carousel band for a watchlist that keeps an add-asset plus tile at hand. Both factories
 * construct the band, hide the title icon and add the plus tile. setPlusTile fills in that tile's
 * type, click action and list guid. deleteAllTiles puts the plus tile back after clearing and
 * refreshes the adapter, so the band never stays empty.
 */
package de.welribex.vod.tools.contentband;

import android.view.View;
import android.view.ViewGroup;

import com.siemens.playoutsdk.datamodel.ContentBand;
import com.siemens.playoutsdk.datamodel.contentband.Tile;

import de.welribex.vod.activity.MainActivity;

public class Band_Watchlist extends Band_Carousel {

    /**
     * Convenience overload that passes a null tile remove listener.
     */
    public static Band_Watchlist getContentBand(MainActivity mainActivity, ContentBand contentBand, ViewGroup vg) {
        return getContentBand(mainActivity,contentBand,null,vg);
    }

    public static Band_Watchlist getContentBand(MainActivity mainActivity, ContentBand contentBand, TileRemoveListener tileRemoveListener, ViewGroup vg) {
        Band_Watchlist band = new Band_Watchlist(mainActivity, contentBand,tileRemoveListener,vg);
        band.mTitleIconView.setVisibility(View.GONE);
        band.addPlusTile();
        return band;
    }


    public Band_Watchlist(MainActivity mainActivity, ContentBand contentBand,
                          TileRemoveListener tileRemoveListener,ViewGroup vg) {
        super(mainActivity, contentBand, tileRemoveListener,vg);
    }



    @Override
    protected void setPlusTile(Tile addAssetTile) {
        addAssetTile.setTitleType("show");
        addAssetTile.setOnClickAction("AddAssetToWatchlist");
        // Only a band guid equal to whitelist, ignoring case, gives a whitelist target. Every
        // other guid makes the plus tile add to the blacklist.
        if (mContentBandGuid.equalsIgnoreCase("whitelist")) {
            addAssetTile.setTitleGuid("whitelist");
        } else {
            addAssetTile.setTitleGuid("blacklist");
        }
    }

    @Override
    public void deleteAllTiles() {
        super.deleteAllTiles();
        // The parent clears the list, including the plus tile. Re-adding it and notifying the
        // adapter keeps the add action visible after a clear.
        addPlusTile();
        bandAdapter.notifyDataSetChanged();
    }


    /**
     * Adds nothing to the adapter's common binding for this band.
     */
    @Override
    public void onBindViewHolder(final MyAdapter.MyViewHolder holder, final Tile tile) {

    }

}
