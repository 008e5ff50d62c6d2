/*
 * Admin command that fetches jobs from the remote core by id and prints a fixed-layout report for
 * each. doCmd parses the ids, calls getJob for each one and hands the jobs found to printJob.
 * printJob makes a further remote call for the site name and uses getTotal and getFileSizeString
 * for the size lines. With -detail, the report also lists every task with its size and percent
 * done.
 */
package com.galtavia.mft.client.shell.admline.support.job;

import com.galtavia.mft.client.core.model.entity.Job;
import com.galtavia.mft.client.core.model.entity.Task;
import com.galtavia.mft.client.shell.admline.Cmd;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

import java.text.SimpleDateFormat;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DisplayJob implements Cmd {
    private static final Logger log = LogManager.getLogger(DisplayJob.class);
    private static Options OPTIONS = new Options();

    static {
        // -id accepts several values, so "-id 3 7 9" yields three strings; getOptionValues still
        // returns strings, which doCmd converts itself.
        OPTIONS.addOption(
                Option.builder("id")
                        .required()
                        .hasArg()
                        .numberOfArgs(Option.UNLIMITED_VALUES)
                        .type(long[].class)
                        .desc("job id {id1, id2, ...}")
                        .build());
        // Bare flag with no argument; it is passed to getJob and also turns on the task section.
        OPTIONS.addOption(Option.builder("detail")
                .desc("show task detail")
                .build());
    }

    @Override
    public String cmdName() {
        return "displayjob";
    }

    @Override
    public String cmdUsage() {
        return "displayjob -id {id1 id2 ...} [-detail]";
    }

    @Override
    public boolean doCmd(String[] params) {
        try {
            CommandLineParser commandLineParser = new DefaultParser();
            CommandLine commandLine = commandLineParser.parse(OPTIONS,params);
            String[] ids = commandLine.getOptionValues("id");
            boolean detail = commandLine.hasOption("detail");
            // A null or empty id list prints nothing and still counts as success.
            if (ids == null || ids.length == 0){
                return true;
            }
            for (int i = 0; i < ids.length; i++) {
                // An unknown id returns null and is skipped without output; a non-numeric id
                // throws and abandons the remaining ids with a false result.
                Job job = RmiAgent.getRmiCore().getJob(Long.valueOf(ids[i]),detail);
                if (job != null){
                    printJob(job,detail);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Builds the report in one StringBuilder and prints it in a single call. Both the Creation
     * Date and the Start Date lines format the start time. The retry counts, stop-on-error and
     * update frequency lines print fixed values.
     */
    private static void printJob(Job job, boolean detail) throws Exception{
        long totalSize = getTotal(job);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("Ident                            = %d\n",job.getId()));
        sb.append(String.format("Description                      = %s\n",job.getDescription()));
        // A second remote call per job; a null site reply makes the chained getSite() call throw,
        // ending the command with false.
        sb.append(String.format("Site Alias                       = %s\n",RmiAgent.getRmiCore()
                .getSite(job.getSiteId()).getSite().getSiteName()));
        sb.append(String.format("Creation Date                    = %s\n",
                job.getStartTime() != null ? sdf.format(job.getStartTime()) : ""));
        sb.append(String.format("Start Date                       = %s\n",
                job.getStartTime() != null ? sdf.format(job.getStartTime()) : ""));
        sb.append(String.format("End Date                         = %s\n",
                job.getEndTime() != null ? sdf.format(job.getEndTime()) : ""));
        sb.append(String.format("Status                           = %s\n",job.getStatusString()));
        sb.append(String.format("Error Message                    = %s\n",job.getErrorMsg()));
        // Shows the summed task sizes twice, for example "1.50 KB (1536 bytes)" for 1536.
        sb.append(String.format("Total size                       = %s (%d bytes)\n",getFileSizeString(totalSize),totalSize));
        sb.append(String.format("Current Task                     = %d\n",job.getCurrentTaskIndex()));
        sb.append(String.format("Connection Retry Count           = %d\n",0));
        sb.append(String.format("Transfer Retry Count             = %d\n",0));
        sb.append(String.format("Stop On Error                    = %s\n","false"));
        // Prints the fixed number 5000.
        sb.append(String.format("Update Frequency                 = %d\n",5 * 1000));
        if (detail){
            sb.append("\n");
            sb.append("Tasks Details:\n");
            sb.append("\n");
            Task[] tasks = job.getTasks();
            if (tasks != null && tasks.length > 0){
                for (int i = 0; i < tasks.length; i++) {
                    // Percent is integer division, so 512 finished of 2048 bytes gives 25 and 2047
                    // of 2048 gives 99. A zero-size task shows 100 instead of dividing by zero.
                    sb.append(String.format("%s, BIN, %s (%d bytes), %d %%\n",tasks[i].getParams(), getFileSizeString(tasks[i].getFileSize()),tasks[i].getFileSize(),tasks[i].getFileSize() != 0 ? 100 * tasks[i].getFinishBytes()/tasks[i].getFileSize() : 100));
                }
            }
        }
        System.out.println(sb.toString());
    }
    /**
     * Returns 0 when the job has no task array or an empty one; otherwise it adds every task's
     * file size.
     */
    private static long getTotal(Job job){
        Task[] tasks = job.getTasks();
        if (tasks == null || tasks.length == 0){
            return 0;
       }
        long total = 0;
        for (int i = 0; i < tasks.length; i++) {
            total += tasks[i].getFileSize();
        }
        return total;
   }
    /**
     * Uses binary units with two decimals: 999 gives "999 B" and 1048576 gives "1.00 MB". Sizes
     * from 1 GiB up stay in GB, and the decimal separator follows the default locale.
     */
    private static String getFileSizeString(long fileSize) {
        long KB = 1024;
        long MB = KB * 1024;
        long GB = MB * 1024;
        if (fileSize < KB) {
            return fileSize + " B";
        } else if (fileSize < MB) {
            return String.format("%.2f KB",1.0 * fileSize/KB);
        } else if (fileSize < GB) {
            return String.format("%.2f MB",1.0 * fileSize/MB);
        } else {
            return String.format("%.2f GB",1.0 * fileSize/GB);
        }
    }
}
