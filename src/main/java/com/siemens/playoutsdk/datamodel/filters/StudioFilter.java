/*
 * Studio filter that adds no fields of its own; it supplies the section name studios and the
 * element tag studio and inherits everything else from AbstractFilter.
 */
package com.siemens.playoutsdk.datamodel.filters;

/**
 * This class represents a filter for asset studio. 
 */
public class StudioFilter extends AbstractFilter {

	private static final long serialVersionUID = -1094482035326036991L;
	public static final String FILTER_NAME = "studios";
	public static final String TAG_NAME = "studio";

	public StudioFilter()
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
