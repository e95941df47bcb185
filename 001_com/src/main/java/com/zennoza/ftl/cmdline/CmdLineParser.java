/*
 * Parses "-name value" command line options into StringCmdLineArg objects held by one shared
 * instance. Callers register options with addOptionalParameter, may set a help title, then call
 * parse. After parsing, each arg's getValue holds the given text or its default. Options must be
 * registered before parse, since an unknown name ends the process.
 */
package com.zennoza.ftl.cmdline;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses options given as "-name value". -help prints the options and exits; an unknown option
 * or one without a value prints them and exits with status 1.
 */
public class CmdLineParser {

	private static final CmdLineParser instance = new CmdLineParser();

	/**
	 * LinkedHashMap keeps help output in registration order; registering a name again replaces its
	 * arg but keeps its first position.
	 */
	private Map<String, StringCmdLineArg> args = new LinkedHashMap<String, StringCmdLineArg>();
	private String helpTitle = "";

	private CmdLineParser() {
	}

	public static CmdLineParser getInstance() {
		return instance;
	}

	public StringCmdLineArg addOptionalParameter(String aName, String aDefaultValue, String aDescription) {
		StringCmdLineArg arg = new StringCmdLineArg(aName, aDefaultValue, aDescription);
		args.put(aName, arg);
		return arg;
	}

	public void setHelpTitle(String aHelpTitle) {
		helpTitle = aHelpTitle;
	}

	public void parse(String[] anArgs) {
		for (int i = 0; i < anArgs.length; i++) {
			if ("-help".equals(anArgs[i])) {
				printHelp(System.out);
				System.exit(0);
			}
			StringCmdLineArg arg = args.get(anArgs[i]);
			if (arg == null || i + 1 >= anArgs.length) {
				System.err.println((arg == null ? "unknown option [" : "no value for option [") + anArgs[i] + "]");
				printHelp(System.err);
				System.exit(1);
			}
			// The pre-increment consumes the value so the loop skips it, which means "-port -help"
			// sets port to "-help" rather than printing help.
			arg.setValue(anArgs[++i]);
		}
	}

	private void printHelp(PrintStream anOut) {
		anOut.println(helpTitle);
		for (Iterator<StringCmdLineArg> itor = args.values().iterator(); itor.hasNext();) {
			StringCmdLineArg each = itor.next();
			anOut.println("  " + each.getName() + " <value>\t" + each.getDescription() + " (default [" + each.getValue() + "])");
		}
	}
}
