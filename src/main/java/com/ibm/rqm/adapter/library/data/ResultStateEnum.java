package com.ibm.rqm.adapter.library.data;

/**
 * The state of a test result.
 */
public enum ResultStateEnum {
	/**
	 * The lowercased name is sent as the result state, so renaming a constant changes what the
	 * server receives.
	 */
	PASSED, FAILED, ERROR
}
