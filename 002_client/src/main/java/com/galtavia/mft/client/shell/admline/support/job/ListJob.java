/*
 * Admin command that lists jobs from the remote core, one line each, narrowed by optional state,
 * id and start-time options. The state only chooses the remote query: SCHEDULE (the default) and
 * ENDED call getJobs with an empty map, while WAITING and RUNNING call getScheduledJobs. The id
 * range and then the time bounds are applied locally to the returned list, and printJob writes a
 * short or detailed line for each job left.
 */
package com.galtavia.mft.client.shell.admline.support.job;

import com.galtavia.mft.client.core.model.entity.Job;
import com.galtavia.mft.client.shell.admline.Cmd;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ListJob implements Cmd {
    private static final Logger log = LogManager.getLogger(ListJob.class);
    /**
     * Shared option set filled once in the static block; none of the options is required.
     */
    private static Options OPTIONS = new Options();
    private static final String SCHEDULE = "SCHEDULE";
    private static final String WAITING = "WAITING";
    private static final String RUNNING = "RUNNING";
    private static final String ENDED = "ENDED";

    static {
        OPTIONS.addOption(
            Option.builder("state")
                .hasArg()
                .type(String.class)
                .desc("job status {SCHEDULE|WAITING|RUNNING|ENDED}")
                .build());
        OPTIONS.addOption(Option.builder("startid")
                .hasArg()
                .type(Long.class)
                .desc("{id1}")
                .build());
        OPTIONS.addOption(Option.builder("endid")
                .hasArg()
                .type(Long.class)
                .desc("{id2}")
                .build());
        // Parsed with the same pattern the output uses, yyyy/MM/dd HH:mm:ss.
        OPTIONS.addOption(Option.builder("before")
                .hasArg()
                .type(String.class)
                .desc("{\"yyyy/MM/dd HH:mm:ss\"}")
                .build());
        OPTIONS.addOption(Option.builder("after")
                .hasArg()
                .type(String.class)
                .desc("{\"yyyy/MM/dd HH:mm:ss\"}")
                .build());
        // Bare flag choosing the longer line that adds the name and description.
        OPTIONS.addOption(Option.builder("detail").build());
    }

    @Override
    public String cmdName() {
        return "listjob";
    }

    @Override
    public String cmdUsage() {
        return "listjob  [-state {SCHEDULE|WAITING|RUNNING|ENDED}] [-startid {id1}] " +
                "[-endid {id2}] [-after {\"yyyy/MM/dd HH:mm:ss\"}] [-before {\"yyyy/MM/dd HH:mm:ss\"}] [-detail]";
    }

    @Override
    public boolean doCmd(String[] params) {
        try {
            CommandLineParser commandLineParser = new DefaultParser();
            CommandLine commandLine = commandLineParser.parse(OPTIONS, params);
            String state = null;
            if (commandLine.hasOption("state")) {
                state = commandLine.getOptionValue("state");
            } else{
                state = SCHEDULE;
            }
            Job[] jobs;
            // StringUtils.equals is case-sensitive, so "running" falls through to the
            // invalid-state branch.
            if (StringUtils.equals(state,SCHEDULE) || StringUtils.equals(state,ENDED)) {
                jobs = RmiAgent.getRmiCore().getJobs(new HashMap<>(),false);
            } else if (StringUtils.equals(state,WAITING) || StringUtils.equals(state,RUNNING)) {
                jobs = RmiAgent.getRmiCore().getScheduledJobs(false);
            } else {
                System.out.println("Invalid job state: " + state);
                // Returns false without an exception, the same result a parse error gives.
                return false;
            }
            List<Job> jobList = new ArrayList<>();
            // A null reply from the core becomes an empty list, so nothing is printed.
            if (jobs != null) {
                jobList.addAll(Arrays.asList(jobs));
            }
            // The id bounds are inclusive: -startid 5 -endid 8 keeps ids 5 through 8, and a start
            // above the end leaves nothing.
            if (commandLine.hasOption("startid")) {
                // Non-numeric text throws NumberFormatException, which the catch turns into false.
                long startId = Long.valueOf(commandLine.getOptionValue("startid"));
                jobList = jobList.stream().filter(job -> job.getId() >= startId).collect(Collectors.toList());
            }
            if (commandLine.hasOption("endid")) {
                long endId = Long.valueOf(commandLine.getOptionValue("endid"));
                jobList = jobList.stream().filter(job -> job.getId() <= endId).collect(Collectors.toList());
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // Both time filters are strict, so a job starting exactly at the given time is dropped
            // by either one, as is a job that has not started.
            if (commandLine.hasOption("before")) {
                // A malformed date throws ParseException and gives false. SimpleDateFormat is
                // lenient by default, so a field out of range, such as month 13, rolls over into
                // the next year instead of failing.
                Date before = sdf.parse(commandLine.getOptionValue("before"));
                jobList = jobList.stream()
                        .filter(job -> job.getStartTime() != null && job.getStartTime().before(before))
                        .collect(Collectors.toList());
            }
            if (commandLine.hasOption("after")) {
                Date after = sdf.parse(commandLine.getOptionValue("after"));
                jobList = jobList.stream()
                        .filter(job -> job.getStartTime() != null && job.getStartTime().after(after))
                        .collect(Collectors.toList());
            }
            boolean detail = commandLine.hasOption("detail");
            // Jobs print in the order the core returned them; nothing here sorts them.
            for(Job job:jobList){
                printJob(job, detail);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Skips a null job. Both the Created and the Start at fields come from the start time, and a
     * missing start time prints as empty.
     */
    private void printJob(Job job, boolean detail) {
        if (job == null) {
            return;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        if (detail) {
            System.out.println(String.format("Job: %d; Job Name: %s; Description: %s;" +
                            "Created: %s; Start at: %s; Status: %s",
                    job.getId(),job.getName(),job.getDescription(),
                    job.getStartTime() != null ? sdf.format(job.getStartTime()) : "",
                    job.getStartTime() != null ? sdf.format(job.getStartTime()) : "",
                    job.getStatusString()));
        } else {
            System.out.println(String.format("Job: %d; Created: %s; Start at: %s; Status: %s",
                    job.getId(), job.getStartTime() != null ? sdf.format(job.getStartTime()) : "",
                    job.getStartTime() != null ? sdf.format(job.getStartTime()) : "",
                    job.getStatusString()));
        }
    }
}
