/*
 * Runs EXECUTE tasks end to end. One stub server with adapter "exec-1" is started for the whole
 * class, and all tests share it and the temp folder. Each test writes a shell script and queues a
 * task that names it. It then waits until the task's progress reaches 100, checks the status code
 * and inspects the result document and its attachments.
 */
package com.obmevia.rqm.adapter.fusion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * EXECUTE tasks run end to end: the server stand-in hands them to the adapter, which runs them
 * through the test-tool stand-in and reports back.
 */
class ExecutionTest {
    @TempDir
    static Path dir;

    static StandIns server;

    @BeforeAll
    static void startStandInsAndAdapter() throws Exception {
        // withAdapter returns only once the adapter's registration can be read from the server.
        server = StandIns.withAdapter("exec-1", dir);
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.close();
    }

    /** Runs a script as a task and gives its result's document. */
    private String runTask(String name, String body, String query) throws Exception {
        final Path script = Files.writeString(dir.resolve(name), body);
        // The extra query is appended raw after command=, so it must start with "&". awaitDone
        // polls for up to 60 s.
        final String task = server.awaitDone(server.queueTask("exec-1", "command=" + script + query));
        // Both tests expect 200, so a failing script still counts as an executed task.
        assertEquals("200", StandIns.value(task, "qmtask:statusCode"));
        // get takes the result URL whether it is absolute or starts with "/".
        return server.get(StandIns.value(task, "qmtask:resultURL"));
    }

    private List<String> attachments(String result) throws Exception {
        final List<String> contents = new ArrayList<>();
        // hrefs only matches tags written as <qm:attachment href="...">, and each attachment's
        // body is fetched as text.
        for (final String href : StandIns.hrefs(result, "qm:attachment")) {
            contents.add(server.get(href));
        }
        return contents;
    }

    @Test
    void passingScriptEndsPassedWithItsNotesVariablesAndAttachments() throws Exception {
        // The arguments decode to "-params one two", and each var.* parameter becomes a task
        // variable. The script echoes RQM_-prefixed environment values and its arguments. Their
        // presence in the log attachment therefore shows that both reached the script.
        final String result = runTask("pass.sh", "echo \"colour=$RQM_colour size=$RQM_size args=$*\"\n",
                "&arguments=-params%20one%20two&var.colour=red&var.size=9");

        assertEquals("com.ibm.rqm.execution.common.state.passed", StandIns.value(result, "qm:state"));
        final String notes = StandIns.value(result, "qm:notes");
        assertTrue(notes.contains("Results are stored at"), notes);
        assertTrue(notes.contains("Adapter console log is available at"), notes);
        assertTrue(notes.contains("Script file used for execution is available at"), notes);
        assertTrue(result.contains("<qm:name>colour</qm:name><qm:value>red</qm:value>"), result);
        assertTrue(result.contains("<qm:name>size</qm:name><qm:value>9</qm:value>"), result);

        final List<String> attachments = attachments(result);
        // Two attachments are expected: the results file and the script's log.
        assertEquals(2, attachments.size());
        assertTrue(attachments.stream().anyMatch(text -> text.startsWith("Final Result File")), "Results.txt");
        assertTrue(attachments.stream().anyMatch(text -> text.contains("colour=red size=9 args=one two")
                && text.contains("\tSUCCESS\t")), "the script's log");
    }

    @Test
    void failingScriptEndsFailedWithTheScreenshotAttached() throws Exception {
        // A non-zero exit gives the failed state.
        final String result = runTask("fail.sh", "echo broken\nexit 4\n", "");

        assertEquals("com.ibm.rqm.execution.common.state.failed", StandIns.value(result, "qm:state"));
        final List<String> attachments = attachments(result);
        // The failed run adds a third attachment, whose body is empty.
        assertEquals(3, attachments.size());
        assertTrue(attachments.contains(""), "the blank screenshot");
    }
}
