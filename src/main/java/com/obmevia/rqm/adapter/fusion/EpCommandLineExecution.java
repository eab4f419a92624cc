package com.obmevia.rqm.adapter.fusion;

import java.util.List;
import java.util.Properties;

/**
 * One test execution; each run takes the shared requester's lock, so runs that share it go one at
 * a time.
 */
public class EpCommandLineExecution implements Runnable {

	private final transient EpExecutionInterface exeInterface;

	private transient Properties exeVariables;
	private transient String command;
	private transient String args;

	public static final String ADAPTER_OUT = "AdapterConsole";

	public EpCommandLineExecution(EpExecutionInterface exeInterface) {
		this.exeInterface = exeInterface;
	}

	/**
	 * Helper method to run a test. Logs basic progress, fetches the parameters and command
	 * from the server, uses a parser to parse the parameters into an executable command,
	 * runs the EPF, and updates the log as it goes along. 
	 * 
	 * <p>When completed, it attempts to submit the results and set the log to finished. Any exceptions
	 * thrown are logged so that it can barrel ahead to set finished.</p>
	 * 
	 */
	@Override
	public void run() {
		// Locks on the shared requester so its calls from this execution are not interleaved with
		// those of another.
		synchronized(exeInterface.getRequester()) {
			try {
				// set log progress
				exeInterface.logProgress(EpLogSteps.STARTING);
				// start the execution
				exeInterface.build();
				// Fills args, command and exeVariables; handleParser and handleUpload read these
				// fields.
				fetchExecutionInfo();
				
				exeInterface.logProgress(EpLogSteps.PARSING);
				List<String> processCmd = handleParser();
				
				exeInterface.logProgress(EpLogSteps.EPFSTARTED);
				EpLogger.Log.info(String.format("Command passed to EPF: %s", EpCommandParser.convertToString(processCmd)));
				exeInterface.runTest(processCmd, exeVariables);
				EpLogger.Log.info("Finished running EPF.");
				exeInterface.logProgress(EpLogSteps.EPFFINISHED);
			}
			catch(Exception e) {
				EpExceptionHandler.handleException(e, "Error occurred during run execution.");
			}
			finally{
				// Upload, finish report and unBuild always run, even after a failure; upload may
				// then see null execution variables.
				handleUpload();
				reportFinished();
				exeInterface.unBuild();
			}
		}
	}

	/**
	 * Helper method to fetch the execution info (arguments, command)
	 * from the server.
	 * 
	 * @throws EpException
	 */
	protected void fetchExecutionInfo() throws EpException {
		try {
			// try to fetch required parameters
			args = exeInterface.getArguments();
			command = exeInterface.getCommand();
			exeVariables = exeInterface.getExecutionVariables();
			EpLogger.Log.info(String.format("%nExecution task with:%nArgs: %s%nCommand:%s%nExecution Variables: %s%n", args, command, exeVariables));
		}
		catch(Exception e) {
			EpExceptionHandler.handleException(e, "Failed to fetch required parameters from server.");
			// Any failure while fetching is turned into FETCH_PARAMS_ERROR, so the caller sees one
			// error type.
			throw new EpException(EpExceptionEnum.FETCH_PARAMS_ERROR);
		}
	}

	/**
	 * Helper method to parse the list of commands passed in to construct
	 * a command line string to run the command line.
	 * 
	 * @return The parsed command.
	 * @throws EpException
	 */
	protected List<String> handleParser() throws EpException {
		List<String> result = exeInterface.parseArguments(args, command);
		// An empty list is how parse failure is signalled, so an empty result stops the run before
		// EPF starts.
		if(result.isEmpty()){
			EpLogger.Log.error(String.format("Failed to parse epf script '%s' with args '%s'", command, args));
			throw new EpException(EpExceptionEnum.PARSE_COMMAND_ERROR);
		}
		return result;
	}

	/**
	 * Helper method to handle uploading results 
	 */
	protected void handleUpload(){
		// Failures are logged and not rethrown, so reportFinished still runs afterwards.
		try{
			// set log progress
			exeInterface.logProgress(EpLogSteps.UPLOADINGRESULTS);
			exeInterface.uploadResults(exeVariables);
		}
		catch(Exception e){
			EpExceptionHandler.handleException(e, "Failed to upload results or set log progress.");
		}
	}

	/**
	 * Helper method to report the run task execution is finished.
	 */
	protected void reportFinished(){
		try {
			exeInterface.logProgress(EpLogSteps.FINISHED);
		}
		catch (Exception e) {
			EpExceptionHandler.handleException(e, "Failed to report a finished status to server");
		}
	}
}
