package com.obmevia.rqm.adapter.fusion;

import java.io.IOException;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import picocli.CommandLine;

/**
 * Test helper: the server stand-in of stubs/ started on a port of its own, read and fed as a
 * logged-in user, and the adapter started through Main as the program starts it.
 */
public class StandIns implements AutoCloseable {
    public static final String USER = "alice";
    public static final String PASSWORD = "secret";
    /**
     * This is the project area of the "demo" alias that the constructor always registers.
     */
    public static final String PROJECT_URL = "/secure/service/com.ibm.rqm.integration.service.IIntegrationService"
            + "/resources/demo";
    /**
     * The path is resolved against the working directory, as the server source path below is, so
     * tests must run from the project root.
     */
    public static final String RUNSCRIPT = Paths.get("stubs", "epf", "runscript").toAbsolutePath().toString();

    public final int port;
    public final String base;
    private final Process process;
    /**
     * The cookie manager keeps the session cookie from the login in the constructor, so later
     * requests count as logged in.
     */
    private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    /** A stand-in on a free port with one project area, "Demo Project" (alias demo). */
    public StandIns(String... settings) throws Exception {
        this(freePort(), PASSWORD, settings);
    }

    public StandIns(int port, String password, String... settings) throws Exception {
        this.port = port;
        this.base = "http://localhost:" + port + "/qm";
        // The JDK runs the server as a single source file. Settings are read in --name value
        // pairs.
        final List<String> command = new ArrayList<>(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "stubs/rqm-server/RqmServer.java",
                "--port", String.valueOf(port), "--user", USER, "--password", password, "--project", "demo=Demo Project"));
        command.addAll(Arrays.asList(settings));
        final Path log = Paths.get("target", "rqm-server-" + port + ".log");
        Files.createDirectories(log.getParent());
        process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        await(() -> Files.readString(log).contains("listening"), "the server stand-in to start");
        send("POST", base + "/j_security_check", "j_username=" + USER + "&j_password=" + password);
    }

    /**
     * The socket is closed on return, so the port is free for the caller to bind.
     */
    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** The body at the URL (absolute, or under the repository address), or null when it is not there. */
    public String get(String url) throws Exception {
        // A path starting with "/" is taken under base, which already ends in /qm.
        return send("GET", url.startsWith("/") ? base + url : url, null);
    }

    /** Queues a task for the adapter with the given query (type, command, arguments, var.*); gives its URL. */
    public String queueTask(String adapterId, String query) throws Exception {
        // The query is appended unencoded, so its values must already be URL-encoded, such as %20
        // for a space.
        return send("POST", base + "/stub/task?adapter=" + adapterId + "&" + query, "");
    }

    public void queueCancel(String adapterId, String taskUrl) throws Exception {
        send("POST", base + "/stub/cancel?adapter=" + adapterId + "&task=" + taskUrl.substring(taskUrl.lastIndexOf('/') + 1), "");
    }

    /** Waits for the task to reach progress 100 and gives the task's document. */
    public String awaitDone(String taskUrl) throws Exception {
        // While the task cannot be read, get gives null and so does value, so the wait simply goes
        // on.
        await(() -> "100".equals(value(get(taskUrl), "qmtask:progress")), "task " + taskUrl + " to complete");
        return get(taskUrl);
    }

    /** Arguments that start an adapter against this stand-in, polling every second. */
    public String[] adapterArgs(String adapterId, Path logPath, String... more) {
        // An interval of one second keeps the waits for polling short.
        final List<String> args = new ArrayList<>(Arrays.asList("-url", base, "-username", USER, "-password", PASSWORD,
                "-project", "Demo Project", "-adapter", adapterId, "-logpath", logPath.toString(), "-apppath", RUNSCRIPT,
                "-interval", "1"));
        args.addAll(Arrays.asList(more));
        return args.toArray(new String[0]);
    }

    /** A stand-in with an adapter started against it and registered. */
    public static StandIns withAdapter(String adapterId, Path logPath) throws Exception {
        final StandIns server = new StandIns();
        startAdapter(server.adapterArgs(adapterId, logPath));
        // Registration shows once the adapter's document is readable, which means a status below
        // 300.
        await(() -> server.get(PROJECT_URL + "/adapter/" + adapterId) != null, "the adapter to register");
        return server;
    }

    /** Whether a process runs whose command line holds the marker. */
    public static boolean running(String marker) {
        // Processes whose command line cannot be read, such as those of other users, count as not
        // matching.
        return ProcessHandle.allProcesses().anyMatch(
                process -> process.info().commandLine().map(line -> line.contains(marker)).orElse(false));
    }

    /** Starts the adapter as Main does, on a thread of its own; it runs until the test JVM ends. */
    public static void startAdapter(String... args) {
        final Thread thread = new Thread(() ->
                new CommandLine(new Main(new EpAdapter(), new EpCommandLineFactory())).execute(args));
        // As a daemon the adapter thread does not keep the test JVM alive after the tests end.
        thread.setDaemon(true);
        thread.start();
    }

    /** The text of the first element with the given tag, or null. */
    public static String value(String xml, String tag) {
        // The tag may carry attributes. The text must hold no '<', so an element with children
        // does not match, and entities are left encoded.
        final Matcher matcher = Pattern.compile("<" + tag + "(?:\\s[^>]*)?>([^<]*)</" + tag + ">").matcher(
                xml == null ? "" : xml);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** The href of every element with the given tag. */
    public static List<String> hrefs(String xml, String tag) {
        final List<String> hrefs = new ArrayList<>();
        // This matches only when href is the first attribute, after exactly one space.
        final Matcher matcher = Pattern.compile("<" + tag + " href=\"([^\"]*)\"").matcher(xml);
        while (matcher.find()) {
            hrefs.add(matcher.group(1));
        }
        return hrefs;
    }

    public static void await(Callable<Boolean> condition, String what) throws Exception {
        // The wait gives up after 60 seconds and checks every 200 ms. An exception from the
        // condition ends the wait at once.
        final long end = System.currentTimeMillis() + 60_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            Thread.sleep(200);
        }
    }

    private String send(String method, String url, String body) throws Exception {
        final HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).method(method,
                body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body));
        final HttpResponse<String> response = client.send(request.build(), BodyHandlers.ofString());
        // Any status of 300 or more gives null, which callers treat as "not there".
        return response.statusCode() < 300 ? response.body() : null;
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        process.waitFor();
    }
}
