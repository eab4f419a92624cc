/*
 * Gathers one execution's output folder into a single result. It walks the folder and sorts each
 * regular file, by a substring of its path, into attachments, notes or the shared EpResultHolder.
 * It reads the last line of each log to decide the status, then writes and attaches a Results.txt
 * summary. uploadResults is the entry point and runs these steps in order, while notes collects
 * messages from every step and is sent once at the end.
 */
package com.obmevia.rqm.adapter.fusion;

import com.ibm.rqm.adapter.library.data.ResultStateEnum;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

public class EpUploadResults {

    protected final transient EpUploadInterface uploadInterface;

    /**
     * Set when a step of uploadResults throws, so that its finally block forces ERROR over the
     * status determineResult may already have set.
     */
    private transient boolean inError = false;
    private final transient List<String> notes;

    public static final String CONTENT_TYPE_TXT = "text/plain";
    public static final String CONTENT_TYPE_PNG = "image/png";
    public static final String FAIL_STRING = "FAILURE";
    public static final String SUCCESS_STRING = "SUCCESS";
    public static final String PNG_STRING = ".png";
    public static final String LOG_STRING = "LogFile.txt";
    public static final String RESULT_FILE = "Results.txt";

    public static final String BAT_FILE = ".bat";
    public static final String SH_FILE = ".sh";

    /**
     * Position of the SUCCESS or FAILURE word in a log's last line once it is split on tabs; index
     * 1 is the second field.
     */
    public static final int RESULT_EVENT_INDEX = 1;

    EpUploadResults(final EpUploadInterface uploaderInterface) {
        this.uploadInterface = uploaderInterface;

        // Init a brand new List. Notes are appended to at various stages
        // and then all set as the notes of the result.
        this.notes = new ArrayList<>();
    }

    /**
     * Uploads execution results to the Jazz Server.
     *
     * @param resultsFolder The folder containing the execution results.
     * @param exeVariables  The execution variables to upload
     */
    public void uploadResults(final File resultsFolder, final Properties exeVariables, final EpResultHolder holder) {

        try {
            EpLogger.Log.info("Uploading final results...");
            notes.add(String.format("Results are stored at: '%s'", resultsFolder));

            uploadInterface.setExecutionVariables(exeVariables);

            // Must run before generateAttachment, because it fills the holder's result, console,
            // logs and script that resultsAggregator reads; if it throws, no summary file is
            // written.
            generateResultHolder(resultsFolder, holder);

            generateAttachment(resultsFolder, holder);

        } catch (Exception e) {
            EpExceptionHandler.handleException(
                    e,
                    "Failed to upload results.");
            inError = true;
        } finally {
            // Runs on success and on failure, so the server is still sent a result, with the notes
            // gathered so far, after an earlier step has failed; an exception here is only logged.
            try {
                if (inError) {
                    uploadInterface.setStatus(ResultStateEnum.ERROR);
                }
                setNotes();
                uploadInterface.createResult();
            } catch (Exception e) {
                EpExceptionHandler.handleException(
                        e,
                        "Failed to upload result status.");
            }
        }
    }

    /**
     * Builds the summary text from the holder, writes it to Results.txt in the results folder and
     * attaches it as plain text.
     */
    void generateAttachment(final File resultsFolder, final EpResultHolder holder) throws Exception {

        final String resultsString = resultsAggregator(holder);
        final File resultFile = generateOutputFile(resultsFolder, resultsString);
        uploadInterface.addAttachment(resultFile, CONTENT_TYPE_TXT);
    }

    private void generateResultHolder(final File resultsFolder, final EpResultHolder holder) throws Exception {
        final Stream<Path> stream = uploadInterface.fetchFiles(resultsFolder);
        final List<Path> files = uploadInterface.filterFiles(stream);
        determineResult(files, holder);
    }

    /**
     * Returns the name of the folder two levels above the log, skipping the folder that directly
     * holds it. For '/r/Login/run1/LogFile.txt' this gives 'Login'; a path too short to have that
     * ancestor gives 'UNRESOLVED'.
     */
    private String resolveParent(final Path path) {
        final Path timeParent = uploadInterface.getParent(path);
        if (timeParent != null) {
            final Path scriptParent = uploadInterface.getParent(timeParent);
            if (scriptParent != null) {
                final Path scriptDir = uploadInterface.getName(scriptParent);
                if (scriptDir != null) {
                    return scriptDir.toString();
                }
            }
        }
        return "UNRESOLVED";
    }

    /**
     * Renames the log to '<scriptName>_LogFile.txt' in its own folder, so
     * '/r/Login/run1/LogFile.txt' becomes '/r/Login/run1/Login_LogFile.txt'. If the rename fails,
     * the original path is attached and returned instead, and callers read whichever path comes
     * back.
     */
    private Path resolveLogAttachment(final Path path, final String scriptName) {
        final Path parent = uploadInterface.getParent(path);
        Path finalPath = Paths.get(parent
                + String.format("%s%s_%s", File.separator, scriptName, LOG_STRING));

        final boolean result = uploadInterface.renameFile(path, finalPath);

        if (!result) {
            EpLogger.Log.error(
                    String.format("Failed to rename file '%s' to '%s'. File will be uploaded original name.",
                    path,
                    finalPath));
            finalPath = path;
        }

        uploadInterface.addAttachment(finalPath.toFile(), CONTENT_TYPE_TXT);
        return finalPath;
    }

    private void determineResult(final List<Path> files, final EpResultHolder holder)
            throws Exception {

        final List<Path> logList = new ArrayList<>();
        // Only the current OS's script extension is matched: .bat on Windows, .sh elsewhere.
        final String scriptFile = uploadInterface.isWindows() ? BAT_FILE : SH_FILE;

        // Each file takes the first branch its whole path string matches, in this order: image,
        // log, standard output, adapter output, script. Folder names count too, so a folder named
        // with '.png' makes every file under it an image attachment, and files matching nothing
        // are skipped.
        for (Path path : files) {
            if (pathContains(path, PNG_STRING)) {
                uploadInterface.addAttachment(path.toFile(), CONTENT_TYPE_PNG);
            } else {
                if (pathContains(path, LOG_STRING)) {
                    final String scriptName = resolveParent(path);
                    final Path finalPath = resolveLogAttachment(path, scriptName);
                    holder.appendLogFile(uploadInterface.readFile(finalPath), scriptName);
                    // The returned path is kept, since after a successful rename the original no
                    // longer exists; only these logs decide the status.
                    logList.add(finalPath);
                } else {
                    if (pathContains(path, EpTestAdapter.STD_OUT)) {
                        holder.setConsole(uploadInterface.readFile(path));
                    } else {
                        if (pathContains(path, EpCommandLineExecution.ADAPTER_OUT)) {
                            notes.add(String.format("Adapter console log is available at: '%s'", path));
                        } else {
                            if (pathContains(path, scriptFile)) {
                                notes.add(String.format("Script file used for execution is available at: '%s'", path));
                                holder.appendScriptFile(uploadInterface.readFile(path), "Execution Script File Contents");
                            }
                        }
                    }
                }
            }
        }

        // The status goes both to the server result and to the holder, which feeds the summary
        // file.
        final ResultStateEnum result = parseResults(logList);
        uploadInterface.setStatus(result);
        holder.setResult(result);
    }

    /**
     * Matching is exact and case-sensitive, so 'Success' or an empty field becomes ERROR.
     */
    private ResultStateEnum resolveResultState(final String result) {
        if (result.equals(SUCCESS_STRING)) {
            return ResultStateEnum.PASSED;
        } else {
            if (result.equals(FAIL_STRING)) {
                return ResultStateEnum.FAILED;
            } else {
                return ResultStateEnum.ERROR;
            }
        }
    }

    /**
     * Picks the worst state, with ERROR over FAILED over PASSED: [PASSED, FAILED, PASSED] gives
     * FAILED. An empty list, when no log was found, gives ERROR.
     */
    private ResultStateEnum orderResults(final List<ResultStateEnum> results) {
        if (results.contains(ResultStateEnum.ERROR)) {
            return ResultStateEnum.ERROR;
        } else {
            if (results.contains(ResultStateEnum.FAILED)) {
                return ResultStateEnum.FAILED;
            } else {
                if (results.contains(ResultStateEnum.PASSED)) {
                    return ResultStateEnum.PASSED;
                } else {
                    return ResultStateEnum.ERROR;
                }
            }
        }
    }

    private ResultStateEnum parseResults(final List<Path> logList) {
        final List<ResultStateEnum> resultList = new ArrayList<>();

        for (Path path : logList) {
            try {
                // A last line whose second tab-separated field is 'SUCCESS' yields PASSED. A line
                // with no tab throws on the index, and any exception records ERROR for that log
                // while the other logs are still read.
                final String[] lastLine = uploadInterface.getLastLine(path).split("\\t");
                resultList.add(resolveResultState(lastLine[RESULT_EVENT_INDEX]));
            } catch (Exception e) {
                EpExceptionHandler.handleException(e,
                        String.format("Exception occurred attempting to read script result from log path: '%s'", path)
                );
                resultList.add(ResultStateEnum.ERROR);
            }
        }
        return orderResults(resultList);
    }

    private boolean pathContains(final Path path, final String substring) {
        return path.toString().contains(substring);
    }

    /**
     * Yields 'section: ', a blank line, the text, a blank line, then a row of 50 '#' characters,
     * using the platform line separator.
     */
    private String generateParagraph(final String section, final String result) {
        return String.format("%s: %n%n%s%n%n%s%n", section, result, String.join("", Collections.nCopies(50, "#")));
    }

    private String resultsAggregator(final EpResultHolder holder) {
        // The first paragraph has an empty body and serves as a title; holder.getResult() must
        // already have been set by determineResult.
        return generateParagraph("Final Result File", "")
                + generateParagraph("Status", holder.getResult().toString())
                + generateParagraph("EPF Console", holder.getConsole())
                + generateParagraph("Log Files", holder.generateLogFileOutput())
                + generateParagraph("Script File", holder.generateScriptFilesOutput());
    }

    private File generateOutputFile(final File resultsFolder, final String material)
            throws Exception {
        final Path output = uploadInterface.generatePath(resultsFolder, RESULT_FILE);
        EpLogger.Log.info(String.format("Writing final result output to '%s'", output));
        return uploadInterface.writeFile(output, material);
    }

    /**
     * Each note is wrapped in <br/> tags so it shows on its own line in the result's HTML notes.
     */
    private void setNotes() {
        final StringBuilder builder = new StringBuilder();
        for (String note : this.notes) {
            builder.append(String.format("<br/>%s<br/>", note));
        }
        uploadInterface.setNotes(builder.toString());
    }
}
