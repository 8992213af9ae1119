/*
 * Drives the main activity's screen changes through the support FragmentManager. Each open method
 * builds a fragment and does one of three things with it: hands it with a loader to the activity's
 * DataLoadingManager, swaps it into one of the activity's frames via switchContent, or shows it as
 * a dialog. Transactions are gated by the mIsActive flag from setActive: while inactive,
 * switchContent and openDialog refuse, and some actions are queued as waiting-action codes that
 * run when setActive(true) next raises the flag. A Handler runnable opens profile selection after
 * five idle minutes, and touches on the top layout restart it. Static helpers derive the user's
 * role and service category ids from SDK parameters.
 */
package de.welribex.vod.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ShareCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.siemens.components.tools.error.InternThrowError;
import com.siemens.components.tools.error.NetworkError;
import com.siemens.components.tools.general.Logger;
import com.siemens.components_srtl.ui.widgets.TypefaceAutoRegistration;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.BaseFilter;
import com.siemens.playoutsdk.datamodel.IconItem;
import com.siemens.playoutsdk.datamodel.ProfileV2Item;
import com.siemens.playoutsdk.datamodel.ServiceItem;
import com.siemens.playoutsdk.datamodel.contentband.Tile;
import com.siemens.playoutsdk.datamodel.filters.SortingCriterion;
import com.siemens.playoutsdk.datamodel.search.SearchItem;
import com.siemens.playoutsdk.datamodel.xml.GetAssetDetailsData;
import com.siemens.playoutsdk.managers.URLCreator;

import de.welribex.vod.R;
import de.welribex.vod.activity.fragment.AssetDetailContainerFragment;
import de.welribex.vod.activity.fragment.AssetDetailFragment;
import de.welribex.vod.activity.fragment.BaseFragment;
import de.welribex.vod.activity.fragment.DummyBgFragment;
import de.welribex.vod.activity.fragment.OfflineModeFragment;
import de.welribex.vod.activity.fragment.RecommendationOverlayFragment;
import de.welribex.vod.activity.fragment.SearchPreviewFragment;
import de.welribex.vod.activity.fragment.ServiceCategoryFragment;
import de.welribex.vod.activity.fragment.SplashFragment;
import de.welribex.vod.activity.fragment.StartPageFragment;
import de.welribex.vod.activity.fragment.SubProfileFragment;
import de.welribex.vod.activity.fragment.SubProfileSelectionFragment;
import de.welribex.vod.activity.fragment.TabsFragmentForSubprofile;
import de.welribex.vod.activity.fragment.WebFragment;
import de.welribex.vod.activity.fragment.dialogs.BaseDialogFragment;
import de.welribex.vod.activity.fragment.dialogs.CheckPinDialogFragment;
import de.welribex.vod.activity.fragment.dialogs.DownloadDialogFragment;
import de.welribex.vod.activity.fragment.dialogs.LoginDialogFragment;
import de.welribex.vod.activity.fragment.dialogs.MyAccountFragment;
import de.welribex.vod.activity.fragment.dialogs.MyDevicesFragment;
import de.welribex.vod.activity.fragment.dialogs.NewBaseDialogFragment;
import de.welribex.vod.activity.fragment.dialogs.PasswordForgotten;
import de.welribex.vod.activity.fragment.dialogs.PinForgottenConfirmDialog;
import de.welribex.vod.activity.fragment.dialogs.PinForgottenDialog;
import de.welribex.vod.activity.fragment.dialogs.ProfileImageSelectionDialogFragment;
import de.welribex.vod.activity.fragment.dialogs.ProfileSelectionDialogFragment;
import de.welribex.vod.activity.fragment.dialogs.ThankYouPwResetDialog;
import de.welribex.vod.activity.fragment.dialogs.WaitingDialogFragment;
import de.welribex.vod.activity.fragment.dialogs.WatchTimeIsUpDialog;
import de.welribex.vod.activity.fragment.dialogs.WatchTimeIsUpIn5MinutesDialog;
import de.welribex.vod.activity.fragment.dialogs.WatchlistDialogFragment;
import de.welribex.vod.player.NativePlayerExtendedSRTL;
import de.welribex.vod.tools.general.PlayoutSdkWrapper;
import de.welribex.vod.tools.loaders.AssetDetailLoader;
import de.welribex.vod.tools.loaders.AssetDetailOfflineLoader;
import de.welribex.vod.tools.loaders.AssetListLoader;
import de.welribex.vod.tools.loaders.DownloadInfoLoader;
import de.welribex.vod.tools.loaders.DownloadsLoader;
import de.welribex.vod.tools.loaders.FavoritesLoader;
import de.welribex.vod.tools.loaders.HomepageLoader;
import de.welribex.vod.tools.loaders.LoginLoader;
import de.welribex.vod.tools.loaders.MyAccountLoader;
import de.welribex.vod.tools.loaders.MyDevicesLoader;
import de.welribex.vod.tools.loaders.ProfileLoader;
import de.welribex.vod.tools.loaders.RecommendationLoader;
import de.welribex.vod.tools.loaders.SearchResultsLoader;
import de.welribex.vod.tools.loaders.StartPageLoader;
import de.welribex.vod.tools.loaders.StartPageLoaderOffline;
import de.welribex.vod.tools.loaders.SubProfileLoader;
import de.welribex.vod.tools.loaders.WatchlistsLoader;
import de.welribex.vod.tools.managers.DataLoadingManager;
import de.welribex.vod.tools.managers.NotificationManager;
import de.welribex.vod.tools.managers.SrtlVideoDownloadManager;
import de.welribex.vod.uiHelpers.Footer;
import de.welribex.vod.uiHelpers.TouchDispatchRelativeLayout;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

public class FragmentNavigationManager {
    public final static String TAG = "FragmentNavigationManager";

    /**
     * Frame ids inside the activity layout. CONTENT_FRAME_ID holds the regular screens.
     * FULLSCREEN_FRAME_ID holds the splash and DummyBgFragment. SEARCH_FRAME_ID has the same id
     * the search preview uses. TOP_LAYOUT_ID has the same id as the layout whose touch listener
     * initMainActivity installs.
     */
    public final int CONTENT_FRAME_ID = R.id.main_layout_content;
    public final int FULLSCREEN_FRAME_ID = R.id.activity_layout_fullscreen;
    public final int TOP_LAYOUT_ID = R.id.activity_main_layout;
    public final int SEARCH_FRAME_ID = R.id.search_layout_content;

    public interface KeyEventHandler {
        abstract boolean handleKeyEventDown(int keyCode, KeyEvent event);
    }

    /**
     * Callback that doSomeActionForFragmentsOnStack applies to each BaseFragment in the activity's
     * FragmentManager; the boolean it returns is ignored there.
     */
    public interface FragmentConditionalAction {
        abstract boolean doConditionalAction(BaseFragment fragment);
    }

    /**
     * Values of the SDK's USER_GROUP parameter that the role checks compare against. Any other
     * value, including the "parent" written by setCurrentUserParent, counts as parent once the
     * user is logged in.
     */
    public static final String USER_GROUP_PRE_SCHOOL_CHILD = "pre-school-child";
    public static final String USER_GROUP_SCHOOL_CHILD = "school-child";

    /**
     * Bundle argument keys. Of these, the shown methods write only KEY_SUBPROFILE,
     * KEY_OPEN_SUBPROFILE_SEL_DIALOG and KEY_OPEN_SUBPROFILE_SEL_FRAGMENT.
     */
    public static final String KEY_SC_ID = "sc_id";
    public static final String KEY_FILTERS = "filters";
    public static final String KEY_SEARCH_STRING = "search_string";
    public static final String KEY_SORT_CRITERION = "sort_criterion";
    public static final String KEY_SOCIAL_URL = "social_url";
    public static final String KEY_PLAYER_CONTROLS = "player_controls";
    public static final String KEY_PLAYER_INIT_DATA = "player_serialized_init_data";
    public static final String KEY_SUBPROFILE = "subprofile";
    public static final String KEY_OPEN_SUBPROFILE_SEL_FRAGMENT = "open_sel_fragment";
    public static final String KEY_OPEN_SUBPROFILE_SEL_DIALOG = "open_sel_dialog";

    /**
     * Social service types used by openSocialPopup.
     */
    public static final int SOCIAL_FACEBOOK = 1;
    public static final int SOCIAL_TWITTER = 2;
    public static final int SOCIAL_GPLUS = 3;
    public static final int SOCIAL_EMAIL = 4;
    public static final int SOCIAL_CLIPBOARD = 5;

    //waiting actions
    public static final int WAITING_ACTION_OPEN_PROFILES = 1;
    /**
     * Each code maps to one call in the switch of setActive, which replays queued codes in
     * insertion order once the manager becomes active.
     */
    public static final int WAITING_ACTION_CLEAR_CHILD_FRAGMENTS = 2;
    public static final int WAITING_ACTION_INIT_MAIN = 3;
    public static final int WAITING_ACTION_HIDE_SEARCH_PREVIEW = 4;
    public static final int WAITING_ACTION_CLOSE_TOP_FRAGMENT = 5;

    /**
     * holds the list of different types of service categories.
     */
    private LinkedHashMap<Integer, ServiceItem> mServiceCategories;

    /**
     * True from the moment initMainActivity adds the splash until removeSplashFragment. While it
     * is set, switchContent removes the splash and adds the next fragment instead of replacing the
     * frame content.
     */
    private boolean mSplash = false;

    /**
     * Gate for fragment transactions. While false, switchContent, openDialog, openDialogOrFragment
     * and openProfileImageSelectionDialogOrFragment do nothing and return false, and the
     * deferrable actions queue a code in mWaitingActions instead.
     */
    private boolean mIsActive = false;
    /**
     * Queued WAITING_ACTION codes in arrival order. It is a Vector, so each single add, contains
     * and clear call is synchronized.
     */
    private Vector<Integer> mWaitingActions = new Vector<Integer>();

    /**
     * Weak references let dialogs be collected normally while clearFragments can still reach them
     * to dismiss. Entries whose dialog has been collected are skipped there but stay in the list.
     */
    List<WeakReference<DialogFragment>> mDialogList = new ArrayList<>();

    /**
     * Returns the value of mIsActive field.
     *
     * @return boolean, true if fragment communication is possible
     */
    public boolean isActive() {
        return mIsActive;
    }

    /**
     * Used to queue action for later execution.
     *
     * @param action an action previously invoked
     */
    public void addWaitingAction(Integer action) {
        // No duplicate check is done here; closeFragmentOnTopOfStack does its own before calling.
        mWaitingActions.add(action);
    }

    /**
     * Keeps all dialogs so that section can be closed after logout/session timeout.
     *
     * @param dialog a dialog to be closed
     */
    public void addDialogToList(DialogFragment dialog) {
        Logger.d(TAG, "addDialogToList - " + dialog);
        // The dialog is held only weakly, so registering it does not keep it alive. clearFragments
        // later dismisses it if it still exists and is attached to a manager.
        mDialogList.add(new WeakReference<DialogFragment>(dialog));
    }

    /**
     * Sets active status of the fragmentNavigationManager.
     *
     * @param active               - boolean flag that represent if manager is active or not
     */
    public void setActive(boolean active) {

        // Only the inactive-to-active transition replays queued actions. Setting active twice in a
        // row, or setting inactive, only stores the flag at the end.
        if (active && !mIsActive){
            // The flag is raised before the replay so each replayed method takes its active branch
            // and runs. Otherwise it would find the manager inactive and add its code back into
            // the vector being iterated.
            mIsActive = active;

            //execute waiting actions
            for(Integer action : mWaitingActions) {
                switch (action) {
                    case WAITING_ACTION_OPEN_PROFILES:
                        openProfileSelectionDialog();
                        break;

                    case WAITING_ACTION_CLEAR_CHILD_FRAGMENTS:
                        cleanAllFragmentsInChildManager();
                        break;

                    case WAITING_ACTION_INIT_MAIN:
                        break;

                    case WAITING_ACTION_HIDE_SEARCH_PREVIEW:
                        hideSearchPreviewResults();
                        break;

                    case WAITING_ACTION_CLOSE_TOP_FRAGMENT:
                        closeFragmentOnTopOfStack();
                        break;
                }
            }
            if(mWaitingActions != null){
                // Cleared after the loop, so every queued code runs once per activation,
                // duplicates included. For example, codes [1, 2, 2] open profile selection once
                // and pop the whole child back stack twice.
                mWaitingActions.clear();
            }
        }

        mIsActive = active;
    }


    /**
     * 300000 ms (5 × 1000 × 60): the idle delay before mInactivityHandler fires.
     */
    public final static int USER_INACTIVITY_TIMEOUT = 5 * 1000 * 60;   //5 minutes
    /**
     * Created in the constructor with the no-argument Handler constructor, so it posts to the
     * looper of the thread that built this manager.
     */
    private Handler mHandler;
    /**
     * Set by pauseInactivityHandler so that touches stop restarting the countdown;
     * resumeInactivityHandler clears it again.
     */
    private boolean mIsHandlerDismissed = false;
    /**
     * Fires once per posting after the timeout and does not repost itself. The next countdown
     * starts only when a touch, openHomePage or resumeInactivityHandler posts it again. It acts
     * only while the SDK reports the main account as selected, and it defers through
     * WAITING_ACTION_OPEN_PROFILES when the manager is inactive.
     */
    private Runnable mInactivityHandler = new Runnable() {

        @Override
        public void run() {
            Logger.log("NotificationPolling.Runnable", "run started");
            if (PlayoutSdk.getSrtlInterface().isSelectedMainAccount()) {
                //if this activity is not active, then wait until get active
                if (mIsActive) {
                    openProfileSelectionDialog();
                } else {
                    mWaitingActions.add(WAITING_ACTION_OPEN_PROFILES);
                }
            }
        }
    };
    /**
     * Installed on the top layout by initMainActivity. It dismisses the search preview when a
     * touch lands outside it, and it restarts the inactivity countdown. Nothing happens while the
     * manager is inactive.
     */
    TouchDispatchRelativeLayout.OnTouchDispatchListener mDialogHideTouchListener = new TouchDispatchRelativeLayout.OnTouchDispatchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchDispatch(MotionEvent event) {
            if (mIsActive) {
                FragmentManager fMan = mParentActivity.getSupportFragmentManager();
                FragmentTransaction ft = fMan.beginTransaction();
                boolean removeFragment = false;
                // Looked up by the tag showSearchPreviewResults uses. If no fragment is found, or
                // the fragment under that tag is of another type, removeFragment stays false.
                Fragment testSearchFragment = fMan.findFragmentByTag("SearchPreviewFragment");
                if (testSearchFragment instanceof SearchPreviewFragment) {
                    SearchPreviewFragment s = (SearchPreviewFragment) testSearchFragment;
                    boolean touchedInside = s.isTouchInside(event);
                    if (!touchedInside) {
                        removeFragment = true;
                        //check if the touch is not on search button and handle the click here
                        View searchView = mParentActivity.findViewById(R.id.topbar_search_container);
                        if (searchView != null) {
                            int[] locationOfSearchView = new int[2];
                            searchView.getLocationOnScreen(locationOfSearchView);
                            // Strict bounds against the search container's on-screen rectangle.
                            // With the container at (100, 50) and size 200×40, a touch at raw
                            // (150, 70) is inside and keeps the preview. A touch at x = 100
                            // exactly counts as outside and removes it.
                            if (event.getRawX() > locationOfSearchView[0] && event.getRawX() < locationOfSearchView[0] + searchView.getWidth() &&
                                    event.getRawY() > locationOfSearchView[1] && event.getRawY() < locationOfSearchView[1] + searchView.getHeight()) {
                                removeFragment = false;
                            }
                        }
                    }
                }
                if (removeFragment) {
                    ft.remove(testSearchFragment);
                }
                // Committed on every active touch, even when nothing was removed.
                ft.commit();

                // handle inactivity logout
                if (mHandler != null) {
                    // Removing before posting keeps at most one countdown pending, so each touch
                    // restarts the full five minutes instead of stacking runnables.
                    if (!mIsHandlerDismissed) {
                        mHandler.removeCallbacks(mInactivityHandler);
                        mHandler.postDelayed(mInactivityHandler, USER_INACTIVITY_TIMEOUT);
                    }
                }
            }
            return false;
        }
    };

    /**
     * Must run on a thread with a Looper, since the Handler binds to it. The activity reference is
     * kept for the manager's lifetime.
     */
    public FragmentNavigationManager(MainActivity parent) {
        mParentActivity = parent;
        mHandler = new Handler();
    }

    /**
     * Cancels the pending countdown and stops touches from restarting it until
     * resumeInactivityHandler is called.
     */
    public void pauseInactivityHandler() {
        mIsHandlerDismissed = true;
        if (mHandler != null) {
            mHandler.removeCallbacks(mInactivityHandler);
        }
    }

    /**
     * Clears the pause flag and starts a full 300000 ms countdown, dropping any countdown already
     * pending.
     */
    public void resumeInactivityHandler() {
        mIsHandlerDismissed = false;
        if (mHandler != null) {
            mHandler.removeCallbacks(mInactivityHandler);
            mHandler.postDelayed(mInactivityHandler, USER_INACTIVITY_TIMEOUT);
        }
    }

    /**
     * Pops the activity's back stack at once. While inactive, it instead queues
     * WAITING_ACTION_CLOSE_TOP_FRAGMENT at most once, so several paused calls still pop only one
     * entry on reactivation.
     */
    public void closeFragmentOnTopOfStack() {
        if (!mIsActive) {
            if (!mWaitingActions.contains(WAITING_ACTION_CLOSE_TOP_FRAGMENT)) {
                addWaitingAction(WAITING_ACTION_CLOSE_TOP_FRAGMENT);
            }
        } else {
            FragmentManager fMan = mParentActivity.getSupportFragmentManager();
            fMan.popBackStack();
        }
    }

    /**
     * Works on the child manager registered through setChildFragmentManager, and does nothing when
     * none is registered or after cleanChildFragmentManager. Unlike the activity-level variant, it
     * is not deferred while inactive.
     */
    public void closeChildFragmentOnTopOfStack() {
        if (childFragmentManager != null) {
            Logger.d(TAG, "closeChildFragmentOnTopOfStack: " + childFragmentManager.toString());
            childFragmentManager.popBackStack();
        }
    }

    /**
     * Handles autologin parameters of the launch intent and shows the splash screen.
     */
    public void initMainActivity() {
        // Needs the activity's content view already set, because it looks up the touch-dispatch
        // layout by id further down.
        Intent lauchIntent = mParentActivity.getIntent();

        //Check if the intent includes login parameters in it's data field
        if (lauchIntent.getAction() != null && lauchIntent.getAction().equals(Intent.ACTION_VIEW)) {
            //Try to login
            String userId = lauchIntent.getData().getQueryParameter("loginUserId");
            String oneTimeToken = lauchIntent.getData().getQueryParameter("loginToken");

            // A VIEW intent that starts the activity may carry a one-time login. Autologin is set
            // up only when both loginUserId and loginToken are non-empty.
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(oneTimeToken)) {
                PlayoutSdkWrapper.setupAutologin(mParentActivity, userId, oneTimeToken);
            }
        }

        // Dismisses tracked dialogs and empties the back stack before adding the splash, so a
        // relaunch starts from an empty stack.
        clearFragments();
        FragmentManager fMan = mParentActivity.getSupportFragmentManager();
        FragmentTransaction ft = fMan.beginTransaction();
        Fragment fragment = new SplashFragment();

        String tag = "FRAGMENT_SPLASH";
        // Added into the fullscreen frame without a back-stack entry. It stays until
        // removeSplashFragment, which the first switchContent call triggers through mSplash.
        ft.add(FULLSCREEN_FRAME_ID, fragment, tag);
        ft.commit();
        mSplash = true;

        //set listener to hide dialog fragment
        TouchDispatchRelativeLayout layout = (TouchDispatchRelativeLayout) mParentActivity.findViewById(R.id.activity_main_layout);
        // From here on, every touch dispatched by the top layout reaches mDialogHideTouchListener.
        layout.setOnTouchDispatchListener(mDialogHideTouchListener);

        //register dynamic typefaces.
        TypefaceAutoRegistration.autoRegister(mParentActivity);
    }


    /*
     * method to open start page in offline mode.
     */
    public void openStartPageOffline() {
        // Like the other open methods, hands fragment, loader, tag and target frame to the
        // activity's DataLoadingManager rather than committing a transaction itself.
        StartPageFragment startPageFragment = new StartPageFragment();
        StartPageLoaderOffline offlineLoader = new StartPageLoaderOffline(startPageFragment, mParentActivity);
        mParentActivity.getDataLoadingManager().loadUpFragment(this, startPageFragment, offlineLoader, "StartPageFragment", CONTENT_FRAME_ID, null);
    }

    // go to homepage - metadata version
    public void openHomePageWatchlist() {
        openHomePage(ServiceCategoryFragment.TYPE_WHITELIST);
    }

    //go to homepage - metadata version
    public void openHomePageBlacklist() {
        openHomePage(ServiceCategoryFragment.TYPE_BLACKLIST);
    }

    //go to homepage - metadata version
    public void openHomePageChildPreview() {
        openHomePage(ServiceCategoryFragment.TYPE_CHILD_PREVIEW);
    }

    public void openHomePageFavorites() {
        openHomePage(ServiceCategoryFragment.TYPE_FAVORITES);
    }

    public void openHomePage() {
        openHomePage(0);
    }

    /**
     * Logged-in users get a ServiceCategoryFragment with a HomepageLoader, which also serves as
     * the load-up callback; the cast needs HomepageLoader to implement that interface. Anonymous
     * users get the start page with no callback.
     */
    public void openHomePage(int androidSpecialHomepageType) {
        BaseFragment fragment;
        DataLoadingManager.onLoadUpCallback loaderCallback = null;
        String tag;
        AssetListLoader loader;
        if (isLoggedIn()) {
            tag = "StartPageFragment";
            fragment = new ServiceCategoryFragment(androidSpecialHomepageType);
            loader = new HomepageLoader(fragment, mParentActivity, androidSpecialHomepageType);
            loaderCallback = (DataLoadingManager.onLoadUpCallback) loader;
        } else {
            tag = "ServiceCategoryFragment";
            fragment = new StartPageFragment();
            loader = new StartPageLoader(fragment, mParentActivity);
        }

        // Restarted here regardless of mIsHandlerDismissed, so opening the homepage starts a new
        // countdown even after pauseInactivityHandler.
        if (mHandler != null) {
            mHandler.removeCallbacks(mInactivityHandler);
            //add inactivity handler to open profile selection dialog after 5 minutes.
            mHandler.postDelayed(mInactivityHandler, USER_INACTIVITY_TIMEOUT);
        }

        mParentActivity.getDataLoadingManager().loadUpFragment(this, fragment, loader, tag, CONTENT_FRAME_ID, loaderCallback);
    }


    /**
     * Expands the route's placeholders, then does one of two things. It either shows the link in a
     * WebFragment in the content frame, pushed onto the back stack as "WebFragment", or hands it
     * to an external ACTION_VIEW activity.
     */
    public void openWebLink(String routeName, boolean webFragment) {
        String link = getFinalWebLink(routeName);

        if (webFragment) {
            Fragment f = WebFragment.newInstance(link);
            switchContent(f, "WebFragment", CONTENT_FRAME_ID, "WebFragment");
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(link));
            mParentActivity.startActivity(i);
        }

    }

    /**
     * Plain string replacement of three placeholders: {portal_url} with the SDK web portal link,
     * {d_id} with the URL-encoded D_ID parameter, and {d_type} with the D_TYPE parameter,
     * unencoded. For example, "{portal_url}/x?id={d_id}" with portal "P" and D_ID "a b" gives
     * "P/x?id=a+b".
     */
    public String getFinalWebLink(String routeName) {
        String link = routeName.replace("{portal_url}", PlayoutSdk.getSrtlInterface().getWebportalLink());
        link = link.replace("{d_id}", URLEncoder.encode(PlayoutSdk.getSrtlInterface().getParam(URLCreator.D_ID)));
        link = link.replace("{d_type}", PlayoutSdk.getSrtlInterface().getParam(URLCreator.D_TYPE));
        return link;
    }

    public void clearHistoryToLastSpecialHomePage() {
        // Pops every entry above the one named BACKSTACK_FRAGMENT_FEATURED_SPECIAL, and that entry
        // too. If no entry has that name, FragmentManager pops nothing.
        mParentActivity.getSupportFragmentManager().popBackStack("BACKSTACK_FRAGMENT_FEATURED_SPECIAL", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Reads the user group from the SDK parameters. Null or any value other than "school-child"
     * gives false, and login state is not checked.
     */
    public static boolean isCurrentUserSchoolChild() {
        String currentUserGroup = PlayoutSdk.getSrtlInterface().getParam(URLCreator.USER_GROUP);
        if (currentUserGroup == null) {
            return false;
        }

        return currentUserGroup.equals(USER_GROUP_SCHOOL_CHILD);
    }

    /**
     * Sets the default user group to "school-child"
     */
    public static void setCurrentUserSchoolChild() {
        PlayoutSdk.getSrtlInterface().putParam(URLCreator.USER_GROUP, USER_GROUP_SCHOOL_CHILD);
    }

    public static void setCurrentUserParent() {
        // Writes "parent", which matches neither child constant, so isCurrentUserParent then
        // depends only on login.
        PlayoutSdk.getSrtlInterface().putParam(URLCreator.USER_GROUP, "parent");
    }

    public static boolean isLoggedIn() {
        return PlayoutSdk.getSrtlInterface().isLoggedIn();
    }

    public static boolean isCurrentUserPreSchoolChild() {
        String currentUserGroup = PlayoutSdk.getSrtlInterface().getParam(URLCreator.USER_GROUP);
        if (currentUserGroup == null) {
            return false;
        }

        return currentUserGroup.equals(USER_GROUP_PRE_SCHOOL_CHILD);
    }

    /**
     * Parent means logged in with a group that is neither child value. A logged-in user with no
     * group set therefore also counts as parent.
     */
    public static boolean isCurrentUserParent() {
        return isLoggedIn() && !isCurrentUserSchoolChild() && !isCurrentUserPreSchoolChild();
    }

    /**
     * Returns either profile is anonymous or not.
     *
     * @return boolean value, true if anonymous
     */
    public static boolean isAnonymous() {
        return !isLoggedIn();
    }

    /**
     * check whether we are in offline mode or online mode
     *
     * @return will be always "false" in this application <strong>NOT IMPLEMENTED</strong>
     */
    public static boolean isOnOfflineMode() {
        return false;
    }

    /**
     * Returns the offline mode state of the app.
     *
     * @return boolean value, true if app is in the offline mode
     */
    public boolean isOfflineMode() {
        return MainActivity.isOfflineMode();
    }

    /**
     * True only when the active network is connected or connecting. A null activity, a missing
     * ConnectivityManager or no active network all give false.
     */
    public static boolean isOnline(Activity activity) {
        boolean isOnline = false;
        if(activity != null){
            ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);

            if(cm != null){
                NetworkInfo ni = cm.getActiveNetworkInfo();

                if (ni != null && ni.isConnectedOrConnecting())
                    isOnline = true;
                else 
                    isOnline = false;
                Logger.log(TAG, " isOnline == " + isOnline);
            }
        }
        return isOnline;
    }

    /**
     * Walks the SDK's service categories in insertion order. Returns the id of the first item
     * typed "homepage" whose user groups admit the current group, or null when none does.
     */
    public static String getSCIDForCurrentUserGroup() {
        String currentUserGroup = PlayoutSdk.getSrtlInterface().getParam(URLCreator.USER_GROUP);
        Logger.log(TAG + ".setSCIDForCurrentUserGroup", "currentUserGroup: " + currentUserGroup);

        LinkedHashMap<Integer, ServiceItem> serviceCategories = PlayoutSdk.getSrtlInterface().getServiceCategories();
        for (ServiceItem item : serviceCategories.values()) {
            if (item.getType().equals("homepage")) {
                if (filterServiceItemByUserGroup(item, currentUserGroup)) {
                    return item.getId();
                }
            }
        }
        return null;
    }

    /**
     * Returns the service category id of the VOD catalogue.
     *
     * @return SCID
     */
    public static String getSCIDOfVODCatalogue() {
        // Prefers a service category whose skin is "onAddMoviesForDownload". Only when none
        // matches does it fall back to a fixed id chosen by role. Anyone who is neither parent nor
        // school-child group, such as a pre-school child or a logged-out user with no child group,
        // gets "".
        String SCID = getSCIDWithSkin("onAddMoviesForDownload");
        if (SCID == null) {
            if (isCurrentUserParent()) {
                SCID = "875";
            } else if (isCurrentUserSchoolChild()) {
                SCID = "891";
            } else {
                SCID = "";
            }
        }
        return SCID;
    }

    /**
     * Returns the id of the first "service" category, in map order, that passes the user-group
     * filter and whose skin equals the argument. TextUtils.equals treats two nulls as equal, so a
     * null argument matches items without a skin.
     */
    public static String getSCIDWithSkin(String skin) {
        String currentUserGroup = PlayoutSdk.getSrtlInterface().getParam(URLCreator.USER_GROUP);
        Logger.log(TAG + ".setSCIDForCurrentUserGroup", "currentUserGroup: " + currentUserGroup);
        LinkedHashMap<Integer, ServiceItem> serviceCategories = PlayoutSdk.getSrtlInterface().getServiceCategories();
        for (ServiceItem item : serviceCategories.values()) {
            if (item.getType().equals("service")) {
                if (filterServiceItemByUserGroup(item, currentUserGroup)) {
                    if (TextUtils.equals(item.getSkin(), skin)) {
                        return item.getId();
                    }
                }
            }
        }
        return null;
    }

    /**
     * True when there is no current group, when the item lists no groups, or when the current
     * group is in the item's list. For example, an item with groups ["parent"] is rejected for
     * "school-child" but accepted when the group is null.
     */
    private static boolean filterServiceItemByUserGroup(ServiceItem item, String currentUserGroup) {
        if (currentUserGroup != null) {
            ArrayList<String> itemGroups = item.getUserGroups();
            if (itemGroups != null) {
                boolean isNotModifying = false;
                for (String itemGroup : itemGroups) {
                    if (currentUserGroup.equals(itemGroup)) {
                        isNotModifying = true;
                        break;
                    }
                }
                if (!isNotModifying) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the service category id of the show carousels.
     *
     * @return SCID
     */
    public static String getSCIDOfShowCatalogue() {
        // Same lookup and fallback order as getSCIDOfVODCatalogue, with the shows skin and its own
        // fixed ids.
        String SCID = getSCIDWithSkin("onAddShowsForDownload");
        if (SCID == null) {
            if (isCurrentUserParent()) {
                SCID = "871";
            } else if (isCurrentUserSchoolChild()) {
                SCID = "890";
            } else {
                SCID = "";
            }
        }
        return SCID;
    }

    /**
     * Returns the service category id of the audio books.
     *
     * @return SCID
     */
    public static String getSCIDOfAudioCatalogue() {
        // Same lookup and fallback order as getSCIDOfVODCatalogue, with the audiobooks skin and
        // its own fixed ids.
        String SCID = getSCIDWithSkin("onAddAudiobooksForDownload");
        if (SCID == null) {
            if (isCurrentUserParent()) {
                SCID = "10042";
            } else if (isCurrentUserSchoolChild()) {
                SCID = "10044";
            } else {
                SCID = "";
            }
        }
        return SCID;
    }


    /**
     * Tablets get SubProfileFragment and phones get TabsFragmentForSubprofile. Both receive the
     * same argument bundle and a HomepageLoader of type 0, and each is loaded through the
     * DataLoadingManager under its class name as tag.
     */
    public void openCreateSubprofileFragment(boolean shouldOpenProfileSelectionFragmentOnCreateSubaccount, boolean shouldOpenProfileSelectionDialogOnBack) {
        Logger.log(TAG, "openCreateSubprofileFragment()");

        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_OPEN_SUBPROFILE_SEL_DIALOG, shouldOpenProfileSelectionDialogOnBack);
        bundle.putBoolean(KEY_OPEN_SUBPROFILE_SEL_FRAGMENT, shouldOpenProfileSelectionFragmentOnCreateSubaccount);

        if (isOnTablet()) {
            SubProfileFragment subProfileFragment = new SubProfileFragment();
            subProfileFragment.setArguments(bundle);
            AssetListLoader loader = new HomepageLoader(subProfileFragment, mParentActivity, 0);
            mParentActivity.getDataLoadingManager().loadUpFragment(this, subProfileFragment, loader, "SubProfileFragment", CONTENT_FRAME_ID, null);
        } else {
            TabsFragmentForSubprofile tabs = new TabsFragmentForSubprofile();
            tabs.setArguments(bundle);
            AssetListLoader loader = new HomepageLoader(tabs, mParentActivity, 0);
            mParentActivity.getDataLoadingManager().loadUpFragment(this, tabs, loader, "TabsFragmentForSubprofile", CONTENT_FRAME_ID, null);
        }
    }

    /**
     * Puts the subprofile into the arguments under KEY_SUBPROFILE, which requires ProfileV2Item to
     * be Serializable. It then switches the content frame directly with a back-stack entry,
     * without a loader.
     */
    public void openEditSubprofileFragment(ProfileV2Item subprofile) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_SUBPROFILE, subprofile);

        Fragment fragment;
        String fragmentTag;
        if (isOnTablet()) {
            Logger.log(TAG, "openEditSubprofileFragment() tablet");
            fragment = new SubProfileFragment();
            fragment.setArguments(bundle);
            fragmentTag = "SubProfileFragment";
        } else {
            Logger.log(TAG, "openEditSubprofileFragment() phone");
            fragment = new TabsFragmentForSubprofile();
            fragment.setArguments(bundle);
            fragmentTag = "TabsFragmentForSubprofile";
        }

        switchMainContent(fragment, fragmentTag);
    }


    /**
     * Removes the fragment with the tag if present. The transaction is committed either way and
     * adds no back-stack entry.
     */
    public void removeFragmentByTag(String tag) {
        Logger.log(TAG, "removeFragmentByTag of " + tag);
        FragmentManager fMan = mParentActivity.getSupportFragmentManager();
        FragmentTransaction ft = fMan.beginTransaction();
        Fragment testSingleFragment = fMan.findFragmentByTag(tag);
        if (testSingleFragment != null) {
            ft.remove(testSingleFragment);
        }
        ft.commit();
    }

    /**
     * Targets the content frame and, when isAddedToBackstack is true, names the back-stack entry
     * after the fragment's class.
     */
    public boolean switchMainContent(Fragment fg, String nameOnStack, boolean isAddedToBackstack) {
        Logger.log(TAG, "switchMainContent to " + nameOnStack);
        return switchContent(fg, nameOnStack, CONTENT_FRAME_ID, isAddedToBackstack, null);
    }

    public boolean switchMainContent(Fragment fg, String nameOnStack) {
        return switchMainContent(fg, nameOnStack, true);
    }

    /**
     * Replaces the fullscreen frame and adds a back-stack entry named after the fragment's class.
     */
    public boolean switchFullscreenContent(Fragment fg, String nameOnStack) {
        return switchContent(fg, nameOnStack, FULLSCREEN_FRAME_ID);
    }

    public boolean switchContent(Fragment fg, String nameOnStack, int frameId) {
        return switchContent(fg, nameOnStack, frameId, true, null);
    }

    public boolean switchContent(Fragment fg, String nameOnStack, int frameId, String backStackTag) {
        return switchContent(fg, nameOnStack, frameId, true, backStackTag);
    }

    /**
     * Returns false only when inactive, and then nothing is queued, so the caller must retry after
     * setActive(true). Three paths follow: an already attached SubProfileSelectionFragment is
     * refreshed in place; the first switch after the splash adds to the content frame; every other
     * switch replaces frameId.
     */
    public boolean switchContent(Fragment fg, String nameOnStack, int frameId, boolean isAddedToBackstack, String backStackTag) {
        boolean result = true;
        Logger.e(TAG, "switchContent to " + nameOnStack + ", is backstacked: " + isAddedToBackstack + ", backstack name: " + backStackTag);
        if (!mIsActive) {
            Logger.e(TAG, "switchContent to " + nameOnStack + " can not be done!!! Activity has been paused");
            result = false;
        } else {
            FragmentManager fMan = mParentActivity.getSupportFragmentManager();
            if (isOnTablet()) {
                // On tablets, the placeholder background from clearFragmentsAndOpenDummyBg is
                // removed before new content arrives.
                removeDummyBgFragment(fMan);
            }
            // Matched by name and by presence among the activity's fragments. The same instance is
            // then told to refresh through onDataUpdated instead of being committed again, and no
            // back-stack entry is added. The cast assumes this name is used only for
            // SubProfileSelectionFragment.
            if (nameOnStack.equals("SubProfileSelectionFragment") && fMan.getFragments().contains(fg)) {
                SubProfileSelectionFragment sFragment = (SubProfileSelectionFragment) fg;
                sFragment.onDataUpdated();
            } else {
                if (mSplash) {
                    Logger.log(TAG, "switchContent to mSplash!!");
                    // In the splash path, frameId and nameOnStack are ignored. The fragment always
                    // goes into main_layout_content with tag "ServiceCategoryFragment", added
                    // rather than replaced.
                    removeSplashFragment();
                    FragmentTransaction ft = fMan.beginTransaction();
                    ft.add(R.id.main_layout_content, fg, "ServiceCategoryFragment");
                    if (isAddedToBackstack) {
                        ft.addToBackStack(backStackTag != null ? backStackTag : fg.getClass().getName());
                    }
                    ft.commit();
                } else {
                    List<Fragment> fList = fMan.getFragments();
                    Logger.log(TAG, "FragManager> num of fragments:  " + fList.size());
                    for (Fragment fr : fList) {
                        if (fr != null) {
                            Logger.log(TAG, " frag == " + fr.toString());
                        }
                    }
                    logBackStack(mParentActivity);
                    // Closes the soft keyboard before the content frame is replaced.
                    mParentActivity.closeSoftwareKeyboard();
                    FragmentTransaction ft = fMan.beginTransaction();
                    // Replace removes whatever fragments sit in frameId and registers the new one
                    // under nameOnStack, the tag that findFragmentByTag lookups elsewhere rely on.
                    ft.replace(frameId, fg, nameOnStack);
                    ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                    Logger.log(TAG, "switchContent backStackTag = " + backStackTag);
                    if (isAddedToBackstack) {
                        // The back-stack name is backStackTag when given, else the fragment's
                        // class name; clearHistoryToLastSpecialHomePage pops by such a name.
                        ft.addToBackStack(backStackTag != null ? backStackTag : fg.getClass().getName());
                    }
                    ft.commit();
                }
            }
        }
        return result;
    }

    /**
     * Logs each back-stack entry of the activity's manager, from the bottom entry at index 0 to
     * the top.
     */
    public static void logBackStack(MainActivity mainActivity) {
        FragmentManager fMan = mainActivity.getSupportFragmentManager();
        int backStackCount = fMan.getBackStackEntryCount();
        for (int lcv = 0; lcv < backStackCount; lcv++) {
            FragmentManager.BackStackEntry backStackEntry = fMan.getBackStackEntryAt(lcv);
            Logger.log(TAG, " BACK STACK entry  ==" + backStackEntry.toString());
        }
    }

    /**
     * True when the activity back stack has zero or one entry. For example, a count of 1 gives
     * true and a count of 2 gives false.
     */
    public static boolean isLastBackStackEntry(MainActivity mainActivity) {
        FragmentManager fMan = mainActivity.getSupportFragmentManager();
        int backStackCount = fMan.getBackStackEntryCount();
        Logger.log(TAG, "isBackStackEmpty  backStackCount == " + backStackCount);

        return (backStackCount <= 1) ? true : false;
    }

    /**
     * Visits only fragments held directly by the activity's FragmentManager, not those in child
     * managers. Null slots and fragments that are not BaseFragment are skipped.
     */
    public static void doSomeActionForFragmentsOnStack(MainActivity activity, FragmentConditionalAction conditionalAction) {
        FragmentManager fMan = activity.getSupportFragmentManager();
        List<Fragment> fList = fMan.getFragments();
        for (Fragment fr : fList) {
            if (fr != null) {
                if (fr instanceof BaseFragment) {
                    conditionalAction.doConditionalAction((BaseFragment) fr);
                } else {
                    continue;
                }
            }
        }
    }

    /**
     * Flags the loaders of ServiceCategoryFragments for reloading. FavoritesLoader uses a
     * different setter than AssetListLoader.
     */
    public static void markAllAssetListLoaders2Reload(MainActivity mainActivity) {
        FragmentNavigationManager.doSomeActionForFragmentsOnStack(mainActivity, new FragmentConditionalAction() {

            @Override
            public boolean doConditionalAction(BaseFragment f) {
                if (f instanceof ServiceCategoryFragment && f.getLoader() != null) {
                    // Exact class comparison, so a fragment whose loader is a subclass, such as
                    // HomepageLoader, is not flagged.
                    if (f.getLoader().getClass() == AssetListLoader.class) {
                        ((AssetListLoader) f.getLoader()).setReloadNeeded(true);
                    } else if (f.getLoader().getClass() == FavoritesLoader.class) {
                        ((FavoritesLoader) f.getLoader()).setShouldBeReloaded(true);
                    }

                }
                return false;

            }
        });
    }

    /**
     * remove DummyBgFragment
     *
     * @param fMan
     */
    protected void removeDummyBgFragment(FragmentManager fMan) {
        // Commits even when no DummyBgFragment is found. It then empties the fullscreen
        // container's views, which also detaches the views of any other fragment still placed
        // there, such as the splash.
        FragmentTransaction removeTransaction = fMan.beginTransaction();
        if (fMan.findFragmentByTag("DummyBgFragment") != null) {
            removeTransaction.remove(fMan.findFragmentByTag("DummyBgFragment"));
        }
        removeTransaction.commit();

        ((ViewGroup) mParentActivity.findViewById(R.id.activity_layout_fullscreen)).removeAllViews();
    }

    /**
     * Checks presence, not visibility, and counts DummyBgFragment as splash too, so tablets report
     * true while the placeholder background is up.
     */
    public boolean isSplashFragmentVisible() {
        FragmentManager fMan = mParentActivity.getSupportFragmentManager();
        Fragment testSingleFragment = fMan.findFragmentByTag("FRAGMENT_SPLASH");
        return testSingleFragment != null || fMan.findFragmentByTag("DummyBgFragment") != null;
    }

    /**
     * Unlike isAnyNonSimpleDialogFragmentVisible, requires the fragment to be visible, not just
     * attached under the tag.
     */
    public boolean isLoginFragmentVisible() {
        FragmentManager fMan = mParentActivity.getSupportFragmentManager();
        Fragment testSingleFragment = fMan.findFragmentByTag("LoginDialog");
        return testSingleFragment == null ? false : testSingleFragment.isVisible();
    }

    public boolean isForgottenPasswordFragmentVisible() {
        FragmentManager fMan = mParentActivity.getSupportFragmentManager();
        Fragment testSingleFragment = fMan.findFragmentByTag("PasswordForgotten");
        return testSingleFragment == null ? false : testSingleFragment.isVisible();
    }

    /**
     * Presence check on two tags, "LoginDialog" and "profileSelectionDialog"; a hidden fragment
     * under either tag still counts.
     */
    public boolean isAnyNonSimpleDialogFragmentVisible() {
        FragmentManager fMan = mParentActivity.getSupportFragmentManager();
        Fragment testSingleFragment = fMan.findFragmentByTag("LoginDialog");
        if (testSingleFragment != null) {
            return true;
        }
        testSingleFragment = fMan.findFragmentByTag("profileSelectionDialog");
        if (testSingleFragment != null) {
            return true;
        }
        return false;
    }

    public void removeSplashFragment() {
        // Clearing mSplash afterwards sends later switchContent calls down the replace path.
        removeFragmentByTag("FRAGMENT_SPLASH");
        mSplash = false;
    }


    public void openMyMoviesPage() {
        return;
    }

    public void openPairingPage() {
        return;
    }


    /**
     * The three openServiceCategory variants differ in what the AssetListLoader is built from: a
     * title with filter and sort order, an id looked up in mServiceCategories, or a ServiceItem
     * already at hand. All load into the content frame under the tag SERVICE_CATEGORY_FRAGMENT.
     */
    public void openServiceCategory(String mSCTitle, BaseFilter aBaseFilter, SortingCriterion mSortCriterion) {
        ServiceCategoryFragment fragment = new ServiceCategoryFragment();
        AssetListLoader loader = new AssetListLoader(fragment, mParentActivity, mSCTitle, aBaseFilter, mSortCriterion);
        mParentActivity.getDataLoadingManager().loadUpFragment(this, fragment, loader, "SERVICE_CATEGORY_FRAGMENT", CONTENT_FRAME_ID, null);
    }

    /**
     * An id that is null, empty, "0" or missing from mServiceCategories falls back to
     * openHomePage(4) instead of opening a category.
     */
    public void openServiceCategory(String scId, int androidSpecialHomepageType) {
        ServiceItem aScItem = this.getSCItemForId(scId);
        if (aScItem == null) {
            openHomePage(4);
            return;
        }
        ServiceCategoryFragment fragment = new ServiceCategoryFragment(androidSpecialHomepageType);
        AssetListLoader loader = new AssetListLoader(fragment, mParentActivity, aScItem, androidSpecialHomepageType);
        mParentActivity.getDataLoadingManager().loadUpFragment(this, fragment, loader, "SERVICE_CATEGORY_FRAGMENT", CONTENT_FRAME_ID, null);
    }

    /**
     * Requires setServiceCategories to have been called first, because the lookup reads
     * mServiceCategories. A non-numeric id throws NumberFormatException from parseInt. "12" looks
     * up key 12, while "0" returns null without a lookup.
     */
    public ServiceItem getSCItemForId(String aSCid) {
        if (aSCid == null || aSCid.isEmpty()) {
            return null;
        }
        int SCId_int = Integer.parseInt(aSCid);
        ServiceItem scItem = null;
        if (SCId_int == 0) {
            return null;
        }
        scItem = this.getServiceCategories().get(SCId_int);

        return scItem;
    }

    public void openServiceCategory(ServiceItem sourceScItem) {
        ServiceCategoryFragment fragment = new ServiceCategoryFragment();
        AssetListLoader loader = new AssetListLoader(fragment, mParentActivity, sourceScItem);
        mParentActivity.getDataLoadingManager().loadUpFragment(this, fragment, loader, "SERVICE_CATEGORY_FRAGMENT", CONTENT_FRAME_ID, null);
    }

    public void openSearchResult(String searchQuerry) {
        ServiceCategoryFragment fragment = new ServiceCategoryFragment();
        SearchResultsLoader loader = new SearchResultsLoader(fragment, mParentActivity, searchQuerry);
        mParentActivity.getDataLoadingManager().loadUpFragment(this, fragment, loader, "SEARCH_RESULT_FRAMENT", CONTENT_FRAME_ID, null);
    }

    /**
     * Both search entries use SearchResultsLoader and share the tag SEARCH_RESULT_FRAMENT; this
     * variant passes true as the extra constructor flag.
     */
    public void openAutocompleteResult(String searchQuerry) {
        ServiceCategoryFragment fragment = new ServiceCategoryFragment();
        SearchResultsLoader loader = new SearchResultsLoader(fragment, mParentActivity, searchQuerry, true);
        mParentActivity.getDataLoadingManager().loadUpFragment(this, fragment, loader, "SEARCH_RESULT_FRAMENT", CONTENT_FRAME_ID, null);
    }

    public void openFavorites() {
        ServiceCategoryFragment fragment = new ServiceCategoryFragment();
        FavoritesLoader loader = new FavoritesLoader(fragment, mParentActivity);
        mParentActivity.getDataLoadingManager().loadUpFragment(this, fragment, loader, "FAVORITES_FRAMENT", CONTENT_FRAME_ID, null);
    }

	 public void openDownloads() {
		ServiceCategoryFragment fragment = new ServiceCategoryFragment();
		DownloadsLoader loader = new DownloadsLoader(fragment, mParentActivity);
		mParentActivity.getDataLoadingManager().loadUpFragment(this, fragment, loader, "DOWNLOADS_FRAGMENT", CONTENT_FRAME_ID, null);
	 }

    /**
     * Loads into the content frame under "AssetDetailFragment". switchDetailBanner and
     * closeChildFragmentOnTopOfStack act on whichever child manager setChildFragmentManager
     * registered, so they need one registered first.
     */
    public void openDetail(String mAssetId) {
        AssetDetailContainerFragment assetDetailFragment = new AssetDetailContainerFragment();
        AssetDetailLoader loader = new AssetDetailLoader(assetDetailFragment, mParentActivity, mAssetId, true, true);
        mParentActivity.getDataLoadingManager().loadUpFragment(this, assetDetailFragment, loader, "AssetDetailFragment", CONTENT_FRAME_ID, null);
    }

    /**
     * Replaces asset_detail_fragment_container inside the registered child manager. With no child
     * manager it does nothing, yet still returns true. When a back-stack entry is added, it
     * carries nameOnStack.
     */
    public boolean switchDetailBanner(Fragment fg, String nameOnStack, boolean isAddedToBackstack) {
        boolean result = true;
        Logger.d(TAG, "switchBanner: " + fg.toString());
        if (!mIsActive) {
            Logger.e(TAG, "switchDetailBanner " + fg.toString() + " can not be done!!! Activity has been paused");
            result = false;
        } else {
            if (childFragmentManager != null) {
                Logger.log(TAG, " switchDetailBanner .. print childFragmentManager ... ");
                printBackStack(childFragmentManager);
                Logger.log(TAG, " .. ... print childFragmentManager DONE. ");

                FragmentTransaction trx = childFragmentManager.beginTransaction();
                trx.replace(R.id.asset_detail_fragment_container, fg);
                if (isAddedToBackstack) {
                    trx.addToBackStack(nameOnStack);
                }
                trx.commit();
            }
        }
        return result;
    }

    private static void printBackStack(FragmentManager fm) {
        int count = fm.getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);
            if (entry != null) {
                Logger.d(TAG, "backstack: " + entry.toString());
            }
        }
    }

    /**
     * Gives the loader the player instance and loads the overlay into
     * player_recommendation_container, using the loadUpFragment overload with a trailing false.
     */
    public void showRecommendationOverlay(String mAssetId, int mAssetType, NativePlayerExtendedSRTL nativePlayer) {
        final RecommendationOverlayFragment recommendationOverlayFragment = RecommendationOverlayFragment.newInstance();
        RecommendationLoader recomLoader = new RecommendationLoader(recommendationOverlayFragment, mParentActivity, isOnTablet(), mAssetId, mAssetType);
        recomLoader.setNativePlayer(nativePlayer);
        mParentActivity.getDataLoadingManager().loadUpFragment(this, recommendationOverlayFragment, recomLoader, "RecommendationOverlayFragment",
                R.id.player_recommendation_container, null, false);
    }

    private BackStack mBackStack;
    private FragmentManager childFragmentManager;

    /**
     * Also attaches a new BackStack logger to the child manager. Call cleanChildFragmentManager
     * before registering another, because mBackStack keeps only the latest listener for removal.
     */
    public void setChildFragmentManager(FragmentManager childFragmentManager) {
        Logger.d(TAG, "setChildFM: " + childFragmentManager.toString());
        this.childFragmentManager = childFragmentManager;
        mBackStack = new BackStack(childFragmentManager);
        childFragmentManager.addOnBackStackChangedListener(mBackStack);
    }

    /**
     * Detaches the logger and drops the reference. Child-level operations then do nothing until a
     * new manager is set.
     */
    public void cleanChildFragmentManager() {
        if (childFragmentManager != null) {
            Logger.d(TAG, "cleanChildFM: " + childFragmentManager.toString());
            childFragmentManager.removeOnBackStackChangedListener(mBackStack);
            childFragmentManager = null;
        }
    }

    /**
     * Deferred while inactive without a duplicate check, so each paused call queues one more
     * pop-all.
     */
    public void cleanAllFragmentsInChildManager() {
        if (!mIsActive) {
            mWaitingActions.add(WAITING_ACTION_CLEAR_CHILD_FRAGMENTS);
        } else {
            if (childFragmentManager != null) {
                // pop all child fragments, without affecting the father fragments backstack
                childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    /**
     * Episode details go through loadUpEpisode instead of loadUpFragment, with no tag or frame
     * passed from here. The loader gets false as its fourth argument, where openDetail passes
     * true, true.
     */
    public void openEpisodeDetail(String mAssetId) {
        Logger.e(TAG, "openEpisodeDetail");
        AssetDetailFragment fragment = new AssetDetailFragment();
        AssetDetailLoader loader = new AssetDetailLoader(fragment, mParentActivity, mAssetId, false);
        mParentActivity.getDataLoadingManager().loadUpEpisode(this, fragment, loader);
    }

    /**
     * Offline variant: the loader also receives the clicked tile and the list view.
     */
    public void openEpisodeDetailOffline(String mAssetId, Tile playingTile, RecyclerView adapterView) {
        Logger.e(TAG, "openEpisodeDetailOffline");
        AssetDetailFragment fragment = new AssetDetailFragment();
        AssetDetailOfflineLoader loader = new AssetDetailOfflineLoader(fragment, mParentActivity, mAssetId);
        loader.setClickedTile(playingTile);
        loader.setClickedView(adapterView);
        mParentActivity.getDataLoadingManager().loadUpEpisode(this, fragment, loader);
    }

    public void openDetailOffline(String mAssetId) {

        AssetDetailContainerFragment assetDetailFragment = new AssetDetailContainerFragment();
        AssetDetailOfflineLoader loader = new AssetDetailOfflineLoader(assetDetailFragment, mParentActivity, mAssetId);
        mParentActivity.getDataLoadingManager().loadUpFragment(this, assetDetailFragment, loader, "AssetDetailFragment", CONTENT_FRAME_ID, null);
    }

    /**
     * Finishes this activity and starts a fresh MainActivity from a new explicit intent, so no
     * action or data from the launch intent carries over.
     */
    public void openOfflineModeAndRestartActivity() {
        mParentActivity.finish();
        Intent intent = new Intent(mParentActivity, MainActivity.class);
        mParentActivity.startActivity(intent);
    }

    public void openOfflineMode() {
        // Clear all fragments.
        clearFragments();
        // Stop any download process.
        SrtlVideoDownloadManager.getInstance(mParentActivity).stopDownloadNow();
        // Start offline mode fragment.
        OfflineModeFragment offlinemodeFragment = new OfflineModeFragment();
        // Reuses DownloadsLoader, so the offline screen is filled the same way as openDownloads
        // fills its list.
        DownloadsLoader loader = new DownloadsLoader(offlinemodeFragment, mParentActivity);
        mParentActivity.getDataLoadingManager().loadUpFragment(this, offlinemodeFragment, loader, "FRAGMENT_OFFLINE_MODE", CONTENT_FRAME_ID, null);
    }

    /**
     * Unlike openOfflineModeAndRestartActivity, restarts with the original launch intent. Its
     * action and data, such as a VIEW intent with login parameters, are therefore delivered again.
     */
    public void restartActivity() {
        Intent intent = mParentActivity.getIntent();
        mParentActivity.finish();
        mParentActivity.startActivity(intent);
    }

    public void openPersonDetail(String mPersonId) {
        return;
    }

    public void openTabs() {
        return;
    }

    public void openHelpTab() {
        return;
    }

    /**
     * Refuses and returns false while inactive. Otherwise, any fragment with the same dialog tag
     * is removed in the transaction that show commits, so at most one dialog per tag stays
     * attached.
     */
    public <T extends BaseDialogFragment> boolean openDialog(T dialogFragment) {
        boolean result = true;
        if (!mIsActive) {
            Logger.e(TAG, "openDialog " + dialogFragment.toString() + " can not be done!!! Activity has been paused");
            result = false;
        } else {
            FragmentManager supportFM = mParentActivity.getSupportFragmentManager();
            FragmentTransaction ft = supportFM.beginTransaction();

            Fragment prev = supportFM.findFragmentByTag(dialogFragment.getDialogTag());
            if (prev != null) {
                ft.remove(prev);
            }

            dialogFragment.show(ft, dialogFragment.getDialogTag());
        }
        return result;
    }

    /**
     * Same replace-by-tag logic keyed by getMyTag, but without the active check, so it commits
     * even while the manager is inactive.
     */
    public <T extends NewBaseDialogFragment> void openNewDialog(T dialogFragment) {
        FragmentManager supportFM = mParentActivity.getSupportFragmentManager();
        FragmentTransaction ft = supportFM.beginTransaction();

        Fragment prev = supportFM.findFragmentByTag(dialogFragment.getMyTag());
        if (prev != null) {
            ft.remove(prev);
        }

        dialogFragment.show(ft, dialogFragment.getMyTag());
    }

    /**
     * Clears the persistent SDK session, then restarts MainActivity from a new explicit intent.
     */
    public void restartAppFlowWithActivity() {
        PlayoutSdk.getSrtlInterface().clearPersistentSession(mParentActivity);
        mParentActivity.finish();
        Intent intent = new Intent(mParentActivity, MainActivity.class);
        mParentActivity.startActivity(intent);
    }

    /**
     * Restarts the flow inside the running activity. It dismisses tracked dialogs, empties the
     * back stack, shows the tablet placeholder, clears the session and opens the homepage, whose
     * branch then follows isLoggedIn.
     */
    public void restartAppFlow() {
        Logger.e(TAG, "restartAppFlow");
        clearFragmentsAndOpenDummyBg();
        PlayoutSdk.getSrtlInterface().clearPersistentSession(mParentActivity);
        openHomePage();
    }

    // open/refresh login dialog - sign-in fragment
    public void openLoginDialog() {
        // Defaults to an empty user id and false for the second flag.
        openLoginDialog("", false);
    }

    // open/refresh login dialog - sign-in fragment
    public void openLoginDialog(String userID, boolean amazonLogin) {
        // Loads the login fragment under the tag "LoginDialog", the tag that
        // isLoginFragmentVisible and isAnyNonSimpleDialogFragmentVisible look for.
        LoginDialogFragment loginFragment = LoginDialogFragment.newInstance(userID, amazonLogin);
        LoginLoader loader = new LoginLoader(loginFragment, mParentActivity);
        mParentActivity.getDataLoadingManager().loadUpFragment(this, loginFragment, loader, "LoginDialog", CONTENT_FRAME_ID, null);
    }

    // open time is up dialog - screentime restriction = open 5 min before
    public void openWatchTimeIsUpIn5MinutesDialog(boolean isTimeRangeRestriction) {
        Logger.d(TAG, " openWatchTimeIsUpIn5MinutesDialog");
        // Shown only when NotificationManager has a current activity. openDialog may still refuse
        // when this manager is inactive, and that result is dropped.
        if (NotificationManager.getCurrentActivity() != null) {
            openDialog(WatchTimeIsUpIn5MinutesDialog.newInstance(isTimeRangeRestriction));
        }
    }

    // open time is up dialog - screentime restriction = open at the end of the lock time
    public void openWatchTimeIsUpDialog(NativePlayerExtendedSRTL player, boolean isThisTablet, boolean isTimeRangeRestriction, boolean checkBeforeVideoStarts) {
        Logger.d(TAG, " openWatchTimeIsUpDialog");
        if (NotificationManager.getCurrentActivity() != null) {
            openDialog(WatchTimeIsUpDialog.newInstance(player, isThisTablet, isTimeRangeRestriction, checkBeforeVideoStarts));
        }
        else {
            Logger.e(TAG, " openWatchTimeIsUpDialog - NotificationManager.getCurrentActivity() is null!!!");
        }
    }

    /**
     * Does nothing while the activity is finishing. On tablets, DummyBgFragment goes into the
     * fullscreen frame only if none exists, so repeated calls keep a single placeholder; phones
     * only get the clearing.
     */
    public void clearFragmentsAndOpenDummyBg() {
        Logger.d(TAG, "clearFragmentsAndOpenDummyBg dismiss");
        if (!mParentActivity.isFinishing()) {
            clearFragments();
            FragmentManager fm = mParentActivity.getSupportFragmentManager();
            if (isOnTablet()) {
                FragmentTransaction ft = fm.beginTransaction();
                String tag = "DummyBgFragment";
                Fragment fragment = new DummyBgFragment();
                if (fm.findFragmentByTag(tag) == null) {
                    ft.add(FULLSCREEN_FRAME_ID, fragment, tag);
                }
                ft.commit();
            }
        }
    }

    /**
     * Dismisses every tracked dialog that still exists and is attached, then pops the whole
     * activity back stack, including the first entry.
     */
    public void clearFragments() {
        Logger.d(TAG, "clearFragments dismiss");
        FragmentManager fm = mParentActivity.getSupportFragmentManager();
        Logger.d(TAG, "clearFragments mDialogList size: " + mDialogList.size());
        for (WeakReference<DialogFragment> weakFrag : mDialogList) {
            DialogFragment df = weakFrag.get();
            if (df != null) {
                Logger.d(toString(), "clearFragments dismiss - " + df);

                // A dialog without a FragmentManager is not attached, so dismiss is skipped for
                // it.
                if (df.getFragmentManager() != null) {
                    df.dismiss();
                }
            }
        }
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Password and PIN reset share PasswordForgotten, told apart by the third argument: true here,
     * false in openPinForgottenDialog.
     */
    public void openPasswordForgottenDialog(String email, boolean openLoginOnClose) {
        NewBaseDialogFragment dialog = PasswordForgotten.newInstance(mParentActivity, email, true, openLoginOnClose);
        openDialogOrFragment(dialog);
    }

    public void openPinForgottenDialog(String email, boolean openLoginOnClose) {
        NewBaseDialogFragment dialog = PasswordForgotten.newInstance(mParentActivity, email, false, openLoginOnClose);
        openDialogOrFragment(dialog);
    }

    public void openPinForgottenDialog(String email, Bundle extras) {
        // Writes the email into the caller's bundle under "email", so extras must be non-null and
        // the caller sees the change.
        extras.putString("email", email);
        openDialog(PinForgottenDialog.newInstance(mParentActivity, extras));
    }

    public void openPinForgottenConfirmDialog(Bundle extras) {
        openDialog(PinForgottenConfirmDialog.newInstance(mParentActivity, extras));
    }

    public void openThankYouDialog(boolean isPasswordForgot, String userID) {
        NewBaseDialogFragment dialog = ThankYouPwResetDialog.newInstance(mParentActivity, isPasswordForgot, userID);
        openDialogOrFragment(dialog);
    }

    // open CheckPIN dialog with listener to report back on successful ReLogin
    public void openCheckPinDialog(boolean skipCheckPinOnDialog, CheckPinDialogFragment.OnCheckPinListener listener) {
        // The listener travels in the argument bundle under "relogin_listener", which requires
        // OnCheckPinListener to be Serializable. The skip flag goes under "skip_check_pin".
        Bundle extras = new Bundle();
        extras.putSerializable("relogin_listener", listener);
        extras.putBoolean("skip_check_pin", skipCheckPinOnDialog);
        openCheckPinDialog(extras);
    }

    public void openCheckPinDialog(Bundle extras) {
        openDialog(CheckPinDialogFragment.newInstance(mParentActivity, extras));
    }

    /**
     * Passes the flag under KEY_OPEN_SUBPROFILE_SEL_DIALOG and loads under the tag
     * "SubProfileSelectionFragment". When switchContent gets that name with an attached instance,
     * it refreshes it instead of committing it again.
     */
    public void openSubProfileSelectionFragment(boolean shouldOpenProdileSelectionDialog) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_OPEN_SUBPROFILE_SEL_DIALOG, shouldOpenProdileSelectionDialog);
        SubProfileSelectionFragment fg = SubProfileSelectionFragment.newInstance(mParentActivity, bundle);
        SubProfileLoader loader = new SubProfileLoader(fg, mParentActivity);
        mParentActivity.getDataLoadingManager().loadUpFragment(this, fg, loader, "SubProfileSelectionFragment", CONTENT_FRAME_ID, null);
    }

    /**
     * Reloads the given fragment instance with a fresh SubProfileLoader, under the same tag as
     * openSubProfileSelectionFragment.
     */
    public void reloadSubProfileSelectionFragment(SubProfileSelectionFragment fg) {
        SubProfileLoader loader = new SubProfileLoader(fg, mParentActivity);
        mParentActivity.getDataLoadingManager().loadUpFragment(this, fg, loader, "SubProfileSelectionFragment", CONTENT_FRAME_ID, null);
    }

    public void openProfileSelectionDialog() {
        openProfileSelectionDialog("");
    }

    public void openProfileSelectionDialog(String pin) {
        openProfileSelectionDialog(pin, null);
    }

    public void openProfileSelectionDialog(DataLoadingManager.onLoadUpCallback callback) {
        openProfileSelectionDialog("", callback);
    }

    /**
     * Wipes the screen first: dialogs, back stack and tablet placeholder. It then hides the
     * notification bar, loads the selection dialog with the given PIN and optional callback, and
     * clears the fixed footer by replacing it with null. Both the inactivity timer and a replayed
     * WAITING_ACTION_OPEN_PROFILES end up here.
     */
    public void openProfileSelectionDialog(String pin, DataLoadingManager.onLoadUpCallback callback) {
        clearFragmentsAndOpenDummyBg();
        mParentActivity.getNotifbar().initHidden();
        ProfileSelectionDialogFragment dialog = ProfileSelectionDialogFragment.newInstance(mParentActivity, new Bundle(), pin);
        ProfileLoader loader = new ProfileLoader(dialog, mParentActivity);
        mParentActivity.getDataLoadingManager().loadUpDialogOrFragment(this, dialog, loader, callback);

        ViewGroup fixedFooter = (ViewGroup) mParentActivity.findViewById(R.id.fixed_footer_container);
        Footer.replaceFooterView(mParentActivity, null, fixedFooter);
    }

    public void openProfileImageSelectionDialog(ProfileImageSelectionDialogFragment.OnProfileImageChangeListener callbackImageChange, int selectedIndex) {
        // The change listener travels serialized in the arguments, together with the currently
        // selected image index.
        Bundle args = new Bundle();
        args.putSerializable("profile_image_change", callbackImageChange);
        args.putInt("profile_image_index", selectedIndex);
        ProfileImageSelectionDialogFragment dialog = ProfileImageSelectionDialogFragment.newInstance();
        dialog.setArguments(args);
        openProfileImageSelectionDialogOrFragment(dialog);
    }

    public void popBackStack() {
        mParentActivity.getSupportFragmentManager().popBackStack();
    }

    public boolean isOnTablet() {
        return mParentActivity.isThisTablet();
    }

    // tablet: shown as dialog, phone: added over the main content
    public boolean openProfileImageSelectionDialogOrFragment(NewBaseDialogFragment dialogFragment) {
        // Tablets show a dialog. Phones add the fragment on top of the content frame, without
        // replacing its content and without a back-stack entry.
        boolean result = true;
        if (!mIsActive) {
            Logger.e(TAG, "openDialogOrFragmentNew - manager not active");
            result = false;
        } else {
            FragmentManager fm = mParentActivity.getSupportFragmentManager();
            if (isOnTablet()) {
                dialogFragment.show(fm, dialogFragment.getMyTag());
            } else {
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.main_layout_content, dialogFragment, dialogFragment.getMyTag());
                ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                ft.commit();
            }
        }
        return result;
    }

    public boolean openDialogOrFragment(NewBaseDialogFragment dialogFragment) {
        // Tablets show a dialog unless forcedToOpenAsFragment is set. Phones, and forced cases,
        // replace the content frame with a back-stack entry named after the class.
        boolean result = true;
        if (!mIsActive) {
            Logger.e(TAG, "openDialogOrFragment - manager not active");
            result = false;
        } else {
            FragmentManager fm = mParentActivity.getSupportFragmentManager();
            if (isOnTablet() && !dialogFragment.forcedToOpenAsFragment()) {
                dialogFragment.show(fm, dialogFragment.getMyTag());
            } else {
                switchMainContent(dialogFragment, dialogFragment.getMyTag(), true);
            }
        }
        return result;
    }

    public void openDialog(NewBaseDialogFragment dialogFragment) {
        // Shows directly, with no active check and no removal of an earlier dialog under the same
        // tag.
        FragmentManager fm = mParentActivity.getSupportFragmentManager();
        dialogFragment.show(fm, dialogFragment.getMyTag());
    }

    //(TABLET=DIALOG, PHONE=FULL SCREEN FRAGMENT)
    public void openMyAccountDialog() {
        // Goes through loadUpDialogOrFragment without a load-up callback, as does
        // openMyDevicesDialog.
        MyAccountFragment dialog = MyAccountFragment.newInstance(mParentActivity);
        MyAccountLoader loader = new MyAccountLoader(dialog, mParentActivity);
        mParentActivity.getDataLoadingManager().loadUpDialogOrFragment(this, dialog, loader, null);
    }

    //(TABLET=DIALOG, PHONE=FULL SCREEN FRAGMENT)
    public void openMyDevicesDialog() {
        MyDevicesFragment dialog = MyDevicesFragment.newInstance(mParentActivity);
        MyDevicesLoader loader = new MyDevicesLoader(dialog, mParentActivity);
        mParentActivity.getDataLoadingManager().loadUpDialogOrFragment(this, dialog, loader, null);
    }


    public void openDownloadInfoDialog(GetAssetDetailsData data, AssetDetailFragment.ResultCallback resCall) {
        // The loader is built from asset details the caller already fetched, not from the
        // activity.
        DownloadDialogFragment dialog = DownloadDialogFragment.newInstance(mParentActivity, resCall);
        DownloadInfoLoader loader = new DownloadInfoLoader(dialog, data);
        mParentActivity.getDataLoadingManager().loadUpDialogOrFragment(this, dialog, loader, null);
    }

    public void openWatchlistDialog(GetAssetDetailsData data, int type) {
        WatchlistDialogFragment dialog = WatchlistDialogFragment.newInstance(mParentActivity, type);
        WatchlistsLoader loader = new WatchlistsLoader(dialog, mParentActivity, data, type);
        mParentActivity.getDataLoadingManager().loadUpDialogOrFragment(this, dialog, loader, null);
    }

    public void openParentalDialog(Object object, BaseDialogFragment.ReturnListener listener) {
    }

    public void openPickDialog(Bundle arguments) {
    }

    public void openRateDialog(Bundle arguments) {
    }

    public void openRegisterDialog() {
    }


    public void openBigPosterDialog(IconItem icon) {
    }

    public void openBigPosterDialog(ArrayList<IconItem> icons) {
        openBigPosterDialog(icons, 0);
    }

    public void openBigPosterDialog(ArrayList<IconItem> icons, int selected) {
    }


    public void openShareDialog(Bundle bundle) {
    }


    public void openParentalControlDialog(Bundle aBundle) {
    }

    public void openProgressDialog(WaitingDialogFragment.WaitingDialogOnCancelListener waitingDialogOnCancelListener) {
        Log.d(this.toString(), "openProgressDialog");
        // Any dialog under "progresstag" is removed in the transaction that shows the new one, so
        // only one progress dialog exists. Exceptions are printed and swallowed, so the caller is
        // not told of a failed show.
        try {
            FragmentManager manager = mParentActivity.getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            Fragment prev = manager.findFragmentByTag("progresstag");
            if (prev != null) {
                ft.remove(prev);
            }
            WaitingDialogFragment df = new WaitingDialogFragment();
            df.setOnCancelListener(waitingDialogOnCancelListener);
            df.show(ft, "progresstag");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void closeProgressDialog() {
        Log.d(this.toString(), "closeProgressDialog");
        // Removes the dialog by tag if present, and does nothing when it is missing. Failures are
        // printed and swallowed, as in openProgressDialog.
        try {
            FragmentManager manager = mParentActivity.getSupportFragmentManager();
            Fragment prev = manager.findFragmentByTag("progresstag");
            if (prev != null) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.remove(prev);
                ft.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Facebook requests without a params bundle are logged and dropped before any task starts.
     * Every other request runs on the thread-pool executor, so it can run in parallel with other
     * AsyncTasks.
     */
    @SuppressLint("NewApi")
    public static void openSocialPopup(MainActivity caller, int mType, String mAssetId, Bundle params) {
        SocialWorkerTask mw = new SocialWorkerTask(caller, mType, mAssetId);
        //Params as bundle is required for Facebook only
        if (mType == SOCIAL_FACEBOOK && params == null) {
            Logger.e(TAG, "Facebook must have params set");
        } else {
            mw.setParams(params);
            mw.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    public static void openSocialPopup(MainActivity caller, int mType, String mAssetId) {
        openSocialPopup(caller, mType, mAssetId, null);
    }

    /**
     * Fetches the share URL off the main thread, between showing and closing the shared progress
     * dialog, then acts on it by service type. taskCaller is set to null afterwards so the
     * finished task no longer holds the activity.
     */
    private static class SocialWorkerTask extends AsyncTask<Void, Void, String> implements DialogInterface.OnCancelListener {

        private MainActivity taskCaller;
        private final int taskServiceType;
        private final String taskAssetId;
        private Bundle taskParams;

        public SocialWorkerTask(MainActivity caller, int mType, String mAssetId) {
            taskCaller = caller;
            taskServiceType = mType;
            taskAssetId = mAssetId;
        }

        public void setParams(Bundle params) {
            taskParams = params;
        }

        @Override
        protected void onPreExecute() {
            // Passes no cancel listener, so the progress dialog is not wired to this task's
            // onCancel.
            taskCaller.getNavigationManager().openProgressDialog(null);
        }

        @Override
        protected String doInBackground(Void... params) {
            String socialUrl = null;
            try {
                // Network and internal SDK errors are printed and turn into a null result, which
                // onPostExecute treats like an empty URL.
                socialUrl = PlayoutSdk.getSrtlInterface().getSocialUrl(taskCaller, taskAssetId);
            } catch (NetworkError e) {
                e.printStackTrace();
            } catch (InternThrowError e) {
                e.printStackTrace();
            }
            return socialUrl;
        }

        @Override
        protected void onPostExecute(String result) {
            taskCaller.getNavigationManager().closeProgressDialog();

            // Null or empty results skip all sharing; the progress dialog has already been closed
            // above.
            if (result != null && !result.equals("")) {
                switch (taskServiceType) {
                    case SOCIAL_FACEBOOK:
                        // For Facebook, the URL is stored under "link" in the caller-provided
                        // bundle, so that bundle changes in place.
                        if (taskParams != null) {
                            taskParams.putString("link", result);
                        } else {
                            Logger.e(TAG, "Params missing");
                            taskCaller = null;
                            return;
                        }
                        break;
                    case SOCIAL_TWITTER:
                        break;
                    case SOCIAL_GPLUS:
                        // Builds a text/plain share aimed at one package. If no activity handles
                        // it, startActivity throws ActivityNotFoundException and a toast is shown
                        // instead.
                        Intent shareIntent = ShareCompat.IntentBuilder.from(taskCaller)
                                .setType("text/plain")
                                .setText(result)
                                .getIntent()
                                .setPackage("com.google.android.apps.plus");

                        try {
                            taskCaller.startActivity(shareIntent);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(taskCaller, R.string.social_install_google_plus, Toast.LENGTH_LONG).show();
                        }
                        break;
                    case SOCIAL_EMAIL:
                        break;
                    case SOCIAL_CLIPBOARD:
                        // Copies the URL as plain text with the label "Url".
                        ClipboardManager clipboard = (ClipboardManager) taskCaller.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Url", result);
                        clipboard.setPrimaryClip(clip);
                        break;
                }
            }
            taskCaller = null;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // cancel(true) also interrupts doInBackground if it is running; then the activity
            // reference is dropped.
            cancel(true);
            taskCaller = null;
        }
    }

    /**
     * The owning activity, set once in the constructor. The navigation methods use it to reach its
     * FragmentManager, its views and its DataLoadingManager.
     */
    final MainActivity mParentActivity;

    /**
     * @return the mServiceCategories
     */
    public LinkedHashMap<Integer, ServiceItem> getServiceCategories() {
        return mServiceCategories;
    }

    /**
     * @param serviceCategories the mServiceCategories to set
     */
    public void setServiceCategories(
            LinkedHashMap<Integer, ServiceItem> serviceCategories) {
        // Supplies the map that getSCItemForId reads. It is separate from the SDK's own
        // categories, which the static SCID helpers use.
        mServiceCategories = serviceCategories;
    }


    /**
     * Replaces the search frame with a new preview under the tag "SearchPreviewFragment", which
     * the touch listener and hideSearchPreviewResults look up. There is no active check here.
     */
    public void showSearchPreviewResults(ArrayList<SearchItem> result, String queryText) {
        Logger.log(TAG, "showSearchResults to SearchPreviewFragment");
        FragmentManager fMan = mParentActivity.getSupportFragmentManager();
        Fragment fragment = SearchPreviewFragment.newInstance(result, queryText);
        FragmentTransaction ft = fMan.beginTransaction();
        ft.replace(R.id.search_layout_content, fragment, "SearchPreviewFragment");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    public void hideSearchPreviewResults() {
        // Deferred while inactive without a duplicate check. Otherwise it removes the preview by
        // tag, committing even when none is present.
        if (!mIsActive) {
            addWaitingAction(WAITING_ACTION_HIDE_SEARCH_PREVIEW);
        } else {

            Logger.log(TAG, "showSearchResults to SearchPreviewFragment");
            FragmentManager fMan = mParentActivity.getSupportFragmentManager();

            FragmentTransaction ft = fMan.beginTransaction();
            Fragment testSingleFragment = fMan.findFragmentByTag("SearchPreviewFragment");
            if (testSingleFragment != null) {
                ft.remove(testSingleFragment);
            }
            ft.commit();
        }
    }

    /**
     * OnBackStackChangedListener that logs the fragments
     * and every entry of the backStack
     */
    private class BackStack implements FragmentManager.OnBackStackChangedListener {
        /**
         * The manager whose changes this listener logs. It is fixed at construction, so each child
         * manager needs its own instance, which setChildFragmentManager creates.
         */
        FragmentManager mFragmentManager;

        public BackStack(FragmentManager fm) {
            mFragmentManager = fm;
        }

        @Override
        public void onBackStackChanged() {
            if (mFragmentManager != null) {
                List<Fragment> fragments = mFragmentManager.getFragments();
                if (fragments != null) {
                    Logger.d("LISTENER", "number of fragments: " + fragments.size());
                    for (Fragment fragment : fragments) {
                        if (fragment != null) {
                            Logger.log(TAG, fragment.toString());
                        }
                    }
                }
                Logger.d("LISTENER", "backstack changed");
                printBackStack(mFragmentManager);
            }
        }
    }
}
