/*
 * Holds an id and a version string filled during XML parsing. processElementStart returns this for
 * the id and version element names, and processElementEnd copies each one's collected text into
 * the matching field.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.components.tools.general.Logger;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class ContentBandForGetAssets implements Serializable, XmlParseable {

	private static final long serialVersionUID = -3283057622896412530L;
	
	private String id ;
	private String version;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
	@Override
	public XmlParseable processElementStart(String name, Attributes attr) {
		if(name.equals("id")){
			return this;
		}
		if(name.equals("version")){
			return this;
		}
		// Any other element name gets null, so this object claims only the two names above.
		return null;
	}
	@Override
	public void processElementEnd(String name, StringBuilder charsData) {
		// Every end event is logged with its name and text, even for names that are not stored
		// below.
		Logger.log("ContentBandForGetAssets", "processElementEnd: "
				+ name + "=" + charsData.toString());
		if(name.equals("id")){
			setId(charsData.toString());
		}
		if(name.equals("version")){
			setVersion(charsData.toString());
		}
	}
}
