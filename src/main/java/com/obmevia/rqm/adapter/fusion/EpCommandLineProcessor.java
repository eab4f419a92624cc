package com.obmevia.rqm.adapter.fusion;

import com.ibm.rqm.adapter.library.data.AbstractProcessor;
import com.ibm.rqm.adapter.library.data.NewRequester;

import org.apache.abdera.model.Element;

/**
 * Turns server requests into executions run on the thread executor.
 */
public class EpCommandLineProcessor extends AbstractProcessor {
	private final transient EpThreadExecutor executor;
	private transient EpConfig config;
	
	public EpCommandLineProcessor(NewRequester requester, EpThreadExecutor executor) {
		super(requester);
		this.executor = executor;
	}
	
	/**
	 * Process a cancel instruction.
	 * 
	 * <p>
	 * If it is a cancel instruction, attempt to cancel the task. Any other instruction type is logged as an error.
	 * </p>
	 *
	 * @param instruction
	 *            instruction representation
	 */
	@Override
	protected void processInstruction(Element instruction) {
		String type = instruction.getAttributeValue(INSTRUCTION_TYPE);
		String task = instruction.getAttributeValue(INSTRUCTION_TASK_ID);
		// A missing type attribute makes type null here, and this call throws.
		if (type.equalsIgnoreCase("CANCEL")) {
			EpLogger.Log.info(String.format("Received cancel request for task id: %s", task));
			executor.cancelExecution(task);
		} else {
			EpLogger.Log.error(String.format("Failed to execution instruction type '%s' for task '%s'", type, task));
		}
	}

	/**
	 * Process an execution for a RQM test case.
	 * 
	 * @param url
	 *            url to the ExecutionResult
	 * @param element
	 *            ExecutionResult XML representation
	 */
	@Override
	protected void processExecution(String url, Element element) {
		String taskId = fetchTaskId(element);
		// Without a task id nothing is submitted; the request is only logged.
		if (taskId == null) {
			EpLogger.Log.error(String.format("Failed to get task for url '%s'", url));
		} else {
			EpLogger.Log.info(String.format("Processing execution runnable for task id: %s", taskId));
			EpCommandLineExecution cmdExeRunnable = generateRunnable(url, element, taskId);
			// The task id is passed with the runnable so that a later cancel instruction can find
			// it.
			executor.submit(cmdExeRunnable, taskId);
		}
	}

	/**
	 * Stub method for AbstractProcessor. Imports are not handled.
	 *
	 * @param url
	 *            url to the ImportResult
	 * @param element
	 *            ImportResult XML representation
	 */	
	@Override
	protected void processImport(String url, Element element) {
		//no import
	}
	
	/**
	 * Quick check to see if too many commands are being run.
	 * 
	 * @return The boolean to indicate if it is too busy.
	 */
	@Override
	public boolean isBusy() {
		// Busy only when active threads equal the pool maximum exactly; the processor is expected
		// to check this before taking new work.
		if (executor.getActiveCount() == executor.getMaximumPoolSize()) {
			EpLogger.Log.warn(String.format("Reached maximum number of concurrent tasks: %s", executor.getMaximumPoolSize()));
			return true;
		}
		return false;
	}
	
	/**
	 * Fetches the task id itself from the given element (result request).
	 *
	 * @param element
	 *            ExecutionResult XML representation
	 * @return The task id.
	 */
	protected String fetchTaskId(Element element) {
		// Reads the dc:identifier element from the execution XML.
		return requester.getValue(String.format("%s:identifier", DC_PREFIX), element);
	}
	
	/**
	 * Generates the actual runnable command line runnable.
	 * 
	 * @param url
	 * @param element
	 * @param taskId
	 * @return The execution runnable.
	 */
	protected EpCommandLineExecution generateRunnable(String url, Element element, String taskId) {
		// Each execution gets its own interface, which shares the processor's requester and
		// config.
		EpExecutionInterface exeInterface = new EpExecutionFactory(requester, url, element, taskId, config);
		return new EpCommandLineExecution(exeInterface);
	}
	
	/**
	 * Sets the configuration settings for the overall adapter.
	 * @param config
	 */
	protected void setConfig(EpConfig config) {
		this.config = config;
	}
}
