/*
 * Starts EpAdapter against a stub server with one wrong setting per test and checks the
 * EpExceptionEnum code that start throws. A single server serves the class. Each test uses its own
 * adapter id, so registrations from one test cannot affect another. One test runs its own second
 * server with a different public address.
 */
package com.obmevia.rqm.adapter.fusion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start's refusals against the server stand-in, through EpAdapter and EpCommandLineFactory.
 */
class StartErrorsTest {
    @TempDir
    static Path logs;

    static StandIns server;

    /**
     * Each test gets its own factory, so generateProjectAliases can be read from the same one
     * after start has failed.
     */
    private final EpCommandLineFactory factory = new EpCommandLineFactory();

    @BeforeAll
    static void startServer() throws Exception {
        server = new StandIns();
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.close();
    }

    private EpExceptionEnum startFails(String url, String password, String project, String adapterId) throws Exception {
        final EpConfig config = new EpConfig(new URL(url), StandIns.USER, password, project, adapterId, logs.toFile(),
                Paths.get(StandIns.RUNSCRIPT).toFile(), "RQM_", 1, 1, EpLogLevels.INFO);
        // startFails passes only if start throws EpException, and gives that exception's code.
        return assertThrows(EpException.class, () -> new EpAdapter().start(config, factory)).getCode();
    }

    @Test
    void wrongPasswordFailsTheInitialLogin() throws Exception {
        // The server rejects a password that does not match, which fails the first login.
        assertEquals(EpExceptionEnum.INITIAL_LOGIN_ERROR, startFails(server.base, "wrong", "demo", "errors-1"));
    }

    @Test
    void unknownProjectAreaIsRefusedWithTheKnownOnesListed() throws Exception {
        // "No Such Project" matches neither the alias "demo" nor the name "Demo Project".
        assertEquals(EpExceptionEnum.SERVERINFO_UNKNOWN_PROJECTALIAS_ERROR,
                startFails(server.base, StandIns.PASSWORD, "No Such Project", "errors-2"));
        // The known areas are listed as "Project Name: <name> (Alias: <alias>)".
        assertTrue(factory.generateProjectAliases().contains("Project Name: Demo Project (Alias: demo)"));
    }

    @Test
    void addressThatIsNotTheServersPublicOneIsRefused() throws Exception {
        final int port = StandIns.freePort();
        // This server reports the given public address, whose host differs from the localhost URL
        // the adapter uses. try-with-resources stops that server when the test ends.
        try (StandIns other = new StandIns(port, StandIns.PASSWORD, "--public-address", "http://qm.example.org:" + port + "/qm")) {
            assertEquals(EpExceptionEnum.SERVERINFO_NONPUBLIC_URI_ERROR,
                    startFails(other.base, StandIns.PASSWORD, "demo", "errors-3"));
        }
    }

    @Test
    void secondStartOfAPollingAdapterIsRefused() throws Exception {
        StandIns.startAdapter(server.adapterArgs("errors-4", logs));
        // The stub server adds a heartbeat to the adapter's document only after the adapter has
        // polled for tasks, so this waits until the first adapter is polling.
        StandIns.await(() -> StandIns.value(server.get(StandIns.PROJECT_URL + "/adapter/errors-4"),
                "qmadapter:heartbeat") != null, "the first adapter to poll");
        // A second start with the same adapter id is refused while the first adapter polls.
        assertEquals(EpExceptionEnum.ADAPTER_ALREADY_RUNNING_ERROR,
                startFails(server.base, StandIns.PASSWORD, "Demo Project", "errors-4"));
    }
}
