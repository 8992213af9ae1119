/*
 * Shows a grid of selectable profile images in a dialog. Creating the view starts a background
 * task that downloads a text list of image indexes, one per line. Only after a successful download
 * does it install an adapter that turns each index into a cell, with the cell's image loaded from
 * a URL built from that index. The selected index passed in through the arguments is highlighted.
 * Tapping a cell stores its index, reports it to the listener taken from the arguments and
 * dismisses the fragment. The index list is shared: the task fills it and the adapter reads it.
 */
package de.welribex.vod.activity.fragment.dialogs;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.siemens.components.tools.general.Logger;
import com.siemens.components_srtl.tools.bitmapmanager.BitmapManager;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.datamodel.ProfileImageURLGenerator;
import de.welribex.vod.datamodel.ProfileListData;
import de.welribex.vod.tools.general.ProgressDialogAsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ProfileImageSelectionDialogFragment extends NewBaseDialogFragment {

	public static final String TAG = "ProfileImageSelectionDialogFragment";

	public static final String KEY_SUBPROFILE = "subprofile_item";
	/**
	 * Deserialized from the arguments in onCreate; it receives the index of the tapped image.
	 */
	private OnProfileImageChangeListener mCallback;

	/**
	 * Index to highlight; read from the arguments at creation, then overwritten with the tapped
	 * index.
	 */
	private int mSelectedImageIndex;

	/**
	 * Null until the download task's onPreExecute replaces it with an empty list; parsed lines of
	 * the downloaded file are appended in doInBackground.
	 */
	private ArrayList<Integer> mProfileImagesIndexList;

	/**
	 * Sets no arguments, so the caller must call setArguments with a Serializable listener under
	 * "profile_image_change" and an int under "profile_image_index" before the fragment is
	 * created; otherwise getArguments() returns null in onCreate.
	 */
	public static ProfileImageSelectionDialogFragment newInstance() {
		ProfileImageSelectionDialogFragment f = new ProfileImageSelectionDialogFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();

		mCallback = (OnProfileImageChangeListener) args
				.getSerializable("profile_image_change");
		mSelectedImageIndex = args.getInt("profile_image_index");

		super.onCreate(savedInstanceState);
	}

	/**
	 * Kept from onCreateView so the adapter can inflate cells later.
	 */
	LayoutInflater mInflater;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		Logger.log(TAG, " onCreateView ");

		mInflater = inflater;

		// Inflated into the inherited mView before the base call; displayImageGrid later looks up
		// the grid in this view.
		mView = mInflater.inflate(R.layout.dialog_profile_image_selection,
				container, false);

		// Starts a new download each time the view is created; the grid has no adapter until the
		// download succeeds.
		loadImagesIndexes();

		return super.onCreateView(mInflater, container, savedInstanceState);
	}

	@Override
	public void dismiss() {
		Log.d(TAG, " dismiss() ... .. . TAG =" + getMyTag());

		// Without a main activity nothing is dismissed. When the fragment has no dialog, it is
		// removed through a support fragment transaction with no transition animation.
		if (getMainActivity() != null) {
			if (getDialog() != null) {
				super.dismiss();
			} else {
				FragmentManager supportFM = getMainActivity()
						.getSupportFragmentManager();
				FragmentTransaction ft = supportFM.beginTransaction();
				ft.remove(this);
				ft.setTransition(FragmentTransaction.TRANSIT_NONE);
				ft.commit();
			}
		}
	}

	@Override
	protected int getDialogWidth() {
		return getResources().getDimensionPixelSize(
				R.dimen.dialog_width_biger_on_tablets);
	}

	@Override
	public void onResume() {
		getMainActivity();
		Log.d(TAG, " Profiles, on Resume.., is Offline MODE == "
				+ MainActivity.isOfflineMode());

		super.onResume();
	};

	@Override
	protected boolean handleDialogClose() {
		onDialogCancel();
		return true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	private void displayImageGrid() {
		// Called from onPostExecute on the UI thread once mProfileImagesIndexList is complete; the
		// adapter reads that same list rather than a copy.
		GridView imageGrid = (GridView) mView.findViewById(R.id.profiles);
		imageGrid.setAdapter(new ProfileImageAdapter());
	}

	protected void onDialogCancel() {
		Logger.log(TAG, " onDialogCancel");
		dismiss();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/************** callback interface for parent activity ****************************/

	public interface OnProfileImageChangeListener extends Serializable {
		public void onProfileImageChangeSubmit(int index);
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
	}

	@Override
	protected String getTitle() {
		return getString(R.string.subprofile_image_change_dialog_header);
	}

	@Override
	protected int getIcon() {
		return R.drawable.ico_photo;
	}

	@Override
	protected boolean shouldFinishActivityFromSplash() {
		return true;
	}

	class GetImagesIndexWorkerTask extends
			ProgressDialogAsyncTask<Void, Void, Boolean> implements
			DialogInterface.OnCancelListener {

		public GetImagesIndexWorkerTask(MainActivity mainActivity) {
			super(mainActivity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Recreated on the UI thread before each download, so a repeated load starts from an
			// empty list instead of appending to the previous one.
			mProfileImagesIndexList = new ArrayList<Integer>();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Logger.log(TAG + ".doInBackground");
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(ProfileImageURLGenerator.getImageIndexFileURL());
				HttpResponse response = httpClient.execute(httpGet);
				HttpEntity entity = response.getEntity();

				// Buffering the entity lets the whole body be read line by line from memory.
				BufferedHttpEntity buf = new BufferedHttpEntity(entity);

				InputStream is = buf.getContent();
				BufferedReader r = new BufferedReader(new InputStreamReader(is));
				StringBuilder total = new StringBuilder();
				String line;
				while ((line = r.readLine()) != null) {
					try {
						mProfileImagesIndexList.add(Integer.valueOf(line));
					} catch (Exception e) {
						Log.e("Integer.valueOf()", "Error in parsing index String to Integer: "+ e.toString());
					}
					total.append(line + "\n");
				}
				Log.i("Get URL", "Downloaded index range string: "
						+ total.toString());
				// True even when no line parsed, which yields an empty grid.
				return true;

			} catch (Exception e) {
				Log.e("Get Url", "Error in downloading index range: "
						+ e.toString());
			}
			// Reached after any network or read exception, so onPostExecute sets no adapter.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Logger.log(TAG + ".onPostExecute", "" + result);
			if (result)
				displayImageGrid();
			super.onPostExecute(result);
		}
	}

	private void loadImagesIndexes() {
		AsyncTask<Void, Void, Boolean> imagesIndexTask = new GetImagesIndexWorkerTask(
				getMainActivity());
		// Runs on the shared thread pool rather than the serial default executor, so it is not
		// queued behind other AsyncTasks.
		imagesIndexTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	public class ProfileImageAdapter extends BaseAdapter {
		public ProfileImageAdapter() {
		}

		/**
		 * Returns 0 while the list is still null, before the task's onPreExecute has run.
		 */
		public int getCount() {
			int itemcount = 0;
			if (mProfileImagesIndexList != null)
				itemcount = mProfileImagesIndexList.size();
			Log.d(toString(), " get count !!= " + itemcount);
			return itemcount;
		}

		public Object getItem(int position) {
			return mProfileImagesIndexList.get(position);
		}
		
		/**
		 * The id is the image index itself, widened to long, not the position.
		 */
		public long getItemId(int position) {
			return mProfileImagesIndexList.get(position);
		}

		@SuppressLint("ViewHolder")
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A new cell is inflated on every call and convertView is never reused, so each cell
			// starts without a highlight background.
			View v = mInflater.inflate(R.layout.include_profile_image, parent,
					false);
			return setImageView(v, position);
		}

		/**
		 * Loads the profile image with the given index into the given view
		 * and highlights it if it is the currently selected one.
		 * 
		 * @param subprofileImageView
		 * @param profileImageIndex
		 */
		private void setAccountImage(ImageView subprofileImageView,
				String profileImageIndex) {
			if (subprofileImageView != null) {
				// getResources() requires an attached fragment; when detached, only a log entry is
				// written and the image stays unset.
				if (ProfileImageSelectionDialogFragment.this.isAdded()) {

					final boolean isOnTablet = getNavigationManager()
							.isOnTablet();

					// The string index is parsed back to compare it with the int selection; for
					// example, "7" with mSelectedImageIndex 7 gets the orange background.
					if ((Integer.valueOf(profileImageIndex)) == mSelectedImageIndex) {
						subprofileImageView
								.setBackgroundColor(getResources().getColor(
										R.color.libsrtl_primary_orange));
					}

					// The URL depends on both the index and the tablet flag; BitmapManager then
					// loads it into the view asynchronously.
					String subprofileImageUrl = ProfileImageURLGenerator.getProfileImageURL(
							profileImageIndex, isOnTablet);

					BitmapManager.getInstance().asyncLoadToImageView(
							subprofileImageUrl, subprofileImageView);

				} else {
					Logger.log(TAG + " setAccountImage()",
							"not attached to Activity !!!");
				}
			}
		}

		private View setImageView(View v, final int position) {
			final ImageView subprofileImageView = (ImageView) v
					.findViewById(R.id.profile_select_image);
			// The index is passed as a string because setAccountImage and the URL generator take
			// it that way.
			String profileImageIndex = Integer.toString(mProfileImagesIndexList.get(position));

			setAccountImage(subprofileImageView, profileImageIndex);

			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The value reported is the downloaded index at that position, the same
					// index whose image is shown in this view.
					mSelectedImageIndex = mProfileImagesIndexList.get(position);
					// The listener is called before dismiss, while the fragment is still attached.
					mCallback.onProfileImageChangeSubmit(mSelectedImageIndex);
					ProfileImageSelectionDialogFragment.this.dismiss();
				}
			});
			return v;
		}

	}

}
