/*
 * Package filter that adds no fields of its own; it supplies the section name packages and the
 * element tag package and inherits everything else from AbstractFilter.
 */
package com.siemens.playoutsdk.datamodel.filters;

/**
 * This class represents a filter for package.
 */
public class PackageFilter extends AbstractFilter 
{
	private static final long serialVersionUID = -7125309835534650829L;
	public static final String FILTER_NAME = "packages";
	public static final String TAG_NAME = "package";
	
	public PackageFilter()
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
