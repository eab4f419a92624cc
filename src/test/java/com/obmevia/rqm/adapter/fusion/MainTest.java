/*
 * Drives Main through picocli with a real EpAdapter and EpCommandLineFactory. It checks that bad
 * options end with exit code 2 and a message on the error writer, and that failures inside
 * EpAdapter.start give their EpExceptionEnum codes. Where Main runs such a failure, the exit code
 * is 1.
 */
package com.obmevia.rqm.adapter.fusion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import picocli.CommandLine;

class MainTest {
    @TempDir
    Path dir;

    /**
     * One writer collects the error output of every run in a test, so each contains check sees
     * everything written so far.
     */
    private final StringWriter errors = new StringWriter();

    private int run(String... args) {
        return new CommandLine(new Main(new EpAdapter(), new EpCommandLineFactory()))
                .setErr(new PrintWriter(errors)).execute(args);
    }

    /**
     * runWith supplies the required options except -url, which each caller adds itself.
     */
    private int runWith(String... more) {
        final String[] args = {"-username", "u", "-password", "p", "-project", "P", "-adapter", "a",
            "-logpath", dir.toString()};
        final String[] all = new String[args.length + more.length];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(more, 0, all, args.length, more.length);
        return run(all);
    }

    @Test
    void optionsOutsideTheirRulesAreUsageErrors() {
        // Exit code 2 is picocli's usage-error code. A URL whose path is not /qm at the end is
        // refused.
        assertEquals(2, runWith("-url", "http://localhost:1/a/qm"));
        assertTrue(errors.toString().contains("Must end in /qm"));
        // An interval of 61 is just above its range of 1 to 60.
        assertEquals(2, runWith("-url", "http://localhost:1/qm", "-interval", "61"));
        assertTrue(errors.toString().contains("interval must be between 1 and 60 seconds."));
        // A maximum run time of 0 is just below its range.
        assertEquals(2, runWith("-url", "http://localhost:1/qm", "-maxruntime", "0"));
        assertTrue(errors.toString().contains("maxruntime must be between 1 and 999999999 minutes."));
        // Without -username and the other required options, picocli reports them missing.
        assertEquals(2, run("-url", "http://localhost:1/qm"));
        assertTrue(errors.toString().contains("Missing required options"));
    }

    private EpExceptionEnum startFails(Path app) throws Exception {
        // freePort closes its socket before returning, so nothing is listening at this URL.
        final EpConfig config = new EpConfig(new URL("http://localhost:" + StandIns.freePort() + "/qm"), "u", "p", "P",
                "a", dir.toFile(), app.toFile(), "RQM_", 1, 1, EpLogLevels.INFO);
        return assertThrows(EpException.class, () -> new EpAdapter().start(config, new EpCommandLineFactory())).getCode();
    }

    @Test
    void startStopsOnAMissingApplicationPath() throws Exception {
        // A missing application path gives APPLICATION_PATH_ERROR, even though the server does not
        // answer either.
        assertEquals(EpExceptionEnum.APPLICATION_PATH_ERROR, startFails(dir.resolve("missing")));
    }

    @Test
    void startStopsWhenTheServerDoesNotAnswer() throws Exception {
        // An empty file is enough to pass the path check, so the start goes on to the login, which
        // cannot connect.
        final Path app = Files.createFile(dir.resolve("runscript"));
        assertEquals(EpExceptionEnum.INITIAL_LOGIN_ERROR, startFails(app));
        // The same failure run through Main ends with exit code 1, not the usage code 2.
        assertEquals(1, runWith("-url", "http://localhost:" + StandIns.freePort() + "/qm", "-apppath", app.toString()));
    }
}
