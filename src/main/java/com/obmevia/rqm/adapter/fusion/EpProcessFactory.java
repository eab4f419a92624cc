/*
 * Implements EpProcessInterface with a single ProcessBuilder and the JProcesses library. This
 * gives EpTestAdapter one seam through which to write a launch script, start it with console
 * output sent to a file, wait with a timeout, and find and kill a process by its command line.
 * Builder settings accumulate on the one instance, so the command, redirects and environment
 * changes must all be set before start.
 */
package com.obmevia.rqm.adapter.fusion;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jutils.jprocesses.JProcesses;
import org.jutils.jprocesses.model.ProcessInfo;

/**
 * A generation of process objects rather than a full implementation.
 *
 * <p>
 *     It wraps the java objects used here, such as File/Path, ProcessBuilder and Process itself, behind the
 *     EpProcessInterface.
 * </p>
 */
@SuppressFBWarnings(value = "UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR",
        justification = "Although normally this is bad practice we have extensive checks to ensure these will not be null.")
public class EpProcessFactory implements EpProcessInterface {
    private final transient ProcessBuilder processBuilder;
    /**
     * Script names start with a 14-digit local timestamp down to the second.
     */
    private final transient DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    EpProcessFactory() {
        processBuilder = new ProcessBuilder();
    }

    @Override
    public void setProcessBuilder(String command) {
        // The whole command is one element: the path of the generated script, not a program with
        // separate arguments.
        processBuilder.command(command);
    }

    @Override
    public void redirectError(boolean redirect) {
        // Standard error is merged into standard output, so both reach the file given to
        // redirectOutput.
        processBuilder.redirectErrorStream(true);
    }

    @Override
    public void redirectOutput(File file) {
        processBuilder.redirectOutput(file);
    }

    /**
     * Start the process itself.
     *
     * @return A process object.
     * @throws Exception Any exceptions that occur.
     */
    @Override
    public Process start() throws Exception {
        return processBuilder.start();
    }

    @Override
    public Map<String, String> getEnvironment() {
        // This is the builder's live environment map, so entries put into it are passed to any
        // process started afterwards.
        return processBuilder.environment();
    }

    @Override
    public boolean waitFor(Process process, long timeout, TimeUnit unit) throws Exception {
        // Returns false if the timeout elapses with the process still running; the process is not
        // stopped here.
        return process.waitFor(timeout, unit);
    }

    @Override
    public File generateFile(String root, String name) {
        return Paths.get(root, name).toFile();
    }

    @Override
    public boolean createFile(File file) throws Exception {
        // Returns false when the file already exists, which EpTestAdapter.createFile treats as a
        // failure.
        return file.createNewFile();
    }

    @Override
    public List<ProcessInfo> getProcesses() {
        return JProcesses.getProcessList();
    }

    @Override
    public boolean findProcess(ProcessInfo processInfo, File file) {
        // A plain substring match on the command line, so any process whose command mentions the
        // folder path counts.
        return processInfo.getCommand().contains(file.toString());
    }

    @Override
    public int fetchPid(ProcessInfo processInfo) throws NumberFormatException {
        // The PID arrives as a string; a non-numeric one throws NumberFormatException.
        return Integer.parseInt(processInfo.getPid());
    }

    @Override
    public boolean killProcess(int pid) {
        return JProcesses.killProcess(pid).isSuccess();
    }

    @Override
    public File writeFile(Path path, String contents) throws IOException {
        return EpUtils.writeFile(path, contents);
    }

    @Override
    public String generateScriptFileName() {
        final Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        final String ending = EpUtils.isWindows() ? EpUploadResults.BAT_FILE : EpUploadResults.SH_FILE;
        return String.format("%s%s", format.format(timestamp), ending);
    }

    @Override
    public Path getPath(File file) {
        return file.toPath();
    }
}
