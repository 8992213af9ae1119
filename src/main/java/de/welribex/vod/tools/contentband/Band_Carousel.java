/*
 * Runs a content band with left and right scroll arrows, an edit button and an optional hit count,
 * with its behaviour set by a mode taken from the band's design style (download, downloading,
 * favorites, search result or plain). After the base constructor returns, the constructor hides
 * the arrows that have nothing to scroll to, writes the search hit count and may append a plus
 * tile for adding content. onBindViewHolder decorates each tile by mode. The edit button flips
 * isInEditMode and mIsContainerEditable and rebinds every tile. checkImageScrolling keeps the
 * arrows in step with the scroll position.
 */
package de.welribex.vod.tools.contentband;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.siemens.playoutsdk.datamodel.ContentBand;
import com.siemens.playoutsdk.datamodel.contentband.Tile;

import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.uiHelpers.SrtlTextView;

import java.util.ArrayList;

public class Band_Carousel extends Band {

    private Button mEditButton;
    protected ImageView mLeftScroll, mRightScroll;
    private SrtlTextView mSearchTextView;
    /**
     * Flipped on each edit button click; it decides the button's icon, text and selected state and
     * is kept equal to mIsContainerEditable, which tile binding reads.
     */
    boolean isInEditMode = false;
    /**
     * Loaded once in loadViews and reused as the leading icon of every waiting overlay in
     * CONTENTBAND_DOWNLOADING.
     */
    Drawable mWaitingOverlayIcon;

    public Band_Carousel(MainActivity mainActivity, ContentBand contentBand, TileRemoveListener tileRemoveListener, ViewGroup parent) {

        super(mainActivity, contentBand, tileRemoveListener, parent);

        // The arrows are assigned in loadViews, so loadViews must already have run inside the
        // superclass constructor. An empty band has nothing to scroll to, so the right arrow is
        // hidden, and the left arrow always starts hidden because the band starts at its first
        // tile.
        if (mTileList.size() == 0) {
            mRightScroll.setVisibility(View.INVISIBLE);
        }
        mLeftScroll.setVisibility(View.INVISIBLE);

        setSearchText(contentBand.getNumFound());

        // The plus tile is appended after every content tile, so it is always the last one in
        // mTileList.
        if (shouldAddPlusTile()) {
            addPlusTile();
        }
    }

    /**
     * In the download, favorites and download-detail modes every tile except the plus tile counts
     * as an asset tile; other modes defer to the base rule.
     */
    protected boolean isItAssetTile(Tile tile) {
        return (mMode == CONTENTBAND_DOWNLOAD_VOD || mMode == CONTENTBAND_DOWNLOAD_SHOW
                || mMode == CONTENTBAND_DOWNLOAD_AUDIO    || mMode == CONTENTBAND_FAVORITES
                || mMode == CONTENTBAND_DOWNLOAD_DETAIL)?
                !tile.isAddAssetTile() : super.isItAssetTile(tile);
    }

    /**
     * The download modes get a plus tile only when online, while favorites (CONTENTBAND_FAVORITES)
     * always gets one.
     */
    private boolean shouldAddPlusTile() {
        return ((mMode == CONTENTBAND_DOWNLOAD_VOD || mMode == CONTENTBAND_DOWNLOAD_SHOW
                || mMode == CONTENTBAND_DOWNLOAD_AUDIO) && !MainActivity.isOfflineMode()) ||
                mMode == CONTENTBAND_FAVORITES;
    }

    /**
     * Looks up the edit button, the hit-count text and both arrows inside mView after the base
     * views are in place; later methods use these fields without null checks.
     */
    protected void loadViews() {
        super.loadViews();
        mEditButton = (Button) mView.findViewById(R.id.band_container_edit);
        mSearchTextView = (SrtlTextView) mView.findViewById(R.id.band_container_search);

        mRightScroll = (ImageView) mView.findViewById(R.id.band_container_right_scroll);
        mLeftScroll  = (ImageView) mView.findViewById(R.id.band_container_left_scroll);
         mWaitingOverlayIcon = mMainActivity.getResources().getDrawable(R.drawable.ico_waiting);
    }

    /**
     * Style matching here ignores case, so "Carousel Landscape" counts as a show band just like
     * "carousel landscape"; the band's own isShow flag also sets it.
     */
    protected void setIsShow(ContentBand contentBandData) {
        mIsShow = "carousel landscape".equalsIgnoreCase(contentBandData.getDesignStyle()) ||
                "contentband_download_show".equalsIgnoreCase(contentBandData.getDesignStyle()) ||
                "contentband_favorites_landscape".equalsIgnoreCase(contentBandData.getDesignStyle()) ||
                contentBandData.isShow();
    }

    /**
     * Both favorites styles map to CONTENTBAND_FAVORITES, and any unknown style falls back to
     * CONTENTBAND_NOT_SPECIAL.
     */
    protected void setMode(ContentBand contentBandData) {
        // These comparisons are case-sensitive, unlike setIsShow, so "Contentband_Download_Show"
        // sets mIsShow but leaves the mode at CONTENTBAND_NOT_SPECIAL.
        if ("contentband_download_vod".equals(contentBandData.getDesignStyle())) {
            mMode = CONTENTBAND_DOWNLOAD_VOD;
        } else if ("contentband_download_show".equals(contentBandData.getDesignStyle())) {
            mMode = CONTENTBAND_DOWNLOAD_SHOW;
        } else if ("contentband_download_audio".equals(contentBandData.getDesignStyle())) {
            mMode = CONTENTBAND_DOWNLOAD_AUDIO;
        } else if ("contentband_download_detail".equals(contentBandData.getDesignStyle())) {
            mMode = CONTENTBAND_DOWNLOAD_DETAIL;
        } else if ("contentband_downloading".equals(contentBandData.getDesignStyle())) {
            mMode = CONTENTBAND_DOWNLOADING;
        } else if ("search_result".equals(contentBandData.getDesignStyle())) {
            mMode = CONTENTBAND_SEARCH_RESULT;
        } else if ("contentband_favorites".equals(contentBandData.getDesignStyle())) {
            mMode = CONTENTBAND_FAVORITES;
        } else if ("contentband_favorites_landscape".equals(contentBandData.getDesignStyle())) {
            mMode = CONTENTBAND_FAVORITES;
        } else {
            mMode = CONTENTBAND_NOT_SPECIAL;
        }
    }

    /**
     * Only download modes and CONTENTBAND_DOWNLOADING decorate tiles here; other modes leave the
     * holder untouched, and the plus tile never gets the validity overlay.
     */
    @Override
    public void onBindViewHolder(MyAdapter.MyViewHolder holder, Tile tile) {
        if ((mMode==CONTENTBAND_DOWNLOAD_VOD || mMode==CONTENTBAND_DOWNLOAD_SHOW ||
                mMode==CONTENTBAND_DOWNLOAD_AUDIO || mMode==CONTENTBAND_DOWNLOAD_DETAIL) && !tile.isAddAssetTile()) {
            // A null title type counts as not a show, so only tiles explicitly typed "show" skip
            // the enlarged validity overlay.
            if (tile.getTitleType() == null || !tile.getTitleType().equalsIgnoreCase("show")) {
                enlargeOverlay(holder);
                holder.mOverlayDownload.setVisibility(View.VISIBLE);
                String validityDisplayText = tile.getTileOverlays().getValidityDisplayText();
                // Without validity text the overlay is made invisible rather than gone, so the
                // space it takes stays in the layout.
                if (validityDisplayText != null) {
                    holder.mOverlayDownload.setText(validityDisplayText);
                } else
                    holder.mOverlayDownload.setVisibility(View.INVISIBLE);

            }
        } else if (mMode == CONTENTBAND_DOWNLOADING) {
            // Every tile first gets the waiting label and icon; only a tile that is actually
            // downloading then swaps the overlay for the progress bar.
            enlargeOverlay(holder);
            holder.mOverlayDownload.setVisibility(View.VISIBLE);
            holder.mOverlayDownload.setText(mMainActivity.getResources().getString(R.string
                    .downloads_overlay_waiting));
            holder.mOverlayDownload.setCompoundDrawablesWithIntrinsicBounds(mWaitingOverlayIcon,
                    null, null, null);
            if (tile.isDownloading()) {
                holder.mOverlayDownload.setVisibility(View.GONE);
                holder.mProgressBar.setVisibility(View.VISIBLE);
                // mProgressValue is one value for the whole band, so every downloading tile shows
                // the same progress.
                holder.mProgressBar.setProgress(mProgressValue);
            } else
                holder.mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Picks overlay height and title text size from tablet or phone dimensions and applies both to
     * the holder.
     */
    private void enlargeOverlay(MyAdapter.MyViewHolder holder) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.mOverlay
                .getLayoutParams();
        if (mMainActivity.isThisTablet())
                    layoutParams.height = mMainActivity.getResources().getDimensionPixelSize(R
                            .dimen.content_band_overlay_t_height_cdl);
                else
                    layoutParams.height = mMainActivity.getResources().getDimensionPixelSize(R
                            .dimen.content_band_overlay_p_height_cdl);
        holder.mOverlay.setLayoutParams(layoutParams);

        int textSize;
        if (mMainActivity.isThisTablet())
            textSize = mMainActivity.getResources().getDimensionPixelSize(R.dimen
                    .content_band_overlay_t_text_cdl);
        else
            textSize = mMainActivity.getResources().getDimensionPixelSize(R.dimen
                    .content_band_overlay_p_text_cdl);
        // getDimensionPixelSize already returns pixels, so the size is set in PX to avoid being
        // scaled again as scaled pixels.
        holder.mOverlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);

    }

    protected void setEditButton() {

        // The edit button appears in CONTENTBAND_DOWNLOADING always, in CONTENTBAND_EPISODES_OFFLINE
        // only when removal is possible, and in CONTENTBAND_FAVORITES, CONTENTBAND_DOWNLOAD_DETAIL,
        // _VOD, _SHOW and _AUDIO only when the band has tiles.
        if (mMode == CONTENTBAND_DOWNLOADING||
                ((mMode == CONTENTBAND_DOWNLOAD_VOD || mMode == CONTENTBAND_DOWNLOAD_SHOW || mMode == CONTENTBAND_DOWNLOAD_AUDIO)
                        && getTilesCount() > 0) ||
                (mMode == CONTENTBAND_DOWNLOAD_DETAIL && getTilesCount() > 0) ||
                (mMode == CONTENTBAND_EPISODES_OFFLINE && mTileRemoveListener != null) ||
                (mMode == CONTENTBAND_FAVORITES && getTilesCount() > 0)) {

            // The listener is reinstalled on every call, and only the icon is refreshed here; the
            // button text is changed in the click handler.
            mEditButton.setVisibility(View.VISIBLE);
            mEditButton.setSelected(isInEditMode);
            Drawable btnIcon;
            if(isInEditMode) {
                btnIcon = mMainActivity.getResources().getDrawable(R
                        .drawable.ico_check);
            }else
                 btnIcon = mMainActivity.getResources().getDrawable(R
                        .drawable.icon_pencil);
            setEditButton(mEditButton, btnIcon);

            mEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button fab = (Button) v;
                    // Each click toggles between editing (check icon, done text) and normal
                    // (pencil icon, edit text).
                    if (isInEditMode) {
                        fab.setSelected(false);
                        isInEditMode = false;

                        fab.setText(mMainActivity.getResources().getString(R.string
                                .contentband_edit_button));
                        Drawable btnIcon = mMainActivity.getResources().getDrawable(R.drawable
                                .icon_pencil);
                        setEditButton(fab, btnIcon);
                        mIsContainerEditable = false;
                        // Rebinding every tile lets onBindViewHolder read the new
                        // mIsContainerEditable, e.g. Band_Episodes then shows or hides the delete
                        // icon.
                        bandAdapter.notifyDataSetChanged();
                    } else {
                        fab.setSelected(true);
                        isInEditMode = true;

                        fab.setText(mMainActivity.getResources().getString(R.string
                                .contentband_done_button));
                        Drawable btnIcon = mMainActivity.getResources().getDrawable(R.drawable
                                .ico_check);
                        setEditButton(fab, btnIcon);
                        mIsContainerEditable = true;
                        bandAdapter.notifyDataSetChanged();
                    }
                }
            });

        } else {
            mEditButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the icon to half of content_band_icon_dimension, e.g. 48 px gives a 24 by 24 icon, and
     * puts it at the button's left.
     */
    private void setEditButton(Button fab, Drawable btnIcon) {
        int iconSize = (int)mMainActivity.getResources().getDimension(R.dimen
                .content_band_icon_dimension) / 2;
        // setCompoundDrawables draws using the drawable's own bounds, so bounds must be set first
        // or the icon would not show at the wanted size.
        btnIcon.setBounds(0, 0, iconSize, iconSize);
        fab.setCompoundDrawables(btnIcon, null, null, null);
    }

    protected void setUIAccordingToUser(int bandBackground, int bandBackgroundTitle, int leftScroll, int leftScroll2x) {
        super.setUIAccordingToUser(bandBackground, bandBackgroundTitle, leftScroll, leftScroll2x);

        // A single row uses the normal arrow image for both sides; any larger row count stretches
        // both arrows to two poster heights and uses the double-height image.
        if (mNumberOfRows == 1) {
            mRightScroll.setImageDrawable(mMainActivity.getResources().getDrawable(leftScroll));
            mLeftScroll.setImageDrawable(mMainActivity.getResources().getDrawable(leftScroll));
        }else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mRightScroll
                    .getLayoutParams();
            int rowSize = mMainActivity.getResources().getDimensionPixelSize(R.dimen
                    .content_band_poster_height) * 2;
            layoutParams.height = rowSize;
            mRightScroll.setLayoutParams(layoutParams);
            layoutParams = (RelativeLayout.LayoutParams)mLeftScroll
                    .getLayoutParams();
            layoutParams.height = rowSize;
            mLeftScroll.setLayoutParams(layoutParams);
            mRightScroll.setImageDrawable(mMainActivity.getResources().getDrawable(leftScroll2x));
            mLeftScroll.setImageDrawable(mMainActivity.getResources().getDrawable(leftScroll2x));
        }

        // Search result bands recolour the title with the same colour state list as episode bands.
        if (mMode == CONTENTBAND_SEARCH_RESULT) {
            mTitleIconView.setTextColor(mMainActivity.getResources().getColorStateList(R.color
                    .text_colors_visible_for_toddler));
        }
    }

    /**
     * pos + mNumberOfRows is treated as the last visible index and the first visible index minus
     * mNumberOfRows as the first. E.g. one row, 10 tiles, pos 9 and first visible 0: 10 >= 10
     * hides the right arrow, and 0 - 1 = -1 hides the left arrow.
     */
    void checkImageScrolling(int pos) {
        int lastVisiblePosition = pos + mNumberOfRows;
        int firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition() - mNumberOfRows;
        // The four checks form two opposite pairs, so each arrow ends up either visible or
        // invisible, never left unchanged.
        if (lastVisiblePosition >= mTileList.size()) {
            mRightScroll.setVisibility(View.INVISIBLE);
        }
        if (firstVisiblePosition >= 0) {
            mLeftScroll.setVisibility(View.VISIBLE);
        }
        if (lastVisiblePosition < mTileList.size()) {
            mRightScroll.setVisibility(View.VISIBLE);
        }
        if (firstVisiblePosition < 0) {
            mLeftScroll.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows both arrows after the base layout is drawn and then re-evaluates the edit button for
     * the current mode and tile count.
     */
    protected void drawBasicLayout() {
        super.drawBasicLayout();
        mLeftScroll.setVisibility(View.VISIBLE);
        mRightScroll.setVisibility(View.VISIBLE);
        setEditButton();
    }

    private void setSearchText(String numFound) {
        // Only search results (CONTENTBAND_SEARCH_RESULT) show a count; an empty result hides the whole band.
        if (mMode==CONTENTBAND_SEARCH_RESULT) {
            int count = bandAdapter.getItemCount();
            if (count > 0) {
                mSearchTextView.setVisibility(View.VISIBLE);
                StringBuilder text = new StringBuilder();
                // E.g. 3 hits out of numFound "120" build "(3 von 120 " plus the plural results
                // string and ")"; without numFound it is "(3 " plus the hits string; a count of 1
                // uses the singular string.
                text.append("(" + count + " ");
                if (numFound != null) {
                    text.append("von ");
                    text.append(numFound + " ");
                    text.append(mMainActivity.getResources().getString(count == 1 ? R.string
                            .search_hit : R.string.search_hits_of_results));
                } else {
                    text.append(mMainActivity.getResources().getString(count == 1 ? R.string
                            .search_hit : R.string.search_hits));
                }
                text.append(")");
                mSearchTextView.setText(text);
            } else {
                // A search with no hits hides the whole band view, not just the count text.
                mView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Creates the tile list if none exists, then appends a tile flagged as the add-asset tile, set
     * up by setPlusTile.
     */
    protected void addPlusTile() {
        if (mTileList == null) mTileList = new ArrayList<Tile>();
        Tile plusTile = new Tile();
        plusTile.setAddAssetTile(true);
        setPlusTile(plusTile);
        mTileList.add(plusTile);
    }

    protected void setPlusTile(Tile plusTile) {
        // The plus tile's title type follows mIsShow so it is laid out like the band's other
        // tiles.
        if (mIsShow) plusTile.setTitleType("show");
        else plusTile.setTitleType("movie");

        // Offline, the plus tile keeps only its title type and gets no click action or service
        // category.
        if (!MainActivity.isOfflineMode()) {

            // Download modes open the matching VOD, show or audio catalogue, favorites uses the
            // current user group's category, and any other mode opens a plain service category.
            if (mMode == CONTENTBAND_DOWNLOAD_VOD) {
                plusTile.setOnClickAction("AddAssetToDownloads");
                plusTile.setScGuid(FragmentNavigationManager.getSCIDOfVODCatalogue());
            } else if (mMode == CONTENTBAND_DOWNLOAD_SHOW) {
                plusTile.setOnClickAction("AddAssetToDownloads");
                plusTile.setScGuid(FragmentNavigationManager.getSCIDOfShowCatalogue());
            } else if (mMode == CONTENTBAND_DOWNLOAD_AUDIO) {
                plusTile.setOnClickAction("AddAssetToDownloads");
                plusTile.setScGuid(FragmentNavigationManager.getSCIDOfAudioCatalogue());
            } else if (mMode == CONTENTBAND_FAVORITES) {
                plusTile.setOnClickAction("AddAssetToFavorites");
                plusTile.setScGuid(FragmentNavigationManager.getSCIDForCurrentUserGroup());
            } else {
                plusTile.setOnClickAction("ServiceCategory");
                plusTile.setScGuid(FragmentNavigationManager.getSCIDForCurrentUserGroup());
            }
        }
    }

    /**
     * Re-evaluates the edit button after the base click handling, so its visibility follows the
     * current tile count.
     */
    protected void clickOnMyViewHolder(View view) {
        super.clickOnMyViewHolder(view);
        setEditButton();
    }

}
