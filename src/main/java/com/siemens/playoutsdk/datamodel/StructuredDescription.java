/*
 * Holds a description text, its language and a set of skin names read from XML. The lang attribute
 * is captured when a description element starts and the text when it ends; the text of each skin
 * element is added to the set.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.XmlParseable;

import java.io.Serializable;
import java.util.HashSet;

import org.xml.sax.Attributes;

public class StructuredDescription implements Serializable, XmlParseable {
	
	private String id;
	private String lang;
	private String description;
	private HashSet<String>skins = new HashSet<String>();
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLang() {
		return lang;
	}
	public void setLang(String lang) {
		this.lang = lang;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	public HashSet<String> getSkins() {
		return skins;
	}
	public void setSkins(HashSet<String> skins) {
		this.skins = skins;
	}
	
	@Override
	public void processElementEnd(String elem, StringBuilder charsData) {
		
	if (elem.equals("description")) {
			
			setDescription(charsData.toString());
		}
	
	// Skins go into a HashSet, so repeated skin names collapse to one entry and their order is not
	// kept.
	if (elem.equals("skin")) {
		
		skins.add(charsData.toString());
	}
		
	}

	@Override
	public XmlParseable processElementStart(String elem, Attributes attributes) {
	
		
		if (elem.equals("description")) {
			
			setLang(attributes.getValue("lang"));
			
			return this;
		}
		
		if(elem.equals("skins")){
			
			
			return this;
		}
		if(elem.equals("skin")){
			
			
			
			return this;
		}
		
		return null;
		
		
	
	}

}
