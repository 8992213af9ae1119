/*
 * Shows a dialog grid of account profiles, with one tile per child sub-profile, one for the parent
 * account and, when the limit allows, one for adding a profile. A ProfileLoader delivers the data
 * to onDataUpdated, which fills the profile fields and then builds a ProfileAdapter whose tile
 * positions depend on the sub-profile count. Tapping a child tile starts ReLoginWorkerTask without
 * a PIN. The parent and new-profile tiles need a PIN: they reuse one passed in the arguments while
 * it is still valid, and otherwise open a PIN dialog. After a successful relogin the task marks
 * the selected profile and navigates on, and a separate switch moves the app into offline mode.
 */
package de.welribex.vod.activity.fragment.dialogs;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.general.Logger;
import com.siemens.components_srtl.tools.bitmapmanager.BitmapManager;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.ProfileV2Item;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
import com.siemens.playoutsdk.managers.URLCreator;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.datamodel.ProfileImageURLGenerator;
import de.welribex.vod.datamodel.ProfileListData;
import de.welribex.vod.tools.general.ErrMessageHandler;
import de.welribex.vod.tools.general.ProgressDialogAsyncTask;
import de.welribex.vod.tools.loaders.ProfileLoader;
import de.welribex.vod.tools.managers.NotificationManager;
import de.welribex.vod.tools.managers.SrtlVideoDownloadManager;
import de.welribex.vod.tools.managers.WatchTimeManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Closing or cancelling this dialog finishes the host activity, and outside taps and the close
 * icon are disabled, so a profile must be picked.
 */
public class ProfileSelectionDialogFragment extends NewBaseDialogFragment {

	/**
	 * Created only when a non-empty PIN arrives in the arguments, and posts runnable to clear mPin
	 * after PIN_VALIDITY_TIMEOUT_MS. onDestroyView cancels the pending post.
	 */
	private Handler pinExpirationHandler;

	/**
	 * Writes the PIN into the caller's own args bundle before attaching it, so args must not be
	 * null and is changed in place.
	 */
	public static ProfileSelectionDialogFragment newInstance(MainActivity mainActivity, Bundle args, String parentPin) {
		ProfileSelectionDialogFragment f = new ProfileSelectionDialogFragment();
		
		args.putString(KEY_PIN, parentPin);

		f.setArguments(args);
		return f;
	}
	
	public static final String TAG = "profileSelectionDialog";

	public static final String KEY_PIN = "parent_pin";
	// Time after which pin is resetted and needs to be entered again
    public static final int PIN_VALIDITY_TIMEOUT_MS = 10 * 1000; // ten seconds

	/**
	 * Child profiles from the loader, where index i is shown at grid position i. Its size fixes
	 * the adapter layout, so it must be set before a ProfileAdapter is built.
	 */
	private Vector<ProfileV2Item> mSubProfiles;
	/**
	 * Set when a tile is tapped and read later by ReLoginWorkerTask, which passes it to
	 * onProfileClick once relogin succeeds.
	 */
	private ProfileV2Item mSelectedProfileV2;
	private ProfileV2Item mProfileV2;
	private Switch mSwitch;
	LayoutInflater mInflater;	
	/**
	 * A value of -1 means no limit on sub-accounts, as ProfileAdapter.getCount treats it.
	 */
	private int mMaxSubAccounts = -1;
    /**
     * While non-empty, the parent and new-profile tiles relogin with this PIN directly instead of
     * asking for it. runnable sets it to null ten seconds after the view is created.
     */
    private String mPin;

    /**
     * Runs on the Handler created in onCreateView and only forgets the cached PIN, so the next
     * parent or new-profile tap opens the PIN dialog.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Logger.log("ProfileSelectionDialogFragment.Runnable", "run started");
            mPin = null;
        }
    };
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.log(TAG, " onCreateView ");
		setClickableOutside(false);        
		
		mInflater = inflater;
		mView = mInflater.inflate(R.layout.dialog_profile_selection, container, false);

		// A null or empty PIN starts no timer, and the PIN dialog is then always used.
		mPin = getArguments().getString(KEY_PIN);
        if (mPin != null && !mPin.equals("")) {
            pinExpirationHandler = new Handler();
            pinExpirationHandler.postDelayed(runnable, PIN_VALIDITY_TIMEOUT_MS);
        }
		/*
		 * Init Offline Mode Switch
		 */
		mSwitch = (Switch) mView.findViewById(R.id.profiles_offline_mode_switch);
		// The state is set before the listener is attached, so this initial setChecked does not
		// trigger an offline-mode change.
		mSwitch.setChecked(getMainActivity().isOfflineMode());
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getMainActivity().setOfflineMode(isChecked);
                // Turning the switch on dismisses the dialog and restarts the activity in offline
                // mode. Turning it off restarts the queued downloads.
                if (isChecked) {
                    dismiss();
                    getMainActivity().setOfflineMode(true);
                    getMainActivity().getNavigationManager().openOfflineModeAndRestartActivity();
                } else{
                    SrtlVideoDownloadManager.getInstance(getMainActivity()).startDownloadingQueue();
                }
				
			}
		});
		
		// Read once per view creation, and each ProfileAdapter built afterwards uses this value in
		// getCount.
		mMaxSubAccounts = PlayoutSdk.getSrtlInterface().getMaxSubAccounts();

		return super.onCreateView(mInflater, container, savedInstanceState);
	}
	
	@Override
	protected int getDialogWidth() {		
		return getResources().getDimensionPixelSize(R.dimen.subprofile_selection_dialog_width);		
	}

	@Override
	protected void setupIconClose(View dialogWindow) {
		super.setupIconClose(dialogWindow);
		// Hidden so the only ways out are picking a profile or the dialog-close path, which
		// finishes the activity.
		mIconClose.setVisibility(View.GONE);
	}
	@Override
	public void onResume() {
		Log.d(TAG, " Profiles, on Resume.., is Offline MODE == " + getMainActivity().isOfflineMode());
		super.onResume();
		if (mSwitch == null) {
			mSwitch = (Switch) mView.findViewById(R.id.profiles_offline_mode_switch);
		}
		
		// The listener is already attached here, so if the switch was on, this call fires it with
		// false, which sets online mode and restarts the download queue.
		mSwitch.setChecked(false);
	}

	@Override
	protected boolean handleDialogClose() {
		// Returning true after finishing the activity through onDialogCancel.
		onDialogCancel();
		return true;
	}
	
	@Override
	public void onDestroyView(){
		// Removes the pending PIN-clearing post so it cannot run against a destroyed view.
		if (pinExpirationHandler != null) {
			pinExpirationHandler.removeCallbacks(runnable);
			pinExpirationHandler = null;
			runnable = null;
		}
		super.onDestroyView();
	}


	/**
	 * super is not called, so nothing is written into outState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		//do nothing
	}

	/**
	 * Displays the list of profiles
	 */
	private void displayProfiles() {	
		// A new adapter is created on every call because ProfileAdapter fixes its positions from
		// mSubProfiles when it is constructed.
		GridView profileGrid = (GridView)mView.findViewById(R.id.profiles);
		ProfileAdapter adapter = new ProfileAdapter();
		profileGrid.setAdapter(adapter);
	}
	
	/**
	 * Called when user tapped on a profile.
	 * Marks profile as selected profile for profile storage.
	 * @param profileItem 
	 */
	private void onProfileClick(ProfileV2Item profileItem) {
		
		// The first user group of the profile is used. Without groups, a fixed parent group string
		// is used instead.
		String userGroup;
		if (profileItem.getUserGroups() != null && !profileItem.getUserGroups().isEmpty()){
			userGroup = profileItem.getUserGroups().get(0);
		}
		else {
			userGroup = "parent-Toggolino";
		}
		Logger.log(TAG + "onProfileClick", "userGroup: " + userGroup);
		
		// The dialog is dismissed before the group is written into a clone of the request
		// parameters and the profile is stored as selected.
		dismiss();
		// set userGroup in the request parameters
		Hashtable<String,String> lParams = PlayoutSdk.getSrtlInterface().getParamClone();
		PlayoutSdk.getSrtlInterface().putParam(lParams, URLCreator.USER_GROUP, userGroup);
		PlayoutSdk.getSrtlInterface().setSelectedProfile(profileItem);
	}
	
	
	/**
	 * Finishes the whole activity, not just the dialog.
	 */
	protected void onDialogCancel() {
		Logger.log(TAG, " onDialogCancel");
		dismiss();
		getMainActivity().finish();
	}

	@Override
	public String getMyTag() {
		return TAG;
	}
	
	@Override
	public ProfileListData getData() {
		return (ProfileListData) super.getData();
	}

	@Override
	public void onDataUpdated() {
		Logger.log(toString(), " onDataUpdated.. ");
		// Data is taken from the loader rather than from getData. Both fields must be filled
		// before displayProfiles, because the adapter reads mSubProfiles.size() when it is
		// constructed.
		ProfileListData data = ((ProfileLoader)getLoader()).getData();
		mProfileV2 = data.getProfile();
		mSubProfiles = data.getSubProfiles();
		displayProfiles();	
	}

	@Override
	protected String getTitle() {
		return getString(R.string.profile_selection_title);
	}

	@Override
	protected int getIcon() {
		return R.drawable.ico_profilwechsel;
	}

	@Override
	protected boolean shouldFinishActivityFromSplash() {
		return true;
	}


	/**
	 * Positions 0 to n-1 are the children, n is the parent and n+1 is the add tile, where n is the
	 * number of sub-profiles. For example, with 2 sub-profiles, adultPosition is 2 and
	 * newProfilePosition is 3.
	 */
	public class ProfileAdapter extends BaseAdapter {
		
		private final int adultPosition = mSubProfiles.size();
		private final int newProfilePosition = adultPosition+1;
		
		@Override
		public int getCount() {			
			// Counts the children and the parent (n+1), then adds the add tile when there is no
			// limit or when n is below the maximum. With a maximum of 3, n=2 gives 3 < 4, so the
			// count is 4 including the add tile. n=3 gives 4 < 4, which is false, so the count is
			// 4 without the add tile.
			int itemcount = newProfilePosition;
			if (mMaxSubAccounts == -1 || newProfilePosition < mMaxSubAccounts + 1){
				itemcount++;
			}
			Log.d(toString(), " get count !!= " + itemcount);
			return itemcount;
		}

		@Override
		public Object getItem(int position) {
			// Items are not exposed, and getView works from the position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		@SuppressLint("ViewHolder")
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// convertView is ignored and a fresh tile is inflated each time, because each kind of
			// tile inflates a different layout into the same stub.
			final View v = mInflater.inflate(R.layout.include_profile, parent, false);
			
			if (position == newProfilePosition) {
				return setNewProfileOn(v);
			}
			
			if (position == adultPosition) {
				return setAdultPosition(v);		
			}
			
			return setChildPosition(v,position);
		}

		/**
		 * Keeps the first two colon-separated fields, so "18:30:00" becomes "18:30". Null gives
		 * "", and a value without ":" throws ArrayIndexOutOfBoundsException.
		 */
		private String timeValueRemoveSeconds(String timeValue){
			String timeTotal = "";
			
			if (timeValue != null){
				String[] separatedTime = timeValue.split(":");
				String hour = separatedTime[0];
				String minute = separatedTime[1];
			
				timeTotal = hour + ":" + minute;
			} 
			return timeTotal;
		}
		
		@SuppressLint("DefaultLocale")
		private String timeValueMinutesToHourAndMinutes(String minutesString){
			String timeTotal = "";
			// Resources are only read while the fragment is attached, and otherwise a fixed "00:00
			// Std" is returned.
			if (isAdded()){
				
				if (minutesString != null){
					int minutes = 0;
					if (!minutesString.equals("")){
						minutes =  Integer.parseInt(minutesString);
					}
					 
					String hoursText = String.format("%02d", minutes / 60);
					String minutesText = String.format("%02d" , minutes % 60);
					timeTotal = hoursText+ ":" + minutesText + " " + getResources().getString(R.string.subprofile_label_watching_time_std);
				} else {
					Logger.log("profileSelectionDialog timeValueMinutesToHourAndMinutes", "minutesString is null!!!");
					timeTotal = "00:00 " + getResources().getString(R.string.subprofile_label_watching_time_std);
				}
			} else {
				Logger.log("profileSelectionDialog timeValueMinutesToHourAndMinutes", "not attached to Activity !!!");
				timeTotal = "00:00 Std";
			}		 
			return timeTotal;
		}
		
		
		private void setAccountImage (ImageView subprofileImageView, ProfileV2Item sourceProfile) {
			if (subprofileImageView != null) {
				
				if (!isAdded()){
					Logger.log("profileSelectionDialog setAccountImage()", "not attached to Activity !!!");
				
				} else {
					// The flag passed to the URL generator is true only when the
					// config_orientation resource equals "land".
					boolean isOnTablet=true;
					if(getResources().getString(R.string.config_orientation).equals("land"))
						isOnTablet=true;
					else
						isOnTablet=false;
	
					if ( sourceProfile != null && !sourceProfile.equals("")){
						String subprofileImageUrl = ProfileImageURLGenerator.getProfileImageURL(sourceProfile, isOnTablet);	
	
						// Loads the image asynchronously into the view, so the tile may appear
						// before its picture.
						BitmapManager.getInstance().asyncLoadToImageView(subprofileImageUrl, subprofileImageView);
	
					} else {
						if (sourceProfile.getUserGroups() != null) {
							// Every group is checked, so when both child groups are present, the
							// icon of the later one is the one that remains.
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
		/**
		 * position indexes mSubProfiles directly, which is valid because children occupy positions
		 * 0 to n-1.
		 */
		private View setChildPosition(final View v, final int position) {

			
			inflateViewStub(v, R.layout.include_profile_kid);
			
			final ProfileV2Item sourceProfile = mSubProfiles.get(position);
			
			((TextView) v.findViewById(R.id.profile_select_title)).setText(sourceProfile.getUserDispName());
			
			
			// The watch duration is refreshed on the profile before it is displayed, and the
			// manager is released with onDestroy after the remaining time is read.
			WatchTimeManager watchTimeManager = WatchTimeManager.getInstance(getMainActivity(), null);
			watchTimeManager.updateWatchDuration(sourceProfile);
			
			((TextView) v.findViewById(R.id.profile_select_video_time)).setText(timeValueMinutesToHourAndMinutes(sourceProfile.getWatchDuration()));
		
			String toTime = timeValueRemoveSeconds(sourceProfile.getWatchTimeFrameEnd());
			// An end of 23:59 is shown as 24:00, so a whole-day frame reads "00:00 - 24:00".
			if (toTime.equals("23:59"))
				toTime = "24:00";
			((TextView) v.findViewById(R.id.profile_select_time_period)).setText(timeValueRemoveSeconds(sourceProfile.getWatchTimeFrameBegin()) + " - " + toTime);		
			
			  // A null youth protection, rating or age string throws NullPointerException, which
			  // is caught, and the age text is left as the layout sets it. Otherwise the codes are
			  // mapped: from "1" to "2" gives "3-6 Jahre". Unmatched codes add nothing, so two
			  // unmatched codes give " Jahre".
			  try { // IDs abfragen
				TextView profileAgetv = (TextView) v.findViewById(R.id.profile_select_age);
				String ageFrom = sourceProfile.getYouthProtection().getSrtlRating().getAllowedFrom();
				String ageTo = sourceProfile.getYouthProtection().getSrtlRating().getAllowedTo();
				String ageText = "";
				if (ageFrom.equals("1")) {
					ageText = "3";
				} else if (ageFrom.equals("2")) {
					ageText = "6";
				} else if (ageFrom.equals("4")) {
					ageText = "9";
				}
				
				if (ageTo.equals("2")) {
					ageText += "-6";
				} else if (ageTo.equals("4")) {
					ageText += "-9";
				} else if (ageTo.equals("5")) {
					ageText += "-12";
				}
				ageText += " Jahre";
				profileAgetv.setText(ageText);
			  } catch (NullPointerException e) {
			}
					
			// An empty remaining time falls back to the full watch duration, which is then
			// formatted as hours and minutes.
			String remainingMinutes = watchTimeManager.getRemainingTimeForSubaccount(sourceProfile.getSuId());
			 if (remainingMinutes.equals("")){
				 remainingMinutes = sourceProfile.getWatchDuration();
			 }
			 v.findViewById(R.id.profile_select_remaining_label).setVisibility(View.VISIBLE);
		     v.findViewById(R.id.profile_select_remaining).setVisibility(View.VISIBLE);
		     ((TextView) v.findViewById(R.id.profile_select_remaining)).setText(timeValueMinutesToHourAndMinutes(remainingMinutes));
			 
			 watchTimeManager.onDestroy();
			 watchTimeManager = null;
			
			((ImageView) v.findViewById(R.id.profile_select_title_arrow)).setImageResource(R.drawable.arrow_right_white);

			ImageView subprofileImageView = (ImageView) v.findViewById(R.id.profile_select_img);
			setAccountImage(subprofileImageView, sourceProfile);
			
			// The group decides the background, colors, footer icon and footer text, and template
			// profiles get a different footer text from user profiles.
			if (sourceProfile.getUserGroups() != null) {
				for (String group : sourceProfile.getUserGroups()) {
					if (group.equals("pre-school-child")) {
						
						v.findViewById(R.id.profile_select_whole).setBackgroundResource(
								R.drawable.profile_selection_smallchild_bg);
						v.findViewById(R.id.profile_select_content).setBackgroundResource(
								R.color.libsrtl_profile_selection_small_child_content_color);
						v.findViewById(R.id.profile_select_footer).setBackgroundResource(
								R.drawable.profile_selection_smallchild_footer);
						
						((ImageView) v.findViewById(R.id.profile_select_footer_img_school)).setImageResource(R.drawable.bear_white);
						if (sourceProfile.isTemplate()) {
							 
							((TextView) v.findViewById(R.id.profile_select_footer_text_school)).setText(R.string.profile_selection_footer_text_small_child);
						}
						else {
							((TextView) v.findViewById(R.id.profile_select_footer_text_school)).setText(R.string.profile_selection_footer_text_small_child_user);
						}
						
					} else if (group.equals("school-child")) {
						
						v.findViewById(R.id.profile_select_whole).setBackgroundResource(
								R.drawable.profile_selection_child_bg);
						v.findViewById(R.id.profile_select_content).setBackgroundResource(
								R.color.libsrtl_profile_selection_child_content_color);
						v.findViewById(R.id.profile_select_footer).setBackgroundResource(
								R.drawable.profile_selection_child_footer);
						
						((ImageView) v.findViewById(R.id.profile_select_footer_img_school)).setImageResource(R.drawable.abc_white);
						if (sourceProfile.isTemplate()) {
							((TextView) v.findViewById(R.id.profile_select_footer_text_school)).setText(R.string.profile_selection_footer_text_child);
						}
						else {
							((TextView) v.findViewById(R.id.profile_select_footer_text_school)).setText(R.string.profile_selection_footer_text_child_user);
						}
					}			
				}
			}
			
			// The playlist line appears when either list flag is set. The whitelist case gets the
			// watchlist label, and any other case gets the blacklist label.
			if (sourceProfile.getPlaylistValidity().isBlacklist() || sourceProfile.getPlaylistValidity().isWhitelist()) {
				// custom playlist
				v.findViewById(R.id.profile_select_footer_playlist_line).setVisibility(View.VISIBLE);
				
				TextView tv = (TextView) v.findViewById(R.id.profile_select_footer_text_playlist);
				ImageView iv = (ImageView) v.findViewById(R.id.profile_select_footer_img_playlist);
				if (sourceProfile.getPlaylistValidity().isWhitelist()) {
					tv.setText(getResources().getString(R.string.profile_select_watchlist));
					iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_blacklist));
				}
				else {
					tv.setText(getResources().getString(R.string.profile_select_blacklist));
					iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_watchlist));
				}
			}
			
			// Children relogin with an empty PIN and skipCheckPin set to true, so no PIN is asked
			// for.
			v.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						// The profile is stored in the fragment field so that the task's response
						// handling can later pass it to onProfileClick.
						mSelectedProfileV2 = mSubProfiles.get(position);
						final String suid = mSelectedProfileV2.getSuId();
						AsyncTask<Void, Void, Boolean> loginTask = new ReLoginWorkerTask(getMainActivity(), suid, "", true);
						loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				
			});
			GridView gw = (GridView)mView.findViewById(R.id.profiles);
			// With more than one column, the content area gets a fixed height from a dimension
			// resource.
			if( gw!= null && gw.getNumColumns()>1){
				View content = v.findViewById(R.id.profile_select_content);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)content.getLayoutParams();
				lp.height = getResources().getDimensionPixelSize(R.dimen.subprofile_selection_content_height);
				content.setLayoutParams(lp);
			}
			return v;		
		}

		/**
		 * Builds the parent tile from mProfileV2, and tapping it requires a PIN before relogin.
		 */
		private View setAdultPosition(final View v) {
			
			inflateViewStub(v, R.layout.include_profile_adult);
			
			((TextView) v.findViewById(R.id.profile_select_title)).setTextColor(getResources().getColor(R.color.libsrtl_profile_title_blue));
			
			((TextView) v.findViewById(R.id.profile_select_title)).setText(mProfileV2.getUserDispName());
							
			v.findViewById(R.id.profile_select_whole).setBackgroundResource(
					R.drawable.profile_selection_parent_bg);
			v.findViewById(R.id.profile_select_content).setBackgroundResource(
					R.drawable.profile_selection_parent_content);
			((ImageView) v.findViewById(R.id.profile_select_title_arrow)).setImageResource(R.drawable.ico_arrowblue);
			
			GridView gw = (GridView)mView.findViewById(R.id.profiles);
			if (gw != null && gw.getNumColumns() > 1){
				// INVISIBLE keeps the space of these lines in the layout in the multi-column grid.
				// A single column uses GONE and drops the footer entirely.
				v.findViewById(R.id.profile_select_breakline_2).setVisibility(View.INVISIBLE);
				v.findViewById(R.id.profile_select_footer_text_line).setVisibility(View.INVISIBLE);
				v.findViewById(R.id.profile_select_footer_playlist_line).setVisibility(View.INVISIBLE);
				
				View content = v.findViewById(R.id.profile_select_content);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)content.getLayoutParams();
				lp.height = getResources().getDimensionPixelSize(R.dimen.subprofile_selection_content_height);
				content.setLayoutParams(lp);
			}
			else{
				v.findViewById(R.id.profile_select_breakline_2).setVisibility(View.GONE);
				v.findViewById(R.id.profile_select_footer).setVisibility(View.GONE);
			}
			
			ImageView subprofileImageView = (ImageView) v.findViewById(R.id.profile_select_img);
			
			setAccountImage(subprofileImageView, mProfileV2);
			
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The parent account is selected, and its suid is captured so that the
					// listener can relogin after a PIN is given.
					mSelectedProfileV2 = mProfileV2;
					final MainActivity mainActivity = getMainActivity();
					final String suid = mSelectedProfileV2.getSuId();
					
					CheckPinDialogFragment.OnCheckPinListener listener =  new CheckPinDialogFragment.OnCheckPinListener() {
						
						private static final long serialVersionUID = 6119276857001804847L;
						final String mSuid = suid;

						
						@Override
						public void onRelogin(String pin) {
							AsyncTask<Void, Void, Boolean> loginTask = new ReLoginWorkerTask(mainActivity, mSuid, pin, false);
							loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							
						}
					};
					
					// A PIN still cached from the arguments is used at once. Otherwise the PIN
					// dialog is opened with this listener.
					if (mPin != null && !mPin.equals("")){
						listener.onRelogin(mPin);
					}else{
						mainActivity.getNavigationManager().openCheckPinDialog(false, listener);
					}
				}
			});
			
			return v;
		}
      
		

		/**
		 * Builds the add-profile tile. The image is resized before the stub is inflated, and
		 * tapping the tile reloginns as the parent with a PIN.
		 */
		private View setNewProfileOn(View v) {
									
			ImageView imageView = (ImageView) v.findViewById(R.id.profile_select_img);
			imageView.getLayoutParams().height = (int) getResources().getDimension(R.dimen.subprofile_selection_add_img_height);
			imageView.getLayoutParams().width = (int) getResources().getDimension(R.dimen.subprofile_selection_add_img_width);
			imageView.setImageResource(R.drawable.ico_add_profile);


			inflateViewStub(v, R.layout.include_profile_new);
			
			((TextView) v.findViewById(R.id.profile_select_title)).setTextColor(getResources().getColor(R.color.libsrtl_profile_title_blue));
			
			((TextView) v.findViewById(R.id.profile_select_title)).setText(getResources().getString(R.string.profile_select_new_profile_title));
							
			v.findViewById(R.id.profile_select_whole).setBackgroundResource(
					R.drawable.profile_selection_parent_bg);
			v.findViewById(R.id.profile_select_content).setBackgroundResource(
					R.drawable.profile_selection_parent_content);
			((ImageView) v.findViewById(R.id.profile_select_title_arrow)).setImageResource(R.drawable.ico_arrowblue);
			
			GridView gw = (GridView)mView.findViewById(R.id.profiles);
			if (gw != null && gw.getNumColumns() > 1){
				v.findViewById(R.id.profile_select_breakline_2).setVisibility(View.INVISIBLE);
				v.findViewById(R.id.profile_select_footer_text_line).setVisibility(View.INVISIBLE);
				v.findViewById(R.id.profile_select_footer_playlist_line).setVisibility(View.INVISIBLE);
				
				View content = v.findViewById(R.id.profile_select_content);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)content.getLayoutParams();
				lp.height = getResources().getDimensionPixelSize(R.dimen.subprofile_selection_content_height);
				content.setLayoutParams(lp);
			}
			else{
				v.findViewById(R.id.profile_select_breakline_2).setVisibility(View.GONE);
				v.findViewById(R.id.profile_select_footer).setVisibility(View.GONE);
			}
			
			
			
			v.setOnClickListener(new View.OnClickListener() {
				
				
				@Override
				public void onClick(View v) {
					final MainActivity mainActivity = getMainActivity();
					mSelectedProfileV2 = mProfileV2;
					final String suid = mSelectedProfileV2.getSuId();
					CheckPinDialogFragment.OnCheckPinListener listener =  new CheckPinDialogFragment.OnCheckPinListener() {
						
						private static final long serialVersionUID = 6119276857001804847L;
						final String mSuid = suid;

						
						@Override
						public void onRelogin(String pin) {
							// onPostSuccess is overridden so that success selects the parent
							// profile and opens the create-sub-profile screen, instead of going
							// online and opening the home page.
							AsyncTask<Void, Void, Boolean> loginTask = new ReLoginWorkerTask(mainActivity, mSuid, pin, false) {
								
								@Override
								protected void onPostSuccess() {
									onProfileClick(mSelectedProfileV2);
									mainActivity.getNavigationManager().openCreateSubprofileFragment(true, true);
								}							
							};
							loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							
						}
					};

					if (mPin != null && !mPin.equals("")){
						listener.onRelogin(mPin);
					}else{
						mainActivity.getNavigationManager().openCheckPinDialog(false, listener);
					}
				}
			});
			
			
			
				
			return v;
		}
		
		/**
		 * Once a ViewStub is inflated it leaves the hierarchy, so a later lookup returns null and
		 * nothing further is inflated.
		 */
		private void inflateViewStub(View v, int layout) {
			ViewStub vs = (ViewStub)v.findViewById(R.id.stub);
			if( vs != null){
				vs.setLayoutResource(layout);
				vs.inflate();
			}
		}
	}
	
	/**
	 * Performs the relogin off the main thread and then acts on each response code the server
	 * returns. Subclasses change the success step through onPostSuccess.
	 */
	class ReLoginWorkerTask extends ProgressDialogAsyncTask<Void, Void, Boolean> implements DialogInterface.OnCancelListener{
		
		private String mSuid;
		private boolean mSkipCheckPin;
		/**
		 * This is the task's own PIN and hides the fragment's mPin field inside the task.
		 */
		private String mPin;
		private ParserResponse mResponse;

		public ReLoginWorkerTask(MainActivity mainActivity, String suid, String pin, boolean skipCheckPin) {
			super(mainActivity);
			mSuid = suid;
			mPin = pin;
			mSkipCheckPin = skipCheckPin;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
						
			Logger.log(TAG + ".doInBackground", "relogin suid = " + mSuid);
			try {
				// The call passes the sub-user id, the PIN and skipCheckPin, and mResponse is set
				// only when it does not throw.
				mResponse = PlayoutSdk.getSrtlInterface().relogin(mCaller, mSuid, mPin, true, mSkipCheckPin);
			} catch (CommonError error) {
				// On a CommonError the handler is invoked and false is returned, so onPostExecute
				// skips response handling and mResponse stays unset.
				ErrMessageHandler.handleCommonError(mCaller, error, mCaller.getResources());
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			Logger.log(TAG + ".onPostExecute", "" + result);
			if (result == true){
				handleResponses(mResponse.getResponses());
			}   
			super.onPostExecute(result);
		}

		private void handleResponses(ArrayList<ResponseItem> mResponses) {
			// Each response item is handled in turn, so several matching codes can trigger several
			// actions. "notf_2" runs onPostSuccess. "notf_5" dismisses the dialog, selects the
			// profile and opens the home page without going online. "err_16" shows an OK dialog,
			// and the other listed codes do nothing.
			for (ResponseItem respItem: mResponses){
				String respCode = respItem.getCode();
				Logger.log(TAG + ".handleResponses", respCode);
				if (respCode.equals("notf_2")) {
					onPostSuccess();
				} else if (respCode.equals("err_1") || respCode.equals("err_33")) {
				} else if (respCode.equals("notf_5")) {
					ProfileSelectionDialogFragment.this.dismiss();
					onProfileClick(mSelectedProfileV2);
					mCaller.getNavigationManager().openHomePage();
				} else if (respCode.equals("notf_32")) {
				} else if (respCode.equals("notf_59")) {
				} else if (respCode.equals("err_16")) {     
							NotificationManager.openSimpleDialogOK2Action(
				    				  ProfileSelectionDialogFragment.this.getResources().getString(R.string._E045_MBOX_TITL),
				    				  ProfileSelectionDialogFragment.this.getResources().getString(R.string._E045_MBOX_MSG),
				    				  R.drawable.ico_new,
				    				  ProfileSelectionDialogFragment.this.getResources().getString(R.string._E045_MBOX_BTN1), 
				    				  NotificationManager.ButtonAction.DISMISS);
				} else if (respCode.equals("err_51")) {
				}
			}		
		}

		/**
		 * The default success path marks the chosen profile, switches reporting online and opens
		 * the home page. The new-profile tile overrides this method.
		 */
		protected void onPostSuccess() {
			onProfileClick(mSelectedProfileV2);
			mCaller.getReportingManager().goOnline();
			mCaller.getNavigationManager().openHomePage();
		}
		
	}

}
