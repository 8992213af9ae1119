/*
 * Sort criterion whose value is taken from element text during parsing and sent back as a
 * SortRequest tag; equality and toString both rest on that value.
 */
package com.siemens.playoutsdk.datamodel.filters;

import com.siemens.playoutsdk.MTag;

/**
 * This class represents a filter for sorting service.  
 */
public class SortingCriterion extends AbstractFilter 
{

	private static final long serialVersionUID = 5571206528882728961L;
	public static String FILTER_NAME = "sortingCriteria";
	public static String TAG_NAME = "SortingCriterion";
	
	public SortingCriterion()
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
		super.processElementEnd(elementName, charsData);
		
		// Only the first matching element fills the value; once it is set, later sortingCriterion
		// or preset-sort-rule text is ignored.
		if (getValue().isEmpty())
		{
			// The match on sortingCriterion ignores case, so SortingCriterion matches as well.
			if ((elementName.equalsIgnoreCase("sortingCriterion")) || 
				(elementName.equals("preset-sort-rule")))
			{
				setValue(charsData.toString());
			}
		}
	}

	@Override
	public MTag generateMTag()
	{
		// Emits SortRequest rather than TAG_NAME, so the output tag differs from the tag that was
		// parsed.
		MTag retVal = new MTag("SortRequest", 
							   this.getId(),
							   this.getValue());
		
		return retVal;
	}

	@Override
	public String toString() {
		return getValue();
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) 
		{
			return true;
		}else if (!(o instanceof SortingCriterion)) 
		{ 
			return false; 
		} else {
			// Two criteria are equal only when both values are non-null and equal.
			return (((SortingCriterion) o).getValue() != null && getValue()!=null) ? ((SortingCriterion) o).getValue().equals(getValue()) : false;
		}
	}
	
}
