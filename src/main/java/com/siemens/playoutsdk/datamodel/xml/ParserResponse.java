/*
 * A serializable holder of a list of ResponseItem entries and an untyped data object. The
 * no-argument constructor starts with an empty list; the other stores the given list and object as
 * passed, so either may be null.
 */
package com.siemens.playoutsdk.datamodel.xml;

import com.siemens.playoutsdk.datamodel.ResponseItem;

import java.io.Serializable;
import java.util.ArrayList;

public class ParserResponse implements Serializable {
	
	private static final long serialVersionUID = 7747095079803698468L;
	protected ArrayList<ResponseItem> responses;
	private Object data;

	public ParserResponse() {
		setResponses(new ArrayList<ResponseItem>());
	}

	public ParserResponse(final ArrayList<ResponseItem> res, final Object dataObj) {
		setResponses(res);
		setData(dataObj);
	}

	public ArrayList<ResponseItem> getResponses() {
		return responses;
	}

	public void setResponses(final ArrayList<ResponseItem> responses) {
		this.responses = responses;
	}

	public Object getData() {
		return data;
	}

	public void setData(final Object data) {
		this.data = data;
	}

}
