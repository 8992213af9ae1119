/*
 * Lifetime filter that adds no fields of its own; it supplies the section name lifetimes and the
 * element tag lifetime and inherits everything else from AbstractFilter.
 */
package com.siemens.playoutsdk.datamodel.filters;

/**
 * This class represents a filter for asset lifetime.
 */
public class LifeTimeFilter extends AbstractFilter 
{
	private static final long serialVersionUID = 6070844303790745600L;
	public static final String FILTER_NAME = "lifetimes";
	public static final String TAG_NAME = "lifetime";

	public LifeTimeFilter()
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
