/*
 * Holds a secondary asset filter criterion and an id, both starting as empty strings and
 * changeable only through the setters. Its XmlParseable methods do nothing: processElementStart
 * returns null for every element and processElementEnd ignores all text, so XML parsing leaves
 * both fields at their defaults.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.XmlParseable;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class SecondaryAssetFilter implements Serializable, XmlParseable 
{
    private static final long serialVersionUID = -6151071180369141964L;

	private String secondaryAssetFilterCriterion = "";
	private String id = "";
	
	
	public String getSecondaryAssetFilterCriterion() 
	{
		return secondaryAssetFilterCriterion;
	}
	public void setSecondaryAssetFilterCriterion(
			String secondaryAssetFilterCriterion) {
		this.secondaryAssetFilterCriterion = secondaryAssetFilterCriterion;
	}
	public String getId() 
	{
		return id;
	}
	public void setId(String id) 
	{
		this.id = id;
	}

	
	@Override
	public void processElementEnd(String localName, StringBuilder charsData) 
	{
    }


	@Override
	public XmlParseable processElementStart(String localName, Attributes atts) 
	{
	    return null;
	}	
}
