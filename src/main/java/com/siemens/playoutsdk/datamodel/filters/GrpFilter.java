/*
 * Asset-group filter that reads its name and description from nested gname and gdesc elements;
 * getName returns the parsed gname rather than any inherited name.
 */
package com.siemens.playoutsdk.datamodel.filters;

/**
 * This class represents a filter for asset group. 
 */
public class GrpFilter extends AbstractFilter {

	private static final long serialVersionUID = 8573961424705143803L;
	public static final String FILTER_NAME = "grps";
	public static final String VERSION_NAME = "grps_ver";
	public static final String TAG_NAME = "grp";
	/**
	 * Unlike in CatFilter these start as null, so getName and getDescription return null until the
	 * elements are parsed.
	 */
	private String gname;
	private String gdesc;
	
	public GrpFilter()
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

	@Override
	public String getName()
	{
		return gname;
	}
	
	@Override
	public void processElementEnd(final String elementName,
								  final StringBuilder charsData)
	{
		if (elementName.equals("gname"))
		{
			gname = charsData.toString();
		}
		else if (elementName.equals("gdesc"))
		{
			gdesc = charsData.toString();
		}
	}

	public String getDescription()
	{
		return gdesc;
	}
}
