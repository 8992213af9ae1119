package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.XmlParseable;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * The Class TagFilter.
 */
public class TagFilter implements Serializable, XmlParseable {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 6475037300562058337L;

    /** The primary asset filters. */
    private ArrayList<PrimaryAssetFilter> primaryAssetFilters;

    /**
     * Instantiates a new tag filter.
     */
    public TagFilter() {
        // The list starts empty and non-null, so addAllSecondaryFilters and addAllPrimaryFilter
        // run on a fresh instance without a null check.
        setPrimaryAssetFilters(new ArrayList<PrimaryAssetFilter>());
    }

    /**
     * @return the primaryAssetFilters
     */
    public ArrayList<PrimaryAssetFilter> getPrimaryAssetFilters() {
        return this.primaryAssetFilters;
    }

    /**
     * @param primaryAssetFilters
     *            the primaryAssetFilters to set
     */
    public void setPrimaryAssetFilters(ArrayList<PrimaryAssetFilter> primaryAssetFilters) {
        // The list is stored as given, not copied, so later changes by the caller show up here; a
        // null list makes both add methods and XML parsing throw.
        this.primaryAssetFilters = primaryAssetFilters;
    }

    /**
     * Gets a created "ALL" PrimaryAssetFilter object.
     *
     * @param stringAll
     *            an "ALL" object will be created
     *
     * @return the created all primary filter
     */
    private PrimaryAssetFilter getCreatedAllPrimaryFilter(String stringAll) {
        PrimaryAssetFilter primaryFilter = new PrimaryAssetFilter();

        // "ALL" filters always carry an empty id, the same for both levels, so they can be told
        // apart from real entries.
        primaryFilter.setId("");
        primaryFilter.setPrimaryAssetFilterCriterion(stringAll);
        // The new "ALL" primary filter holds exactly one secondary filter, its own "ALL" entry.
        primaryFilter.setSecondaryAssetFilters(getCreatedAllSecondaryFilters(stringAll));

        return primaryFilter;
    }

    /**
     * Gets the created all secondary filters.
     *
     * @param stringAll
     *            the string all
     *
     * @return the created all secondary filters
     */
    private ArrayList<SecondaryAssetFilter> getCreatedAllSecondaryFilters(String stringAll) {
        ArrayList<SecondaryAssetFilter> secondaryFilters = new ArrayList<SecondaryAssetFilter>();
        secondaryFilters.add(getCreatedAllSecondaryFilter(stringAll));
        return secondaryFilters;
    }

    /**
     * Getting a created "ALL" SecondaryAssetFilter object.
     *
     * @param stringAll
     *            an "ALL" object will be created.
     *
     * @return the created all secondary filter
     */
    private SecondaryAssetFilter getCreatedAllSecondaryFilter(String stringAll) {
        SecondaryAssetFilter secondaryFilter = new SecondaryAssetFilter();

        secondaryFilter.setId("");
        secondaryFilter.setSecondaryAssetFilterCriterion(stringAll);

        return secondaryFilter;
    }

    /**
     * Adds a new "ALL" PrimaryAssetFilter to the tag filter.
     *
     * @param stringAll
     *            an "ALL" object will be created and added.
     */
    public void addAllPrimaryFilter(String stringAll) {

        // add "ALL" secondary filter to each primary filter
        addAllSecondaryFilters(stringAll);

        // add a new "ALL" primary filter at first position of the primary
        // filters array
        ArrayList<PrimaryAssetFilter> newPrimaryFilters = new ArrayList<PrimaryAssetFilter>();
        // Read after addAllSecondaryFilters, so the existing primaries already start with their
        // "ALL" secondary when they are copied over.
        ArrayList<PrimaryAssetFilter> primaryFilters = this.getPrimaryAssetFilters();

        // create wildcard entry
        newPrimaryFilters.add(getCreatedAllPrimaryFilter(stringAll));

        // add all existing entries to newly created array
        newPrimaryFilters.addAll(primaryFilters);

        // A new list replaces the old one, so a list fetched earlier through the getter does not
        // contain the "ALL" entry.
        this.setPrimaryAssetFilters(newPrimaryFilters);
    }

    /**
     * Adds an new "ALL" SecondaryAssetFilter to each PrimaryAssetFilter.
     *
     * @param stringAll
     *            an "ALL" object will be created and added
     */
    public void addAllSecondaryFilters(String stringAll) {
        ArrayList<SecondaryAssetFilter> secondaryFilters;
        ArrayList<SecondaryAssetFilter> newSecondaryFilters;
        // Each call adds another leading "ALL" entry and never checks for an existing one; calling
        // twice gives two.
        ArrayList<PrimaryAssetFilter> primaryFilters = this.getPrimaryAssetFilters();

        for (PrimaryAssetFilter primaryFilter : primaryFilters) {
            secondaryFilters = primaryFilter.getSecondaryAssetFilters();

            // A fresh list rather than an insert at index 0, so the primary's previous list object
            // is left unchanged.
            newSecondaryFilters = new ArrayList<SecondaryAssetFilter>();
            // create a wildcard entry and add it first
            newSecondaryFilters.add(getCreatedAllSecondaryFilter(stringAll));
            // now add the old entries of the list
            newSecondaryFilters.addAll(secondaryFilters);

            primaryFilter.setSecondaryAssetFilters(newSecondaryFilters);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.siemens.components.tools.datamodel.XmlParseable#processElementStart
     * (java.lang.String, org.xml.sax.Attributes)
     */
    public XmlParseable processElementStart(String name, Attributes atts) {
        XmlParseable result = this;
        PrimaryAssetFilter current;

        if (name.equals("PrimaryAssetFilters")) {
            // Each PrimaryAssetFilters element discards any entries gathered before it, including
            // ones made by the constructor or setter.
            primaryAssetFilters = new ArrayList<PrimaryAssetFilter>();
        } else if (name.equals("PrimaryAssetFilter")) {
            current = new PrimaryAssetFilter();
            // If a PrimaryAssetFilter element arrives while the list is null after
            // setPrimaryAssetFilters(null), this throws.
            primaryAssetFilters.add(current);
            // Returning the child passes its nested elements to that PrimaryAssetFilter instance.
            result = current;
        } else {
            // Null means this object does not handle the element.
            result = null;
        }

        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.siemens.components.tools.datamodel.XmlParseable#processElementEnd
     * (java.lang.String, java.lang.StringBuilder)
     */
    public void processElementEnd(String name, StringBuilder chars) {
        // nothing to do here
    }

}
