package com.siemens.components.tools.general;

/**
 * Argument checks that fail with an IllegalArgumentException.
 */
public class Validate {

	/**
	 * Throws only when expression is false, with message as the exception message.
	 */
	public static void isTrue(boolean expression, String message) {
		if (!expression) {
			throw new IllegalArgumentException(message);
		}
	}
}
