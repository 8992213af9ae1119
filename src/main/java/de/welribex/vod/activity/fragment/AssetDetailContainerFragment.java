/*
 * Hosts an asset detail screen: a child AssetDetailFragment sits in the banner area, and bands of
 * tiles built from the loaded GetAssetDetailsData are placed below it each time the data updates.
 * Movies and audiobooks get one recommendations band. In offline mode that band lists the other
 * downloaded assets of the same type instead. Shows, seasons and episodes get one episode band per
 * season. A stack of last clicked episodes is shared with the episode bands and read back when the
 * child back stack shrinks, so the remaining detail's tile is selected again.
 */
package de.welribex.vod.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.GenericInterface;
import com.siemens.playoutsdk.datamodel.ContentBand;
import com.siemens.playoutsdk.datamodel.assets.AssetInstanceItem;
import com.siemens.playoutsdk.datamodel.contentband.Tile;
import com.siemens.playoutsdk.datamodel.contentband.TilePage;
import com.siemens.playoutsdk.datamodel.vod.EpisodeItem;
import com.siemens.playoutsdk.datamodel.vod.RecommendationItem;
import com.siemens.playoutsdk.datamodel.vod.VideoItem;
import com.siemens.playoutsdk.datamodel.xml.GetAssetDetailsData;

import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.topbar.NotifbarHelper;
import de.welribex.vod.datamodel.SelectedEpisode;
import de.welribex.vod.datamodel.TileSrtl;
import de.welribex.vod.tools.contentband.Band;
import de.welribex.vod.tools.contentband.Band_Episodes;
import de.welribex.vod.tools.loaders.AssetDetailLoader;
import de.welribex.vod.tools.loaders.DownloadsLoader;
import de.welribex.vod.tools.loaders.ImplicitBandListLoader;
import de.welribex.vod.tools.managers.SrtlVideoDownloadManager;
import de.welribex.vod.uiHelpers.Footer;

import java.util.ArrayList;
import java.util.Date;
import java.util.EmptyStackException;
import java.util.Stack;

import siemens.wvlib.download.VideoDownloadManager;

/**
 * AssetDetailContainerFragment shows an asset detail based on asset type detail 
 */
public class AssetDetailContainerFragment extends BaseFragment implements NotifbarHelper.INotifyBar {
	public final static String TAG = "AssetDetailContainer";
	/**
	 * Child back stack size seen at the last change; a count below it means a detail was popped.
	 */
	private int mNumberOnBackStack;
	private FragmentManager childFragmentManager;
	private ViewGroup mFooterHolder;
	private AssetDetailFragment mFragment;
	
	private ViewGroup mWholeFragment;
	private ViewGroup mBannerView;
	private ViewGroup mRoot;
	private ViewGroup mScrollView;
	private ViewGroup mScrollViewContent;

	/**
	 * Set only in offline series mode and passed to every episode band, so removing a tile there
	 * deletes the download.
	 */
	private Band.TileRemoveListener mTileRemoveListener = null;
	/**
	 * Episodes selected in the episode bands, newest on top; it survives view recreation because
	 * onCreateView creates it only when null.
	 */
	private Stack<SelectedEpisode> mLastClickedEpisodes;
	/**
	 * Selection requested through setPreselectedEpisode; it takes priority over the stack once and
	 * is then cleared.
	 */
	private SelectedEpisode preSelectedEpisode;

	private FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
		@Override
		public void onBackStackChanged() {
			// Example: the count was 2 and is now 1, so a detail was removed. The top entry is
			// dropped and the next one is selected in every band. With fewer than two entries the
			// EmptyStackException path sends an empty container and -1 to clear the selection.
			if (mNumberOnBackStack > childFragmentManager.getBackStackEntryCount()) {
            	Logger.d(TAG, "Asset detail removed");
            	try {
            		SelectedEpisode pop = mLastClickedEpisodes.pop();
            		pop = mLastClickedEpisodes.pop();
            		for(Band.SeasonsListener listener : mListeners)
            			listener.selectTile(pop.getContainer(), pop.getPosition());
				} catch (EmptyStackException e) {
					for(Band.SeasonsListener listener : mListeners)
	        			listener.selectTile("", -1);
				}
            } else {
            	Logger.d(TAG, "Asset detail added");
            }
        	// Updated in both branches so the next change is compared with the current size.
        	mNumberOnBackStack = childFragmentManager.getBackStackEntryCount();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "onCreate: " + this.toString());
	}
	
	/**
	 * Replaced in showSeriesBands; selection changes are broadcast to the listeners in this list.
	 */
	private ArrayList<Band.SeasonsListener> mListeners = new ArrayList< Band.SeasonsListener> ();
	
	@Override 
	public void onResume() {
		super.onResume();
		// Registers as notification bar listener only while resumed; onPause removes it again.
		if( getMainActivity()!=null ) {
			getMainActivity().getNotifbar().setListener(this);
		}
	}

	@Override 
	public void onPause() {
		super.onPause();
		if(getMainActivity() != null ) {
			getMainActivity().getNotifbar().removeListener();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateView: " + this.toString());
		Logger.e(TAG, "container height: " + container.getHeight());
		// Kept in a field because the back stack listener and the offline tile remover read it
		// later.
		childFragmentManager = getChildFragmentManager();		
		if (childFragmentManager.getBackStackEntryCount() > 0) {
			Logger.e(TAG, "have childs: " + childFragmentManager.getBackStackEntryCount());
		}
		if (mLastClickedEpisodes == null) {
			mLastClickedEpisodes = new Stack<SelectedEpisode>();
		}
		// Baseline taken before the listener is added, so entries already present are not counted
		// as a change.
		mNumberOnBackStack = childFragmentManager.getBackStackEntryCount();
		// Registered with the navigation manager before openAssetDetail hands the detail fragment
		// to it; onDestroyView undoes both registrations.
		getNavigationManager().setChildFragmentManager(childFragmentManager);
		childFragmentManager.addOnBackStackChangedListener(mOnBackStackChangedListener);
		mWholeFragment = (ViewGroup) inflater.inflate(R.layout.fragment_asset_detail_container, container, false);
		mBannerView = (ViewGroup)mWholeFragment.findViewById(R.id.asset_detail_fragment_container);
		mRoot = (ViewGroup)mWholeFragment.findViewById(R.id.asset_detail_root);	
		
		
		openAssetDetail();
		
		mScrollView = (ViewGroup) mWholeFragment.findViewById(R.id.asset_detail_scrollview);
		mScrollViewContent = (ViewGroup) mScrollView.findViewById(R.id.asset_detail_scrollview_content);
		mFooterHolder = (ViewGroup) mScrollViewContent.findViewById(R.id.footer_container);
		return mWholeFragment;
	}
	
	@Override
	public void onDestroyView() {
		// Removed here so the next onCreateView, which adds it again, does not leave it registered
		// twice.
		childFragmentManager.removeOnBackStackChangedListener(mOnBackStackChangedListener);
        Logger.d(TAG, "onDestroyView");
        getNavigationManager().cleanChildFragmentManager();
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
        super.onDestroy();
		Logger.d(TAG, "onDestroy: ");
	}
	
	/**
	 * mFragment survives view recreation, so the detail fragment is created and switched in only
	 * once per container instance, using this container's loader.
	 */
	private void openAssetDetail() {
		Logger.d(TAG, "openAssetDetail");
		if (mFragment == null) {
			mFragment = new AssetDetailFragment();
			mFragment.setLoader(getLoader());
			getNavigationManager().switchDetailBanner(mFragment, mFragment.toString(), false);
		}
	}	

	@Override
	public void onDataUpdated() {
		Logger.log(TAG, "onDataUpdated " + this);
		// remove all bands from root before new bands will be filled in
		if (getActivity() == null) {
			// Without an activity there are no resources to build bands with, so the update is
			// skipped.
			return;
		}
		
		// The child detail is refreshed first; mFragment is set by openAssetDetail during
		// onCreateView.
		mFragment.onDataUpdated();
		VideoItem videoItem = getVideoItem();		
		mRoot.removeAllViews();
		// Each check that applies overwrites the colour, so when several apply the parent colour
		// wins, then school child or offline, then preschool child.
		if( FragmentNavigationManager.isCurrentUserPreSchoolChild() ) {
			mWholeFragment.setBackgroundColor( getResources().getColor(R.color.libsrtl_primary_very_light_blue ) );
		}
		if( FragmentNavigationManager.isCurrentUserSchoolChild() || FragmentNavigationManager.isOnOfflineMode() ) {
			mWholeFragment.setBackgroundColor( getResources().getColor(R.color.libsrtl_primary_violet ) );
		}
		if( FragmentNavigationManager.isCurrentUserParent() ) {
			mWholeFragment.setBackgroundColor( getResources().getColor(R.color.libsrtl_topbar_parent_bg_top ) );
		}
		
		int assetType = getData().getTypeInt();
		// An asset type not listed here adds no band; only the footer is replaced.
		switch (assetType) {
			case GenericInterface.VOD_MOVIE:
				ContentBand recommendedBand = null;
				Band.TileRemoveListener listener = null;
				// Online the band shows the item's recommendations; offline it lists the other
				// downloaded movies instead.
				if (!getLoader().isOfflineMode()) {
					recommendedBand = getContentBand(videoItem.getRecomms(), videoItem.getName());
				} else {
					recommendedBand = ImplicitBandListLoader.createBandWithZeroTile("002", getResources().getString(R.string.downloads_sec_band_name), "contentband_download_detail" , R.drawable.ico_film);
					SrtlVideoDownloadManager dwnManager = SrtlVideoDownloadManager.getInstance(getMainActivity().getApplicationContext());
					String thisID = getVideoItem().getId();
					TilePage tp = recommendedBand.getTilePages().get(0);
					// add all other downloaded movie assets to the recommended band
					ArrayList<GetAssetDetailsData> downloadedAssets = dwnManager.getDownloadedAssets();
					for (GetAssetDetailsData ad : downloadedAssets) {
						if (ad.getTypeInt() == GenericInterface.VOD_MOVIE) {
							// The asset on screen is left out by comparing video item ids.
							if (!ad.getVideoItem().getId().equals(thisID)) {
								insertDownloadedAsset(ad, tp);
							}
						}
					}
					// Removing a tile offline deletes that download's file, found by the tile's
					// title guid.
					listener = new Band.TileRemoveListener() {
						@Override
						public void onTileRemoved(String bandGuid, int position, Tile tile) {
							Logger.log(" remove tile, delete file, ", "" + tile.getTitleGuid());
							SrtlVideoDownloadManager.deleteFile(tile.getTitleGuid());
						}
					};
				}
				final Band contentBand = Band.getContentBand((MainActivity)getActivity(), recommendedBand, listener, null);
				mRoot.addView(contentBand.getView());
				break;
			case GenericInterface.VOD_SHOW:
				// Shows and episodes start at index 1 of getVideos, seasons at 0.
				showSeriesBands(1);
				break;
			case GenericInterface.VOD_SHOW_SEASON:
				showSeriesBands(0);
				break;
			case GenericInterface.VOD_SHOW_EPISODE:
				showSeriesBands(1);
				break;
			case GenericInterface.AUDIOBOOK:
				ContentBand recommendedAudiobookBand = null;
				// Reuses the listener variable declared in the movie case, since all cases of a
				// switch share one scope; it is reset to null here.
				listener = null;
				if (!getLoader().isOfflineMode()) {
					recommendedAudiobookBand = getContentBand(videoItem.getRecomms(), videoItem.getName());
				} else {
					recommendedAudiobookBand = ImplicitBandListLoader.createBandWithZeroTile("003", 
							getResources().getString(R.string.downloads_fourth_band_name),
							"contentband_download_detail", R.drawable.ico_audiobook);
					SrtlVideoDownloadManager dwnManager = SrtlVideoDownloadManager.getInstance(getMainActivity().getApplicationContext());
					String thisID = getVideoItem().getId();
					TilePage tp = recommendedAudiobookBand.getTilePages().get(0);
					// add all other downloaded audio book assets to the recommended band
					ArrayList<GetAssetDetailsData> downloadedAssets = dwnManager.getDownloadedAssets();
					for (GetAssetDetailsData ad : downloadedAssets) {
						if (ad.getTypeInt() == GenericInterface.AUDIOBOOK) {
							if (!ad.getVideoItem().getId().equals(thisID)) {
								insertDownloadedAsset(ad, tp);
							}
						}
					}
					listener = new Band.TileRemoveListener() {
						@Override
						public void onTileRemoved(String bandGuid, int position, Tile tile) {
							Logger.log(" remove tile, delete file, ", "" + tile.getTitleGuid());
							VideoDownloadManager.deleteFile(tile.getTitleGuid());
						}
					};
				}
				final Band contentBandX = Band.getContentBand((MainActivity)getActivity(), recommendedAudiobookBand, listener, null);
				mRoot.addView(contentBandX.getView());
				break;
		}

		// Runs for every asset type, after the bands are added.
		Footer.replaceFooterView(this.getMainActivity(), mFooterHolder, null);
	}
	
	/**
	 * Adds a tile to the page only for an asset that has a downloaded instance, a storage validity
	 * end and a validity text; any other asset is skipped without notice.
	 */
	private void insertDownloadedAsset(GetAssetDetailsData assetDet, TilePage tp) {
		if (assetDet != null && 
			assetDet.getDownloadedInst() != null) {
			Date endDate = assetDet.getDownloadedInst().getStorageValidityEnd();
			// A missing end date becomes -1 and fails the check below, so that asset gets no tile.
			long validityTime = endDate != null ? endDate.getTime() : -1;
			if (validityTime >= 0) {				
				String validityStr = 
						DownloadsLoader.getValidityDisplayText(validityTime, getMainActivity().getResources());
				if (validityStr != null) {
					Tile tile = new TileSrtl(assetDet, 1, validityStr);
					String tileGuid = tile.getTitleGuid();
					// Duplicates are found by title guid; a new tile whose guid is null is always
					// added.
					if (tileGuid != null) {
						for (Tile t : tp.getTiles()) {
							String tGuid = t.getTitleGuid();
							if (tGuid != null) {
								if (tGuid.equals(tileGuid)) {
									return; // already exists
								}
							}
						}
					}
					tp.addTile(tile);
				}
			}
		}		
	}
	
	/**
	 * Builds one episode band per entry of getVideos from startNumber on. For example, three
	 * videos with startNumber 1 give bands Season_1 and Season_2. Afterwards a preselected
	 * episode, or else the top of the click stack, is selected in every band.
	 */
	private void showSeriesBands(int startNumber) {
		if (getLoader().isOfflineMode()) {
			// Offline removal deletes the download, empties the click stack and pops the child
			// back stack down to one entry. If anything was popped, the back stack listener then
			// finds the stack empty and clears the selection.
			mTileRemoveListener = new Band.TileRemoveListener() {
				@Override
				public void onTileRemoved(String bandGuid, int position, Tile tile) {
					Logger.e(TAG, "remove offline asset: " + tile.getTitleGuid() + ", position: " + position);
					VideoDownloadManager.deleteFile(tile.getTitleGuid());
					if (mLastClickedEpisodes != null) {
						mLastClickedEpisodes.clear();
					}
					while(childFragmentManager.getBackStackEntryCount() > 1) {
						childFragmentManager.popBackStackImmediate();
					}
				}
			};
		} 
		// Replaced on each call; the new list is handed to every band built below.
		mListeners = new ArrayList<Band.SeasonsListener>();
		for (int i = startNumber; i < getData().getVideos().size(); i++) {
			ContentBand contentBand = getContentBand(getData().getVideos().get(i), i);
			final Band band = Band_Episodes.getContentBand((MainActivity)getActivity(), contentBand, mListeners, mLastClickedEpisodes, null, mTileRemoveListener, getLoader().isOfflineMode());
			mRoot.addView(band.getView());
		}
		if (AssetDetailContainerFragment.this.preSelectedEpisode != null) {
			for (Band.SeasonsListener listener : AssetDetailContainerFragment.this.mListeners) {
				listener.selectTile(AssetDetailContainerFragment.this.preSelectedEpisode.getContainer(), AssetDetailContainerFragment.this.preSelectedEpisode.getPosition());
			}
			AssetDetailContainerFragment.this.preSelectedEpisode = null;
		} else if (mLastClickedEpisodes != null && mLastClickedEpisodes.size() > 0) {
			// pop removes the entry, so it is selected here once and not again on the next update.
			SelectedEpisode selectEp = mLastClickedEpisodes.pop();
			for (Band.SeasonsListener listener : mListeners) {
				listener.selectTile(selectEp.getContainer(), selectEp.getPosition());
			}
		}
	}
	
	/**
	 * Kept until the next showSeriesBands call, which selects it and then clears it.
	 */
	public void setPreselectedEpisode(String cbName, int position) {
		this.preSelectedEpisode = new SelectedEpisode(cbName, position);
	}
	
	/**
	* Create a {@link ContentBand} based on the data containing recommendations.
	*
	* @return The created {@link ContentBand}.
	*/
	private ContentBand getContentBand(ArrayList<RecommendationItem> recommendationItems, String title) {
		// A null list gives an empty page; the band always has exactly one page.
		ArrayList<Tile> tiles = new ArrayList<Tile>();
		if (recommendationItems != null) {
			for (RecommendationItem itemList : recommendationItems) {
				Tile tile = new TileSrtl(itemList, false);
				tiles.add(tile);
			}
		}
		ArrayList<TilePage> tilePages = new ArrayList<TilePage>();
		TilePage page = new TilePage();
		page.setTiles(tiles);
		tilePages.add(page);
		// The title is a formatted string containing the item name; the guid is fixed as
		// Recommended.
		ContentBand contentBand = new ContentBand(getResources().getString(R.string.asset_detail_recommended, title), 1, tilePages);
		contentBand.setContentBandGuId("Recommended");
		contentBand.setDrawableResourceId(R.drawable.ico_like);
		return contentBand;
	}

	/**
	 * Create a {@link ContentBand} based on the data containing episodes.
	 * Used to display the depending EPISODE data in one band
	 *
	 * @return The created {@link ContentBand}.
	 */
	private ContentBand getContentBand(VideoItem videoItem, int seasonIndex) {
		String title;
		// Tablets show the full name. Phones prefer the short name and fall back to the full name
		// when it is null or empty.
		if (getMainActivity().isThisTablet()) {
			title = videoItem.getName();
		} else {
			title = videoItem.getShortName();
			if (title == null || title.isEmpty()) {
				title = videoItem.getName();
			}
		}
		ArrayList<Tile> tiles = new ArrayList<Tile>();
		// The first tile carries the band title, ahead of the episode tiles.
		Tile tile = new TileSrtl(title, null, 0, "None");
		tiles.add(tile);
		for (EpisodeItem episode : videoItem.getEpisodes()) {
			tile = new TileSrtl(episode);
			// Offline, each episode tile gets the offline click action. If its download is found,
			// it also gets the validity text and the short name (falling back to the full name) as
			// overlays.
			if (getLoader().isOfflineMode()) {
				tile.setOnClickAction("Episode_offline");
				String episodeId = episode.getId();
				SrtlVideoDownloadManager dwnManager = SrtlVideoDownloadManager.getInstance(getMainActivity());
				GetAssetDetailsData detailData = dwnManager.getDownloadedAssetDetail(episodeId); 
				Log.d(TAG, "detail data = " + detailData);
				if (detailData != null) {
					AssetInstanceItem inst = detailData.getDownloadedInst();
					if (inst != null && inst.getStorageValidityEnd() != null) {
						String validityStr = 
								DownloadsLoader.getValidityDisplayText(inst.getStorageValidityEnd().getTime(), getResources());
						tile.getTileOverlays().setValidityDisplayText(validityStr);
					}
					VideoItem vi = detailData.getVideoItem();
					String name = vi.getShortName();
					if (name == null || name.length() == 0) {
						name = vi.getName();
					}
					tile.getTileOverlays().setShortName(name);					
				}
			}

			tiles.add(tile);
		}
		ArrayList<TilePage> tilePages = new ArrayList<TilePage>();
		TilePage page = new TilePage();
		page.setTiles(tiles);
		tilePages.add(page);
		ContentBand contentBand = new ContentBand(title, 1, tilePages);
		contentBand.setDesignStyle("contentband_episodes");
		// The guid uses the index into getVideos, so the first band shown for a show is Season_1.
		contentBand.setContentBandGuId("Season_" + seasonIndex);
		contentBand.setDrawableResourceId(R.drawable.ico_serie);

		return contentBand;
	}	

	/**
	 * Returns the data represented by this fragment.
	 */
	@Override
	public GetAssetDetailsData getData() {
		// A cast: data of any other type throws ClassCastException.
		return (GetAssetDetailsData) super.getData();
	}
	
	public VideoItem getVideoItem() {
		return getData().getVideoItem();
	}

	/**
	 * Returns the data fragment's loader.
	 */
	@Override
	public AssetDetailLoader getLoader() {
		return (AssetDetailLoader) super.getLoader();
	}

	public int getDetailType() {
		return getLoader().getTypeOfAsset();
	}

	@Override
	public void notifyBarHidden() {
		Logger.e(TAG, "notifyBar hidden");
		if (mScrollViewContent != null) {
			ViewGroup.LayoutParams lp = mScrollViewContent.getLayoutParams();
			// Adds the top bar height in pixels to the current layout height of the scroll
			// content.
			lp.height += getActivity().getResources().getDimensionPixelSize(R.dimen.topbar_height);
			mScrollViewContent.setLayoutParams(lp);
		}
	}
}
