/*
 * Cost-range filter that adds no fields of its own; it supplies the section name Cost-Ranges and
 * the element tag Cost-Range and inherits everything else from AbstractFilter.
 */
package com.siemens.playoutsdk.datamodel.filters;

/**
 * This class represents a filter for cost range.  
 */
public class CostRangeFilter extends AbstractFilter 
{
	private static final long serialVersionUID = 188624201272062241L;
	
	public static final String FILTER_NAME = "Cost-Ranges";
	public static final String TAG_NAME = "Cost-Range";
	
	public CostRangeFilter()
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
