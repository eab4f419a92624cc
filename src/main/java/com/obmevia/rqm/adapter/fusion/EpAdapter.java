package com.obmevia.rqm.adapter.fusion;

/**
 * Main class for Eggplant RQM Adapter. This class is the main entry point and delegator
 * to the application. It is responsible for setting up the log path, verifying the user requirements,
 * and ensuring proper adapter setup. 
 * 
 * <p>Once the log path is set up, the logger can be used.</p>
 * 
 */
class EpAdapter implements EpAdapterInterface {
	
	/**
	 * A stored heartbeat younger than this many milliseconds is taken to mean another instance of
	 * the same adapter is still polling.
	 */
	public static final long HEARTBEAT_TIME = 30000; // 30 seconds -- must wait this long to check
	public static final String JAR_STRING = "EggplantRqmAdapter";
	
	/**
	 * Helper method to check the inputed config options to determine
	 * if the user requirements are met.
	 * 
	 * @param config
	 * @param cmdInterface
	 * @throws EpException
	 */
	private void requirementsMet(EpConfig config, EpCommandLineInterface cmdInterface) throws EpException {
		// Checks run in this order so the first missing path is the one reported; each failure
		// logs and then throws.
		if(!cmdInterface.exists(config.getApplicationPath())){
			EpLogger.Log.error(String.format("Application path '%s' does not exist. Shutting down.", config.getApplicationPath()));
			throw new EpException(EpExceptionEnum.APPLICATION_PATH_ERROR);
		}
		if(!cmdInterface.exists(config.getLogPath())){
			EpLogger.Log.error(String.format("Log directory '%s' does not exist. Shutting down.", config.getLogPath()));
			throw new EpException(EpExceptionEnum.LOG_PATH_EXISTS_ERROR);
		}
		if(!cmdInterface.writable(config.getLogPath())){
			EpLogger.Log.error(String.format("Log directory '%s' is not writeable. Shutting down.", config.getLogPath()));
			throw new EpException(EpExceptionEnum.LOG_PATH_WRITEABLE_ERROR);
		}
	}
	
	/**
	 * Helper method to check the server status and alerts the user
	 * if it failed, and gives a reason why it failed.
	 * 
	 * @param cmdInterface
	 * @throws EpException
	 */
	private void checkServerStatus(EpCommandLineInterface cmdInterface) throws EpException{
		// The login result is read first, so the status codes below only come into play after a
		// successful login.
		if(!cmdInterface.initialLoginSuccessful()){
			EpLogger.Log.error("Failed initial server login.");
			throw new EpException(EpExceptionEnum.INITIAL_LOGIN_ERROR);
		}
		int status = cmdInterface.getServerInfoStatus();
		// 0 = ok, 1 = non-public uri, 2 = unknown project alias, 3 = missing required params
		if(status != 0){
			// Codes other than 1 to 3 fall into the default branch and stop startup with a generic
			// server error.
			switch(status){
				case 1:
					EpLogger.Log.error("Server info uri not public.");
					throw new EpException(EpExceptionEnum.SERVERINFO_NONPUBLIC_URI_ERROR);
				case 2:
					EpLogger.Log.error("Project alias not found.");
					// For an unknown alias the known aliases are logged as well, so the user can
					// pick a valid one.
					EpLogger.Log.error(cmdInterface.generateProjectAliases());
					throw new EpException(EpExceptionEnum.SERVERINFO_UNKNOWN_PROJECTALIAS_ERROR);
				case 3:
					EpLogger.Log.error(String.format("Missing required params '%s'.", "-repository or -projectArea"));
					throw new EpException(EpExceptionEnum.SERVERINFO_MISSING_REQUIRED_PARAMS_ERROR);
				default:
					EpLogger.Log.error("Unknown error occurred setting up server.");
					throw new EpException(EpExceptionEnum.SERVERINFO_UNKNOWN_ERROR);
			}
		}
	}

	/**
	 * Helper method to send in queries to the server to check
	 * if adapter is already running.
	 * 
	 * @param cmdInterface
	 * @throws EpException
	 */
	private void checkAdapterRunning(EpCommandLineInterface cmdInterface) throws EpException {
		long lastHeartBeat = cmdInterface.getLastHeartBeat();
		long currentTime = System.currentTimeMillis();
		// With no stored heartbeat the difference is large and the check passes; a heartbeat in
		// the future gives a negative difference and is treated as running.
		long diff = currentTime - lastHeartBeat;
		if(diff < HEARTBEAT_TIME)
		{
			EpLogger.Log.error(String.format("Adapter '%s' is already running.", cmdInterface.getAdapterName()));
			throw new EpException(EpExceptionEnum.ADAPTER_ALREADY_RUNNING_ERROR);
		}
	}

	/**
	 * Helper method to verify the adapter is registered.
	 * If adapter is not registered, try to register.
	 * 
	 * @param cmdInterface
	 * @throws EpException
	 */
	private void checkRegistration(EpCommandLineInterface cmdInterface) throws EpException{
		// A failed registration check counts as "not registered", so registration is still
		// attempted.
		boolean isRegistered = false;
		try{
			isRegistered = cmdInterface.isAdapterRegistered();
			if(!isRegistered){
				EpLogger.Log.info("Adapter not registered. Registering...");
			}
		}
		catch(Exception e){
			EpExceptionHandler.handleException(e, "Failed to check registration.");
			isRegistered = false;
		}
		if(!isRegistered){
			try{
				cmdInterface.register();
			}
			catch(Exception e){
				// A NullPointerException only adds a warning here; every failure still ends in a
				// REGISTRATION_ERROR.
				if(e instanceof NullPointerException){
					EpLogger.Log.warn("A NULL Exception has occurred during registration. This is possibly caused by the "
							+ "Eggplant Server-Side Plugin not being installed on the server. See these instructions to "
							+ "ensure it is installed: http://docs.vendor-site.example/install-rqm-adapter.htm.");
				}
				EpExceptionHandler.handleException(e, "Error occurred during registration.");
				throw new EpException(EpExceptionEnum.REGISTRATION_ERROR);
			}
		}
	}
	
	/**
	 * The main thread of the application.
	 * 
	 * <p>It also is responsible for setting up arguments passed in, checking everything is setup properly before starting
	 * and setting up the logger. Once the main application is started, use the logger for future reporting.</p>
	 * 
	 */
	@Override
	public void start(EpConfig config, EpCommandLineInterface cmdInterface) throws EpException {
		// The log properties must be set before the first log call, which is the next line.
		cmdInterface.setLogPath(config, JAR_STRING);
		EpLogger.Log.info(String.format("Running %s version: %s", JAR_STRING, cmdInterface.getVersion()));
		
		// display original configs
		EpLogger.Log.info(config.generateConfigMessage());
		
		// verify user settings
		this.requirementsMet(config, cmdInterface);
		
		// The requirements must be built before the alias, login and status calls below, which use
		// the requester it creates.
		cmdInterface.buildRequirements(config);
		
		// set in project alias
		cmdInterface.setProjectAlias();
		
		// check if server online and initial login successful
		this.checkServerStatus(cmdInterface);
		
		// The command line adapter must exist before the heartbeat and registration checks, which
		// go through its requester.
		cmdInterface.buildCommandLineAdapter(config);
		// check if adapter is already running
		this.checkAdapterRunning(cmdInterface);
		
		// check if adapter is not registered.
		this.checkRegistration(cmdInterface);
				
		EpLogger.Log.info("Starting adapter....");
		
		// This call blocks until the adapter thread ends; an interrupt returns from start without
		// rethrowing.
		Thread comThread = cmdInterface.start();
		try {
			comThread.join();
		} catch (InterruptedException e) {
			// swallow exception
		}
	}
}
