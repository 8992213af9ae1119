package com.siemens.playoutsdk.datamodel.filters;

/**
 * This class represents a filter containing the type of an asset. 
 */
public class AssetTypeFilter extends AbstractFilter {

	/**
	 * Static and not final, so a reassignment changes the name reported by every instance.
	 */
	private static final long serialVersionUID = 1282829496277953183L;
	public static String FILTER_NAME = "asset-types";
	public static String TAG_NAME = "asset-type";
	
	/**
	 * Public no-argument constructor, needed because collections create elements reflectively.
	 */
	public AssetTypeFilter()
	{
	}

	/**
	 * Gets the filter type name within the collections "asset-types" tag.  
	 * @return Filter type name.   
	 */
	public String getFilterName()
	{
		return FILTER_NAME;
	}

	/**
	 * Gets the XML tag for the specific filter type.
	 * @return XML tag name
	 */
	public String getTagName()
	{
		return TAG_NAME;
	}
	
}
