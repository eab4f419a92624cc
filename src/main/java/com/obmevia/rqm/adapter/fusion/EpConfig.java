package com.obmevia.rqm.adapter.fusion;

import java.io.File;
import java.net.URL;

/**
 * Main configuration settings for the application.
 *
 */
class EpConfig {
	/**
	 * Fixed after construction; none of the values are checked here.
	 */
	private final URL __OUR_URL__;
	private final String __USERNAME__;
	private final String __PASSWORD__;
	private final String __PROJECT_AREA__;
	private final String __ADAPTER_ID__;
	private final File __LOG_PATH__;
	private final File __APPLICATION_PATH__;
	private final String __VARIABLE_PREFIX__;
	private final long __INTERVAL__;
	private final long __MAXIMUM_RUNTIME__;
	private final EpLogLevels __LOG_LEVEL__;

	EpConfig(URL ourUrl, String username, String password, String projectArea, String adapterId, File logPath,
			File applicationPath, String prefix, long interval, long maximumRuntime, EpLogLevels logLevel) {

		this.__OUR_URL__ = ourUrl;
		this.__USERNAME__ = username;
		this.__PASSWORD__ = password;
		this.__PROJECT_AREA__ = projectArea;
		this.__ADAPTER_ID__ = adapterId;
		this.__LOG_PATH__ = logPath;
		this.__APPLICATION_PATH__ = applicationPath;
		this.__VARIABLE_PREFIX__ = prefix;
		this.__INTERVAL__ = interval;
		this.__MAXIMUM_RUNTIME__ = maximumRuntime;
		this.__LOG_LEVEL__ = logLevel;
	}

	public URL getUrl() {
		return __OUR_URL__;
	}

	public String getUsername() {
		return __USERNAME__;
	}

	/**
	 * The password is returned in plain text; only generateConfigMessage masks it.
	 */
	public String getPassword() {
		return __PASSWORD__;
	}

	public String getProjectArea() {
		return __PROJECT_AREA__;
	}

	public String getAdapterId() {
		return __ADAPTER_ID__;
	}

	public File getLogPath() {
		return __LOG_PATH__;
	}

	public File getApplicationPath() {
		return __APPLICATION_PATH__;
	}

	public String getVariablePrefix() {
		return __VARIABLE_PREFIX__;
	}

	public long getInterval() {
		return __INTERVAL__;
	}

	public long getMaximumRunTime() {
		return __MAXIMUM_RUNTIME__;
	}

	public EpLogLevels getLogLevel() {
		return __LOG_LEVEL__;
	}

	/**
	 * Generates a readable configuration message as a string.
	 * The password is masked.
	 * 
	 * @return The configuration message.
	 */
	public String generateConfigMessage() {
		String intro = String.format("%nConfiguration Settings: %n");
		// URL, log path, application path and log level are dereferenced here, so a null in any of
		// them throws.
		intro += String.format("URL: %s%n", __OUR_URL__.toExternalForm());
		intro += String.format("Username: %s%n", __USERNAME__);
		// The password is always printed as a fixed mask, whatever its value.
		intro += String.format("Password: %s%n", "********");
		intro += String.format("Project Area: %s%n", __PROJECT_AREA__);
		intro += String.format("Adapter: %s%n", __ADAPTER_ID__);
		intro += String.format("Log Path: %s%n", __LOG_PATH__.toString());
		intro += String.format("Application Path: %s%n", __APPLICATION_PATH__.toString());
		intro += String.format("Prefix: %s%n", __VARIABLE_PREFIX__);
		intro += String.format("Interval: %s%n", __INTERVAL__);
		intro += String.format("Max Run Time: %s%n", __MAXIMUM_RUNTIME__);
		intro += String.format("Log Level: %s%n", __LOG_LEVEL__.toString());
		return intro;
	}
}
