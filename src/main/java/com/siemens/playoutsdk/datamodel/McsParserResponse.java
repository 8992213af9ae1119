/*
 * Holds the string fields of one parsed response, all starting as "". processElementEnd copies
 * element text into six of them by exact tag name, while the other nine change only through their
 * setters. processElementStart returns null for every name, so this class claims no child elements
 * itself.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.playoutsdk.datamodel.xml.ParseableParserResponse;

import org.xml.sax.Attributes;

public class McsParserResponse extends ParseableParserResponse {

	private static final long serialVersionUID = 3679746343795030726L;
	/**
	 * The fields are package-private and start as "", so the getters return "" rather than null
	 * until a setter is given null.
	 */
	String action = "";
	String assetSubHi = "";
	String assetId = "";
	String assetType = "";
	String assetLang = "";
	String dPwd = "";
	String type = "";
	String uId = "";
	String pos = "";
	String viewId = "";
	String pin = "";
	String contentId = "";
	String notfcode = "";
	String state = "";
	String timeout = "";


	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getAssetSubHi() {
		return assetSubHi;
	}

	public void setAssetSubHi(String assetSubHi) {
		this.assetSubHi = assetSubHi;
	}

	public String getAssetId() {
		return assetId;
	}

	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}

	public String getAssetType() {
		return assetType;
	}

	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}

	public String getAssetLang() {
		return assetLang;
	}

	public void setAssetLang(String assetLang) {
		this.assetLang = assetLang;
	}

	/**
	 * Accessor names keep the field's capitalization, as in getdPwd and getuId.
	 */
	public String getdPwd() {
		return dPwd;
	}

	public void setdPwd(String dPwd) {
		this.dPwd = dPwd;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public String getPos() {
		return pos;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public String getViewId() {
		return viewId;
	}

	public void setViewId(String viewId) {
		this.viewId = viewId;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getNotfcode() {
		return notfcode;
	}

	public void setNotfcode(String notfcode) {
		this.notfcode = notfcode;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTimeout() {
		return timeout;
	}

	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}

	@Override
	public void processElementEnd(String name, StringBuilder charsData) {
		// Each check is a separate if rather than an else-if, so a name is compared against all
		// six tags, but at most one matches because the names differ. Tags are matched with case
		// and use underscores; for example view_id sets viewId and content_id sets contentId.
		if (name.equals("view_id")) {
			viewId = charsData.toString();
		}
		if (name.equals("pin")) {
			pin = charsData.toString();
		}
		if (name.equals("content_id")) {
			contentId = charsData.toString();
		}
		if (name.equals("notfcode")) {
			notfcode = charsData.toString();
		}
		if (name.equals("state")) {
			state = charsData.toString();
		}
		if (name.equals("timeout")) {
			timeout = charsData.toString();
		}

	}

	@Override
	public XmlParseable processElementStart(String name, Attributes attr) {
		return null;
	}

}
