/*
 * Deployment-period filter that stores the text of nested start-date and end-date elements as raw
 * strings, with no date parsing.
 */
package com.siemens.playoutsdk.datamodel.filters;

/**
 * This class represents a filter for deployment period. 
 */
public class DeploymentPeriodFilter extends AbstractFilter 
{

	private static final long serialVersionUID = -7269166353401434431L;
	public static final String FILTER_NAME = "deployment-period";
	public static final String TAG_NAME = "deployment-period";
	/**
	 * Both stay null when the matching element is absent.
	 */
	private String startDate;
	private String endDate;
	
	public DeploymentPeriodFilter()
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

	/**
	 * Other element names are ignored, and the superclass handler is not called.
	 */
	@Override
	public void processElementEnd(final String elementName,
								  final StringBuilder charsData)
	{
		if (elementName.equals("start-date"))
		{
			startDate = charsData.toString();
		}
		else if (elementName.equals("end-date"))
		{
			endDate = charsData.toString();
		}
	}

	public String getStartDate()
	{
		return startDate;
	}
	
	public String getEndDate()
	{
		return endDate;
	}
}
