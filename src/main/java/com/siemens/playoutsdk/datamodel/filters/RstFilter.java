/*
 * Rights filter that collects name, type and rvalue from nested elements while parsing, then emits
 * them again as three child tags under an rst tag that carries the filter id.
 */
package com.siemens.playoutsdk.datamodel.filters;

import com.siemens.playoutsdk.MTag;

import java.util.ArrayList;

/**
 * This class represents a filter for asset rights. 
 */
public class RstFilter extends AbstractFilter {

	private static final long serialVersionUID = -8683977685617392580L;
	public static final String FILTER_NAME = "rsts";
	public static final String TAG_NAME = "rst";
	private String name;
	private String type;
	private String rvalue;
	
	public RstFilter()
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
		// Only these three element names are stored; the superclass handler is not called.
		if (elementName.equals("name"))
		{
			name = charsData.toString();
		}
		else if (elementName.equals("type"))
		{
			type = charsData.toString();
		}
		else if (elementName.equals("rvalue"))
		{
			rvalue = charsData.toString();
		}
	}

	@Override
	public MTag generateMTag()
	{
		// Subtags keep the fixed order name, type, rvalue; any field that was never parsed is
		// passed as null.
		ArrayList<MTag> subtags = new ArrayList<MTag>();
		subtags.add(new MTag("name",
							 name));
		subtags.add(new MTag("type",
							 type));
		subtags.add(new MTag("rvalue",
							 rvalue));
		
		MTag retVal = new MTag(getTagName(),
							   getId(),
							   subtags);
		
		return retVal;
	}
}
