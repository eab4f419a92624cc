/*
 * Command-line entry point for the adapter. picocli parses the arguments into the annotated fields
 * and setters, and the setters check the URL, interval and maximum run time, raising a
 * ParameterException that names the bad option. call packs every value into an EpConfig and passes
 * it, with the command-line interface, to the adapter's start method. main builds the real adapter
 * and command-line factory, runs the command and exits the process with the code call returned.
 * ManifestVersionProvider supplies the text shown for the version option.
 */
package com.obmevia.rqm.adapter.fusion;

import java.io.File;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.Callable;

import picocli.CommandLine;
import picocli.CommandLine.Command;
import picocli.CommandLine.IVersionProvider;
import picocli.CommandLine.Model.CommandSpec;
import picocli.CommandLine.Option;
import picocli.CommandLine.ParameterException;
import picocli.CommandLine.Spec;

@Command(
        name = "Eggplant RQM Adapter",
        mixinStandardHelpOptions = true,
        headerHeading = "Usage:%n%n",
        sortOptions = false,
        synopsisHeading = "%n",
        descriptionHeading = "@|bold %nDescription|@:%n%n",
        parameterListHeading = "@|bold %nParameters|@:%n",
        optionListHeading = "@|bold %nOptions|@:%n",
        header = {"Run the Eggplant RQM Adapter"},
        versionProvider = Main.ManifestVersionProvider.class,
        description = "Runs the RQM Adapter and reports Eggplant Studio results to the Jazz Server"
)
public class Main implements Callable<Integer> {

    private final transient EpAdapterInterface adapter;
    private final transient EpCommandLineInterface cmdInterface;

    // Injected by picocli; the setters use it to attach a validation error to this command line.
    @Spec
    public transient CommandSpec spec;

    private transient URL url;

    private transient long interval;

    private transient long maximumRunTime;

    // Inclusive bounds for -interval, in seconds, checked in setInterval.
    public static final transient long MIN_INTERVAL = 1L;
    public static final transient long MAX_INTERVAL = 60L;

    // Inclusive bounds for -maxruntime, in minutes, checked in setMaxRunTime.
    public static final transient long MIN_RUNTIME = 1L;
    public static final transient long MAX_RUNTIME = 999999999L;

    @Option(names = "-username",
            required = true,
            description = "Username of the jazz server login"
    )
    private transient String username;

    @Option(names = "-password",
            required = true,
            description = "Password of the jazz server login"
    )
    private transient String password;

    @Option(names = "-project",
            required = true,
            description = "Project Area to use with this adapter"
    )
    private transient String projectArea;

    @Option(names = "-adapter",
            required = true,
            description = "Adapter ID to associate with the jazz server"
    )
    private transient String adapterId;

    @Option(names = "-logpath",
            defaultValue = "C:\\ProgramData\\Eggplant\\logs",
            description = "Path to log directory. This must exist. (default: ${DEFAULT-VALUE})"
    )
    private transient File logPath;

    @Option(names = "-apppath",
            defaultValue = "C:\\Program Files\\Eggplant\\runscript.bat",
            description = "Path to Eggplant Studio. This must exist. (default: ${DEFAULT-VALUE})"
    )
    private transient File applicationPath;

    @Option(names = "-prefix",
            defaultValue = "RQM_",
            description = "The value that will be prepended to execution variables (default: ${DEFAULT-VALUE})"
    )
    private transient String variablePrefix;

    Main() {
        this.adapter = null;
        this.cmdInterface = null;
    }

    Main(final EpAdapterInterface adapter, final EpCommandLineInterface cmdInterface) {
        this.adapter = adapter;
        this.cmdInterface = cmdInterface;
    }

    @Option(names = "-url",
            required = true,
            description = "URL of the jazz server"
    )
    public void setUrl(final URL value) {
        // Splitting the URL path on '/' must give exactly two parts. '/qm' gives ['', 'qm'] and
        // passes, as does '/qm/', because split drops trailing empty strings. '/jazz/qm' gives
        // three parts and an empty path gives one, so both are rejected.
        final int requiredSegments = 2;
        final String path = value.getPath();
        final int numSegs = path.split("/").length;

        if (numSegs != requiredSegments) {
            throw new ParameterException(this.spec.commandLine(),
                    String.format("Invalid value '%s' for option -url. Must end in /qm or equivalent segment.", value));
        }

        this.url = value;
    }

    @Option(names = "-interval",
            defaultValue = "5",
            description = "The interval to check the Jazz Server for new work (default: ${DEFAULT-VALUE})"
    )
    public void setInterval(final long value) {
        // Both ends are allowed, so 1 and 60 pass and 0 or 61 are rejected; the default of 5 lies
        // within the range.
        if (value >= MIN_INTERVAL && value <= MAX_INTERVAL) {
            this.interval = value;
        } else {
            throw new ParameterException(
                    this.spec.commandLine(),
                    String.format("interval must be between %s and %s seconds.", MIN_INTERVAL, MAX_INTERVAL)
            );
        }
    }

    @Option(names = "-maxruntime",
            defaultValue = "60",
            description = "Maximum amount of time for a single execution run (default: ${DEFAULT-VALUE})"
    )
    public void setMaxRunTime(final long value) {
        // Allows 1 through 999999999 minutes; zero or a negative value throws.
        if (value >= MIN_RUNTIME && value <= MAX_RUNTIME) {
            this.maximumRunTime = value;
        } else {
            throw new ParameterException(
                    this.spec.commandLine(),
                    String.format("maxruntime must be between %s and %s minutes.", MIN_RUNTIME, MAX_RUNTIME)
            );
        }
    }

    // Takes an EpLogLevels constant name and stays INFO when the option is not given.
    @Option(names = "-loglevel",
            description = "Level of logging for the adapter (Options: ${COMPLETION-CANDIDATES})"
    )
    private final transient EpLogLevels logLevel = EpLogLevels.INFO;

    @Override
    public Integer call() {
        // The argument order must match EpConfig's constructor; interval and maximumRunTime hold
        // only values their setters accepted.
        final EpConfig config = new EpConfig(
                this.url, this.username, this.password,this.projectArea, this.adapterId,
                this.logPath, this.applicationPath, this.variablePrefix, this.interval, this.maximumRunTime, this.logLevel
        );

        // Only EpException is caught and turned into exit code 1, and 0 means start returned
        // normally.
        try {
            this.adapter.start(config, this.cmdInterface);
        } catch (EpException e) {
            EpExceptionHandler.handleException(
                    e,
                    "Exception occurred starting adapter. Shutting down..."
            );
            return 1;
        }
        return 0;
    }

    public static void main(String[] args) {
        final EpAdapter adapter = new EpAdapter();
        final EpCommandLineFactory factory = new EpCommandLineFactory();
        // execute parses args, runs call and returns call's integer as the exit code.
        final int result = new CommandLine(new Main(adapter, factory)).execute(args);

        System.out.printf("Exited with return code %s", result);
        // The executor's pool threads would keep the process running, so it exits here.
        System.exit(result);
    }

    static class ManifestVersionProvider implements IVersionProvider {

        @Override
        public String[] getVersion() throws Exception {
            // Looked up at the classpath root; when the file is missing, the version output gives
            // a hint instead of failing.
            final URL url = this.getClass().getResource("/version.txt");
            if (url == null) {
                return new String[]{"No version.txt file found in the classpath. Is jar in the classpath?"};
            } else {
                // version.txt is loaded as a Properties file, and its Application-name, Version
                // and Buildtime keys form two lines of output; a missing key prints as 'null'.
                final Properties properties = new Properties();
                properties.load(url.openStream());
                return new String[]{
                        properties.getProperty("Application-name") + " version " + properties.getProperty("Version"),
                        "Built: " + properties.getProperty("Buildtime")};
            }
        }
    }
}
