/*
 * Holds one playlist's type, id, name, assets, title ids, active flag and sorting criteria, and
 * fills the sorting criteria while XML is parsed. The parser calls processElementStart for each
 * opening tag. A sortingCriteria tag has to arrive before its SortingCriterion children, and each
 * child is returned so the parser can fill it.
 */
package com.siemens.playoutsdk.datamodel.xml;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.playoutsdk.datamodel.assets.AssetItem;
import com.siemens.playoutsdk.datamodel.filters.SortingCriterion;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class Playlist implements Serializable, XmlParseable{

    private static final long serialVersionUID = 7077283540230512763L;

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
    private String plType;
    private String plId;
    private String plName;
    private ArrayList<AssetItem> assets;
    private ArrayList<String> titleIds;
    private boolean active = false;
    private ArrayList<SortingCriterion> sortingCriteria;
    

    public String getPlType() {
        return plType;
    }

    public void setPlType(String plType) {
        this.plType = plType;
    }

    public String getPlId() {
        return plId;
    }

    public void setPlId(String plId) {
        this.plId = plId;
    }

    public String getPlName() {
        return plName;
    }

    public void setPlName(String plName) {
        this.plName = plName;
    }

    public ArrayList<AssetItem> getAssets() {
        return assets;
    }

    public void setAssets(ArrayList<AssetItem> assets) {
        this.assets = assets;
    }

    public ArrayList<String> getTitleIds() {
        return titleIds;
    }

    public void setTitleIds(ArrayList<String> titleIds) {
        this.titleIds = titleIds;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Any value containing the substring "true" sets the flag; the match is case-sensitive, so
     * "TRUE" gives false, and a null argument throws NullPointerException.
     */
    public void setActive(String active) {
        if (active.contains("true"))
            this.active = true;
        else
            this.active = false;
    }

    /**
     * Linear scan comparing each asset's id with assetId; assets must have been set, because the
     * loop dereferences the list.
     */
    public boolean contains(String assetId) {
        for (AssetItem ass : assets) {
            if (ass.getId().equals(assetId))
                return true;
        }

        return false;
    }

	@Override
	public void processElementEnd(String localName, StringBuilder content) {
	}

	/**
	 * Mandatory for the Parser
	 */
	@Override
	public XmlParseable processElementStart(String localName, Attributes attrs) {
		XmlParseable par = this;
        // Starts a fresh list, discarding any criteria gathered from an earlier sortingCriteria
        // element.
        if (localName.equalsIgnoreCase("sortingCriteria")){
        	sortingCriteria = new ArrayList<SortingCriterion>(); 
        }
        else if (localName.equalsIgnoreCase("SortingCriterion")){
        	// Relies on the list created by the preceding sortingCriteria tag; without it, add
        	// throws NullPointerException.
        	SortingCriterion sortingCriterion = new SortingCriterion();
        	sortingCriterion.setId(attrs.getValue("id"));
        	this.sortingCriteria.add(sortingCriterion);
        	// Returning the new criterion makes the parser hand its nested content to it rather
        	// than to this playlist.
        	par = sortingCriterion;

        }
        else {
        	// Any other tag yields null, the same result the response handlers return for elements
        	// they do not process.
        	par = null;
        }

        return par;
	}

	public ArrayList<SortingCriterion> getSortingCriteria() {
		return sortingCriteria;
	}

	public void setSortingCriteria(ArrayList<SortingCriterion> sortingCriteria) {
		this.sortingCriteria = sortingCriteria;
	}
}
