/*
 * Builds the start page shown when there is no network, using only local string resources and a
 * bundled drawable instead of fetched data. doInBackground runs three steps in order: it fills
 * homepageTexts, creates the banner band, then assembles the text bands and the banner into
 * contentBands and stores them in mData. buildContentBands refers to the texts by their index and
 * adds the already-built bannerBand, so both earlier steps must finish first. The header is
 * replaced by a topbar without login, and the footer container is rebuilt from scratch.
 */
package de.welribex.vod.tools.loaders;

import android.view.ViewGroup;

import com.siemens.playoutsdk.datamodel.ContentBand;
import com.siemens.playoutsdk.datamodel.contentband.Tile;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.BaseFragment;
import de.welribex.vod.activity.topbar.TopbarHelper;
import de.welribex.vod.datamodel.AssetListData;
import de.welribex.vod.uiHelpers.Footer;

import java.util.ArrayList;

public class StartPageLoaderOffline extends StartPageLoader {
    public static final String TAG = "StartPageLoaderOffline";

    public StartPageLoaderOffline(BaseFragment fg, MainActivity activity) {
        super(fg,activity);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // A fresh AssetListData on each run means nothing from a previous load survives into this
        // page.
        mData = new AssetListData();
        findHomepageTexts();
        // Must run before buildContentBands, which adds bannerBand to the list; reversed, it would
        // add whatever bannerBand held before.
        loadBanner();

        contentBands = new ArrayList<>();
        buildContentBands();
        mData.setContentBands(contentBands);
        return true;
    }

    /**
     * Empty override with no super call, so the base class's post-execute handling is skipped for
     * the offline page.
     */
    @Override
    protected void onPostExecute(Boolean result) {
    }

    private void findHomepageTexts() {

        homepageTexts = new ArrayList<>();
        // The first argument is the index that addTextTile later uses: texts 0 and 1 go into the
        // "start_above" band and texts 2 to 4 into "start_reginfo", with 0 and 3 styled "bold".
        homepageTexts.add(buildStructuredDescription("0", mActivity.getResources().getString(R.string.startpage_no_network_title), "bold"));
        homepageTexts.add(buildStructuredDescription("1", mActivity.getResources().getString(R.string.startpage_no_network_text01), null));
        homepageTexts.add(buildStructuredDescription("2", mActivity.getResources().getString(R.string.startpage_no_network_text02), null));
        homepageTexts.add(buildStructuredDescription("3", mActivity.getResources().getString(R.string.startpage_no_network_text03), "bold"));
        homepageTexts.add(buildStructuredDescription("4", mActivity.getResources().getString(R.string.startpage_no_network_text04), null));

    }

    private void loadBanner() {

        bannerBand = createContentBand("start_banner", "banner");
        Tile bannerTile = addTile(bannerBand);
        addImage(bannerTile, "drawable:app_realbild");

    }


    private void buildContentBands() {

        ContentBand newBand = addContentBand("start_above","structured");
        addTextTile(newBand, 0 , "big");
        addTextTile(newBand, 1 , null);

        contentBands.add(bannerBand);

        newBand = addContentBand("start_amazon","structured");
        // This tile takes a literal string rather than a text index, and its click action
        // "RestartActivity" is the page's only action.
        addTextTile(newBand, mActivity.getResources().getString(R.string.startpage_no_network_button), "red_button").setOnClickAction("RestartActivity");

        newBand = addContentBand("start_reginfo", "structured");
        addTextTile(newBand, 2 , null);
        addTextTile(newBand, 3, null);
        addTextTile(newBand, 4, null);

    }

    @Override
    public void setHeader() {
        // Constructing the helper is all the header setup needs here; the instance is not kept.
        new ConnectionErrorTopbarHelper(mActivity);
    }

    @Override
    protected void setFooter(ViewGroup fixedContainer) {
        // Cleared first so that repeated calls do not stack several footers in the same container.
        fixedContainer.removeAllViews();
        Footer.addFooterView(mActivity, fixedContainer, 5);
    }

    /**
     * Topbar shown when there is no connection.
     * Login is not allowed and the home button is set up on the logo without an action.
     */
    private class ConnectionErrorTopbarHelper extends TopbarHelper {
        public ConnectionErrorTopbarHelper(MainActivity activity) {
            super(activity);
        }

        @Override
        public boolean isLoginAllowed() {
            return false;
        }

        @Override
        protected void setupHomeButton() {

            setupButton(R.id.topbar_logo, true, null);
            setupHomeButtonPosition();
        }
    }
}
