/*
 * Builds a sub-profile screen with two playlists, a whitelist shown as the watchlist and a
 * blacklist, each with an on/off switch, edit and delete buttons and a tile band. onCreateView
 * wires views and listeners, then takes the ProfileV2Item from the parent fragment (tablet) or
 * from the tabs fragment found by tag (phone). setData turns the profile's playlist validity into
 * a WatchlistData and starts one load task per list. The load tasks rebuild each band from the
 * server's playlists, and tile removal or the delete button start server deletions. Turning one
 * switch on turns the other off, and mInitialization keeps the conflict dialog closed while code
 * applies state.
 */
package de.welribex.vod.activity.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.error.InternThrowError;
import com.siemens.components.tools.error.NetworkError;
import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.ContentBand;
import com.siemens.playoutsdk.datamodel.ProfileV2Item;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.assets.AssetItem;
import com.siemens.playoutsdk.datamodel.contentband.Tile;
import com.siemens.playoutsdk.datamodel.contentband.TilePage;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
import com.siemens.playoutsdk.datamodel.xml.Playlist;
import com.siemens.playoutsdk.datamodel.xml.PlaylistList;

import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.dialogs.SimpleDialogFragment;
import de.welribex.vod.datamodel.TileSrtl;
import de.welribex.vod.tools.contentband.Band;
import de.welribex.vod.tools.contentband.Band_Watchlist;
import de.welribex.vod.tools.general.ErrMessageHandler;
import de.welribex.vod.tools.general.ProgressDialogAsyncTask;
import de.welribex.vod.tools.managers.NotificationManager;

import java.io.Serializable;
import java.util.ArrayList;

public class SubProfileWatchlistDataFragment extends BaseFragment {

	public static final String TAG = "SubProfileWatchlistDataFragment";

	private View mRoot;
	/**
	 * Switch state reported through getData(); setData replaces this instance, and
	 * setWatchlistEnabled and setBlacklistEnabled write into whichever instance is current.
	 */
	private WatchlistData mWatchlistData;
	private Band mWatchlistContentBand;
	private Band mBlacklistContentBand;
	/**
	 * Profile whose sub-account id (getSuId) addresses every server request; while it is null,
	 * initWatchlist and initBlacklist build empty bands instead of loading.
	 */
	private ProfileV2Item mProfV2Item;

	private FrameLayout mWatchlistContentBandContainer;
	private FrameLayout mBlacklistContentBandContainer;
	private Switch mWatchlistEnabledSwitch;
	private Switch mBlacklistEnabledSwitch;
	private RelativeLayout mWatchlistBtnsRelativeLayout;
	private RelativeLayout mBlacklistBtnsRelativeLayout;
	private FrameLayout mWatchlistEmptyFrameLayout;
	private FrameLayout mBlacklistEmptyFrameLayout;
	private TextView mWatchlistSwitchLabel;
	private TextView mBlacklistSwitchLabel;

	private ImageView mEditWatchlistBtn;
	/**
	 * Edit state toggled by the edit button's click listener; it is forwarded to the band through
	 * setContainerEditable.
	 */
	private boolean mEditWatchlistIsOn;
	private ImageView mDeleteWatchlistBtn;
	private boolean mDeleteWatchlistIsOn;
	/**
	 * Drawable ids chosen once by initResources from mIsTablet, so they must be set before any
	 * setBtnEdit or setBtnDelete call uses them.
	 */
	private int icoEditWatchlist;
	private int icoEditWatchlistActive;
	private int icoDeleteWatchlist;
	private int icoDeleteWatchlistActive;

	private ImageView mEditBlacklistBtn;
	private boolean mEditBlacklistIsOn;
	private ImageView mDeleteBlacklistBtn;
	private boolean mDeleteBlacklistIsOn;
	private int icoEditBlacklist;
	private int icoEditBlacklistActive;
	private int icoDeleteBlacklist;
	private int icoDeleteBlacklistActive;

	/**
	 * Load tasks for the two lists; initWatchlist and initBlacklist replace the reference each
	 * time they start a new load.
	 */
	private LoadSubaccountPLaylistWorkerTask mLoadWatchlistWorkerTask;
	private LoadSubaccountPLaylistWorkerTask mLoadBlacklistWorkerTask;

	private FragmentNavigationManager mNavigationManager;
	private boolean mIsTablet;

	/**
	 * True while onCreateView runs and again around the server-driven switch updates in
	 * processTaskResponse; while it is true, setWatchlistEnabled and setBlacklistEnabled never
	 * open the conflict dialog.
	 */
	private boolean mInitialization = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.log(TAG, "onCreateView " + this);

		mRoot = inflater.inflate(R.layout.fragment_subprofile_watchlist, container, false);
		// The host must be a MainActivity, otherwise this cast throws ClassCastException; the
		// navigation manager also decides tablet or phone layout below.
		mNavigationManager = ((MainActivity) getActivity()).getNavigationManager();

		mUnbindableView = mRoot;

		mWatchlistBtnsRelativeLayout = (RelativeLayout) mRoot.findViewById(R.id.btnRelativeLayoutWatchlist);
		mBlacklistBtnsRelativeLayout = (RelativeLayout) mRoot.findViewById(R.id.btnRelativeLayoutBlacklist);

		mWatchlistEmptyFrameLayout = (FrameLayout) mRoot.findViewById(R.id.btnRelativeLayoutEmptyWatchlist);
		mBlacklistEmptyFrameLayout = (FrameLayout) mRoot.findViewById(R.id.btnRelativeLayoutEmptyBlacklist);

		mWatchlistEnabledSwitch = (Switch) mRoot.findViewById(R.id.blueHeaderBannerSwitchBtnWatchlist);
		mBlacklistEnabledSwitch = (Switch) mRoot.findViewById(R.id.blueHeaderBannerSwitchBtnBlacklist);
		mWatchlistSwitchLabel = (TextView) mRoot.findViewById(R.id.blueHeaderBannerTextLabelWatchlistActivity);
		mBlacklistSwitchLabel = (TextView) mRoot.findViewById(R.id.blueHeaderBannerTextLabelBlacklistActivity);

		mEditWatchlistBtn = (ImageView) mRoot.findViewById(R.id.blueHeaderBannerEditImageWatchlist);
		mEditBlacklistBtn = (ImageView) mRoot.findViewById(R.id.blueHeaderBannerEditImageBlacklist);
		mDeleteWatchlistBtn = (ImageView) mRoot.findViewById(R.id.blueHeaderBannerDeleteImageWatchlist);
		mDeleteBlacklistBtn = (ImageView) mRoot.findViewById(R.id.blueHeaderBannerDeleteImageBlacklist);

		mWatchlistContentBandContainer = (FrameLayout) mRoot.findViewById(R.id.containerSubprofileWatchlistContentband);
		mBlacklistContentBandContainer = (FrameLayout) mRoot.findViewById(R.id.containerSubprofileBlacklistContentband);

		// Must be read before initResources, which picks the tablet or phone icon set from it.
		mIsTablet = mNavigationManager.isOnTablet();

		initResources();

		// Created before the init calls below because setWatchlistEnabled and setBlacklistEnabled,
		// reached from initWatchlistEnabled and from the empty-band path of initWatchlist, write
		// into it.
		mWatchlistData = new WatchlistData();

		// On first creation mProfV2Item is still null, so these two calls build empty bands; if
		// the view is recreated with a profile already set, they start the server loads instead.
		initWatchlist();
		initBlacklist();
		initWatchlistEnabled();
		initBlacklistEnabled();
		initBtnWatchlistEdit();
		initBtnWatchlistDelete();
		initBtnBlacklistEdit();
		initBtnBlacklistDelete();

		// Skipped when a profile is already known, so a recreated view does not pull it from the
		// parent again.
		if (null == mProfV2Item) {
			setDataFromParentFragment();
		}

		// From here on a user turning on one list while the other is checked gets the conflict
		// dialog.
		mInitialization = false;

		return mRoot;
	}

	@Override
	public WatchlistData getData() {
		Logger.log(TAG, "getData()");
		return mWatchlistData;
	}

	/**
	 * Always reports the data as filled.
	 *
	 * @return always true
	 */
	public Boolean isDataFilled() {
		return true;
	}

	/**
	 * Pulls the profile from the fragment that owns this one. On a tablet that is the parent
	 * SubProfileFragment, and on a phone it is the fragment tagged "TabsFragmentForSubprofile". If
	 * neither is found, mProfV2Item stays null and both bands stay empty.
	 */
	private void setDataFromParentFragment() {

		Logger.i(TAG, "setDataFromParentFragment()");

		if (mNavigationManager.isOnTablet()) {
			SubProfileFragment fragmentForSubprofile = (SubProfileFragment) getParentFragment();
			if (null != fragmentForSubprofile) {
				Logger.log(TAG, "setData() tablet");
				mProfV2Item = fragmentForSubprofile.mProfileV2;
				setData(mProfV2Item);
			}
		} else {
			TabsFragmentForSubprofile tabsFragmentForSubprofile = (TabsFragmentForSubprofile) getFragmentManager()
					.findFragmentByTag("TabsFragmentForSubprofile");
			if (null != tabsFragmentForSubprofile) {
				Logger.log(TAG, "setData()");
				mProfV2Item = tabsFragmentForSubprofile.mProfileV2;
				setData(mProfV2Item);
			}
		}
	}

	/**
	 * A null profile is only logged and leaves the current state untouched. Otherwise the switches
	 * are set from the new WatchlistData, blacklist first and watchlist last, and both lists are
	 * reloaded from the server.
	 */
	public void setData(ProfileV2Item profileV2Item) {

		Logger.log(TAG, "setData()");

		if (null == profileV2Item) {
			Logger.log(TAG, "setData() profileV2Item is null!!!");
		} else {
			mProfV2Item = profileV2Item;
			mWatchlistData = new WatchlistData(profileV2Item);

			Logger.log(TAG, "setData()  " + mWatchlistData.toString());

			// When called from onCreateView, mInitialization is still true, so these calls cannot
			// open the conflict dialog.
			setBlacklistEnabled(mWatchlistData.getBlacklistValid());
			setWatchlistEnabled(mWatchlistData.getWatchlistValid());

			initWatchlist();
			initBlacklist();
		}
	}

	/**
	 * Watchlist and blacklist share the same drawables in both branches; only the tablet and phone
	 * sets differ.
	 */
	private void initResources() {
		if (mIsTablet) {
			icoEditWatchlist = R.drawable.ico_editwatchlist;
			icoEditWatchlistActive = R.drawable.ico_editwatchlist_active;
			icoDeleteWatchlist = R.drawable.ico_deletewatchlist;
			icoDeleteWatchlistActive = R.drawable.ico_deletewatchlist_active;

			icoEditBlacklist = R.drawable.ico_editwatchlist;
			icoEditBlacklistActive = R.drawable.ico_editwatchlist_active;
			icoDeleteBlacklist = R.drawable.ico_deletewatchlist;
			icoDeleteBlacklistActive = R.drawable.ico_deletewatchlist_active;
		} else {
			icoEditWatchlist = R.drawable.ico_edit_watchlist_orange_off;
			icoEditWatchlistActive = R.drawable.ico_edit_watchlist_orange;
			icoDeleteWatchlist = R.drawable.ico_delete_watchlist_orange_off;
			icoDeleteWatchlistActive = R.drawable.ico_delete_watchlist_orange;

			icoEditBlacklist = R.drawable.ico_edit_watchlist_orange_off;
			icoEditBlacklistActive = R.drawable.ico_edit_watchlist_orange;
			icoDeleteBlacklist = R.drawable.ico_delete_watchlist_orange_off;
			icoDeleteBlacklistActive = R.drawable.ico_delete_watchlist_orange;
		}
	}

	/**
	 * Without a profile, shows an empty band tagged "whitelist" and hides its buttons. With a
	 * profile, it starts a background load whose processTaskResponse replaces the band when the
	 * response arrives.
	 */
	private void initWatchlist() {

		Logger.log(TAG, "initWatchlist()");

		if (mProfV2Item == null) {
			Logger.log(TAG, "initWatchlist() mProfV2Item is null!! init empty whitelist");

			ContentBand contentBandWhite = new ContentBand(getResources().getString(R.string.no_string), 1,
					new ArrayList<TilePage>());

			// Constructing the band can fail only by throwing, so this check always passes.
			if (null != contentBandWhite) {

				contentBandWhite.setContentBandGuId("whitelist");

				mWatchlistContentBand = Band_Watchlist.getContentBand((MainActivity) getActivity(), contentBandWhite,
						mWatchlistContentBandContainer);

				mWatchlistContentBandContainer.removeAllViews();
				mWatchlistContentBandContainer.addView(mWatchlistContentBand.getView());

				// Hiding the buttons also switches the watchlist off through
				// setWatchlistEnabled(false), so an empty list is never active.
				setWatchlistBtnsVisibility(false);
			}
		} else {
			// The type "whitelist" selects the playlist in the response, and the name "Whitelist"
			// selects the watchlist branch of processTaskResponse.
			mLoadWatchlistWorkerTask = new LoadSubaccountPLaylistWorkerTask((MainActivity) getActivity(),
					mProfV2Item.getSuId(), "whitelist", "Whitelist");
			mLoadWatchlistWorkerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}

	/**
	 * Mirror of initWatchlist for the blacklist band, guid "blacklist" and name "Blacklist".
	 */
	private void initBlacklist() {

		Logger.log(TAG, "initBlacklist()");

		if (mProfV2Item == null) {
			Logger.log(TAG, "initBlacklist() mProfV2Item is null!! init empty blacklist");

			ContentBand contentBandBlack = new ContentBand(getResources().getString(R.string.no_string), 1,
					new ArrayList<TilePage>());
			if (null != contentBandBlack) {

				contentBandBlack.setContentBandGuId("blacklist");

				mBlacklistContentBand = Band_Watchlist.getContentBand((MainActivity) getActivity(), contentBandBlack,
						mBlacklistContentBandContainer);

				mBlacklistContentBandContainer.removeAllViews();
				mBlacklistContentBandContainer.addView(mBlacklistContentBand.getView());

				setBlacklistBtnsVisibility(false);
			}
		} else {
			mLoadBlacklistWorkerTask = new LoadSubaccountPLaylistWorkerTask((MainActivity) getActivity(),
					mProfV2Item.getSuId(), "blacklist", "Blacklist");
			mLoadBlacklistWorkerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * The switch starts unchecked and is turned off before the listener is attached. Later
	 * changes, from the user or from setChecked in code, go through setWatchlistEnabled.
	 */
	private void initWatchlistEnabled() {
		mWatchlistEnabledSwitch.setChecked(false);

		setWatchlistEnabled(false);

		mWatchlistEnabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setWatchlistEnabled(isChecked);
			}
		});

	}

	/**
	 * Turning the watchlist on always ends by turning the blacklist off, so at most one switch is
	 * checked after the call. Example: with the blacklist checked, setWatchlistEnabled(true)
	 * checks the watchlist, sets watchlistValid true, then setBlacklistEnabled(false) unchecks the
	 * blacklist and sets blacklistValid false. Calling setChecked with an unchanged state fires no
	 * listener, so the mutual calls stop.
	 */
	private void setWatchlistEnabled(Boolean watchlistEnabled) {

		// The dialog opens only outside initialization, when this list is turned on while the
		// other is checked. The lines below run right away, without waiting for the dialog's
		// answer.
		if (!mInitialization && watchlistEnabled && mBlacklistEnabledSwitch.isChecked()) {

			SimpleDialogListenerExtended listener = new SimpleDialogListenerExtended() {
				private static final long serialVersionUID = -5064957934025694993L;

				@Override
				public void onDialogNegativeClick(DialogFragment dialog) {
					dialog.dismiss();
				}

				@Override
				public void onDialogPositiveClick(DialogFragment dialog) {

					// On the positive answer the lists are swapped, watchlist off and blacklist
					// on, before super logs and dismisses the dialog.
					setWatchlistEnabled(false);
					setBlacklistEnabled(true);

					super.onDialogPositiveClick(dialog);
				}
			};

			NotificationManager.openWhiteBlackNotificationDialog(
					getResources().getString(R.string.subprofile_dialog_active_whitelist_header),
					getResources().getString(R.string.subprofile_dialog_active_whitelist_message),
					getResources().getString(R.string.subprofile_dialog_active_btn_cancel),
					getResources().getString(R.string.subprofile_dialog_active_btn_ok), listener,
					R.drawable.ico_watchlist);
		}

		// If the state changes, this fires the switch listener, which calls this method again with
		// the same value.
		mWatchlistEnabledSwitch.setChecked(watchlistEnabled);
		mWatchlistData.setWatchlistValid(watchlistEnabled);

		if (watchlistEnabled) {
			setBlacklistEnabled(false);
		}
	}

	/**
	 * Same setup as initWatchlistEnabled, for the blacklist switch.
	 */
	private void initBlacklistEnabled() {
		mBlacklistEnabledSwitch.setChecked(false);

		setBlacklistEnabled(false);

		mBlacklistEnabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setBlacklistEnabled(isChecked);
			}
		});

	}

	/**
	 * Mirror of setWatchlistEnabled. Turning the blacklist on always ends with
	 * setWatchlistEnabled(false), and the dialog opens only outside initialization when the
	 * watchlist switch is checked.
	 */
	private void setBlacklistEnabled(Boolean blacklistEnabled) {
		if (!mInitialization && blacklistEnabled && mWatchlistEnabledSwitch.isChecked()) {

			SimpleDialogListenerExtended listener = new SimpleDialogListenerExtended() {
				private static final long serialVersionUID = -5064957934025694993L;

				@Override
				public void onDialogNegativeClick(DialogFragment dialog) {
					dialog.dismiss();
				}

				@Override
				public void onDialogPositiveClick(DialogFragment dialog) {

					// On the positive answer the blacklist is turned off and the watchlist on,
					// then super dismisses the dialog.
					setBlacklistEnabled(false);
					setWatchlistEnabled(true);

					super.onDialogPositiveClick(dialog);
				}
			};

			NotificationManager.openWhiteBlackNotificationDialog(
					getResources().getString(R.string.subprofile_dialog_active_blacklist_header),
					getResources().getString(R.string.subprofile_dialog_active_blacklist_message),
					getResources().getString(R.string.subprofile_dialog_active_btn_cancel),
					getResources().getString(R.string.subprofile_dialog_active_btn_ok), listener, R.drawable.ico_blacklist);
		}

		mBlacklistEnabledSwitch.setChecked(blacklistEnabled);
		mWatchlistData.setBlacklistValid(blacklistEnabled);

		if (blacklistEnabled) {
			setWatchlistEnabled(false);
		}
	}

	/**
	 * A null layout means the view is not built yet, and then nothing changes. Showing the buttons
	 * hides the empty frame on a phone, while a tablet keeps both visible. Hiding them also
	 * switches the watchlist off.
	 */
	private void setWatchlistBtnsVisibility(boolean isVisible) {
		if (null != mWatchlistBtnsRelativeLayout) {
			if (isVisible) {
				mWatchlistBtnsRelativeLayout.setVisibility(View.VISIBLE);
				mWatchlistEmptyFrameLayout.setVisibility(View.GONE);
				if (mIsTablet) {
					mWatchlistEmptyFrameLayout.setVisibility(View.VISIBLE);
				}
			} else {
				setWatchlistEnabled(false);
				mWatchlistBtnsRelativeLayout.setVisibility(View.GONE);
				mWatchlistEmptyFrameLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Blacklist counterpart of setWatchlistBtnsVisibility; hiding the buttons also switches the
	 * blacklist off.
	 */
	private void setBlacklistBtnsVisibility(boolean isVisible) {
		if (null != mBlacklistBtnsRelativeLayout) {
			if (isVisible) {
				mBlacklistBtnsRelativeLayout.setVisibility(View.VISIBLE);
				mBlacklistEmptyFrameLayout.setVisibility(View.GONE);
				if (mIsTablet) {
					mBlacklistEmptyFrameLayout.setVisibility(View.VISIBLE);
				}
			} else {
				setBlacklistEnabled(false);
				mBlacklistBtnsRelativeLayout.setVisibility(View.GONE);
				mBlacklistEmptyFrameLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shows or hides one image button, and a null button is ignored.
	 */
	private void setPlaylistBtnVisibility(ImageView imageButton, boolean isVisible) {
		if (null != imageButton) {
			if (isVisible) {
				imageButton.setVisibility(View.VISIBLE);
			} else {
				imageButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The label follows the switch, and a null switch leaves both unchanged; with a non-null
	 * switch the label must also be non-null.
	 */
	private void setPlaylistSwitchBtnVisibility(TextView labelAtSwitch, Switch switchBtn, boolean isVisible) {
		if (null != switchBtn) {
			if (isVisible) {
				switchBtn.setVisibility(View.VISIBLE);
				labelAtSwitch.setVisibility(View.VISIBLE);
			} else {
				switchBtn.setVisibility(View.GONE);
				labelAtSwitch.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Starts with edit mode off; each click toggles it through the stored flag.
	 */
	private void initBtnWatchlistEdit() {
		setBtnEditWatchlist(false);

		mEditWatchlistBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setBtnEditWatchlist(!mEditWatchlistIsOn);
			}
		});
	}

	/**
	 * The flag is stored so the click listener can invert it. The band may not exist yet, and then
	 * only the icon and flag change.
	 */
	private void setBtnEditWatchlist(Boolean editWatchlistIsOn) {
		if (editWatchlistIsOn) {
			mEditWatchlistBtn.setImageResource(icoEditWatchlist);
			mEditWatchlistIsOn = true;
		} else {
			mEditWatchlistBtn.setImageResource(icoEditWatchlistActive);
			mEditWatchlistIsOn = false;
		}

		if (null != mWatchlistContentBand) {
			mWatchlistContentBand.setContainerEditable(editWatchlistIsOn);
		}
	}

	/**
	 * Each click asks for confirmation. The negative answer toggles the delete state; starting
	 * from off this calls setBtnDeleteWatchlist(true), which starts the server removal. The
	 * positive answer only logs and dismisses through super.
	 */
	private void initBtnWatchlistDelete() {

		mDeleteWatchlistBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SimpleDialogListenerExtended listener = new SimpleDialogListenerExtended() {
					private static final long serialVersionUID = -851185943448897814L;

					@Override
					public void onDialogNegativeClick(DialogFragment dialog) {
						setBtnDeleteWatchlist(!mDeleteWatchlistIsOn);
						dialog.dismiss();
					}

					@Override
					public void onDialogPositiveClick(DialogFragment dialog) {
						super.onDialogPositiveClick(dialog);
					}
				};

				NotificationManager.openNotificationDialog(
						getResources().getString(R.string.subprofile_dialog_delete_whitelist_header),
						getResources().getString(R.string.subprofile_dialog_delete_whitelist_mesage),
						getResources().getString(R.string.subprofile_dialog_btn_cancel),
						getResources().getString(R.string.subprofile_dialog_btn_ok), listener);
			}
		});
	}

	/**
	 * Turning delete on sets the icon and flag and starts a task that removes every asset of the
	 * whitelist on the server and then empties the band. Turning it off only changes the icon and
	 * flag.
	 */
	private void setBtnDeleteWatchlist(Boolean deleteWatchlistIsOn) {
		if (deleteWatchlistIsOn) {
			mDeleteWatchlistBtn.setImageResource(icoDeleteWatchlist);
			mDeleteWatchlistIsOn = true;
			RemoveAllPlaylistItemsWorkerTask deleteTask = new RemoveAllPlaylistItemsWorkerTask(
					(MainActivity) getActivity(), mWatchlistContentBand, mDeleteWatchlistBtn,
					"whitelist");
			deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mDeleteWatchlistBtn.setImageResource(icoDeleteWatchlistActive);
			mDeleteWatchlistIsOn = false;
		}
	}

	/**
	 * Starts with blacklist edit mode off; each click toggles it.
	 */
	private void initBtnBlacklistEdit() {
		setBtnEditBlacklist(false);

		mEditBlacklistBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setBtnEditBlacklist(!mEditBlacklistIsOn);
			}
		});

	}

	/**
	 * Same as setBtnEditWatchlist for the blacklist band and icons.
	 */
	private void setBtnEditBlacklist(Boolean editBlacklistIsOn) {
		if (editBlacklistIsOn) {
			mEditBlacklistBtn.setImageResource(icoEditBlacklist);
			mEditBlacklistIsOn = true;
		} else {
			mEditBlacklistBtn.setImageResource(icoEditBlacklistActive);
			mEditBlacklistIsOn = false;
		}

		if (null != mBlacklistContentBand) {
			mBlacklistContentBand.setContainerEditable(editBlacklistIsOn);
		}
	}

	/**
	 * Sets the off icon first, then wires the same confirm flow as the watchlist: the negative
	 * answer toggles the delete state, and the positive answer only dismisses.
	 */
	private void initBtnBlacklistDelete() {

		setBtnDeleteBlacklist(false);

		mDeleteBlacklistBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SimpleDialogListenerExtended listener = new SimpleDialogListenerExtended() {
					private static final long serialVersionUID = 6763544025271425592L;

					@Override
					public void onDialogNegativeClick(DialogFragment dialog) {
						setBtnDeleteBlacklist(!mDeleteBlacklistIsOn);
						dialog.dismiss();
					}

					@Override
					public void onDialogPositiveClick(DialogFragment dialog) {
						super.onDialogPositiveClick(dialog);
					}
				};

				NotificationManager.openNotificationDialog(
						getResources().getString(R.string.subprofile_dialog_delete_blacklist_header),
						getResources().getString(R.string.subprofile_dialog_delete_blacklist_mesage),
						getResources().getString(R.string.subprofile_dialog_btn_cancel),
						getResources().getString(R.string.subprofile_dialog_btn_ok), listener);
			}
		});
	}

	/**
	 * Turning delete on starts removal of all blacklist assets on the server; turning it off only
	 * changes the icon and flag.
	 */
	private void setBtnDeleteBlacklist(Boolean deleteBlacklistIsOn) {
		if (deleteBlacklistIsOn) {
			mDeleteBlacklistBtn.setImageResource(icoDeleteBlacklist);
			mDeleteBlacklistIsOn = true;
			RemoveAllPlaylistItemsWorkerTask deleteTask = new RemoveAllPlaylistItemsWorkerTask(
					(MainActivity) getActivity(), mBlacklistContentBand, mDeleteBlacklistBtn,
					"blacklist");
			deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mDeleteBlacklistBtn.setImageResource(icoDeleteBlacklistActive);
			mDeleteBlacklistIsOn = false;
		}
	}

	/**
	 * Data class to store the watchlist and blacklist switch values
	 */
	public static class WatchlistData {

		// Both lists start off, also for a profile without playlist validity.
		private Boolean watchlistValid = false;
		private Boolean blacklistValid = false;

		public WatchlistData() {
		}

		/**
		 * Both values come from the profile's playlist validity. If both whitelist and blacklist
		 * are set, the whitelist wins: whitelist true and blacklist true give watchlistValid true
		 * and blacklistValid false. A null validity keeps both false.
		 */
		public WatchlistData(ProfileV2Item profileV2Item) {

			if (null == profileV2Item.getPlaylistValidity()) {
				Logger.log(TAG, "profileV2Item.getPlaylistValidity() is null!!");
			} else if (profileV2Item.getPlaylistValidity().isWhitelist() && profileV2Item.getPlaylistValidity().isBlacklist()) {
				setWatchlistValid(true);
				setBlacklistValid(false);
			} else {
				setWatchlistValid(profileV2Item.getPlaylistValidity().isWhitelist());
				setBlacklistValid(profileV2Item.getPlaylistValidity().isBlacklist());
			}

		}

		public Boolean getWatchlistValid() {
			return watchlistValid;
		}

		public void setWatchlistValid(Boolean watchlistValid) {
			this.watchlistValid = watchlistValid;
		}

		public Boolean getBlacklistValid() {
			return blacklistValid;
		}

		public void setBlacklistValid(Boolean blacklistValid) {
			this.blacklistValid = blacklistValid;
		}

		@Override
		public String toString() {
			// Example output: "true false" for an active watchlist.
			return watchlistValid + " " + blacklistValid;
		}

	}

	@Override
	public void onDataUpdated() {
		// NOP
	}

	/**
	 * Base dialog listener whose two callbacks log and dismiss. Anonymous subclasses override them
	 * and call super where they want that behaviour kept.
	 */
	class SimpleDialogListenerExtended implements SimpleDialogFragment.SimpleDialogListener, Serializable {
		private static final long serialVersionUID = -5847889191354764764L;

		@Override
		public void onDialogPositiveClick(DialogFragment dialog) {
			Logger.log(TAG, "SimpleDialogListenerExtended() positive click!!");
			dialog.dismiss();
		}

		@Override
		public void onDialogNegativeClick(DialogFragment dialog) {
			Logger.log(TAG, "SimpleDialogListenerExtended() negative click!!");
			dialog.dismiss();
		}
	}

	/**
	 * Deletes one asset from the whitelist on the server after the band reports a removed tile. It
	 * then switches the list off and hides its buttons once no tile remains.
	 */
	private class RemoveWhiteListItemWorkerTask extends ProgressDialogAsyncTask<Void, Void, Boolean> {

		private String mTitleId;
		private boolean taskIsLastItem;

		public RemoveWhiteListItemWorkerTask(MainActivity caller, String titleId) {
			super(caller);
			mTitleId = titleId;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			Boolean result = false;

			try {

				String post;

				// A band count of zero or less marks the removed tile as the last one, and then
				// the four-argument request form is used with false.
				if (isTileLastOne()) {
					post = PlayoutSdk.getSrtlInterface().createPostXMLDeletePlaylist("assets",
							mTitleId, mProfV2Item.getSuId(), false);
				} else {
					post = PlayoutSdk.getSrtlInterface().createPostXMLDeletePlaylist("assets",
							mTitleId, mProfV2Item.getSuId());
				}

				String pl_id = getPl_id();

				// Any CommonError is passed to ErrMessageHandler and leaves result false.
				result = PlayoutSdk.getSrtlInterface().deletePlaylistV3(mCaller, pl_id, post);
			} catch (CommonError e) {
				ErrMessageHandler.handleCommonError(mCaller, e, mCaller.getResources());
			}

			return result;
		}

		private boolean isTileLastOne() {
			// Stored in a field so onPostExecute can read it; AsyncTask makes fields written in
			// doInBackground visible in onPostExecute.
			taskIsLastItem = mWatchlistContentBand.getTilesCountAcceptZeroTile() <= 0;
			Logger.log("mWatchlistContentBand.getTilesCountAcceptZeroTile()  "
					+ mWatchlistContentBand.getTilesCountAcceptZeroTile());

			return taskIsLastItem;
		}

		private String getPl_id() throws NetworkError, InternThrowError {
			String pl_id;
			pl_id = PlayoutSdk.getSrtlInterface().getWhitelistId(mCaller);
			return pl_id;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Only a successful delete of the last tile changes the switch and buttons; a failure
			// or a remaining tile leaves them as they are.
			if (result) {

				if (taskIsLastItem) {
					setWatchlistEnabled(false);
					setWatchlistBtnsVisibility(false);
				}

			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Blacklist counterpart of RemoveWhiteListItemWorkerTask. It uses the blacklist band for the
	 * count, the blacklist id for the request, and blacklist switch and buttons afterwards.
	 */
	private class RemoveBlackListItemWorkerTask extends ProgressDialogAsyncTask<Void, Void, Boolean> {

		private String taskTitleId;
		private boolean taskIsLastItem;

		public RemoveBlackListItemWorkerTask(MainActivity caller, String titleId) {
			super(caller);
			taskTitleId = titleId;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			Boolean result = false;

			try {

				String post;

				if (isTileLastOne()) {
					post = PlayoutSdk.getSrtlInterface().createPostXMLDeletePlaylist("assets",
							taskTitleId, mProfV2Item.getSuId(), false);
				} else {
					post = PlayoutSdk.getSrtlInterface().createPostXMLDeletePlaylist("assets",
							taskTitleId, mProfV2Item.getSuId());
				}

				String pl_id = getPl_id();

				result = PlayoutSdk.getSrtlInterface().deletePlaylistV3(mCaller, pl_id, post);
			} catch (CommonError e) {
				ErrMessageHandler.handleCommonError(mCaller, e, mCaller.getResources());
			}

			return result;
		}

		private boolean isTileLastOne() {
			taskIsLastItem = mBlacklistContentBand.getTilesCountAcceptZeroTile() <= 0;
			Logger.log("mBlacklistContentBand.getTilesCountAcceptZeroTile()  "
					+ mBlacklistContentBand.getTilesCountAcceptZeroTile());

			return taskIsLastItem;
		}

		private String getPl_id() throws NetworkError, InternThrowError {
			String pl_id;
			pl_id = PlayoutSdk.getSrtlInterface().getBlacklistId(mCaller);
			return pl_id;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (result) {

				if (taskIsLastItem) {
					setBlacklistEnabled(false);
					setBlacklistBtnsVisibility(false);
				}
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Removes every asset of one list on the server, then empties the band on success. The list is
	 * chosen by taskPlaylistType, "whitelist" or "blacklist".
	 */
	private class RemoveAllPlaylistItemsWorkerTask extends ProgressDialogAsyncTask<Void, Void, Boolean> {

		private Band taskBand;
		private ImageView taskImageOfButton;
		private String taskPlaylistType;

		public RemoveAllPlaylistItemsWorkerTask(MainActivity caller, Band contentBand, ImageView imageOfButton,
				String playlistType) {
			super(caller);
			this.taskBand = contentBand;
			this.taskImageOfButton = imageOfButton;
			this.taskPlaylistType = playlistType;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			Boolean result = false;

			// Without a profile no request is sent and the task reports false.
			if (null != mProfV2Item) {

				try {

					// Uses "all_assets" with an empty title id instead of one asset id, so the
					// whole list is addressed.
					String post = PlayoutSdk.getSrtlInterface().createPostXMLDeletePlaylist("all_assets",
							"", mProfV2Item.getSuId(), false);
					String pl_id = "";

					// A type other than "blacklist" or "whitelist" leaves pl_id as the empty
					// string.
					if (taskPlaylistType.equals("blacklist")) {
						pl_id = PlayoutSdk.getSrtlInterface().getBlacklistId(mCaller);
					} else if (taskPlaylistType.equals("whitelist")) {
						pl_id = PlayoutSdk.getSrtlInterface().getWhitelistId(mCaller);
					}

					result = PlayoutSdk.getSrtlInterface().deletePlaylistV3(mCaller, pl_id, post);
				} catch (CommonError e) {
					ErrMessageHandler.handleCommonError(mCaller, e, mCaller.getResources());
				}
			}

			return result;

		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (result) {

				// icoDeleteWatchlistActive and icoDeleteBlacklistActive hold the same drawable in
				// both branches of initResources, so this icon fits either list.
				taskImageOfButton.setImageResource(icoDeleteWatchlistActive);

				taskBand.deleteAllTiles();

				// Hiding the buttons also switches that list off, because
				// setWatchlistBtnsVisibility and setBlacklistBtnsVisibility call the disable
				// method.
				if (taskPlaylistType.equals("blacklist")) {
					setBlacklistBtnsVisibility(false);
				} else if (taskPlaylistType.equals("whitelist")) {
					setWatchlistBtnsVisibility(false);
				}
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Loads the sub-account's playlists and rebuilds one band. taskPlaylistType selects the
	 * playlist inside the response, and taskPlaylistName selects which side of the screen is
	 * updated.
	 */
	private class LoadSubaccountPLaylistWorkerTask extends ProgressDialogAsyncTask<Void, Void, Boolean> implements
			DialogInterface.OnCancelListener {

		Playlist taskPlaylistResult;
		String taskSuid;
		String taskPlaylistType;
		ParserResponse taskResponse;
		String taskPlaylistName;

		public LoadSubaccountPLaylistWorkerTask(MainActivity activity, String suid, String playlistType,
				String playlistName) {
			super(activity);
			taskSuid = suid;
			taskPlaylistType = playlistType;
			taskPlaylistName = playlistName;
		}

		@Override
		protected void onPreExecute() {
			Logger.i(TAG, "LoadSubaccountPLaylistWorkerTask ");
			super.onPreExecute();
			// Missing parameters are only logged here; doInBackground then handles a null suid by
			// skipping the request.
			if (taskSuid == null || taskPlaylistType == null || taskPlaylistName == null) {
				Logger.i(TAG, "LoadSubaccountPLaylistWorkerTask some of params is null!!!");
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result;
			try {
				// A null sub-account id yields false without a request, and a network or internal
				// error yields false after its stack trace is printed.
				if (null == taskSuid) {
					result = false;
				} else {
					result = loadSubaccountPlaylist();
				}
			} catch (InternThrowError e) {
				e.printStackTrace();
				result = false;

			} catch (NetworkError e) {
				e.printStackTrace();
				result = false;
			}
			return result;

		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (taskResponse != null && taskResponse.getResponses() != null) {
				ArrayList<ResponseItem> responses = taskResponse.getResponses();
				for (ResponseItem r : responses) {
					if (r.getCode().equals("notf_24")) {
					}
				}
			}

			// The band is only rebuilt when the request returned a response to a fragment that is
			// still added (the user may have left while it loaded). The progress handling
			// in super runs in both branches.
			if (result && taskResponse != null && isAdded()) {
				processTaskResponse();
				super.onPostExecute(result);
			}

			else {
				super.onPostExecute(result);
			}

		}

		/**
		 * The response data must be a PlaylistList. The first playlist whose type equals
		 * taskPlaylistType is used; if none matches or it has no assets, only a log line is
		 * written and the current band stays.
		 */
		private void processTaskResponse() {
			PlaylistList plList = (PlaylistList) taskResponse.getData();

			Logger.log(TAG, "playlistListSize: " + plList.getPlaylists().size());
			for (Playlist pl : plList.getPlaylists()) {
				if (pl.getPlType().equals(taskPlaylistType)) {
					taskPlaylistResult = pl;
					break;
				}
			}

			if (taskPlaylistName.equals("Whitelist")) {
				if (null == taskPlaylistResult || null == taskPlaylistResult.getAssets()) {
					Logger.log(TAG, "Whitelist taskPlaylistResult is null!! ");
				} else {
					// Zero assets hide the buttons, which also switches the list off. Because the
					// enabled call comes after this, the server's isActive value decides the final
					// switch state even for an empty list.
					if (taskPlaylistResult.getAssets().size() == 0) {
						setWatchlistBtnsVisibility(false);
					} else {
						setWatchlistBtnsVisibility(true);
					}
					// Set around the switch update so applying the server state never opens the
					// conflict dialog.
					mInitialization = true;
					mWatchlistData.setWatchlistValid(taskPlaylistResult.isActive());
					setWatchlistEnabled(taskPlaylistResult.isActive());
					mInitialization = false;

					ContentBand contentBandWhite = new ContentBand(getResources().getString(
							R.string.asset_detail_recommended), 1, getTilePages(taskPlaylistResult.getAssets()));

					contentBandWhite.setContentBandGuId("whitelist");

					// The new band gets a remove listener, so each tile the user removes starts a
					// whitelist delete task.
					mWatchlistContentBand = Band_Watchlist.getContentBand((MainActivity) getActivity(),
							contentBandWhite, getOnRemoveListener(true), mWatchlistContentBandContainer);

					// Old views are cleared first so the container holds only the new band.
					mWatchlistContentBandContainer.removeAllViews();
					mWatchlistContentBandContainer.addView(mWatchlistContentBand.getView());
				}
			} else if (taskPlaylistName.equals("Blacklist")) {
				if (null == taskPlaylistResult || null == taskPlaylistResult.getAssets()) {
					Logger.log(TAG, "Blacklist taskPlaylistResult is null!! ");
				} else {
					if (taskPlaylistResult.getAssets().size() == 0) {
						setBlacklistBtnsVisibility(false);
					} else {
						setBlacklistBtnsVisibility(true);
					}
					mInitialization = true;
					mWatchlistData.setBlacklistValid(taskPlaylistResult.isActive());
					setBlacklistEnabled(taskPlaylistResult.isActive());
					mInitialization = false;

					ContentBand contentBandBlack = new ContentBand(getResources().getString(
							R.string.asset_detail_recommended), 1, getTilePages(taskPlaylistResult.getAssets()));

					contentBandBlack.setContentBandGuId("blacklist");

					mBlacklistContentBand = Band_Watchlist.getContentBand((MainActivity) getActivity(), contentBandBlack,
							getOnRemoveListener(false), mBlacklistContentBandContainer);

					mBlacklistContentBandContainer.removeAllViews();
					mBlacklistContentBandContainer.addView(mBlacklistContentBand.getView());
				}
			}
		}

		/**
		 * Returns a listener that starts one delete task per removed tile, passing the tile's
		 * title guid; isWhiteList picks the whitelist or blacklist task.
		 */
		private Band.TileRemoveListener getOnRemoveListener(final boolean isWhiteList) {
			Band.TileRemoveListener bandOnRemoveListener = new Band.TileRemoveListener() {

				@Override
				public void onTileRemoved(String bandGuid, int position, Tile tile) {
					Logger.log("PlaylistRemove", "onTileRemoved pos=" + position);
					Logger.log("PlaylistRemove", "delete titleId=" + tile.getTitleGuid());

					if (isWhiteList) {
						RemoveWhiteListItemWorkerTask deleteTask = new RemoveWhiteListItemWorkerTask(
								(MainActivity) getActivity(), tile.getTitleGuid());
						deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						RemoveBlackListItemWorkerTask deleteTask = new RemoveBlackListItemWorkerTask(
								(MainActivity) getActivity(), tile.getTitleGuid());
						deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			};
			return bandOnRemoveListener;
		}

		/**
		 * Stores the parsed response in taskResponse for onPostExecute, and returns true whenever
		 * no exception is thrown, even if the response is null; onPostExecute checks for null.
		 */
		private Boolean loadSubaccountPlaylist() throws NetworkError, InternThrowError {

			String post = PlayoutSdk.getSrtlInterface().createPostXMLGetPlaylists(null, taskPlaylistName,
					taskPlaylistType, taskSuid);

			taskResponse = PlayoutSdk.getSrtlInterface().getPlaylists(((MainActivity) getActivity()), post, false,
					taskPlaylistName);
			return true;

		}

		/**
		 * Numbers tiles from 1 and puts them all into a single page. Three assets give tiles at
		 * positions 1, 2 and 3 in one TilePage. Callers in processTaskResponse pass only non-null
		 * asset lists, since they check getAssets() first.
		 */
		private ArrayList<TilePage> getTilePages(ArrayList<AssetItem> playlistItems) {

			if (null == playlistItems) {
				Logger.i(TAG, "getTilePages() !!! null check");
			}
			ArrayList<Tile> tiles = new ArrayList<Tile>();

			int pos = 1;
			for (AssetItem item : playlistItems) {
				Tile tile = new TileSrtl(item, pos);
				tile.setTitleGuid(item.getId());
				tile.setTitleType(item.getType());

				tiles.add(tile);
				pos++;
			}

			ArrayList<TilePage> tilePages = new ArrayList<TilePage>();
			TilePage page = new TilePage();
			page.setTiles(tiles);
			tilePages.add(page);

			Logger.i(TAG,
					"getTilePages() (tilePages==null): " + Boolean.toString(tilePages == null));

			return tilePages;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
