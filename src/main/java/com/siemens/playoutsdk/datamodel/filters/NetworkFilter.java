/*
 * Network filter that adds no fields of its own; it supplies the section name networks and the
 * element tag network and inherits everything else from AbstractFilter.
 */
package com.siemens.playoutsdk.datamodel.filters;

/**
 * This class represents a filter for network. 
 */
public class NetworkFilter extends AbstractFilter {

	private static final long serialVersionUID = -2023295199081604851L;
	public static final String FILTER_NAME = "networks";
	public static final String TAG_NAME = "network";

	public NetworkFilter()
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
