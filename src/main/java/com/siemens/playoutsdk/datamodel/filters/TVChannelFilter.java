/*
 * TV-channel filter that adds no fields of its own; it supplies the section name TV-channels and
 * the element tag TV-channel and inherits everything else from AbstractFilter.
 */
package com.siemens.playoutsdk.datamodel.filters;

/**
 * This class represents a filter for TV Channel. 
 */
public class TVChannelFilter extends AbstractFilter 
{
	private static final long serialVersionUID = 3402478024131988712L;
	
	public static final String FILTER_NAME = "TV-channels";
	public static final String TAG_NAME = "TV-channel";
	
	public TVChannelFilter()
	{
	}

	public String getFilterName()
	{
		return FILTER_NAME;
	}

	public String getTagName()
	{
		return TAG_NAME;
	}
}
