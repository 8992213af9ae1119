package com.siemens.playoutsdk.datamodel.filters;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.playoutsdk.MTag;
import com.siemens.playoutsdk.general.Logger;

import org.xml.sax.Attributes;

/**
 * Adds a weight attribute per element and a version string read from the text of a separate end
 * tag.
 */
public class BaseFilter_CollectionVersioned<T extends AbstractFilter>
											extends BaseFilter_Collection<T> {

	private static final long serialVersionUID = -1142790276773016671L;
	private String myFilterVersion;
	private String myFilterVersionTag;
	
	/**
	 * @param filterTag
	 * 		the start tag name for the filter
	 * @param tagName
	 * 		the tag name for a filter element
	 * @param versionTag
	 * 		the END tag, to obtain the filter version
	 * @param elementClass
	 * 		the filter element class for instantiation
	 */
	public BaseFilter_CollectionVersioned(
									String filterTag,
									String tagName,
									String versionTag, 
									Class<T> elementClass) 
	{
		// The version tag may be null. In that case the version is never captured.
		super(filterTag, tagName, elementClass);
		this.myFilterVersionTag = versionTag;
	}

	@Override
	public XmlParseable processElementStart(String elementName, Attributes attributes) {
		Logger.log("BaseFilter_CollectionVersioned.start", elementName);
		return super.processElementStart(elementName, attributes);
	}
	
	@Override
	public void processElementEnd(String elementName, StringBuilder charsData) {
		Logger.log("BaseFilter_CollectionVersioned.end", elementName);
		super.processElementEnd(elementName, charsData);
		// The version is taken from the text of the version tag when it closes. If the tag appears
		// more than once, the last one wins.
		if ((myFilterVersionTag != null) && elementName.equals(myFilterVersionTag))
		{
			myFilterVersion = charsData.toString();
		}
	}
	
	
	@Override
	protected T parseElement(Attributes attributes) {
		T retVal = super.parseElement(attributes);
		// The id is set by the superclass and the element is added to the list before the weight
		// is read.
		retVal.setWeight(attributes.getValue("weight"));
		
		return retVal;
	}
	
	@Override
	public MTag generateMTag() {
		MTag retVal = super.generateMTag();
		// The version tag is appended after all element tags, so the version comes last in the
		// output.
		MTag vTag = new MTag(myFilterVersionTag, myFilterVersion);
		retVal.mCol.add(vTag);
		return retVal;
	}
	
}
