/*
 * Builds results folders that hold one log per script and reads back the status that
 * EpUploadResults derives. The factory gets no requester, so the status is taken from the
 * EpLogResult passed in. The expectations are: the worst state among the logs wins, and a missing
 * log or an unreadable last line gives ERROR.
 */
package com.obmevia.rqm.adapter.fusion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.rqm.adapter.library.data.ResultStateEnum;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The status derived from a results folder. Without a requester the result is not sent, so the
 * status is read from the log result.
 */
class EpUploadResultsTest {
    @TempDir
    Path dir;

    private Path log(String folder, String script, String text) throws Exception {
        // The layout is folder/script/run, and the log file takes its name from
        // EpUploadResults.LOG_STRING.
        final Path run = Files.createDirectories(dir.resolve(folder).resolve(script).resolve("20260101_000000"));
        return Files.writeString(run.resolve(EpUploadResults.LOG_STRING), text);
    }

    private ResultStateEnum statusOf(String folder) throws Exception {
        final EpLogResult result = new EpLogResult();
        // uploadResults scans the folder given here. Each call gets a fresh EpLogResult, so
        // statuses do not carry over between folders.
        new EpUploadResults(new EpUploadFactory(null, null, result)).uploadResults(
                Files.createDirectories(dir.resolve(folder)).toFile(), new Properties(), new EpResultHolder());
        return result.getStatus();
    }

    @Test
    void theWorstStateOfTheLogsWins() throws Exception {
        // Log lines are tab-separated, and the leading "out" line shows that lines before the last
        // are not read for the state.
        log("one", "a", "out\n1\tSUCCESS\ta\n");
        log("one", "b", "out\n1\tFAILURE\tb\n");
        // SUCCESS and FAILURE together give FAILED.
        assertEquals(ResultStateEnum.FAILED, statusOf("one"));

        log("two", "a", "1\tFAILURE\ta\n");
        // CRASHED outranks FAILURE and gives ERROR.
        log("two", "b", "1\tCRASHED\tb\n");
        assertEquals(ResultStateEnum.ERROR, statusOf("two"));
    }

    @Test
    void noLogMeansError() throws Exception {
        // A file with another name does not count as a log, even though it holds SUCCESS, so no
        // log is found.
        Files.writeString(Files.createDirectories(dir.resolve("none")).resolve("EPFConsole.txt"), "x\tSUCCESS\n");
        assertEquals(ResultStateEnum.ERROR, statusOf("none"));
    }

    @Test
    void anUnreadableLastLineMeansError() throws Exception {
        // Only the last line decides. A last line with no tab gives ERROR despite the SUCCESS line
        // before it.
        log("one", "a", "1\tSUCCESS\ta\nno tab here\n");
        assertEquals(ResultStateEnum.ERROR, statusOf("one"));
        // An empty log has no last line to read and gives ERROR.
        log("two", "a", "");
        assertEquals(ResultStateEnum.ERROR, statusOf("two"));
    }
}
