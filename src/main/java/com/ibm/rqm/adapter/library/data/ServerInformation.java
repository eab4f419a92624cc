/*
 * Carries the settings a NewRequester reads when it logs in and builds URLs: the address, the form
 * login credentials, the project area alias and whether a non-public address is accepted.
 */
package com.ibm.rqm.adapter.library.data;

/**
 * The server an adapter connects to and how it logs in. Only form login is used here; the
 * other authentication, host and proxy settings are kept as given.
 */
public class ServerInformation {

	/**
	 * NewRequester strips one trailing slash before appending paths, so an address ending in "/"
	 * and one without give the same request URLs.
	 */
	private final String address;

	/**
	 * Sent URL-encoded in UTF-8 as j_username in the form login, both at construction and whenever
	 * a request answers that the session has ended.
	 */
	private String login;

	/**
	 * Sent with the login as j_password, encoded the same way, on each login.
	 */
	private String password;

	/**
	 * Placed as is in the project, adapter and attachment URLs; getServerInfoStatus reports 3 when
	 * it is null or empty and 2 when no project area has it as alias.
	 */
	private String projectAreaAlias;

	/**
	 * When false, getServerInfoStatus requires the server's rootservices rdf:about to equal the
	 * address plus "/rootservices", and otherwise reports 1.
	 */
	private boolean useNonPublicURI;

	private String authenticationType;

	private String kerberosConfigPath;

	private String certificatePath;

	private String certificatePassword;

	private String keystoreAlias;

	private boolean redirectError;

	private String hostName;

	private String fqdn;

	private String ipAddress;

	private String macAddress;

	private String proxy;

	private String proxyPort;

	private String proxyUser;

	private String proxyPassword;

	/**
	 * The address can only be set here; the other settings stay null or false until their setters
	 * are called.
	 */
	public ServerInformation(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getProjectAreaAlias() {
		return projectAreaAlias;
	}

	public void setProjectAreaAlias(String projectAreaAlias) {
		this.projectAreaAlias = projectAreaAlias;
	}

	public boolean isUseNonPublicURI() {
		return useNonPublicURI;
	}

	public void setUseNonPublicURI(boolean useNonPublicURI) {
		this.useNonPublicURI = useNonPublicURI;
	}

	public void setAuthenticationType(String authenticationType) {
		this.authenticationType = authenticationType;
	}

	public void setKerberosConfigPath(String kerberosConfigPath) {
		this.kerberosConfigPath = kerberosConfigPath;
	}

	public void setCertificatePath(String certificatePath) {
		this.certificatePath = certificatePath;
	}

	public void setCertificatePassword(String certificatePassword) {
		this.certificatePassword = certificatePassword;
	}

	public void setKeystoreAlias(String keystoreAlias) {
		this.keystoreAlias = keystoreAlias;
	}

	public void setRedirectError(boolean redirectError) {
		this.redirectError = redirectError;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public void setFQDN(String fqdn) {
		this.fqdn = fqdn;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	public void setProxyPort(String proxyPort) {
		this.proxyPort = proxyPort;
	}

	public void setProxyUser(String proxyUser) {
		this.proxyUser = proxyUser;
	}

	public void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}
}
