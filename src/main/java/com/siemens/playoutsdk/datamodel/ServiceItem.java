/*
 * Holds one menu or service entry that is filled from XML by callbacks, plus getters that pick
 * display data such as the icon that matches the numeric state. processElementStart creates the
 * list or child object for a nested element (label, filters, sorting criteria, preset filters,
 * preset sort rule) and hands it back. processElementEnd copies the text of simple elements into
 * flat fields. A "Filters", "sortingCriteria" or "presetFilters" start must come before its
 * "Filter", "SortingCriterion" or "Filter_Statement" children, because those children are appended
 * to the list that the wrapper start created.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.datamodel.filters.SortingCriterion;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class ServiceItem implements Serializable, XmlParseable {
	
	private static final long serialVersionUID = -6945418694233457195L;
	public static final String type_service = "service";
	public static final String type_homepage = "homepage";
	/**
	 * Tag names matched by the XML callbacks and by doesImplementParsingOfTag; the inner tags
	 * "Filter", "SortingCriterion" and "Filter_Statement" are compared as literals instead.
	 */
	public static final String tag_lbl = "lbl";
	public static final String tag_filters = "Filters";
	public static final String tag_sortingCriteria  = "sortingCriteria";
	public static final String tag_presetFilters = "presetFilters";
	public static final String tag_presetSorting = "preset-sort-rule";
	public static final String tag_onClickAction = "on_click_action";
	public static final String tag_scGuid = "SC_GUID";
	public static final String tag_userGroup = "userGroup";
	public static final String tag_position = "position";
	public static final String tag_mode = "mode";

	
	/**
	 * Text fields start as empty strings, so their getters return "" rather than null before
	 * parsing; getIcon parses state, so an empty state takes its NumberFormatException fallback.
	 */
	private String name = "";
	private String state = "";
	private String type = "";
	private String skin = "";
	private String parentID = "";
	private String id = "";
	private LblItem lbl = new LblItem();
	private String onClickAction = "";
	private String scGuid = "";
	private String position = "";
	private String mode = "";
	
	private boolean isClicked;
	private boolean isSpace;
	private boolean isLocalItem;
	private int localIcon;
	
	private boolean isSecondColumn;
	
	


	private ArrayList<IconItem> icons = new ArrayList<IconItem>();
	private ArrayList<ServiceItem> childServices = new ArrayList<ServiceItem>();
	private ArrayList<ParamItem> params = new ArrayList<ParamItem>();
	/**
	 * These stay null until their wrapper tag or a setter creates them (userGroups until the first
	 * userGroup element), so callers of their getters must handle null.
	 */
	private ArrayList<Filter> filters;
	private ArrayList<SortingCriterion> sortingCriteria;
	private ArrayList<Filter> presetFilters;
	private SortingCriterion presetSorting;
	private ArrayList<String> userGroups;

	private boolean noService = false;

	/**
	 * Chooses the icon for the current numeric state. An unparseable state yields the sole icon or
	 * null. Otherwise it tries index state-1, then the first non-fast-switch icon, then the sole
	 * icon. Example: state "3" with three icons whose third has state 3 and is not fast-switch
	 * returns icons.get(2); if that third icon is fast-switch, the loop returns the first
	 * non-fast-switch icon instead.
	 */
	public IconItem getIcon() {
		  IconItem icon =null;
		  int val;
		  
	   try{
		    val = Integer.parseInt(state);
	   } catch (NumberFormatException e) {
		   // The parse failure is only logged; with zero or several icons nothing can be chosen,
		   // so null is returned.
		   Logger.log(ServiceItem.class.getSimpleName(),"Exception = " + e);
		   if (icons.size()==1){
			   icon = icons.get(0);
		   }
		   return  icon;
	   }
	   
	   // State "2" tries icons.get(1), which is accepted only if that icon reports state 2 and is
	   // not fast-switch. A state of 0 or below skips this direct lookup.
	   if(val > 0 && icons.size()>val-1){
	     icon =  icons.get(val-1); 
	     if(icon.getState() == val && !icon.isFastSwitch()) 
	     return icon;
	   }
	   
	   // Scans in list order, and the first icon that is not fast-switch wins whatever its own
	   // state is.
	   for(int i=0; i < icons.size(); i++){
	    icon = icons.get(i);
	    if(!icon.isFastSwitch()) 
	     return icon;
	   }
	   
	   // only fast-switch icons: fall back to the single icon if there is exactly one
	   if (icons.size()==1){
		   icon = icons.get(0);
	   }else{
		   icon = null;
	   }

	   return  icon;
	  }
	 
	  /**
	   * Returns the first icon without any state check, or null when the list is empty.
	   */
	  public IconItem getMenuIcon() {
		   IconItem icon =null;
	   if(icons.size() > 0){
		   icon = icons.get(0) ;
		   return  icon;  		   
	   }else
	    return null;
    
	  }
	  
	  
	  /**
	   * Linear search of params for the first entry named "my_id"; returns its value, or null if
	   * params is null or holds no such entry.
	   */
	  public String getSyblinkId() {
		   String id =null;
	   if(params != null){
		   for(int iPar=0;iPar<params.size();iPar++){
			   if (params.get(iPar).getName().equals("my_id")){
				   id = params.get(iPar).getVal();
				   return id;
			   }
		   }

	   }
	   return null;
	  }
	  
	  /**
	   * Same search as getSyblinkId, but for the "my_label" param.
	   */
	  public String getSyblinkLabel() {
		   String label =null;
	   if(params != null){
		   for(int iPar=0;iPar<params.size();iPar++){
			   if (params.get(iPar).getName().equals("my_label")){
				   label = params.get(iPar).getVal();
				   return label;
			   }
		   }

	   }
	   return null;
	  }
	  
	public String getName() {
		return name;
	}
	
	

	@Override
	public String toString() {
		return "Name: " + name + ", id: " + id + ", parentId: " + parentID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getState() {
		return state; 
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSkin() {
		return skin;
	}

	public void setSkin(String skin) {
		this.skin = skin;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public LblItem getLbl() {
		return lbl;
	}

	public void setLbl(LblItem lbl) {
		this.lbl = lbl;
	}

	public ArrayList<IconItem> getIcons() {
		return icons;
	}

	public void setIcons(ArrayList<IconItem> icons) {
		this.icons = icons;
	}

	public ArrayList<ServiceItem> getChildServices() {
		return childServices;
	}

	public void setChildServices(ArrayList<ServiceItem> childServices) {
		this.childServices = childServices;
	}

	public ArrayList<ParamItem> getParams() {
		return params;
	}

	public void setParams(ArrayList<ParamItem> params) {
		this.params = params;
	}

	public boolean isNoService() {
		return noService;
	}

	public void setNoService(boolean noService) {
		this.noService = noService;
	}
	


	public ArrayList<Filter> getFilters() {
		return filters;
	}

	public void setFilters(ArrayList<Filter> filters) {
		this.filters = filters;
	}

	public ArrayList<SortingCriterion> getSortingCriteria() {
		return sortingCriteria;
	}

	public void setSortingCriteria(ArrayList<SortingCriterion> sortingCriteria) {
		this.sortingCriteria = sortingCriteria;
	}

	public ArrayList<Filter> getPresetFilters() {
		return presetFilters;
	}

	public void setPresetFilters(ArrayList<Filter> presetFilters) {
		this.presetFilters = presetFilters;
	}
	
	public String getOnClickAction() {
		return onClickAction;
	}

	public void setOnClickAction(String onClickAction) {
		this.onClickAction = onClickAction;
	}

	public String getScGuid() {
		return scGuid;
	}

	public void setScGuid(String scGuid) {
		this.scGuid = scGuid;
	}
	


	public ArrayList<String> getUserGroups() {
		return userGroups;
	}

	public void setUserGroups(ArrayList<String> userGroups) {
		this.userGroups = userGroups;
	}
	
	/**
	 * Appends one group per userGroup element and creates the list on first use, so repeated
	 * elements accumulate and duplicates are kept.
	 */
	private void setUserGroup(String ug) {
		if(userGroups==null){
			userGroups = new ArrayList<String>();
		}
		userGroups.add(ug);
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public boolean isClicked() {
		return isClicked;
	}

	public void setClicked(boolean isClicked) {
		this.isClicked = isClicked;
	}

	
	public boolean isSpace() {
		return isSpace;
	}

	public void setSpace(boolean isSpace) {
		this.isSpace = isSpace;
	}
	
	

	public boolean isLocalItem() {
		return isLocalItem;
	}

	public void setLocalItem(boolean isLocalItem) {
		this.isLocalItem = isLocalItem;
	}

	public int getLocalIcon() {
		return localIcon;
	}

	public void setLocalIcon(int localIcon) {
		this.localIcon = localIcon;
	}

	public boolean isSecondColumn() {
		return isSecondColumn;
	}

	public void setSecondColumn(boolean isSecondColumn) {
		this.isSecondColumn = isSecondColumn;
	}

	/**
	 * Copies the collected text of a finished simple element into its field and ignores unknown
	 * elements. userGroup adds to a list while the others overwrite, so for those the last
	 * occurrence wins.
	 */
	@Override
	public void processElementEnd(String elem, StringBuilder charsData) {
		if(elem.equals(tag_onClickAction)){			
			setOnClickAction(charsData.toString());			
		}else if(elem.equals(tag_scGuid)){			
			setScGuid(charsData.toString());		
		}else if(elem.equals(tag_userGroup)){			
			setUserGroup(charsData.toString());		
		}else if(elem.equals(tag_position)){			
			setPosition(charsData.toString());		
		}else if(elem.equals(tag_mode)){			
			setMode(charsData.toString());		
		}

	}

	/**
	 * Returns the object that takes a nested element: a fresh LblItem for lbl, a new Filter or
	 * SortingCriterion already appended to its list, this for list wrappers, or null for tags not
	 * handled here. Each wrapper tag replaces any earlier list, so a second "Filters" block
	 * discards the first.
	 */
	@Override
	public  XmlParseable processElementStart(String elem, Attributes attributes) {
		
		if(elem.equals(tag_lbl)){
			lbl = new LblItem();
			return lbl;
		}else if(elem.equals(tag_filters)){
			filters= new ArrayList<Filter>();
			return this;
		}else if(elem.equals("Filter")){
			Filter filter = new Filter();
			filters.add(filter);
			return filter;
		}else if(elem.equals(tag_sortingCriteria)){	
			sortingCriteria = new ArrayList<SortingCriterion>();
			return this;
		}else if(elem.equals("SortingCriterion") || elem.equals("sortingCriterion")){	
			SortingCriterion sortingCriterion = new SortingCriterion();
			// The criterion id comes from the element's id attribute; SAX getValue gives null when
			// the attribute is absent.
			sortingCriterion.setId(attributes.getValue("id"));
			sortingCriteria.add(sortingCriterion);
			return sortingCriterion;
		}else if(elem.equals(tag_presetFilters)){	
			presetFilters = new ArrayList<Filter>();
			return this;
		
		}else if(elem.equals("Filter_Statement")){	
			Filter filter = new Filter();
			presetFilters.add(filter);
			return filter;
		
		}else if(elem.equals("preset-sort-rule")){	
			presetSorting = new SortingCriterion();
			return presetSorting;
		}

		return null;
		
	}
	
	/**
	 * Tells whether this class handles the given tag itself. It lists wrapper and text tags but
	 * not the inner "Filter", "SortingCriterion" or "Filter_Statement" tags.
	 */
	public static boolean doesImplementParsingOfTag(String tag) {
		if (tag.equals(tag_lbl) ||
			tag.equals(tag_filters) ||
		    tag.equals(tag_sortingCriteria) ||
		    tag.equals(tag_scGuid) ||
		    tag.equals(tag_onClickAction) ||
		    tag.equals(tag_presetFilters) ||
		    tag.equals(tag_presetSorting) ||
		    tag.equals(tag_userGroup)  ||
		    tag.equals(tag_position)  ||
		    tag.equals(tag_mode)  

			) {
			return true;
		} else {
			return false ;
		}
		
	}


	/**
	 * Only the first preset filter is consulted; returns null for a missing or empty list.
	 */
	public BaseFilter getPresetBaseFilter() {
		if (presetFilters==null || presetFilters.size()==0){
			return null;
		}else{
			return presetFilters.get(0).getBaseFilter();
		}
	}

	public SortingCriterion getPresetSorting() {
		return presetSorting;
	}

	public void setPresetSorting(SortingCriterion presetSorting) {
		this.presetSorting = presetSorting;
	}

	/**
	 * True only when type is "product" and mode is "general", both compared ignoring case.
	 */
	public boolean isItSubscriptionPage() {
		return (type != null && type.equalsIgnoreCase("product") && mode !=null && mode.equalsIgnoreCase("general"));
	}
}
