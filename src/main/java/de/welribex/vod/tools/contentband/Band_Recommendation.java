/*
 * Builds a carousel content band of recommended titles that sizes itself to the posters it holds
 * and closes the native player when a tile is clicked. The static factory constructs the band,
 * hides its title icon and applies the colour and edge drawables. getWidth adds up per-tile poster
 * widths, folds them for two rows and adds margins. The click override lets the parent handle the
 * click first, then closes any player the loader holds.
 */
package de.welribex.vod.tools.contentband;

import android.view.View;
import android.view.ViewGroup;

import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.datamodel.ContentBand;
import com.siemens.playoutsdk.datamodel.contentband.Tile;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.player.NativePlayerExtendedSRTL;
import de.welribex.vod.tools.loaders.RecommendationLoader;

public class Band_Recommendation extends Band_Carousel {

    RecommendationLoader mLoader;

    /**
     * Passes no tile remove listener, so this factory builds a band without a removal callback.
     */
    public static Band_Recommendation getContentBand(MainActivity mainActivity, ContentBand contentBand, ViewGroup vg, RecommendationLoader loader) {
        Band_Recommendation band = new Band_Recommendation(mainActivity, contentBand, null, vg,loader);
        band.mTitleIconView.setVisibility(View.GONE);
        band.setUIAccordingToUser(android.R.color.transparent,
                R.color.libsrtl_contentband_title,
                R.drawable.edge_parents_single_right,
                R.drawable.edge_parents_double_right);
        return band;
    }


    public Band_Recommendation(MainActivity mainActivity, ContentBand contentBand,
                               TileRemoveListener tileRemoveListener, ViewGroup vg, RecommendationLoader loader) {
        super(mainActivity, contentBand, tileRemoveListener, vg);
        mLoader = loader;
    }

    /**
     * Show, season and episode tiles count the series poster width and all others the movie width.
     * With two rows, an even count is halved. An odd count first gets one movie width added, so
     * the longer row fits: three movies at 150 give (450 + 150) / 2 = 300.
     */
    public int getWidth() {
        int width = 0;
        int showWidth = mMainActivity.getResources().getDimensionPixelSize(R.dimen.content_band_poster_width_series);
        int movieWidth = mMainActivity.getResources().getDimensionPixelSize(R.dimen.content_band_poster_width_movie);
        for (Tile tile : mTileList) {
            if (tile.isShowOrSeasonOrEpisode()) {
                width += showWidth;
            } else {
                width += movieWidth;
            }
        }
        if (mNumberOfRows==2 && mTileList.size()%2==0) {
            width /= 2;
        }
        else if (mNumberOfRows==2) {
            width = (width + movieWidth)/2;
        }
        // Adds the container margin once per side, then caps the total at the display width.
        width += mMainActivity.getResources().getDimensionPixelSize(R.dimen.content_band_container_margin) * 2;
        if (mMainActivity.getDisplayWidth()<width) {
            width = mMainActivity.getDisplayWidth();
        }
        Logger.e("Band","getWidth: " + width);
        return width;
    }


    @Override
    protected void clickOnMyViewHolder(View v) {
        super.clickOnMyViewHolder(v);
        // The loader may hold no player, so the close call runs only when one is present.
        NativePlayerExtendedSRTL player = mLoader.getNativePlayer();
        if (player!=null) {
            player.getPlayerToFragmentInterface().onPlayerClose();
        }
    }
}
