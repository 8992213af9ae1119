/*
 * Wraps at most one typed filter collection, chosen from the first recognised XML element it sees,
 * and turns it into an MTag request tree. processElementStart uses a factory that maps element
 * names such as "cats" or "studios" to a BaseFilter_Collection, or its versioned form, for the
 * matching filter class. It then hands the start tag to that collection so the collection can
 * return the object that parses nested items. Once a collection exists, later start tags passed
 * here are only logged and ignored. generateMTag places the collection's own tag under a
 * "BaseFilterRequest" node, and leaves that node without it when no collection was parsed or set.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.playoutsdk.MTag;
import com.siemens.playoutsdk.datamodel.filters.AbstractFilter;
import com.siemens.playoutsdk.datamodel.filters.AssetTypeFilter;
import com.siemens.playoutsdk.datamodel.filters.BaseFilter_Collection;
import com.siemens.playoutsdk.datamodel.filters.CatFilter;
import com.siemens.playoutsdk.datamodel.filters.CostRangeFilter;
import com.siemens.playoutsdk.datamodel.filters.GrpFilter;
import com.siemens.playoutsdk.datamodel.filters.LangFilter;
import com.siemens.playoutsdk.datamodel.filters.LifeTimeFilter;
import com.siemens.playoutsdk.datamodel.filters.NetworkFilter;
import com.siemens.playoutsdk.datamodel.filters.PackageFilter;
import com.siemens.playoutsdk.datamodel.filters.ResolutionFilter;
import com.siemens.playoutsdk.datamodel.filters.RstFilter;
import com.siemens.playoutsdk.datamodel.filters.StudioFilter;
import com.siemens.playoutsdk.datamodel.filters.SubtitleFilter;
import com.siemens.playoutsdk.datamodel.filters.TVChannelFilter;
import com.siemens.playoutsdk.general.Logger;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class BaseFilter implements Serializable, XmlParseable, MTag.IMTagGenerator {
	private static final long serialVersionUID = 157137578620876228L;

	/**
	 * myName is set only through setName, and parsing leaves it unchanged.
	 */
	private String myName;
	/**
	 * Null until the first recognised start tag or the wrapping constructor sets it. Once set,
	 * parsing never replaces it.
	 */
	private com.siemens.playoutsdk.datamodel.filters.BaseFilter_Collection<? extends AbstractFilter> myFilterColl;

	// getters and setters
	public String getMyName() {
		return this.myName;
	}
	
	public void setName(String name) {
		this.myName = name;
	}

	public com.siemens.playoutsdk.datamodel.filters.BaseFilter_Collection<? extends AbstractFilter> getMyFilterColl() {
		return myFilterColl;
	}

	// implementation methods
	public BaseFilter() {
		super();
	}

	// constructor which just wraps a BaseFilter_Collection object
	public BaseFilter(String rootTag, String ItemTag, ArrayList<AbstractFilter> col) {
		this();
		// Builds the collection from filters made elsewhere, so a later processElementStart on
		// this object logs an error instead of parsing.
		myFilterColl = new BaseFilter_Collection<AbstractFilter>(rootTag, ItemTag, col);
	}
	
	// XmlParseable implementation

	public void processElementEnd(String elementName, StringBuilder charsData) {
  	}

	/**
	 * For the first recognised tag this returns the collection's own result, so nested items are
	 * routed there. After a collection exists it returns this, which keeps the parser here. For an
	 * unknown first tag it returns null and leaves myFilterColl null, so a later tag can still
	 * pick a collection.
	 */
	public XmlParseable processElementStart(String elementName, Attributes atts) {
		// only one filter collection per BaseFilter is parsed
			if (null != this.myFilterColl) {
				// Keeping the first collection means one BaseFilter carries only one filter type
				// into generateMTag.
				Logger.log("ERROR.BaseFilter", "there is another filter type in BaseFilter which will NOT be parsed");
			}else{
				myFilterColl = getBaseFilterCollection(elementName);
				if (myFilterColl == null) {
					Logger.log("BaseFilter.start", "The BaseFilter_Collection is null for element: " + elementName);
					return null;
				}else{
					return myFilterColl.processElementStart(elementName, atts);
				}
			}
		
		return this;
		

	}
	
	// factory method, which creates corresponding new BaseFilter_Collection<>() Object
	private com.siemens.playoutsdk.datamodel.filters.BaseFilter_Collection<? extends AbstractFilter> getBaseFilterCollection(String elementName) {
		// Names match exactly except for the two tested with equalsIgnoreCase. Versioned
		// collections take a third tag that names the version element. "subtitles" reuses
		// "langs_ver" for that tag, with "subt_lang" items.
		if (elementName.equals("cats")) {
			return new com.siemens.playoutsdk.datamodel.filters.BaseFilter_CollectionVersioned<CatFilter>("cats", "cat", "cats_ver", CatFilter.class);
			
		}else if (elementName.equals("grps")) {	
			return new com.siemens.playoutsdk.datamodel.filters.BaseFilter_CollectionVersioned<GrpFilter>("grps", "grp", "grps_ver", GrpFilter.class);
			
		}else if (elementName.equals("rsts")) {	
			return new com.siemens.playoutsdk.datamodel.filters.BaseFilter_Collection<RstFilter>("rsts", "rst", RstFilter.class);
			
		}else if (elementName.equals("langs")) {	
			return new com.siemens.playoutsdk.datamodel.filters.BaseFilter_CollectionVersioned<LangFilter>("langs", "lang", "langs_ver", LangFilter.class);
			
		}else if (elementName.equals("subtitles")) {	
			return new com.siemens.playoutsdk.datamodel.filters.BaseFilter_CollectionVersioned<SubtitleFilter>("subtitles", "subt_lang", "langs_ver", SubtitleFilter.class);
			
	    } else if (elementName.equals("lifetimes")) {
	    	return new com.siemens.playoutsdk.datamodel.filters.BaseFilter_Collection<LifeTimeFilter>("lifetimes", "lifetime", LifeTimeFilter.class);
			
		} else if (elementName.equalsIgnoreCase("Cost-Ranges")) { // matched case-insensitively
			return new com.siemens.playoutsdk.datamodel.filters.BaseFilter_Collection<CostRangeFilter>("Cost-Ranges", "Cost-Range", CostRangeFilter.class); 	
			
		} else if (elementName.equals("resolutions")) {			
			return new com.siemens.playoutsdk.datamodel.filters.BaseFilter_Collection<ResolutionFilter>("resolutions", "resolution", ResolutionFilter.class);
			
		} else if (elementName.equals(AssetTypeFilter.FILTER_NAME)) {			
			// AssetTypeFilter supplies its own root and item tag names through constants, so
			// elementName must equal FILTER_NAME exactly.
			return new com.siemens.playoutsdk.datamodel.filters.BaseFilter_Collection<AssetTypeFilter>(AssetTypeFilter.FILTER_NAME, AssetTypeFilter.TAG_NAME,  AssetTypeFilter.class);
		
		}else if (elementName.equalsIgnoreCase("TV-channels")) {
			return new com.siemens.playoutsdk.datamodel.filters.BaseFilter_Collection<TVChannelFilter>("TV-channels", "TV-channel", TVChannelFilter.class); 	
		
		}else if (elementName.equals("packages")) {
			return new com.siemens.playoutsdk.datamodel.filters.BaseFilter_Collection<PackageFilter>("packages", "package", PackageFilter.class);
			
		}else if (elementName.equals("studios")) {
			return new com.siemens.playoutsdk.datamodel.filters.BaseFilter_Collection<StudioFilter>("studios", "studio", StudioFilter.class);
			
		}else if (elementName.equals("networks")) {
			return new com.siemens.playoutsdk.datamodel.filters.BaseFilter_Collection<NetworkFilter>("networks", "network", NetworkFilter.class);
			
		}else{
			// An unknown name gives null, which processElementStart logs and reports by returning
			// null.
			return null;
		}
	}

	
	// MTag Extraction
	@Override
	public MTag generateMTag() {
		
		// add connection with base tag... 
		MTag bt = new MTag("BaseFilterRequest", new ArrayList<MTag>());
		// Without a collection, the request tag is returned without any filter child.
		if (null != myFilterColl){
			MTag mst = myFilterColl.generateMTag();
			bt.mCol.add(mst);
		}
		return bt;
	}
	
}
