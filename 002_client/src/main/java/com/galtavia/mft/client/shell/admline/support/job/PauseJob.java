/*
 * Admin command that reads a required -id option and asks the remote core to pause that job, then
 * prints whether the pause was accepted.
 */
package com.galtavia.mft.client.shell.admline.support.job;

import com.galtavia.mft.client.shell.admline.Cmd;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PauseJob implements Cmd {
	private static final Logger log = LogManager.getLogger(PauseJob.class);
    private static Options OPTIONS = new Options();
    private static HelpFormatter helpFormatter = new HelpFormatter();

    static {
        // Same option set as cancel: one required id argument.
        OPTIONS.addOption(Option.builder("id").required().hasArg().type(Long.class).desc("job id").build());
    }

	@Override
	public String cmdName() {
		return "pausejob";
	}

	@Override
	public String cmdUsage() {
		return "pausejob -id id1";
	}

	@Override
	public boolean doCmd(String[] params) {
		try {
			CommandLineParser commandLineParser = new DefaultParser();
			CommandLine commandLine = commandLineParser.parse(OPTIONS,params);
			// Non-numeric text throws here and the catch returns false.
			long jobId = Long.valueOf(commandLine.getOptionValue("id"));
			// A refusal from the core still returns true; only parse, number and remote errors
			// give false.
			if (!RmiAgent.getRmiCore().pause(jobId)){
				System.out.println("pausejob failed: job not existed or job is ended");
				return true;
			}
			System.out.println("pausejob success");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
