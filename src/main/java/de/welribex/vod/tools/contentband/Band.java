/*
 * Builds one scrolling band of tiles from a ContentBand model and owns the RecyclerView that shows
 * it. The static factory picks a grid or carousel subclass by design style. The constructor
 * inflates the container, reads the model into mTileList, draws the title row, then sizes the
 * RecyclerView by row count and attaches adapter, decoration and scroll listener. mTileList is
 * shared by reference with MyAdapter (through this Band) and InsetDecoration, so every later
 * change to it is followed by an adapter notification. An optional sorting spinner asks an
 * AssetListLoader to reload only after the user touches it.
 */
package de.welribex.vod.tools.contentband;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.siemens.components.tools.general.Logger;
import com.siemens.components_srtl.tools.bitmapmanager.BitmapManager;
import com.siemens.components_srtl.ui.containers.tools.PublicRecyclerView;
import com.siemens.playoutsdk.datamodel.ContentBand;
import com.siemens.playoutsdk.datamodel.contentband.Tile;
import com.siemens.playoutsdk.datamodel.contentband.TilePage;
import com.siemens.playoutsdk.datamodel.filters.SortingCriterion;

import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.tools.loaders.AssetListLoader;
import de.welribex.vod.uiHelpers.SrtlTextView;
import de.welribex.vod.uiHelpers.TileOnClickHandler;

import java.util.ArrayList;

/**
 * Subclasses decide how tiles are bound and which mode and show flag a band has; this base class
 * keeps the tile list, layout and click handling they share.
 */
public abstract class Band {
    static final String TAG = "Band";

    /**
     * Values that subclasses store in mMode from setMode; in this class the constructor tests only
     * CONTENTBAND_MY_GRIDVIEW.
     */
    static final int CONTENTBAND_MY_GRIDVIEW = 6;
    static final int CONTENTBAND_SEARCH_RESULT = 7;
    static final int CONTENTBAND_FAVORITES = 8;
    static final int CONTENTBAND_EPISODES_OFFLINE = 9;

    static final int CONTENTBAND_DOWNLOAD_DETAIL = 10;
    static final int CONTENTBAND_DOWNLOAD_VOD = 11;
    static final int CONTENTBAND_DOWNLOAD_SHOW = 12;
    static final int CONTENTBAND_DOWNLOAD_AUDIO = 13;
    static final int CONTENTBAND_NOT_SPECIAL = 0;
    static final int CONTENTBAND_EPISODES = 3;
    static final int CONTENTBAND_DOWNLOADING = 2;

    /**
     * Last percentage reported to the progress listener; it always belongs to the tile at index 0.
     */
    int mProgressValue;
    String mContentBandGuid;
    int mMode;
    protected boolean mIsShow = false;
    /**
     * Always at least 1 after parseContentBand, and drops from 2 to 1 when the band has a single
     * tile.
     */
    protected int mNumberOfRows;
    private String mTitle;
    private Drawable mIcon;
    protected View mView;
    protected SrtlTextView mTitleIconView;
    protected TileRemoveListener mTileRemoveListener;
    boolean mIsContainerEditable = false;

    /**
     * Holds only the tiles whose number is not 0 at parse time; tiles numbered 0 only feed the
     * band icon.
     */
    ArrayList<Tile> mTileList;
    MainActivity mMainActivity;
    LayoutInflater mInflater;

    protected MyAdapter bandAdapter;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager mLayoutManager;
    TileProgressListener mProgressListener;

    private ArrayList<SortingCriterion> mSortingCriterions;
    private Spinner mSortingSpinner;

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    protected Band(MainActivity mainActivity, ContentBand contentBand, TileRemoveListener tileRemoveListener, ViewGroup vg) {

        mMainActivity = mainActivity;
        mTileList = new ArrayList<Tile>();
        mTileRemoveListener = tileRemoveListener;
        mInflater = mainActivity.getLayoutInflater();

        // Passing false for attachToRoot leaves adding mView to a parent up to the caller of
        // getView.
        mView = mInflater.inflate(R.layout.band_container, vg, false);
        // Order matters: drawBasicLayout needs the title view from loadViews and the title and
        // icon set by parseContentBand.
        loadViews();
        parseContentBand(contentBand);
        drawBasicLayout();

        // Created after parsing, because the span count comes from mNumberOfRows.
        mLayoutManager = getLayoutManager(mainActivity, contentBand);

        recyclerView = (RecyclerView) mView.findViewById(R.id.band_container_row);

        ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
        // In grid mode the layout must hold a PublicRecyclerView here, or the cast throws
        // ClassCastException.
        if (mMode == CONTENTBAND_MY_GRIDVIEW) {
            PublicRecyclerView rv = (PublicRecyclerView) recyclerView;
            rv.numberOfRows = getNumberOfRows();
            recyclerView.setTag("grid");
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        } else {
            // the layout height is given for a single row
            lp.height *= getNumberOfRows();
        }
        recyclerView.setLayoutParams(lp);
        recyclerView.setLayoutManager(mLayoutManager);
        bandAdapter = new MyAdapter(this, mMainActivity.isThisTablet());
        // Must come before setAdapter, since RecyclerView rejects a stable-id change once the
        // adapter has observers.
        bandAdapter.setHasStableIds(true);
        recyclerView.setAdapter(bandAdapter);
        recyclerView.setHasFixedSize(true);
        // The decoration gets the same list object, so it sees later insertions and removals.
        recyclerView.addItemDecoration(new InsetDecoration(mMainActivity, mTileList, isItGridStyle(contentBand.getDesignStyle()), getNumberOfRows()));
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Runs only when scrolling stops, not on every frame; the base checkImageScrolling
                // does nothing, so this matters only for subclasses that override it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkImageScrolling(mLayoutManager.findLastVisibleItemPosition());
                }
            }
        });
    }

    /**
     * Styles matched by isItGridStyle give a Band_Grid; any other style, null included, gives a
     * Band_Carousel.
     */
    public static Band getContentBand(MainActivity mainActivity, ContentBand contentBand, TileRemoveListener tileRemoveListener, ViewGroup vg) {

        if (isItGridStyle(contentBand.getDesignStyle())) {
            return new Band_Grid(mainActivity, contentBand, tileRemoveListener, vg);
        } else {
            return new Band_Carousel(mainActivity, contentBand, tileRemoveListener, vg);
        }
    }

    public View getView() {
        return mView;
    }

    /**
     * Rebinds every tile so each one can show or hide its edit state.
     */
    public void setContainerEditable(boolean isEditable) {
        mIsContainerEditable = isEditable;
        bandAdapter.notifyDataSetChanged();
    }

    public void deleteAllTiles() {
        if (mTileList != null) {
            mTileList.clear();
        }
        bandAdapter.notifyDataSetChanged();
    }

    /**
     * Counts tiles that are neither add-asset tiles nor numbered 0; for example, 5 tiles with one
     * plus tile give 4. Tiles added later through addTileToLastPosition are not filtered, which is
     * why number 0 is checked here too.
     */
    public int getTilesCount() {
        int ret;
        if (mTileList == null) {
            ret = 0;
        } else {
            ret = mTileList.size();
            for (Tile tile : mTileList) {
                if (!isItAssetTile(tile)) {
                    ret--;
                }
            }
        }

        return ret;
    }

    protected boolean isItAssetTile(Tile tile) {
        return !tile.isAddAssetTile() && tile.getNumberInt() != 0;
    }

    /**
     * Like getTilesCount, but tiles numbered 0 still count and only add-asset tiles are
     * subtracted.
     */
    public int getTilesCountAcceptZeroTile() {
        int ret;
        if (mTileList == null) {
            ret = 0;
        } else {
            ret = mTileList.size();
            for (Tile tile : mTileList) {
                if (tile.isAddAssetTile()) {
                    ret--;
                }
            }
        }

        return ret;
    }

    public void setSortingCriterions(ArrayList<SortingCriterion> sortingCriterions, SortingCriterion requestedSorting, final AssetListLoader loader) {

        // With no criteria the spinner stays in its layout default and no listener is attached.
        if (sortingCriterions == null || sortingCriterions.size() == 0) {
            Logger.d(TAG, "No sorting criterions");
            return;
        }
        mSortingCriterions = sortingCriterions;

        mSortingSpinner = (Spinner) mView.findViewById(R.id.band_container_sorting);

        mSortingSpinner.setVisibility(View.VISIBLE);

        ArrayAdapter<SortingCriterion> sortingAdapter = new ArrayAdapter<SortingCriterion>(
                mMainActivity, R.layout.dropdown_sorting, mSortingCriterions);
        sortingAdapter.setDropDownViewResource(R.layout.dropdown_sorting_popup);
        mSortingSpinner.setAdapter(sortingAdapter);

        boolean isSelected = false;
        // The requested selection is posted so it runs after the spinner has been laid out; if
        // nothing matches, index 0 is selected at once. The false argument turns off the selection
        // animation.
        for (int i = 0; i < sortingCriterions.size(); i++) {
            if (requestedSorting != null && sortingCriterions.get(i) != null && requestedSorting.equals(sortingCriterions.get(i))) {
                // the sortingCriterions list may contain null entries
                final int finalI = i;
                mSortingSpinner.post(new Runnable() {
                    @Override
                    public void run() {
                        mSortingSpinner.setSelection(finalI, false);
                    }
                });
                isSelected = true;
                break;
            }
        }
        if (!isSelected) {
            mSortingSpinner.setSelection(0, false);
        }

        // only selections made after a touch on the spinner reload the data
        final EnableableOnItemSelectedListener onItemSelectedListener = new EnableableOnItemSelectedListener() {
            // Set by a touch and cleared after every selection callback, so the spinner's own
            // selections after setAdapter and setSelection do not trigger a reload.
            boolean isUserSelection = false;

            @Override
            public void enable() {
                isUserSelection = true;
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (isUserSelection) {
                    SortingCriterion sortCrit = mSortingCriterions.get(position);
                    Logger.e(TAG, "SPINNER: " + position + ", name: " + sortCrit);
                    // The choice is stored under this band's GUID in the loader's map before the
                    // reload is requested.
                    loader.getRequestedSortingsForCBs().put(mContentBandGuid, sortCrit);
                    loader.reloadData(sortCrit);
                }

                isUserSelection = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Logger.e(TAG, "NOTHING SELECTED");
            }
        };

        mSortingSpinner.setOnItemSelectedListener(onItemSelectedListener);

        // Returning false lets the spinner still handle the touch and open its dropdown.
        mSortingSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onItemSelectedListener.enable();
                return false;
            }
        });
    }

    protected int getNumberOfRows() {
        return mNumberOfRows;
    }

    /**
     * Default horizontal grid whose span count is the row count, so each column holds
     * mNumberOfRows tiles.
     */
    protected LinearLayoutManager getLayoutManager(MainActivity mainActivity, ContentBand contentBand) {
        return new GridLayoutManager(mainActivity, mNumberOfRows, LinearLayoutManager.HORIZONTAL, false);
    }

    protected void parseContentBand(ContentBand contentBand) {

        // A model without pages is given empty pages and one row, so the loop below runs without a
        // null check.
        if (contentBand.getTilePages() == null) {
            contentBand.setTilePages(ContentBand.getEmptyTilePages());
            contentBand.setNumberOfRows("1");
        }

        mContentBandGuid = contentBand.getContentBandGuId();
        mTitle = contentBand.getTitle();
        // A row count of 0 is treated as 1.
        mNumberOfRows = contentBand.getNumberOfRows() == 0 ? 1 : contentBand.getNumberOfRows();
        if (contentBand.getDrawableResourceId() != 0) {
            mIcon = mMainActivity.getResources().getDrawable(contentBand.getDrawableResourceId());
        }

        for (TilePage page : contentBand.getTilePages()) {

            for (Tile tile : page.getTiles()) {
                // A tile numbered 0 is not shown; its background image starts an icon download,
                // but only while no resource icon is set. Each such tile starts its own task.
                if (tile.getNumberInt() == 0) {
                    if (tile.getBackgroundImage() != null && mIcon == null) {
                        String url = tile.getBackgroundImage();
                        Logger.d(TAG, "icon url: " + url);
                        IconDownloadTask task = new IconDownloadTask(url);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    mTileList.add(tile);
                }
            }
        }

        // For example, a 2-row band holding one tile is cut to one row, so the height set in the
        // constructor is not doubled.
        if (mNumberOfRows == 2 && mTileList.size() == 1) {
            mNumberOfRows = 1;
        }
        // These abstract calls run inside the base constructor, before a subclass's own field
        // initializers have run, so their implementations can only rely on state from this class.
        setMode(contentBand);
        setIsShow(contentBand);

        Logger.d(TAG, "parseContentBand: " + mTileList.size() + ", GUID: " + mContentBandGuid + ", title: " + mTitle + ", isShow: " + mIsShow);
    }

    protected abstract void setMode(ContentBand contentBand);

    protected abstract void setIsShow(ContentBand contentBand);

    /**
     * Null gives false; the five grid names are compared ignoring case.
     */
    private static boolean isItGridStyle(String style) {
        boolean isGrid = false;
        if (style != null) {
            if (style.equalsIgnoreCase("grid view")) {
                isGrid = true;
            } else if ("grid view landscape".equalsIgnoreCase(style)) {
                isGrid = true;
            } else if ("myGridView".equalsIgnoreCase(style)) {
                isGrid = true;
            } else if ("gridView".equalsIgnoreCase(style)) {
                isGrid = true;
            } else if ("gridView landscape".equalsIgnoreCase(style)) {
                isGrid = true;
            }
        }
        return isGrid;
    }

    /**
     * The icon is set only when mIcon is already non-null, so a band without a resource icon shows
     * none until IconDownloadTask stores its bitmap in mIcon first.
     */
    protected void setBandIcon(Drawable icon) {
        if (mIcon != null) {
            mIcon = icon;
            mTitleIconView.setCompoundDrawablesWithIntrinsicBounds(mIcon, null, null, null);
        }
    }

    protected void loadViews() {
        mTitleIconView = (SrtlTextView) mView.findViewById(R.id.band_container_title);
    }

    protected void drawBasicLayout() {
        mTitleIconView.setText(mTitle);
        setBandIcon(mIcon);

        // These are separate checks, so when more than one holds, the last matching call wins;
        // offline mode uses the same colors as a school child.
        if (FragmentNavigationManager.isCurrentUserPreSchoolChild()) {
            setUIAccordingToUser(R.color.libsrtl_primary_very_light_blue, android.R.color.transparent, R.drawable.edge_preschool_single_right, R.drawable.edge_preschool_double_right);
        }
        if (FragmentNavigationManager.isCurrentUserSchoolChild() || FragmentNavigationManager.isOnOfflineMode()) {
            setUIAccordingToUser(R.color.libsrtl_primary_violet, R.color.libsrtl_contentband_title_white, R.drawable.edge_kids_single_right, R.drawable.edge_kids_double_right);
        }
        if (FragmentNavigationManager.isCurrentUserParent()) {
            setUIAccordingToUser(R.color.libsrtl_topbar_parent_bg_top, R.color.libsrtl_contentband_title, R.drawable.edge_parents_single_right, R.drawable.edge_parents_double_right);
        }
    }

    /**
     * Base version does nothing; subclasses apply the colors and edge drawables.
     */
    protected void setUIAccordingToUser(int backColor, int textColor, int edge, int edge2x) {}

    /**
     * A tile counts as a show when the whole band is marked as shows or when the tile itself is a
     * show, season or episode.
     */
    boolean isShow(Tile tile) {
        return mIsShow || tile.isShowOrSeasonOrEpisode();
    }


    public abstract void onBindViewHolder(MyAdapter.MyViewHolder holder, Tile tile);

    void checkImageScrolling(int position) {
    }

    /**
     * Built once and reused. Each update marks tile 0 as downloading and redraws only position 0;
     * an empty list ignores updates.
     */
    public TileProgressListener getProgressListener() {
        if (mProgressListener == null) {
            mProgressListener = new TileProgressListener() {
                @Override
                public void onProgressUpdate(int percentageFinished) {
                    if (mTileList != null && mTileList.size() > 0) {
                        mProgressValue = percentageFinished;
                        mTileList.get(0).setDownloading(true);
                        bandAdapter.notifyItemChanged(0);
                    }
                }
            };
        }
        return mProgressListener;
    }

    public void addTileToLastPosition(final Tile tile) {
        Logger.e(TAG, "addTileToLastPosition: " + tile.toString());
        // Posting to the main looper lets callers on other threads add tiles, while the list
        // change and the notification still happen together on the UI thread.
        Handler handler = new Handler(mMainActivity.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mTileList.add(tile);
                // This is the new tile's index, one less than the size after the add.
                int position = mTileList.size() - 1;
                bandAdapter.notifyItemInserted(position);
            }
        });
    }


    /**
     * Receives download progress as a percentage for the band's first tile.
     */
    public interface TileProgressListener {
        void onProgressUpdate(int percentageFinished);
    }

    public interface SeasonsListener {
        void saveLastSelected();

        void selectTile(String contentBandGuid, int position);
    }

    /**
     * Told which tile is being deleted, with its band GUID and index, before the band removes it.
     */
    public interface TileRemoveListener {
        void onTileRemoved(String contentBandGuid, int position, Tile tile);
    }


    /**
     * Fetches the band icon off the UI thread through BitmapManager under a key prefixed with
     * "cb_icon_"; onPostExecute runs on the UI thread, so it may touch views.
     */
    private class IconDownloadTask extends AsyncTask<Void, Void, Bitmap> {

        private String mUrl;

        public IconDownloadTask(String url) {
            mUrl = url;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return BitmapManager.getInstance().getBitmap("cb_icon_" + mUrl, mUrl, new Boolean[1], 1);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            if (bitmap != null) {
                // mIcon is set before setBandIcon, so its non-null check passes.
                mIcon = new BitmapDrawable(mMainActivity.getResources(), bitmap);
                setBandIcon(mIcon);
            }
        }
    }

    protected void clickOnMyViewHolder(View v) {

        // A view that is not bound to a position gives a negative value, and the range check below
        // then ignores the click.
        int position = recyclerView.getChildPosition(v);

        if (!(mTileList.size() == 0) && position >= 0 && position < mTileList.size()) {
            final Tile tile = mTileList.get(position);

            Logger.d(TAG, "onClick: " + position + ", mode: " + mMode +
                    ", id: " + tile.getUniqueId() + ", url: " + tile.getThumbnailImage());
            // Stores the clicked tile on the view so later handlers can read it.
            v.setTag(tile);

            // In edit mode a click deletes the tile, though add-asset tiles still take the normal
            // click path.
            if (mIsContainerEditable && mTileRemoveListener != null && !tile.isAddAssetTile()) {
                // delete
                if (bandAdapter.mLastClickedPosition != -1) {
                    mTileList.get(bandAdapter.mLastClickedPosition).setClicked(false);

                    // After removal every tile past the deleted one moves left by one. For
                    // example, a last click at 5 and a deletion at 2 make it 4; deleting the
                    // last-clicked tile itself clears it to -1.
                    if (bandAdapter.mLastClickedPosition > position) {
                        bandAdapter.mLastClickedPosition--;
                    } else if (bandAdapter.mLastClickedPosition == position) {
                        bandAdapter.mLastClickedPosition = -1;
                    }
                }

                if (bandAdapter.mLastClickedPosition != -1) {
                    mTileList.get(bandAdapter.mLastClickedPosition).setClicked(true);
                }

                // The listener is told while the tile is still in the list, and only then is it
                // removed and the adapter notified.
                mTileRemoveListener.onTileRemoved(mContentBandGuid, position, mTileList.get(position));
                mTileList.remove(position);
                bandAdapter.notifyItemRemoved(position);
            } else {

                TileOnClickHandler handler = getTileOnClickHandler(position);
                handler.performOnClickAction();
            }
        }
    }

    /**
     * Subclasses can override this to give a tile a different click action.
     */
    protected TileOnClickHandler getTileOnClickHandler(int position) {
        return new TileOnClickHandler(mMainActivity, mTileList.get(position));
    }

    /**
     * Adds enable() so the spinner's touch listener can arm the next selection callback.
     */
    interface EnableableOnItemSelectedListener extends AdapterView.OnItemSelectedListener{
        void enable();
    }


    public interface AddNewAssetListener {
        void clickOnPlusTile(String contentBandGuid);
    }
}
