package com.obmevia.rqm.adapter.fusion;

/**
 * A compartmentalization of the org.apache.logging.log4j.Level enum.
 */
public enum EpLogLevels {
    /**
     * Constant order does not follow log4j severity order, so ordinal() must not be used for
     * comparisons.
     */
    ALL,INFO,DEBUG,WARN,ERROR,FATAL,OFF,TRACE
}
