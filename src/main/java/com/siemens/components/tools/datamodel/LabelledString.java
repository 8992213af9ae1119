/*
 * Pairs a text value with its label, mapped from the "-label" and "#text" JSON keys.
 */
package com.siemens.components.tools.datamodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LabelledString implements Serializable {

	@SerializedName("-label")
	public String label;
	
	@SerializedName("#text")
	public String value;

}
