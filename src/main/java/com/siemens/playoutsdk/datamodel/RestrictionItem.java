/*
 * Holds one restriction parsed from XML as name, type and rvalue text, plus the id attribute of
 * the type element. processElementStart returns this for name, rvalue and type, reading the id
 * attribute when type starts, and returns null for other names. processElementEnd stores each
 * element's text. The static isAnyDrmRestriction scans a list of these for a DRM marker value.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.components.tools.general.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.Attributes;

public class RestrictionItem implements Serializable, XmlParseable {
	
	public static final String IS_DRM_ENABLED = "isDRM";

    private static final long serialVersionUID = 1687180443926207300L;


	/**
	 * Empty until a type element starts; it then holds that element's id attribute, or null if the
	 * attribute is missing.
	 */
	private String idAttribute = "";
	
	private String name = "";
	private String type = "";
	private String rvalue = "";

	
	/**
	 * Checks whether any restriction in the list carries the VMX HLS DRM value.
	 * @param rstList list of restrictions, may be null
	 * @return true if a restriction with rvalue "VMX_HLS" or "vmx_hls" was found,
	 * 			false otherwise
	 */
    public static boolean isAnyDrmRestriction(ArrayList<RestrictionItem> rstList)
    {
    	if(rstList != null && rstList.size() > 0)
    	{
    		Logger.log("RestrictionItem.isAnyDrmRestriction", "rst size: " + rstList.size());
    		Iterator<RestrictionItem> iterator = rstList.iterator();
    		while(iterator.hasNext())
    		{
    			RestrictionItem rst = iterator.next();
    			Logger.log("RestrictionItem.isAnyDrmRestriction", "rst.getRvalue(): " + rst.getRvalue());
        		// Only the two exact casings match, so a value such as "Vmx_Hls" does not count.
        		// The loop returns at the first match, so items after it are neither checked nor
        		// logged.
        		if(rst.getRvalue() != null && 
               		(rst.getRvalue().equals("VMX_HLS") || rst.getRvalue().equals("vmx_hls")))
               	{
               	 return true;
               	}
    		}
    	}
    	// Also reached for a null or empty list, so callers may pass null.
    	return false;
    }


	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getRvalue() {
		return rvalue;
	}
	public void setRvalue(String rvalue) {
		this.rvalue = rvalue;
	}


	public String getIdAttribute() {
		return idAttribute;
	}
	public void setIdAttribute(String idAttribute) {
		this.idAttribute = idAttribute;
	}


	@Override
	public void processElementEnd(String localName, StringBuilder charsData) {
		// Element text is stored only when the element ends.
		if(localName.equals("name")){
			setName(charsData.toString());
		}else if(localName.equals("type")){
			setType(charsData.toString());
		}else if(localName.equals("rvalue")){
			setRvalue(charsData.toString());
		}
	}


	@Override
	public XmlParseable processElementStart(String localName, Attributes atts) {
		if(localName.equals("name") ||
		   localName.equals("rvalue")
           ){
		    return this;
		}else if(localName.equals("type")){
			// The id attribute exists only at the start of the element, so it is read here, before
			// the type text is stored in processElementEnd.
			setIdAttribute(atts.getValue("id"));
			return this;
		}else{
			// Any other element name gets null.
			return null;
		}
	}
}
