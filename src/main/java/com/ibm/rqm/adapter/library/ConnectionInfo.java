/*
 * Holds the settings for one connection to the remote test server. These are the repository
 * address, an adapter ID that is URL-encoded once when the object is built, credentials, and the
 * authentication type with its Kerberos and certificate details. It also holds proxy settings, the
 * polling interval and the local machine's identity. Each constructor that takes a project area
 * alias delegates to its matching base constructor and then sets the alias; every other field is
 * plain mutable state filled in later through setters. logConnectionProperties reads all fields at
 * once into one string for logging.
 */
package com.ibm.rqm.adapter.library;

import com.ibm.rqm.adapter.library.data.AdapterConstants;
import com.ibm.rqm.integration.client.clientlib.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

/**
 * Encapsulates the states of a connection to the remote RQM app server.
 * 
 */
public class ConnectionInfo{

	private String fRepositoryAddress;

	/**
	 * Holds the encoded form of the ID, so getAdapterId never returns the raw value that was
	 * passed in.
	 */
	private String fAdapterId;

	private String fUserId;

	private String fPassword;
	
	/**
	 * Stays 0 until setPollingInterval is called, because no constructor sets it.
	 */
	private long fPollingInterval;
	
	/**
	 * Set only by the constructors that take a projectAreaAlias; it is null for the others.
	 */
	private String fprojectAreaAlias;
	
	private String fAdapterName;
	
	private String fProxy;

	private String fProxyPort;
	
	private String fProxyPassword;
	
	private String fProxyUser;
	
	private boolean fUseNonPublicURI = false;
	
	private String fAuthType;
	
	private String fKerberosConfigPath;
	
	private String fKeystoreAlias;
	
	private String fCertificatePath;
	
	private String fCertificatePassword;
	
	private boolean fRedirectError = false;
	
	/**
	 * The machine identity fields start null and are filled only through their setters;
	 * logConnectionProperties prints a null one as the text null.
	 */
	private String fqdn = null;
    private String hostName = null;
    private String ipAddress = null;
    private String macAddress = null;

	/**
	 * The only constructor that checks credentials: userId must be non-empty and password
	 * non-null. Both are checked, along with the address, before any field is assigned.
	 */
	public ConnectionInfo(String repositoryAddress, String adapterId, String userId, String password) {
		ValidationHelper.validateNotEmpty("repositoryAddress", repositoryAddress); //$NON-NLS-1$		
		ValidationHelper.validateNotEmpty("userId", userId); //$NON-NLS-1$
		ValidationHelper.validateNotNull("password", password); //$NON-NLS-1$
		fRepositoryAddress = repositoryAddress;
		if(adapterId != null)
		{
			try {
				// URL-encodes the ID in UTF-8, for example "my adapter" becomes "my+adapter" and
				// "a/b" becomes "a%2Fb". If encoding throws, the field stays null, the same as for
				// a null ID.
				fAdapterId = URLEncoder.encode(adapterId ,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				//do nothing.
			}
		}
		fUserId = userId;
		fPassword = password;
		
	}

	/**
	 * Only the address is validated here; userId, password, authType and kerberosConfigPath are
	 * stored as given, so any of them may be null.
	 */
	public ConnectionInfo(String repositoryAddress, String adapterId,String authType, String userId, String password, String kerberosConfigPath) {
		ValidationHelper.validateNotEmpty("repositoryAddress", repositoryAddress); //$NON-NLS-1$		
		fRepositoryAddress = repositoryAddress;
		if(adapterId != null)
		{
			try {
				fAdapterId = URLEncoder.encode(adapterId ,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				//do nothing.
			}
		}
		fUserId = userId;
		fPassword = password;
		fAuthType = authType;
		fKerberosConfigPath = kerberosConfigPath;
		
	}

	/**
	 * Kerberos-only form: the authentication type is forced to AUTH_TYPE_KERBEROS, while the user
	 * ID and password are left null.
	 */
	public ConnectionInfo(String repositoryAddress, String adapterId, String kerberosConfigPath) {
		ValidationHelper.validateNotEmpty("repositoryAddress", repositoryAddress); //$NON-NLS-1$		
		fRepositoryAddress = repositoryAddress;
		if(adapterId != null)
		{
			try {
				fAdapterId = URLEncoder.encode(adapterId ,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				//do nothing.
			}
		}
		fKerberosConfigPath = kerberosConfigPath;
		fAuthType = AdapterConstants.AUTH_TYPE_KERBEROS;
	}

	/**
	 * Stores the keystore alias, certificate path and certificate password alongside the other
	 * fields without checking any of them; only the address is validated.
	 */
	public ConnectionInfo(String repositoryAddress, String adapterId,String authType, String userId, String password, String kerberosConfigPath, String keystoreAlias, String certificatePath, String certificatePassword) {
		ValidationHelper.validateNotEmpty("repositoryAddress", repositoryAddress); //$NON-NLS-1$		
		fRepositoryAddress = repositoryAddress;
		if(adapterId != null)
		{
			try {
				fAdapterId = URLEncoder.encode(adapterId ,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				//do nothing.
			}
		}
		fUserId = userId;
		fPassword = password;
		fAuthType = authType;
		fKerberosConfigPath = kerberosConfigPath;
		fKeystoreAlias = keystoreAlias;
		fCertificatePath = certificatePath;
		fCertificatePassword = certificatePassword;
	}

	public ConnectionInfo(String repositoryAddress, String adapterId, String userId, String password, String projectAreaAlias) 
	{
		// Delegating first means the validation and adapter ID encoding run before the alias is
		// set; the two constructors below follow the same order.
		this(repositoryAddress,adapterId,userId,password);
		this.fprojectAreaAlias = projectAreaAlias;		
	}

	public ConnectionInfo(String repositoryAddress, String adapterId,String authType, String userId, String password, String kerberosConfigPath, String projectAreaAlias) 
	{
		this(repositoryAddress,adapterId,authType,userId,password,kerberosConfigPath);
		this.fprojectAreaAlias = projectAreaAlias;		
	}

	public ConnectionInfo(String repositoryAddress, String adapterId,String authType, String userId, String password, String kerberosConfigPath, String keystoreAlias, String certificatePath, String certificatePassword, String projectAreaAlias) 
	{
		this(repositoryAddress,adapterId,authType,userId,password,kerberosConfigPath, keystoreAlias,certificatePath,certificatePassword);
		this.fprojectAreaAlias = projectAreaAlias;		
	}

	
	/**
	 * Returns the configured RQM Server Project Area alias.
	 * @return
	 */
	public String getProjectAreaAlias()
	{
		return fprojectAreaAlias;
	}

	

	/**
	 * Returns the configured RQM Server URL.
	 * @return
	 */
	public String getRepositoryAddress() {
		return fRepositoryAddress;
	}

	/**
	 * Returns the adapter ID. Null if an adapter ID was not provided when the connection was created.
	 * @return
	 */
	public String getAdapterId() {
		return fAdapterId;
	}

	/**
	 * Returns the RQM User ID.
	 * @return
	 */
	public String getUserId() {
		return fUserId;
	}

	/**
	 * Returns the RQM password.
	 * @return
	 */
	public String getPassword() {
		return fPassword;
	}
	
	/**
	 * Returns the instruction processing polling interval 
	 * @return
	 */
	public long getPollingInterval()
	{
		return fPollingInterval;
	}
	
	/**
	 * Returns the value just stored, so the result always equals the argument.
	 */
	public boolean setUseNonPublicURI(boolean isUseNonPublicURI)
	{
		fUseNonPublicURI = isUseNonPublicURI;
		return fUseNonPublicURI; 
	}
	
	public boolean isUseNonPublicURI()
	{
		return fUseNonPublicURI;
	}
	
	/**
	 * Like setUseNonPublicURI, returns the argument it has just stored.
	 */
	public boolean setRedirectError(boolean isRedirectError)
	{
		fRedirectError = isRedirectError;
		return fRedirectError; 
	}
	
	public boolean isRedirectError()
	{
		return fRedirectError;
	}
	
	/**
	 * Set the instruction polling interval
	 */
	public void setPollingInterval(Long sleepTime)
	{
		// Unboxes the argument, so a null Long throws NullPointerException and the previous
		// interval stays in place.
		fPollingInterval = sleepTime.longValue();
	}
	
	/**
	 * Returns the adapter name. Null if an adapter name was not provided when the connection was created.
	 * @return
	 */
	public String getAdapterName() {
		return fAdapterName;
	}
	
	public void setAdapterName(String adapterName) {
		fAdapterName = adapterName;
	}
	
	public void setProxy(String proxy){
		fProxy = proxy;
	}
	public void setProxyPort(String proxyPort){
		fProxyPort = proxyPort;
	}
	public void setProxyUser(String proxyUser) {
		fProxyUser = proxyUser;
	}
	public void setProxyPassword(String proxyPwd) {
		fProxyPassword = proxyPwd;
	}
	
	public String getProxy(){
		return fProxy;
	}
	public String getProxyPort(){
		return fProxyPort;
	}
	public String getProxyUser() {
		return fProxyUser;
	}
	public String getProxyPassword() {
		return fProxyPassword;
	}
	
	public String getAuthenticationType() {
		return fAuthType;
	}

	public void setAuthenticationType(String authType) {
		this.fAuthType = authType;
	}

	public String getKerberosConfigPath() {
		return fKerberosConfigPath;
	}

	public void setKerberosConfigPath(String kerberosConfigPath) {
		this.fKerberosConfigPath = kerberosConfigPath;
	}
	
	public String getCertificatePath() {
		return fCertificatePath;
	}

	public void setCertificatePath(String certificatePath) {
		this.fCertificatePath = certificatePath;
	}
	
	public String getCertificatePassword() {
		return fCertificatePassword;
	}

	public void setCertificatePassword(String certificatePassword) {
		this.fCertificatePassword = certificatePassword;
	}
	
	public String getKeystoreAlias() {
		return fKeystoreAlias;
	}

	public void setKeystoreAlias(String keystoreAlias) {
		this.fKeystoreAlias = keystoreAlias;
	}
	
	public String getFQDN() {
		return fqdn;
	}

	public void setFQDN(String fqdn) {
		this.fqdn = fqdn;
	}
	
	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	
	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	
	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	
	  /**
	   * Builds a Properties map keyed by field name and returns its toString, shaped like
	   * {fAdapterId=my+adapter, fPollingInterval=0, ...}. Properties is a Hashtable, so the key
	   * order follows hashing, not the order of the put calls.
	   */
	  public String logConnectionProperties(){
		  Properties arguments = new Properties();
		  // String.valueOf turns a null field into the text null; this is needed because a
		  // Hashtable rejects null values and put would throw.
		  arguments.put("fRepositoryAddress", String.valueOf(fRepositoryAddress));
		  arguments.put("fAdapterId", String.valueOf(fAdapterId));
		  // The user ID, password, proxy password, proxy user and certificate password go through
		  // Util.getMaskedValue instead of String.valueOf. These five are the only fields handled
		  // this way; the keystore alias and certificate path are logged as plain values.
		  arguments.put("fUserId", Util.getMaskedValue(fUserId));
		  arguments.put("fPassword", Util.getMaskedValue(fPassword));
		  arguments.put("fPollingInterval", String.valueOf(fPollingInterval));
		  arguments.put("fprojectAreaAlias", String.valueOf(fprojectAreaAlias));
		  arguments.put("fAdapterName", String.valueOf(fAdapterName));
		  arguments.put("fProxy", String.valueOf(fProxy));
		  arguments.put("fProxyPort", String.valueOf(fProxyPort));
		  arguments.put("fProxyPassword", Util.getMaskedValue(fProxyPassword));
		  arguments.put("fProxyUser", Util.getMaskedValue(fProxyUser));
		  arguments.put("fUseNonPublicURI", String.valueOf(fUseNonPublicURI));
		  arguments.put("fAuthType", String.valueOf(fAuthType));
		  arguments.put("fKerberosConfigPath", String.valueOf(fKerberosConfigPath));
		  arguments.put("fKeystoreAlias", String.valueOf(fKeystoreAlias));
		  arguments.put("fCertificatePath", String.valueOf(fCertificatePath));
		  arguments.put("fCertificatePassword", Util.getMaskedValue(fCertificatePassword));
		  arguments.put("fRedirectError", String.valueOf(fRedirectError));
		  arguments.put("fqdn", String.valueOf(fqdn));
		  arguments.put("hostName", String.valueOf(hostName));
		  arguments.put("ipAddress", String.valueOf(ipAddress));
		  arguments.put("macAddress", String.valueOf(macAddress));
		  
		  return arguments.toString();
	  }
	
}
