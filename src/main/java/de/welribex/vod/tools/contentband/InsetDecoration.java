/*
 * Gives each poster in a content band its margins and draws drop shadows above and below it. The
 * constructor reads all dimensions and shadow drawables once and keeps a reference to the band's
 * tile list. getItemOffsets picks one of three margin layouts: leading carousel items, centred
 * grid cells, or plain side margins. onDraw looks up the tile at each visible child's adapter
 * position and draws the show or movie shadow pair around it.
 */
package de.welribex.vod.tools.contentband;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.datamodel.contentband.Tile;

import de.welribex.vod.R;

import java.util.ArrayList;

public class InsetDecoration extends RecyclerView.ItemDecoration {
    public static final String TAG = InsetDecoration.class.getSimpleName();

	// private vars
    private boolean mIsGridStyle;
    private int mSideMargin;
    private int mTopMargin;
    private int mBottomMargin;
    private int mTopShadow;
    private int mBottomShadow;

    /**
     * How far the top and bottom shadows reach past each side edge of a poster.
     */
    private int mSideTop;
    private int mSideBottom;
    private int mShowTileWidth;
    private int mMovieTileWidth;

    /**
     * The caller's list itself, not a copy, so shadows follow later changes to the band's tiles.
     */
    private ArrayList<Tile> mTiles;

    private Drawable mBottomMovieShadow;
    private Drawable mBottomShowShadow;
    private Drawable mTopMovieShadow;
    private Drawable mTopShowShadow;
    private int mNumberOfRows;

    public InsetDecoration(Context context, ArrayList<Tile> tiles, boolean isGridStyle, int numberOfRows) {
        mSideMargin = context.getResources().getDimensionPixelSize(R.dimen.content_band_poster_side_margin);
        mTopMargin = context.getResources().getDimensionPixelSize(R.dimen.content_band_poster_top_margin);
        mBottomMargin = context.getResources().getDimensionPixelSize(R.dimen.content_band_poster_bottom_padding);
        mTopShadow = context.getResources().getDimensionPixelSize(R.dimen.content_band_poster_top_shadow);
        mBottomShadow = context.getResources().getDimensionPixelSize(R.dimen.content_band_poster_bottom_shadow);

        mSideTop = context.getResources().getDimensionPixelSize(R.dimen.content_band_poster_side_top_shadow);
        mSideBottom = context.getResources().getDimensionPixelSize(R.dimen.content_band_poster_side_bottom_shadow);

        mShowTileWidth = context.getResources().getDimensionPixelSize(R.dimen.content_band_poster_width_series);
        mMovieTileWidth = context.getResources().getDimensionPixelSize(R.dimen.content_band_poster_width_movie);

        mBottomMovieShadow = context.getResources().getDrawable(R.drawable.shadow_movie);
        mBottomShowShadow = context.getResources().getDrawable(R.drawable.shadow_show);
        mTopMovieShadow = context.getResources().getDrawable(R.drawable.shadow_top_movie);
        mTopShowShadow = context.getResources().getDrawable(R.drawable.shadow_top_show);

        mTiles = tiles;
        mIsGridStyle = isGridStyle;
        mNumberOfRows = numberOfRows;
    }

    /**
     * Only applies in carousel mode. Position 0 is the first column, and in a band with more than
     * one row position 1 shares that column. Those items get a right margin only, so the band
     * starts flush at the left.
     */
    private boolean showRightMargin(RecyclerView parent, View view) {
        boolean result = false;
        if (!mIsGridStyle) {
            if (parent.getChildPosition(view)==0) {
                result = true;
            }
            else if (parent.getChildPosition(view)==1 && mNumberOfRows>1) {
                result = true;
            }
        }
        return result;
    }

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (showRightMargin(parent,view)) {
            // MyAdapter narrows these same items by the side margin, so their total footprint
            // stays equal to a full tile.
            outRect.set(0, mTopMargin, mSideMargin, mBottomMargin);
        }
        else if (mIsGridStyle) {
            int sideMargin = 0;
            // Grid style requires a GridLayoutManager; any other manager fails this cast.
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            int spanNumber = layoutManager.getSpanCount();
            int measuredWidth = parent.getWidth()/spanNumber;
            int correctWidth = view.getLayoutParams().width;

            // Centres the poster in its span: parent 900 with 3 spans gives 300-pixel cells. A 240
            // poster gets (300 - 240) / 2 + side margin on each side, for example 30 + 10 = 40.
            sideMargin = ((measuredWidth-correctWidth)/2) + mSideMargin;

            outRect.set(sideMargin, mTopMargin, sideMargin, mBottomMargin);
        }
        // remaining items in non-grid style: margin on both sides
        else {
            outRect.set(mSideMargin, mTopMargin, mSideMargin, mBottomMargin);
        }
	}

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // ItemDecoration.onDraw paints before the children, so the shadows lie underneath the
        // posters.
        drawHorizontal(c, parent);
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        // With no tiles, no position can be looked up, so nothing is drawn.
        if (mTiles.size()==0) {
            return;
        }
        int bottomMovieShadowHeight = mBottomMovieShadow.getIntrinsicHeight();
        int bottomShowShadowHeight = mBottomShowShadow.getIntrinsicHeight();
        int topMovieShadowHeight = mTopMovieShadow.getIntrinsicHeight();
        int topShowShadowHeight = mTopShowShadow.getIntrinsicHeight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            int child_width = child.getMeasuredWidth();
            int top_slice_left = child.getLeft();
            int top_slice_right = top_slice_left + child_width;

            // The bottom shadow ends mBottomShadow below the poster and grows upward by its
            // intrinsic height. The top shadow starts mTopShadow above the poster and grows
            // downward.
            final int bottom_slice_top = child.getBottom() + mBottomShadow;
            final int top_slice_top = child.getTop() - mTopShadow;

            int position = parent.getChildPosition(child);

            // A child being removed can report no position, and a shrunk list can leave a stale
            // index. Such children are logged and skipped rather than indexing the list.
            if (position >= 0 && position < mTiles.size()) {
                if (mTiles.get(position).isShowOrSeasonOrEpisode()) {
                    // Widens each shadow by the side overhangs so it spreads past both poster
                    // edges.
                    mBottomShowShadow.setBounds(top_slice_left - mSideBottom, bottom_slice_top - bottomShowShadowHeight, mSideBottom + top_slice_right, bottom_slice_top);
                    mBottomShowShadow.draw(c);
                    mTopShowShadow.setBounds(top_slice_left - mSideTop, top_slice_top, mSideTop + top_slice_right,
                            top_slice_top + topShowShadowHeight);
                    mTopShowShadow.draw(c);
                }
                else {
                    mBottomMovieShadow.setBounds(top_slice_left - mSideBottom, bottom_slice_top - bottomMovieShadowHeight, mSideBottom + top_slice_right, bottom_slice_top);
                    mBottomMovieShadow.draw(c);
                    mTopMovieShadow.setBounds(top_slice_left - mSideTop, top_slice_top, mSideTop + top_slice_right,
                            top_slice_top + topMovieShadowHeight);
                    mTopMovieShadow.draw(c);
                }
            }
            else {
                Logger.e(TAG, "drawHorizontal requested position is out of index!!!");
            }
        }
    }
}
