package com.obmevia.rqm.adapter.fusion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A base implementation of the logger.
 */
public class EpLogger {
    /**
     * Logger name matches the package, so log4j configuration for this package applies to it.
     */
    public static final String BUNDLE_ID = "com.obmevia.rqm.adapter.fusion";
    // Shared Logger
    public static final Logger Log = LogManager.getLogger(BUNDLE_ID);
}
