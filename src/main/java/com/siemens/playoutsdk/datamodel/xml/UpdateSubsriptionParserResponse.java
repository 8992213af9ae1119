package com.siemens.playoutsdk.datamodel.xml;

import com.siemens.components.tools.datamodel.XmlParseable;

import org.xml.sax.Attributes;

public class UpdateSubsriptionParserResponse extends ParseableParserResponse  {
	private String mOrderId;

	private static final long serialVersionUID = -681159513513039262L;
	
	public String getOrderId(){
		return mOrderId;
	}

	@Override
	public void processElementEnd(String localName, StringBuilder content) {
		// The text is taken as collected, without trimming, and the last order_id seen wins.
		if(localName.equals("order_id")){
			
			this.mOrderId = content.toString();
		}
		
	}
	
	/**
     * Mandatory for the Parser. We get here every command between <>
     * 
     * If we find one we know how to process we return that object, otherwise
     * we pass it to our superclass (which will look for error cases)
     */
	@Override
	public XmlParseable processElementStart(String localName, Attributes attrs) {
		XmlParseable par= super.processElementStart(localName, attrs);
		if(par==null){
			if(localName.equals("order_id")){
				// Returning this keeps order_id content routed here so processElementEnd can read
				// it.
				par = this;
			}
			else{
				par = null;
			}
		}
		return par;
	}
	
}
