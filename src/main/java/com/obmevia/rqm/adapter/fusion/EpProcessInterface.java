/*
 * The process and file operations EpTestAdapter depends on, in place of ProcessBuilder and
 * JProcesses directly. EpProcessFactory is the implementation. A run writes the script, sets up
 * the builder, starts and waits for the process, then looks up and kills it on timeout or failure.
 */
package com.obmevia.rqm.adapter.fusion;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jutils.jprocesses.model.ProcessInfo;

/**
 * An interface delineating the necessary process related functions.
 */
public interface EpProcessInterface {
    void setProcessBuilder(String command);

    void redirectOutput(File file);

    void redirectError(boolean redirect);

    Map<String, String> getEnvironment();

    Process start() throws Exception;

    boolean waitFor(Process process, long timeout, TimeUnit unit) throws Exception;

    File generateFile(String root, String name);

    boolean createFile(File file) throws Exception;

    List<ProcessInfo> getProcesses();

    boolean findProcess(ProcessInfo processInfo, File file);

    int fetchPid(ProcessInfo processInfo) throws NumberFormatException;

    boolean killProcess(int pid);

    File writeFile(Path path, String contents) throws IOException;

    String generateScriptFileName();

    Path getPath(File file);
}
