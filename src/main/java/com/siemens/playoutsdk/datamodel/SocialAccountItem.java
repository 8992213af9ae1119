/*
 * Carries a linked social network account (account id, token, network name) that is filled from
 * three XML text elements and written back out as a "social_account" MTag tree.
 * processElementStart accepts the same three tags that processElementEnd copies into fields, and
 * generateMTag emits only the fields that are non-null.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.playoutsdk.MTag;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class SocialAccountItem implements Serializable, XmlParseable, MTag.IMTagGenerator{

	private static final long serialVersionUID = -7063601979081111587L;
	
	String socialAccountId;
	String token;
	String socialNetwork;
	
	
	public String getSocialAccountId() {
		return socialAccountId;
	}
	public void setSocialAccountId(String socialAccountId) {
		this.socialAccountId = socialAccountId;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getSocialNetwork() {
		return socialNetwork;
	}
	public void setSocialNetwork(String socialNetwork) {
		this.socialNetwork = socialNetwork;
	}
	/**
	 * Each matching tag overwrites its field with the element text; the checks are separate ifs,
	 * but the names are distinct, so at most one applies.
	 */
	@Override
	public void processElementEnd(String elem, StringBuilder charsData) {
		
		if(elem.equals("social_account_id")){
			setSocialAccountId(charsData.toString());
		}
		
		if(elem.equals("token")){
			setToken(charsData.toString());
		}
		
		if(elem.equals("social_network")){
			setSocialNetwork(charsData.toString());
		}
		
		
		
	}
	@Override
	public  XmlParseable processElementStart(String elem, Attributes attributes) {
		if(elem.equals("social_account_id")){
			return this;
		}
		
		if(elem.equals("token")){
			return this;
		}
		
		if(elem.equals("social_network")){
			return this;
		}
		return null;
	}
	
	
	/**
	 * Unset fields are skipped, so a freshly constructed item produces a root tag with no
	 * children.
	 */
	@Override
	public MTag generateMTag() {
		// root tag
		MTag tag = new MTag("social_account", new ArrayList<MTag>());
		
		if (socialAccountId!=null) {
			tag.mCol.add(new MTag("social_account_id", socialAccountId));
		}
		
		
		if (token!=null) {
			tag.mCol.add(new MTag("token", token));
		}
		
		if (socialNetwork!=null) {
			tag.mCol.add(new MTag("social_network", socialNetwork));
		}
		
		
	
		return tag;
	}

	

}
