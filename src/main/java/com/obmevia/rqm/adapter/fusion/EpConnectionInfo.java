package com.obmevia.rqm.adapter.fusion;

import com.ibm.rqm.adapter.library.ConnectionInfo;

public class EpConnectionInfo extends ConnectionInfo {

	/**
	 * Transforms the EpConfig object into a ConnectionInfo object
	 * 
	 * @param config
	 *            The EpConfig object
	 */
	EpConnectionInfo(EpConfig config) {
		// The URL is passed to the library as a string; a null URL throws here.
		super(config.getUrl().toString(), config.getAdapterId(), config.getUsername(), config.getPassword(), config.getProjectArea());
		// The polling interval is the configured interval, unchanged.
		setPollingInterval(config.getInterval());
		// The name shown to users is the configured adapter id.
		setAdapterName(config.getAdapterId());
	}
}
