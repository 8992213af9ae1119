/*
 * Resolution filter that only supplies the section name resolutions and the element tag
 * resolution; everything else is inherited from AbstractFilter.
 */
package com.siemens.playoutsdk.datamodel.filters;

/**
 * This class represents a filter for video asset resolution. 
 */
public class ResolutionFilter extends AbstractFilter 
{
	private static final long serialVersionUID = -207727658322622966L;
	public static final String FILTER_NAME = "resolutions";
	public static final String TAG_NAME = "resolution";

	public ResolutionFilter()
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
