/*
 * Holds the adapter's settings, fixed at construction. EpConnectionInfo reads the server,
 * credential, adapter and interval values from it, EpAdapter checks its paths, and EpCommandParser
 * takes the application path and log level into the command it builds. generateConfigMessage
 * formats every setting for the startup log with the password masked.
 */
package com.obmevia.rqm.adapter.fusion;

import java.io.File;
import java.net.URL;

/**
 * Main configuration settings for the application.
 *
 */
class EpConfig {
	private final URL url;
	private final String username;
	/**
	 * Kept as plain text because EpConnectionInfo passes it on to the library connection.
	 */
	private final String password;
	private final String projectArea;
	private final String adapterId;
	/**
	 * A directory: EpAdapter requires it to exist and be writable, and setLogPath joins it with a
	 * file name.
	 */
	private final File logPath;
	/**
	 * EpAdapter requires this path to exist, and EpCommandParser places it first in every
	 * generated command.
	 */
	private final File applicationPath;
	private final String variablePrefix;
	/**
	 * Passed to EpConnectionInfo as the polling interval.
	 */
	private final long interval;
	private final long maximumRunTime;
	/**
	 * DEBUG switches -CommandLineOutput to "yes" in generated commands. Its name is also stored in
	 * the rqmloglevel system property.
	 */
	private final EpLogLevels logLevel;

	/**
	 * No value is checked here. A null url, logPath, applicationPath or logLevel is stored as
	 * given and only fails later, when generateConfigMessage dereferences it.
	 */
	EpConfig(URL url, String username, String password, String projectArea, String adapterId, File logPath,
			File applicationPath, String variablePrefix, long interval, long maximumRunTime, EpLogLevels logLevel) {

		this.url = url;
		this.username = username;
		this.password = password;
		this.projectArea = projectArea;
		this.adapterId = adapterId;
		this.logPath = logPath;
		this.applicationPath = applicationPath;
		this.variablePrefix = variablePrefix;
		this.interval = interval;
		this.maximumRunTime = maximumRunTime;
		this.logLevel = logLevel;
	}

	public URL getUrl() {
		return url;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getProjectArea() {
		return projectArea;
	}

	public String getAdapterId() {
		return adapterId;
	}

	public File getLogPath() {
		return logPath;
	}

	public File getApplicationPath() {
		return applicationPath;
	}

	public String getVariablePrefix() {
		return variablePrefix;
	}

	public long getInterval() {
		return interval;
	}

	public long getMaximumRunTime() {
		return maximumRunTime;
	}

	public EpLogLevels getLogLevel() {
		return logLevel;
	}

	/**
	 * Generates a readable configuration message as a string.
	 * The password is masked.
	 * 
	 * @return The configuration message.
	 */
	public String generateConfigMessage() {
		String intro = String.format("%nConfiguration Settings: %n");
		intro += String.format("URL: %s%n", url.toExternalForm());
		intro += String.format("Username: %s%n", username);
		// A fixed mask, so the log shows neither the password nor its length.
		intro += String.format("Password: %s%n", "********");
		intro += String.format("Project Area: %s%n", projectArea);
		intro += String.format("Adapter: %s%n", adapterId);
		intro += String.format("Log Path: %s%n", logPath.toString());
		intro += String.format("Application Path: %s%n", applicationPath.toString());
		intro += String.format("Prefix: %s%n", variablePrefix);
		intro += String.format("Interval: %s%n", interval);
		intro += String.format("Max Run Time: %s%n", maximumRunTime);
		intro += String.format("Log Level: %s%n", logLevel.toString());
		return intro;
	}
}
