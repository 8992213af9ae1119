/*
 * Builds the start page data in the background: an anonymous sign-on, the service category list,
 * the page texts for the current category, a banner band and a fixed sequence of content bands.
 * The steps in doInBackground must run in order because each reads state set by an earlier one:
 * serviceCategories feeds findHomepageTexts, and homepageTexts and bannerBand feed
 * buildContentBands. Any CommonError is stored in mError, and onPostExecute uses it to choose
 * between the offline start page and an error report that closes the activity. Bands are assembled
 * locally with one page of tiles stacked in a single column.
 */
package de.welribex.vod.tools.loaders;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.error.NetworkError;
import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.ContentBand;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.ServiceItem;
import com.siemens.playoutsdk.datamodel.StructuredDescription;
import com.siemens.playoutsdk.datamodel.contentband.Tile;
import com.siemens.playoutsdk.datamodel.contentband.TileImage;
import com.siemens.playoutsdk.datamodel.contentband.TilePage;
import com.siemens.playoutsdk.datamodel.xml.AssetListsParserResponse;

import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.BaseFragment;
import de.welribex.vod.activity.topbar.TopbarHelper;
import de.welribex.vod.datamodel.AssetListData;
import de.welribex.vod.tools.general.ErrMessageHandler;
import de.welribex.vod.uiHelpers.Footer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;

public class StartPageLoader extends AssetListLoader {

    public static final String TAG = "StartPageLoader";
    /**
     * Page texts in id order; buildContentBands reads them by position 0 to 4 and skips positions
     * past the end.
     */
    protected ArrayList<StructuredDescription> homepageTexts;
    protected ArrayList<ContentBand> contentBands;
    protected ContentBand bannerBand;
    protected ViewGroup fixedContainer;
    private CommonError mError;
    /**
     * Category items keyed by numeric id and looked up with the parsed mScId; stays null if no
     * category list response has the expected code.
     */
    private LinkedHashMap<Integer, ServiceItem> serviceCategories;

    public StartPageLoader(BaseFragment fg, MainActivity activity) {
        super(fg, activity);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            anonymSignon();
            loadServiceCategories();
            // mScId may be null, in which case findHomepageTexts uses built-in texts and
            // loadBanner builds the fallback banner.
            mScId = FragmentNavigationManager.getSCIDForCurrentUserGroup();
            mData = new AssetListData();
            findHomepageTexts();
            loadBanner();

            contentBands = new ArrayList<>();
            buildContentBands();

            mData.setContentBands(contentBands);
            return true;
        } catch (CommonError e) {
            // Only CommonError is caught; the stored error decides the outcome in onPostExecute.
            mError = e;
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // A NetworkError, including those thrown for a failed sign-on or missing categories, opens
        // the offline start page; any other CommonError is reported and the activity closed.
        if (null != mActivity) {
            if (result) {
                new TopbarHelper(mActivity);
            } else if (mError instanceof NetworkError) {
                mActivity.getNavigationManager().openStartPageOffline();
            } else if (null != mError) {
                ErrMessageHandler.handleCommonErrorWithActivityClose(mActivity, mError, mActivity.getResources());
            }
        }
    }

    /**
     * Sign-on counts as successful only if some response carries code notf_2, so an empty response
     * list fails too. Failure is raised as NetworkError, which makes onPostExecute show the
     * offline start page.
     */
    private void anonymSignon() throws CommonError {
        ArrayList<ResponseItem> responses = PlayoutSdk.getSrtlInterface().anonymousSignOnV4(mActivity, "de", false).getResponses();
        boolean success = false;
        for (ResponseItem resp : responses) {
            if (resp.getCode().equals("notf_2")) {
                success = true;
            }
        }

        if (!success) {
            throw new NetworkError("Anonymous sign on failed");
        }
    }

    /**
     * For each response with code notf_24 the categories are fetched and handed to the navigation
     * manager. If no response has that code, or the fetched map is null, a NetworkError is thrown.
     */
    private void loadServiceCategories() throws CommonError {
        ArrayList<ResponseItem> responses = PlayoutSdk.getSrtlInterface().getScList(mActivity, 0).getResponses();
        for (ResponseItem resp : responses) {
            if (resp.getCode().equals("notf_24")) {
                serviceCategories = PlayoutSdk.getSrtlInterface().getServiceCategories();
                mActivity.getNavigationManager().setServiceCategories(serviceCategories);
            }
        }

        if (null == serviceCategories) {
            throw new NetworkError("Corrupted data");
        }
    }

    private void findHomepageTexts() throws CommonError {
        ArrayList<StructuredDescription> homepageTextsTmp = null;
        // Without a category id, five built-in texts with ids 1 to 5 are used, the first and
        // fourth skinned bold.
        if (null == mScId) {

            Logger.w(TAG, "Corrupt data for start page, using default texts");

            homepageTexts = new ArrayList<>();
            homepageTexts.add(buildStructuredDescription("1", mActivity.getResources().getString(R.string.startpage_default_title), "bold"));
            homepageTexts.add(buildStructuredDescription("2", mActivity.getResources().getString(R.string.startpage_default_text01), null));
            homepageTexts.add(buildStructuredDescription("3", mActivity.getResources().getString(R.string.startpage_default_text02), null));
            homepageTexts.add(buildStructuredDescription("4", mActivity.getResources().getString(R.string.startpage_default_text03), "bold"));
            homepageTexts.add(buildStructuredDescription("5", mActivity.getResources().getString(R.string.startpage_default_text04), null));

        } else {

            // Looks up the category whose key is mScId parsed as an integer.
            ServiceItem homepage = serviceCategories.get(Integer.parseInt(mScId));
            if (homepage.getLbl() != null) {
                homepageTextsTmp = homepage.getLbl().getStructuredDescriptions();
            }
            if (homepageTextsTmp == null) {
                homepageTexts = new ArrayList<>();
            } else {
                // Homepage texts must be in the sequence 1,2,3,4,5,6...
                homepageTexts = new ArrayList<>(homepageTextsTmp);
                // Sorts a copy, so the list held by the service item keeps its order. Ids compare
                // by length first, then as strings, so numeric ids sort numerically: 9 comes
                // before 10, where plain string order would put 10 first. A null id counts as
                // empty and sorts first.
                Collections.sort(homepageTexts, new Comparator<StructuredDescription>() {
                    @Override
                    public int compare(StructuredDescription lhs, StructuredDescription rhs) {
                        String lId = lhs.getId() == null ? "" : lhs.getId();
                        String rId = rhs.getId() == null ? "" : rhs.getId();
                        return (lId.length() != rId.length()) ? (lId.length() - rId.length()) : lId.compareTo(rId);
                    }
                });
            }

        }
    }

    /**
     * With a category id, the first content band of its asset list is fetched and used as the
     * banner. With no id, no bands or no band data, a fallback banner is built with one tile whose
     * image is drawable:null. Neither banner is added to contentBands here; buildContentBands does
     * that.
     */
    private void loadBanner() throws CommonError {
        if (null != mScId) {
            AssetListsParserResponse listResponse = PlayoutSdk.getSrtlInterface().getAssetList(mActivity, mScId);

            if ((listResponse.getContentBandList() != null) && (listResponse.getContentBandList().size() > 0)) {
                String bannerCbId = listResponse.getContentBandList().get(0).getId();
                AssetListsParserResponse bannerResponse = PlayoutSdk.getSrtlInterface().getContentBand(mActivity, bannerCbId, null, null);
                bannerBand = (ContentBand) bannerResponse.getData();
            }
        }

        if (null == bannerBand) {
            //fallback
            bannerBand = createContentBand("start_banner", "banner");
            Tile tile = addTile(bannerBand);
            addImage(tile, "drawable:null");
        }
    }

    /**
     * Band order is two texts above the banner, the banner, one button band, then texts 2 to 4;
     * with only three texts, the last band gets a single tile. Both button variants use the same
     * band id: the device check picks a login tile with a background image and its own click
     * action, or a register tile whose action opens a URL from resources.
     */
    private void buildContentBands() {
        // texts above banner
        ContentBand cbAboveBanner = addContentBand("start_above", "structured");
        addTextTile(cbAboveBanner, 0, "big");
        addTextTile(cbAboveBanner, 1, null);

        // banner
        if (null != bannerBand) {
            contentBands.add(bannerBand);
        }

        if (mActivity.isAmazonDevice()) {
            // Amazon devices: login button
            ContentBand cbAmazonButton = addContentBand("start_amazon", "structured");
            Tile tileAmazonButton = addTextTile(cbAmazonButton, mActivity.getResources().getString(R.string.startpage_default_button01), "red_button");
            addImage(tileAmazonButton, "drawable:loginbg_amazon");
            tileAmazonButton.setOnClickAction("LoginAmazon");
        } else {
            // all other devices: register button
            ContentBand cbRegisterButton = addContentBand("start_amazon", "structured");
            Tile tileAmazonButton = addTextTile(cbRegisterButton, mActivity.getResources().getString(R.string.startpage_default_button02), "red_button");
            tileAmazonButton.setOnClickAction("internal-URL");
            tileAmazonButton.setTargetUri(mActivity.getString(R.string.login_gratis_testen_url));
        }
        ContentBand cbBelowRegister = addContentBand("start_reginfo", "structured");
        addTextTile(cbBelowRegister, 2, null);
        addTextTile(cbBelowRegister, 3, null);
        addTextTile(cbBelowRegister, 4, null);
    }

    protected StructuredDescription buildStructuredDescription(String id, String text, String skin) {
        StructuredDescription sd = new StructuredDescription();
        sd.setId(id);
        sd.setDescription(text);
        if (null != skin) {
            sd.getSkins().add(skin);
        }
        return sd;
    }

    /**
     * Creates a band and appends it to contentBands, so call order is band order.
     */
    protected ContentBand addContentBand(String cbId, String designStyle) {
        ContentBand band = createContentBand(cbId, designStyle);
        contentBands.add(band);
        return band;
    }

    /**
     * New bands have one row and an empty page list; addTile creates the first page on demand.
     */
    @NonNull
    protected ContentBand createContentBand(String cbId, String designStyle) {
        ContentBand band = new ContentBand();
        band.setContentBandGuId(cbId);
        band.setDesignStyle(designStyle);
        band.setNumberOfRows("1");
        band.setTilePages(new ArrayList<TilePage>());
        return band;
    }

    /**
     * Does nothing when textIndex is past the end of homepageTexts. Skins are merged in a HashSet,
     * so duplicates collapse and order is lost: default text 0 with skin bold plus big yields each
     * skin once, in any order.
     */
    protected void addTextTile(ContentBand band, int textIndex, String skin) {
        if (textIndex < homepageTexts.size()) {
            StructuredDescription description = homepageTexts.get(textIndex);
            String text = description.getDescription();

            HashSet<String> skins = new HashSet<>();
            if (null != description.getSkins()) {
                skins.addAll(description.getSkins());
            }
            if (null != skin) {
                skins.add(skin);
            }

            Tile tile = addTile(band);
            tile.setAltText(text);
            tile.setSkins(new ArrayList<>(skins));
        }
    }

    /**
     * Unlike the index variant, this sets skins only when one is given, replacing any existing
     * list.
     */
    protected Tile addTextTile(ContentBand band, String text, String skin) {
        Tile tile = addTile(band);
        tile.setAltText(text);
        if (null != skin) {
            tile.setSkins(new ArrayList<String>());
            tile.getSkins().add(skin);
        }
        return tile;
    }

    /**
     * Every tile goes on page 1, which is created here when the band has no pages. Number and y
     * are the tile count plus one, stacking 1-by-1 tiles in one column: the first tile gets number
     * 1 at y 1, the second number 2 at y 2.
     */
    protected Tile addTile(ContentBand band) {
        ArrayList<TilePage> pages = band.getTilePages();
        ArrayList<Tile> tiles;
        if (pages.size() == 0) {
            tiles = new ArrayList<>();
            TilePage page = new TilePage();
            page.setPageNo("1");
            page.setTiles(tiles);
            pages.add(page);
        } else {
            tiles = pages.get(0).getTiles();
        }
        Tile tile = new Tile();
        tile.setNumber(tiles.size() + 1);
        tile.setHeight(1);
        tile.setWidth(1);
        tile.setX(0);
        tile.setY(tiles.size() + 1);
        tile.setZ(0);
        tiles.add(tile);
        return tile;
    }

    /**
     * Sets the main image and also appends it as a Thumbnail entry.
     */
    protected void addImage(Tile tile, String url) {
        tile.setImage(url);
        tile.getImages().add(new TileImage("Thumbnail", url));
    }

    public void setHeader() {
        new TopbarHelper(mActivity);
    }

    /**
     * Looks up the fixed footer container in the activity layout and delegates to the overload.
     */
    public void setFooter() {
        fixedContainer = (ViewGroup) mActivity.findViewById(R.id.fixed_footer_container);
        setFooter(fixedContainer);
    }

    /**
     * Clears the active footer view, then replaces the footer in the container, passing null as
     * the second argument.
     */
    protected void setFooter(ViewGroup fixedContainer) {
        Footer.setActiveView(null);
        Footer.replaceFooterView(mActivity, null, fixedContainer);
    }

}
