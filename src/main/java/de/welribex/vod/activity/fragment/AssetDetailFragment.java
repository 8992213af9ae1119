/*
 * Shows the detail page of one asset from the loader's GetAssetDetailsData and hosts an inline
 * player for it. onAttach fetches the download manager and registers the back-key handler.
 * onCreateView binds the views, hides parts by user type and registers the download callback.
 * onDataUpdated then fills texts and images and wires playback, favorites and the download button.
 * A poster click plays online through TokenManager, whose mTokenCallback calls openPlayerPreview,
 * or offline through playOffline, handleFirstRunAndShortenLicense and playOfflineNow.
 * mLastPosition carries the resume point across player restarts and chapter clicks, and the static
 * sScrollContainerStateMap keeps each show's expanded or collapsed panel across instances.
 */
package de.welribex.vod.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.error.NetworkError;
import com.siemens.components.tools.general.Logger;
import com.siemens.components_srtl.tools.bitmapmanager.BitmapManager;
import com.siemens.playoutsdk.GenericInterface;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.SrtlInterface;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.assets.AssetInstanceItem;
import com.siemens.playoutsdk.datamodel.assets.AssetItem;
import com.siemens.playoutsdk.datamodel.contentband.Tile;
import com.siemens.playoutsdk.datamodel.vod.SeasonItem;
import com.siemens.playoutsdk.datamodel.vod.VideoItem;
import com.siemens.playoutsdk.datamodel.xml.AudioChapters;
import com.siemens.playoutsdk.datamodel.xml.GetAssetDetailsData;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
import com.siemens.playoutsdk.datamodel.xml.Playlist;
import com.siemens.playoutsdk.player.WidevineDRMValues;

import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.dialogs.SimpleDialogFragment;
import de.welribex.vod.activity.topbar.DrawerHelper;
import de.welribex.vod.activity.topbar.TopbarHelper;
import de.welribex.vod.datamodel.TileSrtl;
import de.welribex.vod.player.NativePlayerExtendedSRTL;
import de.welribex.vod.tools.general.ErrMessageHandler;
import de.welribex.vod.tools.general.ProgressDialogAsyncTask;
import de.welribex.vod.tools.loaders.AssetDetailLoader;
import de.welribex.vod.tools.loaders.AssetDetailOfflineLoader;
import de.welribex.vod.tools.loaders.DownloadsLoader;
import de.welribex.vod.tools.loaders.WatchlistsLoader;
import de.welribex.vod.tools.managers.NotificationManager;
import de.welribex.vod.tools.managers.SrtlVideoDownloadManager;
import de.welribex.vod.tools.managers.TokenManager;
import de.welribex.vod.tools.managers.WatchTimeManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import siemens.wvlib.NativePlayer;
import siemens.wvlib.NativePlayerGuiIDs;
import siemens.wvlib.UniPlayerInitData;
import siemens.wvlib.WidevineDrm;
import siemens.wvlib.download.VideoDownloadManager;

/**
 * This fragment is being reloaded by data changes.
 */
public class AssetDetailFragment extends BaseFragment implements OnClickListener, NativePlayerExtendedSRTL.PlayerToFragmentInterface {
	/**
	 * Maps getMyShowId() to whether the phone detail panel is expanded, shared by every instance
	 * for the process lifetime so that a show and its episodes open the same way; the key may be
	 * null when there is no data, which HashMap accepts.
	 */
	private static Map<String, Boolean> sScrollContainerStateMap = new HashMap<String, Boolean>();

	/**
	 * Handed to openDownloadInfoDialog from onClick; notifyDownloading is called back once a
	 * download was started, so the button can switch to its downloading state.
	 */
	public interface ResultCallback {
		public void notifyDownloading();
	}

	public static final String TAG_SHOW_BACKSTACK = "SHOW_BACKSTACK";
	/**
	 * Used as the log tag and also as the fragment tag that onPlayerDestroyed looks up to find the
	 * AssetDetailContainerFragment.
	 */
	public static final String TAG = "AssetDetailFragment";
	/**
	 * Copied from the video item in onDataUpdated; passed to the player as initData.assetName and
	 * shown by toString.
	 */
	private String mAssetName = "";
	private ViewGroup mRoot;
	private ImageView mBanner;
	private ImageView mPoster;
	private ImageView mPosterPlayBtn;

	/**
	 * Saved from the player in onDestroyView so that openPlayerPreview reopens a recreated view
	 * directly in full screen.
	 */
	public boolean mOpenFullscreen = false;
	/**
	 * The inline player, or null when none is open; openPlayerPreview destroys any previous
	 * instance before creating a new one, and onPlayerClose and onDestroyView set it back to null.
	 */
	NativePlayerExtendedSRTL mSRTLPlayerExpandable = null;
	/**
	 * Start position passed to the next player: saved when a player closes, set by chapter clicks
	 * and reset to 0 after closing in online mode, so only offline playback resumes where it
	 * stopped.
	 */
	long mLastPosition = 0;


	private Button mWatchlist;
	private Button mBlacklist;
	private Button mDownload;
	private Button mFavourite;
	private ImageView mSRTLRatingImage;

	private ViewGroup mScrollContainer;
	private TextView mTitle;
	private TextView mHarmless;
	private TextView mHarmlessTitle;
	private TextView mYear;
	private TextView mYearTitle;
	private TextView mLength;
	private TextView mLengthTitle;
	private TextView mPlot;
	private ImageButton mArrowButton;
	private View mPlayerHolder;

	private LinearLayout mWatchlistFrame;
	private LinearLayout mBlacklistFrame;
	private LinearLayout mDownloadFrame;
	private LinearLayout mFavouriteFrame;

	private ViewGroup mButtonContainer;
	private ViewGroup mInfoContainer;


	/**
	 * Chapters from the asset data; may be null, in which case no chapter list is built and
	 * chapter selection does nothing.
	 */
	private AudioChapters mChapters;
	/**
	 * One TextView per chapter, in the same order as the chapter indices, so list position i
	 * selects chapter i.
	 */
	private ArrayList<View> mChapterLayouts;
	private ScrollView mChaptersScroll;

	/**
	 * Taken from SrtlVideoDownloadManager in onAttach; onCreateView and the offline paths rely on
	 * it being set before they run.
	 */
	private VideoDownloadManager mDownloadMan;
	/**
	 * Created once by setupDownloadsCallback, registered in onCreateView and removed in
	 * onDestroyView.
	 */
	private VideoDownloadManager.DownloadsCallback mDownloadsCallback = null;

	/**
	 * Whether the current item is shown as a favorite; it chooses between the add and the delete
	 * task on a click.
	 */
	private boolean isInFavorites;
	/**
	 * Id of the playlist named "Favorites" found in the item's playlists; the delete task removes
	 * the asset from this playlist.
	 */
	String mFavoritesPlId = "";
	/**
	 * Set true when a favorites task starts and cleared at the end of its doInBackground, so
	 * clicks in between are ignored.
	 */
	private boolean isFavoritesBlocked;

	/**
	 * Registered in onAttach and removed in onDetach. Back is always consumed: a full-screen
	 * player gets it first, otherwise the activity's back handling runs; every other key returns
	 * false.
	 */
	FragmentNavigationManager.KeyEventHandler mHandler = new FragmentNavigationManager.KeyEventHandler() {
		@Override
		public boolean handleKeyEventDown(int keyCode, KeyEvent event) {
			Logger.log(TAG, "handleKeyEventDown");
			boolean handled = false;
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if ( mSRTLPlayerExpandable != null && mSRTLPlayerExpandable.isFullScreen() ) {
					mSRTLPlayerExpandable.backKeyPress();
				} else {
					getMainActivity().onBackPressed();
				}
				handled = true;
				break;
			}
			return handled;
		}
	};



	/**
	 * playVideoCallback receives the prepared init data and opens the inline player. callback
	 * closes any player when access failed and, for a pre-school child, also leaves the page; the
	 * returned flag is the ok value passed in.
	 */
	final TokenManager.TokenSuccessListener mTokenCallback = new TokenManager.TokenSuccessListener() {
		@Override
		public void playVideoCallback(UniPlayerInitData initData, int controls) {
			Logger.e(TAG, "playVideoCallback: " + AssetDetailFragment.this);
			openPlayerPreview(initData, controls);
		}

		@Override
		public boolean callback(boolean ok, boolean onlyCheckVideoAccess, ResponseItem errorInfo,
				String errorMessage) {
			Logger.e(TAG, "callback: " + AssetDetailFragment.this);
			if (!ok) {
				onPlayerClose();
				if (FragmentNavigationManager.isCurrentUserPreSchoolChild() && getMainActivity() != null) {
					getMainActivity().onBackPressed();
				}
			}
			return ok;
		}
	};

	/** Defines whether playback should be restarted after the app restores, in case something was
	 * playing earlier. */
	private boolean mPlayingWasInProgress = false;
	/** When on {@link #onPause()} we find that the whole application goes in the background, this
	 * becomes TRUE */
	private boolean mWholeAppGoesBackground = false;

	/**
	 * Chooses the layout by detail type, binds all views and applies per-user visibility before
	 * alignButtons counts the visible buttons. The download manager from onAttach must already
	 * exist, because the offline check and the callback registration use it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.e(TAG, "onCreateView: " + this);
		// Detail type 9 gets the audio layout; on phones its holder background depends on whether
		// the user is a parent or a child.
		if (getDetailType() == 9) {
			this.mRoot = (ViewGroup)inflater.inflate(R.layout.fragment_asset_detail_audio, container, false);
			View v = mRoot.findViewById(R.id.asset_detail_video_holder);
			if (v != null && !getMainActivity().isThisTablet()) {
				if (FragmentNavigationManager.isCurrentUserParent()) {
					v.setBackgroundColor(getResources().getColor(R.color.libsrtl_audiobook_back_parent));
				} else {
					v.setBackgroundColor(getResources().getColor(R.color.libsrtl_audiobook_back_child));
				}
			}
		} else {
			this.mRoot = (ViewGroup)inflater.inflate(R.layout.fragment_asset_detail, container, false);
		}
		this.mBanner = (ImageView)this.mRoot.findViewById(R.id.asset_detail_banner);
		if (this.mBanner != null) { // on phone there is no banner
			final ViewGroup.LayoutParams lp = this.mRoot.getLayoutParams();
			final int currentWidth = BitmapManager.getScreenWidth(this.getActivity(),
				this.getMainActivity().isThisTablet());
			final float bannerWidth = this.getResources().getDimension(R.dimen.banner_width);
			final float bannerHeight = this.getResources().getDimension(R.dimen.asset_detail_banner_height);
			// Scales the banner height to the screen width keeping the dimension ratio: e.g.
			// banner dimensions 1000 by 300 on a 1280 wide screen give 300 / 1000 * 1280 = 384
			// pixels.
			lp.height = (int)(bannerHeight / bannerWidth * currentWidth);
			this.mRoot.setLayoutParams(lp);
		}

		this.mPoster = (ImageView)this.mRoot.findViewById(R.id.asset_detail_video_holder_img);
		this.mPosterPlayBtn = (ImageView)this.mRoot.findViewById(R.id.asset_detail_video_holder_img_play);
		this.mPlayerHolder = this.mRoot.findViewById(R.id.asset_detail_video_holder_player);
		this.mChaptersScroll = (ScrollView)this.mRoot.findViewById(R.id.chapter_scroll);
		this.mInfoContainer = (ViewGroup)this.mRoot.findViewById(R.id.asset_detail_info_container);

		// Pre-school children see neither the info container nor the big play button.
		if (FragmentNavigationManager.isCurrentUserPreSchoolChild()) {
			this.mInfoContainer.setVisibility(View.GONE);
			if (this.mPosterPlayBtn != null) { // on Phone there is no big Play button
				this.mPosterPlayBtn.setVisibility(View.GONE);
			}
		}

		// In offline mode an item whose file is not on the device cannot be played, so its play
		// button is hidden.
		if (this.getLoader() != null && this.getLoader().isOfflineMode()) {
			GetAssetDetailsData data = this.getData();
			if (data != null) {
				VideoItem videoItem = data.getVideoItem();
				if (videoItem != null) {
					File f = this.mDownloadMan.getDownloadedFile(videoItem.getId());
					if (f == null) {
						if (this.mPosterPlayBtn != null) {
							this.mPosterPlayBtn.setVisibility(View.GONE);
						}
					}
				}
			}
		}

		this.mButtonContainer = (ViewGroup)this.mRoot.findViewById(R.id.asset_detail_button_container);
		this.mWatchlist = (Button)this.mRoot.findViewById(R.id.asset_detail_watchlist_btn);
		// Watchlist and blacklist listeners are set here; the download listener is only attached
		// in setupDownloadButton when the button is shown, and favorites get their own listener in
		// setupFavorites.
		this.mWatchlist.setOnClickListener(this);
		this.mBlacklist = (Button)this.mRoot.findViewById(R.id.asset_detail_blacklist_btn);
		this.mBlacklist.setOnClickListener(this);
		this.mDownload = (Button)this.mRoot.findViewById(R.id.asset_detail_download_btn);
		this.mFavourite = (Button)this.mRoot.findViewById(R.id.asset_detail_favourite_btn);
		this.mWatchlistFrame = (LinearLayout)this.mRoot.findViewById(R.id.asset_detail_watchlist_frame);
		this.mBlacklistFrame = (LinearLayout)this.mRoot.findViewById(R.id.asset_detail_blacklist_frame);
		this.mDownloadFrame = (LinearLayout)this.mRoot.findViewById(R.id.asset_detail_download_frame);
		this.mFavouriteFrame = (LinearLayout)this.mRoot.findViewById(R.id.asset_detail_favourite_frame);

		this.mTitle = (TextView)this.mRoot.findViewById(R.id.asset_detail_title);
		this.mHarmlessTitle = (TextView)this.mRoot.findViewById(R.id.asset_detail_harmless_from_title);
		this.mHarmless = (TextView)this.mRoot.findViewById(R.id.asset_detail_harmless_from);
		this.mYearTitle = (TextView)this.mRoot.findViewById(R.id.asset_detail_production_year_title);
		this.mYear = (TextView)this.mRoot.findViewById(R.id.asset_detail_production_year);
		this.mLengthTitle = (TextView)this.mRoot.findViewById(R.id.asset_detail_length_info);
		this.mLength = (TextView)this.mRoot.findViewById(R.id.asset_detail_length);
		this.mPlot = (TextView)this.mRoot.findViewById(R.id.asset_detail_plot_text);

		this.mArrowButton = (ImageButton)this.mRoot.findViewById(R.id.asset_detail_arrow_button);
		if (this.mArrowButton != null) {
			// on tablet there is no such button
			this.mArrowButton.setOnClickListener(this);
		}
		this.mScrollContainer = (ViewGroup)this.mRoot.findViewById(R.id.asset_detail_detail_container);

		// School children lose the watchlist and blacklist buttons, and on phones their texts are
		// drawn white.
		if (FragmentNavigationManager.isCurrentUserSchoolChild()) {
			this.mWatchlistFrame.setVisibility(View.GONE);
			this.mBlacklistFrame.setVisibility(View.GONE);
			if (!getMainActivity().isThisTablet()) {
				final int whiteColor = getResources().getColor(R.color.libsrtl_primary_color_white);
				this.mTitle.setTextColor(whiteColor);
				final TextView tmpTV = (TextView)this.mRoot.findViewById(R.id.asset_detail_recommended_for_title);
				tmpTV.setTextColor(whiteColor);
				this.mHarmlessTitle.setTextColor(whiteColor);
				this.mYearTitle.setTextColor(whiteColor);
				this.mLengthTitle.setTextColor(whiteColor);
				this.mPlot.setTextColor(whiteColor);
			}
		}

		// Favorites are hidden for parents; setupFavorites shows them only for school children.
		if (FragmentNavigationManager.isCurrentUserParent()) {
			this.mFavouriteFrame.setVisibility(View.GONE);
		}

		this.mSRTLRatingImage = (ImageView)this.mRoot.findViewById(R.id.asset_detail_age_filter);

		// Order matters: button alignment runs after all visibility decisions above, and the
		// callback must exist before it is registered with the manager.
		alignButtons();
		setupDownloadsCallback();
		mDownloadMan.addCallbackListener(mDownloadsCallback);
		// Restores the remembered expanded or collapsed state of the phone detail panel.
		setDetailVisibility();

		return this.mRoot;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onPause() {
		// Any position above zero counts as playback in progress; the flag must be read before
		// onPlayerClose below clears the player.
		if ( this.mSRTLPlayerExpandable != null && this.mSRTLPlayerExpandable.getCurrentPosition() > 0 ) {
			this.mPlayingWasInProgress = true;
		} else {
			this.mPlayingWasInProgress = false;
		}

		// An inactive navigation manager means the whole app is leaving the foreground, not just
		// this page.
		if ( this.getNavigationManager() != null && this.getNavigationManager().isActive() ) {
			this.mWholeAppGoesBackground = false;
		} else {
			this.mWholeAppGoesBackground = true;
		}
		// only audiobooks keep playing in background.
		if ( this.getDetailType() != 9 && this.mPlayingWasInProgress ) {
			// Closing stores the position in mLastPosition and frees the player; detail type 9 is
			// left playing.
			this.onPlayerClose();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts playback only when it was interrupted by the app going to the background; the
		// synthetic click runs the setupPlayback listener, so offline items resume at the saved
		// position while online items start again from 0.
		if ( this.mPlayingWasInProgress && this.mWholeAppGoesBackground ) {
			if ( this.getDetailType() != 9 ) {
				if ( this.mPosterPlayBtn != null ) {
					this.mPosterPlayBtn.performClick();
				}
			}
		}
	}

	/**
	 * Phone only: counts the visible frames among download, watchlist, blacklist and favourite.
	 * One visible frame fills the row, two are wrapped with a right margin, three always lay out
	 * the download, watchlist and blacklist frames as left, centre and right, and zero or four
	 * leave the parameters as they are.
	 */
	private void alignButtons() {
		if ( !this.getMainActivity().isThisTablet() ) {
			int c = 0;
			if ( this.mDownloadFrame.getVisibility() != View.GONE ) {
				c++;
			}

			if ( this.mWatchlistFrame.getVisibility() != View.GONE ) {
				c++;
			}

			if ( this.mBlacklistFrame.getVisibility() != View.GONE ) {
				c++;
			}

			if ( this.mFavouriteFrame.getVisibility() != View.GONE ) {
				c++;
			}

			if ( c == 0 ) { return; }

			if ( c == 1 ) {
				if ( this.mDownloadFrame.getVisibility() != View.GONE ) {
					this.setFor1Button(this.mDownloadFrame, Gravity.LEFT);
				}

				if ( this.mBlacklistFrame.getVisibility() != View.GONE ) {
					this.setFor1Button(this.mBlacklistFrame, Gravity.LEFT);
				}

				if ( this.mWatchlistFrame.getVisibility() != View.GONE ) {
					this.setFor1Button(this.mWatchlistFrame, Gravity.LEFT);
				}

				if ( this.mFavouriteFrame.getVisibility() != View.GONE ) {
					this.setFor1Button(this.mFavouriteFrame, Gravity.LEFT);
				}
			} else if ( c == 2 ) {
				if ( this.mDownloadFrame.getVisibility() != View.GONE ) {
					this.setFor2Buttons(this.mDownloadFrame, Gravity.LEFT);
				}

				if ( this.mBlacklistFrame.getVisibility() != View.GONE ) {
					this.setFor2Buttons(this.mBlacklistFrame, Gravity.LEFT);
				}

				if ( this.mWatchlistFrame.getVisibility() != View.GONE ) {
					this.setFor2Buttons(this.mWatchlistFrame, Gravity.LEFT);
				}

				if ( this.mFavouriteFrame.getVisibility() != View.GONE ) {
					this.setFor2Buttons(this.mFavouriteFrame, Gravity.LEFT);
				}
			} else if ( c == 3 ) {
				this.setFor3Buttons(this.mDownloadFrame, Gravity.LEFT);
				this.setFor1Button(this.mWatchlistFrame, Gravity.CENTER_HORIZONTAL);
				this.setFor3Buttons(this.mBlacklistFrame, Gravity.RIGHT);
			}
		}
	}

	/**
	 * Makes the frame take all free width with weight 1 and no margin, then aligns its content by
	 * the given gravity.
	 */
	private void setFor1Button(LinearLayout ll, int gravity) {
		final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)ll.getLayoutParams();
		lp.weight = 1.0f;
		lp.width = 0;
		lp.rightMargin = 0;
		ll.setLayoutParams(lp);
		ll.setGravity(gravity);
	}

	/**
	 * Wraps the frame to its content and adds the right margin from dimensions, rounded to whole
	 * pixels, to space two buttons apart.
	 */
	private void setFor2Buttons(LinearLayout ll, int gravity) {
		final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)ll.getLayoutParams();
		lp.weight = 0.0f;
		lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		lp.rightMargin = Math
			.round(this.getResources().getDimension(R.dimen.asset_detail_button_right_margin));
		ll.setLayoutParams(lp);
		ll.setGravity(gravity);
	}

	/**
	 * Wraps the frame to its content with no margin; used for the outer frames of the three-button
	 * row.
	 */
	private void setFor3Buttons(LinearLayout ll, int gravity) {
		final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)ll.getLayoutParams();
		lp.weight = 0.0f;
		lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		lp.rightMargin = 0;
		ll.setLayoutParams(lp);
		ll.setGravity(gravity);
	}

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public AssetDetailFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Gets the shared download manager before onCreateView needs it and hooks the back-key handler
	 * into the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach .. " + this);
		this.mDownloadMan = SrtlVideoDownloadManager.getInstance(this.getActivity());
		this.getMainActivity().registerKeyHandler(this.mHandler);
	}

	@Override
	public void onDetach() {
		this.getMainActivity().unregisterKeyHandler(this.mHandler);
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		Logger.e(TAG, "onDestroy: " + this);
		super.onDestroy();
	}

	/**
	 * Saves the player's full-screen state and position for a possible recreation, then frees the
	 * player; online mode drops the position again. It undoes what openPlayerPreview and
	 * onDataUpdated set up: the inactivity handler, the player background colour and the download
	 * callback.
	 */
	@Override
	public void onDestroyView() {
		Logger.e(TAG, "onDestroyView: " + this);
		if ( this.mSRTLPlayerExpandable != null ) {
			this.mOpenFullscreen = this.mSRTLPlayerExpandable.isFullScreen();
			this.mLastPosition = this.mSRTLPlayerExpandable.getCurrentPosition();
			this.mSRTLPlayerExpandable.onDestroy();
			if (!this.getLoader().isOfflineMode()) {
				this.mLastPosition = 0L;
			}
			this.getNavigationManager().resumeInactivityHandler();
		}
		this.mSRTLPlayerExpandable = null;
		// Color 0 is fully transparent and clears the player background set for pre-school
		// children in onDataUpdated.
		this.getActivity().findViewById(R.id.player_inflate_layout).setBackgroundColor(0);
		this.mDownloadMan.removeCallbackListener(this.mDownloadsCallback);
		super.onDestroyView();
	}

	/**
	 * Fills the page from fresh data; returns early when the fragment is detached, since views and
	 * resources would be unavailable.
	 */
	@Override
	public void onDataUpdated() {
		Logger.log(TAG, "onDataUpdated " + this);
		if ( this.getActivity() == null ) { return; }
		VideoItem videoItem = this.getVideoItem();
		// Movies, episodes and audiobooks get playback; every other type loses the play button.
		if ( this.getData().getTypeInt() == GenericInterface.VOD_MOVIE
			|| this.getData().getTypeInt() == GenericInterface.VOD_SHOW_EPISODE
			|| this.getData().getTypeInt() == GenericInterface.AUDIOBOOK ) {
			this.setupPlayback(this.getVideoItem());
			// Pre-school children start playback immediately if their watch-time budget allows;
			// otherwise the page is popped from the back stack.
			if ( FragmentNavigationManager.isCurrentUserPreSchoolChild() ) {
				this.getActivity().findViewById(R.id.player_inflate_layout)
					.setBackgroundColor(this.getResources().getColor(R.color.libsrtl_player_background));
				if (WatchTimeManager.getInstance(getMainActivity(), null).isAbleToWatchVideo()) {
					TokenManager.startPlayerInPreview((MainActivity)this.getActivity(), this.getVideoItem(),
						this.getDetailType(), this.mTokenCallback, this.mLastPosition);
				} else {
					this.getNavigationManager().popBackStack();
				}
			}
		} else {
			if ( this.mPosterPlayBtn != null ) {
				// no playback for this asset type
				this.mPosterPlayBtn.setVisibility(View.GONE);
			}
		}

		// Shows and seasons display a banner; on layouts without a banner view the banner goes
		// into the poster, and a missing banner picture falls back to a fixed drawable.
		if ( this.getData().getTypeInt() == GenericInterface.VOD_SHOW
			|| this.getData().getTypeInt() == GenericInterface.VOD_SHOW_SEASON ) {
			if ( this.mBanner == null ) {
				// no banner view - load the banner into the poster
				BitmapManager.getInstance().asyncLoadToImageViewFormat(videoItem.getBannerPicture(),
					this.mPoster, R.drawable.banner_format);
			} else {
				if ( videoItem.getBannerPicture() == null ) {
					this.mBanner.setImageResource(R.drawable.test_background_asset);
				} else {
					BitmapManager.getInstance().asyncLoadToImageView(videoItem.getBannerPicture(),
						this.mBanner, true);
				}
			}
		} else {
			// Other types show the thumbnail in the poster, with the audio format for detail type
			// 9.
			if (getDetailType() == 9) {
				BitmapManager.getInstance().asyncLoadToImageViewFormat(videoItem.getThumbPicture(),
					this.mPoster, R.drawable.audiobook_format);
			} else {
				BitmapManager.getInstance().asyncLoadToImageViewFormat(videoItem.getThumbPicture(),
					this.mPoster, R.drawable.poster_format);
			}
		}

		this.mTitle.setText(videoItem.getName());
		this.mAssetName = videoItem.getName();

		this.mChapters = this.getData().getAudioChapters();
		this.generateChapterItems();


		this.setupSRTLRating(videoItem);

		this.showOrHideRsts(this.mHarmless, videoItem.getFsk(), this.mHarmlessTitle);
		// Keeps only the first four characters of the date, e.g. "2012-05-03" becomes "2012";
		// values of four characters or fewer stay unchanged.
		String year = videoItem.getDate();
		if ( year != null && year.length() > 4 ) {
			year = year.substring(0, 4);
		}
		this.showOrHideRsts(this.mYear, year, this.mYearTitle);
		// Appends the unit string to a non-empty length, e.g. "95" plus the unit; an empty or null
		// length hides both the value and its title.
		String movieLen = videoItem.getLength();
		if ( movieLen != null && !movieLen.isEmpty() ) {
			this.showOrHideRsts(this.mLength, videoItem.getLength() + " "
				+ this.getResources().getString(R.string._012b_DTL), this.mLengthTitle);
		} else {
			this.showOrHideRsts(this.mLength, "", this.mLengthTitle);
		}
		this.mPlot.setText(videoItem.getDescription());

		// Hides the download frame when the item forbids downloads; setupDownloadButton may show
		// it again later in online mode.
		if ( !videoItem.isDownloadAllowed() ) {
			this.mDownloadFrame.setVisibility(View.GONE);
		}
		// Offline pages hide the entire button row; online pages set up favorites and the download
		// button.
		if ( this.getLoader().isOfflineMode() ) {
			this.mButtonContainer.setVisibility(View.GONE);
		} else {
			this.onlineStuff();
		}
		this.alignButtons();
	}

	/**
	 * Favorites first, then the callback, then the button, which reads the download manager's
	 * state.
	 */
	private void onlineStuff() {
		this.setupFavorites();
		this.setupDownloadsCallback();
		this.setupDownloadButton();
	}

	/**
	 * Shows a non-empty value, otherwise hides both the value and its label; it never makes them
	 * visible again.
	 */
	private void showOrHideRsts(TextView text, String string, TextView title) {
		if ( string != null && !string.isEmpty() ) {
			text.setText(string);
		} else {
			text.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the download listener only once, so repeated calls from onCreateView and onlineStuff
	 * reuse the same instance and removal in onDestroyView matches it. Each handler first checks
	 * that the fragment is attached and has data.
	 */
	private void setupDownloadsCallback() {
		if ( this.mDownloadsCallback == null ) {
			this.mDownloadsCallback = new VideoDownloadManager.DownloadsCallback() {
				@Override
				public void onDownloadProgressUpdate(String dataID, int percentage) {
					if ( AssetDetailFragment.this.getActivity() != null
						&& AssetDetailFragment.this.getData() != null
						&& AssetDetailFragment.this.getData().getVideoItem() != null ) {

						String myId = AssetDetailFragment.this.getData().getVideoItem().getId();
						// A progress event for this item marks the button as downloading and
						// disables it; for a show, progress of one of its own episodes only
						// changes the text.
						if ( dataID.equals(myId) ) {
							AssetDetailFragment.this.mDownload.setText(AssetDetailFragment.this
								.getString(R.string.asset_detail_downloading));
							AssetDetailFragment.this.mDownload.setEnabled(false);
						} else if ( AssetDetailFragment.this.getData().getTypeInt() == GenericInterface.VOD_SHOW ) {
							GetAssetDetailsData episodeData = AssetDetailFragment.this.mDownloadMan
								.getDownloadedAssetDetail(dataID);
							if ( episodeData != null ) {
								String showId = episodeData.getVideoItem().getShowID();
								if ( showId != null && showId.equals(myId) ) {
									// this is an episode, and it belongs to this show.
									AssetDetailFragment.this.mDownload.setText(AssetDetailFragment.this
										.getString(R.string.asset_detail_downloading));
								}
							}
						}
					}
				}

				@Override
				public void onDownloadError(VideoDownloadManager.ErrorState es) {
					// Any download error resets the button to its plain download state, whichever
					// item failed.
					if ( AssetDetailFragment.this.getActivity() != null ) {
						AssetDetailFragment.this.mDownload.setText(AssetDetailFragment.this
							.getString(R.string.asset_detail_download));
						AssetDetailFragment.this.mDownload.setEnabled(true);
					}
				}

				@Override
				public void onDownloadQueueChanged(int remainingSize, Tile lastItem, boolean isAdding) {

				}

				@Override
				public void onDataDownloaded(String dataID) {
					if ( AssetDetailFragment.this.getActivity() != null
						&& AssetDetailFragment.this.getData() != null
						&& AssetDetailFragment.this.getData().getVideoItem() != null ) {
						String myId = AssetDetailFragment.this.getData().getVideoItem().getId();
						// Offline pages are rebuilt through the parent container: a finished movie
						// or audiobook reloads directly, and a show reloads only when the finished
						// item is one of its episodes.
						if ( AssetDetailFragment.this.getLoader().isOfflineMode() ) {
							// The parent fragment must be an AssetDetailContainerFragment, or this
							// cast fails.
							AssetDetailContainerFragment parentFrag = (AssetDetailContainerFragment)AssetDetailFragment.this
								.getParentFragment();
							if ( AssetDetailFragment.this.getData().getTypeInt() == GenericInterface.VOD_MOVIE
								|| AssetDetailFragment.this.getData().getTypeInt() == GenericInterface.AUDIOBOOK ) {
								parentFrag.onDataUpdated();
							} else if ( AssetDetailFragment.this.getData().getTypeInt() == GenericInterface.VOD_SHOW ) {
								GetAssetDetailsData detailData = AssetDetailFragment.this.mDownloadMan
									.getDownloadedAssetDetail(dataID);
								if ( detailData.getTypeInt() == GenericInterface.VOD_SHOW_EPISODE ) {
									String epShowId = detailData.getVideoItem().getShowID();
									if ( AssetDetailFragment.this.getData().getVideoItem().getId().equals(epShowId) ) {
										// an episode of this show has been downloaded - reload
										AssetDetailFragment.this.getLoader().setShouldBeReloaded();
										parentFrag.onDataUpdated();
									}
								}
							}
						} else { // modify the button
							if ( dataID.equals(myId) ) {
								AssetDetailFragment.this.mDownload.setText(AssetDetailFragment.this
									.getString(R.string.asset_detail_downloaded));
							} else if ( AssetDetailFragment.this.getData().getTypeInt() == GenericInterface.VOD_SHOW ) {
								// download state has changed. Is anything for the show is still downloading?
								long showSize = 0;
								for ( SeasonItem season : AssetDetailFragment.this.getData().getVideoItem()
									.getSeasons() ) {
									showSize += season.getFilesize();
								}
								ArrayList<GetAssetDetailsData> episodes = AssetDetailFragment.this.mDownloadMan
									.getDownloadedEpisodesDataForShow(
										AssetDetailFragment.this.getData().getVideoItem().getId());
								for ( GetAssetDetailsData epData : episodes ) {
									showSize -= epData.getDownloadInst().getFileSize();
								}
								// if we are here, then some episode got downloaded. Are there any more
								// episodes
								// to be downloaded?
								if ( showSize <= 0 ) {
									// YES all episodes have been downloaded!!
									AssetDetailFragment.this.mDownload.setEnabled(false);
									AssetDetailFragment.this.mDownload.setText(AssetDetailFragment.this
										.getString(R.string.asset_detail_downloaded));
								} else {
									// NO if even one episode is downloading - leave the button ENABLED
									if ( AssetDetailFragment.this.mDownloadMan.getDownloadingEpisodesForShow(
										AssetDetailFragment.this.getData().getVideoItem().getId()).size() > 0 ) {
										AssetDetailFragment.this.mDownload.setText(AssetDetailFragment.this
											.getString(R.string.asset_detail_downloading));
										AssetDetailFragment.this.mDownload.setEnabled(true);
									} else {
										AssetDetailFragment.this.mDownload.setText(AssetDetailFragment.this
											.getString(R.string.asset_detail_download));
										AssetDetailFragment.this.mDownload.setEnabled(true);
									}
								}
							}
						}
					}
				}
			};
		}
	}

	/**
	 * Remembered enabled state of the download button, null when nothing is remembered; set when a
	 * download starts or by the all-downloaded check, and consumed once on phones by
	 * setupDownloadButton.
	 */
	Boolean mDownloadButtonEnabled = null;

	/**
	 * Shows, enables or disables the download button from the manager's stored and queued state,
	 * then applies the detail-type-1 rules. Type 1 is hidden for school children, and its state
	 * also depends on how much of the show is already downloaded.
	 */
	private void setupDownloadButton() {
		GetAssetDetailsData data = this.getData();

		boolean isAlreadyDownloaded = this.mDownloadMan.isAlreadyDownloaded(data);
		boolean isInDownloadQueue = this.mDownloadMan.isInDownloadQueue(data);

		// The && binds before ||, so a show (VOD_SHOW) always shows the button. Other assets show it
		// only when they have a download instance that is neither stored nor queued.
		if ( data.getDownloadInst() != null && !isAlreadyDownloaded && !isInDownloadQueue
			|| data.getTypeInt() == GenericInterface.VOD_SHOW ) {
			this.mDownloadFrame.setVisibility(View.VISIBLE);
			this.mDownload.setOnClickListener(this);
			// Restores a remembered state only once, then clears it, so the next setup enables the
			// button again.
			if ( this.mDownloadButtonEnabled != null && !((MainActivity)this.getActivity())
				.isThisTablet() ) {
				// on PHONE we are going BACK from DownloadInfoFragment: restore the remembered
				// enabled state of the button.
				this.mDownload.setEnabled(this.mDownloadButtonEnabled.booleanValue());
				this.mDownloadButtonEnabled = null;
			} else {
				this.mDownload.setEnabled(true);
			}
			Log.d(TAG, " ID: (" + data.getVideoItem().getId() + ") Download BUTTON: Download");
		} else {
			// A hidden or unavailable download leaves the button disabled, with a downloaded or
			// downloading text; if the item is neither, the text is left unchanged.
			this.mDownload.setEnabled(false);
			if ( isAlreadyDownloaded ) {
				this.mDownload.setText(this.getString(R.string.asset_detail_downloaded));
				Log.d(TAG, " ID: (" + data.getVideoItem().getId() + ") Download BUTTON: DownloadED");
			} else if ( isInDownloadQueue ) {
				this.mDownload.setText(this.getString(R.string.asset_detail_downloading));
				Log.d(TAG, " ID: (" + data.getVideoItem().getId() + ") Download BUTTON: DownloadING");
			}
		}

		if ( this.getDetailType() == 1
			&& PlayoutSdk.getSrtlInterface().getSelectedProfile() != null
			&& PlayoutSdk.getSrtlInterface().getSelectedProfile().isSchoolChild() ) {
			this.mDownloadFrame.setVisibility(View.GONE);
		}

		if ( this.getDetailType() == 1 ) {
			this.disableDownloadButtonIfAllIsDownloaded(data);
			this.disableDownloadButtonIfWidevineClassicNotSupported();
		}
		this.alignButtons();
	}

	/**
	 * Downloading needs a connection: online it opens the download info dialog, offline it shows a
	 * network error. The watchlist and blacklist buttons open the same dialog with different list
	 * types, and the arrow toggles the phone detail panel.
	 */
	@Override
	public void onClick(View v) {
		switch ( v.getId() ) {
		case R.id.asset_detail_download_btn:
			Logger.d(TAG, "download");

			if ( FragmentNavigationManager.isOnline(this.getActivity()) ) {
				this.getNavigationManager().openDownloadInfoDialog(this.getData(), new ResultCallback() {
					@Override
					public void notifyDownloading() {
						// The dialog may report back after the fragment was detached, hence the
						// activity check; the remembered false keeps the button disabled after
						// returning from the dialog on phones.
						if ( AssetDetailFragment.this.getActivity() != null ) {
							AssetDetailFragment.this.mDownload.setText(AssetDetailFragment.this
								.getString(R.string.asset_detail_downloading));
							AssetDetailFragment.this.mDownload.setEnabled(false);
							AssetDetailFragment.this.mDownloadButtonEnabled = false;
							AssetDetailFragment.this.mDownloadMan
								.addCallbackListener(AssetDetailFragment.this.mDownloadsCallback);
							if ( AssetDetailFragment.this.getDetailType() == 1 ) {
								AssetDetailFragment.this
									.disableDownloadButtonIfAllIsDownloaded(AssetDetailFragment.this.getData());
								AssetDetailFragment.this.disableDownloadButtonIfWidevineClassicNotSupported();
							}
						}
					}

				});
			} else {
				ErrMessageHandler.handleCommonError(this.getActivity(), new NetworkError("No connection."),
					this.getResources());
			}
			break;
		case R.id.asset_detail_watchlist_btn:
			this.getNavigationManager().openWatchlistDialog(this.getData(), WatchlistsLoader.WATCHLIST_TYPE_WHITELIST);
			Logger.d(TAG, "watchlist");
			break;
		case R.id.asset_detail_blacklist_btn:
			this.getNavigationManager().openWatchlistDialog(this.getData(), WatchlistsLoader.WATCHLIST_TYPE_BLACKLIST);
			Logger.d(TAG, "blacklist");
			break;
		case R.id.asset_detail_arrow_button:
			this.changeDetailVisibility();
			break;
		default:
			break;
		}
	}

	/**
	 * Sums the season file sizes and subtracts the sizes of downloaded episodes. A sum of 0 means
	 * no size information and enables the button; a remainder of 0 or less marks everything
	 * downloaded. With episodes still missing, the button only changes when some are downloading:
	 * it then shows downloading and stays enabled.
	 */
	private void disableDownloadButtonIfAllIsDownloaded(GetAssetDetailsData data) {
		long showSize = 0;
		for ( SeasonItem season : data.getVideoItem().getSeasons() ) {
			showSize += season.getFilesize();
		}
		if ( showSize <= 0 ) {
			// no info about file size available.
			this.mDownload.setEnabled(true);
		} else {
			ArrayList<GetAssetDetailsData> episodes = this.mDownloadMan
				.getDownloadedEpisodesDataForShow(data.getVideoItem().getId());
			for ( GetAssetDetailsData epData : episodes ) {
				showSize -= epData.getDownloadInst().getFileSize();
			}
			// Are there any more episodes to be downloaded?
			if ( showSize <= 0 ) {
				// YES all episodes have been downloaded!!
				this.mDownload.setEnabled(false);
				this.mDownloadButtonEnabled = false;
				this.mDownload.setText(this.getString(R.string.asset_detail_downloaded));
			} else {
				// NO if even one episode is downloading - leave the button ENABLED
				if ( this.mDownloadMan.getDownloadingEpisodesForShow(data.getVideoItem().getId()).size() > 0 ) {
					this.mDownload.setText(this.getString(R.string.asset_detail_downloading));
					this.mDownload.setEnabled(true);
					this.mDownloadButtonEnabled = true;
				}
			}
		}
	}

	private void disableDownloadButtonIfWidevineClassicNotSupported() {
		if ( "cldash".equals("clwv") ) {
			if ( !(PlayoutSdk.getCurrentInterface().selectedDRMSolution != null
				&& !PlayoutSdk.getCurrentInterface().selectedDRMSolution.isEmpty()) ) {
				this.mDownloadFrame.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public GetAssetDetailsData getData() {
		return (GetAssetDetailsData)super.getData();
	}

	/**
	 * The clicked video item drives playback and favorites, while the download and id lookups use
	 * getData().getVideoItem().
	 */
	public VideoItem getVideoItem() {
		return this.getData().getClickedVideoItem();
	}

	@Override
	public AssetDetailLoader getLoader() {
		return (AssetDetailLoader)super.getLoader();
	}

	/**
	 * Returns -1 without a loader, which matches none of the types 1 and 9 compared elsewhere.
	 */
	public int getDetailType() {
		if ( this.getLoader() == null ) {
			Logger.d(TAG, "loader is NULL");
			return -1;
		} else {
			return this.getLoader().getTypeOfAsset();
		}
	}

	/**
	 * The key is the show's own id for a show (VOD_SHOW) and the parent show id for anything else.
	 * Episodes therefore share their show's expanded state. The key is null without data.
	 */
	private String getMyShowId() {
		if (null == this.getData()) {
			return null;
		}

		String keyId;

		if (this.getData().getTypeInt() == GenericInterface.VOD_SHOW) {
			keyId = this.getData().getVideoItem().getId();
		} else {
			keyId = this.getData().getVideoItem().getShowID();
		}
		return keyId;
	}

	/**
	 * Phone only. The first visit for a key stores the layout's own visibility as its default;
	 * later visits apply the stored state, and the arrow shows the more icon when collapsed and
	 * the less icon when expanded.
	 */
	@SuppressLint("NewApi")
	private void setDetailVisibility() {
		if ( this.getMainActivity().isThisTablet() ) {
			return;
		}
		if ( this.mScrollContainer == null ) {
			Logger.d(TAG, "setDetailVisibility: mScrollContainer == null");
			return;
		}

		String keyId = this.getMyShowId();
		Boolean scrollContainerVisible = sScrollContainerStateMap.get(keyId);

		if (null == scrollContainerVisible) {
			scrollContainerVisible = (this.mScrollContainer.getVisibility() == View.VISIBLE);
			sScrollContainerStateMap.put(keyId, scrollContainerVisible);
		}

		if (!scrollContainerVisible) {
			this.mScrollContainer.setVisibility(View.GONE);
			// setBackground exists only from API 16, so older devices use the deprecated
			// setBackgroundDrawable.
			if ( (android.os.Build.VERSION.SDK_INT < 16) ) {
				this.mArrowButton.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.ico_arrow_more));
			} else {
				this.mArrowButton.setBackground(this.getResources().getDrawable(
					R.drawable.ico_arrow_more));
			}
		} else {
			this.mScrollContainer.setVisibility(View.VISIBLE);
			if ( (android.os.Build.VERSION.SDK_INT < 16) ) {
				this.mArrowButton.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.ico_arrow_less));
			} else {
				this.mArrowButton.setBackground(this.getResources().getDrawable(
					R.drawable.ico_arrow_less));
			}
		}
	}

	/**
	 * Flips the panel and stores the new state under the show key before changing the views, so
	 * later pages of the same show open the same way.
	 */
	@SuppressLint("NewApi")
	private void changeDetailVisibility() {
		if ( this.mScrollContainer == null ) {
			Logger.d(TAG, "changeDetailVisibility: mScrollContainer == null");
			return;
		}
		boolean scrollContainerVisible = (this.mScrollContainer.getVisibility() == View.VISIBLE);

		sScrollContainerStateMap.put(getMyShowId(), !scrollContainerVisible);

		if (scrollContainerVisible) {
			this.mScrollContainer.setVisibility(View.GONE);
			if ( (android.os.Build.VERSION.SDK_INT < 16) ) {
				this.mArrowButton.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.ico_arrow_more));
			} else {
				this.mArrowButton.setBackground(this.getResources().getDrawable(
					R.drawable.ico_arrow_more));
			}
		} else {
			this.mScrollContainer.setVisibility(View.VISIBLE);
			if ( (android.os.Build.VERSION.SDK_INT < 16) ) {
				this.mArrowButton.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.ico_arrow_less));
			} else {
				this.mArrowButton.setBackground(this.getResources().getDrawable(
					R.drawable.ico_arrow_less));
			}
		}
	}

	/**
	 * Ratings 0 to 5 get their badge image; any other value makes the badge invisible while
	 * keeping its space.
	 */
	private void setupSRTLRating(VideoItem dataItem) {
		int SRTL_Rating = dataItem.getSrtlFSKRating();
		switch ( SRTL_Rating ) {
		case 0:
			this.mSRTLRatingImage.setImageResource(R.drawable.badge_code_0);
			break;
		case 1:
			this.mSRTLRatingImage.setImageResource(R.drawable.badge_code_1);
			break;
		case 2:
			this.mSRTLRatingImage.setImageResource(R.drawable.badge_code_2);
			break;
		case 3:
			this.mSRTLRatingImage.setImageResource(R.drawable.badge_code_3);
			break;
		case 4:
			this.mSRTLRatingImage.setImageResource(R.drawable.badge_code_4);
			break;
		case 5:
			this.mSRTLRatingImage.setImageResource(R.drawable.badge_code_5);
			break;
		default:
			this.mSRTLRatingImage.setVisibility(ViewGroup.INVISIBLE);
		}
	}

	/**
	 * Favorites are offered only when the detail type is not 1, the top bar allows favorites and
	 * the selected profile is a school child. The item counts as a favorite when a playlist named
	 * "Favorites" has any title ids; with several such playlists the last one decides both the
	 * flag and mFavoritesPlId.
	 */
	private void setupFavorites() {
		Button favoritesListButton = (Button)this.mRoot.findViewById(R.id.asset_detail_favourite_btn);
		LinearLayout favoritesListFrame = (LinearLayout)this.mRoot
			.findViewById(R.id.asset_detail_favourite_frame);
		VideoItem item = this.getVideoItem();
		Logger.d(TAG, "setupFavorites: " + item + ", frag: " + this);

		if ( this.getDetailType() != 1 && TopbarHelper.isFavoritesAllowed() ) {
			if ( PlayoutSdk.getSrtlInterface().getSelectedProfile() != null
				&& PlayoutSdk.getSrtlInterface().getSelectedProfile().isSchoolChild() ) {
				// default state is non-Favorite
				this.isInFavorites = false;

				// default text is "Add to Favorites list"
				favoritesListButton.setText(this.getResources()
					.getString(R.string.asset_detail_favorites_add));
				favoritesListButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_star, 0, 0, 0);
				// but we need to find "Favorites" playlist_id
				if ( item.getPlaylists() != null && item.getPlaylists().size() > 0 ) {
					ArrayList<Playlist> playlists = item.getPlaylists();
					for ( int p = 0; p < playlists.size(); p++ ) {
						if ( playlists.get(p).getPlName().equals("Favorites") ) {
							this.mFavoritesPlId = playlists.get(p).getPlId();
							Logger.d(TAG, "mFavoritesPlId: " + this.mFavoritesPlId + ", frag: " + this);
							if ( playlists.get(p).getTitleIds() != null
								&& playlists.get(p).getTitleIds().size() > 0 ) {
								this.isInFavorites = true;
								favoritesListButton.setText(this.getResources()
									.getString(R.string.asset_detail_favorites_remove));
								favoritesListButton.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.ico_removefave, 0, 0, 0);
							}
						}
					}
				}
				// turn on the button, school children can always use the Favorites
				favoritesListFrame.setVisibility(View.VISIBLE);
				// Clears the loader's episode-clicked flag, ignores clicks while a task runs and
				// starts the delete or add task on the thread-pool executor.
				favoritesListButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Logger.log("AssetDetailFragmentsetupFavorites",
							"isFavoritesBlocked = " + AssetDetailFragment.this.isFavoritesBlocked);
						Logger.d(TAG, "mFavoritesPlId: " + AssetDetailFragment.this.mFavoritesPlId + ", instance: "
							+ AssetDetailFragment.this);
						AssetDetailFragment.this.getLoader().setEpisodeClickedFromCB(false);
						if ( !AssetDetailFragment.this.isFavoritesBlocked ) {
							if ( AssetDetailFragment.this.isInFavorites ) {
								AssetDetailFragment.this.isFavoritesBlocked = true;
								FavoritesDeleteWorkerTask mw = new FavoritesDeleteWorkerTask(
									(MainActivity)AssetDetailFragment.this.getActivity());
								mw.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								AssetDetailFragment.this.isFavoritesBlocked = true;
								FavoritesAddWorkerTask mw = new FavoritesAddWorkerTask(
									(MainActivity)AssetDetailFragment.this.getActivity());
								mw.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
						}
					}
				});
			} else {
				// only school children can use the Favorites - hide the button.
				favoritesListFrame.setVisibility(View.GONE);
			}
		} else {
			// if favorites is not allowed in TopBar - hide the button.
			favoritesListFrame.setVisibility(View.GONE);
		}
		this.alignButtons();
	}

	/**
	 * The listener first checks the watch-time budget, then plays offline through the license flow
	 * or online through the token flow, starting at mLastPosition. Offline items without a stored
	 * file get no listener, so nothing can start playback for them.
	 */
	private void setupPlayback(final VideoItem dataItem) {
		Logger.log(TAG, "setupPlayback " + this);
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.log(TAG, "poster onClick");
				if (WatchTimeManager.getInstance(AssetDetailFragment.this.getMainActivity(), null).isAbleToWatchVideo()) {
					if (AssetDetailFragment.this.getLoader().isOfflineMode()) {
						// check if widevine license has expired -> user cannot watch !!
						AssetDetailFragment.this.playOffline();
					} else {
						TokenManager.startPlayerInPreview((MainActivity)AssetDetailFragment.this.getActivity(),
							dataItem, AssetDetailFragment.this.getDetailType(),
							AssetDetailFragment.this.mTokenCallback, AssetDetailFragment.this.mLastPosition);
					}
				}
			}
		};


		if (this.getLoader().isOfflineMode()) {
			GetAssetDetailsData data = this.getData();
			VideoItem videoItem = data.getVideoItem();
			File f = this.mDownloadMan.getDownloadedFile(videoItem.getId());
			if (f == null) {
				// downloaded file is missing - nothing to play
				if (this.mPosterPlayBtn != null) {
					this.mPosterPlayBtn.setVisibility(View.GONE);
				}
			} else {
				this.mPoster.setOnClickListener(listener);
				if (this.mPosterPlayBtn != null) {
					this.mPosterPlayBtn.setOnClickListener(listener);
					this.mPosterPlayBtn.setVisibility(View.VISIBLE);
				}
				if (this.mChaptersScroll != null) {
					this.mChaptersScroll.setVisibility(View.VISIBLE);
				}
			}
		} else {
			this.mPoster.setOnClickListener(listener);
			if (this.mPosterPlayBtn != null) {
				this.mPosterPlayBtn.setOnClickListener(listener);
				this.mPosterPlayBtn.setVisibility(View.VISIBLE);
			}
			if (this.mChaptersScroll != null) {
				this.mChaptersScroll.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Passes true so a first play with limited validity asks the user before starting.
	 */
	private void playOffline() {
		GetAssetDetailsData data = this.getData();
		VideoItem videoItem = data.getVideoItem();
		handleFirstRunAndShortenLicense(videoItem.getId(), true);
	}

	/**
	 * Builds player input from the stored file: path, ids, type, start position and, when the
	 * downloaded instance has DRM values, the session and license key ids. Detail type 9 opens
	 * with controls 7 and everything else with controls 1.
	 */
	private void playOfflineNow() {
		UniPlayerInitData initData = new UniPlayerInitData();
		GetAssetDetailsData data = this.getData();
		VideoItem videoItem = data.getVideoItem();
		AssetInstanceItem downloadInst = videoItem.getDownloadedInst();
		initData.scId = data.getScId();
		initData.assetUrl = this.mDownloadMan.getStoredFilePath(videoItem.getId());
		initData.assetId = videoItem.getId();
		initData.assetType = this.getDetailType();
		initData.timestampSeconds = this.mLastPosition;
		initData.instances = videoItem.getInsts();
		initData.cdnKeepaliveItem = null;
		if (downloadInst != null) {
			initData.instId = downloadInst.getId();
			if (downloadInst.getWVDRMValues() != null) {
				initData.isDrm = true;
				initData.drmSessionId = downloadInst.getWVDRMValues().WV_SESSION_ID;
				initData.drmDownloadedLicenseKeyId = downloadInst.getWVDRMValues().WV_LICENSE_KEY_ID;
			}
		}
		initData.isDownloaded = true;
		// Marks the first play time if the license flow has not already done so.
		if (downloadInst != null && downloadInst.getStartedPlaying() == null) {
			downloadInst.setStartedPlaying(new Date()); // start video playing now
		}
		if (getDetailType() == 9) {
			this.openPlayerPreview(initData, 7);
		} else {
			this.openPlayerPreview(initData, 1);
		}
	}

	/**
	 * Serializable because it travels inside the dialog's Bundle; the positive button runs the
	 * license flow again without asking, which then starts playback, and the negative button only
	 * closes the dialog.
	 */
	class AskForPlaySimpleDialogListener implements SimpleDialogFragment.SimpleDialogListener, Serializable {
		private static final long serialVersionUID = -6256627463834286384L;
		private String mItemID = "";

		public AskForPlaySimpleDialogListener(String itemID) {
			this.mItemID = itemID;
		}

		@Override
		public void onDialogPositiveClick(DialogFragment dialog) {
			dialog.dismiss();
			handleFirstRunAndShortenLicense(this.mItemID, false);
		}

		@Override
		public void onDialogNegativeClick(DialogFragment dialog) {
			dialog.dismiss();
		}
	}

	/**
	 * Silently does nothing without a manager, a stored asset detail or a downloaded instance. A
	 * DRM license check only shows toasts and never blocks playback. On the first play it may
	 * shorten the storage validity, ask for confirmation, persist the change and update the
	 * downloads tile, and it then plays.
	 */
	private void handleFirstRunAndShortenLicense(String itemId, boolean askForPlay) {
		if (null == this.mDownloadMan) {
			return;
		}
		GetAssetDetailsData assd = this.mDownloadMan.getDownloadedAssetDetail(itemId);
		if (null == assd) {
			return;
		}
		AssetInstanceItem assii = assd.getDownloadedInst();
		if (null == assii) {
			return;
		}
		WidevineDRMValues drmValues = assii.getWVDRMValues();
		if (null != drmValues) {
			if (drmValues.isValideForLicenseCheck()) {
				ContentValues vals = getWvDrmRightsLocal(drmValues);
				if (null == vals) {
					Toast.makeText(
							this.getMainActivity().getApplicationContext(),
							"License: FAILED\r\n" + assd.getVideoItem().getName(),
							Toast.LENGTH_LONG).show();
				} else {
					Long licenseValidity = vals.getAsLong("license_available_time");
					// The remaining license time is read as seconds; a missing or non-positive
					// value counts as a failure.
					if (null != licenseValidity && licenseValidity > 0) {
						if (SrtlInterface.isDebug) {
							Toast.makeText(
									this.getMainActivity().getApplicationContext(),
										"License: OK, remains: " + licenseValidity
										+ " seconds" + "\r\n" + assd.getVideoItem().getName(),
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(
								this.getMainActivity().getApplicationContext(),
								"License: FAILED\r\n" + assd.getVideoItem().getName(),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		if (null == assii.getStartedPlaying()) {
			long nowTime = GregorianCalendar.getInstance().getTime().getTime();
			Date newValidity = null;
			// A non-zero validity-hours value means storage validity restarts from the first play.
			boolean limitedValidityAfterFirstPlay = (assii.getStorageValidityHours() != 0);
			Date oldValidity = assii.getStorageValidityEnd();
			if (limitedValidityAfterFirstPlay) { // now with the first play counting from now too
				// e.g. 48 hours gives now + 48 * 60 * 60 * 1000 = now + 172,800,000 ms; the long
				// literal keeps the product from overflowing int.
				newValidity = new Date(nowTime + assii.getStorageValidityHours() * 60 * 60 * 1000L);
			} else {
				newValidity = oldValidity;
			}
			// Only a limited first play asks: the dialog is opened and the method returns without
			// playing, and the dialog's listener calls back in with askForPlay false.
			if (askForPlay && limitedValidityAfterFirstPlay) {
				// ask for play....
				Bundle args = new Bundle();
				args.putInt("lar", R.layout.simple_dialog_remove_device);
				args.putInt("ici", R.drawable.ico_clock);
				args.putString("het", "Hinweis");
				args.putString("pbt", "Abspielen");
				args.putString("nbt", "Abbrechen");
				args.putString("met", "Soll dieser Titel jetzt abgespielt werden? Nach dem ersten Abspielen steht Ihnen der Titel nur noch für 48 Stunden im Offline-Modus zur Verfügung.");
				args.putSerializable("cll", new AskForPlaySimpleDialogListener(itemId));
				NotificationManager.openSimpleDialog(args, false);
				return;
			} else {
				assii.setStartedPlaying(new Date(nowTime));
			}
			// Changed validity is written to the instance and, when the page came from the offline
			// list, to the clicked tile's overlay text, with the list adapter refreshed.
			if (!newValidity.equals(oldValidity)) {
				assii.setStorageValidityEnd(newValidity);
				String validityStr = DownloadsLoader.getValidityDisplayText(newValidity.getTime(), this.getResources());
				if (this.mLoader instanceof AssetDetailOfflineLoader) {
					AssetDetailOfflineLoader asseOffLoader = (AssetDetailOfflineLoader)this.mLoader;
					TileSrtl tile = (TileSrtl)asseOffLoader.getClickedTile();
					RecyclerView view = asseOffLoader.getClickedView();
					if (null != tile && null != view) {
						tile.getTileOverlays().setValidityDisplayText(validityStr);
						view.getAdapter().notifyDataSetChanged();
					}
				}
			}
			// Persists the first-play time and any new validity.
			this.mDownloadMan.writeDataToStorage(assd);
		}
		playOfflineNow();
	}

	/**
	 * Creates a DRM helper for the stored values, registers the portal and returns the locally
	 * held rights; the caller treats null as a failed license.
	 */
	private ContentValues getWvDrmRightsLocal(WidevineDRMValues drmValues) {
		WidevineDrm drm = new WidevineDrm(this.getMainActivity().getApplicationContext(), drmValues);
		drm.registerPortal();
		Logger.log(TAG, "startDrmHandle isProvisionedDevice: " + drm.isProvisionedDevice() + "\n");
		return drm.showRightsLocal();
	}

	/**
	 * Needs an attached activity with a window. initData must not be null, because its URL and DRM
	 * flag are read unconditionally below. Any old player is destroyed first, keeping its
	 * full-screen state, and the three setup steps run in order. Inactivity handling is paused
	 * and, on phones, the drawer disabled until onPlayerClose or onDestroyView.
	 */
	public void openPlayerPreview(UniPlayerInitData initData, int controls) {
		Logger.log(TAG, "openPlayerPreview: " + this);
		if ( this.getActivity() == null || this.getActivity().getWindow() == null ) {
			Logger.e(TAG, "openPlayerPreview: wrong activity or window");
			return;
		}
		NativePlayerGuiIDs guidIDs = new NativePlayerGuiIDs();
		guidIDs.volumeId = R.id.volume;
		guidIDs.brightnessId = R.id.brightness;
		guidIDs.playerControlsFrameId = R.id.player_controls_frame_layout;
		guidIDs.playPauseButtonId = R.id.player_button_play_pause;
		guidIDs.progressLoadingIndicatorId = R.id.progress_indicator;
		guidIDs.debugInfoId1 = R.id.player_debug_info1;
		guidIDs.debugInfoId2 = R.id.player_debug_info2;
		guidIDs.debugInfoId3 = R.id.player_debug_info3;
		guidIDs.debugInfoId4 = R.id.player_debug_info4;
		guidIDs.bidirectionalProgressBarId = R.id.BidirectionalProgressBar;
		if ( initData != null ) {
			initData.assetName = this.mAssetName;
		}
		// audiobook controls keep the poster visible
		if (controls != 7) {
			if (this.mPoster != null) {
				this.mPoster.setVisibility(View.GONE);
			}
			if (this.mPosterPlayBtn != null) {
				this.mPosterPlayBtn.setVisibility(View.GONE);
			}
		}
		boolean isSmallChild = FragmentNavigationManager.isCurrentUserPreSchoolChild();

		boolean wasFullscreen = false;
		if ( this.mSRTLPlayerExpandable != null ) {
			wasFullscreen = this.mSRTLPlayerExpandable.isFullScreen();
			this.mSRTLPlayerExpandable.onDestroy();
		}

		// ExoPlayer plays DASH (.mpd) files or content without DRM, and only on API levels that
		// support it. Everything else uses PLAYER_TYPE_NATIVE.
		boolean mUseExoPlayer = initData.assetUrl.endsWith(".mpd") || !initData.isDrm;
		if (Build.VERSION.SDK_INT < NativePlayer.EXO_MINIMAL_API) {
			mUseExoPlayer = false;
		}

		if(mUseExoPlayer){
			initData.uniPlayerType = NativePlayer.PLAYER_TYPE_EXO;
		}else{
			initData.uniPlayerType = NativePlayer.PLAYER_TYPE_NATIVE;
		}
		Logger.d(TAG, "ExoPlayer USED: "+mUseExoPlayer);
		this.mSRTLPlayerExpandable = new NativePlayerExtendedSRTL(initData, this.getActivity().getWindow());
		this.mSRTLPlayerExpandable.preSetupPlayerStep1(this, this.getMainActivity());
		this.mSRTLPlayerExpandable.preSetupPlayerStep2(controls, guidIDs, false, isSmallChild, this.mChapters,
				getVideoItem().getThumbPicture());
		this.mSRTLPlayerExpandable.preSetupPlayerStep3((ViewGroup)this.getActivity().findViewById(
			R.id.player_inflate_layout), this.mPlayerHolder,this.mRoot);

		// Reopens full screen after a view recreation or when the replaced player was full screen.
		if ( this.mOpenFullscreen || wasFullscreen) {
			this.mSRTLPlayerExpandable.switchToFullScreen();
		}
		this.getNavigationManager().pauseInactivityHandler();

		// on phone, disable the side menu while the player is open
		if ( !this.getMainActivity().isThisTablet() ) {
			new DrawerHelper(this.getMainActivity(), false);
			Logger.d(TAG, "DISABLED side menu on phone");
		}
	}

	/**
	 * Shows the poster again, keeps the position and frees the player. The chapter at that
	 * position is highlighted before online mode resets the position to 0, and on phones the
	 * drawer is enabled again.
	 */
	@Override
	public void onPlayerClose() {
		Logger.d(TAG, "onPlayerClose: " + this);
		this.mPoster.setVisibility(View.VISIBLE);
		if (this.mPosterPlayBtn != null) {
			this.mPosterPlayBtn.setVisibility(View.VISIBLE);
		}
		if ( this.mSRTLPlayerExpandable != null ) {
			this.mLastPosition = this.mSRTLPlayerExpandable.getCurrentPosition();
			this.mSRTLPlayerExpandable.onDestroy();
			this.getNavigationManager().resumeInactivityHandler();
		}
		this.mSRTLPlayerExpandable = null;
		if (this.mChapters != null) {
			this.makeVisibleChapterSelection(this.mChapters.getChapterIndexByTime((int)this.mLastPosition), true);
		}
		if ( this.getMainActivity() != null && !this.getMainActivity().isThisTablet() ) {
			new DrawerHelper(this.getMainActivity(), true);
			Logger.d(TAG, "ENABLED side menu on phone");
		}
		if (!this.getLoader().isOfflineMode()) {
			this.mLastPosition = 0L;
		}
	}

	/**
	 * Acts only for pre-school children on a fragment that is not being removed. An episode whose
	 * season belongs to the show in the container fragment stays so the show page reappears; any
	 * other case closes the top fragment.
	 */
	@Override
	public void onPlayerDestroyed() {
		if ( this.getMainActivity() == null || this.getMainActivity().getNavigationManager() == null
			|| !FragmentNavigationManager.isCurrentUserPreSchoolChild() || this.isRemoving() ) {

			return;
		}
		// An episode (VOD_SHOW_EPISODE) opened from its show stays on the stack, so the show page reappears.
		// Otherwise the top fragment is closed.
		if ( this.getData().getTypeInt() == GenericInterface.VOD_SHOW_EPISODE ) {
			this.getMainActivity().getNavigationManager().cleanAllFragmentsInChildManager();
			FragmentManager fMan = this.getMainActivity().getSupportFragmentManager();
			boolean episodeHasShowBefore = false;
			AssetDetailContainerFragment adcf = (AssetDetailContainerFragment)fMan
				.findFragmentByTag(TAG);
			if ( adcf != null && adcf.getData() != null ) {
				GetAssetDetailsData data = adcf.getData();
				if ( data.getTypeInt() == GenericInterface.VOD_SHOW ) {
					String mySeasonId = this.getData().getVideoItem().getSeasonID();
					for ( SeasonItem season : data.getVideoItem().getSeasons() ) {
						if ( season.getId().equals(mySeasonId) ) {
							episodeHasShowBefore = true;
							break;
						}
					}
				}
			}

			if ( !episodeHasShowBefore ) {
				this.getMainActivity().getNavigationManager().closeFragmentOnTopOfStack();
			}
		} else {
			this.getMainActivity().getNavigationManager().closeFragmentOnTopOfStack();
		}
	}

	/**
	 * Used in the log lines throughout the class; falls back to the fragment id when there is no
	 * data.
	 */
	@Override
	public String toString() {
		GetAssetDetailsData myData = this.getData();
		if ( myData != null ) {
			return TAG + " .. " + " TYPE = " + this.getData().getType() + " ,  ID = "
				+ myData.getVideoItem().getId() + " asset name = " + this.mAssetName;
		} else {
			return " '" + this.mAssetName + "' id = " + this.getId() + " " + super.toString();
		}
	}

	/**
	 * Adds the clicked asset, typed with the detail type, to the "Favorites" playlist and returns
	 * whether the response marks success. The blocked flag is cleared even after an error, so the
	 * button works again.
	 */
	private class FavoritesAddWorkerTask extends ProgressDialogAsyncTask<Void, Void, Boolean> {

		public FavoritesAddWorkerTask(MainActivity caller) {
			super(caller);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result = false;
			try {
				ArrayList<AssetItem> newEntries = new ArrayList<AssetItem>();
				AssetItem assetToBeAdded = AssetDetailFragment.this.getVideoItem().getAssetItem();
				assetToBeAdded.setTypeInt(AssetDetailFragment.this.getDetailType());
				newEntries.add(assetToBeAdded);
				String PostData = PlayoutSdk.getSrtlInterface().createPostXMLAddToPlaylist("Favorites",
					"favorites", newEntries, true, "");
				ParserResponse parser_response = PlayoutSdk.getSrtlInterface().createPlaylist(
					this.mCaller, PostData);
				result = this.processResponse(parser_response);
			} catch ( CommonError e ) {
				ErrMessageHandler.handleCommonError(this.mCaller, e, AssetDetailFragment.this
					.getResources());
			}
			AssetDetailFragment.this.isFavoritesBlocked = false;
			return result;
		}

		/**
		 * The first response item with a known code decides; unknown codes are skipped. Two
		 * notification codes mean success, and err_72 also opens an info dialog. No items, or none
		 * known, return false.
		 */
		protected Boolean processResponse(ParserResponse parser_response) {
			ArrayList<ResponseItem> resp = parser_response.getResponses();

			if ( resp != null ) {
				for ( ResponseItem respItem : resp ) {
					String aCode = respItem.getCode();
					if ( aCode.equals("err_3") ) {
						return false;
					} else if ( aCode.equals("err_71") ) {
						return false;
					} else if ( aCode.equals("err_76") ) {
						return false;
					} else if ( aCode.equals("notf_160") ) {
						return true;
					} else if ( aCode.equals("err_73") ) {
						return false;
					} else if ( aCode.equals("err_72") ) {
						NotificationManager.openSimpleDialogOK2Action(
							AssetDetailFragment.this.getString(R.string._E053_MBOX_TITL),
							AssetDetailFragment.this.getString(R.string._E053_MBOX_MSG), R.drawable.ico_new,
							AssetDetailFragment.this.getString(R.string._E053_MBOX_BTN1),
							NotificationManager.ButtonAction.DISMISS);
						return false;
					} else if ( aCode.equals("notf_162") ) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * On success the button switches to its remove state, the loader is marked for reload and
		 * all asset list loaders are told to reload; alignment runs in every case.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if ( result ) {
				AssetDetailFragment.this.isInFavorites = true;
				((Button)this.mCaller.findViewById(R.id.asset_detail_favourite_btn))
					.setText(AssetDetailFragment.this.getResources().getString(
						R.string.asset_detail_favorites_remove));
				((Button)this.mCaller.findViewById(R.id.asset_detail_favourite_btn))
					.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_removefave, 0, 0, 0);
				AssetDetailFragment.this.getLoader().setShouldBeReloaded();
				AssetDetailFragment.this.getLoader().setFragment(AssetDetailFragment.this);
				AssetDetailFragment.this.getData();
				// mark all carousels, that they need to be reloaded
				FragmentNavigationManager.markAllAssetListLoaders2Reload(AssetDetailFragment.this
					.getMainActivity());
			}
			super.onPostExecute(result);
			AssetDetailFragment.this.alignButtons();
		}
	}

	/**
	 * Removes the clicked asset from the favorites playlist by mFavoritesPlId. On success the
	 * item's playlists are cleared, so a later setupFavorites finds no "Favorites" playlist and
	 * shows the add state.
	 */
	private class FavoritesDeleteWorkerTask extends ProgressDialogAsyncTask<Void, Void, Boolean> {

		public FavoritesDeleteWorkerTask(MainActivity caller) {
			super(caller);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result = false;
			try {
				String post = PlayoutSdk.getSrtlInterface().createPostXMLDeletePlaylist("assets",
					AssetDetailFragment.this.getVideoItem().getId());
				result = PlayoutSdk.getSrtlInterface().deletePlaylistV3(this.mCaller,
					AssetDetailFragment.this.mFavoritesPlId, post);

				if ( result ) {
					AssetDetailFragment.this.getVideoItem().setPlaylists(null);
				}
			} catch ( CommonError e ) {
				ErrMessageHandler.handleCommonError(this.mCaller, e, AssetDetailFragment.this
					.getResources());
			}
			AssetDetailFragment.this.isFavoritesBlocked = false;
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if ( result ) {
				AssetDetailFragment.this.isInFavorites = false;
				((Button)this.mCaller.findViewById(R.id.asset_detail_favourite_btn))
					.setText(AssetDetailFragment.this.getResources()
						.getString(R.string.asset_detail_favorites_add));
				((Button)this.mCaller.findViewById(R.id.asset_detail_favourite_btn))
					.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_star, 0, 0, 0);
				// mark all carousels, that they need to be reloaded
				FragmentNavigationManager.markAllAssetListLoaders2Reload(AssetDetailFragment.this
					.getMainActivity());
			}
			super.onPostExecute(result);
			AssetDetailFragment.this.alignButtons();
		}
	}

	private AudioChapters generateDebugChapters() {
		AudioChapters ret = new AudioChapters();
		for (int i = 0; i < 20; i++) {
			ret.addChapter("Chapter " + (i + 1), 10 * 1000 * i);
		}
		return ret;
	}

	/**
	 * Rebuilds the chapter list from scratch; the running index ties each row's click listener to
	 * its chapter. Without a list view mChapterLayouts is left as it was.
	 */
	private void generateChapterItems() {
		if (this.mChapters != null) {
			LayoutInflater li = getMainActivity().getLayoutInflater();
			LinearLayout list = (LinearLayout)mRoot.findViewById(R.id.chaper_items);
			if (null != list) {
				list.removeAllViews();
				this.mChapterLayouts = new ArrayList<View>();
				int index = 0;
				for (String chname : this.mChapters.getAllChapterNames()) {
					TextView v = (TextView)li.inflate(R.layout.chapter_list_item, list, false);
					v.setOnClickListener(new ChapterOnClickListener(index));
					v.setSelected(false);
					v.setText(chname);
					this.mChapterLayouts.add(v);
					list.addView(v);
					index++;
				}
			}
		}
	}

	/**
	 * Selects exactly the row at index and deselects the rest; an index outside the list deselects
	 * all. Scrolling brings the selected row to the top of the scroll view.
	 */
	private void makeVisibleChapterSelection(int index, boolean scroll) {
		if (this.mChapters != null && this.mChapterLayouts != null) {
			int i = 0;
			for (View v : this.mChapterLayouts) {
				if (i == index) {
					v.setSelected(true);
					if (scroll) {
						this.mChaptersScroll.smoothScrollTo(0, v.getTop());
					}
				} else {
					v.setSelected(false);
				}
				i++;
			}
		}
	}

	/**
	 * Seeks by setting mLastPosition to the chapter time and clicking play, which runs the
	 * setupPlayback listener; openPlayerPreview replaces any open player, so playback restarts at
	 * the chapter.
	 */
	class ChapterOnClickListener implements OnClickListener {
		int mIndex = -1;
		public ChapterOnClickListener(int index) {
			mIndex = index;
		}
		@Override
		public void onClick(View view) {
			if (AssetDetailFragment.this.mChapters != null) {
				int toseek = AssetDetailFragment.this.mChapters.getChapterTime(this.mIndex);
				AssetDetailFragment.this.makeVisibleChapterSelection(this.mIndex, false);
				Logger.d(TAG, "Click on chapter index: " + this.mIndex + ", time to seek: " + toseek);
				AssetDetailFragment.this.mLastPosition = toseek;
				if (AssetDetailFragment.this.mPosterPlayBtn != null) {
					AssetDetailFragment.this.mPosterPlayBtn.performClick();
				} else {
					AssetDetailFragment.this.mPoster.performClick();
				}
			}
		}
	}
}
