/*
 * Binds a Band's tile list to RecyclerView items. It sizes each item, shows the overlay and edit
 * container, calls the band's own binding hook and asks the band to check scrolling when the last
 * item binds. The poster image loads asynchronously through MyDownloadTask. The image view's tag
 * records which tile id a view currently shows, which lets both the adapter and the task skip
 * stale or repeated work. Clicks on any item go to the band.
 */
package de.welribex.vod.tools.contentband;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.siemens.playoutsdk.datamodel.contentband.Tile;
import com.siemens.playoutsdk.datamodel.contentband.TileOverlays;

import de.welribex.vod.R;

import java.util.concurrent.RejectedExecutionException;

class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
    public static final String TAG = "MyAdapter";
    int mLastClickedPosition = -1;

    private boolean mIsTablet = false;
    private Band mBand;
    private int mShowTileWidth;
    private int mMovieTileWidth;

    public MyAdapter(Band band, boolean isPhone) {
        mBand = band;
        mShowTileWidth = mBand.mMainActivity.getResources().getDimensionPixelSize(R.dimen.content_band_poster_width_series);
        mMovieTileWidth = mBand.mMainActivity.getResources().getDimensionPixelSize(R.dimen.content_band_poster_width_movie);

    }

    @Override
    public long getItemId(int position) {
        // The id comes from the tile's hashCode, so it follows the tile rather than its position.
        return mBand.mTileList.get(position).hashCode();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        if (mIsTablet) {
            v = mBand.mInflater.inflate(R.layout.band_item_tablet, viewGroup, false);
        } else {
            v = mBand.mInflater.inflate(R.layout.band_item_phone, viewGroup, false);
        }
        MyViewHolder holder = new MyViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
        Tile tile = mBand.mTileList.get(position);
        TileOverlays tileOverlay = tile.getTileOverlays();
        String id = tile.getUniqueId();


        ViewGroup.LayoutParams lp = myViewHolder.itemView.getLayoutParams();
        // First-column items (position 0, and position 1 in a two-row band) get only a right
        // margin from InsetDecoration. They are narrowed by that margin here: a 200 show poster
        // with a 10 margin becomes 190.
        if (position==0 || (mBand.getNumberOfRows()==2 && position==1)) {
            if (mBand.isShow(tile)) {
                lp.width = mShowTileWidth - mBand.mMainActivity.getResources().getDimensionPixelSize(R.dimen.content_band_poster_side_margin);
            } else {
                lp.width = mMovieTileWidth - mBand.mMainActivity.getResources().getDimensionPixelSize(R.dimen.content_band_poster_side_margin);
            }
        }
        else if (mBand.isShow(tile)) {
            lp.width = mShowTileWidth;
        }
        else {
            lp.width = mMovieTileWidth;
        }
        myViewHolder.itemView.setLayoutParams(lp);

        // The overlay appears only for the presentation rule always-visible. A null overlay, a
        // null rule or any other rule hides it.
        if (shouldHideOverlay(tileOverlay)) {
            myViewHolder.mOverlay.setVisibility(View.GONE);
        } else {
            myViewHolder.mOverlay.setVisibility(View.VISIBLE);
            String name = tile.getTileOverlays().getShortName();
            // Falls back to the overlay title when the short name is null or empty.
            if (name==null || name.isEmpty()) {
                name = tile.getTileOverlays().getTitle();
            }

            myViewHolder.mOverlayTitle.setText(name);
        }

        // In editable mode every tile except the add-asset tile shows its edit container.
        if (mBand.mIsContainerEditable && !tile.isAddAssetTile()) {
            myViewHolder.mOverlayFocusContainer.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.mOverlayFocusContainer.setVisibility(View.GONE);
        }

        // Runs after the shared binding, so a band's hook can change what was just set.
        mBand.onBindViewHolder(myViewHolder,tile);

        // Check whether image scrolling is possible
        if (position+1>=mBand.mTileList.size()) {
            mBand.checkImageScrolling(position);
        }

        // The size, overlay and edit state above are reapplied on every bind. The image is kept
        // when this view already shows the same tile, which avoids a reload on rebinding.
        if (id.equals(myViewHolder.mImageView.getTag())) {
            return;
        }

        // Set before the task starts; MyDownloadTask compares it on completion to detect a
        // recycled holder.
        myViewHolder.mImageView.setTag(id);

        if (tile.isAddAssetTile()) {
            // Add-asset tiles use fixed artwork and never download.
            if (tile.isShowOrSeasonOrEpisode()) {
                myViewHolder.mImageView.setImageResource(R.drawable.show_addasset);
            } else {
                myViewHolder.mImageView.setImageResource(R.drawable.movie_addasset);
            }
        } else {
            // Loading placeholder shown until the task delivers a bitmap or the no-cover image.
            if (mBand.isShow(tile)) {
                myViewHolder.mImageView.setImageResource(R.drawable.asset_show_loading);
            } else {
                myViewHolder.mImageView.setImageResource(R.drawable.asset_movie_loading);
            }

            MyDownloadTask task = new MyDownloadTask(mBand, tile, myViewHolder);

            try {
                // The shared thread pool runs tasks in parallel. A rejected task is only logged,
                // which leaves the placeholder in place.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException re) {
                Log.d(TAG, "RE Rejected execution: " + re.getMessage());
            }
        }
    }

    protected boolean shouldHideOverlay(TileOverlays tileOverlay) {
        boolean result = true;
        if (tileOverlay != null) {
            String presentationRule = tileOverlay.getPresentation_rule();
            if (presentationRule != null) {
                if (presentationRule.equals("always-visible")) {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return mBand.mTileList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public ImageView mImageView;
        public ViewGroup mOverlay;
        public TextView mOverlayTitle;
        public TextView mOverlayDownload;
        public ViewGroup mOverlayFocusContainer;
        public ImageView mOverlayCenterIcon;
        public ProgressBar mProgressBar;


        public MyViewHolder(View view) {
            super(view);
            mImageView = (ImageView) view.findViewById(R.id.band_my_poster);
            mOverlay = (ViewGroup) view.findViewById(R.id.band_overlay_main_container);
            mOverlayTitle = (TextView) view.findViewById(R.id.band_overlay_title);
            mOverlayDownload = (TextView) view.findViewById(R.id.band_overlay_download_text);
            mOverlayFocusContainer = (ViewGroup) view.findViewById(R.id.band_overlay_focus_container);
            mOverlayCenterIcon = (ImageView) view.findViewById(R.id.band_overlay_center_icon);
            mProgressBar = (ProgressBar) view.findViewById(R.id.band_progress_bar);

            // Attach a click listener to the entire row view
            view.setOnClickListener(this);
        }

        // Handles the row being clicked
        @Override
        public void onClick(View view) {
            mBand.clickOnMyViewHolder(view);
        }
    }
}
