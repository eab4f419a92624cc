package com.ibm.rqm.adapter.library.data;

import java.util.ResourceBundle;

/**
 * The library's user-visible messages, read from messages.properties beside this class.
 */
public class Messages {

	/**
	 * Loaded on first use of the class. A missing bundle fails then; a missing key fails in
	 * getString.
	 */
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.ibm.rqm.adapter.library.data.messages"); //$NON-NLS-1$

	public static String getString(String key) {
		return BUNDLE.getString(key);
	}
}
