package com.obmevia.rqm.adapter.fusion;

import com.ibm.rqm.adapter.library.data.AdapterException;
import com.ibm.rqm.adapter.library.data.NewRequester;

import java.util.List;
import java.util.Properties;

/**
 * An interface of the EpExecutionFactory.
 */
public interface EpExecutionInterface {
    /**
     * A build method for sorting out any initializatin work.
     */
    void build();

    /**
     * Log execution progress.
     * @param logStep The step of execution.
     * @throws AdapterException An adapter exception
     */
    void logProgress(EpLogSteps logStep) throws AdapterException;

    /**
     * Fetch execution variables.
     * @return A map of execution variables.
     */
    Properties getExecutionVariables();

    /**
     * Fetch the arguments for the execution task.
     * @return A string of arguments.
     * @throws AdapterException An adapter exception
     */
    String getArguments() throws AdapterException;

    /**
     * Fetch the command for the execution task.
     * @return A string of the command.
     */
    String getCommand();

    /**
     * Parse the argument string into a list of arguments.
     * @param args The arguments in string format.
     * @param command The command associated with this task
     * @return a list of the arguments.
     */
    List<String> parseArguments(String args, String command);

    /**
     * Fetch the requester used in this process.
     * @return A NewRequester object
     */
    NewRequester getRequester();

    /**
     * Run the EPF process.
     * @param command The command to run
     * @param properties The execution variables
     * @throws Exception Any exceptions encountered in running the command.
     */
    void runTest(List<String> command, Properties properties) throws Exception;

    /**
     * Upload the results to QM.
     * @param exeVariables Execution variables
     */
    void uploadResults(Properties exeVariables);

    /**
     * Destroy and resources created in the EpExecutionFactory.
     */
    void unBuild();
}
