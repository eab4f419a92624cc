/*
 * Defines the result-recording and file operations that EpUploadResults calls. EpUploadResults
 * reaches the server result and the file system only through these methods, so any implementation,
 * such as EpUploadFactory, can be substituted.
 */
package com.obmevia.rqm.adapter.fusion;

import com.ibm.rqm.adapter.library.data.ResultStateEnum;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

public interface EpUploadInterface {

    void setExecutionVariables(Properties properties);

    void setStatus(ResultStateEnum state);

    void createResult() throws Exception;

    void addAttachment(File file, String contentType);

    Stream<Path> fetchFiles(File resultsFolder) throws Exception;

    /**
     * Callers pass in the stream from fetchFiles, and the list returned holds only regular files.
     */
    List<Path> filterFiles(Stream<Path> paths);

    File writeFile(Path outfile, String results)
            throws Exception;

    String readFile(Path path) throws Exception;

    Path generatePath(File dirname, String filename);

    void setNotes(String notes);

    Path getParent(Path path);

    Path getName(Path path);

    boolean renameFile(Path originalPath, Path newPath);

    String getLastLine(Path path) throws Exception;

    boolean isWindows();
}
