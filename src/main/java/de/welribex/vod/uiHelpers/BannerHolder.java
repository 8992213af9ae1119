package de.welribex.vod.uiHelpers;

import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.siemens.components.tools.general.Logger;
import com.siemens.components_srtl.tools.bitmapmanager.BitmapManager;
import com.siemens.playoutsdk.datamodel.contentband.Tile;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;

import java.util.ArrayList;

/**
 * Owns several resources used to show and auto-rotate properly
 * a slide-show that may or may not be shown. Use:
 * <ol>
 *     <li>In your activity onCreate, call {@link #onCreate(MainActivity, View, int, int)}</li>
 *     <li>When you get data including banner information, call {@link #setupBanner(java.util.ArrayList)}
 *         or {@link #setupBanner(java.util.ArrayList, boolean)} as needed.</li>
 * </ol>
 * You don't have to do anything in onPause, onResume, etc.
 *
 */
public class BannerHolder {

    /**
     * Delay in milliseconds between automatic page flips; any touch, scroll or page change
     * restarts this countdown.
     */
    public static final int TIME_UNTIL_FLIP = 8000;		// auto-flip banner every 8 seconds
    public static final String TAG = "BannerHolder";

    private Handler mFlipHandler;				// auto-flipping of banner
    private MainActivity mActivity;				// access activity owner
    private View mContainer;					// view container
    private ViewPager mBannerPager;				// banner pager
    private ImageView mLeftArrow;               // left arrow to go to previous page in pager
    private ImageView mRightArrow;              // right arrow to go to next page in pager
    private EndlessAdapter mAdapter;
    private boolean mAutoRotate;				// should auto-rotate or not

    // Handler that checks if banner is set (dynamically loaded banner pieces)
    // and if so, flip it to the next piece automatically.
    private Runnable mBannerFlipHandler = new Runnable() {
        public void run() {
            Logger.log("ServiceCategoryFragment.Runnable", "run started");
            if(mBannerPager != null) {
                mBannerPager.setCurrentItem(mBannerPager.getCurrentItem() + 1);
            }
            // Reposts itself, so once started the flip repeats until stopFlipHandler removes it;
            // it runs even when mBannerPager is null.
            mFlipHandler.postDelayed(mBannerFlipHandler, TIME_UNTIL_FLIP);
        }
    };

    /**
     * Call from your onCreate
     */
    public void onCreate(MainActivity activity, View container, int bannerWidthId, int bannerHeightId) {
        mFlipHandler = new Handler();
        mActivity = activity;
        mContainer = container;
        mBannerPager = (ViewPager) container.findViewById(R.id.banner_view_pager);
        mLeftArrow = (ImageView)container.findViewById(R.id.go_to_left_arrow);
        mRightArrow = (ImageView)container.findViewById(R.id.go_to_right_arrow);

        // We set banner's height here (width will always fill the screen)
        ViewGroup.LayoutParams lp = mBannerPager.getLayoutParams();
        int currentWidth = BitmapManager.getScreenWidth(mActivity, mActivity.isThisTablet());
        float bannerWidth = mActivity.getResources().getDimension(bannerWidthId);
        float bannerHeight = mActivity.getResources().getDimension(bannerHeightId);
        // Keeps the designed aspect ratio at full screen width, e.g. a 1000x400 design on a 1080
        // px wide screen gives 432 px height.
        lp.height = (int) ((bannerHeight / bannerWidth) * currentWidth);
        mBannerPager.setLayoutParams(lp);
        // Hidden until setupBanner receives at least one tile.
        mContainer.setVisibility(View.GONE);
        mBannerPager.setOffscreenPageLimit(1);
        mLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arrows rely on the adapter's bonus pages and overridePage to wrap; they are only
                // shown when there are two or more tiles.
                mBannerPager.setCurrentItem(mBannerPager.getCurrentItem()-1);
            }
        });
        mRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBannerPager.setCurrentItem(mBannerPager.getCurrentItem()+1);
            }
        });

        mAdapter = new EndlessAdapter(activity);
        mBannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int mScrollState = ViewPager.SCROLL_STATE_IDLE;     // last change received
            /** >= 0 when we received a onPageSelected event, -1 otherwise */
            private int mPageToSelect = -1;
            @Override
            public void onPageSelected(int pageNumber) {
                // Any page change delays the next auto-flip by a full TIME_UNTIL_FLIP.
                restartFlipHandler();
                // Override the page to use based on the number of pages that we have.
                final int replacementPage = mAdapter.overridePage(pageNumber);
                if(replacementPage != pageNumber) {
                    // This means that we have to replace the current page,
                    // but only when we become idle.
                    mPageToSelect = replacementPage;
                    // Maybe we became idle just now with a select event, in this
                    // case we will process the change here instead of
                    // waiting for the next onPageScrollStateChanged.
                    replacePageIfIdle();
                } else {
                    // No replacement page, so set mPageToSelect to -1 to avoid
                    // issues on a subsequent onPageScrollStateChanged.
                    mPageToSelect = -1;
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // postpone the auto-rotation while the user is scrolling
                restartFlipHandler();
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                mScrollState = state;
                restartFlipHandler();
                replacePageIfIdle();
            }
            private void replacePageIfIdle() {
                // Jumping while a drag or settle animation is running would interrupt it, so the
                // jump to the equivalent real page waits until the pager is idle.
                if(mScrollState == ViewPager.SCROLL_STATE_IDLE && mPageToSelect >= 0) {
                    mBannerPager.setCurrentItem(mPageToSelect, false); // No animation for replacing page.
                    mPageToSelect = -1;
                }
            }
        });
        // The page change listener is set before the adapter so it is in place for the first pages
        // the adapter produces.
        mBannerPager.setAdapter(mAdapter);

    }

    /**
     * Call from your onDestroy
     */
    public void onDestroy() {
        stopFlipHandler();
    }
    private void stopFlipHandler() {
        if(mFlipHandler != null) {
            mFlipHandler.removeCallbacks(mBannerFlipHandler);
        }
    }
    private void restartFlipHandler() {
        // Does nothing unless setupBanner enabled auto-rotation, so scroll events alone never
        // start flipping.
        if (mFlipHandler != null && mAutoRotate) {
            mFlipHandler.removeCallbacks(mBannerFlipHandler);
            mFlipHandler.postDelayed(mBannerFlipHandler, TIME_UNTIL_FLIP);
        }
    }

    /**
     * Sets up banner either last loaded resources, or new one, and
     * starts auto-rotation process
     * @param tiles     List of tiles
     */
    public void setupBanner(ArrayList<Tile> tiles) {
		setupBanner(tiles, false);
    }

    /**
     * Sets up banner either last loaded resources, or new one, and
     * unless disabled, starts auto-rotation process
     * @param tiles             List of tiles
     * @param disableRotation   When true won't automatically rotate banners
     */
    public void setupBanner(ArrayList<Tile> tiles, boolean disableRotation) {
		// Null and empty lists both hide the banner and stop rotation.
		if (tiles != null && tiles.size() != 0) {
            mAdapter.setData(tiles);
			mContainer.setVisibility(View.VISIBLE);
            // With a single tile there is nowhere to move, so the arrows stay hidden.
            boolean bHasMoreThenOnItem = mAdapter.hasMorePages();
            mLeftArrow.setVisibility(bHasMoreThenOnItem ? View.VISIBLE: View.GONE);
            mRightArrow.setVisibility(bHasMoreThenOnItem ? View.VISIBLE: View.GONE);
            // Starts on the first real tile, past the leading bonus pages; no animation so the
            // jump is not visible.
            mBannerPager.setCurrentItem(mAdapter.getInitialPage(), false);
			mAutoRotate = !disableRotation;
			restartFlipHandler();
		} else {
			// No tiles: hide the banner
			mContainer.setVisibility(View.GONE);
			mAutoRotate = false;
			stopFlipHandler();
		}
    }

    /**
     * Pager adapter that repeats the tiles on BONUS_COUNT extra pages at each end, so swiping past
     * the last tile shows the first one and the other way round. With 3 tiles it has 9 pages, and
     * pages 3..5 map to tiles 0..2.
     */
    private static class EndlessAdapter extends PagerAdapter {

        /**
         * Number of wrap-around pages on each side of the real tiles; getInitialPage and
         * overridePage depend on this value.
         */
        private static final int BONUS_COUNT = 3;

        private MainActivity mActivity;
        private ArrayList<Tile> mTiles;;

        public EndlessAdapter(MainActivity activity) {
            mActivity = activity;
            mTiles = new ArrayList<Tile>();
        }

        public void setData(ArrayList<Tile> tiles) {
            // The list is kept by reference, not copied.
            mTiles = tiles;
            if(mTiles == null) {
                mTiles = new ArrayList<Tile>();
            }
            this.notifyDataSetChanged();
        }
        public int getInitialPage() {
            return hasMorePages() ? BONUS_COUNT : 0;
        }
        public boolean hasMorePages() {
            // Must agree with the count > 1 test in getCount, since both decide whether bonus
            // pages exist.
            return mTiles.size()>=2;
        }

        @Override
        public int getCount() {
            int count = mTiles.size();
            if(count > 1) {
                // If there is more than one, duplicate the tiles
                // as needed to have enough elements in the ViewPager
                // so we can scroll forever.
                count += 2 * BONUS_COUNT;
            }
            return count;
        }

        @Override
        public Object instantiateItem(View collection, int position) {

            ImageView view;
            if(! hasMorePages()) {
                // If there is only one, just show it
                view = instantiateTile((ViewPager)collection, 0);
            } else {
                // If there are two or more items, use the endless trick
                // and calculate indexes using modulo operator.
                // Removing BONUS_COUNT from the position means that
                // first image is always at 'position' of first page
                final int tilesCount = mTiles.size();
                // Adding tilesCount after the first modulo keeps the result non-negative for the
                // first pages. With 3 tiles, page 0 gives 0 and page 2 gives 2, the last tile, so
                // page 2 matches page 5.
                final int tileNumber = ((position-BONUS_COUNT)%tilesCount+tilesCount)%tilesCount;
                view = instantiateTile((ViewPager)collection, tileNumber);
            }
            return view;
        }

        private ImageView instantiateTile(ViewPager pagerView, int tileNumber) {
            Log.d(TAG, " instantiate tile " + tileNumber);
            ImageView tileImgView = new ImageView(mActivity);
            tileImgView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Index 0 adds the page before the pager's existing children.
            pagerView.addView(tileImgView, 0);
            // With no tiles the view is still added and returned, but left blank and not
            // clickable.
            if(mTiles.size() > 0) {
                Tile tile = mTiles.get(tileNumber);
                if (tile != null && tile.getImages() != null && tile.getImages().size() > 0 && tile.getImages().get(0) != null) {
                    String url = tile.getImages().get(0).getImage();
                    BitmapManager.getInstance().asyncLoadToImageView(url, tileImgView);
                }
                // The click handler is attached even when the tile is null or has no image.
                tileImgView.setOnClickListener(new TileOnClickHandler(mActivity, tile));
            }

            return tileImgView;

        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            Log.d(TAG, " destroy item, view = " + object + " , " + position);

            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == (View) o;
        }

        @Override
        public Parcelable saveState() {
            // No state is saved, so the pager does not restore pages after recreation.
            return null;
        }

        /**
         * The position of an item may have changed if the dataset has changed,
         * so we instruct the pager to re-show all items. This might be a little
         * bit inefficient, but again, pages are not likely to have tiles added
         * without this having great impact, and not very often anyway.
         */
        @Override
        public int getItemPosition(Object object) {
            // Tells the pager that every existing page is gone, so after setData all pages are
            // rebuilt from the new tile list.
            return POSITION_NONE;
        }

        /**
         * Receives the real page number, and overrides if needed according to the
         * number of tiles found.
         * @param pageNumber    Page number choosen by the ViewPager.
         * @return              Real page number to use (might be the same as the supplied one)
         */
        public int overridePage(int pageNumber) {
            final int tilesCount = mTiles.size();
            if(tilesCount>1) {
                // Maps a bonus page to the real page that shows the same tile. With 3 tiles, page
                // 2 becomes 5 and page 6 becomes 3. One step outside the real range is always
                // enough to land inside it.
                if(pageNumber < BONUS_COUNT) {
                    // Select image from the other bonus count
                    pageNumber += tilesCount;
                } else if(pageNumber >= tilesCount+BONUS_COUNT) {
                    // Select image from the first bonus count again
                    pageNumber -= tilesCount;
                }
            }
            return pageNumber;
        }

    }

}
