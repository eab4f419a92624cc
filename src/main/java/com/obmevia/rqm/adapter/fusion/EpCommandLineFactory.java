/*
 * Builds the objects the adapter needs and answers EpAdapter's startup checks through them.
 * buildRequirements creates the connection info, server and adapter information, and a requester
 * from the config. buildCommandLineAdapter then creates the command-line adapter from that same
 * server and adapter information. Calls must follow that order: the alias, login and server-status
 * methods use the first requester, while heartbeat, registration and start go through the
 * command-line adapter's own requester. setLogPath, exists, writable and getVersion need neither.
 */
package com.obmevia.rqm.adapter.fusion;

import com.ibm.rqm.adapter.library.data.AdapterException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

public class EpCommandLineFactory implements EpCommandLineInterface {

	private transient EpConnectionInfo conn;
	private transient EpServerInformation server;
	private transient EpAdapterInformation adapter;
	private transient EpNewRequester requester;
	private transient EpCommandLineAdapter commandline;
	
	EpCommandLineFactory(){
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void buildRequirements(EpConfig config){
		// Order matters: the server and adapter information are both built from conn, and the
		// requester needs both of them.
		conn = new EpConnectionInfo(config);
		server = new EpServerInformation(conn);
		adapter = new EpAdapterInformation(conn);
		requester = new EpNewRequester(server, adapter);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setProjectAlias(){
		// Resolves the configured alias through the requester. A null result leaves the server
		// information as it was, and calling this before buildRequirements fails on the null
		// requester.
		String projectAlias = requester.getProjectAreaAlias(conn.getProjectAreaAlias());
		if(projectAlias != null)
			server.setProjectAreaAlias(projectAlias);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean initialLoginSuccessful(){
		return requester.wasInitialLoginSuccessful();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getServerInfoStatus(){
		return requester.getServerInfoStatus();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String generateProjectAliases(){
		StringBuilder buffer = new StringBuilder();
		Map<String, String> aliasToNameMap = requester.getAllProjectAreas();

		// A null map and an empty map both produce the fallback message, so callers always get a
		// non-empty string to log.
		if (aliasToNameMap != null &&  aliasToNameMap.size() > 0)
		{
			buffer.append("Here is a list of known project areas:\n");
			for(Map.Entry<String,String> entry : aliasToNameMap.entrySet())
			{
				String alias = entry.getKey();
				String name = entry.getValue();
				// Each area gives one line, for example "Project Name: Demo (Alias: demo)"
				// followed by the platform line separator.
				buffer.append(String.format("Project Name: %s (Alias: %s)%n", name, alias));
			}
		}
		else
		{
			buffer.append("No project areas found in project.");
		}
		
		return buffer.toString();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getLastHeartBeat(){
		// Reads through the command-line adapter's requester, so buildCommandLineAdapter must have
		// run first or commandline is still null.
		return commandline.getRequester().getLastHeartBeat();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getAdapterName(){
		return conn.getAdapterId();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isAdapterRegistered() throws AdapterException{
		return commandline.getRequester().isAdapterRegistered();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void register() throws AdapterException{
		commandline.getRequester().register();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void buildCommandLineAdapter(EpConfig config){
		// Reuses the server information from buildRequirements, including any alias applied by
		// setProjectAlias before this call.
		commandline = new EpCommandLineAdapter(server, adapter, config);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Thread start(){
		return commandline.start();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean exists(File file) {
		return file.exists();
	}
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean writable(File file) {
		return Files.isWritable(file.toPath());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setLogPath(EpConfig config, String logPath) {
		// Joins the log directory with the given name, so a directory "/var/log" and the name
		// "EggplantRqmAdapter" give "/var/log/EggplantRqmAdapter". EpAdapter.start calls this
		// before its first log line.
		System.setProperty("rqmlogpath", Paths.get(config.getLogPath().toString(), logPath).toString());
		System.setProperty("rqmloglevel", config.getLogLevel().name());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getVersion(){
		return EpUtils.getVersion(this);
	}
}
