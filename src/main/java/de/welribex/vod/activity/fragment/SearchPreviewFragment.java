/*
 * Builds a search preview panel from a result list and query passed in as fragment arguments. The
 * results are sorted by type into four sections ("show", "episode", "vod", "audiobook"), with a
 * separator between rows. A "show all" entry opens the full search for the stored query. Tapping a
 * row opens the item's detail view. Both paths close the preview and the drawer through
 * MainActivity. onDataUpdated is empty, so the content is fixed when the view is created.
 * isTouchInside lets callers test whether a touch landed on the panel.
 */
package de.welribex.vod.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.siemens.components.tools.bitmapmanager.AnimatedPlaceholderImageView;
import com.siemens.components_srtl.tools.bitmapmanager.BitmapManager;
import com.siemens.playoutsdk.datamodel.search.SearchItem;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;

import java.util.ArrayList;

public class SearchPreviewFragment extends BaseFragment {
	public static final String TAG = "SearchPreviewFragment";
	private View mMyView;

	public final static int MAX_RESULTS = 3;

	public final static String KEY_RESULTS = "search_results";
	public final static String KEY_QUERY = "search_query";

	private ArrayList<SearchItem> mSearchResults;
	private String mQuery;
	MainActivity mMainActivity;

	/**
	 * Results and query travel in the argument bundle, so onCreate rebuilds the fields from it
	 * when the fragment is recreated.
	 */
	public static SearchPreviewFragment newInstance(ArrayList<SearchItem> results, String query) {
		Bundle args = new Bundle();
		args.putSerializable(KEY_RESULTS, results);
		args.putString(KEY_QUERY, query);
		SearchPreviewFragment f = new SearchPreviewFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(this.toString(), "onCreate");
		Bundle args = getArguments();

		// Without results the field stays null, and setupListViews then adds no rows; the query
		// may also be null.
		if (args.getSerializable("search_results") != null) {
			mSearchResults = (ArrayList<SearchItem>) args.getSerializable(KEY_RESULTS);
		}
		mQuery = args.getString(KEY_QUERY);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMyView = inflater.inflate(R.layout.fragment_search_preview, container, false);

		// The host must be a MainActivity; the click listeners and the row inflation below use
		// this reference.
		mMainActivity = (MainActivity) getActivity();

		setupListViews();
		setupShowAllView();

		mUnbindableView = mMyView;
		return mMyView;
	}

	@Override
	public void onDataUpdated() {}

	private void setupShowAllView() {
		LinearLayout showAllLayout = (LinearLayout) mMyView.findViewById(R.id.search_preview_show_all_clickable);
		showAllLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Order: hide the preview, close the drawer, open the full results for the stored
				// query, then clear the top bar search field if the activity has one.
				mMainActivity.getNavigationManager().hideSearchPreviewResults();
				mMainActivity.hideDrawer();
				mMainActivity.getNavigationManager().openSearchResult(mQuery);
				EditText tx = (EditText) mMainActivity.findViewById(R.id.topbar_search_edit);
				if (tx != null) {
					tx.setText("");
				}
			}
		});
	}

	private void setupListViews() {
		// Each section is looked up and emptied before it is filled, so rebuilding does not stack
		// old rows.
		LinearLayout seriesLayout = (LinearLayout) mMyView.findViewById(R.id.search_preview_series_list);
		seriesLayout.removeAllViews();
		LinearLayout episodesLayout = (LinearLayout) mMyView.findViewById(R.id.search_preview_episodes_list);
		episodesLayout.removeAllViews();
		LinearLayout filmsLayout = (LinearLayout) mMyView.findViewById(R.id.search_preview_movies_list);
		filmsLayout.removeAllViews();
		LinearLayout audiosLayout = (LinearLayout) mMyView.findViewById(R.id.search_preview_audios_list);
		filmsLayout.removeAllViews();

		if (mSearchResults != null) {
			// Series
			int i = 0;
			for (SearchItem searchItem : mSearchResults) {
				if (searchItem != null && searchItem.getType().equals("show")) {
					if (i > 0) {
						LayoutInflater.from(mMainActivity).inflate(R.layout.autocomplete_image_separator, seriesLayout, true);
					}
					// Shows and episodes pass true and get the landscape thumbnail.
					seriesLayout.addView(getRow(searchItem, seriesLayout, true));
					i++;
				}
			}

			// Episodes
			i = 0;
			for (SearchItem searchItem : mSearchResults) {
				if (searchItem != null && searchItem.getType().equals("episode")) {
					if (i > 0) {
						LayoutInflater.from(mMainActivity).inflate(R.layout.autocomplete_image_separator, episodesLayout, true);
					}
					episodesLayout.addView(getRow(searchItem, episodesLayout, true));
					i++;
				}
			}

			// Films
			i = 0;
			for (SearchItem searchItem : mSearchResults) {
				if (searchItem != null && searchItem.getType().equals("vod")) {
					if (i > 0) {
						LayoutInflater.from(mMainActivity).inflate(R.layout.autocomplete_image_separator, filmsLayout, true);
					}
					// Films and audiobooks pass false and get the poster thumbnail.
					filmsLayout.addView(getRow(searchItem, filmsLayout, false));
					i++;
				}
			}

			// Audiobooks
			i = 0;
			for (SearchItem searchItem : mSearchResults) {
				if (searchItem != null && searchItem.getType().equals("audiobook")) {
					if (i > 0) {
						LayoutInflater.from(mMainActivity).inflate(R.layout.autocomplete_image_separator, audiosLayout, true);
					}
					audiosLayout.addView(getRow(searchItem, audiosLayout, false));
					i++;
				}
			}
		}
	}

	/**
	 * Inflates a row without attaching it; the caller adds it to the section. The short title is
	 * used when non-empty, otherwise the full title. The second line shows the show's short title.
	 * isShow picks which of the two thumbnails is shown and which is hidden.
	 */
	public View getRow(final SearchItem data, ViewGroup parent, boolean isShow) {
		RelativeLayout row = (RelativeLayout) LayoutInflater.from(mMainActivity).inflate(R.layout.autocomplete_item, parent, false);
		TextView tv = (TextView) row.findViewById(R.id.autocomplete_item_textview);
		TextView tvAdditionalInfo = (TextView) row.findViewById(R.id.autocomplete_item_textview_additional_info);
		AnimatedPlaceholderImageView iv = (AnimatedPlaceholderImageView) row.findViewById(R.id.autocomplete_item_thumb_movie);
		AnimatedPlaceholderImageView ivShow = (AnimatedPlaceholderImageView) row.findViewById(R.id.autocomplete_item_thumb_show);

		if (data.getTitleShort() != null && !data.getTitleShort().isEmpty()) {
			tv.setText(data.getTitleShort());
		} else {
			tv.setText(data.getTitle());
		}

		tvAdditionalInfo.setText(data.getShowTitleShort());

		if (isShow) {
			ivShow.setVisibility(View.VISIBLE);
			// The image loads asynchronously into the view, with the animated progress drawable
			// shown until it arrives.
			BitmapManager.getInstance().asyncLoadToImageView(data.getPosterLSUrl(), ivShow, R.drawable.progress_animation_drawable, ImageView.ScaleType.CENTER_INSIDE);
			ivShow.scheduleStartAnimation(10);

			iv.setVisibility(View.GONE);
		} else {
			iv.setVisibility(View.VISIBLE);
			BitmapManager.getInstance().asyncLoadToImageView(data.getPosterUrl(), iv, R.drawable.progress_animation_drawable, ImageView.ScaleType.CENTER_INSIDE);
			iv.scheduleStartAnimation(10);
			ivShow.setVisibility(View.GONE);
		}

		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Detail opens for the item's id first; the preview and drawer are closed
				// afterwards.
				mMainActivity.getNavigationManager().openDetail(data.getId());
				mMainActivity.getNavigationManager().hideSearchPreviewResults();
				mMainActivity.hideDrawer();
			}

		});
		return row;
	}

	/**
	 * Compares the touch's raw screen coordinates with the root view's on-screen bounds, using
	 * strict comparisons. A view at (100, 200) sized 300×150 accepts x in (100, 400) and y in
	 * (200, 350), so raw x = 100 counts as outside.
	 */
	public boolean isTouchInside(MotionEvent ev) {
		int dialogWindowLocation[] = new int[2];
		mMyView.getLocationOnScreen(dialogWindowLocation);
		if (ev.getRawX() > dialogWindowLocation[0] && ev.getRawX() < (dialogWindowLocation[0] + mMyView.getWidth()) && ev.getRawY() > dialogWindowLocation[1] && ev.getRawY() < (dialogWindowLocation[1] + mMyView.getHeight())) {
			return true;
		}
		return false;
	}

}
