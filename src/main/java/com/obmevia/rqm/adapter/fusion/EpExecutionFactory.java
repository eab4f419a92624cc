package com.obmevia.rqm.adapter.fusion;

import com.ibm.rqm.adapter.library.data.AdapterException;
import com.ibm.rqm.adapter.library.data.NewRequester;

import java.io.File;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.apache.abdera.model.Element;
import org.apache.logging.log4j.ThreadContext;

/**
 * A handler for execution functionality relating to building up and tearing down the EPF process.
 */
@SuppressWarnings("PMD.BeanMembersShouldSerialize")
public class EpExecutionFactory implements EpExecutionInterface {
    private final transient NewRequester requester;
    private final transient Element element;
    private final transient String taskId;
    private final transient EpLogProgress logProgressor;
    private final transient EpTestAdapter testAdapter;
    private final transient EpCommandParser parser;
    private final transient EpUploadResults results;
    private final transient EpConfig config;
    private transient File resultsFolder;
    private static final String CONTEXT_ID = "logFileName";

    /**
     * Constructor for EpExecutionFactory.
     * @param requester The requester that will be used.
     * @param url The internal url to the execution task.
     * @param element The element itself.
     * @param taskId The generated UUID of the task.
     * @param config A general configuration class for holding config values.
     */
    EpExecutionFactory(NewRequester requester, String url, Element element, String taskId, EpConfig config) {
        this.requester = requester;
        this.element = element;
        this.taskId = taskId;
        this.logProgressor = new EpLogProgress(url, requester);
        this.testAdapter = new EpTestAdapter(new EpProcessFactory());
        this.parser = new EpCommandParser(EpUtils.isWindows());
        this.config = config;
        results = new EpUploadResults(new EpUploadFactory(requester, element, new EpLogResult()));
    }

    @Override
    public void build() {
        // Each build gets a fresh random folder under "<logPath>/Results", so concurrent runs
        // never share output, and stopExecution can find the process by this path.
        resultsFolder = Paths.get(config.getLogPath().toString(), "Results", UUID.randomUUID().toString()).toFile();
        // Created here, not left to the run's log file, which is not written below INFO level.
        resultsFolder.mkdirs();
        // Sets the per-thread log4j context key that names this run's console log file; unBuild
        // must remove it, because pooled threads are reused.
        ThreadContext.put(CONTEXT_ID, Paths.get(resultsFolder.toString(), EpCommandLineExecution.ADAPTER_OUT).toString());
    }

    @Override
    public void logProgress(EpLogSteps logStep) throws AdapterException {
        logProgressor.logProgress(logStep);
    }

    @Override
    public String getArguments() throws AdapterException {
        return requester.getValue("qmtask:arguments", element);
    }

    @Override
    public Properties getExecutionVariables() {
        return requester.getExecutionVariables(element);
    }

    @Override
    public String getCommand() {
        return requester.getValue("qmtask:command", element);
    }

    @Override
    public List<String> parseArguments(String args, String command) {
        // resultsFolder is only set by build(), so build must run before parseArguments, runTest
        // and uploadResults.
        return parser.generateCommand(args, command, config, resultsFolder);
    }

    @Override
    public NewRequester getRequester() {
        return requester;
    }

    @Override
    public void runTest(List<String> command, Properties properties) throws Exception {
        testAdapter.runTest(command, properties, resultsFolder, config);
    }

    @Override
    public void uploadResults(Properties exeVariables) {
        results.uploadResults(resultsFolder, exeVariables, new EpResultHolder());
    }

    @Override
    public void unBuild() {
        // Without removal, the next task on this pooled thread would log into the previous run's
        // folder.
        ThreadContext.remove(CONTEXT_ID);
    }
}
