/*
 * Holds the download choices for one asset: which seasons are ticked, and whether that content
 * fits into free space. Choices live in a Boolean list where slot 0 means all seasons and slot n+1
 * stands for season index n. prepareSeasons must run before setSelectedSeason has any effect. The
 * size methods query the SrtlVideoDownloadManager singleton for free space, queued and downloaded
 * items, and they read asset directly, so setAsset must come first.
 */
package de.welribex.vod.datamodel;

import com.siemens.components.tools.general.ToolBox;
import com.siemens.playoutsdk.GenericInterface;
import com.siemens.playoutsdk.datamodel.vod.SeasonItem;
import com.siemens.playoutsdk.datamodel.vod.VideoItem;
import com.siemens.playoutsdk.datamodel.xml.GetAssetDetailsData;

import de.welribex.vod.WelribexApplication;
import de.welribex.vod.tools.managers.SrtlVideoDownloadManager;

import java.io.Serializable;
import java.util.ArrayList;

public class DownloadInfoData implements Serializable {

	private static final long serialVersionUID = 6729926933189745695L;

	private GetAssetDetailsData asset;
	private String availableSize;
	/**
	 * Holds the result of the last updateFitToStorage call; setDoesFitToStorage can overwrite it
	 * directly.
	 */
	private boolean doesFitToStorage;
	public final int SELECTED_SEASONS_ALL = 0;
	private ArrayList<Boolean> selectedSeasons;

	public DownloadInfoData() {
		super();
		
		asset = null;
		availableSize = "";
		doesFitToStorage = false;
		selectedSeasons = null;

	}

	public GetAssetDetailsData getAsset() {
		return asset;
	}

	public void setAsset(GetAssetDetailsData asset) {
		this.asset = asset;
	}

	public String getAvailableSize() {
		return availableSize;
	}

	public void setAvailableSize(String availableSize) {
		this.availableSize = availableSize;
	}

	public boolean isDoesFitToStorage() {
		return doesFitToStorage;
	}

	public void setDoesFitToStorage(boolean doesFitToStorage) {
		this.doesFitToStorage = doesFitToStorage;
	}

	/**
	 * Before prepareSeasons, every position reads as false. Afterwards, pos must lie in 0..seasons
	 * or the list throws.
	 */
	public boolean getSelectedSeason(int pos) {

		return selectedSeasons == null ? false : selectedSeasons.get(pos);

	}

	public ArrayList<Boolean> getSelectedSeasons() {

		return selectedSeasons;

	}

	/**
	 * Builds seasons + 1 entries, all true, so prepareSeasons(3) gives [true, true, true, true].
	 * Calling it again discards any earlier choices.
	 */
	public void prepareSeasons(int seasons) {
		selectedSeasons = new ArrayList<Boolean>();
		selectedSeasons.add(true);
		for (int i = 1; i <= seasons; i++) {
			selectedSeasons.add(true);
		}

	}

	public void setSelectedSeason(int pos, boolean checked) {

		if (selectedSeasons == null) {			

			return;

		}

		// Changing one season clears the all flag. Changing slot 0 copies its value to every
		// season. For example, unticking slot 2 of four gives [false, true, false, true], and
		// ticking slot 0 afterwards sets all four back to true.
		selectedSeasons.set(pos, checked);
		if (pos != SELECTED_SEASONS_ALL) {
			selectedSeasons.set(SELECTED_SEASONS_ALL, false);
		} else {

			for (int i = 1; i < selectedSeasons.size(); i++) {
				
				selectedSeasons.set(i, checked);
				
			}
		}

		updateFitToStorage();

	}

	/**
	 * Returns true only when free space is strictly greater than the needed size plus the size of
	 * every queued download.
	 */
	public boolean updateFitToStorage() {

		SrtlVideoDownloadManager dwnManager = SrtlVideoDownloadManager.getInstance(WelribexApplication.getGlobalAppContext());
		long freeSpace = dwnManager.getAvailableSpace();
		long queueFilesSize = 0;
		
		ArrayList<GetAssetDetailsData> queue = dwnManager.getQueuedDownloads();
		
		for (GetAssetDetailsData asset : queue){
			
			queueFilesSize += asset.getDownloadInst().getFileSize();
			
		}
		
		doesFitToStorage = false;
		
		if (selectedSeasons == null || selectedSeasons.get(SELECTED_SEASONS_ALL)){

			long diskSizeNeeded = 0;
			
			// VOD_SHOW
			if( asset.getTypeInt() == GenericInterface.VOD_SHOW) {

				for(SeasonItem season : asset.getVideoItem().getSeasons()){

					diskSizeNeeded += season.getFilesize();

				}

			} else {

				diskSizeNeeded = asset.getDownloadInst().getFileSize();

			}
			
			if (freeSpace > (diskSizeNeeded + queueFilesSize)) {
				
				doesFitToStorage = true;
				
			}
			
		}else{

			long size = 0;
			// Slot i maps to season i - 1, so the counter starts at 1 and walks the seasons in
			// order.
			int i = SELECTED_SEASONS_ALL + 1;
			for (SeasonItem season : asset.getVideoItem().getSeasons()) {
				
				if (selectedSeasons.get(i)) size += season.getFilesize();
				i++;
				
			}

			if (freeSpace > (size + queueFilesSize)) {
				
				doesFitToStorage = true;
				
			}

		}

		return doesFitToStorage;

	}

	/**
	 * Non-shows always return true. For shows, the chosen seasons' sizes minus the sizes of
	 * already downloaded episodes must stay above zero. A season reporting size 0 returns true at
	 * once.
	 */
	public boolean anythingToDownload(){
		
		boolean ret;
		SrtlVideoDownloadManager dwnManager;
		
		if (asset.getTypeInt() != GenericInterface.VOD_SHOW) {
			
			ret = true;
			
		} else {
			
			if (selectedSeasons==null || selectedSeasons.get(0)) {
				
				dwnManager = SrtlVideoDownloadManager.getInstance(WelribexApplication.getGlobalAppContext());
				long showSize = 0;
				
				for (SeasonItem season : asset.getVideoItem().getSeasons()){

					long seasonFilesize = season.getFilesize();
					
					if (seasonFilesize == 0){
						
						return true;
						
					}
					
					showSize += seasonFilesize;
					
				}
				
				// For example, seasons of 500 and 300 with 800 already downloaded leave 0, so this
				// returns false.
				ArrayList<GetAssetDetailsData> episodes = dwnManager.getDownloadedEpisodesDataForShow(asset.getVideoItem().getId());				
				
				for (GetAssetDetailsData epData : episodes){					
					
					showSize -= epData.getDownloadInst().getFileSize();
					
				}
				
				ret = showSize > 0;
				
			} else {
				
				dwnManager = SrtlVideoDownloadManager.getInstance(WelribexApplication.getGlobalAppContext());
				long size = 0;
				int seasonNum = 0;

				for (boolean val : selectedSeasons.subList(SELECTED_SEASONS_ALL + 1, selectedSeasons.size())) {

					if (val) {
						
						long seasonFilesize = asset.getVideoItem().getSeasons().get(seasonNum).getFilesize();
						
						if (seasonFilesize == 0){
							
							return true;
							
						}
						
						size += seasonFilesize;
						// seasonNum advances for every slot, ticked or not, so it always equals
						// the season's index.
						ArrayList<VideoItem> episodes = dwnManager.getDownloadedEpisodesForShowAndSeasonNum(asset.getVideoItem().getId(), seasonNum);
						for (VideoItem videoItem : episodes) {
							
							size -= videoItem.getDownloadInst().getFileSize();
							
						}
						
					}
					seasonNum++;
					
				}
								
				ret = size > 0;
				
			}
				
		}
				
		return ret;
		
	}
	
	/**
	 * First computes the whole show minus its downloaded episodes, or the item's own size for
	 * other types. If a subset is ticked, that result is replaced by the sum over ticked seasons
	 * minus their downloaded episodes.
	 */
	public Long getFilesSize(){
		
		Long ret;
		
		ret = (long) 0;
		SrtlVideoDownloadManager dwnManager = SrtlVideoDownloadManager.getInstance(WelribexApplication.getGlobalAppContext());
		
		if (asset.getTypeInt() == GenericInterface.VOD_SHOW) {
				
			long showSize = 0;
				
			for (SeasonItem season : asset.getVideoItem().getSeasons()){
				
				showSize += season.getFilesize();
				
			}
				
			ArrayList<GetAssetDetailsData> episodes = dwnManager.getDownloadedEpisodesDataForShow(asset.getVideoItem().getId());				

			for (GetAssetDetailsData epData : episodes){					
					
				showSize -= epData.getDownloadInst().getFileSize();
					
			}

			ret = showSize;
								
		} else {

			ret = asset.getDownloadInst().getFileSize();
				
		}
		
		if (selectedSeasons!=null && !selectedSeasons.get(0)) {
			
			int seasonNum = 0;
			long size = 0;
			
			for (boolean val : selectedSeasons.subList(SELECTED_SEASONS_ALL + 1, selectedSeasons.size())) {
				
				if (val) {
					
					size += asset.getVideoItem().getSeasons().get(seasonNum).getFilesize();
					ArrayList<VideoItem> episodes = dwnManager.getDownloadedEpisodesForShowAndSeasonNum(asset.getVideoItem().getId(), seasonNum);
					for (VideoItem videoItem : episodes) {
						
						size -= videoItem.getDownloadInst().getFileSize();
						
					}
					
				}
				seasonNum++;
				
			}
			
			ret = size;
			
		}
		
		return ret;
				
	}

	public String getFileSizeParsed(){
		
		return ToolBox.getFileSizeParsed(getFilesSize());
		
	}
	
	/**
	 * Returns the ticked seasons in order. The result is empty before prepareSeasons runs, and
	 * slot 0 is ignored.
	 */
	public ArrayList<SeasonItem> getSeasonsToDownload() {

		ArrayList<SeasonItem> retArr = new ArrayList<SeasonItem>();
		
		if (selectedSeasons != null) {

			int i = 0;

			for (boolean val : selectedSeasons.subList(SELECTED_SEASONS_ALL + 1, selectedSeasons.size())) {

				if (val) {
					
					retArr.add(asset.getVideoItem().getSeasons().get(i));
					
				}
				i++;
				
			}

		}
		 
		return retArr;
		
	}

}
