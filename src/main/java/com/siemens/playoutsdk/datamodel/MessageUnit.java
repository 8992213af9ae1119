/*
 * Holds a message id, a resource key and a list of message parameters built from XML. A param_list
 * element creates a fresh list and each msg_param element adds a MsgParam carrying its index
 * attribute, so param_list must come before msg_param. Value elements such as string, dateTime,
 * decimal and integer are claimed, but their text is only logged as unused.
 */
package com.siemens.playoutsdk.datamodel;

import android.util.Log;

import com.siemens.components.tools.datamodel.XmlParseable;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class MessageUnit implements Serializable, XmlParseable {

	private static final long serialVersionUID = -5284904428208622835L;
	private String id;
	private String resKey;
	private ArrayList<MsgParam> msgParams;

	public MessageUnit() {
		id = "";
		resKey = "";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getResKey() {
		return resKey;
	}

	public void setResKey(String messageResKey) {
		this.resKey = messageResKey;
	}

	public ArrayList<MsgParam> getMsgParams() {
		return msgParams;
	}

	public void setMsgParams(ArrayList<MsgParam> msgParams) {
		this.msgParams = msgParams;
	}	

	@Override
	public void processElementEnd(String name, StringBuilder charsData) {
		if (name.equals("res_key")) {
			setResKey(charsData.toString());
		} else if (name.equals("id")) {
			setId(charsData.toString());
		} else if (name.equals("string")) {
			Log.w(this.toString(), " tag '" + name + "' NOT used, not processed!");
        } else if (name.equals("dateTime") 
        		|| name.equals("decimal")
        		|| name.equals("integer")
        		) {
			Log.w(this.toString(), " tag '" + name + "' NOT used, not processed!");
        } 
	}

	@Override
	public XmlParseable processElementStart(String name, Attributes attr) {
		if (name.equals("res_key") || name.equals("id")) {
			return this;
        } else if (name.equals("param_list")) {
            // A second param_list replaces the list and drops the parameters added before it.
            msgParams = new ArrayList<MsgParam>();
            return this;
        } else if (name.equals("msg_param")) {
        	// A MsgParam gets only its index here; this object stays the handler, so no value is
        	// set on it in this class.
        	MsgParam msgParam = new MsgParam();
            msgParam.setIndex(attr.getValue("index"));
            msgParams.add(msgParam);
            return this;
        } else if (name.equals("string") 
        		|| name.equals("dateTime") 
        		|| name.equals("decimal")
        		|| name.equals("integer")
        		) {
        	return this;
        } 
		return null;
	}

}
