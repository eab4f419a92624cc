package com.ibm.rqm.adapter.library.data;

/**
 * One event of a test log.
 */
public interface ILogEvent {
}
