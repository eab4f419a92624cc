/*
 * STAND-IN: a small replacement for the server vendor's client library class of this name, which
 * can't be had here. It holds only the members this project calls and is compiled into the
 * adapter's jar from stubs/clientlib.
 */
package com.ibm.rqm.integration.client.clientlib;

import org.apache.commons.text.StringEscapeUtils;

public class Util {

	private static final String MASK = "********"; //$NON-NLS-1$

	/**
	 * Escapes text for use as XML content or attribute value; null stays null.
	 */
	public static String escapeXML(String text) {
		return StringEscapeUtils.escapeXml10(text);
	}

	/**
	 * A printable stand-in for a secret: the mask when there is a value, else an empty string.
	 */
	public static String getMaskedValue(String value) {
		return value == null || value.isEmpty() ? "" : MASK; //$NON-NLS-1$
	}
}
