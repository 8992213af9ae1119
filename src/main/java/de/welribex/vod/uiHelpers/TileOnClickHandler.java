/*
 * Turns a tile, service item or explicit action string into navigation: it stores an action name
 * plus the ids that action needs, and on a tap or popup menu pick dispatches it to the main
 * activity's navigation manager. The constructors set the stored parameters once, but a handler
 * built without an action reads them again from the tapped view's tag, and a menu pick overwrites
 * them with the chosen service item's. Without a navigation manager or an action every call only
 * logs.
 */
package de.welribex.vod.uiHelpers;

import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.datamodel.ServiceItem;
import com.siemens.playoutsdk.datamodel.contentband.Tile;

import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;

public class TileOnClickHandler implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    public static final String TAG = "TileOnClickHandler";

    /**
     * Action names as they arrive in tile and service item data; they are matched ignoring case.
     */
    public static final String ON_CLICK_TITLE = "Title";
    public static final String ON_CLICK_TITLE_OFFLINE = "TitleOffline";
    public static final String ON_CLICK_NONE = "None";
    public static final String ON_CLICK_SERVICE_CATEGORY = "ServiceCategory";
    public static final String ON_CLICK_CONTENT_BAND = "Content-band";
    public static final String ON_CLICK_DOWNLOAD = "Download";
    public static final String ON_CLICK_EXTERNAL_URL = "external-URL";
    public static final String ON_CLICK_INTERNAL_URL = "internal-URL";
    public static final String ON_CLICK_PLAYER = "Player";
    public static final String ON_CLICK_PROGRAM = "Program";
    public static final String ON_CLICK_SEARCH = "Search";
    public static final String ON_CLICK_EPISODE = "Episode";
    public static final String ON_CLICK_EPISODE_OFFLINE = "Episode_offline";
    public static final String ON_CLICK_ADD_ASSET_TO_WATCHLIST = "AddAssetToWatchlist";
    public static final String ON_CLICK_ADD_ASSET_TO_FAVORITES = "AddAssetToFavorites";
    public static final String ON_CLICK_ADD_ASSET_TO_DOWNLOADS = "AddAssetToDownloads";
    public static final String ON_CLICK_LOGIN_AMAZON = "LoginAmazon";
    public static final String ON_CLICK_RESTART = "RestartActivity";


    private FragmentNavigationManager mNavigationManager;
    private String onClickAction;
    /**
     * Service category id used by the service category and downloads actions.
     */
    private String scGuid;
    /**
     * Id passed to most actions; for a service item it holds the item's name, and for the
     * watchlist action it chooses which list opens.
     */
    private String titleGuid;
    private String targetUri;
    /**
     * Set only from a service item; when present, the service category action opens this item
     * directly instead of looking it up by id.
     */
    private ServiceItem mSourceSC;
    /**
     * Becomes true on the first tap with no stored action and stays true, so from then on every
     * tap takes its parameters from the view's tag.
     */
    private boolean mActionFromTag;

    /**
     * Tile and list used only by the offline episode action.
     */
    private Tile mTile;
    private RecyclerView mRecyclerView;

    /**
     * Every other constructor runs this one first; with a null activity the navigation manager
     * stays null and every later action just logs.
     */
    public TileOnClickHandler(MainActivity mainActivity) {
        if (mainActivity == null) {
            Logger.log(TAG, "provided mainActivity is null!!!");
        } else {
            mNavigationManager = mainActivity.getNavigationManager();
        }

    }

    public TileOnClickHandler(MainActivity mainActivity, Tile tile) {
        this(mainActivity);
        setTileParameters(tile.getOnClickAction(), tile.getScGuid(), tile.getTitleGuid(), tile.getTargetUri());
    }

    public TileOnClickHandler(MainActivity mainActivity, String onClickAction, String scGuid, String titleGuid) {
        this(mainActivity);
        setTileParameters(onClickAction, scGuid, titleGuid, null);
    }

    public TileOnClickHandler(MainActivity mainActivity, String onClickAction, String scGuid, String titleGuid, Tile tile, RecyclerView recyclerView) {
        this(mainActivity);
        setTileParameters(onClickAction, scGuid, titleGuid, null);
        mTile = tile;
        mRecyclerView = recyclerView;
    }

    public TileOnClickHandler(MainActivity mainActivity, ServiceItem serviceItem) {
        this(mainActivity);
        setTileParameters(serviceItem);
    }

    private void setTileParameters(String onClickAction, String scGuid, String titleGuid, String targetUri) {
        this.onClickAction = onClickAction;
        this.scGuid = scGuid;
        this.titleGuid = titleGuid;
        this.targetUri = targetUri;
    }

    /**
     * The item's name fills the title id slot and no target URI is kept.
     */
    private void setTileParameters(ServiceItem serviceItem) {
        setTileParameters(serviceItem.getOnClickAction(), serviceItem.getScGuid(), serviceItem.getName(), null);
        this.mSourceSC = serviceItem;
    }

    @Override
    public void onClick(View v) {
        performOnClickAction(v);
    }

    /**
     * A handler made without an action reads the tile from the tapped view's tag on every tap, so
     * a shared handler runs each tile's own action.
     */
    public void performOnClickAction(View v) {
        if (onClickAction == null || mActionFromTag) {
            Tile tile = (Tile) v.getTag();
            mActionFromTag = true;
            if (tile != null) {
                setTileParameters(tile.getOnClickAction(), tile.getScGuid(), tile.getTitleGuid(), tile.getTargetUri());
            } else {
                // A view without a tile clears the parameters, so the dispatch that follows only
                // logs a null action.
                setTileParameters(null, null, null, null);
            }
        }
        performOnClickAction();

    }

    public void performOnClickAction() {

        // Checked before the action, so without a manager nothing runs even when an action is set.
        if (mNavigationManager == null) {
            Logger.log(TAG, "mNavigationManager is null!!!");
            return;
        }

        if (onClickAction == null) {
            Logger.log(TAG, "tile ON_CLIC action is null!!!");
            return;
        }

        // Each branch compares ignoring case, so "title" and "TITLE" both open the detail page for
        // titleGuid.
        if (onClickAction.equalsIgnoreCase(ON_CLICK_TITLE)) {
            Logger.log(TAG, "tile ON_CLICK_TITLE action");
            mNavigationManager.openDetail(titleGuid);
        } else if (onClickAction.equalsIgnoreCase(ON_CLICK_TITLE_OFFLINE)) {
            Logger.log(TAG, "tile ON_CLICK_TITLE_OFFLINE action");
            mNavigationManager.openDetailOffline(titleGuid);
        } else if (onClickAction.equalsIgnoreCase(ON_CLICK_NONE)) {
            Logger.log(TAG, "tile ON_CLICK_NONE action - do nothing");
        } else if (onClickAction.equalsIgnoreCase(ON_CLICK_SERVICE_CATEGORY)) {
            // A null or empty category id only logs, even when a source item is present.
            if (scGuid != null && !scGuid.isEmpty()) {
                Logger.log(TAG, "tile ON_CLICK_SERVICE_CATEGORY action ScGuid: " + scGuid);

                if (mSourceSC == null) {
                    mNavigationManager.openServiceCategory(scGuid, null, null);
                } else {
                    /*Reusing SC - opened as menu*/
                    mNavigationManager.openServiceCategory(mSourceSC);
                }
            } else {
                Logger.log(TAG, "tile ON_CLICK_SERVICE_CATEGORY action ScGuid missing!!!: " + scGuid);
            }
        } else if (onClickAction.equalsIgnoreCase(ON_CLICK_CONTENT_BAND)) {
            // Content band, download, player and program actions only log.
            Logger.log(TAG, "tile ON_CLICK_CONTENT_BAND action");
        } else if (onClickAction.equalsIgnoreCase(ON_CLICK_DOWNLOAD)) {
            Logger.log(TAG, "tile ON_CLICK_DOWNLOAD action");
        } else if (onClickAction.equalsIgnoreCase(ON_CLICK_EXTERNAL_URL)) {
            Logger.log(TAG, "tile ON_CLICK_EXTERNAL_URL action");
            // External and internal links share openWebLink and differ only in its second
            // argument.
            mNavigationManager.openWebLink(targetUri, false);
        } else if (onClickAction.equalsIgnoreCase(ON_CLICK_INTERNAL_URL)) {
            Logger.log(TAG, "tile ON_CLICK_INTERNAL_URL action");
            mNavigationManager.openWebLink(targetUri, true);
        } else if (onClickAction.equalsIgnoreCase(ON_CLICK_PLAYER)) {
            Logger.log(TAG, "tile ON_CLICK_PLAYER action");
        } else if (onClickAction.equalsIgnoreCase(ON_CLICK_PROGRAM)) {
            Logger.log(TAG, "tile ON_CLICK_PROGRAM action");
        } else if (onClickAction.equalsIgnoreCase(ON_CLICK_SEARCH)) {
            Logger.log(TAG, "tile ON_CLICK_SEARCH action");
            mNavigationManager.openSearchResult(titleGuid);
        } else if (onClickAction.equalsIgnoreCase(ON_CLICK_EPISODE)) {
            Logger.log(TAG, "open episode: "+titleGuid);
            mNavigationManager.openEpisodeDetail(titleGuid);
        } else if (onClickAction.equalsIgnoreCase(ON_CLICK_EPISODE_OFFLINE)) {
            Logger.e(TAG, "open offline episode: "+titleGuid);
            mNavigationManager.openEpisodeDetailOffline(titleGuid, mTile, mRecyclerView);
        } else if (onClickAction.equalsIgnoreCase(ON_CLICK_ADD_ASSET_TO_WATCHLIST)) {
            // titleGuid selects the list: "whitelist" or otherwise the blacklist
            Logger.log(TAG, "open home page for adding assets to ");
            if (titleGuid.equalsIgnoreCase("whitelist")) {
                Logger.log(TAG, "whitelist");
                mNavigationManager.openHomePageWatchlist();
            } else {
                Logger.log(TAG, titleGuid);
                mNavigationManager.openHomePageBlacklist();
            }
        } else if (onClickAction.equalsIgnoreCase(ON_CLICK_ADD_ASSET_TO_FAVORITES)) {
            Logger.log(TAG, "open home page for adding assets to favorites");
            mNavigationManager.openHomePageFavorites();
        } else if (onClickAction.equalsIgnoreCase(ON_CLICK_ADD_ASSET_TO_DOWNLOADS)) {
            Logger.log(TAG, "open home page for adding assets to download");
            mNavigationManager.openServiceCategory(scGuid, 4);
        } else if (onClickAction.equalsIgnoreCase(ON_CLICK_LOGIN_AMAZON)) {
            Logger.log(TAG, "open login amazon dialog");
            mNavigationManager.openLoginDialog("", true);
        } else if (onClickAction.equalsIgnoreCase(ON_CLICK_RESTART)) {
            Logger.log(TAG, "restart activity");
            mNavigationManager.restartActivity();
        } else {
            // Any name matching none of the constants only logs.
            Logger.log(TAG, "unknown on click action: " + onClickAction);
        }
    }

    /**
     * Treats the picked menu item's id as a key into the navigation manager's service categories
     * map; a hit runs that item's action and returns true to mark the pick as handled, a miss
     * returns false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = false;

        if (mNavigationManager == null) {
            Logger.log(TAG, "mNavigationManager is null!!!");
            return result;
        }

        int id = item.getItemId();

        if (mNavigationManager.getServiceCategories().containsKey(id)) {
            ServiceItem sourceSC = mNavigationManager.getServiceCategories().get(id);

            // The stored parameters stay replaced after this call, so a later tap on the same
            // handler repeats this choice unless mActionFromTag makes it read the view tag again.
            setTileParameters(sourceSC);
            performOnClickAction();
            result = true;
        }

        return result;
    }
}
