/*
 * Plain serializable pair of strings; the amount is kept as text and not converted, and each field
 * is null until its setter is called.
 */
package com.siemens.playoutsdk.datamodel.xml;

import java.io.Serializable;

/**
 * A wallet top-up amount with its currency.
 */
public class WalletTopup implements Serializable {

	private static final long serialVersionUID = -1866542217419935521L;

	private String value;
	private String currency;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}
}
