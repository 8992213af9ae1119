/*
 * A dialog that lists the sub-profiles and lets the user switch each profile's whitelist or
 * blacklist on or off and tick the current asset, or its seasons, for that list. onDataUpdated
 * runs displayProfiles, which builds a RecyclerView whose adapter reads profiles and playlists by
 * position from the WatchlistsData returned by getData and reads the asset and seasons from the
 * WatchlistsLoader. Each switch and checkbox writes its change straight into the PlaylistSrtl
 * objects held by that data. Save closes the dialog and then asks the loader to push the
 * playlists. The list type survives recreation through the "type" entry in the saved state.
 */
package de.welribex.vod.activity.fragment.dialogs;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.siemens.components.tools.general.Logger;
import com.siemens.components_srtl.tools.bitmapmanager.BitmapManager;
import com.siemens.playoutsdk.datamodel.vod.SeasonItem;
import com.siemens.playoutsdk.datamodel.vod.VideoItem;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.datamodel.AssetItemSrtl;
import de.welribex.vod.datamodel.PlaylistSrtl;
import de.welribex.vod.datamodel.ProfileImageURLGenerator;
import de.welribex.vod.datamodel.ProfileSrtlItem;
import de.welribex.vod.datamodel.WatchlistsData;
import de.welribex.vod.tools.loaders.WatchlistsLoader;

public class WatchlistDialogFragment extends NewBaseDialogFragment {

	/**
	 * Used both as the log tag and as the value returned by getMyTag.
	 */
	public static final String TAG = "watchlistDialog";

	private RecyclerView mRecyclerView;
	/**
	 * Selects the title, the icon, the list each row binds (blacklist or whitelist) and the
	 * blacklist switch label. It is set by the constructor or restored from the saved state.
	 */
	private int type;

    /**
     * Kept from onCreateView because the adapter inflates rows and checkboxes with it later, so no
     * row may be bound before onCreateView has run.
     */
    LayoutInflater mInflater;

	/**
	 * The empty constructor lets the system recreate the fragment; type is then restored from the
	 * saved state.
	 */
	public WatchlistDialogFragment() {
	}

	/**
	 * type selects the list: WatchlistsLoader.WATCHLIST_TYPE_WHITELIST or _BLACKLIST.
	 */
	public WatchlistDialogFragment(int type) {
		super();
		this.type = type;
	}

	/**
	 * Builds the dialog through the type constructor; the activity argument is not read here.
	 */
	public static WatchlistDialogFragment newInstance(MainActivity activity, int type) {
		WatchlistDialogFragment f = new WatchlistDialogFragment(type);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.log(TAG, " onCreateView ");
		if (savedInstanceState != null) {
			// The current type is the default, so a bundle without the key keeps the value given
			// to the constructor.
			type = savedInstanceState.getInt("type", type);
		}
        mInflater = inflater;
        // mView has to be set here, because displayProfiles and the save button look up their
        // views in it.
        mView = mInflater.inflate(R.layout.dialog_watchlist, container, false);
        return super.onCreateView(mInflater, container, savedInstanceState);
	}

	@Override
	protected int getDialogWidth() {
		return getResources().getDimensionPixelSize(R.dimen.subprofile_selection_watchlist_dialog_width);
	}

	@Override
	public void onResume() {
        Log.d(TAG, " Profiles, on Resume.., is Offline MODE == " + getMainActivity().isOfflineMode());
		super.onResume();
	}

	@Override
	protected boolean handleDialogClose() {
		return false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Runs on every data update and installs a fresh adapter, so all rows are bound again from the
	 * current data. Tablets scroll the profiles horizontally and phones scroll them vertically.
	 */
	private void displayProfiles() {
		mRecyclerView = (RecyclerView) mView.findViewById(R.id.profile_for_watchlist_recycle);

        RecyclerView.LayoutManager layoutManager;
	    if (getNavigationManager().isOnTablet()) {
            layoutManager = new LinearLayoutManager(getMainActivity(), LinearLayoutManager.HORIZONTAL, false);
        } else {
            layoutManager = new LinearLayoutManager(getMainActivity(),LinearLayoutManager.VERTICAL, false);
        }
		mRecyclerView.setLayoutManager(layoutManager);
		RecycleProfileAdapter adapter = new RecycleProfileAdapter();
		mRecyclerView.setAdapter(adapter);


		// resize RecyclerView to the height of its first child once it has been measured
		if (getNavigationManager().isOnTablet()) {
			mRecyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					Logger.e(TAG, "onPreDraw, width: " +
                        mRecyclerView.getMeasuredWidth() + ", height: " +  mRecyclerView.getMeasuredHeight());
					// The listener removes itself on its first call, so the resize happens only
					// once per displayProfiles call.
					mRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);

					// The height is changed only when more than one row is laid out and the first
					// row has a measured height. Returning false cancels this draw pass so that
					// the next pass uses the new height.
					if (mRecyclerView.getChildCount() > 1) {
						if (mRecyclerView.getChildAt(0).getMeasuredHeight() > 0) {
							ViewGroup.LayoutParams lp = mRecyclerView.getLayoutParams();
							lp.height = mRecyclerView.getChildAt(0).getMeasuredHeight();
							mRecyclerView.setLayoutParams(lp);
						}
					}
					return false;
				}
			});
		} else {
			// not tablet - portrait orientation
			TextView mTitle = (TextView) mView.findViewById(R.id.title_text);
			// On phones the title and the type icon are placed in the dialog's own title view,
			// with the icon drawn to the left of the text.
			mTitle.setText(getTitle());
			mTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(getIcon()), null, null, null);

		}

		Button saveButt = (Button) mView.findViewById(R.id.watchlist_dialog_save);
		saveButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// close first: the save task may open a warning dialog, which this close must not pop
				dismiss();
				// save watchlist
				getLoader().updatePlaylists();
			}
		});

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreateView.
        outState.putInt("type", type);
    }

	/**
	 * The view lookups return null when the row layout lacks that id. The binding code checks
	 * switchLabelNull, profileContainerNull and portraitLayout for null before using them.
	 */
	public class ItemHolder extends RecyclerView.ViewHolder {
		public TextView title;
		public Switch switchButton;
		public TextView switchLabelNull;
		public ViewGroup background;
		public ImageView image;
		public ViewGroup profileContainerNull;
		public ViewGroup content;
		public ViewGroup portraitLayout;

		public ItemHolder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.watchlist_profile_title);
			switchButton = (Switch) itemView.findViewById(R.id.watchlist_profile_switch);
			switchLabelNull = (TextView) itemView.findViewById(R.id.watchlist_switch_label);
			background = (ViewGroup) itemView.findViewById(R.id.watchlist_profile_whole);
			image = (ImageView) itemView.findViewById(R.id.watchlist_profile_img);
			profileContainerNull = (ViewGroup) itemView.findViewById(R.id.watchlist_profile_container);
			content = (ViewGroup) itemView.findViewById(R.id.watchlist_profile_content);
			portraitLayout = (ViewGroup) itemView.findViewById(R.id.watchlist_profile_left);
		}
	}

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	public WatchlistsData getData() {
		// The cast assumes the base class holds a WatchlistsData; any other object throws
		// ClassCastException.
		return (WatchlistsData) super.getData();
	}

	@Override
	public WatchlistsLoader getLoader() {
		return (WatchlistsLoader) super.getLoader();
	}

	@Override
	public void onDataUpdated() {
		Logger.log(this.toString(), " onDataUpdated.. ");
		displayProfiles();
	}

	@Override
	protected String getTitle() {
		// WATCHLIST_TYPE_WHITELIST or WATCHLIST_TYPE_BLACKLIST
		return type == WatchlistsLoader.WATCHLIST_TYPE_WHITELIST ? getString(R.string.watchlist_dialog_whitelist): getString(R.string.watchlist_dialog_blacklist);
	}

	@Override
	protected int getIcon() {
		return type == WatchlistsLoader.WATCHLIST_TYPE_WHITELIST ? R.drawable.ico_watchlist : R.drawable.ico_blacklist;
	}

	@Override
	protected boolean shouldFinishActivityFromSplash() {
		return true;
	}

	/**
	 * One row per sub-profile. The adapter position is the index passed to getSubProfileSrtlItem,
	 * getBlackList and getWhiteList, so these lists must share the same order.
	 */
	private class RecycleProfileAdapter extends RecyclerView.Adapter<ItemHolder> {
		@Override
		public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v;
                v = mInflater.inflate(R.layout.include_watchlist_profile, viewGroup, false);
			ItemHolder holder = new ItemHolder(v);
			return holder;
		}

		@Override
		public void onBindViewHolder(ItemHolder itemHolder, int position) {

			itemHolder.title.setText(getData().getSubProfileSrtlItem(position).getDisplayName());

			ProfileSrtlItem profile = getData().getSubProfileSrtlItem(position);
            // setAccountImage runs once for each group before "school-child" and once more for the
            // matching group, after which the loop stops. For example, groups
            // ["adult","school-child"] set the image twice and apply the child colours. An empty
            // group list sets no image here.
            for (String s : profile.getUserGroups()) {
                if (s.equals("school-child")) {
                    // school children profiles have colour scheme
                    itemHolder.background.setBackgroundResource(R.drawable.profile_selection_child_bg);
                    // The content container is preferred; the left portrait area is coloured only
                    // when the row layout has no such container.
                    if (itemHolder.profileContainerNull != null) {
                        itemHolder.profileContainerNull.setBackgroundResource(R.color.libsrtl_profile_selection_child_content_color);
                    } else if (itemHolder.portraitLayout != null) {
                        itemHolder.portraitLayout.setBackgroundResource(R.drawable.profile_selection_child_left);
                    }
                    setAccountImage(itemHolder.image, profile);
                    break;
                } else {
                    setAccountImage(itemHolder.image, profile);
                }
            }

            Logger.log(TAG, "Data are: " + getData());
            Logger.log(TAG, "Playlists for position: " + position);

            // set initial states of switches

			PlaylistSrtl playlist;
            // WATCHLIST_TYPE_BLACKLIST reads the blacklist for this profile, any other type the whitelist, matching
            // getTitle and getIcon.
            if (type == WatchlistsLoader.WATCHLIST_TYPE_BLACKLIST) {
                playlist = getData().getBlackList(position);
            } else {
                playlist = getData().getWhiteList(position);
            }
			// A recycled row still holds the previous profile's listener, which setChecked would
			// fire. With no playlist the switch keeps its state and gets no listener, and the
			// checkbox listeners skip writing state.
			itemHolder.switchButton.setOnCheckedChangeListener(null);
			if (playlist != null) {
				// The checked state is set while no listener is attached, so the initial value is
				// not written back into the playlist.
				itemHolder.switchButton.setChecked(playlist.isActive());

				final PlaylistSrtl srtl = playlist;
				itemHolder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

						// switch state marks the playlist of this profile as active or not
						srtl.setActive(isChecked);
					}
				});
			}

			// Only the blacklist changes the label, and only when the row layout includes the
			// label view.
			if (type == WatchlistsLoader.WATCHLIST_TYPE_BLACKLIST && itemHolder.switchLabelNull != null) {
				itemHolder.switchLabelNull.setText(getResources().getString(R.string.watchlist_dialog_blacklist_active));
			}

			// and now let's populate list of items with check-boxes, replacing a recycled row's
			itemHolder.content.removeAllViews();
			// The first checkbox stands for the current asset. Its initial contained flag is false
			// when there is no playlist, otherwise it comes from the playlist's entry for the
			// asset's id.
			VideoItem assetVideo = getLoader().getVideoItem();
			CheckBox asset = inflateCheckbox(mInflater, itemHolder.content, playlist,
                    new AssetItemSrtl(assetVideo, getLoader().getAssetType(), playlist == null ? false : playlist.contains(assetVideo.getId())));
            // if we're on Series page
            if (getLoader().getAssetType() == 1) {
                // special handling for SHOW checkbox

                asset.setText(getMainActivity().getResources().getString(R.string.download_info_all_seasons));
                asset.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_bg_selected));

                // iterate over seasons
                for (SeasonItem item : getLoader().getSeasons()) {
                    // One checkbox per season, added after the show box and tagged with the season
                    // id.
                    inflateCheckbox(mInflater, itemHolder.content, playlist,
                            new AssetItemSrtl(item, playlist != null && playlist.contains(item.getId())));
                }

                // On tablets, when there are more seasons than the integer resource allows, the
                // scroll container gets a fixed height. For example, with a limit of 3 and 5
                // seasons the box list scrolls inside that height instead of growing the row.
                if (getLoader().getSeasons().size() > getResources().getInteger(R.integer.watchlist_dialog_number_of_seasons) &&
                        getMainActivity().isThisTablet()) {
                    ScrollView sv = (ScrollView) itemHolder.itemView.findViewById(R.id.watchlist_profile_content_container);
                    ViewGroup.LayoutParams lp = sv.getLayoutParams();
                    lp.height = getResources().getDimensionPixelSize(R.dimen.watchlist_dialog_max_seasons_height);
                    sv.setLayoutParams(lp);
                }
            }
		}

		@Override
		public int getItemCount() {
			// The row count comes from the sub-profile count, which has to agree with the lists
			// read in onBindViewHolder.
			return getData().getSubProfilesCount();
		}

        /**
         * for SHOW checkbox - when it's toggled, all seasons should follow;
         * when a season is toggled, the SHOW checkbox follows the seasons
         */
        private void handleShowCheckobxes(CompoundButton buttonView, PlaylistSrtl playlist, Boolean checked) {
            // The toggled box counts as the show box when a child with the same tag carries the
            // all-seasons text. Every child of the container is cast to CheckBox, which holds
            // because inflateCheckbox is the only thing that adds to it.
            String itemId = (String) buttonView.getTag();
            String allSeasonText = getMainActivity().getResources().getString(R.string.download_info_all_seasons);
            // get parent container view
            ViewGroup v = ((ViewGroup)buttonView.getParent());
            // need to determine whether clicked checkbox is of type SHOW or not
            Boolean isShowChanged = false;
            // iterate over all check-boxes in group
            for (int i = 0; i < v.getChildCount(); i++) {
                CheckBox cb = (CheckBox) v.getChildAt(i);
                if (cb != null && itemId.equals((String) cb.getTag())) {
                    if (cb.getText().equals(allSeasonText)) {
                        isShowChanged = true;
                        break;
                    }
                }
            }

            // after all children checkboxes have been inspected
            if (isShowChanged) {
                // set new state to all children checboxes
                for (int i = 0; i < v.getChildCount(); i++) {
                    CheckBox cb = (CheckBox) v.getChildAt(i);
                    if (cb != null) {
                        // The listener is removed before setChecked so the change does not call
                        // handleShowCheckobxes again. The playlist state is written explicitly,
                        // and the listener is then attached again.
                        cb.setOnCheckedChangeListener(null);
                        if (playlist != null) {
                            playlist.setAssetState((String) cb.getTag(), checked);
                        }
                        cb.setChecked(checked);
                        setCheckListener(playlist, cb);
                    }
                }

            } else {
                // go through seasons and check/uncheck show checkbox accordingly
                Boolean allEnabled = true;
                CheckBox cbShow = null;
                for (int i = 0; i < v.getChildCount(); i++) {
                    CheckBox cb = (CheckBox) v.getChildAt(i);
                    if (cb != null) {
                        if (cb.getText().equals(allSeasonText)) {
                            cbShow = cb;
                        } else {
                            if (!cb.isChecked()) {
                                allEnabled = false;
                            }
                        }
                    }
                }
                if (cbShow != null) {
                    cbShow.setOnCheckedChangeListener(null);
                    if (playlist != null) {
                        playlist.setAssetState((String)cbShow.getTag(), allEnabled);
                    }
                    cbShow.setChecked(allEnabled);
                    setCheckListener(playlist, cbShow);
                }

            }
        }

        /**
         * Each change first records the box's tag, the asset or season id, with its new state in
         * the playlist, and then keeps the show box and the season boxes in step.
         */
        private void setCheckListener(final PlaylistSrtl playlist, CheckBox cb) {
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (playlist != null) {
                        playlist.setAssetState((String) buttonView.getTag(), isChecked);
                    }
                    handleShowCheckobxes(buttonView, playlist, isChecked);
                }
            });
        }

        /**
		 * helper method, to produce checkboxes
		 */
		private CheckBox inflateCheckbox(LayoutInflater inflater,
										 final ViewGroup groupView,
										 final PlaylistSrtl playlist,
										 AssetItemSrtl asset) {
            // Inflated without attaching and added at the end, so the order of the calls is the
            // order on screen: the show box first, then the seasons.
            CheckBox check = (CheckBox) inflater.inflate(R.layout.include_radio_but, groupView, false);
            check.setText(asset.getName());
            // The checked state comes from the playlist, not from the flag stored in the
            // AssetItemSrtl. With no playlist the box starts unchecked.
            check.setChecked(playlist != null ? playlist.contains(asset) : false);
            // The tag holds the id that setAssetState uses as its key and that
            // handleShowCheckobxes compares against.
            check.setTag(asset.getId());
            // add proper listener
            setCheckListener(playlist, check);
            groupView.addView(check);
            return check;
        }

		/**
		 * Loads the profile image from its URL when one is set. Otherwise it picks a child icon
		 * from the user groups, and when several groups match the last one wins.
		 */
		private void setAccountImage(ImageView subprofileImageView, ProfileSrtlItem sourceProfile) {
			if (subprofileImageView != null) {
				// getResources needs the fragment to be attached to an activity, so the method
				// returns early when it is not.
				if (!isAdded()) {
					Logger.log("watchlistDialog setAccountImage()", "not attached to Activity !!!");
					return;
				}
				// Here tablet mode is read from the config_orientation string resource, not from
				// the navigation manager.
				boolean isOnTablet = getResources().getString(R.string.config_orientation).equals("land");

				if (sourceProfile != null && sourceProfile.getImageUrl() != null && !sourceProfile.getImageUrl().equals("")) {
					// we have image URL
					String subprofileImageUrl = ProfileImageURLGenerator.getProfileImageURL(sourceProfile.getImageUrl(), isOnTablet);
					BitmapManager.getInstance().asyncLoadToImageView(subprofileImageUrl, subprofileImageView);
				} else {
					if (sourceProfile.getUserGroups() != null) {
						for (String group : sourceProfile.getUserGroups()) {
							if (group.equals("pre-school-child")) {
								subprofileImageView.setImageResource(R.drawable.ico_vorschulkind);
							} else if (group.equals("school-child")) {
								subprofileImageView.setImageResource(R.drawable.ico_schulkind);
							}
						}
					}
				}
			}
		}
	}

}
