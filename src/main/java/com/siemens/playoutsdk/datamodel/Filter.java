/*
 * Builds filter objects during XML parsing. processElementStart creates a new TagFilter,
 * BaseFilter or PredefinedFilter for the matching element name, keeps it in a field and returns it
 * as the handler for that element. processElementEnd ignores all text, so Filter itself stores
 * only those references.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.XmlParseable;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class Filter implements XmlParseable, Serializable {
	
	private static final long serialVersionUID = 617354112732008021L;
	private TagFilter tagFilter;
	private BaseFilter baseFilter;
	private PredefinedFilter predefinedFilter;
	
	
	public TagFilter getTagFilter() {
		return tagFilter;
	}



	public void setTagFilter(TagFilter tagFilter) {
		this.tagFilter = tagFilter;
	}



	public BaseFilter getBaseFilter() {
		return baseFilter;
	}



	public void setBaseFilter(BaseFilter baseFilter) {
		this.baseFilter = baseFilter;
	}




	@Override
	public XmlParseable processElementStart(String name, Attributes attr) {
		// Tag-Filter is matched with case, while the other three names below ignore case.
		if(name.equals("Tag-Filter")){
			tagFilter = new TagFilter();
			return tagFilter;
		}
		if (name.equalsIgnoreCase("base_filter")) {
			baseFilter = new BaseFilter();
			// The name attribute is copied when the element opens; it is null if the element has
			// none.
			baseFilter.setName(attr.getValue("name"));
			return baseFilter;
		}
		// BaseFilterRequest builds the same kind of BaseFilter as base_filter, and whichever comes
		// later replaces the earlier one.
		if (name.equalsIgnoreCase("BaseFilterRequest")) {
			baseFilter = new BaseFilter();
			baseFilter.setName(attr.getValue("name"));
			return baseFilter;
		}
		if(name.equalsIgnoreCase("predefined_filter")){
			predefinedFilter = new PredefinedFilter();
			return predefinedFilter; 
		}
		
		
		return null;
	}


	@Override
	public void processElementEnd(String name, StringBuilder charsData) {
	}
}
