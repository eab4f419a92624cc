package com.ibm.rqm.adapter.library.connector;

/**
 * Base class for test tool adapters.
 */
public abstract class AbstractTestToolAdapter implements IQMToolAdapter {
}
