/*
 * Holds the one log4j logger, named by the library's bundle id, that the library's classes log
 * through.
 */
package com.ibm.rqm.adapter.library.data;

import org.apache.logging.log4j.LogManager;

/**
 * The library's shared logger.
 */
public class Logger {

	public static final String BUNDLE_ID = "com.ibm.rqm.adapter.library"; //$NON-NLS-1$

	public static final org.apache.logging.log4j.Logger Log = LogManager.getLogger(BUNDLE_ID);
}
