/*
 * Implements the resumejob admin shell command. It parses a required -id option with Apache
 * Commons CLI, converts it to a long and asks the RMI core to resume that job, then prints the
 * outcome. doCmd returns false only when parsing or the remote call throws; when the core refuses
 * the resume, it still returns true.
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

public class ResumeJob implements Cmd {
    private static final Logger log = LogManager.getLogger(ResumeJob.class);

    /**
     * Shared by all instances; it holds a single required option, -id, which takes one argument.
     */
    private static Options OPTIONS = new Options();
    static {
        OPTIONS.addOption(Option.builder("id")
                .required()
                .hasArg()
                .type(Long.class)
                .desc("job id")
                .build());
    }

    private static HelpFormatter helpFormatter = new HelpFormatter();
    @Override
    public String cmdName() {
        return "resumejob";
    }

    @Override
    public String cmdUsage() {
        return "resumejob -id id1";
    }

    @Override
    public boolean doCmd(String[] params) {
        try {
            CommandLineParser commandLineParser = new DefaultParser();
            // Throws when -id is missing or has no value, and the catch turns that into false.
            CommandLine commandLine = commandLineParser.parse(OPTIONS, params);
            // getOptionValue returns text, so a non-numeric id such as 'abc' fails here with
            // NumberFormatException.
            long jobId = Long.valueOf(commandLine.getOptionValue("id"));
            if (!RmiAgent.getRmiCore().resume(jobId)) {
                System.out.println("resumejob failed: job not existed or job is ended");
                return true;
            }
            System.out.println("resumejob success");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
