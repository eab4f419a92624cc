package com.obmevia.rqm.adapter.fusion;

import com.ibm.rqm.adapter.library.data.AdapterException;

import java.io.File;

/**
 * Startup operations, in order: setLogPath, buildRequirements, setProjectAlias, server checks,
 * buildCommandLineAdapter, heartbeat and registration checks, start.
 */
public interface EpCommandLineInterface {
	
	/**
	 * Sets up adapter requirements before starting adapter.
	 * Must be called before any of the methods are used except for setLogPath.
	 * 
	 * @param config
	 */
	void buildRequirements(EpConfig config);
	
	/**
	 * Sets up the server information to use a correct project alias
	 * to avoid the constant warning errors.
	 */
	void setProjectAlias();
	
	/**
	 * Helper method to set the log file path
	 * before starting any other actions.
	 * 
	 * @param config
	 * @param logPath
	 */
	void setLogPath(EpConfig config, String logPath);
	
	/**
	 * Checks to see if the initial server login is successful.
	 * 
	 * @return Indicates initial login successful.
	 */
	boolean initialLoginSuccessful();
	
	/**
	 * Gets the status of the server information.
	 * 
	 * @return The integer value of the latest server status query.
	 */
	int getServerInfoStatus();
	
	/**
	 * Generates a list of project areas aliases found on the server
	 * (if any). Only used upon failure to query the server. Helpful
	 * for a user to set the project alias to avoid the constant 
	 * warning errors.
	 * 
	 * @return The readable list of project areas.
	 */
	String generateProjectAliases();
	
	/**
	 * Helper method to obtain the last heartbeat
	 * from the server. Only used to find out if the adapter is currently running.
	 * 
	 * @return The last heartbeat for the adapter.
	 */
	long getLastHeartBeat();
	
	/**
	 * Helper method to determine if the adapter is registered.
	 * It must start up the server information and connection info
	 * as well before using this.
	 * 
	 */
	boolean isAdapterRegistered() throws AdapterException;
	
	/**
	 * Helper method to register the adapter.
	 * Only recommended to use if the adapter is not
	 * already registered.
	 * 
	 * @throws AdapterException
	 */
	void register() throws AdapterException;
	
	/**
	 * Corresponds to the name given to
	 * the command line adapter.
	 * 
	 * @return The adapter name.
	 */
	String getAdapterName();
	
	/**
	 * Actually builds the command line adapter itself.
	 * Used only after the requirements are built.
	 * 
	 * @param config
	 */
	void buildCommandLineAdapter(EpConfig config);
	
	/**
	 * Starts the entire EggplantRqmAdapter itself.
	 * Used only after the requirements and adapter is built.
	 * 
	 * @return The adapter thread.
	 */
	Thread start();
	
	/**
	 * Determines if a file exists on the system.
	 * 
	 * @param file
	 * @return Whether the file exists.
	 */
	boolean exists(File file);
	
	/**
	 * Determines if the file can be written to.
	 * 
	 * @param file
	 * @return Whether the file is writable.
	 */
	boolean writable(File file);
	
	/**
	 * Fetches the version of the application.
	 * 
	 * @return The version.
	 */
	String getVersion();
}
