package com.ibm.rqm.adapter.library;

/**
 * Argument checks for the library's constructors; each failure names the field it checked.
 */
public class ValidationHelper {

	/**
	 * Null and the empty string both fail; a string of spaces passes.
	 */
	public static void validateNotEmpty(String name, String value) {
		if (value == null || value.isEmpty()) {
			throw new IllegalArgumentException(name + " must not be empty"); //$NON-NLS-1$
		}
	}

	public static void validateNotNull(String name, Object value) {
		if (value == null) {
			throw new IllegalArgumentException(name + " must not be null"); //$NON-NLS-1$
		}
	}
}
