/*
 * Builds a service category screen from loader data. When the data arrives, onDataUpdated clears
 * the band holder and colours the root by user type. It then inserts content bands by design style
 * (banners, text lists, structured vertical lists and other bands) and appends a two-row carousel
 * built from the asset list. If nothing or only text bands qualify, it shows a sorry container.
 * The fragment type stored in the arguments under KEY_TYPE decides back-key handling and the
 * backstack tag. onResume registers the key handler and notification-bar listener and calls
 * getData depending on the loader class, and onPause undoes these registrations. A pre-draw
 * listener, a one-shot layout listener and a root touch listener keep the non-scrolling container
 * and any views tagged "grid" sized and shielded from edge swipes.
 */
package de.welribex.vod.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.siemens.components.tools.general.Logger;
import com.siemens.components.tools.persistence.PersistentDataController;
import com.siemens.components_srtl.ui.containers.tools.PublicRecyclerView;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.SrtlInterface;
import com.siemens.playoutsdk.datamodel.ContentBand;
import com.siemens.playoutsdk.datamodel.assets.AssetItem;
import com.siemens.playoutsdk.datamodel.contentband.Tile;
import com.siemens.playoutsdk.datamodel.contentband.TilePage;
import com.siemens.playoutsdk.datamodel.filters.SortingCriterion;
import com.siemens.playoutsdk.datamodel.xml.AssetList;
import com.siemens.playoutsdk.datamodel.xml.AssetListsParserResponse;

import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.topbar.NotifbarHelper;
import de.welribex.vod.activity.topbar.OfflineTopbarHelper;
import de.welribex.vod.activity.topbar.TopbarHelper;
import de.welribex.vod.datamodel.AssetListData;
import de.welribex.vod.datamodel.TileSrtl;
import de.welribex.vod.tools.contentband.Band;
import de.welribex.vod.tools.general.PlayoutSdkWrapper;
import de.welribex.vod.tools.loaders.AssetListLoader;
import de.welribex.vod.tools.loaders.DownloadsLoader;
import de.welribex.vod.tools.loaders.FavoritesLoader;
import de.welribex.vod.tools.loaders.HomepageLoader;
import de.welribex.vod.tools.managers.SrtlVideoDownloadManager;
import de.welribex.vod.uiHelpers.BannerHolder;
import de.welribex.vod.uiHelpers.Footer;
import de.welribex.vod.uiHelpers.TextHorizontalList;
import de.welribex.vod.uiHelpers.TextVerticalList;
import de.welribex.vod.uiHelpers.TileOnClickHandler;

import java.util.ArrayList;

import siemens.wvlib.download.VideoDownloadManager;

/**
 * Screen showing the content bands of a service category, optionally followed by a grid built from the
 * asset list returned by the loader.
 */
public class ServiceCategoryFragment extends BaseFragment implements NotifbarHelper.INotifyBar {

    /**
     * Argument key holding the fragment type; the no-argument constructor stores 0 here, and
     * getBackstackTag treats any value above 0 as a typed fragment.
     */
    public static final String KEY_TYPE = "FRAGMENT_FEATURED_KEY_TYPE";

    /* Type of fragment */
    public static final int TYPE_WHITELIST = 1;
    /**
     * Each of the five types is handled by the back-key handler. TYPE_CHILD_PREVIEW re-logs in the
     * parent profile and consumes the key, while the other four only hide the notification bar.
     */
    public static final int TYPE_BLACKLIST = 2;
    public static final int TYPE_CHILD_PREVIEW = 3;
    public static final int TYPE_DOWNLOADS = 4;
    public static final int TYPE_FAVORITES = 5;

    /**
     * Returned by getBackstackTag only when the stored type is greater than 0; type 0 gets a null
     * tag.
     */
    public static final String BACKSTACK_TAG = "BACKSTACK_FRAGMENT_FEATURED_SPECIAL";
    public static final String TAG = "ServiceCategoryFragment";

    /**
     * LinearLayout that receives every band view through addCBView. It is emptied at the start of
     * each onDataUpdated, and its child count afterwards decides whether the sorry container
     * appears.
     */
    private ViewGroup mHolder;

    /**
     * Passed with the activity's fixed_footer_container to Footer.replaceFooterView on every data
     * update.
     */
    private ViewGroup mFloatingFooterHolder;

    private ViewGroup mRoot;

    /**
     * Its height is set to the parent container height by FooterLayoutTreeObserver and increased
     * by the topbar height in notifyBarHidden.
     */
    private ViewGroup mRootNotScrollable;

    private FooterLayoutTreeObserver mFooterLayoutTreeObserver;

    private BannerHolder mBannerHolder;

    protected FragmentNavigationManager mNavigationManager;

    private ViewGroup mSorryContainer;

    /**
     * True when the band list holds no non-text band that would be shown. In that case
     * insertContentBands adds nothing, and setSorry places the text bands inside the sorry
     * container instead. It is only reassigned when the band list is not null.
     */
    private boolean thereIsOnlyTextContentBand;

    /**
     * Band created for the "contentband_downloading" style; the download callback appends finished
     * tiles to it.
     */
    private Band mDownloadingBand;

    /**
     * Static, so a single slot is shared by all instances. It is created in onResume only when the
     * loader is a DownloadsLoader, and is passed to removeCallbackListener on every onPause.
     */
    private static VideoDownloadManager.DownloadsCallback downloadListener = null;

    /* Key Event handler */
    protected FragmentNavigationManager.KeyEventHandler mKeyHandler = new FragmentNavigationManager.KeyEventHandler() {
        @Override
        public boolean handleKeyEventDown(int keyCode, KeyEvent event) {
            // Only the BACK key is examined; returning true consumes it, and false lets the
            // activity's own handling run.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Logger.log(TAG, " BACK pressed.. ");
                // Child preview ends by logging back in as the parent: the stored user PIN and the
                // parent profile SUID go to a ReLoginWorkerTask, and the key is consumed.
                if (getArguments() != null && getArguments().getInt(KEY_TYPE) == TYPE_CHILD_PREVIEW) {
                    // Need to change the profile to Parent.
                    String parentPin = (String) PersistentDataController
                            .returnPersistentObject(getMainActivity(),
                                    SrtlInterface.PersistentDataControllerIds.PERSISTENT_USER_PIN);
                    AsyncTask<Void, Void, Boolean> loginTask =
                            new PlayoutSdkWrapper.ReLoginWorkerTask(getMainActivity(), PlayoutSdk.getSrtlInterface()
                                    .getParentProfileSuid(), parentPin, false);
                    // Runs on the thread-pool executor so the task is not queued behind other
                    // AsyncTasks on the default serial executor.
                    loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    return true;
                }
                else if ((getArguments() != null && getArguments().getInt(KEY_TYPE) == TYPE_BLACKLIST)
                        || (getArguments() != null && getArguments().getInt(KEY_TYPE) == TYPE_WHITELIST)
                        || (getArguments() != null && getArguments().getInt(KEY_TYPE) == TYPE_DOWNLOADS)
                        || (getArguments() != null && getArguments().getInt(KEY_TYPE) == TYPE_FAVORITES)) {

                    // The notification bar is reset to hidden, but false is still returned so the
                    // normal back navigation also happens.
                    getMainActivity().getNotifbar().initHidden();
                    return false;
                }
            }

            // Reached for type 0, for missing arguments, or for any key other than BACK.
            Logger.log(TAG, " BACK pressed.. ..return false;");
            return false; // This 'false' is here on intention !!! (it allows
                          // normal option "onKeyDown" method handle "back"
                          // key).
        }
    };

    /** Status whether there are any grids present*/
    private boolean mGridsPresent = false;

    /** Constructor */
    public ServiceCategoryFragment() {
        // Type 0 means no special type: the back key is not handled by this fragment and
        // getBackstackTag returns null.
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_TYPE, 0);
        setArguments(arguments);
    }

    /**
     * Returns views according to their grid tag
     */
    private ArrayList<View> getViewsByTag(ViewGroup root, String tag) {
        // Depth-first search: each child's matching descendants are added before the child itself.
        // For example, root > group(tag "grid") > list(tag "grid") yields [list, group]. Tags are
        // compared with equals, so a view re-tagged "nic" no longer matches.
        ArrayList<View> result = new ArrayList<View>();
        int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                result.addAll(getViewsByTag((ViewGroup) child, tag));
            }

            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag)) {
                result.add(child);
            }
        }
        // Checked at every recursion level, so a match at any depth sets mGridsPresent. Nothing
        // here ever resets it to false.
        if(result.size() > 0){
            mGridsPresent = true;
        }
        return result;
    }

    /** Constructor */
    @SuppressLint("ValidFragment")
    public ServiceCategoryFragment(int type) {
        // Stores the given type so the key handler, getBackstackTag and the framework's argument
        // bundle all see the same value.
        Bundle helperArguments = new Bundle();
        helperArguments.putInt(KEY_TYPE, type);
        setArguments(helperArguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(TAG, "onCreateView " + this);
        // container is dereferenced here and for the pre-draw listener below, so this method
        // expects a non-null parent container.
        Logger.e(TAG, "container: " + container.getHeight());
        mRoot = (ViewGroup) inflater.inflate(R.layout.fragment_featured, container, false);

        // The listener removes itself on its first call, so it resizes grids once per
        // registration; onDataUpdated registers a fresh one after new bands are added.
        mRoot.addOnLayoutChangeListener(new OnDataLayoutChangeListener());

        /**
         * This separate touch handler on the root layout purpose is to prevent pass the touch event to the grid
         * in case the grid is ending at the screen edge. It could unintentionally invoke the grid scrolling in horizontal way,
         * which the grid does not support.
         */
        mRoot.setOnTouchListener(new View.OnTouchListener() {
            /** Ignore the event until UP event comes after DOWN event */
            private boolean ignoreUntilUP = false;

            @Override
            public boolean onTouch(View v, MotionEvent ev){
                // Only active once getViewsByTag has found a grid. An event of any action whose x
                // lies within the side margin starts ignoring, and every event is then consumed
                // until an UP clears the flag. For example, with a 1080 px width and a 40 px
                // margin, gestures at x < 40 or x > 1040 never reach the grid.
                if(mGridsPresent){
                    if(ev.getAction() == MotionEvent.ACTION_UP && ignoreUntilUP){
                        ignoreUntilUP = false;
                        return true;
                    }
                    else if(ignoreUntilUP){
                        return true;
                    }
                    else {
                        /**
                         * Take margin into account, since it is assumed the grid is ending laying over the margin space.
                         * Touches starting inside the margin are caught here.
                         */
                        int MARGIN_SIZE = (int) getResources().getDimension(R.dimen.content_band_container_margin);
                        if((ev.getX() < MARGIN_SIZE) || (ev.getX() > mRoot.getWidth() - MARGIN_SIZE)){
                            ignoreUntilUP = true;
                            return true;
                        }
                    }
                }
                // Not consumed, so the touch is dispatched normally.
                return false;
            }
        });

        // Initial background; onDataUpdated may replace it according to the current user type.
        mRoot.setBackgroundColor(getResources().getColor(R.color.libsrtl_topbar_parent_bg_top));

        mRootNotScrollable = (ViewGroup) mRoot.findViewById(R.id.service_container);

        // Watches the parent container so the non-scrolling container follows its height;
        // onDestroyView unregisters it.
        mFooterLayoutTreeObserver = new FooterLayoutTreeObserver(container);
        container.getViewTreeObserver().addOnPreDrawListener(mFooterLayoutTreeObserver);

        // The cast requires featured_holder to be a LinearLayout in fragment_featured.
        mHolder = (LinearLayout) mRoot.findViewById(R.id.featured_holder);

        mFloatingFooterHolder = (ViewGroup) mRoot.findViewById(R.id.footer_container);

        // The hosting activity must be a MainActivity, or this cast throws.
        mNavigationManager = ((MainActivity) getActivity()).getNavigationManager();

        // Make sure the MainActivity knows about this fragment instance view
        // root to unbind
        mUnbindableView = mRoot;

        mSorryContainer = (ViewGroup) mRoot.findViewById(R.id.featured_sorry_container);

        // The download queue size is only read online, to refresh the activity's downloading
        // counter.
        if (!MainActivity.isOfflineMode()) {
            int sizeOfDownloadQueue = SrtlVideoDownloadManager.getInstance(getMainActivity()).getDownloadQueueSize();
            getMainActivity().updateDownloadingCounter(sizeOfDownloadQueue);
        }

        // The banner holder is bound to banner_layout with the given width and height dimensions,
        // filled later by insertBanner and released in onDestroyView.
        mBannerHolder = new BannerHolder();
        mBannerHolder
                .onCreate(getMainActivity(), mRoot.findViewById(R.id.banner_layout), R.dimen.banner_width,
                        R.dimen.banner_height);

        return mRoot;
    }

    /**
     * onAttach, onCreate, onStart and onViewCreated only delegate to the superclass.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The banner and the pre-draw listener are released before the view is destroyed by super.
        if(mBannerHolder != null)
        {
            mBannerHolder.onDestroy();
        }
        if(mFooterLayoutTreeObserver != null)
            mFooterLayoutTreeObserver.unregister();
        super.onDestroyView();
    }

    /**
     * Returns associated data with this view
     */
    @Override
    public AssetListData getData() {
        // The cast requires the base fragment's data to be an AssetListData, otherwise a
        // ClassCastException is thrown.
        return (AssetListData) super.getData();
    }

    /**
     * Returns the loader for data retrieval
     */
    @Override
    public AssetListLoader getLoader() {
        // Same cast rule for the loader: it must be an AssetListLoader.
        return (AssetListLoader) super.getLoader();
    }

    @SuppressLint("NewApi")
    private void initSettingsCb() {
        // Fills up to three settings items inside settings_cb_layout. Each item is only configured
        // when its id resolves to a ViewGroup, so a layout without the block or without an item is
        // skipped silently.
        FrameLayout setting_layout = (FrameLayout) mRoot.findViewById(R.id.settings_cb_layout);
        if(setting_layout != null){
            setting_layout.setVisibility(View.VISIBLE);

            if (setting_layout.findViewById(R.id.setting_cb_item1) instanceof ViewGroup){
                ViewGroup item1 = (ViewGroup) setting_layout.findViewById(R.id.setting_cb_item1);
                ImageView icon = (ImageView) item1.findViewById(R.id.setting_cb_item_title_icon);
                // setBackground exists only from API 16; older devices use the deprecated
                // setBackgroundDrawable, which is why NewApi is suppressed.
                if(Build.VERSION.SDK_INT < 16){
                    icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_pencil));
                }else{
                    icon.setBackground(getResources().getDrawable(R.drawable.icon_pencil));
                }
                TextView text = (TextView) item1.findViewById(R.id.setting_cb_item_title);
                text.setText(R.string.settings_cb_item_title_edit);
                TextView secondRow = (TextView) item1.findViewById(R.id.setting_cb_item_line1);
                secondRow.setText(R.string.settings_cb_item_text_edit);

                // First item opens sub-profile selection, passing false.
                item1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        /* Open Sub profile selection fragment */
                        getMainActivity().getNavigationManager().openSubProfileSelectionFragment(false);
                    }
                });
            }

            if(setting_layout.findViewById(R.id.setting_cb_item2) instanceof ViewGroup){
                ViewGroup item2 = (ViewGroup) setting_layout.findViewById(R.id.setting_cb_item2);
                // Views of the second item are looked up inside its setting_cb_item_whole child
                // rather than the item itself.
                ViewGroup item2_real = (ViewGroup) item2.findViewById(R.id.setting_cb_item_whole);
                ImageView icon = (ImageView) item2_real.findViewById(R.id.setting_cb_item_title_icon);
                TextView text = (TextView) item2_real.findViewById(R.id.setting_cb_item_title);
                text.setText(R.string.settings_cb_item_title_add);

                // maxProfiles of -1 means there is no limit. For example, with a maximum of 4 and
                // 4 sub accounts, the item gets disabled colours, the uncoloured icon, text
                // formatted with 4 and no click listener. With 3 accounts it gets normal colours
                // and opens profile creation.
                int numberOfProfiles = PlayoutSdk.getSrtlInterface().getCountSubAccounts();
                int maxProfiles = PlayoutSdk.getCurrentInterface().getMaxSubAccounts();

                int drawable = R.drawable.ico_add_profile;

                if( maxProfiles != -1 && numberOfProfiles >= maxProfiles){
                    drawable = R.drawable.ico_add_profile_no_color;

                    item2_real.setBackgroundColor(getResources().getColor(R.color.libsrtl_profile_selection_small_child_border_color_disabled));
                    item2_real.findViewById(R.id.setting_cb_item_breakline).setBackgroundColor(getResources().getColor(R.color.libsrtl_profile_selection_small_child_border_color_disabled));
                    item2_real.findViewById(R.id.setting_cb_item_content).setBackgroundColor(getResources().getColor(R.color.libsrtl_profile_selection_small_child_content_color_disabled));

                    TextView secondRow = (TextView) item2_real.findViewById(R.id.setting_cb_item_line1);
                    // The max-profiles string is formatted with the limit using the default
                    // locale.
                    secondRow.setText(String.format(getResources().getString(R.string.settings_cb_item_text_add_max), maxProfiles));
                }

                /* Change background of Add profile cb based on number of profiles (normal or disabled) */
                else
                {
                    item2_real.setBackgroundColor(getResources().getColor(R.color.libsrtl_profile_selection_small_child_border_color));
                    item2_real.findViewById(R.id.setting_cb_item_breakline).setBackgroundColor(getResources().getColor(R.color.libsrtl_profile_selection_small_child_border_color));
                    item2_real.findViewById(R.id.setting_cb_item_content).setBackgroundColor(getResources().getColor(R.color.libsrtl_profile_selection_small_child_content_color));

                    TextView secondRow = (TextView) item2_real.findViewById(R.id.setting_cb_item_line1);
                    secondRow.setText(R.string.settings_cb_item_text_add);

                    item2_real.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            /* Open Create Sub profile fragment */
                            getMainActivity().getNavigationManager().openCreateSubprofileFragment(true, false);
                        }
                    });
                }

                // Applies whichever icon the branch above chose, with the same API 16 split.
                if(Build.VERSION.SDK_INT < 16){
                    icon.setBackgroundDrawable(getResources().getDrawable(drawable));
                }else{
                    icon.setBackground(getResources().getDrawable(drawable));
                }
            }

            // Third item opens the My account dialog.
            if (setting_layout.findViewById(R.id.setting_cb_item3) instanceof ViewGroup){
                ViewGroup item1 = (ViewGroup) setting_layout.findViewById(R.id.setting_cb_item3);
                ImageView icon = (ImageView) item1.findViewById(R.id.setting_cb_item_title_icon);
                if(Build.VERSION.SDK_INT < 16){
                    icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_myaccount));
                }else{
                    icon.setBackground(getResources().getDrawable(R.drawable.ico_myaccount));
                }
                TextView text = (TextView) item1.findViewById(R.id.setting_cb_item_title);
                text.setText(R.string.settings_cb_item_title_account);
                TextView secondRow = (TextView) item1.findViewById(R.id.setting_cb_item_line1);
                secondRow.setText(R.string.settings_cb_item_text_account);

                item1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        /* Open My account dialog */
                        getMainActivity().getNavigationManager().openMyAccountDialog();
                    }
                });
            }
        }

    }
    @Override
    public void notifyBarHidden() {
        // Each call adds one topbar height to the current layout height, so repeated calls
        // accumulate. FooterLayoutTreeObserver overwrites the height only when the container
        // height changes.
        Logger.e(TAG, "notifyBar hidden");
        if(mRootNotScrollable != null) {
            ViewGroup.LayoutParams lp = mRootNotScrollable.getLayoutParams();
            lp.height += getActivity().getResources().getDimensionPixelSize(R.dimen.topbar_height);
            mRootNotScrollable.setLayoutParams(lp);
        }
    }
    @Override
    public void onDataUpdated() {
        // only create view if there is a mainActivity present

        if (getActivity() != null && getData() != null) {
            Logger.log(TAG, "onDataUpdated ");
            // remove all previous views on Data update occurs...
            if (mHolder.getChildCount() > 0) {
                // Clearing first keeps repeated updates from stacking duplicate bands in the
                // holder.
                mHolder.removeAllViews();
            }

            // The first matching user check wins; if none matches, the background keeps its
            // previous colour.
            if (FragmentNavigationManager.isCurrentUserPreSchoolChild()) {
                mRoot.setBackgroundColor(getResources().getColor(R.color.libsrtl_primary_very_light_blue));
            } else if (FragmentNavigationManager.isCurrentUserSchoolChild()) {
                mRoot.setBackgroundColor(getResources().getColor(R.color.libsrtl_primary_violet));
            } else if (FragmentNavigationManager.isCurrentUserParent()) {
                mRoot.setBackgroundColor(getResources().getColor(R.color.libsrtl_topbar_parent_bg_top));
            } else if (MainActivity.isOfflineMode()) {
                mRoot.setBackgroundColor(getResources().getColor(R.color.libsrtl_topbar_parent_bg_top));
            } else if (!FragmentNavigationManager.isLoggedIn()) { // User is
                                                                  // not logged
                                                                  // in
                mRoot.setBackgroundColor(getResources().getColor(R.color.libsrtl_startpage_background));
            }

            // Regular bands go in first, so the asset-list carousel always ends up last in the
            // holder.
            insertContentBands();

            Logger.log(TAG, "onDataUpdated grid: " + getData().getAssetList());
            AssetListsParserResponse assetParser = getData().getAssetList();
            // The carousel is built only for a non-null, non-empty asset list.
            if (assetParser != null && assetParser.getData() != null
                    && ((AssetList) assetParser.getData()).getAssets() != null
                    && ((AssetList) assetParser.getData()).getAssets().size() > 0) {
                Logger.e(TAG, "Grid view");
                ArrayList<AssetItem> seriesShows = ((AssetList) assetParser.getData()).getAssets();
                ArrayList<Tile> tiles = new ArrayList<Tile>();
                // The first tile is a header tile with the requestor's name and image at index 0,
                // and assets are numbered from 1. Three assets therefore give four tiles indexed 0
                // to 3.
                int counter = 1;
                tiles.add(new TileSrtl(getData().getNameOfRequestor(), getData().getImageUrlOftarget(), 0, ""));
                for (AssetItem item : seriesShows) {
                    tiles.add(new TileSrtl(item, counter));
                    counter++;
                }
                TilePage tilePage = new TilePage();
                tilePage.setTiles(tiles);
                ArrayList<TilePage> tilePages = new ArrayList<TilePage>();
                tilePages.add(tilePage);
                // A synthetic band with guid "001", style "dynamic carousel", two rows and one
                // tile page holding every tile. Unlike insertContentBand, it is created with a
                // null remove listener.
                ContentBand cb = new ContentBand();
                cb.setContentBandGuId("001");
                cb.setDesignStyle("dynamic carousel");
                cb.setNumberOfRows("2");
                cb.setTilePages(tilePages);
                cb.setShow(((AssetList) assetParser.getData()).isShow());
                cb.setTitle(getData().getNameOfRequestor());
                Band band = Band.getContentBand(getMainActivity(), cb, null, mHolder);

                ArrayList<SortingCriterion> sortings = getData().getSortings();
                // Sorting options and the currently requested sorting come from the data, with the
                // loader passed along for sorting changes.
                band.setSortingCriterions(sortings, getData().getRequestedSorting(), getLoader());

                addCBView(band.getView());
            }

            // Runs after all bands are added so the holder's child count reflects this update.
            setSorry();

            // The topbar helper is chosen by offline mode and constructed only for its effects;
            // the instance is not kept.
            if (MainActivity.isOfflineMode()) {
                new OfflineTopbarHelper(getMainActivity());
            } else {
                new TopbarHelper(getMainActivity());
            }

            ViewGroup realContainer = (ViewGroup) getMainActivity().findViewById(R.id.fixed_footer_container);
            Footer.replaceFooterView(getMainActivity(), mFloatingFooterHolder, realContainer);

            // Re-arms the one-shot layout listener so the next layout after these new bands
            // resizes their grids.
            mRoot.addOnLayoutChangeListener(new OnDataLayoutChangeListener());
        }
    }

    /**
     * Inserts any content bands
     */
    private void insertContentBands() {
        // Bands are inserted only when at least one non-text band qualifies. For example,
        // [txt_band, banner whose isNotEmpty() is false] adds nothing here and leaves the text
        // band to setSorry.
        ArrayList<ContentBand> cbs = getData().getContentBands();

        if (cbs != null) {
            // shouldInsertTextContentBand returns true when a non-text band would be shown, so its
            // negation marks the text-only case.
            thereIsOnlyTextContentBand = !shouldInsertTextContentBand(cbs);

            if (!thereIsOnlyTextContentBand) {
                for (ContentBand contentBand : cbs) { // for each
                    if (contentBand == null) {
                        continue;
                    }

                    final String designStyle = contentBand.getDesignStyle();

                    // Styles are tested in order: banner, text, structured, then the rest. Only
                    // the last group is filtered by shouldInsertContentBand.
                    if (isItBanner(designStyle)) {
                        insertBanner(contentBand);
                    }
                    else if (isItTextContentBand(designStyle)) {
                        insertTextContentBand(contentBand, null);
                    }
                    else if (isItVerticalContentBand(designStyle)) {
                        insertVerticalContentBand(contentBand);
                    }
                    else if (shouldInsertContentBand(designStyle, contentBand)) {
                        insertContentBand(contentBand, designStyle);
                    }
                }
            }
        }
    }

    /**
     * Stops at the first non-null, non-text band that shouldInsertContentBand accepts. Null
     * entries are skipped, and an empty list returns false.
     */
    private boolean shouldInsertTextContentBand(ArrayList<ContentBand> cbs) {
        boolean shouldInsertTextContentBand = false;

        for (ContentBand contentBand : cbs) { // for each
            if (contentBand == null) {
                continue;
            }

            final String designStyle = contentBand.getDesignStyle();

            if (!isItTextContentBand(designStyle) && shouldInsertContentBand(designStyle, contentBand)) {
                shouldInsertTextContentBand = true;
                break;
            }
        }

        return shouldInsertTextContentBand;
    }

    private boolean shouldInsertContentBand(String designStyle, ContentBand contentBand) {
        // With no style, or in offline mode, only non-empty bands count. Online, the listed
        // download and favourites styles pass even when empty, so an empty "contentband_favorites"
        // band shows online but not offline.
        if (designStyle == null || mNavigationManager.isOfflineMode()) {
            return contentBand.isNotEmpty();
        }

        // Download and favorites bands are shown even when empty
        return contentBand.isNotEmpty()
                || designStyle.equals("contentband_download_detail")
                || designStyle.equals("contentband_download_vod")
                || designStyle.equals("contentband_download_show")
                || designStyle.equals("contentband_download_audio")
                || designStyle.equals("contentband_favorites")
                || designStyle.equals("contentband_favorites_landscape");
    }

    private void insertContentBand(ContentBand contentBand, String designStyle) {
        // Regular bands get the loader's remove listener. Sorting is attached only when the band
        // defines criteria, with the requested sorting looked up by the band's guid.
        Band band =
        Band.getContentBand(getMainActivity(), contentBand, getLoader().getBandOnRemoveListener(), mHolder);

        if (contentBand.getSortingCriteria() != null && contentBand.getSortingCriteria().size() > 0) {
            band.setSortingCriterions(contentBand.getSortingCriteria(),
                    getLoader().getRequestedSortingsForCBs().get(contentBand.getContentBandGuId()), getLoader());
        }

        addCBView(band.getView());

        // Matched case-insensitively. The loader must then be a DownloadsLoader so the band's
        // progress listener can receive updates, and the band is kept for finished-download tiles.
        if ("contentband_downloading".equalsIgnoreCase(designStyle)) {
            /** Setup progress listener */
            ((DownloadsLoader) getLoader()).setProgressListener(band.getProgressListener());
            mDownloadingBand = band;
        }
    }

    /**
     * Only the exact style "structured" becomes a vertical text list.
     */
    private boolean isItVerticalContentBand(String designStyle) {
        return designStyle != null && designStyle.equals("structured");
    }

    private void insertVerticalContentBand(ContentBand contentBand) {
        Logger.log(TAG, "VerticalContentBand " + contentBand.getTitle());

        // Only the first tile page is used, so the band must have at least one page.
        final ArrayList<Tile> tiles = contentBand.getTilePages().get(0).getTiles();

        // Empty lists are skipped, which can leave the holder empty and trigger the sorry view.
        if (tiles.size() != 0) {
            TextVerticalList band = new TextVerticalList((MainActivity) getActivity(),
                    contentBand.getContentBandGuId(), contentBand.getTitle(), tiles);
            addCBView(band.getView());
        } else {
            Logger.log(TAG, "VerticalContentBand is empty, skipping");
        }
    }

    private void insertTextContentBand(ContentBand contentBand, RelativeLayout textWrap) {
        Logger.log(TAG, "TextHorizontalList " + contentBand.getTitle());
        // More than one tile is needed; a band with a single tile is dropped. A null textWrap
        // sends the list to the main holder, otherwise it goes into the sorry wrapper, which is
        // made visible.
        if (contentBand.getTilePages().get(0).getTiles().size() > 1) {
            TextHorizontalList band =
                    new TextHorizontalList(
                            (MainActivity) getActivity(),
                            contentBand.getContentBandGuId(),
                            contentBand.getTitle(),
                            contentBand.getTilePages().get(0).getTiles(),
                            new TileOnClickHandler((MainActivity) getActivity()),
                            contentBand.getFilters());
            if (textWrap == null) {
                addCBView(band.getView());
            }
            else {
                textWrap.addView(band.getView());
                textWrap.setVisibility(View.VISIBLE);
            }
        } else {
            Logger.log(TAG, "TextHorizontalList is empty, so it will not be added to list of bands!!!");
        }
    }

    private boolean isItTextContentBand(String designStyle) {
        // Only the exact style "txt_band" is treated as a text band.
        return designStyle != null && designStyle.equals("txt_band");
    }

    private void insertBanner(ContentBand contentBand) {
        // Tiles of all pages are flattened in page order into one list; each banner band calls
        // setupBanner again with its own tiles.
        ArrayList<TilePage> tilePages = contentBand.getTilePages();
        ArrayList<Tile> tiles = new ArrayList<Tile>();
        for (TilePage tilePage : tilePages) {
            tiles.addAll(tilePage.getTiles());
        }
        mBannerHolder.setupBanner(tiles);

        /** Initialize setting CB */
        if(PlayoutSdk.getSrtlInterface().isSelectedMainAccount())
            initSettingsCb();
    }

    private boolean isItBanner(String designStyle) {
        // "banner" and "teaser block" both feed the banner holder.
        return designStyle != null
                && (designStyle.equals("banner") || designStyle
                        .equals("teaser block"));
    }

    private void addCBView(View view) {
        // Single place where band views enter the holder, so its child count always counts
        // inserted bands.
        mHolder.addView(view);
    }

    @Override
    public void onResume() {
        Logger.log(TAG, "onResume()");
        super.onResume();

        /**
         * Register Custom Back Button
         */
        getMainActivity().registerKeyHandler(mKeyHandler);

        // Makes this fragment the notification bar's listener, which calls notifyBarHidden;
        // onPause removes it.
        getMainActivity().getNotifbar().setListener(this);

        // For downloads, a new callback capturing this instance is registered with the download
        // manager. The loader is then flagged for reload before getData is called.
        if (mLoader instanceof DownloadsLoader) {
            // Listener to get last finished download and add it as Tile to
            // Downloader CB
            downloadListener = new VideoDownloadManager.DownloadsCallback() {

                @Override
                public void onDownloadQueueChanged(int remainingVideos, Tile finishedTile, boolean isFromOffline) {

                    Logger.e(TAG, "onDownloadQueueChanged");

                    // A finished download is appended to the downloading band when both exist;
                    // otherwise the loader is flagged for reload and getData is called.
                    if ((mDownloadingBand != null && finishedTile != null) ) {
                        mDownloadingBand.addTileToLastPosition(finishedTile);

                    } else {
                        // Force loader reload
                        ((DownloadsLoader) getLoader()).setShouldBeReloaded(true);
                        getData();
                    }
                }

                // Progress, error and data-downloaded callbacks are left empty here.
                @Override
                public void onDownloadProgressUpdate(String videoId, int progress) {

                }

                @Override
                public void onDownloadError(VideoDownloadManager.ErrorState errorStateCode) {
                }

                @Override
                public void onDataDownloaded(String videoId) {
                }

            };
            Logger.e(TAG, "DownloadsLoader.setShouldBeReloaded");
            SrtlVideoDownloadManager.getInstance(getMainActivity()).addCallbackListener(downloadListener);
            ((DownloadsLoader) getLoader()).setShouldBeReloaded(true);
            getData();
        }

        // This check is separate from the downloads branch. In the chain below, HomepageLoader is
        // tested before AssetListLoader, so a homepage loader gets no getData call.
        if (mLoader instanceof FavoritesLoader) {
            Logger.e(TAG, "FavoritesLoader.setShouldBeReloaded");
            getData();
        }

        else if (mLoader instanceof HomepageLoader) {
            // Homepage data is not reloaded on resume
        }

        else if (mLoader instanceof AssetListLoader) {
            Logger.e(TAG, "AssetListLoader should be reloaded..");
            getData();
        }
    }

    @Override
    public void onPause() {

        // Undoes the key-handler and notification-bar registrations made in onResume.
        getMainActivity().unregisterKeyHandler(mKeyHandler);
        getMainActivity().getNotifbar().removeListener();


        // Removal is attempted on every pause with whatever listener the static slot holds, even
        // when this fragment's loader is not a DownloadsLoader.
        SrtlVideoDownloadManager.getInstance(getMainActivity()).removeCallbackListener(downloadListener);
        // Unregister all Callbacks in loader
        AssetListLoader loader = getLoader();
        // Only a DownloadsLoader has its callbacks unregistered.
        if (loader instanceof DownloadsLoader) {
            ((DownloadsLoader) loader).unregister();
        }

        super.onPause();
    }

    @Override
    public String getBackstackTag() {
        // Typed fragments (type above 0) share one backstack tag; type 0 or missing arguments
        // yield null.
        return (getArguments() != null && getArguments().getInt(KEY_TYPE) > 0) ? BACKSTACK_TAG : null;
    }

    /**
     * Adds "sorry" label if correct asset list was returned, but it came empty. The label is added on the screen to
     * notify user that the service category is just empty ("sorry, no content is here.."). The function also handles a
     * case, where there are only text Content Bands on the band list; those are placed into the sorry container.
     */
    private void setSorry() {

        // Also applies when a grid carousel was added but the band list was text-only. Without a
        // loader, the container's visibility is left as it was.
        if (mHolder.getChildCount() == 0 || thereIsOnlyTextContentBand) {
            if (getLoader() != null) {
                mSorryContainer.setVisibility(View.VISIBLE);
                final RelativeLayout textBandWrap =
                        (RelativeLayout) mSorryContainer.findViewById(R.id.featured_sorry_text_band_wrap);

                if (textBandWrap != null) {
                    // The text wrapper is cleared first, so text bands re-added below are not
                    // duplicated across updates.
                    textBandWrap.removeAllViews();
                }

                // The label is only replaced when the loader supplies non-empty text; otherwise it
                // keeps its layout or previous text.
                SpannableStringBuilder sorryLabelText = getLoader().getSorryString();

                if (sorryLabelText != null && sorryLabelText.length() > 0) {
                    TextView sorryLabel = (TextView) mSorryContainer.findViewById(R.id.featured_sorry_title);

                    if (sorryLabel != null) {

                        sorryLabel.setText(sorryLabelText);
                    }
                }

                // Each text band goes into the sorry wrapper, again only when it has more than one
                // tile.
                final ArrayList<ContentBand> cbList = getData().getContentBands();

                if (cbList != null) {
                    for (ContentBand item : cbList) {
                        if (item != null && isItTextContentBand(item.getDesignStyle())) {
                            insertTextContentBand(item, textBandWrap);
                        }
                    }
                }
            }
        }
        else {
            // Hidden whenever real bands are present.
            mSorryContainer.setVisibility(View.GONE);
        }
    }


    /**
     * Keeps the height of the not scrollable container in sync with the height of the fragment container
     */
    private class FooterLayoutTreeObserver implements ViewTreeObserver.OnPreDrawListener {

        private ViewGroup container;

        /**
         * Starts at -1, a height a view never reports, so the first pre-draw always syncs the
         * height.
         */
        private int lastContainerHeight;

        public FooterLayoutTreeObserver(ViewGroup container) {
            this.container = container;
            lastContainerHeight = -1;
        }

        @Override
        public boolean onPreDraw() {
            // When the container height changed, it is copied into the non-scrolling container and
            // false cancels this draw so the next pass uses the new size. For example, a change
            // from 0 to 1200 skips one frame, and later frames at 1200 draw normally.
            int currentHeight = container.getHeight();
            if (currentHeight != lastContainerHeight) {
                lastContainerHeight = currentHeight;
                Logger.e(TAG, "pre: " + container.getHeight());
                ViewGroup.LayoutParams lp = mRootNotScrollable.getLayoutParams();
                lp.height = container.getHeight();
                mRootNotScrollable.setLayoutParams(lp);
                // Skip this frame, the layout has to be redone first
                return false;
            }

            return true;
        }

        public void unregister(){
            // The listener is only removed on Jelly Bean and newer.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                container.getViewTreeObserver().removeOnPreDrawListener(this);
            }
        }
    }

    /**
     * Class which handles layout changes of the data view.
     * The scope of this class is to cut grid's height, since it is actually always higher than the layout and it causes
     * a bug of scrolling the layout by using the grid - in vertical way (should be horizontal).
     */
    private class OnDataLayoutChangeListener implements View.OnLayoutChangeListener{

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom){
            // Removed first, because the setLayoutParams calls below request a new layout that
            // would otherwise fire this listener again.
            mRoot.removeOnLayoutChangeListener(this);
            // Collecting the grids also sets mGridsPresent, which enables the root's margin touch
            // filter.
            ArrayList<View> children = getViewsByTag(mRoot, "grid");

            // Grid height is capped at twice the root height.
            int vheight = mRoot.getHeight()* 2;

            for(View iv:children){
                // Every view tagged "grid" must be a PublicRecyclerView for this cast.
                PublicRecyclerView rv = (PublicRecyclerView) iv;
                // With a root of 1000 the cap is 2000. A 600-high grid with 2 rows (1200) gets its
                // layout-param height doubled and is re-tagged. A 1200-high grid with 2 rows
                // (2400) is set to 2000 and keeps its tag.
                if(iv.getHeight()*rv.numberOfRows > vheight){
                    ViewGroup.LayoutParams lp = iv.getLayoutParams();
                    lp.height= vheight;
                    iv.setLayoutParams(lp);
                }else {
                    ViewGroup.LayoutParams lp = iv.getLayoutParams();
                    // Multiplies the layout-param height, not the measured height.
                    lp.height = lp.height*rv.numberOfRows;
                    iv.setLayoutParams(lp);
                    // Re-tagging drops this view from later getViewsByTag passes, so its height is
                    // multiplied only once.
                    iv.setTag("nic");
                }
            }
        }
    }
}
