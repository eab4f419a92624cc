package com.ibm.rqm.adapter.library.data;

import com.ibm.rqm.integration.client.clientlib.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.xml.namespace.QName;

import org.apache.abdera.Abdera;
import org.apache.abdera.model.Element;
import org.apache.abdera.xpath.XPath;

/**
 * The HTTP client of the server's adapter protocol: form login with a session cookie (one cookie
 * store per requester), the project areas, the adapter's registration, heartbeat and poll, tasks,
 * results and attachments. XML is written as text and read with Abdera.
 *
 * Nothing here is synchronized on the requester itself: executions hold its lock while they run,
 * and polling must go on meanwhile.
 */
public class NewRequester implements AdapterConstants {

	/**
	 * The server sets this header to say why a request was not authenticated; its values follow.
	 */
	private static final String AUTH_HEADER = "X-com-ibm-team-repository-web-auth-msg"; //$NON-NLS-1$
	private static final String AUTH_REQUIRED = "authrequired"; //$NON-NLS-1$
	private static final String AUTH_FAILED = "authfailed"; //$NON-NLS-1$
	private static final String CONTENT_TYPE_XML = "application/xml"; //$NON-NLS-1$
	private static final String STATE_PREFIX = "com.ibm.rqm.execution.common.state."; //$NON-NLS-1$
	/**
	 * Used both to read the result URL from a task and to write it back.
	 */
	private static final String TASK_RESULT_URL = ALM_QM_ADAPTER_TASK_PREFIX + ":resultURL"; //$NON-NLS-1$

	private final ServerInformation server;

	private final AdapterInformation adapter;

	/** The repository address without a trailing slash. */
	private final String base;

	private final HttpClient client;

	private final Abdera abdera = new Abdera();

	private final XPath xpath = abdera.getXPath();

	/**
	 * Insertion order is kept so every document declares its namespaces in the same order.
	 */
	private final Map<String, String> namespaces = new LinkedHashMap<String, String>();

	private final boolean initialLoginSuccessful;

	/**
	 * Logs in once; whether that worked is kept for wasInitialLoginSuccessful and a failure is
	 * only logged.
	 */
	public NewRequester(ServerInformation server, AdapterInformation adapter) {
		this.server = server;
		this.adapter = adapter;
		String address = server.getAddress();
		this.base = address.endsWith("/") ? address.substring(0, address.length() - 1) : address; //$NON-NLS-1$
		// HTTP/1.1 is fixed. The cookie manager holds the form login's session cookie, accepting
		// cookies from any host. Each requester has its own store, so sessions are not shared.
		this.client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
				.cookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL)).build();
		namespaces.put(ALM_QM_PREFIX, ALM_QM_NAMESPACE);
		namespaces.put(ALM_QM_ADAPTER_PREFIX, ALM_QM_ADAPTER_NAMESPACE);
		namespaces.put(ALM_QM_ADAPTER_TASK_PREFIX, ALM_QM_ADAPTER_TASK_NAMESPACE);
		namespaces.put(DC_PREFIX, DC_NAMESPACE);
		namespaces.put(ATOM_PREFIX, ATOM_NAMESPACE);
		namespaces.put(RDF_PREFIX, RDF_NAMESPACE);
		// Runs last because login needs server, base and client set. A failed login is only
		// recorded, not thrown.
		this.initialLoginSuccessful = login();
	}

	public boolean wasInitialLoginSuccessful() {
		return initialLoginSuccessful;
	}

	public XPath getXpath() {
		return xpath;
	}

	public Map<String, String> getNamespaces() {
		return namespaces;
	}

	/**
	 * The alias of the project area whose name or alias is the given one, else null.
	 */
	public String getProjectAreaAlias(String projectArea) {
		// Each entry is matched by alias or by name. The first match in feed order wins, and its
		// alias is returned.
		for (Map.Entry<String, String> area : getAllProjectAreas().entrySet()) {
			if (area.getKey().equals(projectArea) || area.getValue().equals(projectArea)) {
				return area.getKey();
			}
		}
		return null;
	}

	/**
	 * Alias to name of every project area; empty when there are none or they can't be read.
	 */
	public Map<String, String> getAllProjectAreas() {
		Map<String, String> areas = new LinkedHashMap<String, String>();
		try {
			Element feed = getResponse(base + INTEGRATIONSERVICE + PROJECTS);
			for (Object entry : xpath.selectNodes(ATOM_PREFIX + ":entry", feed, namespaces)) { //$NON-NLS-1$
				String id = getValue(ATOM_PREFIX + ":id", (Element) entry); //$NON-NLS-1$
				// The alias is the id's last path segment: an id ending "/resources/demo" gives
				// "demo". An id with no slash is taken whole. A repeated alias keeps its first
				// position but takes the later title.
				areas.put(id.substring(id.lastIndexOf('/') + 1), getValue(ATOM_PREFIX + ":title", (Element) entry)); //$NON-NLS-1$
			}
		} catch (AdapterException e) {
			Logger.Log.error("Could not read the project areas: " + e.getMessage()); //$NON-NLS-1$
		}
		return areas;
	}

	/**
	 * 0 when all is well; 1 when the address is not the server's public one (and non-public
	 * addresses are not allowed); 2 when the project area alias is unknown; 3 when the address or
	 * the alias is empty.
	 */
	public int getServerInfoStatus() {
		String alias = server.getProjectAreaAlias();
		// The constructor already read the address, so base is never null here.
		if (base.isEmpty() || alias == null || alias.isEmpty()) {
			return 3;
		}
		if (!server.isUseNonPublicURI() && !(base + "/rootservices").equals(getPublicRootServices())) { //$NON-NLS-1$
			return 1;
		}
		// The project areas are fetched anew. An unreadable list gives 2 rather than an exception.
		if (!getAllProjectAreas().containsKey(alias)) {
			return 2;
		}
		return 0;
	}

	private String getPublicRootServices() {
		try {
			return getResponse(base + "/rootservices").getAttributeValue(new QName(RDF_NAMESPACE, "about")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (AdapterException e) {
			Logger.Log.error("Could not read the server's public address: " + e.getMessage()); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * The server's time in milliseconds of the adapter's last poll; 0 when there is none.
	 */
	public long getLastHeartBeat() {
		try {
			Element registration = getRegistration();
			// A registration without a heartbeat element gives 0, the same as no registration.
			String heartbeat = registration == null ? null : getValue(ALM_QM_ADAPTER_PREFIX + ":heartbeat", registration); //$NON-NLS-1$
			// Surrounding whitespace is trimmed. Any other text that is not a number is logged and
			// gives 0.
			return heartbeat == null ? 0 : Long.parseLong(heartbeat.trim());
		} catch (AdapterException | NumberFormatException e) {
			Logger.Log.error("Could not read the adapter's heartbeat: " + e.getMessage()); //$NON-NLS-1$
			return 0;
		}
	}

	public boolean isAdapterRegistered() throws AdapterException {
		return getRegistration() != null;
	}

	/**
	 * The adapter's registration as the server holds it, null when it is not registered (404).
	 */
	private Element getRegistration() throws AdapterException {
		// This goes through call, so an ended session is renewed first. Only 404 means
		// unregistered; other errors throw FAILED_RETRIEVING_ADAPTER_INFO.
		HttpResponse<byte[]> response = call("GET", adapterUrl(), null, null); //$NON-NLS-1$
		if (response.statusCode() == 404) {
			return null;
		}
		return parse(checked(response, AdapterException.FAILED_RETRIEVING_ADAPTER_INFO));
	}

	public void register() throws AdapterException {
		// Elements go in this order: identifier, title, description, type, polling interval, then
		// one capability per array entry. A null description is sent as an empty element.
		StringBuilder content = new StringBuilder()
				.append(element(DC_PREFIX + ":identifier", adapter.getId())) //$NON-NLS-1$
				.append(element(DC_PREFIX + ":title", adapter.getName())) //$NON-NLS-1$
				.append(element(DC_PREFIX + ":description", adapter.getDescription())) //$NON-NLS-1$
				.append(element(ALM_QM_ADAPTER_PREFIX + ":type", adapter.getType())) //$NON-NLS-1$
				.append(element(ALM_QM_ADAPTER_PREFIX + ":pollingInterval", String.valueOf(adapter.getPollingInterval()))); //$NON-NLS-1$
		for (String capability : adapter.getCapabilities()) {
			content.append(element(ALM_QM_ADAPTER_PREFIX + ":capability", capability)); //$NON-NLS-1$
		}
		// Registering again sends the same PUT with the current settings.
		checked(callXml("PUT", adapterUrl(), document(ROOT_TAG_ADAPTER, content)), //$NON-NLS-1$
				AdapterException.FAILED_REGISTRATION);
	}

	/**
	 * The poll, which is also the heartbeat: the adapter's untaken tasks and whether work is
	 * available.
	 */
	public Element getAdapterTasks() throws AdapterException {
		return get(adapterUrl() + "/tasks", AdapterException.FAILED_POLLING); //$NON-NLS-1$
	}

	/**
	 * The pending instructions; the server hands each out once.
	 */
	public Element getAdapterInstructions() throws AdapterException {
		return get(adapterUrl() + INSTRUCTIONS, AdapterException.FAILED_POLLING);
	}

	/**
	 * Claims a task; fails when the server answers that it is taken already (409).
	 */
	public void takeAdapterTask(String taskUrl) throws AdapterException {
		// Only the taken flag is sent in the task document.
		checked(callXml("PUT", taskUrl, //$NON-NLS-1$
				document(ROOT_TAG_TASK, element(ALM_QM_ADAPTER_TASK_PREFIX + ":taken", "true"))), //$NON-NLS-1$ //$NON-NLS-2$
				AdapterException.FAILED_POLLING);
	}

	/**
	 * The root element of the document at the URL.
	 */
	public Element getResponse(String url) throws AdapterException {
		return get(url, AdapterException.FAILED_HTTP_CLIENT);
	}

	public boolean getSingleScriptExecutionMode(Element task) {
		// Only the exact text "true" counts. "TRUE", " true" or a missing element give false.
		return "true".equals(getValue(ALM_QM_ADAPTER_TASK_PREFIX + ":singleScriptExecution", task)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The text of the element the path selects under the given one, null when there is none.
	 */
	public String getValue(String path, Element element) {
		// No match, or a match that is not an element, gives null.
		Object node = xpath.selectSingleNode(path, element, namespaces);
		return node instanceof Element ? ((Element) node).getText() : null;
	}

	/**
	 * The task's execution variables, name to value.
	 */
	public Properties getExecutionVariables(Element task) {
		Properties variables = new Properties();
		// Variables without a name are skipped, and a missing value becomes the empty string. A
		// repeated name keeps its last value.
		for (Object node : xpath.selectNodes(VARIABLES + "/" + VARIABLE, task, namespaces)) { //$NON-NLS-1$
			String name = getValue(VARIABLE_NAME, (Element) node);
			String value = getValue(VARIABLE_VALUE, (Element) node);
			if (name != null) {
				variables.setProperty(name, value == null ? "" : value); //$NON-NLS-1$
			}
		}
		return variables;
	}

	/**
	 * Writes a result. The target is resultUrl, else the task's result URL; with neither a new
	 * result is created and its URL is set on the task. The result's attachments are uploaded
	 * first and their URLs recorded on it.
	 */
	public void createResult(String resultUrl, Element task, ILogResult result) throws AdapterException {
		// An explicit resultUrl wins over the one on the task.
		String target = resultUrl != null ? resultUrl : getValue(TASK_RESULT_URL, task);
		// Uploads must come before resultContent, which writes the ids they add.
		if (result != null) {
			for (ILogResult.Attachment attachment : result.getAttachments()) {
				result.addAttachmentId(upload(attachment));
			}
		}
		String content = document(ROOT_TAG_RESULT, resultContent(result));
		if (target == null) {
			// Without a target, the result is created by POST under the project and its
			// Content-Location becomes the target.
			target = location(checked(callXml("POST", projectUrl() + "/executionresult", content), //$NON-NLS-1$ //$NON-NLS-2$
					AdapterException.FAILED_RESOURCE_UPLOAD));
			// The link goes to the task's update URL, so later results for the task update the
			// same result.
			checked(callXml("PUT", getValue(TASK_TAG_UPDATE_URL, task), //$NON-NLS-1$
					document(ROOT_TAG_TASK, element(TASK_RESULT_URL, target))), AdapterException.FAILED_RESOURCE_UPLOAD);
		} else {
			checked(callXml("PUT", target, content), AdapterException.FAILED_RESOURCE_UPLOAD); //$NON-NLS-1$
		}
	}

	/**
	 * Nothing here records a script, so there is no cached recording to reset.
	 */
	public void internal_resetCachedRecordedScript() {
	}

	public void logProgress(String taskUrl, int progress, int statusCode, String message, String resultUrl,
			CustomProperty[] properties) throws AdapterException {
		logProgress(taskUrl, progress, statusCode, message, resultUrl, properties, null);
	}

	/**
	 * Reports a task's progress; message, result URL, properties and details are sent where given.
	 */
	public void logProgress(String taskUrl, int progress, int statusCode, String message, String resultUrl,
			CustomProperty[] properties, String details) throws AdapterException {
		// Progress and status code are always sent; the optional elements follow in this order.
		StringBuilder content = new StringBuilder()
				.append(element(ALM_QM_ADAPTER_TASK_PREFIX + ":progress", String.valueOf(progress))) //$NON-NLS-1$
				.append(element(ALM_QM_ADAPTER_TASK_PREFIX + ":statusCode", String.valueOf(statusCode))); //$NON-NLS-1$
		if (message != null) {
			content.append(element(QM_MESSAGE_TAG, message));
		}
		if (resultUrl != null) {
			content.append(element(TASK_RESULT_URL, resultUrl));
		}
		if (details != null) {
			content.append(element(ALM_QM_ADAPTER_TASK_PREFIX + COLON + DETAILS, details));
		}
		if (properties != null) {
			for (CustomProperty property : properties) {
				// The name goes into an attribute and the value into the text. A null value is
				// sent empty.
				content.append("<qmtask:property name=\"").append(Util.escapeXML(property.getPropertyName())).append(BKSLASH_GT) //$NON-NLS-1$
						.append(escape(property.getPropertyValue())).append("</qmtask:property>"); //$NON-NLS-1$
			}
		}
		checked(callXml("PUT", taskUrl, document(ROOT_TAG_TASK, content)), //$NON-NLS-1$
				AdapterException.FAILED_RESOURCE_UPLOAD);
	}

	private String resultContent(ILogResult result) {
		// A null result or status is written as in progress. A status is lowercased with
		// Locale.ROOT, so the default locale can't change the letters: PASSED gives
		// "com.ibm.rqm.execution.common.state.passed".
		ResultStateEnum status = result == null ? null : result.getStatus();
		StringBuilder content = new StringBuilder(element(ALM_QM_PREFIX + ":state", //$NON-NLS-1$
				STATE_PREFIX + (status == null ? "inprogress" : status.name().toLowerCase(Locale.ROOT)))); //$NON-NLS-1$
		// A null result sends only the state: no notes, variables or attachments.
		if (result == null) {
			return content.toString();
		}
		if (result.getNotes() != null) {
			content.append(element(ALM_QM_PREFIX + ":notes", result.getNotes())); //$NON-NLS-1$
		}
		Properties variables = result.getExecutionVariables();
		// An empty Properties still writes an empty variables element; null writes none.
		if (variables != null) {
			content.append(LT).append(VARIABLES).append(GT);
			// Only entries whose key and value are both strings are written, in no set order.
			for (String name : variables.stringPropertyNames()) {
				content.append(LT).append(VARIABLE).append(GT).append(element(VARIABLE_NAME, name))
						.append(element(VARIABLE_VALUE, variables.getProperty(name))).append(LT_FWDSLASH).append(VARIABLE).append(GT);
			}
			content.append(LT_FWDSLASH).append(VARIABLES).append(GT);
		}
		for (String id : result.getAttachmentIds()) {
			content.append("<qm:attachment href=\"").append(Util.escapeXML(id)).append("\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return content.toString();
	}

	private String upload(ILogResult.Attachment attachment) throws AdapterException {
		byte[] bytes;
		try {
			// The whole file is read into memory. A read failure is reported as an upload failure.
			bytes = Files.readAllBytes(attachment.file.toPath());
		} catch (IOException e) {
			throw new AdapterException(AdapterException.FAILED_RESOURCE_UPLOAD, "Cannot read attachment " + attachment.file, e); //$NON-NLS-1$
		}
		// The file name is form-encoded: "my log.txt" becomes "my+log.txt". The attachment service
		// hangs off base, not projectUrl.
		String url = base + ATTACHMENT_SERVICE + "/" + server.getProjectAreaAlias() + QUERY_SEPERATOR + "name=" //$NON-NLS-1$ //$NON-NLS-2$
				+ URLEncoder.encode(attachment.file.getName(), StandardCharsets.UTF_8);
		// A null content type sends no Content-Type header. The upload's Content-Location becomes
		// the attachment id.
		return location(checked(call("POST", url, attachment.contentType, bytes), AdapterException.FAILED_RESOURCE_UPLOAD)); //$NON-NLS-1$
	}

	/**
	 * Form login, then a look at the identity to see that the session holds.
	 */
	private boolean login() {
		try {
			// Login and password must be set. URLEncoder rejects null, and only AdapterException
			// is caught here.
			String form = "j_username=" + URLEncoder.encode(server.getLogin(), StandardCharsets.UTF_8) //$NON-NLS-1$
					+ "&j_password=" + URLEncoder.encode(server.getPassword(), StandardCharsets.UTF_8); //$NON-NLS-1$
			// This uses send, not call: a 401 here must not start another login, which would
			// recurse.
			HttpResponse<byte[]> response = send("POST", base + "/j_security_check", //$NON-NLS-1$ //$NON-NLS-2$
					"application/x-www-form-urlencoded", form.getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
			// Only an explicit authfailed stops here. Any other answer is confirmed by reading the
			// identity.
			if (!AUTH_FAILED.equals(authMessage(response))) {
				response = send("GET", base + "/authenticated/identity", null, null); //$NON-NLS-1$ //$NON-NLS-2$
				// The session holds only when the identity answers 200 with no auth header.
				if (response.statusCode() == 200 && authMessage(response) == null) {
					Logger.Log.info("Logged in at " + base); //$NON-NLS-1$
					return true;
				}
			}
			Logger.Log.error("Login failed for user '" + server.getLogin() + "' at " + base); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (AdapterException e) {
			Logger.Log.error("Login failed: " + e.getMessage()); //$NON-NLS-1$
		}
		return false;
	}

	private HttpResponse<byte[]> callXml(String method, String url, String document) throws AdapterException {
		return call(method, url, CONTENT_TYPE_XML, document.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Sends a request; when the session has ended it logs in once more and repeats the request
	 * once.
	 */
	private HttpResponse<byte[]> call(String method, String url, String contentType, byte[] body) throws AdapterException {
		HttpResponse<byte[]> response = send(method, url, contentType, body);
		// Only a 401 carrying authrequired counts as an ended session. Other 401s are returned for
		// checked to report.
		if (response.statusCode() == 401 && AUTH_REQUIRED.equals(authMessage(response))) {
			// The retry happens at most once. If the repeat gets 401 again, that response is
			// returned unchanged.
			if (!login()) {
				throw new AdapterException(AdapterException.FAILED_LOGIN, "Login again failed at " + base); //$NON-NLS-1$
			}
			Logger.Log.info("Session ended; logged in again at " + base); //$NON-NLS-1$
			response = send(method, url, contentType, body);
		}
		return response;
	}

	private HttpResponse<byte[]> send(String method, String url, String contentType, byte[] body) throws AdapterException {
		try {
			// URI.create throws IllegalArgumentException on a malformed URL, which is caught below
			// with the I/O failures.
			HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
					.method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofByteArray(body));
			if (contentType != null) {
				request.header("Content-Type", contentType); //$NON-NLS-1$
			}
			return client.send(request.build(), BodyHandlers.ofByteArray());
		} catch (IOException | InterruptedException | IllegalArgumentException e) {
			throw new AdapterException(AdapterException.FAILED_HTTP_CLIENT,
					String.format("%s %s failed: %s", method, url, e), e); //$NON-NLS-1$
		}
	}

	private Element get(String url, long code) throws AdapterException {
		return parse(checked(call("GET", url, null, null), code)); //$NON-NLS-1$
	}

	private HttpResponse<byte[]> checked(HttpResponse<byte[]> response, long code) throws AdapterException {
		if (response.statusCode() >= 300) {
			throw new AdapterException(code, String.format("%s %s answered %d", response.request().method(), //$NON-NLS-1$
					response.uri(), response.statusCode()));
		}
		return response;
	}

	private String location(HttpResponse<byte[]> response) throws AdapterException {
		// A missing Content-Location fails as an upload error, whatever the caller was doing.
		return response.headers().firstValue(CONTENT_LOCATION).orElseThrow(() -> new AdapterException(
				AdapterException.FAILED_RESOURCE_UPLOAD, response.uri() + " answered no " + CONTENT_LOCATION)); //$NON-NLS-1$
	}

	private Element parse(HttpResponse<byte[]> response) throws AdapterException {
		try {
			// complete() parses the whole document now, so malformed answers fail here as
			// FAILED_HTTP_CLIENT and not on later reads.
			return abdera.getParser().<Element>parse(new ByteArrayInputStream(response.body())).getRoot().complete();
		} catch (RuntimeException e) {
			throw new AdapterException(AdapterException.FAILED_HTTP_CLIENT, "Cannot read the answer of " + response.uri(), e); //$NON-NLS-1$
		}
	}

	private static String authMessage(HttpResponse<byte[]> response) {
		return response.headers().firstValue(AUTH_HEADER).orElse(null);
	}

	private String projectUrl() {
		// The project area alias is appended unencoded.
		return base + INTEGRATIONSERVICE + RESOURCE + "/" + server.getProjectAreaAlias(); //$NON-NLS-1$
	}

	private String adapterUrl() {
		// The adapter id is appended unencoded, as AdapterInformation expects.
		return projectUrl() + ADAPTER + "/" + adapter.getId(); //$NON-NLS-1$
	}

	private String document(String root, CharSequence content) {
		// Every document declares all six namespaces on its root, whether it uses them or not.
		StringBuilder document = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(LT).append(root); //$NON-NLS-1$
		for (Map.Entry<String, String> namespace : namespaces.entrySet()) {
			document.append(" xmlns:").append(namespace.getKey()).append("=\"").append(namespace.getValue()).append(QUOTE); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return document.append(GT).append(content).append(LT_FWDSLASH).append(root).append(GT).toString();
	}

	private static String element(String tag, String text) {
		// The text is escaped and null text gives an empty element. The tag is written as given.
		return LT + tag + GT + escape(text) + LT_FWDSLASH + tag + GT;
	}

	private static String escape(String text) {
		return text == null ? "" : Util.escapeXML(text); //$NON-NLS-1$
	}
}
