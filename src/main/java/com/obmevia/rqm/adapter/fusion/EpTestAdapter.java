package com.obmevia.rqm.adapter.fusion;

import com.ibm.rqm.adapter.library.connector.AbstractTestToolAdapter;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.jutils.jprocesses.model.ProcessInfo;

/**
 * An implementation of the test adapter interface.
 */
public class EpTestAdapter extends AbstractTestToolAdapter {
    protected final transient EpProcessInterface processInterface;
    protected static final String STD_OUT = "EPFConsole.txt";

    EpTestAdapter(EpProcessInterface processInterface) {
        this.processInterface = processInterface;
    }

    @Override
    public String[] getResources(final String attachmentName) {
        // An empty array, never null.
        return new String[0];
    }

    @Override
    public void runTest(final String[] arguments) {
        // This functionality is not necessary for the application, but is required for QM to compile.
    }

    /**
     * Run the command that has been built up based on the config, core attributes and the given arguments.
     *
     * @param command The full command to be run.
     * @param resultsFolder The results folder
     * @throws EpException A general application exception when a failure has occurred.
     */
    public void runTest(List<String> command, Properties properties, File resultsFolder, EpConfig config)
            throws EpException {
        try {
            // The command is written to a script first, and that script path becomes the process
            // command.
            final String cmd = buildCmd(resultsFolder, command);
            processInterface.setProcessBuilder(cmd);
            // Throws if the console file already exists, so each results folder runs only once.
            final File stdOut = createFile(resultsFolder);
            EpLogger.Log.info(String.format("Writing EPF output to '%s'", stdOut.toString()));
            // Redirects must be set before start() to take effect.
            processInterface.redirectError(true);
            processInterface.redirectOutput(stdOut);

            final Map<String, String> env = processInterface.getEnvironment();
            if (properties == null || properties.isEmpty()) {
                EpLogger.Log.info("No execution variables found for this run.");
            } else {
                // Each variable is exported with the config prefix, e.g. prefix "EP_" and key
                // "env" give EP_env; a non-String value fails this cast.
                properties.forEach((key, value) ->
                        env.put(String.format("%s%s", config.getVariablePrefix(), key), (String) value));
            }
            final Process process = processInterface.start();
            // A timeout of 0 or less returns false at once unless the process has already
            // finished.
            final boolean result = processInterface.waitFor(process,
                    config.getMaximumRunTime(), TimeUnit.MINUTES);
            if (!result) {
                // A timed-out process is killed, but runTest still returns normally, so callers
                // cannot tell a timeout from success.
                stopExecution(resultsFolder);
            }
        } catch (Exception e) {
            EpExceptionHandler.handleException(e, "Failed to run EPF process.");
            // Also reached when the process never started; the "not found" from stopExecution is
            // then only logged.
            stopExecution(resultsFolder);
            throw new EpException(EpExceptionEnum.FAILED_RUN_TEST_EXECUTION_ERROR);
        }
    }

    /**
     * This will find an existing process whose command contains the given results folder path.
     *
     * This will then fetch an os level pid and then halt the process at the OS level.
     *
     * @param resultsFolder the location of the uniquely generated results folder in to use as our focal point.
     */
    public void stopExecution(File resultsFolder) {
        try {
            final List<ProcessInfo> processesList = processInterface.getProcesses();
            Optional<ProcessInfo> returnInfo = Optional.empty();
            for (final ProcessInfo processInfo : processesList) {
                // Only the first match is killed, found through the unique results path that
                // appears in its command line.
                if (processInterface.findProcess(processInfo, resultsFolder)) {
                    returnInfo = Optional.of(processInfo);
                    break;
                }
            }
            if (returnInfo.isPresent()) {
                int pid = processInterface.fetchPid(returnInfo.get());
                if (processInterface.killProcess(pid)) {
                    EpLogger.Log.info(String.format("Successfully found and kill process with results folder '%s'",
                            resultsFolder));
                } else {
                    throw new EpException(EpExceptionEnum.PROCESS_NOT_FOUND_ERROR);
                }
            } else {
                throw new EpException(EpExceptionEnum.PROCESS_NOT_FOUND_ERROR);
            }
        } catch (Exception e) {
            // Every failure, including not finding the process, is logged and swallowed, never
            // rethrown.
            EpExceptionHandler.handleException(e,
                String.format("Failed stopping execution with results folder '%s'", resultsFolder));
        }
    }

    private String buildCmd(File folder,
                          List<String> command) throws IOException {
        // The script is written into the results folder, which is what makes the path appear in
        // the process command line. Elsewhere than on Windows the script's shell is replaced by the
        // tool (exec), so the first process found with that path, the one stopExecution kills, is
        // the tool itself; and the script must be executable to be run.
        final String cmd = (EpUtils.isWindows() ? "" : "exec ") + EpCommandParser.convertToString(command);
        final File scriptFile = processInterface.generateFile(folder.toString(),
                processInterface.generateScriptFileName());
        final File file = processInterface.writeFile(processInterface.getPath(scriptFile), cmd);
        file.setExecutable(true);
        return file.toString();
    }

    /**
     * Create the EPF console output file.
     *
     * @param folder The folder the file is to be generated to.
     * @throws Exception Any exception for unexpected scenarios.
     */
    protected File createFile(File folder) throws Exception {
        final File file = processInterface.generateFile(folder.toString(), STD_OUT);
        final boolean result = processInterface.createFile(file);
        // A false result, usually because the file already exists, is treated as fatal.
        if (!result) {
            EpLogger.Log.error(String.format("Failed to create file '%s'", STD_OUT));
            throw new EpException(EpExceptionEnum.FAILED_TEST_EXECUTION_FILE_MANAGEMENT_ERROR);
        }
        return file;
    }

}
