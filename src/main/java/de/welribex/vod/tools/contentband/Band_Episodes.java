/*
 * Specialises the carousel band for a season's episodes. getContentBand can switch the band into
 * offline mode before building it, then attaches an icon, a shared SeasonsListener list and a
 * shared stack of selected episodes. Every band adds its own listener to the shared list, so a
 * tile click notifies all bands: each clears its previously highlighted tile, and only the band
 * whose guid matches highlights the new one and pushes it on the stack. onBindViewHolder draws the
 * validity overlay in offline mode, the delete icon while editing, or the focus border and play
 * icon on the highlighted tile.
 */
package de.welribex.vod.tools.contentband;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.siemens.playoutsdk.datamodel.ContentBand;
import com.siemens.playoutsdk.datamodel.contentband.Tile;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.datamodel.SelectedEpisode;
import de.welribex.vod.uiHelpers.TileOnClickHandler;

import java.util.ArrayList;
import java.util.Stack;

public class Band_Episodes extends Band_Carousel {
    /**
     * Shared with other episode bands; each band appends its own listener and, on a tile click,
     * notifies every listener in the list.
     */
    ArrayList<SeasonsListener> mSeasonsListeners;
    /**
     * Shared stack onto which each highlighted episode is pushed as this band's guid and the tile
     * position.
     */
    private Stack<SelectedEpisode> mSelectedEpisodes;

    /**
     * When typeOfBand is true the design style is overwritten before construction, so setMode
     * selects CONTENTBAND_EPISODES_OFFLINE.
     */
    public static Band_Episodes getContentBand(MainActivity mainActivity, ContentBand contentBandData, ArrayList<SeasonsListener> seasonsListeners, Stack<SelectedEpisode> selectedEpisodes, ViewGroup parent, TileRemoveListener tileRemoveListener, boolean typeOfBand) {
        if (typeOfBand) contentBandData.setDesignStyle("contentband_episodes_download");
        Band_Episodes band = new Band_Episodes(mainActivity,contentBandData,tileRemoveListener,parent);

        // The icon, listeners and stack are attached only after construction, so they are not yet
        // set while the superclass constructor runs.
        Drawable bandIcon = mainActivity.getResources().getDrawable(R.drawable.ico_serie);
        band.setBandIcon(bandIcon);

        band.setSeasonsListeners(seasonsListeners);
        band.setSelectedEpisodes(selectedEpisodes);

        return band;
    }

    public Band_Episodes(MainActivity mainActivity, ContentBand contentBandData, TileRemoveListener tileRemoveListener, ViewGroup parent) {
        super(mainActivity, contentBandData, tileRemoveListener, parent);
    }


    private void setSelectedEpisodes(Stack<SelectedEpisode> selectedEpisodes) {
        this.mSelectedEpisodes = selectedEpisodes;
    }

    /**
     * Adds to the caller's list instead of copying it, which is how bands sharing the list see
     * each other's clicks.
     */
    private void setSeasonsListeners(ArrayList<SeasonsListener> seasonsListeners) {
        SeasonsListener reduceDotsListener = new SeasonsListener() {
            @Override
            public void saveLastSelected() {
                if (bandAdapter.mLastClickedPosition!=-1) {
                }
            }

            @Override
            public void selectTile(String seasonsGuid, int tilePosition) {
                // Runs in every band for every click, clearing this band's old highlight even when
                // the click came from another band, so at most one tile stays highlighted.
                if (bandAdapter.mLastClickedPosition!=-1) {
                    mTileList.get(bandAdapter.mLastClickedPosition).setClicked(false);
                    bandAdapter.notifyItemChanged(bandAdapter.mLastClickedPosition);
                    bandAdapter.mLastClickedPosition = -1;
                }
                // Only the band that owns the clicked tile highlights it, records it on the stack
                // and remembers its position; an out-of-range position is ignored.
                if (seasonsGuid.equals(mContentBandGuid)) {
                    if (mTileList.size() > tilePosition) {
                        mTileList.get(tilePosition).setClicked(true);
                        mSelectedEpisodes.push(new SelectedEpisode(mContentBandGuid, tilePosition));
                        bandAdapter.notifyItemChanged(tilePosition);
                        bandAdapter.mLastClickedPosition = tilePosition;
                    }
                }
            }
        };
        mSeasonsListeners = seasonsListeners;
        mSeasonsListeners.add(reduceDotsListener);
    }

    @Override
    protected TileOnClickHandler getTileOnClickHandler(int position) {
        if (mSeasonsListeners!=null) {
            for (SeasonsListener listener : mSeasonsListeners){
                listener.saveLastSelected();
                listener.selectTile(mContentBandGuid,position);
            }
        }
        // An "Episode_offline" tile also passes the tile and the recycler view to the handler;
        // other actions get only the action and title guid.
        return mTileList.get(position).getOnClickAction().equals("Episode_offline") ? new TileOnClickHandler(mMainActivity, mTileList.get(position).getOnClickAction(),"",mTileList.get(position).getTitleGuid(),mTileList.get(position),recyclerView) : new TileOnClickHandler(mMainActivity, mTileList.get(position).getOnClickAction(),"",mTileList.get(position).getTitleGuid());
    }

    protected void setMode(ContentBand contentBandData) {
        // "contentband_episodes_download" is the style getContentBand sets when typeOfBand is
        // true.
        if (contentBandData.getDesignStyle().equals("contentband_episodes_download")) mMode = CONTENTBAND_EPISODES_OFFLINE;
        else mMode = CONTENTBAND_EPISODES;
    }

    protected void setIsShow(ContentBand contentBandData) {
        // Episode bands always count as show bands, so their plus tile is typed "show".
        mIsShow = true;
    }

    @SuppressLint("NewApi")
    public void onBindViewHolder(MyAdapter.MyViewHolder holder, Tile tile) {

        if (mMode==CONTENTBAND_EPISODES_OFFLINE && !tile.isAddAssetTile()) {
            holder.mOverlayDownload.setVisibility(View.VISIBLE);
            String validityDisplayText = tile.getTileOverlays().getValidityDisplayText();
            if (validityDisplayText != null) {
                holder.mOverlayDownload.setText(validityDisplayText);
            } else holder.mOverlayDownload.setVisibility(View.INVISIBLE);
        }

        // While editing with a remove listener, tiles show the delete icon; otherwise the focus
        // border is hidden and shown again only on the clicked tile.
        if (mTileRemoveListener != null && mIsContainerEditable ) {
            holder.mOverlayCenterIcon.setImageResource(R.drawable.ico_deleteasset);
        } else {
            holder.mOverlayFocusContainer.setVisibility(View.GONE);
            if (tile.isClicked()) {
                holder.mOverlayFocusContainer.setVisibility(View.VISIBLE);
                // setBackground exists from API 16, so older versions use the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < 16) {
                    holder.mOverlayFocusContainer.setBackgroundDrawable(mMainActivity.getResources().getDrawable(R.drawable.band_overlay_border));
                } else {
                    holder.mOverlayFocusContainer.setBackground(mMainActivity.getResources().getDrawable(R.drawable.band_overlay_border));
                }
                holder.mOverlayCenterIcon.setImageResource(R.drawable.play);
            }
        }
    }

    protected void setUIAccordingToUser(int bandBackground, int bandBackgroundTitle, int leftScroll, int leftScroll2x) {
        super.setUIAccordingToUser(bandBackground,bandBackgroundTitle,leftScroll,leftScroll2x);
        mTitleIconView.setTextColor(mMainActivity.getResources().getColorStateList(R.color.text_colors_visible_for_toddler));
    }
}
