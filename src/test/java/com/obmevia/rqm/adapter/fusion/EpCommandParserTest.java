/*
 * Checks how EpCommandParser builds a command list from a tool path, an argument string, a script
 * and a results folder, and how convertToString joins that list into one string. The command
 * helper fixes the config at INFO and the results folder at RESULTS. That leaves each assertion to
 * vary only the platform flag, the arguments and the script.
 */
package com.obmevia.rqm.adapter.fusion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;

import org.junit.jupiter.api.Test;

class EpCommandParserTest {
    private static final File RESULTS = new File("/logs/Results/run");

    /**
     * Only the log level varies between callers. The application path is the program the command
     * must start with. The other values never appear in the asserted strings.
     */
    private static EpConfig config(EpLogLevels level) throws Exception {
        return new EpConfig(new URL("http://localhost:1/qm"), "u", "p", "P", "a", new File("/logs"),
                new File("/opt/tool/runscript"), "RQM_", 1, 1, level);
    }

    private static String command(boolean windows, String args, String script) throws Exception {
        return EpCommandParser.convertToString(
                new EpCommandParser(windows).generateCommand(args, script, config(EpLogLevels.INFO), RESULTS));
    }

    @Test
    void defaultsComeFirstAndTheScriptIsQuotedLast() throws Exception {
        // The %s is the CommandLineOutput value. The two asserts expect "no" at INFO and "yes" at
        // DEBUG. The results folder is always quoted.
        final String defaults = "-AlertOnError no -AlertOnFailedConnections no -QuitAfterRun yes -RestoreConnection no"
                + " -CommandLineOutput %s -ReopenDocuments no -ReportFailures yes -GlobalResultsFolder \"/logs/Results/run\"";
        // When the flag is false, the tool path stays unquoted and a null argument string adds
        // nothing. The script's own quotes are dropped and the whole script is quoted, so /s/my
        // "script" becomes "/s/my script".
        assertEquals("/opt/tool/runscript " + String.format(defaults, "no") + " \"/s/my script\"",
                command(false, null, "/s/my \"script\""));
        // With the Windows flag the tool path is quoted too, and an empty argument string gives
        // the same defaults as null.
        assertEquals("\"/opt/tool/runscript\" " + String.format(defaults, "yes") + " \"s\"",
                EpCommandParser.convertToString(new EpCommandParser(true).generateCommand("", "s",
                        config(EpLogLevels.DEBUG), RESULTS)));
    }

    @Test
    void theScriptIsPlacedBeforeParams() throws Exception {
        // -params takes the values after it up to the next option that starts with "-". The
        // remaining options keep their order, then comes the script, then the -params group. So
        // "-a 1 -params x y -b 2" ends "-a 1 -b 2 "s" -params x y".
        assertTrue(command(false, "-a 1 -params x y -b 2", "s").endsWith(" -a 1 -b 2 \"s\" -params x y"));
        assertTrue(command(false, "-params x y", "s").endsWith("/run\" \"s\" -params x y"));
        assertTrue(command(false, "-a 1", "s").endsWith("/run\" -a 1 \"s\""));
        // A dash inside a value, as in x=-1 or my-file, does not start an option. Only -b, which
        // begins with a dash, ends the -params group.
        assertTrue(command(false, "-params x=-1 my-file -b 2", "s").endsWith(" -b 2 \"s\" -params x=-1 my-file"));
    }

    @Test
    void aQuotedValueStaysOnePart() throws Exception {
        // The quoted value keeps its quotes and its double space, so it is not split on
        // whitespace.
        assertTrue(new EpCommandParser(false).generateCommand("-a \"/my  docs\"", "s", config(EpLogLevels.INFO), RESULTS)
                .contains("\"/my  docs\""));
        // Inside quotes, -b does not end the -params group.
        assertTrue(command(false, "-params \"a -b\" -c 1", "s").endsWith(" -c 1 \"s\" -params \"a -b\""));
    }

    @Test
    void aMissingScriptOrResultsFolderGivesNoCommand() throws Exception {
        // A null script or a null results folder gives an empty list, not an exception.
        assertTrue(new EpCommandParser(false).generateCommand("-a 1", null, config(EpLogLevels.INFO), RESULTS).isEmpty());
        assertTrue(new EpCommandParser(false).generateCommand("-a 1", "s", config(EpLogLevels.INFO), null).isEmpty());
    }
}
