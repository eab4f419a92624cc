/*
 * Sends CANCEL instructions and RECORD, IMPORT and unknown task types to adapter "types-1" through
 * one stub server shared by the class. A cancelled run must still report a result, and RECORD must
 * be refused with 415. IMPORT and unknown tasks, and cancels for unknown ids, must not stop the
 * adapter from running the next task.
 */
package com.obmevia.rqm.adapter.fusion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CANCEL instructions and the RECORD, IMPORT and unknown task types, through the adapter as it
 * runs against the stand-ins.
 */
class InstructionsAndTaskTypesTest {
    @TempDir
    static Path dir;

    static StandIns server;

    @BeforeAll
    static void startStandInsAndAdapter() throws Exception {
        server = StandIns.withAdapter("types-1", dir);
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.close();
    }

    @Test
    void cancelStopsARunningTaskWhoseResultIsStillReported() throws Exception {
        // The script loops forever, so only the cancel can end it.
        final Path script = Files.writeString(dir.resolve("long.sh"), "while :; do sleep 1; done\n");
        final String task = server.queueTask("types-1", "command=" + script);
        // Waiting for both the runscript and the script processes makes the cancel reach a run
        // that is under way.
        StandIns.await(() -> StandIns.running(StandIns.RUNSCRIPT) && StandIns.running(script.toString()), "the script to run");

        // queueCancel sends only the last path segment of the task URL as the task id.
        server.queueCancel("types-1", task);
        final String done = server.awaitDone(task);

        // Beyond the task completing, the script's own process must end.
        StandIns.await(() -> !StandIns.running(script.toString()), "the script's process to end");
        final String result = server.get(StandIns.value(done, "qmtask:resultURL"));
        // Only the in-progress state is ruled out; the exact final state is not fixed.
        assertNotEquals("com.ibm.rqm.execution.common.state.inprogress", StandIns.value(result, "qm:state"));
    }

    @Test
    void recordIsAnsweredAsNotSupported() throws Exception {
        // RECORD still reaches progress 100, but with status 415 and a message.
        final String task = server.awaitDone(server.queueTask("types-1", "type=RECORD&command=x.sh"));
        assertEquals("415", StandIns.value(task, "qmtask:statusCode"));
        assertEquals("Recording is not supported by this adapter.", StandIns.value(task, "qm:message"));
    }

    @Test
    void importUnknownTasksAndUnknownCancelsAreLeftAndTheNextTaskRuns() throws Exception {
        // A cancel for task id 999, which does not exist, comes first and must not disturb the
        // tasks that follow.
        server.queueCancel("types-1", "999");
        final String importTask = server.queueTask("types-1", "type=IMPORT&command=x.sh");
        final String unknownTask = server.queueTask("types-1", "type=UNKNOWN&command=x.sh");
        final Path script = Files.writeString(dir.resolve("pass.sh"), "echo fine\n");
        // The plain task is queued after the IMPORT and unknown ones. It finishing passed shows
        // the adapter went on past them.
        final String next = server.awaitDone(server.queueTask("types-1", "command=" + script));

        assertEquals("com.ibm.rqm.execution.common.state.passed",
                StandIns.value(server.get(StandIns.value(next, "qmtask:resultURL")), "qm:state"));
        for (final String task : new String[] {importTask, unknownTask}) {
            final String taken = server.get(task);
            // Both skipped tasks are marked taken but carry no progress, so the adapter claimed
            // them without reporting on them.
            assertEquals("true", StandIns.value(taken, "qmtask:taken"));
            assertNull(StandIns.value(taken, "qmtask:progress"));
        }
    }
}
