package com.obmevia.rqm.adapter.fusion;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Builds the EPF argument list; on Windows the application path is always quoted.
 */
public class EpCommandParser {
	private final transient boolean isWindows;
	// Matches only where the rest of the string holds an even number of quotes, i.e. outside a quoted value.
	private static final String OUTSIDE_QUOTES = "(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)";
	
	EpCommandParser(boolean isWindows){
		this.isWindows = isWindows;
	}

	/**
	 * Helper method to generate a command list from the given arguments and command.
	 * Returns an empty list on failure.
	 * 
	 * @param args
	 * @param command
	 * @param config
	 * @param resultsFolder
	 * @return The command parts.
	 */
	public List<String> generateCommand(String args, String command, EpConfig config, File resultsFolder){
		List<String> tempList = new ArrayList<> ();
		try{
			if(command == null){
				throw new EpException(EpExceptionEnum.SCRIPT_MISSING_ERROR);
			}
			
			if(resultsFolder == null){
				throw new EpException(EpExceptionEnum.RESULTS_FOLDER_MISSING_ERROR);
			}
			
			tempList = new ArrayList<> (getDefaultValues(config, resultsFolder));

			if((args != null) && !args.isEmpty()){
				// A GlobalResultsFolder in the user arguments clashes with the one added by
				// default, so only a warning is given.
				if(args.toLowerCase(Locale.US).contains("globalresultsfolder")){
					EpLogger.Log.warn("GlobalResultsFolder parameter found in arguments. This will cause test results to not be reported properly.");
				}
				
				args = shiftParams(args, command);
				
				if(!args.isEmpty()){
					// Splits on single spaces outside quotes, so a quoted value stays one part, quotes included.
					tempList.addAll(new ArrayList<>(Arrays.asList(args.split(" " + OUTSIDE_QUOTES))));
				}
			}
			else{
				// Without arguments the script path is the only thing appended after the defaults.
				tempList.add(enforceQuotes(command));
			}
		}
		catch(Exception e){
			EpExceptionHandler.handleException(e, "Failed to process command string.");
			// Any failure yields an empty list, which callers treat as a parse failure.
			tempList.clear();
		}
		
		return tempList;
	}
	
	/**
	 * Helper method to shift the params since Eggplant expects 
	 * the parameters at the end of the parameter string that do not
	 * start with a '-'. 
	 * @param args
	 * @param command
	 * @return The reordered argument string.
	 */
	private String shiftParams(String args, String command){
		String result;
		final int firstSegment = 1;
		// Example: "-a 1 -params x=1 -b 2" gives "-a 1 -b 2 "script" -params x=1", so the script
		// comes before -params.
		String[] params = args.split("-params", 2);
		if(params.length > firstSegment){
			// The params end at the first word outside quotes that starts with a hyphen, so x=-1 stays a value.
			String[] afterParams = params[1].split("\\s-" + OUTSIDE_QUOTES, 2);
			if(afterParams.length > firstSegment){
				result = String.format("%s -%s %s -params %s", params[0].trim(), afterParams[1].trim(), enforceQuotes(command), afterParams[0].trim());
			}
			else{
				result = String.format("%s %s -params %s", params[0].trim(), enforceQuotes(command), params[1].trim());
			}
		}
		else{
			// With no -params the script is placed after all the arguments.
			result = String.format("%s %s", args, enforceQuotes(command));
		}
		return result;
	}
	
	/**
	 * Generates a list of default command line parameters
	 * from the given config and results folder.
	 * 
	 * @param config
	 * @param resultsFolder
	 * @return The default parameters, or an empty list without a config.
	 */
	private List<String> getDefaultValues(EpConfig config, File resultsFolder){
		List<String> list = new ArrayList<> ();
		// A null config gives an empty default list, so the command then has no application path.
		if(config == null){
			return list;
		}
		
		list.add(decideQuotes(config.getApplicationPath().toString()));
		list.add("-AlertOnError");
		list.add("no");
		list.add("-AlertOnFailedConnections");
		list.add("no");
		list.add("-QuitAfterRun");
		list.add("yes");
		list.add("-RestoreConnection");
		list.add("no");
		list.add("-CommandLineOutput");
		// EPF console output is turned on only for the DEBUG log level.
		list.add(config.getLogLevel() == EpLogLevels.DEBUG ? "yes" : "no");
		list.add("-ReopenDocuments");
		list.add("no");		
		list.add("-ReportFailures");
		list.add("yes");
		list.add("-GlobalResultsFolder");
		list.add(enforceQuotes(resultsFolder.toString()));
		
		return list;
	}
	
	/**
	 * Joins the non-empty values with single spaces; for example ["a","","b"] gives "a b".
	 */
	public static String convertToString(List<String> list){
		String message = "";
		for(String value : list){
			if(!value.isEmpty()){
				message = String.format("%s%s ", message, value);
			}
		}
		
		// drop the trailing space
		return Optional.ofNullable(message)
			      .filter(str -> str.length() != 0)
			      .map(str -> str.substring(0, str.length() - 1))
			      .orElse(message);
	}
	
	
	/**
	 * Helper method that takes a string path and decides if it needs quotes
	 * depending on OS.
	 * 
	 * @param str
	 * @return The path, quoted on Windows.
	 */
	private String decideQuotes(String str) {
		// Existing quotes are removed first, so quotes are never doubled.
		String temp = str.replace("\"", "");
		if (isWindows) {
			temp = String.format("\"%s\"", temp);
		}
		return temp;
	}
	
	/**
	 * Helper method that enforces quotes for certain parameters.
	 * Ignores OS, always used.
	 * 
	 * @param str
	 * @return The quoted string.
	 */
	private String enforceQuotes(String str){
		// Removes embedded quotes before wrapping, so "a"b becomes "ab" in quotes.
		str = str.replace("\"", "");
		return String.format("\"%s\"", str);
	}
}
