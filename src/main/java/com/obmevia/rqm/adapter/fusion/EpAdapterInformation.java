/*
 * Describes this adapter to the library: its id and name from the connection info, a fixed type
 * and description, the polling interval, and the capabilities IMPORT and EXECUTE.
 */
package com.obmevia.rqm.adapter.fusion;

import com.ibm.rqm.adapter.library.data.AdapterInformation;

public class EpAdapterInformation extends AdapterInformation {

	protected static final String ADAPTER_TYPE = "com.testplant.eggplant.adapter";
	private static final String ADAPTER_DESCRIPTION = "It's a Command Line Adapter";
	private static final String[] ADAPTER_CAPABILITIES = { "IMPORT", "EXECUTE" };
	
	EpAdapterInformation(EpConnectionInfo conn) {
		super(conn.getAdapterId(), conn.getAdapterName(), ADAPTER_TYPE);
		setDescription(ADAPTER_DESCRIPTION);
		// The cast narrows the interval to int, so a value outside the int range would not carry
		// over unchanged.
		setPollingInterval((int)conn.getPollingInterval());
		setCapabilities(ADAPTER_CAPABILITIES);
	}
}
