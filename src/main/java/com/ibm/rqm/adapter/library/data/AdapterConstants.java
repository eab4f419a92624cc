/*
 * Shared pool of namespace URIs, XML prefixes, qualified element names, service paths, task and
 * state keywords, message keys and authentication type names. AbstractProcessor implements this
 * interface so it can use these names unqualified, and ConnectionInfo reads AUTH_TYPE_KERBEROS
 * from it. Qualified tag names join a prefix constant and a local name with a colon. They resolve
 * only when the XPath namespace map passed alongside them pairs each prefix with its matching
 * namespace URI.
 */
package com.ibm.rqm.adapter.library.data;

public interface AdapterConstants {
	
	/**
	 * Interface fields are implicitly public, static and final, so these modifiers change nothing.
	 * Every class that implements the interface sees each constant here in its own scope.
	 */
	static final String RQM_PREFIX = "rqm";
	static final String RQM_NAMESPACE = "http://schema.ibm.com/rqm/2007#executionresult";
	static final String ALM_NAMESPACE = "http://jazz.net/xmlns/alm/v0.1/";
	static final String ALM_QM_NAMESPACE = "http://jazz.net/xmlns/alm/qm/v0.1/";
	static final String ALM_QM_TESTSUITELOG_NAMESPACE = "http://jazz.net/xmlns/alm/qm/v0.1/tsl/v0.1/";
	/**
	 * Some namespace URIs end in a slash and others do not. Namespace matching compares URIs
	 * exactly, so each one must stay character for character as it appears in the XML being
	 * parsed.
	 */
	static final String ALM_QM_ADAPTER_NAMESPACE = "http://jazz.net/xmlns/alm/qm/qmadapter/v0.1";
	static final String ALM_QM_RESULT_NAMESPACE = "http://jazz.net/xmlns/alm/qm/v0.1/executionresult/v0.1";
	static final String ALM_QM_ADAPTER_TASK_NAMESPACE = "http://jazz.net/xmlns/alm/qm/qmadapter/task/v0.1";
	static final String ALM_QM_TESTSCRIPT_NAMESPACE = "http://jazz.net/xmlns/alm/qm/v0.1/testscript/v0.1/";
	static final String DC_NAMESPACE = "http://purl.org/dc/elements/1.1/";
	static final String XHTML_NAMESPACE = "http://www.w3.org/1999/xhtml";
	static final String ATOM_NAMESPACE = "http://www.w3.org/2005/Atom";
	static final String RDF_NAMESPACE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
	static final String RQM_VERSION_NAMESAPCE =  "http://jazz.net/xmlns/prod/jazz/rqm/qm/1.0/";
	/**
	 * Each service and resource path begins with a slash, so joining one to a base address that
	 * already ends in a slash produces a double slash.
	 */
	static final String INTEGRATIONSERVICE =  "/secure/service/com.ibm.rqm.integration.service.IIntegrationService";
	static final String ATTACHMENT_SERVICE = "/secure/service/com.ibm.rqm.planning.service.internal.rest.IAttachmentRestService";
	static final String RESOURCE = "/resources";
	static final String RESOURCE_TYPE = "/resource";
	static final String ADAPTER = "/adapter";
	static final String INSTRUCTIONS = "/instructions";
	static final String UUID = "/UUID";
	static final String PROJECTS = "/projects";
	static final String METADATA_UUID = "metadata=UUID";
	static final String CONTENT_LOCATION = "Content-Location";
	
	static final String ATOM_PREFIX = "atom"; 
	static final String ALM_QM_PREFIX = "qm";
	static final String ALM_QM_TSL_PREFIX = "qmtsl";
	static final String ALM_PREFIX = "alm";
	static final String ALM_QM_ADAPTER_PREFIX = "qmadapter";
	static final String ALM_QM_RESULT_PREFIX = "qmresult";
	static final String ALM_QM_ADAPTER_TASK_PREFIX = "qmtask";
	static final String ALM_QM_TESTSCRIPT_PREFIX = "qmtestscript";
	static final String DC_PREFIX = "dc";
	static final String XHTML_PREFIX = "xhtml";
	static final String RDF_PREFIX = "rdf";
	/**
	 * Compile-time concatenations: for example, ALM_QM_ADAPTER_PREFIX plus ":instruction" gives
	 * "qmadapter:instruction", the name processInstructions selects under the root element. Note
	 * that this plural tag differs from the singular ADAPTER_INSTRUCTION_TAG by one letter.
	 */
	static final String ADAPTER_INSTRUCTIONS_TAG =  ALM_QM_ADAPTER_PREFIX + ":instructions";
	static final String ADAPTER_TASKS_TAG = ALM_QM_ADAPTER_PREFIX + ":tasks";
	static final String RQM_VERSION_PREFIX = "rqmversion";
	static final String ADAPTER_INSTRUCTION_TAG =  ALM_QM_ADAPTER_PREFIX + ":instruction";
	/**
	 * isWorkAvailable reads this element and treats only the exact text true as work available;
	 * "True" or a padded value counts as no work.
	 */
	static final String ADAPTER_WORK_AVAILABLE_TAG = ALM_QM_ADAPTER_PREFIX + ":workavailable";	
	
	static final String MESSAGE_TAG = "message";	
	static final String QM_MESSAGE_TAG = ALM_QM_PREFIX + ":message";
	
	/**
	 * The task tags are built from ALM_QM_ADAPTER_TASK_PREFIX, but TASK_TYPE spells the same
	 * prefix as a literal, so renaming the prefix would leave TASK_TYPE unchanged.
	 */
	static final String TASK_TAG_UPDATE_URL =  ALM_QM_ADAPTER_TASK_PREFIX + ":updateURL";
	static final String TASK_TAG_RECORDING_URL =  ALM_QM_ADAPTER_TASK_PREFIX + ":recordingURL";
	
	static final String ROOT_TAG_ADAPTER =  ALM_QM_PREFIX + ":tooladapter";
	static final String ROOT_TAG_TASK =  ALM_QM_PREFIX + ":adaptertask";	
	/**
	 * ROOT_TAG_RESULT and ROOT_TAG_EXECUTIONRESULT both resolve to "qm:executionresult", so either
	 * name selects the same element.
	 */
	static final String ROOT_TAG_RESULT =  ALM_QM_PREFIX + ":executionresult";
	static final String ROOT_TAG_TESTCASE =  ALM_QM_PREFIX + ":testcase";
	static final String ROOT_TAG_SUITE_RESULT =  ALM_QM_PREFIX + ":testsuitelog";
	static final String ROOT_TAG_TESTSCRIPT =  ALM_QM_PREFIX + ":testscript";

	static final String ROOT_TAG_SUITEEXECUTIONRECORD = ALM_QM_PREFIX + ":suiteexecutionrecord";
	static final String ROOT_TAG_EXECUTIONRESULT = ALM_QM_PREFIX + ":executionresult";
	
	static final String TESTSUITELOG_TESTSUITEELEMENTS = ALM_QM_TSL_PREFIX + ":suiteelements";
	static final String TESTSUITELOG_TESTSUITEELEMENT = ALM_QM_TSL_PREFIX + ":suiteelement";
	static final String TESTSUITELOG_TESTCASE = ALM_QM_TSL_PREFIX + ":testcase";
	static final String TESTSUITELOG_TESTCASENAME = ALM_QM_TSL_PREFIX + ":testcasename";
	static final String TESTSUITELOG_TCER = ALM_QM_TSL_PREFIX + ":executionworkitem";
	
	static final String VARIABLES = ALM_QM_PREFIX + ":variables";
	static final String VARIABLE = ALM_QM_PREFIX + ":variable";
	static final String VARIABLE_NAME = ALM_QM_PREFIX + ":name";
	static final String VARIABLE_VALUE = ALM_QM_PREFIX + ":value";
	
	static final String AVAILABLE = "AVAILABLE";
	static final String AVAILABLE_BUSY = "BUSY";
	static final String DISCONNECTED = "DISCONNECTED";
	/**
	 * processTask compares the task text with String.equals, so matching is case-sensitive and a
	 * type other than these three is ignored without error.
	 */
	static final String EXECUTE = "EXECUTE";
	static final String IMPORT = "IMPORT";
	static final String RECORD = "RECORD";
	static final String INSTRUCTION_TYPE = "type";
	static final String INSTRUCTION_TASK_ID = "taskId";
	static final String ADAPTER_ID = "adapterId";
	/**
	 * The element that holds a task's type, read by processTask.
	 */
	static final String TASK_TYPE = "qmtask:type";	
	
	/**
	 * Each message key's value equals its constant name.
	 */
	static final String RQM_MSG_LOGIN_SUCCESS = "RQM_MSG_LOGIN_SUCCESS";
	static final String RQM_MSG_LOGIN_FAILED = "RQM_MSG_LOGIN_FAILED";
	static final String RQM_MSG_RECONNECT_SUCCESS = "RQM_MSG_RECONNECT_SUCCESS";
	static final String RQM_MSG_RECONNECT_FAILED = "RQM_MSG_RECONNECT_FAILED";
	static final String RQM_MSG_COMMUNICATION_ERROR = "RQM_MSG_COMMUNICATION_ERROR";
	static final String RQM_MSG_NOT_CONNECTED = "RQM_MSG_NOT_CONNECTED";
	static final String RQM_MSG_INTERRUPTED = "RQM_MSG_INTERRUPTED";
	
	static final int ALLOWED_MSG_LEN = 250;

	/**
	 * Markup fragments for building text by concatenation; BKSLASH_GT is a double quote followed
	 * by >, which closes an attribute value and then the start tag.
	 */
	static final String COLON = ":";
	static final String LT = "<";
	static final String LT_FWDSLASH = "</";
	static final String GT = ">";
	static final String BKSLASH_GT = "\">";
	static final String QUOTE = "\"";
	static final String QUOTE_COMMA = "\",";
	static final String L_BRACE = "{";
	static final String DETAILS = "details";
	static final String DIV = "div";
	static final String HREF = "href";
	static final String QUERY_SEPERATOR = "?";
		
	public final static String RESULT_ATTACHMENT_FILE_PROPERTY = "com.ibm.rqm.adapter.resultAttachmentsFile";

	/**
	 * The max-size key is the attachments-file key with ".maxfilesize" appended.
	 */
	public final static String RESULT_ATTACHMENT_FILE_PROPERTY_MAXSIZE = "com.ibm.rqm.adapter.resultAttachmentsFile.maxfilesize";

	public final static String  RESULT_SCREENSHOT_NAMESPACE ="http://jazz.net/xmlns/alm/rqm/common/resultScreenShot";
	
	/**
	 * ConnectionInfo stores whatever authentication type string it is given. Only its
	 * three-argument constructor guarantees that the value is one of these names.
	 */
	public final static String AUTH_TYPE_KERBEROS = "KERBEROS";
	public final static String AUTH_TYPE_SMARTCARD = "SMARTCARD";
	public final static String AUTH_TYPE_SSLCERT = "SSLCERT";
	public final static String AUTH_TYPE_CERTANDFORM = "CERTANDFORM";
	
}
