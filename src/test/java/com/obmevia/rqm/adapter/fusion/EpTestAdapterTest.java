/*
 * Checks that runTest stops a run that outlasts the maximum run time and that the run's processes
 * end afterwards. The script touches a marker file and then loops forever, so only the timeout can
 * end it. The overridden waitFor keeps the timeout count but reads it in seconds, which keeps the
 * test to seconds.
 */
package com.obmevia.rqm.adapter.fusion;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EpTestAdapterTest {
    @TempDir
    Path dir;

    @Test
    void aRunLongerThanTheMaximumIsStoppedAndItsProcessEnded() throws Exception {
        final Path started = dir.resolve("started");
        // The marker file proves the script had started before it was stopped.
        final Path script = Files.writeString(dir.resolve("long.sh"), "touch " + started + "\nwhile :; do sleep 1; done\n");
        final File results = Files.createDirectories(dir.resolve("results")).toFile();
        final EpConfig config = new EpConfig(new URL("http://localhost:1/qm"), "u", "p", "P", "a", dir.toFile(),
                new File(StandIns.RUNSCRIPT), "RQM_", 1, 2, EpLogLevels.INFO);
        // A null argument string gives just the tool, the defaults and the quoted script.
        final List<String> command = new EpCommandParser(false).generateCommand(null, script.toString(), config, results);
        // The maximum run time is taken in seconds instead of minutes.
        final EpProcessFactory processes = new EpProcessFactory() {
            @Override
            public boolean waitFor(Process process, long timeout, TimeUnit unit) throws Exception {
                // The given unit is ignored on purpose so that the limit counts seconds.
                return process.waitFor(timeout, TimeUnit.SECONDS);
            }
        };

        // runTest must return after the timeout for the assertions below to run at all.
        new EpTestAdapter(processes).runTest(command, new Properties(), results, config);

        assertTrue(Files.exists(started), "the script ran");
        // Processes are found by command lines that hold the results folder, passed as
        // GlobalResultsFolder, or the script path. await polls every 200 ms for up to 60 s.
        StandIns.await(() -> !StandIns.running(results.toString()) && !StandIns.running(script.toString()),
                "the run's processes to end");
    }
}
