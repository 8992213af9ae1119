package com.siemens.playoutsdk.datamodel.filters;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.playoutsdk.MTag;

import java.io.Serializable;

import org.xml.sax.Attributes;

/**
 * Base of all filter elements. A collection creates the element for its element tag and sets id
 * (and weight); the element then receives its child tags and its own end tag. The text of the
 * element tag itself becomes the value, and the filter is written back as
 * &lt;tagName id="id"&gt;value&lt;/tagName&gt;.
 */
public abstract class AbstractFilter implements XmlParseable, Serializable
{

	private static final long serialVersionUID = -3402527167383711620L;

	private String id;
	/**
	 * Starts empty, so subclasses can test it with isEmpty before any value arrives.
	 */
	private String value = "";
	private String weight;

	public AbstractFilter()
	{
	}

	/**
	 * Gets the name of the collection tag holding this kind of filter.
	 * @return Filter type name.
	 */
	public abstract String getFilterName();

	/**
	 * Gets the XML tag of one filter element.
	 * @return XML tag name
	 */
	public abstract String getTagName();

	public String getId()
	{
		return id;
	}

	public void setId(final String aId)
	{
		id = aId;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(final String aValue)
	{
		value = aValue;
	}

	public void setWeight(final String aWeight)
	{
		weight = aWeight;
	}

	/**
	 * The text shown for the filter; without a name of its own it is the value.
	 */
	public String getName()
	{
		return value;
	}

	/**
	 * Child tags are handled by this filter itself.
	 */
	@Override
	public XmlParseable processElementStart(final String elementName,
											final Attributes attributes)
	{
		// Returning this keeps child tags with the filter, so the legacy parser never pushes
		// another node for them.
		return this;
	}

	/**
	 * The text of the closing element tag is the value.
	 */
	@Override
	public void processElementEnd(final String elementName,
								  final StringBuilder charsData)
	{
		// Only the element's own end tag sets the value, and child end tags are ignored. The text
		// is stored exactly as the caller passed it.
		if (elementName.equals(getTagName()))
		{
			setValue(charsData.toString());
		}
	}

	/**
	 * Writes the filter for a request, e.g. &lt;asset-type id="vod"&gt;Filme&lt;/asset-type&gt;.
	 */
	public MTag generateMTag()
	{
		// weight is not written, only the tag name, id and value.
		return new MTag(getTagName(),
						getId(),
						getValue());
	}
}
