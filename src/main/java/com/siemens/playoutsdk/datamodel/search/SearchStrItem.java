package com.siemens.playoutsdk.datamodel.search;

import java.io.Serializable;

/**
 * One str value of an ArrItem, e.g. a suggested search word.
 */
public class SearchStrItem implements Serializable {

	private static final long serialVersionUID = 6350937215839734129L;

	private String strValue;

	/**
	 * The value is fixed at construction; there is no setter.
	 */
	public SearchStrItem(String strValue) {
		this.strValue = strValue;
	}

	public String getStrValue() {
		return strValue;
	}
}
