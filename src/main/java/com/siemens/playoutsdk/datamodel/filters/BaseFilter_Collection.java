/*
 * Turns one filter section of a SAX-parsed XML document into a typed list of filter objects, and
 * writes that list back out as an MTag tree. The parser calls processElementStart for each opening
 * tag. The container tag starts a fresh list. Each element tag creates a filter by reflection,
 * stores its id and returns it so that later events go to that filter. generateMTag then wraps
 * each filter's own tag inside one container tag, in list order.
 */
package com.siemens.playoutsdk.datamodel.filters;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.playoutsdk.MTag;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class BaseFilter_Collection<T extends AbstractFilter> implements Serializable,
																	XmlParseable,
																	MTag.IMTagGenerator 
{

	
	public String getMyFilterName() {
		return myFilterName;
	}
	
	
	public ArrayList<T> getMyFilterColl() {
		return myFilterColl;
	}


	private static final long serialVersionUID = 69417302285832624L;

	/**
	 * Tag of the enclosing section; it is matched when parsing starts and used as the name of the
	 * generated tag.
	 */
	private String myFilterTag;
	private String myFilterElementTag;
	private Class<T> myElementClass;
	private ArrayList<T> myFilterColl;
	/**
	 * Value of the container's name attribute; it stays null until that tag has been parsed.
	 */
	private String myFilterName;
	
	
	public BaseFilter_Collection(String filterName, String tagName, Class<T> elementClass)
	{
		this.myFilterTag = filterName;
		this.myFilterElementTag = tagName;
		this.myElementClass = elementClass;
	}
	
	/**
	 * Leaves the element class null, but getNewElementInstance needs it whenever an element tag is
	 * parsed.
	 */
	public BaseFilter_Collection(String filterTag, String tagName, ArrayList<T> col)
	{
		this.myFilterTag = filterTag;
		this.myFilterElementTag = tagName;
		this.myFilterColl = col;
	}
	

	@Override
	public void processElementEnd(final String elementName,
								  final StringBuilder charsData)
	{
		// not relevant, nothing to store as value
	}


	@Override
	public XmlParseable processElementStart(final String elementName,
											final Attributes attributes)
	{
		XmlParseable retVal = this;
		if (elementName.equals(myFilterTag))
		{
			// Each container start replaces the list, so a repeated section drops the entries
			// parsed before it.
			myFilterColl = new ArrayList<T>();
			myFilterName = attributes.getValue("name");
			retVal = this;
		}
		else if (elementName.equals(myFilterElementTag))
		{
			T newFilter = parseElement(attributes);
			retVal = newFilter;
		} else {
			retVal = null;
		}

		return retVal;
	}


	/**
	 * Parses the attributes of a filter elements and returns the generated instance.
	 * It is assumed, that the parser is in the filter tag.
	 * @param attributes the attributes of the filter element
	 * @return the new filter element, added to the collection
	 */
	protected T parseElement(Attributes attributes)
	{
		T retVal = getNewElementInstance();
		retVal.setId(attributes.getValue("id"));
		myFilterColl.add(retVal);
		
		return retVal;
	}


	private T getNewElementInstance() 
	{
		T retVal = null;
		try {
			// Needs a public no-argument constructor; if reflection fails, the stack trace is
			// printed and null is returned.
			retVal = myElementClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return retVal;
	}
	
	
	@Override
	public MTag generateMTag()
	{
		MTag retVal = new MTag(myFilterTag, new ArrayList<MTag>());
		if (myFilterColl != null)
		{
			for (T f : myFilterColl)
			{
				retVal.mCol.add(f.generateMTag());
			}
		}
		
		return retVal;
	}
}
