/*
 * Shows the start page by turning the ContentBands of the loaded AssetListData into views: banner
 * and teaser-block bands feed one BannerHolder, and structured bands become TextVerticalList
 * views. Each data update empties the two holder layouts and refills them in band order. A list
 * goes above the banner area until the first banner band is met, and below it after that. While
 * the page is resumed, a registered key handler makes Back finish the activity.
 */
package de.welribex.vod.activity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.datamodel.ContentBand;
import com.siemens.playoutsdk.datamodel.contentband.Tile;
import com.siemens.playoutsdk.datamodel.contentband.TilePage;

import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.datamodel.AssetListData;
import de.welribex.vod.tools.loaders.StartPageLoader;
import de.welribex.vod.uiHelpers.BannerHolder;
import de.welribex.vod.uiHelpers.TextVerticalList;

import java.util.ArrayList;

public class StartPageFragment extends BaseFragment {
    public final static String TAG = "StartPageFragment";
    private BannerHolder mBannerHolder;
    private ViewGroup mAboveBanner;
    private ViewGroup mBelowBanner;
    /**
     * True once a banner band has been inserted during the current update; insertBandView uses it
     * to choose the holder for later list views.
     */
    private boolean mHasBanner;
    private View mRoot;
    private View mShadowAbove;
    private View mShadowBelow;
    private FragmentNavigationManager.KeyEventHandler backHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_start_page, container, false);
        mAboveBanner = (ViewGroup) mRoot.findViewById(R.id.holder_above_banner);
        mBelowBanner = (ViewGroup) mRoot.findViewById(R.id.holder_below_banner);
        mBannerHolder = new BannerHolder();
        mBannerHolder.onCreate(this.getMainActivity(), mRoot.findViewById(R.id.banner_layout), R.dimen.banner_width,
                R.dimen.start_page_banner_height);
        mShadowAbove = mRoot.findViewById(R.id.shadow_above_banner);
        mShadowBelow = mRoot.findViewById(R.id.shadow_below_banner);

        return mRoot;
    }

    @Override
    public AssetListData getData() {
        return (AssetListData) super.getData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The loader sets the header and footer on every start.
        getLoader().setHeader();
        getLoader().setFooter();
        // Created in onStart and registered only between onResume and onPause, so Back finishes
        // the activity only while this page is in the foreground.
        backHandler = new FragmentNavigationManager.KeyEventHandler() {
            @Override
            public boolean handleKeyEventDown(int keyCode, KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getMainActivity().finish();
                    handled = true;
                }
                return handled;
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        getMainActivity().registerKeyHandler(backHandler);
    }

    @Override
    public void onPause() {
        super.onPause();
        getMainActivity().unregisterKeyHandler(backHandler);
    }

    @Override
    public StartPageLoader getLoader() {
        return (StartPageLoader) super.getLoader();
    }

    @Override
    public void onDataUpdated() {
        if (getActivity() == null || getData() == null) {
            // Fragment object illegal state, just ignore it
            return;
        }

        // clear existing views since they only get placed in designated ContentBands
        if (mAboveBanner.getChildCount() > 0) {
            mAboveBanner.removeAllViews();
        }
        if (mBelowBanner.getChildCount() > 0) {
            mBelowBanner.removeAllViews();
        }


        ArrayList<ContentBand> contentBands = getData().getContentBands();
        if (contentBands == null) {
            return;
        }

        // Reset before each pass so placement follows band order: for [structured A, banner,
        // structured B], A goes above the banner and B below it.
        mHasBanner = false;
        for (ContentBand band : contentBands) {
            if (band != null) {
                String designStyle = band.getDesignStyle();
                // Null bands and other design styles are skipped.
                if (TextUtils.equals(designStyle, "banner")
                        || TextUtils.equals(designStyle, "teaser block")) {
                    insertBanner(band);

                } else if (TextUtils.equals(designStyle, "structured")) {
                    insertVerticalList(band);
                }
            }
        }
    }

    /**
     * Merges the tiles of every page of the band into one list for the banner and makes the
     * shadows around it visible.
     */
    private void insertBanner(ContentBand band) {
        ArrayList<TilePage> tilePages = band.getTilePages();
        ArrayList<Tile> allTiles = new ArrayList<>();
        for (TilePage tilePage : tilePages) {
            allTiles.addAll(tilePage.getTiles());
        }
        mBannerHolder.setupBanner(allTiles, true);
        if (mShadowAbove != null) {
            mShadowAbove.setVisibility(View.VISIBLE);
        }
        if (mShadowBelow != null) {
            mShadowBelow.setVisibility(View.VISIBLE);
        }

        this.mHasBanner = true;
    }

    /**
     * Uses only the first tile page; a band with no pages or an empty first page adds no view.
     */
    private void insertVerticalList(ContentBand band) {
        Logger.log(TAG, "VerticalContentBand " + band.getTitle());
        ArrayList<TilePage> tilePages = band.getTilePages();
        if (tilePages.size() == 0) {
            Logger.log(TAG, "VerticalContentBand is empty, skipping");
            return;
        }
        ArrayList<Tile> tiles = tilePages.get(0).getTiles();
        if (tiles.size() == 0) {
            Logger.log(TAG, "VerticalContentBand is empty, skipping");
            return;
        }

        TextVerticalList list = new TextVerticalList((MainActivity) getActivity(), band.getContentBandGuId(), band.getTitle(), tiles);
        insertBandView(list.getView());
    }

    private void insertBandView(View view) {
        // Chosen from mHasBanner at the moment of insertion, so a list placed before the banner
        // band stays in the upper holder.
        ViewGroup holder = mHasBanner ? mBelowBanner : mAboveBanner;
        holder.addView(view);
    }


}
