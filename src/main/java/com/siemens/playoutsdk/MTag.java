/*
 * Models an XML element as a tag with an optional id attribute and either a text value or a list
 * of child elements, and serializes a tree of these by recursion into one shared StringBuffer.
 */
package com.siemens.playoutsdk;

import java.io.Serializable;
import java.util.ArrayList;

public class MTag implements Serializable{

	private static final long serialVersionUID = 3625833409096724419L;

	public MTag(String tag, String value){
		this.mTag = tag;
		this.mValue = value;
	}

	public MTag(String tag, String id, String value){
		this(tag, value);
		this.mId = id;
	}

	public MTag(String tag, ArrayList<MTag> col){
		this.mTag = tag;
		this.mCol = col;
	}

	public MTag(String tag, String id, ArrayList<MTag> col){
		this(tag, col);
		this.mId = id;
	}

	/**
	 * Appends nothing when mTag is null, and mValue takes precedence over mCol, so new
	 * MTag("a","1","x") yields <a id="1">x</a>, while an empty or null list yields <a></a>.
	 */
	public void generateXmlStringTag(StringBuffer result){
		if(this.mTag != null){

			result.append("<");
			result.append(this.mTag);

			if (this.mId != null){
				result.append(" id=\"");
				result.append(this.mId);
				result.append("\"");
			}

			result.append(">");

			if (this.mValue != null){
				result.append(this.mValue);
			}else
				if (this.mCol != null){
					if (!this.mCol.isEmpty()){
						for (MTag tag : this.mCol) tag.generateXmlStringTag(result);
					}
				}

			result.append("</");
			result.append(this.mTag);
			result.append(">");

		}
	}

	public ArrayList<MTag> mCol;
	public String mTag;
	public String mId;
	public String mValue;

	public interface IMTagGenerator{

		public MTag generateMTag();
	}

}
