/*
 * Builds one horizontal band of tiles: a header row with a title, an icon and filter buttons,
 * above a scrolling list of poster tiles. The constructor splits the given tiles into a header
 * tile (the first one numbered 0) and the rest, shows the rest through an adapter, then fills the
 * header. Tapping a filter button toggles the shared selected filter and starts a background task
 * that fetches the band again with that filter. On success the task calls reloadTileList on the UI
 * thread, which rebuilds the same inflated view in place. getView hands that single view to the
 * caller.
 */
package de.welribex.vod.uiHelpers;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.error.InternThrowError;
import com.siemens.components.tools.error.NetworkError;
import com.siemens.components.ui.widgets.CustomTextView;
import com.siemens.components_srtl.tools.bitmapmanager.BitmapManager;
import com.siemens.components_srtl.ui.containers.HorizontalList;
import com.siemens.components_srtl.ui.containers.TileDrawable;
import com.siemens.playoutsdk.MTag;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.BaseFilter;
import com.siemens.playoutsdk.datamodel.ContentBand;
import com.siemens.playoutsdk.datamodel.Filter;
import com.siemens.playoutsdk.datamodel.contentband.Tile;
import com.siemens.playoutsdk.datamodel.contentband.TileImage;
import com.siemens.playoutsdk.datamodel.contentband.TilePage;
import com.siemens.playoutsdk.datamodel.filters.AbstractFilter;
import com.siemens.playoutsdk.datamodel.filters.AssetTypeFilter;
import com.siemens.playoutsdk.datamodel.xml.AssetListsParserResponse;
import com.siemens.playoutsdk.general.Logger;

import de.welribex.vod.WelribexApplication;
import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;

import java.util.ArrayList;

public class TileHorizontalList {

    private static final String TAG = "TileHorizontalList";

    private RelativeLayout mView;
    private MainActivity mMainActivity;
    private ArrayList<Tile> mTiles;
    /**
     * Every tile whose number is not 0, in the order of mTiles; this is the list the adapter
     * shows.
     */
    private ArrayList<Tile> mTilesNoZeroTile;
    /**
     * First tile numbered 0, or null when there is none; it drives the header icon, title and
     * see-all button and never appears in the list.
     */
    private Tile mZeroTile;
    private String mTitle;
    private String mContentBandGUID;
    /**
     * Listener set on every poster view; after a filter reload it is a TileOnClickHandler without
     * an action, which reads the tile from the view's tag.
     */
    private View.OnClickListener mOnClickListener;
    /**
     * Filter groups of the band; only the first entry's base filter is turned into buttons.
     */
    private ArrayList<Filter> mFilers;

    /**
     * Filter chosen in the header, or null for none; it is read on the UI thread when buttons are
     * styled and on a background thread when the band is fetched.
     */
    private AbstractFilter mSelectedFilter;

    /**
     * Inflater from the application context, shared by the band layout and every poster item.
     */
    private LayoutInflater mInflater;

    /**
     * Expects tiles to be non-null, since both zero-tile helpers iterate it; an empty list gives
     * an empty band and no header tile.
     */
    public TileHorizontalList(MainActivity mainActivity, String contentBandGUID, String title, ArrayList<Tile> tiles,
                              View.OnClickListener onClickListener, ArrayList<Filter> filters){
        mMainActivity = mainActivity;
        mContentBandGUID = contentBandGUID;
        mTitle = title;
        mTiles = tiles;
        // Both helpers read mTiles, so it must be assigned first. Example: tiles numbered 0, 1, 2
        // yield a list of 1 and 2 and the header tile 0.
        mTilesNoZeroTile = getTileListWithoutZeroTile();
        mZeroTile = getZeroTile();
        mOnClickListener = onClickListener;
        mFilers = filters;

        mInflater = (LayoutInflater) WelribexApplication.getGlobalAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent; the caller attaches the view returned by getView.
        mView = (RelativeLayout) mInflater.inflate(R.layout.include_band_one_line, null, false);

        TextView bandTitle = (TextView) mView.findViewById(R.id.band_title);
        HorizontalList bandList = (HorizontalList) mView.findViewById(R.id.band_list);
        bandList.setSpacing(mView.getContext().getResources().getDimensionPixelSize(R.dimen.band_inner_padding));
        bandTitle.setText(mTitle);
        MyListAdapter adapter = new MyListAdapter(mTilesNoZeroTile);
        bandList.setAdapter(adapter);

        // Filters go first because setupFilters clears the header container; run after the zero
        // tile, it would also remove the see-all button added there.
        setupFilters();
        procesZeroTileFromList();
    }

    /**
     * Repeats the constructor's setup on the already inflated view with data from a filtered
     * fetch; a fresh adapter replaces the old one and the header buttons are rebuilt, keeping
     * mSelectedFilter so the chosen one is drawn bold.
     */
    private void reloadTileList(String contentBandGUID, String title, ArrayList<Tile> tiles,
                                View.OnClickListener onClickListener, ArrayList<Filter> filters){

        mContentBandGUID = contentBandGUID;
        mTitle = title;
        mTiles = tiles;
        mTilesNoZeroTile = getTileListWithoutZeroTile();
        mZeroTile = getZeroTile();
        mOnClickListener = onClickListener;
        mFilers = filters;

        TextView bandTitle = (TextView) mView.findViewById(R.id.band_title);
        HorizontalList bandList = (HorizontalList) mView.findViewById(R.id.band_list);
        bandList.setSpacing(mView.getContext().getResources().getDimensionPixelSize(R.dimen.band_inner_padding));
        bandTitle.setText(mTitle);
        MyListAdapter adapter = new MyListAdapter(mTilesNoZeroTile);
        bandList.setAdapter(adapter);

        setupFilters();
        procesZeroTileFromList();
    }

    private ArrayList<Tile> getTileListWithoutZeroTile(){
        ArrayList<Tile> result = new ArrayList<>();

        // Every tile numbered 0 is left out, even when several are present, while getZeroTile
        // keeps only the first of them.
        for (Tile tile : mTiles) {
            if (tile.getNumberInt() != 0) {
                result.add(tile);
            }
        }

        return result;
    }

    private Tile getZeroTile(){
        for (Tile tile : mTiles) {
            if (tile.getNumberInt() == 0) {
                return tile;
            }
        }
        return null;
    }

    /**
     * With no zero tile the header keeps the band title and shows no icon and no see-all button.
     */
    private void procesZeroTileFromList(){
        if (mZeroTile != null){
            setupTileTitleImage();
            setupTileTitle();
            setupSeeAllBtn();
        }
    }

    private void setupTileTitleImage(){
        // Only the first image is used; a null or empty image list just logs and leaves the icon
        // empty and not clickable.
        if (mZeroTile.getImages()!=null && mZeroTile.getImages().size() > 0 && mZeroTile.getImages().get(0)  != null){
            ImageView tileTitleImage = (ImageView) mView.findViewById(R.id.band_icon);
            BitmapManager.getInstance().asyncLoadToImageView(mZeroTile.getImages().get(0).getImage(), tileTitleImage);
            tileTitleImage.setOnClickListener(new TileOnClickHandler(mMainActivity, mZeroTile));
        }else{
            Logger.log(TAG, "zero tile images are null!!!");
        }
    }

    private void setupTileTitle(){
        // The alternate text replaces the band title set earlier, and the title becomes a link to
        // the header tile's action.
        if (mZeroTile.getAltText() != null){
            TextView tileTitle = (TextView) mView.findViewById(R.id.band_title);
            tileTitle.setText(mZeroTile.getAltText());
            tileTitle.setOnClickListener(new TileOnClickHandler(mMainActivity, mZeroTile));
        }
    }

    private void setupSeeAllBtn(){
        // The first structured alt text becomes a see-all button styled like the filter buttons
        // and appended after them; it opens the same target as the header tile.
        if (mZeroTile.getAltTextStructured() != null && mZeroTile.getAltTextStructured().size() > 0 && mZeroTile.getAltTextStructured().get(0)  != null){

            LinearLayout bandHeaderFilters = (LinearLayout) mView.findViewById(R.id.band_header_filters);
            CustomTextView filterTextView = new CustomTextView(WelribexApplication.getGlobalAppContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins((int) WelribexApplication.getGlobalAppContext().getResources().getDimension(R.dimen.band_header_filters_padding), 0, 0, 0);

            filterTextView.setText(mZeroTile.getAltTextStructured().get(0));
            filterTextView.setTextSize(WelribexApplication.getGlobalAppContext().getResources().getDimension(R.dimen.text_size_small));
            filterTextView.setTextColor(WelribexApplication.getGlobalAppContext().getResources().getColor(R.color.libsrtl_primary_color_grey_dark));
            filterTextView.setLayoutParams(lp);
            filterTextView.setOnClickListener(new TileOnClickHandler(mMainActivity, mZeroTile));

            bandHeaderFilters.addView(filterTextView);
        }else{
            Logger.log(TAG, "zero tile alt_text-structured are null!!!");
        }
    }

    private void setupFilters(){
        LinearLayout bandHeaderFilters = (LinearLayout) mView.findViewById(R.id.band_header_filters);
        removeAllFilterButtons();

        // Buttons are built only from the first filter entry; with no usable entry the container
        // is just left empty.
        if (mFilers != null && mFilers.size() > 0 && mFilers.get(0) != null && mFilers.get(0).getBaseFilter() != null) {
            BaseFilter filter;
            filter = mFilers.get(0).getBaseFilter();
            ArrayList<? extends AbstractFilter> filterList = filter.getMyFilterColl().getMyFilterColl();

            // Filters will be always visible
            bandHeaderFilters.setVisibility(View.VISIBLE);
            for (AbstractFilter aFilter : filterList) {

                // One button per filter value, in the order the collection returns them, each
                // appended to the right of the previous one.
                bandHeaderFilters.addView(setupFilterButton(aFilter));
            }


        }
    }

    private void removeAllFilterButtons(){
        LinearLayout bandHeaderFilters = (LinearLayout) mView.findViewById(R.id.band_header_filters);
        bandHeaderFilters.removeAllViews();
    }

    private CustomTextView setupFilterButton(final AbstractFilter assetTypeFilter){
        CustomTextView filterTextView = new CustomTextView(WelribexApplication.getGlobalAppContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins((int) WelribexApplication.getGlobalAppContext().getResources().getDimension(R.dimen.band_header_filters_padding), 0, 0, 0);

        filterTextView.setText(assetTypeFilter.getName());
        filterTextView.setTextSize(WelribexApplication.getGlobalAppContext().getResources().getDimension(R.dimen.text_size_small));
        filterTextView.setTextColor(WelribexApplication.getGlobalAppContext().getResources().getColor(R.color.libsrtl_primary_color_grey_dark));

        if (mSelectedFilter == null){
        }

        // Selection is matched by id, not by object, since after a reload the buttons are built
        // from newly fetched filter objects.
        if (mSelectedFilter != null && mSelectedFilter.getId().equals(assetTypeFilter.getId())){ //setup STYLE
            filterTextView.setTypeface(null, Typeface.BOLD);
            filterTextView.setTextColor(WelribexApplication.getGlobalAppContext().getResources().getColor(R.color.libsrtl_primary_color_grey));
        }

        filterTextView.setLayoutParams(lp);
        filterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log(TAG, "contentBand filter clicked!!! filterId: " + assetTypeFilter.getId());

                // Tapping the selected filter clears the selection; tapping any other selects it.
                // Example: with filter A selected, tapping A leaves none and tapping B selects B.
                if (mSelectedFilter != null && mSelectedFilter.getId().equals(assetTypeFilter.getId())){
                    mSelectedFilter = null;
                } else {
                    mSelectedFilter = assetTypeFilter;
                }


                // A new task per tap runs on the shared thread pool, so several fetches can
                // overlap and each one that succeeds rebuilds the band when it finishes.
                AsyncTask<Void, Void, Boolean> loadTask = new TilesReloadTask();
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


            }
        });
        return filterTextView;
    }

    /**
     * Fetches the band with the current filter off the UI thread and hands the result to
     * reloadTileList on the UI thread.
     */
    class TilesReloadTask extends AsyncTask<Void, Void, Boolean> implements DialogInterface.OnCancelListener {

        /**
         * Written by doInBackground and read in onPostExecute; it stays null when the fetch fails.
         */
        private ContentBand taskContentBand;

        public TilesReloadTask(){

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... arg0) {

            // Without a band id there is nothing to request, so the task reports failure and the
            // band stays as it is.
            if (mContentBandGUID == null) {
                Logger.log(TAG, "mContentBandGUID is null!!!");
                return false;
            }

            try {
                loadContentBandData();
            } catch (CommonError e) {
                // A CommonError from the fetch becomes false, so onPostExecute leaves the band
                // unchanged.
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result && taskContentBand != null) {
                // Only the first tile page is shown. The new click handler carries no action, so
                // each tap reads the tapped tile from the view tag set by the adapter.
                reloadTileList(taskContentBand.getContentBandGuId(), taskContentBand.getTitle(), taskContentBand.getTilePages().get(0).getTiles(),
                        new TileOnClickHandler(mMainActivity),  taskContentBand.getFilters());
            }

        }

        @Override
        public void onCancel(DialogInterface arg0) {
            // Lets the task serve as a dialog's cancel listener; cancel(true) may interrupt the
            // running fetch.
            this.cancel(true);
        }

        private void loadContentBandData() throws NetworkError, InternThrowError {
            ArrayList<MTag> arrayOfFilterTags = new ArrayList<>();
            ArrayList<AbstractFilter> col = new ArrayList<>();
            // The selected filter is wrapped as an asset type base filter and sent as the
            // request's only filter tag.
            col.add(mSelectedFilter);

            BaseFilter aBaseFilter = new BaseFilter(AssetTypeFilter.FILTER_NAME, AssetTypeFilter.TAG_NAME, col);
            arrayOfFilterTags.add(aBaseFilter.generateMTag());
            AssetListsParserResponse scs = PlayoutSdk.getSrtlInterface().getContentBand(WelribexApplication.getGlobalAppContext(),
                    mContentBandGUID, arrayOfFilterTags, null);

            this.taskContentBand = (ContentBand) scs.getData();

        }
    }

    public View getView() {
        return mView;
    }

    /**
     * Serves the band's tiles to the HorizontalList; item ids are just the positions.
     */
    private class MyListAdapter extends BaseAdapter {

        private ArrayList<Tile> mList;

        public MyListAdapter(ArrayList<Tile> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated for each position, so a width set below never carries over
            // from another tile.
            ViewGroup v = (ViewGroup) mInflater.inflate(R.layout.poster_item, parent, false);
            if (mList.get(position) != null && mList.get(position).getTitleType()!= null){
                // show, season and episode tiles use the landscape width
                if ("show".equalsIgnoreCase(mList.get(position).getTitleType()) || "season".equalsIgnoreCase(mList.get(position).getTitleType()) || "episode".equalsIgnoreCase(mList.get(position).getTitleType())){
                    // Titles are compared ignoring case; any other type keeps the layout's default
                    // width.
                    v.getLayoutParams().width = (int) v.getResources().getDimension(R.dimen.band_item_landscape_width);
                }
            }
            Tile tile = mList.get(position);
            // The tag lets a TileOnClickHandler built without an action find this tile when the
            // view is tapped.
            v.setTag(tile);

            ImageView iv = (ImageView) v.findViewById(R.id.poster_item_poster);
            if (tile != null && tile.getImages() != null && tile.getImages().size() > 0 && tile.getImages().get(0) != null){
                BitmapManager.getInstance().asyncLoadToImageView(tile.getImages().get(0).getImage(), iv);
            }

            TileDrawable td = (TileDrawable) v.findViewById(R.id.band_item_tile);
            td.displayOverlay(tile);

            v.setOnClickListener(mOnClickListener);
            return v;
        }
    }
}
