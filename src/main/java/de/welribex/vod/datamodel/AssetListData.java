/*
 * Serializable holder for one asset-list result. It keeps the parsed asset list, the filter and
 * sorting that were requested, the filters and sortings on offer, the content bands, and display
 * names plus an image URL for target and requestor. Apart from getContentBand, every method just
 * stores or returns a field. Lists passed in or handed out are therefore shared with callers, not
 * copied.
 */
package de.welribex.vod.datamodel;

import com.siemens.playoutsdk.datamodel.BaseFilter;
import com.siemens.playoutsdk.datamodel.ContentBand;
import com.siemens.playoutsdk.datamodel.Filter;
import com.siemens.playoutsdk.datamodel.filters.SortingCriterion;
import com.siemens.playoutsdk.datamodel.xml.AssetListsParserResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class AssetListData implements Serializable {

	private static final long serialVersionUID = 6790941816852037324L;

	private AssetListsParserResponse mAssetList;
	/**
	 * Kept apart from the lists in mFilters and mSortings; nothing here checks that this filter is
	 * one of them.
	 */
	private BaseFilter mRequestedBaseFilter;
	private SortingCriterion mRequestedSorting;
	
	private ArrayList<ContentBand> mContentBands;
	
	private ArrayList<Filter> mFilters;
	private ArrayList<SortingCriterion> mSortings;
	
	private String mNameOfTarget;
	private String mNameOfRequestor;
	private String mImageUrlOftarget;

	public BaseFilter getRequestedFilter() {
		
		return mRequestedBaseFilter ;
		
	}

	public void setRequestedFilter(BaseFilter mRequestedFilter) {
		
		this.mRequestedBaseFilter = mRequestedFilter;
		
	}

	public SortingCriterion getRequestedSorting() {
		return mRequestedSorting;
	}

	public void setRequestedSorting(SortingCriterion mRequestedSorting) {
		this.mRequestedSorting = mRequestedSorting;
	}

	public ArrayList<ContentBand> getContentBands() {
		return mContentBands;
	}

	public void setContentBands(ArrayList<ContentBand> mContentBands) {
		this.mContentBands = mContentBands;
	}

	public AssetListsParserResponse getAssetList() {
		return mAssetList;
	}

	public void setAssetList(AssetListsParserResponse mAssetList) {
		this.mAssetList = mAssetList;
	}

	public ArrayList<Filter> getFilters() {
		return mFilters;
	}

	public void setFilters(ArrayList<Filter> mFilters) {
		this.mFilters = mFilters;
	}

	public ArrayList<SortingCriterion> getSortings() {
		return mSortings;
	}

	public void setSortings(ArrayList<SortingCriterion> mSortings) {
		this.mSortings = mSortings;
	}

	public String getNameOfTarget() {
		return mNameOfTarget;
	}

	public void setNameOfTarget(String mNameOfTarget) {
		this.mNameOfTarget = mNameOfTarget;
	}

	public String getNameOfRequestor() {
		return mNameOfRequestor;
	}

	public void setNameOfRequestor(String mNameOfRequestor) {
		this.mNameOfRequestor = mNameOfRequestor;
	}

	public String getImageUrlOftarget() {
		return mImageUrlOftarget;
	}

	public void setImageUrlOftarget(String mImageUrlOftarget) {
		this.mImageUrlOftarget = mImageUrlOftarget;
	}
	
	/**
	 * Scans the bands in list order and returns the first one whose guid equals bandGuid. It
	 * returns null when the list is null or empty or nothing matches. A null bandGuid never
	 * matches, because equals(null) is false.
	 */
	public ContentBand getContentBand(String bandGuid) {

		
		if (mContentBands == null) return null;
		
		// This early return only skips the loop; an empty list would give null anyway.
		if (mContentBands.size() == 0) return null;
		
		for (ContentBand cb : mContentBands) {
			
			if (cb.getContentBandGuId().equals(bandGuid)) {

				return cb;
				
			}
			
		}
		
		return null;
	}
	
}
