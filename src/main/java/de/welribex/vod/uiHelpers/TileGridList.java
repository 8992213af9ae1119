/*
 * Shows an asset list as a grid of poster tiles inside an inflated layout. The constructor takes
 * the assets, filters and sorting criteria from the AssetList and attaches an ImageAdapter that
 * reads mList from the outer class. It then refreshes the grid and hides the sort controls when
 * there is nothing to sort by. Each cell draws an overlay from a TileSrtl, loads the asset's icon
 * asynchronously, and opens that asset's detail view when tapped.
 */
package de.welribex.vod.uiHelpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.siemens.components.tools.datamodel.IconItem;
import com.siemens.components.ui.containers.CustomFocusGridView;
import com.siemens.components_srtl.tools.bitmapmanager.BitmapManager;
import com.siemens.components_srtl.ui.containers.TileDrawable;
import com.siemens.playoutsdk.datamodel.BaseFilter;
import com.siemens.playoutsdk.datamodel.Filter;
import com.siemens.playoutsdk.datamodel.assets.AssetItem;
import com.siemens.playoutsdk.datamodel.filters.SortingCriterion;
import com.siemens.playoutsdk.datamodel.xml.AssetList;
import com.siemens.playoutsdk.general.Logger;

import de.welribex.vod.WelribexApplication;
import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.datamodel.TileSrtl;

import java.util.ArrayList;

public class TileGridList {
    private static final String TAG = "TileGridList";

    private BaseFilter requestedFilter;
    private SortingCriterion requestedSorting;

    private LayoutInflater mInflater;
    private MainActivity mMainActivity;
    private String mTitle;
    private String mScId;

    private ArrayList<AssetItem> mList;
    private ArrayList<Filter> mFilters;

    private RelativeLayout mView;
    private ArrayList<SortingCriterion> mSortings;

    public TileGridList(MainActivity mainActivity, String title, String scId, AssetList assList,
            View.OnClickListener list) {
        // The AssetList's lists are kept as references, and the adapter reads mList whenever the
        // grid asks for cells.
        this.mList = assList.getAssets();
        this.mFilters = assList.getFilters();
        this.mSortings = assList.getSortingCriteria();
        this.mMainActivity = mainActivity;
        this.mTitle = title;
        this.mScId = scId;

        mInflater = (LayoutInflater) WelribexApplication.getGlobalAppContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        mView = (RelativeLayout) mInflater.inflate(R.layout.include_grid_view, null, false);

        GridView gridview = (GridView) mView.findViewById(R.id.category_grid_view);
        // The adapter has to be set before refreshGrid, which only notifies an adapter that is an
        // ImageAdapter.
        gridview.setAdapter(new ImageAdapter(mainActivity));

        refreshGrid();
        refreshFilters();
    }

    private void refreshGrid() {
        Logger.log("CategoryFragment.refreshGrid", "list: " + mList.size());

        GridView gridview = (GridView) mView.findViewById(R.id.category_grid_view);

        // The instanceof check skips the notify when the grid has no adapter or a different kind.
        if (gridview.getAdapter() instanceof ImageAdapter) {
            ((ImageAdapter) gridview.getAdapter()).notifyDataSetChanged();
        }
    }

    private void refreshFilters() {

        TextView sortTxt = (TextView) mView.findViewById(R.id.category_grid_sort_text);
        Spinner sort = (Spinner) mView.findViewById(R.id.category_grid_sort);

        // A null or empty sorting list hides both the label and the spinner. Otherwise they keep
        // the visibility set in the layout. Filters play no part in this decision.
        if (mSortings == null || mSortings.size() <= 0) {
            sortTxt.setVisibility(View.GONE);
            sort.setVisibility(View.GONE);
        }
    }

    public View getView() {
        return mView;
    }

    public class ImageAdapter extends CustomFocusGridView.CustomFocusGridViewAdapter {

        public ImageAdapter(Context c) {

        }

        public int getCount() {
            // A null list counts as empty, so the grid shows no cells.
            return mList == null ? 0 : mList.size();
        }

        public Object getItem(int position) {
            return mList != null && mList != null ? mList.get(position) : null;
        }

        public long getItemId(int position) {
            // Every item reports the same id, 0.
            return 0;
        }

        // inflate or reuse a category item view for each asset referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup v = null;

            // A recycled cell is reused as it is. A new one is inflated from category_item against
            // the parent without being attached, because the grid attaches it itself.
            if (convertView != null) {
                v = (ViewGroup) convertView;

            } else {
                LayoutInflater inflater = (LayoutInflater) WelribexApplication.getGlobalAppContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                v = (ViewGroup) inflater.inflate(R.layout.category_item, parent, false);
            }

            // The padding is applied to the top, and only in the first row, with the filter bar's
            // height. With 4 columns, positions 0 to 3 get the padding and position 4 onward get
            // 0. Setting 0 explicitly matters because a recycled first-row cell would otherwise
            // keep its padding.
            int bottompadding = position < ((GridView) parent).getNumColumns() ? mMainActivity.getResources()
                    .getDimensionPixelSize(R.dimen.cinema_filter_height) : 0;
            v.setPadding(0, bottompadding, 0, 0);

            TileDrawable td = (TileDrawable) v.findViewById(R.id.band_item_tile);

            AssetItem item = mList.get(position);

            // A new TileSrtl is built on every bind from the asset and its position, and it draws
            // its overlay into the cell's TileDrawable.
            TileSrtl tile = new TileSrtl(item, position);
            tile.displayOverlay(td);

            td.setUnderline(R.color.libsrtl_primary_color_red);

            ImageView imageView = (ImageView) v.findViewById(R.id.poster_item_poster);

            // set bitmap for poster
            final IconItem img = item.getIcon();
            // Assets without an icon skip the loader. Otherwise the icon is loaded asynchronously
            // into the poster view, with the asset_show_loading drawable passed along.
            if (img != null) {
                BitmapManager.getInstance().asyncLoadToImageView(img, imageView, R.drawable.asset_show_loading, 0, 0,
                        -1, -1);
            }
            // The id is read into a final local before the listener is created, so each cell opens
            // the detail view for its own asset.
            final String clickId = item.getId();
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mMainActivity.getNavigationManager().openDetail(clickId);
                }
            });

            // The prepared cell is passed through the base adapter's getView, and whatever that
            // returns is what the grid displays.
            return super.getView(position, v, parent);
        }
    }
}
