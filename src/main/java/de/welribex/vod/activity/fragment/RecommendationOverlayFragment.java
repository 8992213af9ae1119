/*
 * Shows up to two recommendation bands in an overlay, each with its own title and container.
 * onCreateView inflates the views and wires the close button, and onDataUpdated must come after it
 * because it fills those views. In onDataUpdated, entry 0 of the loaded list fills the first area
 * and entry 1, if present, fills the second. Each entry's items are turned into a single-page
 * ContentBand and wrapped in a Band_Recommendation. A one-shot pre-draw listener then widens the
 * band's container to the band's measured width.
 */
package de.welribex.vod.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.datamodel.ContentBand;
import com.siemens.playoutsdk.datamodel.contentband.Tile;
import com.siemens.playoutsdk.datamodel.contentband.TilePage;
import com.siemens.playoutsdk.datamodel.vod.RecommendationItem;
import com.siemens.playoutsdk.datamodel.xml.RecommendationParserResponse;

import de.welribex.vod.R;
import de.welribex.vod.datamodel.TileSrtl;
import de.welribex.vod.player.NativePlayerExtendedSRTL;
import de.welribex.vod.tools.contentband.Band_Recommendation;
import de.welribex.vod.tools.loaders.RecommendationLoader;

import java.util.ArrayList;

public class RecommendationOverlayFragment extends BaseFragment {
	public static final String TAG = "RecommendationOverlayFragment";
	
	private ViewGroup mainView;
	private ViewGroup firstContainer, secondContainer;
	private TextView firstTitle, secondTitle;
	private LinearLayout closeButton;
	/**
	 * Last list read from getData; only indexes 0 and 1 are ever shown.
	 */
	private ArrayList<RecommendationParserResponse> data;
	
	public static RecommendationOverlayFragment newInstance() {
		RecommendationOverlayFragment fragment = new RecommendationOverlayFragment();
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = (ViewGroup)inflater.inflate(R.layout.fragment_recommendation_overlay, container, false);
		firstContainer = (ViewGroup)mainView.findViewById(R.id.recommendation_overlay_first_band);
		secondContainer = (ViewGroup)mainView.findViewById(R.id.recommendation_overlay_second_band);
		
		firstTitle = (TextView) mainView.findViewById(R.id.recommendation_overlay_first_title);
		secondTitle = (TextView) mainView.findViewById(R.id.recommendation_overlay_second_title);
		
		closeButton = (LinearLayout) mainView.findViewById(R.id.recommendation_overlay_close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The loader is assumed to be a RecommendationLoader; with no player the click
				// does nothing.
				RecommendationLoader loader = (RecommendationLoader) getLoader();
				NativePlayerExtendedSRTL player = loader.getNativePlayer();
				if (player != null){
					player.getPlayerToFragmentInterface().onPlayerClose();
				}
			}
		});
		
		return mainView;
	}

	@Override
	public void onDestroy() {
		Logger.d(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataUpdated() {
		Logger.d(TAG, "onDataUpdated");
		// The cast is unchecked; a null or empty list returns early and leaves both areas as they
		// are.
		data = (ArrayList<RecommendationParserResponse>) getData();
		if (data == null || data.size()==0) return;
		
		// initialise title and content of first area
		firstTitle.setText(data.get(0).getTitle());
		ContentBand band = getContentBand(data.get(0).getRecommendationItems(), data.get(0).getNumberOfRows());
		// The container is passed both to build the band and, below, to receive its view.
		final Band_Recommendation firstBandRecommendation = Band_Recommendation.getContentBand(getMainActivity(), band, firstContainer, (RecommendationLoader) getLoader());
		// The listener is registered before the view is added, so it catches the first draw after
		// the band is laid out.
		setContentBandPreDrawListener(firstBandRecommendation, firstContainer);
		firstContainer.addView(firstBandRecommendation.getView());
		
		// initialise title and content of second area
		if (data.size() > 1 && secondContainer != null && secondTitle != null){
			secondContainer.setVisibility(View.VISIBLE);
			secondTitle.setVisibility(View.VISIBLE);
			secondTitle.setText(data.get(1).getTitle());
			band = getContentBand(data.get(1).getRecommendationItems(), data.get(1).getNumberOfRows());
			final Band_Recommendation secondBandRecommendation = Band_Recommendation.getContentBand(getMainActivity(), band, secondContainer, (RecommendationLoader) getLoader());
			setContentBandPreDrawListener(secondBandRecommendation, secondContainer);
			secondContainer.addView(secondBandRecommendation.getView());
			
		}
	}
	
	/**
	 * Copies the band's width onto its container once the band is measured. On the first pre-draw
	 * the listener removes itself, so it runs only once per band. A width of 0 (not yet measured)
	 * leaves the container's layout params untouched. The height is only logged. Returning false
	 * cancels that one draw pass, so the next frame uses the new width.
	 */
	private void setContentBandPreDrawListener(final Band_Recommendation band, final ViewGroup container){
		ViewTreeObserver viewTreeObserver = band.getView().getViewTreeObserver();
		viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				Logger.d(TAG, "onPreDraw");
				band.getView().getViewTreeObserver().removeOnPreDrawListener(this);
				final int width = band.getWidth();
				final int height = band.getRecyclerView().getHeight();
				Logger.e(TAG, "width: " +width+ ", height: " + height);
				if (width > 0){
					ViewGroup.LayoutParams lp = container.getLayoutParams();
					lp.width = width;
					container.setLayoutParams(lp);
				}
				return false;
			}
		});
	}
	
	/**
	 * Each item becomes a TileSrtl built with the current user's pre-school flag. All tiles go
	 * into one TilePage. The band gets an empty title, the given row count and the id
	 * "Recommended". An empty item list yields one page with no tiles.
	 */
	private ContentBand getContentBand(final ArrayList<RecommendationItem> recommendationItems, final int numberOfRows){	
		final ArrayList<Tile> tiles = new ArrayList<Tile>();
		final boolean isPreSchoolChild = getNavigationManager().isCurrentUserPreSchoolChild();
		for (RecommendationItem item : recommendationItems){
			TileSrtl tile = new TileSrtl(item, isPreSchoolChild);
			tiles.add(tile);
		}
		final ArrayList<TilePage> tilePages = new ArrayList<TilePage>();
		TilePage page = new TilePage();
		page.setTiles(tiles);
		tilePages.add(page);
		
		ContentBand contentBand = new ContentBand("", numberOfRows, tilePages);
		contentBand.setContentBandGuId("Recommended");
		return contentBand;
	}

}
