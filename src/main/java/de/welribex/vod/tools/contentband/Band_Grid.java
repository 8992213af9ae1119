/*
 * Lays out a band's tiles in a vertical grid whose column count is the screen width minus both
 * side margins divided by the poster width, with the series or movie poster width chosen by
 * mIsShow. The mode is always CONTENTBAND_MY_GRIDVIEW, and getNumberOfRows derives rows from the
 * tile count and mNumberOfColumns, which getLayoutManager sets.
 */
package de.welribex.vod.tools.contentband;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.GridLayoutManager;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.datamodel.ContentBand;
import com.siemens.playoutsdk.datamodel.contentband.Tile;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;

public class Band_Grid extends Band {

    private int mNumberOfColumns;

    public Band_Grid(MainActivity mainActivity, ContentBand contentBandData, TileRemoveListener tileRemoveListener, ViewGroup parent) {

        super(mainActivity, contentBandData, tileRemoveListener, parent);
    }

    protected void setMode(ContentBand contentBandData) {
        mMode = CONTENTBAND_MY_GRIDVIEW;
    }

    protected void setIsShow(ContentBand contentBandData) {
        mIsShow = "grid view landscape".equalsIgnoreCase(contentBandData.getDesignStyle()) ||
                "gridView landscape".equalsIgnoreCase(contentBandData.getDesignStyle()) ||
                contentBandData.isShow();
    }

    @Override
    public void onBindViewHolder(MyAdapter.MyViewHolder holder, Tile tile) {

    }

    /**
     * Uses the full display width, e.g. 1080 px minus two 16 px margins gives 1048 px.
     */
    private int getContainerWidth() {
        WindowManager wm = (WindowManager) mMainActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x - mMainActivity.getResources().getDimensionPixelSize(R.dimen.content_band_container_margin) * 2;
    }

    private int getNumberOfColumns(ContentBand contentBandData) {
        int posterWidth;
        if (mIsShow) {
            posterWidth = mMainActivity.getResources().getDimensionPixelSize(R.dimen.content_band_poster_width_series);
        } else {
            posterWidth = mMainActivity.getResources().getDimensionPixelSize(R.dimen.content_band_poster_width_movie);
        }
        // The division is done on ints before the float is stored, so fractions are dropped: 1048
        // / 300 gives 3, and a result below 1 becomes 1.
        float cols = (getContainerWidth() / posterWidth);
        Logger.e("Band","container width: " + getContainerWidth() + ", number of columns: " + cols + ", poster width: " + posterWidth);
        return  cols < 1 ? 1 : (int)cols;
    }

    protected GridLayoutManager getLayoutManager(MainActivity mainActivity, ContentBand contentBandData) {
        mNumberOfColumns = getNumberOfColumns(contentBandData);
        return new GridLayoutManager(mainActivity, mNumberOfColumns,GridLayoutManager.VERTICAL,false);
    }

    /**
     * An explicit row count above 1 wins; otherwise rows are rounded up, e.g. 7 tiles in 3 columns
     * give 2 plus 1 for the remainder, 3 rows. It depends on mNumberOfColumns being set by
     * getLayoutManager first.
     */
    protected int getNumberOfRows() {
        int i;
        if (mNumberOfRows>1) i = mNumberOfRows;
        else { //calculated
            i = mTileList.size() / mNumberOfColumns;
            if (mTileList.size() % mNumberOfColumns > 0) i++;
        }
        return i;
    }

    void checkImageScrolling(int pos) {
    }
}
