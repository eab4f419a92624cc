package com.ibm.rqm.adapter.library.connector;

/**
 * The test tool side of an adapter.
 */
public interface IQMToolAdapter {

	String[] getResources(String attachmentName);

	void runTest(String[] arguments);
}
