/*
 * Holds one rating as three strings, value, description and type, filled from the rval, rdesc and
 * rtype elements. processElementStart returns this for those three names and null for any other,
 * and processElementEnd stores each element's text through the setters.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.XmlParseable;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class RatingItem implements Serializable, XmlParseable{

    private static final long serialVersionUID = 7265212276831264438L;

    /**
     * Defaults to "0" so getFloatValue can parse it before any rval element is read.
     */
    private String value = "0";
    private String descr = "";
    private String type = "";
    
    public float getFloatValue()
    {
        // Throws NumberFormatException for text that is not a float, such as an empty rval, and
        // NullPointerException if value was set to null.
        return Float.parseFloat(value);
    }    
    public String getValue()
    {
        return value;
    }
    public void setValue(String value)
    {
        this.value = value;
    }
    public String getDescr()
    {
        return descr;
    }
    public void setDescr(String descr)
    {
        this.descr = descr;
    }
    public String getType()
    {
        return type;
    }
    public void setType(String type)
    {
        this.type = type;
    }

    @Override
    public void processElementEnd(String localName, StringBuilder charsData) {

        if(localName.equals("rval")){
            setValue(charsData.toString());
        }else if(localName.equals("rdesc")){
            setDescr(charsData.toString());
        }else if(localName.equals("rtype")){
            setType(charsData.toString());
        }
        
    }

    @Override
    public XmlParseable processElementStart(String localName, Attributes atts) {

        if(localName.equals("rval") ||
           localName.equals("rdesc") ||
           localName.equals("rtype")
           
           ){
            // no new object creation, hand this back
            return this;
        }else{
            return null;
        }
        
    }
    
}
