/*
 * Holds a Mode enum with two values: Single and Multiple.
 */
package com.siemens.components.ui.daimajia.util;

public class Attributes {
	public enum Mode {
		Single, Multiple
	};
}
