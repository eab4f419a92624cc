package com.obmevia.rqm.adapter.fusion;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.apache.commons.lang3.SystemUtils;

public class EpUtils {

    /**
     * Returns the implementation version of the package of the object's class.
     *
     * @param obj The instance of the object containing the jar
     *
     * @return The jar version
     */
    public static String getVersion(final Object obj) {
        // Returns null when the jar manifest has no Implementation-Version or the class has no
        // package information.
        return obj.getClass().getPackage().getImplementationVersion();
    }

    /**
     * Returns whether the operating system is Windows based or not.
     *
     * @return Whether the operating system is Windows based or not.
     */
    public static boolean isWindows() {
        return SystemUtils.IS_OS_WINDOWS;
    }

    /**
     * Simple function for reading a file at a given path.
     *
     * @param filePath The reference to the file to read
     *
     * @return The string of the files contents
     *
     * @throws IOException if there is an error reading the file
     */
    public static String readFile(final Path filePath) throws IOException {
        final StringBuilder contentBuilder = new StringBuilder();

        try (Stream<String> stream = Files.lines(filePath, StandardCharsets.UTF_8)) {
            // Every line, including the last, ends with the platform line separator, whatever the
            // file used before.
            stream.forEach(s -> contentBuilder.append(s).append(String.format("%n")));
        }
        return contentBuilder.toString();
    }

    /**
     * Simple function for writing a file.
     *
     * @param path     The file to write to
     * @param contents The contents to write to file
     *
     * @return The file written to
     *
     * @throws IOException if there is an error writing to file.
     */
    public static File writeFile(final Path path, final String contents) throws IOException {
        // Creates the file or overwrites its existing contents.
        return Files.write(path, contents.getBytes(StandardCharsets.UTF_8)).toFile();
    }
}
