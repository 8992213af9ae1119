/*
 * Serializable holder for one crew member, written only through its setters by the code that reads
 * a crew element; it has no parsing logic of its own.
 */
package com.siemens.playoutsdk.datamodel.vod;

import com.siemens.playoutsdk.datamodel.IconItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A crew member of an asset (crew element): id, weight, name, role and icons.
 */
public class CrewItem implements Serializable {

	private static final long serialVersionUID = 7720516983364215749L;

	private String id;
	private String weight;
	private String name;
	private String role;
	private ArrayList<IconItem> icons;

	public void setId(String id) {
		this.id = id;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRole(String role) {
		this.role = role;
	}

	/**
	 * Stores the caller's list reference, not a copy.
	 */
	public void setIcons(ArrayList<IconItem> icons) {
		this.icons = icons;
	}
}
