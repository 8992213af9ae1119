/*
 * Plain serializable record of five string fields, each with a getter and setter. No value is
 * converted or checked, so order and consumption stay text, and any field never set stays null.
 */
package com.siemens.playoutsdk.datamodel.xml;

import java.io.Serializable;

/**
 * The title a reply refers to: its id, asset id and type, order and consumption.
 */
public class ResTitle implements Serializable {

	private static final long serialVersionUID = 5130940263577390716L;

	private String id;
	private String assId;
	private String assetType;
	private String assetOrder;
	/**
	 * The field and its accessors share this spelling, so renaming them changes the public method
	 * names.
	 */
	private String assetConsumtions;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAssId() {
		return assId;
	}

	public void setAssId(String assId) {
		this.assId = assId;
	}

	public String getAssetType() {
		return assetType;
	}

	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}

	public String getAssetOrder() {
		return assetOrder;
	}

	public void setAssetOrder(String assetOrder) {
		this.assetOrder = assetOrder;
	}

	public String getAssetConsumtions() {
		return assetConsumtions;
	}

	public void setAssetConsumtions(String assetConsumtions) {
		this.assetConsumtions = assetConsumtions;
	}
}
