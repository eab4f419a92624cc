package com.ibm.rqm.adapter.library.data;

import org.apache.abdera.model.Element;

/**
 * An adapter that polls the server for work and hands it to its processor.
 */
public abstract class RQMAdapter {

	protected final NewRequester requester;

	protected final AdapterInformation adapter;

	protected AbstractProcessor processor;

	public RQMAdapter(ServerInformation server, AdapterInformation adapter) {
		this.adapter = adapter;
		// The requester logs in here. A failed login does not stop construction.
		this.requester = new NewRequester(server, adapter);
		// createProcessor runs before a subclass's own fields are set, so it should use the
		// requester passed in.
		this.processor = createProcessor(requester);
	}

	/**
	 * Called once by the constructor; the processor handles the instructions and tasks polled.
	 */
	protected abstract AbstractProcessor createProcessor(NewRequester requester);

	public NewRequester getRequester() {
		return requester;
	}

	/**
	 * Starts and returns the polling thread. Every polling interval it polls the tasks (which is
	 * also the heartbeat), hands the instructions to the processor and, when work is available
	 * and the processor is not busy, the tasks. A failure is logged and polling goes on.
	 */
	public Thread start() {
		Thread thread = new Thread(this::poll, "adapter-polling"); //$NON-NLS-1$
		thread.start();
		return thread;
	}

	private void poll() {
		// Seconds become milliseconds in long arithmetic: 60 gives 60000.
		long interval = adapter.getPollingInterval() * 1000L;
		while (!Thread.currentThread().isInterrupted()) {
			try {
				// Tasks are polled first every round, so the heartbeat moves even while the
				// processor is busy.
				Element tasks = requester.getAdapterTasks();
				processor.processInstructions(requester.getAdapterInstructions());
				if (processor.isWorkAvailable(tasks) && !processor.isBusy()) {
					processor.processTasks(tasks);
				}
			} catch (AdapterException e) {
				Logger.Log.error("Polling failed: " + e.getMessage()); //$NON-NLS-1$
			} catch (RuntimeException e) {
				Logger.Log.error("Polling failed: " + e.getMessage(), e); //$NON-NLS-1$
			}
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				// An interrupt during the pause ends polling.
				return;
			}
		}
	}
}
