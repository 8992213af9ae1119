/*
 * Holds one name/unit/value parameter that can be filled from pname, punit and pval XML elements
 * and written back out as a param MTag tree.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.playoutsdk.MTag;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class ParamItem implements Serializable, XmlParseable, MTag.IMTagGenerator {

	private static final long serialVersionUID = 3735510972843327259L;
	/**
	 * Each field starts as an empty string, so a parameter that never got a value still yields its
	 * child tag in generateMTag.
	 */
	private String name = "";
	private String unit = "";
	private String val = "";

	public ParamItem() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}

	@Override
	public void processElementEnd(String elName, StringBuilder elValue) {

		if (elName.equals("pname")) {
			this.setName(elValue.toString());
		} else if (elName.equals("punit")) {
			this.setUnit(elValue.toString());
		} else if (elName.equals("pval")) {
			this.setVal(elValue.toString());
		}
	}

	/**
	 * Returns this for the three known leaf elements so their text comes back through
	 * processElementEnd, and null for any other element.
	 */
	@Override
	public XmlParseable processElementStart(String elName,
			Attributes attributes) {

		if (elName.equals("pname")) {
			// start NOP
		} else if (elName.equals("punit")) {
			// start NOP
		} else if (elName.equals("pval")) {
			// start NOP
		} else
			return null;

		return this;
	}

	/**
	 * Builds a param tag whose children come in the order pname, punit, pval. A child is left out
	 * only when its field was set to null; an empty string still produces a tag.
	 */
	@Override
	public MTag generateMTag() {
		MTag tag1 = new MTag("param", new ArrayList<MTag>());

		if (name != null) {
			MTag tag2 = new MTag("pname", name);
			tag1.mCol.add(tag2);
		}

		if (unit != null) {
			MTag tag2 = new MTag("punit", unit);
			tag1.mCol.add(tag2);
		}

		if (val != null) {
			MTag tag2 = new MTag("pval", val);
			tag1.mCol.add(tag2);
		}
		return tag1;
	}
}
