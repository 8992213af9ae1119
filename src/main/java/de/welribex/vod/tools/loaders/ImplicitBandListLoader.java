package de.welribex.vod.tools.loaders;

import android.util.Log;

import com.siemens.components.tools.error.CommonError;
import com.siemens.playoutsdk.datamodel.ContentBand;
import com.siemens.playoutsdk.datamodel.assets.AssetItem;
import com.siemens.playoutsdk.datamodel.contentband.Tile;
import com.siemens.playoutsdk.datamodel.contentband.TilePage;
import com.siemens.playoutsdk.datamodel.filters.SortingCriterion;
import com.siemens.playoutsdk.datamodel.xml.GetAssetDetailsData;

import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.BaseFragment;
import de.welribex.vod.datamodel.AssetListData;
import de.welribex.vod.datamodel.TileSrtl;
import de.welribex.vod.tools.general.ErrMessageHandler;

import java.util.ArrayList;

/**
 * Base class for loaders whose bands are built in code, not fetched as a band list. mData is
 * recreated on every doInBackground.
 */
public abstract class ImplicitBandListLoader extends AssetListLoader {

    /**
     * Per-band counter of the last tile number handed out by addAsset and addDetail. It must get
     * one entry for every band added.
     */
    private ArrayList<Integer> mNumbers;

    public ImplicitBandListLoader(BaseFragment fg, MainActivity activity) {
        // mData is cleared here and recreated in doInBackground. Band helpers are usable only from
        // loadData.
        super(fg, activity, "", null, null);
        mData = null;
        mNumbers = new ArrayList<Integer>();
    }

    /**
     * This methods adds band to the end of the list. It creates new band and adds it to <b>contentBands</b> list in
     * <b>mData</b>. New band will have specified <b>id</b> in terms of GuiId value.<br/>
     * <br/>
     * Attention! If your loader uses constants as row number and add bands via this methods the they should be added in
     * the same order as constants. The enumeration number of band should be same as value of corresponding constant.<br/>
     *
     * @param bandGuiId             Id for identifying band by GuiId.
     * @param bandName              Name of band, visible to user
     * @param style                 Style of band
     * @param drawableResourceId    DrawableResourceId for band contend
     */
    protected void addBand(String bandGuiId, String bandName, String style, int drawableResourceId) {
        ContentBand b = createBand(bandGuiId, bandName, style, drawableResourceId);
        mData.getContentBands().add(b);
        mNumbers.add(0);
    }

    /**
     * This methods adds band with zero tile to the end of the list. It creates new band and adds it to <b>contentBands</b> list in
     * <b>mData</b>. New band will have specified <b>id</b> in terms of GuiId value.<br/>
     * <br/>
     * Attention! If your loader uses constants as row number and add bands via this methods the they should be added in
     * the same order as constants. The enumeration number of band should be same as value of corresponding constant.<br/>
     *
     * @param bandGuiId             Id for identifying band by GuiId.
     * @param bandName              Name of band, visible to user
     * @param style                 Style of band
     * @param drawableResourceId    DrawableResourceId for band contend
     */
    protected void addBandWithZeroTile(String bandGuiId, String bandName, String style, int drawableResourceId) {
        ContentBand b = createBand(bandGuiId, bandName, style, drawableResourceId);
        // The placeholder tile takes number 0. It is not counted in mNumbers, so the first real
        // tile added through addAsset or addDetail gets 1.
        b.getTilePages().get(0).addTile(new TileSrtl(bandName, 0));
        mData.getContentBands().add(b);
        mNumbers.add(0);
    }

    /**
     * This methods creates band with zero tile. It is meant for use by other classes. Use <i>addBandWithZeroTile</i>
     * for internal usage.<br/>
     *
     * @param bandGuiId             Id for identifying band by GuiId.
     * @param bandName              Name of band, visible to user
     * @param style                 Style of band
     * @param drawableResourceId    DrawableResourceId for band contend
     */
    public static ContentBand createBandWithZeroTile(String bandGuiId, String bandName, String style, int drawableResourceId) {
        ContentBand b = createBand(bandGuiId, bandName, style, drawableResourceId);
        // This static variant checks the pages defensively, although createBand always creates one
        // page.
        if (b.getTilePages() != null && !b.getTilePages().isEmpty()) {
            b.getTilePages().get(0).addTile(new TileSrtl(bandName, 0));
        }
        return b;
    }

    /**
     * This method creates band with a single empty tile page. Method-generator is used by ImplicitBandListLoader
     * to add new bands.<br/>
     *
     * @param bandGuiId             Id for identifying band by GuiId.
     * @param bandName              Name of band, visible to user
     * @param style                 Style of band
     * @param drawableResourceId    DrawableResourceId for band contend
     */
    private static ContentBand createBand(String bandGuiId, String bandName, String style, int drawableResourceId) {
        ContentBand b = new ContentBand();
        b.setContentBandGuId(bandGuiId);
        b.setDesignStyle(style);
        // Every band has a single row and a single tile page. All helpers below assume page 0
        // exists.
        b.setNumberOfRows("1");
        b.setTitle(bandName);

        TilePage p = new TilePage();
        p.setTiles(new ArrayList<Tile>());

        ArrayList<TilePage> plist = new ArrayList<TilePage>();
        plist.add(p);
        b.setTilePages(plist);

        b.setDrawableResourceId(drawableResourceId);
        return b;
    }

    /**
     * Removes the specified band from the list of bands.
     *
     * @param band
     */
    protected void removeBand(ContentBand band) {
        mData.getContentBands().remove(band);
    }

    /**
     * Removes band with specified gui id from the list of bands.
     *
     * @param bandGuiId
     */
    protected void removeBand(String bandGuiId) {

        ArrayList<ContentBand> toRemove = new ArrayList<>();
        for (final ContentBand band : mData.getContentBands()) {
            if (band.getContentBandGuId().equals(bandGuiId)) {
                toRemove.add(band);
                // Removes only the first band with this guid.
                break;
            }
        }
        mData.getContentBands().removeAll(toRemove);

    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Replaced on every run, so bands added in earlier loads are dropped before loadData
            // adds them again.
            mData = new AssetListData();
            ArrayList<ContentBand> contentBands = new ArrayList<ContentBand>();
            getData().setContentBands(contentBands);

            loadData();

        } catch (CommonError e) {
            ErrMessageHandler.handleCommonError(mActivity, e, mActivity.getResources());
            return false;
        }
        return true;
    }

    /**
     * This method is called from <b>doInBackground</b>. It fills contentBands list in <b>mData</b> object.
     * More precisely, it adds tiles to the bands.
     * It has to determine list of tiles, which needs to be added (load it) and which needs to be removed. After determining of it,
     * should be called <i>addTile</i> method and <i>removeTile</i> method.
     *
     * @throws CommonError
     */
    protected abstract void loadData() throws CommonError;


    /*
     * HELPER METHODS for easy contentBand forming
     */

    /**
     * Identifies band by row number,
     * then removes tile from tiles array of this band.
     *
     * @param tile
     * @param row
     */
    protected void removeTile(Tile tile, int row) {

        ArrayList<ContentBand> bands = mData.getContentBands();
        // An out-of-range or null band is silently ignored. A null tile or a tile without a guid
        // is also ignored, because removal is done by guid.
        if (bands != null && bands.size() > row && bands.get(row) != null) {
            if (tile != null && tile.getTitleGuid() != null) {

                TilePage tp = bands.get(row).getTilePages().get(0);
                tp.removeTile(tile.getTitleGuid());

            }
        }
    }

    /**
     * Identifies band by row number,
     * then adds tile to tiles array of this band.
     *
     * @param tile
     * @param row
     */
    protected void addTile(Tile tile, int row) {
        ArrayList<ContentBand> bands = mData.getContentBands();
        // Adds without any duplicate check. Callers remove by guid first if the tile may already
        // be there.
        if (bands != null && bands.size() > row && bands.get(row) != null) {
            TilePage tp = bands.get(row).getTilePages().get(0);
            tp.addTile(tile);
        }

    }

    protected void addSortingCriterion(SortingCriterion sortingCriterion, int row) {
        ArrayList<ContentBand> bands = mData.getContentBands();
        if (bands != null && bands.size() > row && bands.get(row) != null) {
            bands.get(row).addSortingCriterion(sortingCriterion);
        }
    }

    /**
     * Identifies band by row number, creates tandard tile with asset data inside it and number of tile in terms of band.<br/>
     * Also sets number for tile and adds it to the list of tiles for this band.<br/>
     * Tiles are all stored in one page.
     *
     * @param ass
     * @param row
     */
    protected void addAsset(AssetItem ass, int row) {
        ArrayList<ContentBand> bands = mData.getContentBands();
        if (bands != null && bands.size() > row && bands.get(row) != null) {
            // The counter rises even if TilePage.addTile were to reject the tile, so numbers
            // within a row are always increasing but may leave gaps.
            int number = mNumbers.get(row) + 1;
            mNumbers.set(row, number);

            Tile tile = new TileSrtl(ass, number);
            TilePage tp = bands.get(row).getTilePages().get(0);
            tp.addTile(tile);
        }
    }

    /**
     * Identifies band by row number, creates tandard tile with details data inside it and number of tile in terms of band.<br/>
     * Also sets number for tile and adds it to the list of tiles for this band.<br/>
     * Tiles are all stored in one page.
     *
     * @param det
     * @param row
     */
    protected void addDetail(GetAssetDetailsData det, int row) {
        ArrayList<ContentBand> bands = mData.getContentBands();
        if (bands != null && bands.size() > row && bands.get(row) != null) {

            int number = mNumbers.get(row) + 1;
            mNumbers.set(row, number);

            Tile tile = new TileSrtl(det, number);
            Log.d(this.toString(), " addDetail, TILE, guid = " + tile.getTitleGuid() + " , row == " + row);
            TilePage tp = bands.get(row).getTilePages().get(0);
            tp.addTile(tile);
        }
    }

    /**
     * Identifies band by row number, creates tandard tile with details data and validity text inside it and number of tile
     * in terms of band.<br/>
     * Also sets number for tile and adds it to the list of tiles for this band, unless a tile with the same guid is already
     * there.<br/>
     * Tiles are all stored in one page.
     *
     * @param det
     * @param row
     * @param validityText the validity text passed to the tile
     */
    protected void addDetail(GetAssetDetailsData det, int row, String validityText) {
        ArrayList<ContentBand> bands = mData.getContentBands();
        if (bands != null && bands.size() > row && bands.get(row) != null) {

            // The number is used up before the duplicate check, so a skipped duplicate leaves a
            // gap in the numbering.
            int number = mNumbers.get(row) + 1;
            mNumbers.set(row, number);

            Tile tile = new TileSrtl(det, number, validityText);

            TilePage tp = bands.get(row).getTilePages().get(0);
            String tileGuid = tile.getTitleGuid();
            if (tileGuid != null) {
                for (Tile t : tp.getTiles()) {
                    String tGuid = t.getTitleGuid();
                    if (tGuid != null && tGuid.equals(tileGuid)) {
                        return;
                    }
                }
            }
            Log.d(this.toString(), " addDetail, TILE, guid = " + tile.getTitleGuid() + " , row == " + row);
            tp.addTile(tile);
        }
    }

    /**
     * Sets to band number <i>row</i> new  name.
     *
     * @param name
     * @param row
     */
    protected void setNameRow(String name, int row) {
        ArrayList<ContentBand> bands = mData.getContentBands();
        // Unlike the other helpers, this does not check for a null band entry.
        if (bands != null && bands.size() > row) {
            bands.get(row).setTitle(name);
        }
    }

    /**
     * Returns band with specified number if it exists.
     * This method could be useful for instance, for deleting some tiles from list.
     *
     * @param row
     * @return band <i>row</i>
     */
    protected ContentBand getContentBand(int row) {
        ArrayList<ContentBand> bands = mData.getContentBands();
        if (bands != null && bands.size() > row) {
            return bands.get(row);
        }
        return null;
    }

}
