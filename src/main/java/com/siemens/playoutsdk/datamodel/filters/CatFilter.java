/*
 * Category filter whose display name comes either from setValue or from the text of a nested cname
 * element, whichever arrives last, with an optional description taken from cdesc.
 */
package com.siemens.playoutsdk.datamodel.filters;

/**
 * This class represents a filter for asset category.
 */
public class CatFilter extends AbstractFilter 
{

	private static final long serialVersionUID = -8107337731239147317L;
	
	public static final String FILTER_NAME = "cats";
	public static final String VERSION_NAME = "cats_ver";
	public static final String TAG_NAME = "cat";

	/**
	 * Both start empty, so getName and getDescription return an empty string rather than null
	 * before parsing.
	 */
	private String cname = "";
	private String cdesc = "";
	
	public CatFilter()
	{
	}

	@Override
	public String getFilterName()
	{
		return FILTER_NAME;
	}

	@Override
	public String getTagName()
	{
		return TAG_NAME;
	}

	@Override
	public void setValue(final String aValue) {
		super.setValue(aValue);
		cname = aValue;
	}
	
	@Override
	public String getName()
	{
		return cname;
	}
	
	/**
	 * Handles only cname and cdesc and does not delegate to the superclass handler.
	 */
	@Override
	public void processElementEnd(final String elementName,
								  final StringBuilder charsData)
	{
		if (elementName.equals("cname"))
		{
			cname = charsData.toString();
		}
		else if (elementName.equals("cdesc"))
		{
			cdesc = charsData.toString();
		}
	}
	
	public String getDescription()
	{
		return cdesc;
	}

}
