/*
 * STAND-IN for the test-management server, which can't be had here. It serves the adapter
 * protocol of this project to the adapter, under whatever one-segment context the adapter's -url
 * names (e.g. http://localhost:9080/qm):
 *   form login with a session cookie (j_security_check, authenticated/identity; everything under
 *   secure/ needs the session), rootservices with the public address, the project areas feed,
 *   adapter registration, heartbeat and poll (tasks, instructions), tasks, execution results and
 *   attachments; and two controls of its own: POST stub/task and POST stub/cancel queue a task or
 *   a CANCEL instruction for a registered adapter.
 * Everything is kept in memory and every stored thing is readable with GET at its URL. It prints
 * one line per request it answers.
 *
 * Run with the JDK alone:
 *   java stubs/rqm-server/RqmServer.java --port 9080 --user alice --password secret \
 *       --project "demo=Demo Project" [--project alias=name ...] [--public-address URL]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RqmServer {
    static final String QM = "http://jazz.net/xmlns/alm/qm/v0.1/";
    static final String QMADAPTER = "http://jazz.net/xmlns/alm/qm/qmadapter/v0.1";
    static final String QMTASK = "http://jazz.net/xmlns/alm/qm/qmadapter/task/v0.1";
    static final String DC = "http://purl.org/dc/elements/1.1/";
    static final String ATOM = "http://www.w3.org/2005/Atom";
    static final String RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
    static final String SERVICE = "/secure/service/com.ibm.rqm.integration.service.IIntegrationService";
    static final String ATTACHMENTS = "/secure/service/com.ibm.rqm.planning.service.internal.rest.IAttachmentRestService";
    static final String AUTH_HEADER = "X-com-ibm-team-repository-web-auth-msg";
    static final String COOKIE = "JSESSIONID";

    /** A registered adapter: its registration document, last poll and pending instructions. */
    static class Adapter {
        final String alias;
        final String id;
        Document registration;
        long heartbeat;
        final Queue<String> cancels = new ArrayDeque<>();

        Adapter(String alias, String id) {
            this.alias = alias;
            this.id = id;
        }
    }

    static class Stored {
        final String contentType;
        final byte[] body;

        Stored(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    static class Reply extends Exception {
        final int status;

        Reply(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final String user;
    private final String password;
    private final String publicAddress;
    private final Map<String, String> projects;
    private final Set<String> sessions = new HashSet<>();
    private final Map<String, Adapter> adapters = new LinkedHashMap<>();
    private final Map<String, Document> tasks = new LinkedHashMap<>();
    private final Map<String, Adapter> taskOwners = new HashMap<>();
    private final Map<String, Stored> stored = new HashMap<>();
    private int counter;
    /** What the request being answered changed, added to its line. */
    private String note;

    RqmServer(String user, String password, String publicAddress, Map<String, String> projects) {
        this.user = user;
        this.password = password;
        this.publicAddress = publicAddress;
        this.projects = projects;
    }

    public static void main(String[] args) throws IOException {
        int port = 9080;
        String user = null;
        String password = null;
        String publicAddress = null;
        Map<String, String> projects = new LinkedHashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--user": user = args[i + 1]; break;
                case "--password": password = args[i + 1]; break;
                case "--public-address": publicAddress = args[i + 1]; break;
                case "--project":
                    String[] area = args[i + 1].split("=", 2);
                    projects.put(area[0], area.length > 1 ? area[1] : area[0]);
                    break;
                default: usage("unknown setting " + args[i]);
            }
        }
        if (user == null || password == null || projects.isEmpty() || args.length % 2 != 0) {
            usage("--user, --password and at least one --project are needed");
        }
        if (publicAddress == null) {
            publicAddress = "http://localhost:" + port + "/qm";
        }
        RqmServer server = new RqmServer(user, password, publicAddress, projects);
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", server::handle);
        http.start();
        System.out.printf("RqmServer listening on localhost:%d, public address %s, project areas %s%n",
                port, publicAddress, projects);
    }

    static void usage(String problem) {
        System.err.println("RqmServer: " + problem);
        System.err.println("usage: java RqmServer.java --port N --user U --password P --project alias=name"
                + " [--project alias=name ...] [--public-address URL]");
        System.exit(2);
    }

    /** Requests are answered one at a time, on the server's single dispatcher thread. */
    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        int slash = path.indexOf('/', 1);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + (slash < 0 ? path : path.substring(0, slash));
        String rest = slash < 0 ? "" : path.substring(slash);
        String method = exchange.getRequestMethod();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status;
        note = "";
        try {
            status = route(exchange, method, base, rest, body);
        } catch (Reply reply) {
            status = reply.status;
            send(exchange, status, "text/plain", reply.getMessage());
        } catch (Exception e) {
            status = 500;
            send(exchange, status, "text/plain", String.valueOf(e));
        }
        System.out.printf("%s %s -> %d%s%n", method, exchange.getRequestURI(), status, note);
    }

    int route(HttpExchange exchange, String method, String base, String rest, byte[] body) throws Exception {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (rest.equals("/j_security_check") && method.equals("POST")) {
            Map<String, String> form = query(new String(body, StandardCharsets.UTF_8));
            if (!user.equals(form.get("j_username")) || !password.equals(form.get("j_password"))) {
                exchange.getResponseHeaders().set(AUTH_HEADER, "authfailed");
                return send(exchange, 401, "text/plain", "login failed");
            }
            String session = UUID.randomUUID().toString();
            sessions.add(session);
            exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
            return send(exchange, 200, "text/plain", "");
        }
        boolean loggedIn = sessions.contains(session(exchange));
        if (rest.equals("/authenticated/identity") || rest.startsWith("/secure/")) {
            if (!loggedIn) {
                exchange.getResponseHeaders().set(AUTH_HEADER, "authrequired");
                return send(exchange, 401, "text/plain", "authentication required");
            }
            if (rest.equals("/authenticated/identity")) {
                return send(exchange, 200, "text/plain", user);
            }
        }
        if (method.equals("GET") && stored.containsKey(rest)) {
            Stored thing = stored.get(rest);
            return send(exchange, 200, thing.contentType, thing.body);
        }
        if (rest.equals("/rootservices")) {
            return sendXml(exchange, 200, "<rdf:Description xmlns:rdf=\"" + RDF + "\" rdf:about=\""
                    + escape(publicAddress + "/rootservices") + "\"/>");
        }
        if (rest.equals("/stub/task") && method.equals("POST")) {
            return send(exchange, 201, "text/plain", queueTask(base, query));
        }
        if (rest.equals("/stub/cancel") && method.equals("POST")) {
            adapterById(query.get("adapter")).cancels.add(required(query, "task"));
            return send(exchange, 200, "text/plain", "CANCEL queued for task " + query.get("task"));
        }
        if (rest.equals(SERVICE + "/projects") && method.equals("GET")) {
            StringBuilder feed = new StringBuilder("<feed xmlns=\"" + ATOM + "\"><title>Project Areas</title>");
            projects.forEach((alias, name) -> feed.append("<entry><id>").append(escape(base + SERVICE + "/resources/" + alias))
                    .append("</id><title>").append(escape(name)).append("</title></entry>"));
            return sendXml(exchange, 200, feed.append("</feed>").toString());
        }
        if (rest.startsWith(SERVICE + "/resources/")) {
            String[] parts = rest.substring((SERVICE + "/resources/").length()).split("/");
            if (!projects.containsKey(parts[0])) {
                throw new Reply(404, "no project area with alias " + parts[0]);
            }
            return project(exchange, method, base, rest, parts, body);
        }
        if (rest.startsWith(ATTACHMENTS + "/")) {
            String[] parts = rest.substring((ATTACHMENTS + "/").length()).split("/");
            if (parts.length == 1 && method.equals("POST") && projects.containsKey(parts[0])) {
                String url = base + rest + "/" + (++counter);
                stored.put(rest + "/" + counter, new Stored(exchange.getRequestHeaders().getFirst("Content-Type"), body));
                note = String.format(": attachment %s stored, %d bytes, at %s", query.get("name"), body.length, url);
                exchange.getResponseHeaders().set("Content-Location", url);
                return send(exchange, 201, "text/plain", url);
            }
        }
        throw new Reply(404, "nothing at " + rest);
    }

    /** Everything under a project area: parts[0] is its alias. */
    int project(HttpExchange exchange, String method, String base, String rest, String[] parts, byte[] body) throws Exception {
        String kind = parts.length > 1 ? parts[1] : "";
        if (kind.equals("adapter") && parts.length >= 3) {
            String id = URLDecoder.decode(parts[2], StandardCharsets.UTF_8);
            Adapter adapter = adapters.get(parts[0] + "/" + id);
            if (parts.length == 3 && method.equals("PUT")) {
                if (adapter == null) {
                    adapter = new Adapter(parts[0], id);
                    adapters.put(parts[0] + "/" + id, adapter);
                }
                adapter.registration = parse(body);
                note = String.format(": adapter %s registered in %s", id, parts[0]);
                return send(exchange, 200, "text/plain", "");
            }
            if (adapter == null) {
                throw new Reply(404, "adapter " + id + " is not registered");
            }
            if (parts.length == 3 && method.equals("GET")) {
                Document copy = (Document) adapter.registration.cloneNode(true);
                if (adapter.heartbeat > 0) {
                    add(copy.getDocumentElement(), QMADAPTER, "qmadapter:heartbeat", String.valueOf(adapter.heartbeat));
                }
                return sendXml(exchange, 200, serialize(copy));
            }
            if (parts.length == 4 && parts[3].equals("tasks") && method.equals("GET")) {
                adapter.heartbeat = System.currentTimeMillis();
                StringBuilder hrefs = new StringBuilder();
                for (Map.Entry<String, Document> task : tasks.entrySet()) {
                    if (taskOwners.get(task.getKey()) == adapter && !"true".equals(child(task.getValue(), QMTASK, "taken"))) {
                        hrefs.append("<qmadapter:task href=\"").append(escape(base + task.getKey())).append("\"/>");
                    }
                }
                return sendXml(exchange, 200, "<qmadapter:tasks xmlns:qmadapter=\"" + QMADAPTER + "\"><qmadapter:workavailable>"
                        + (hrefs.length() > 0) + "</qmadapter:workavailable>" + hrefs + "</qmadapter:tasks>");
            }
            if (parts.length == 4 && parts[3].equals("instructions") && method.equals("GET")) {
                StringBuilder instructions = new StringBuilder("<qmadapter:instructions xmlns:qmadapter=\"" + QMADAPTER + "\">");
                while (!adapter.cancels.isEmpty()) {
                    instructions.append("<qmadapter:instruction type=\"CANCEL\" taskId=\"")
                            .append(escape(adapter.cancels.remove())).append("\"/>");
                }
                return sendXml(exchange, 200, instructions.append("</qmadapter:instructions>").toString());
            }
        }
        if (kind.equals("adaptertask") && parts.length == 3 && tasks.containsKey(rest)) {
            Document task = tasks.get(rest);
            if (method.equals("PUT")) {
                updateTask(task, parse(body), parts[2]);
                return send(exchange, 200, "text/plain", "");
            }
            if (method.equals("GET")) {
                return sendXml(exchange, 200, serialize(task));
            }
        }
        if (kind.equals("executionresult") && parts.length == 2 && method.equals("POST")) {
            parse(body);
            String url = base + rest + "/" + (++counter);
            stored.put(rest + "/" + counter, new Stored("application/xml", body));
            note = String.format(": result %s created", url);
            exchange.getResponseHeaders().set("Content-Location", url);
            return send(exchange, 201, "text/plain", url);
        }
        if (kind.equals("executionresult") && parts.length == 3 && method.equals("PUT") && stored.containsKey(rest)) {
            note = String.format(": result %s is %s", rest, child(parse(body), QM, "state"));
            stored.put(rest, new Stored("application/xml", body));
            return send(exchange, 200, "text/plain", "");
        }
        throw new Reply(404, "nothing at " + rest);
    }

    String queueTask(String base, Map<String, String> query) throws Exception {
        Adapter adapter = adapterById(query.get("adapter"));
        String id = String.valueOf(++counter);
        String path = SERVICE + "/resources/" + adapter.alias + "/adaptertask/" + id;
        Document task = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = task.createElementNS(QM, "qm:adaptertask");
        task.appendChild(root);
        add(root, DC, "dc:identifier", id);
        add(root, QMTASK, "qmtask:type", query.getOrDefault("type", "EXECUTE"));
        if (query.containsKey("command")) {
            add(root, QMTASK, "qmtask:command", query.get("command"));
        }
        if (query.containsKey("arguments")) {
            add(root, QMTASK, "qmtask:arguments", query.get("arguments"));
        }
        Element variables = add(root, QM, "qm:variables", null);
        query.forEach((name, value) -> {
            if (name.startsWith("var.")) {
                Element variable = add(variables, QM, "qm:variable", null);
                add(variable, QM, "qm:name", name.substring(4));
                add(variable, QM, "qm:value", value);
            }
        });
        add(root, QMTASK, "qmtask:updateURL", base + path);
        add(root, QMTASK, "qmtask:taken", "false");
        if ("true".equals(query.get("single"))) {
            add(root, QMTASK, "qmtask:singleScriptExecution", "true");
        }
        tasks.put(path, task);
        taskOwners.put(path, adapter);
        note = String.format(": task %s (%s) queued for adapter %s", id, child(task, QMTASK, "type"), adapter.id);
        return base + path;
    }

    /** Replaces or adds each child element given; a second take of a task is refused with 409. */
    void updateTask(Document task, Document update, String id) throws Reply {
        Element root = task.getDocumentElement();
        if ("true".equals(child(update, QMTASK, "taken")) && "true".equals(child(task, QMTASK, "taken"))) {
            throw new Reply(409, "task " + id + " is taken already");
        }
        for (Node node = update.getDocumentElement().getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                Element given = (Element) node;
                Node copy = task.importNode(given, true);
                Element old = find(root, given);
                if (old == null) {
                    root.appendChild(copy);
                } else {
                    root.replaceChild(copy, old);
                }
            }
        }
        String progress = child(task, QMTASK, "progress");
        if (child(update, QMTASK, "progress") != null) {
            note = String.format(": task %s at progress %s, status code %s%s", id, progress, child(task, QMTASK, "statusCode"),
                    "100".equals(progress) ? " (complete)" : "");
        }
    }

    /** The child of root with the same name as the given element and, where it has one, the same name attribute. */
    static Element find(Element root, Element given) {
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && given.getLocalName().equals(node.getLocalName())
                    && Objects.equals(given.getNamespaceURI(), node.getNamespaceURI())
                    && given.getAttribute("name").equals(((Element) node).getAttribute("name"))) {
                return (Element) node;
            }
        }
        return null;
    }

    Adapter adapterById(String id) throws Reply {
        for (Adapter adapter : adapters.values()) {
            if (adapter.id.equals(id)) {
                return adapter;
            }
        }
        throw new Reply(404, "no registered adapter " + id);
    }

    static String required(Map<String, String> query, String name) throws Reply {
        if (!query.containsKey(name)) {
            throw new Reply(400, name + " is needed");
        }
        return query.get(name);
    }

    static String child(Document document, String namespace, String name) {
        for (Node node = document.getDocumentElement().getFirstChild(); node != null; node = node.getNextSibling()) {
            if (namespace.equals(node.getNamespaceURI()) && name.equals(node.getLocalName())) {
                return node.getTextContent();
            }
        }
        return null;
    }

    static Element add(Element parent, String namespace, String name, String text) {
        Element element = parent.getOwnerDocument().createElementNS(namespace, name);
        if (text != null) {
            element.setTextContent(text);
        }
        parent.appendChild(element);
        return element;
    }

    String session(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair[0].equals(COOKIE) && pair.length == 2) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    static Document parse(byte[] body) throws Reply {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        } catch (Exception e) {
            throw new Reply(400, "not well-formed XML: " + e.getMessage());
        }
    }

    static String serialize(Document document) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
        return out.toString(StandardCharsets.UTF_8);
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static int sendXml(HttpExchange exchange, int status, String xml) throws IOException {
        return send(exchange, status, "application/xml", xml);
    }

    static int send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        return send(exchange, status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    static int send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        return status;
    }
}
