package com.obmevia.rqm.adapter.fusion;

import com.ibm.rqm.adapter.library.data.NewRequester;
import com.ibm.rqm.adapter.library.data.ResultStateEnum;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.abdera.model.Element;
import org.apache.commons.io.input.ReversedLinesFileReader;

/**
 * Implements the upload steps against the real file system and the Jazz requester, so
 * EpUploadResults can be driven through EpUploadInterface alone.
 */
public class EpUploadFactory implements EpUploadInterface {

    private final transient NewRequester requester;
    private final transient Element element;
    private final transient EpLogResult logResult;

    EpUploadFactory(final NewRequester req, final Element el, final EpLogResult log) {
        this.requester = req;
        this.element = el;
        this.logResult = log;
    }

    /**
     * Sets the result status.
     *
     * @param state The result status to be set
     */
    @Override
    public void setStatus(final ResultStateEnum state) {
        logResult.setStatus(state);
    }

    /**
     * Sets execution variables into the logResult.
     *
     * @param properties The variables to set
     */
    @Override
    public void setExecutionVariables(final Properties properties) {
        logResult.setExecutionVariables(properties);
    }

    /**
     * Creates a result for the jazz server to read
     *
     * @throws Exception if unable to create the result to Jazz server
     */
    @Override
    public void createResult() throws Exception {
        // Passes null as the first argument; the result is built from the stored element and the
        // log result gathered so far, so call this last.
        requester.createResult(null, this.element, logResult);
    }

    /**
     * Adds an attachment to the logResult
     *
     * @param file        The attachment
     * @param contentType The content type of the attachment
     */
    @Override
    public void addAttachment(final File file, final String contentType) {
        logResult.addAttachment(file, contentType);
    }

    /**
     * Fetches files from a given start point.
     *
     * @param resultsFolder The folder to start searching from
     *
     * @return The stream of files at that location
     *
     * @throws Exception If there is an issue fetching the files
     */
    @Override
    public Stream<Path> fetchFiles(final File resultsFolder) throws Exception {
        // The stream is lazy and holds open directory handles until closed; it walks every depth,
        // including the root folder itself.
        return Files.walk(Paths.get(resultsFolder.toString()));
    }

    /**
     * Filters directories out from a stream of paths.
     *
     * @param paths The files to filter directories from.
     *
     * @return The filtered list of files.
     */
    @Override
    public List<Path> filterFiles(final Stream<Path> paths) {
        // Keeps only regular files, which drops the root and all subdirectories; collecting fully
        // drains the given stream.
        return paths.filter(path -> Files.isRegularFile(path))
                .collect(Collectors.toList());
    }

    /**
     * Writes a string to a file.
     *
     * @param outfile  The file to output stream to
     * @param results The results to write to the file
     *
     * @return The file written to
     *
     * @throws Exception if unable to write to the results file
     */
    @Override
    public File writeFile(final Path outfile, final String results)
            throws Exception {
        return EpUtils.writeFile(outfile, results);
    }

    /**
     * Reads a file
     *
     * @param path The file to be read
     *
     * @return A string of the files contents
     *
     * @throws Exception if unable to read the results file
     */
    @Override
    public String readFile(final Path path) throws Exception {
        return EpUtils.readFile(path);
    }

    /**
     * Generates a path from a directory and new filename
     *
     * @param dirname  The directory to use
     * @param filename The new filename to use
     *
     * @return A properly formatted path using the directory and filename
     */
    @Override
    public Path generatePath(final File dirname, final String filename) {
        return Paths.get(dirname.toString(), filename);
    }

    /**
     * Sets the notes on the logResult
     *
     * @param notes The notes to set
     */
    @Override
    public void setNotes(final String notes) {
        this.logResult.setNotes(notes);
    }

    /**
     * Finds the parent path from a path
     *
     * @param path The path to find the parent to
     *
     * @return The parents path
     */
    @Override
    public Path getParent(final Path path) {
        return path.getParent();
    }

    /**
     * Gets the file name from a path
     *
     * @param path The path to find the file name for
     *
     * @return The actual file name
     */
    @Override
    public Path getName(final Path path) {
        return path.getFileName();
    }

    /**
     * Returns false instead of throwing when the rename fails, for example when the target exists
     * on some platforms or lies on another file system.
     */
    @Override
    public boolean renameFile(final Path originalPath, final Path newPath) {
        return originalPath.toFile().renameTo(newPath.toFile());
    }

    /**
     * Reads only the final line, without loading the whole file; returns null for an empty file.
     */
    @Override
    public String getLastLine(final Path path) throws Exception {
        try (ReversedLinesFileReader reader = new ReversedLinesFileReader(path.toFile(), StandardCharsets.UTF_8)) {
            return reader.readLine();
        }
    }

    @Override
    public boolean isWindows() {
        return EpUtils.isWindows();
    }
}
