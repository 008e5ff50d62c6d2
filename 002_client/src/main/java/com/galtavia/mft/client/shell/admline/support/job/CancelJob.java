/*
 * Admin command that reads a required -id option and asks the remote core to cancel that job. It
 * gets the core through RmiAgent and prints whether the cancel was accepted.
 */
package com.galtavia.mft.client.shell.admline.support.job;

import com.galtavia.mft.client.shell.admline.Cmd;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CancelJob implements Cmd {
    private static final Logger log = LogManager.getLogger(CancelJob.class);
    /**
     * Shared by every instance and filled once by the static block below.
     */
    private static Options OPTIONS = new Options();

    static {
        OPTIONS.addOption(Option.builder("id").required().hasArg().type(Long.class).desc("job id").build());
    }
    @Override
    public String cmdName() {
        return "canceljob";
    }

    @Override
    public String cmdUsage() {
        return "canceljob -id id";
    }

    @Override
    public boolean doCmd(String[] params) {
        try {
            CommandLineParser commandLineParser = new DefaultParser();
            CommandLine commandLine = commandLineParser.parse(OPTIONS,params);
            // getOptionValue returns the raw string whatever type is declared, so non-numeric text
            // throws here and lands in the catch.
            long jobId = Long.valueOf(commandLine.getOptionValue("id"));
            // A refusal from the core is reported but still returns true; only parse errors, bad
            // numbers and remote exceptions give false.
            if (!RmiAgent.getRmiCore().cancel(jobId)){
                System.out.println("canceljob failed: job not existed or job is ended");
                return true;
            }
            System.out.println("canceljob success");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
