/*
 * Production-year filter that reads a year range from nested start-year and end-year elements and
 * exposes both ends as ints.
 */
package com.siemens.playoutsdk.datamodel.filters;

/**
 * This class represents a filter for production year. 
 */
public class ProductionYearFilter extends AbstractFilter 
{
	private static final long serialVersionUID = 971239412719806183L;
	
	public static final String FILTER_NAME = "production-years";
	public static final String TAG_NAME = "production-years";
	/**
	 * Both default to 0 when the matching element never appears.
	 */
	private int startYear;
	private int endYear;

	public ProductionYearFilter()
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
	public void processElementEnd(final String elementName,
								  final StringBuilder charsData)
	{
		if (elementName.equals("start-year"))
		{
			// Integer.valueOf parses plain decimal text, so "1999" becomes 1999; text that is
			// non-numeric or has surrounding spaces throws NumberFormatException.
			startYear = Integer.valueOf(charsData.toString());
		} else if (elementName.equals("end-year"))
		{
			endYear = Integer.valueOf(charsData.toString());
		}
	}

	public int getStartYear()
	{
		return startYear;
	}
	
	public int getEndYear()
	{
		return endYear;
	}
}
