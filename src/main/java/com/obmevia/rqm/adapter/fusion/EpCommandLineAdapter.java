package com.obmevia.rqm.adapter.fusion;

import com.ibm.rqm.adapter.library.data.AbstractProcessor;
import com.ibm.rqm.adapter.library.data.AdapterInformation;
import com.ibm.rqm.adapter.library.data.NewRequester;
import com.ibm.rqm.adapter.library.data.RQMAdapter;
import com.ibm.rqm.adapter.library.data.ServerInformation;

import java.util.HashMap;

/**
 * RQM adapter whose processor runs executions on a pool of THREAD_SIZE threads.
 */
public class EpCommandLineAdapter extends RQMAdapter {
	
	public static final int THREAD_SIZE = 20;
	
	public EpCommandLineAdapter(ServerInformation server, AdapterInformation adapter, EpConfig config) {
		super(server, adapter);
		
		// The cast relies on createProcessor, which the super constructor is expected to call,
		// always returning an EpCommandLineProcessor.
		// The config is set only after super returns, so the processor holds no config until this
		// line.
		((EpCommandLineProcessor) processor).setConfig(config);
	}
	
	@Override
	protected AbstractProcessor createProcessor(NewRequester requester) {
		return new EpCommandLineProcessor(requester, new EpThreadExecutor(THREAD_SIZE, new HashMap<>()));
	}
}
