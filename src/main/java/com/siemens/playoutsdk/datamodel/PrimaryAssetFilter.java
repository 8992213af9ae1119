/*
 * Builds a primary asset filter criterion and its list of secondary filters from XML callbacks. A
 * secondaryAssetFilterCriterion start creates a SecondaryAssetFilter, sets its id, appends it and
 * remembers it as current. The matching end writes the element text into that current entry, so
 * each start must come before its end. A SecondaryAssetFilters start replaces the list with an
 * empty one.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.XmlParseable;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class PrimaryAssetFilter implements Serializable, XmlParseable {

	private static final long serialVersionUID = -2071265824664564615L;

	private String primaryAssetFilterCriterion = "";
	private String id = "";

	private ArrayList<SecondaryAssetFilter> secondaryAssetFilters;
	/**
	 * This is the secondary filter opened most recently, and it is null until the first
	 * secondaryAssetFilterCriterion start.
	 */
	private SecondaryAssetFilter secondaryAssetFilter;

	public PrimaryAssetFilter() {
		// The list begins non-null, so criteria can be appended even without a
		// SecondaryAssetFilters wrapper element.
		this.setSecondaryAssetFilters(new ArrayList<SecondaryAssetFilter>());
	}

	public String getPrimaryAssetFilterCriterion() {
		return this.primaryAssetFilterCriterion;
	}

	public void setPrimaryAssetFilterCriterion(String primaryAssetFilterCriterion) {
		this.primaryAssetFilterCriterion = primaryAssetFilterCriterion;
	}

	public void setSecondaryAssetFilters(ArrayList<SecondaryAssetFilter> secondaryAssetFilters) {
		this.secondaryAssetFilters = secondaryAssetFilters;
	}

	public ArrayList<SecondaryAssetFilter> getSecondaryAssetFilters() {
		return this.secondaryAssetFilters;
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public void processElementEnd(String name, StringBuilder value) {
		if (name.equals("primaryAssetFilterCriterion")) {
			this.setPrimaryAssetFilterCriterion(value.toString());
		} else if (name.equals("secondaryAssetFilterCriterion")) {
			// This depends on processElementStart having set secondaryAssetFilter. An end with no
			// prior start would dereference null.
			this.secondaryAssetFilter.setSecondaryAssetFilterCriterion(value.toString());
		}
	}

	@Override
	public XmlParseable processElementStart(String name, Attributes attributes) {
		if (name.equals("primaryAssetFilterCriterion")) {
			// The id is taken from the primary start tag's attribute and is null if that attribute
			// is absent.
			this.setId(attributes.getValue("id"));
		} else if (name.equals("secondaryAssetFilterCriterion")) {
			this.secondaryAssetFilter = new SecondaryAssetFilter();
			this.secondaryAssetFilter.setId(attributes.getValue("id"));
			this.secondaryAssetFilters.add(this.secondaryAssetFilter);
		} else if (name.equals("SecondaryAssetFilters")) {
			// The new list drops entries added earlier and any list given through the setter.
			this.secondaryAssetFilters = new ArrayList<SecondaryAssetFilter>();
		} else {
			// Unknown names return null, while the three recognised names fall through to return
			// this.
			return null;
		}
		return this;
	}
}
