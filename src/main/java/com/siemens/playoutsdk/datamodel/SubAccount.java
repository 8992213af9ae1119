/*
 * Represents a user's sub-account: user id, sub-account id and display name, plus user groups,
 * playlist validity and image URL, which are reached only through setters. XML parsing fills u_id,
 * suid and display-name, and generateMTag writes the same three tags back, so only those fields
 * round-trip.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.playoutsdk.MTag;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class SubAccount implements Serializable, XmlParseable, MTag.IMTagGenerator {
	
	private static final long serialVersionUID = 6751592116597933338L;


	private String displayName;
	
	
	/**
	 * Account Management representation
	 */
	
	/** user id */
	private String uid;
	/** subaccount id*/
	private String suid;
	/** usergroups */
	private ArrayList<String> userGroups = new ArrayList<String>();
	/** playlist validity */
	private PlaylistValidityItem plalistValidity;
	/** imageUrl */
	private String imageUrl;
	
	
	
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getSuid() {
		return suid;
	}
	public void setSuid(String suid) {
		this.suid = suid;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public ArrayList<String> getUserGroups() {
		return userGroups;
	}
	public void setUserGroups(ArrayList<String> userGroups) {
		this.userGroups = userGroups;
	}
	public PlaylistValidityItem getPlalistValidity() {
		return plalistValidity;
	}
	public void setPlalistValidity(PlaylistValidityItem plalistValidity) {
		this.plalistValidity = plalistValidity;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	/**
	 * Null fields are left out rather than written as empty tags; the tag names match the ones
	 * processElementEnd reads.
	 */
	@Override
	public MTag generateMTag() {
		
		
		// root tag
		MTag tag = new MTag("sub-account", new ArrayList<MTag>());
		
		
		if (uid!=null) {
			tag.mCol.add(new MTag("u_id", uid));
		}
		
		if (suid!=null) {
			tag.mCol.add(new MTag("suid", suid));
		}
		
		
		if (displayName!=null) {
			tag.mCol.add(new MTag("display-name", displayName));
		}
				
		
		
	
		return tag;
	}
	@Override
	public void processElementEnd(String elem, StringBuilder charsData) {
		if (elem.equals("u_id")) {
			setUid(charsData.toString());
		}
		else if (elem.equals("suid")) {
			setSuid(charsData.toString());
		}
		else if (elem.equals("display-name")) {
			setDisplayName(charsData.toString());
		}
		
	}
	/**
	 * Returns this for the three text elements, whose content processElementEnd then stores, and
	 * null for any other tag.
	 */
	@Override
	public XmlParseable processElementStart(String elem, Attributes attributes) {
		if(elem.equals("u_id")){
			return this;
		}
		else if(elem.equals("suid")){
			return this;
		}
		else if(elem.equals("display-name")){
			return this;
		}
		else {
			return null;
		}
		
	}

	
	

}
