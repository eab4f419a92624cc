/*
 * Collects one run's console text, result state, and per-script log and script sections, then
 * joins each list into a single text block. Each appended entry is the script name, a ten-dash
 * rule and the content. The generate methods wrap every entry in extra line breaks and concatenate
 * them in append order.
 */
package com.obmevia.rqm.adapter.fusion;

import com.ibm.rqm.adapter.library.data.ResultStateEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class is quickly drummed up to meet the needs of the current result write functionality of QM.
 */
public class EpResultHolder {
    /**
     * Console and result stay null until their setters are called.
     */
    private String console;
    private ResultStateEnum result;
    private final transient List<String> logfiles;
    private final transient List<String> scriptFiles;

    public EpResultHolder() {
        logfiles = new ArrayList<>();
        scriptFiles = new ArrayList<>();
    }

    public String getConsole() {
        return console;
    }

    public void setConsole(String console) {
        this.console = console;
    }

    public ResultStateEnum getResult() {
        return result;
    }

    public void setResult(ResultStateEnum result) {
        this.result = result;
    }

    public void appendLogFile(String logOutput, String script) {
        // For script "a.sh" and output "ok" this adds: line break, "a.sh", "----------", "ok",
        // each on its own line.
        logfiles.add(String.format("%n%s%n%s%n%s%n", script, String.join("", Collections.nCopies(10, "-")), logOutput));
    }

    public void appendScriptFile(String scriptContents, String script) {
        scriptFiles.add(String.format("%n%s%n%s%n%s%n", script, String.join("", Collections.nCopies(10, "-")),
                scriptContents));
    }

    /**
     * Returns an empty string when nothing has been appended.
     */
    public String generateLogFileOutput() {
        StringBuilder result = new StringBuilder();
        for (final String file : logfiles) {
            result.append(String.format("%n%s%n", file));
        }
        return result.toString();
    }

    public String generateScriptFilesOutput() {
        StringBuilder result = new StringBuilder();
        for (final String file : scriptFiles) {
            result.append(String.format("%n%s%n", file));
        }
        return result.toString();
    }
}
