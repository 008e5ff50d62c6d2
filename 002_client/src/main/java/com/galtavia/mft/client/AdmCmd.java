/*
 * Command-line entry point for administrative commands. A static initializer creates one handler
 * per command and registers it under its own cmdName(). main then looks up the first argument in
 * that map and hands the whole argument array to the matching handler. With no arguments or
 * "--help", it prints every registered usage in registration order. An unknown name, or a handler
 * whose doCmd returns false, prints a message and exits with status 1.
 */
package com.galtavia.mft.client;

import com.galtavia.mft.client.shell.admline.Cmd;
import com.galtavia.mft.client.shell.admline.support.job.CancelJob;
import com.galtavia.mft.client.shell.admline.support.job.DisplayJob;
import com.galtavia.mft.client.shell.admline.support.job.ListJob;
import com.galtavia.mft.client.shell.admline.support.job.PauseJob;
import com.galtavia.mft.client.shell.admline.support.job.PurgeJob;
import com.galtavia.mft.client.shell.admline.support.job.ResumeJob;
import com.galtavia.mft.client.shell.admline.support.site.AddSite;
import com.galtavia.mft.client.shell.admline.support.site.ChangeKeyPair;
import com.galtavia.mft.client.shell.admline.support.site.ChangePassword;
import com.galtavia.mft.client.shell.admline.support.site.DelSite;
import com.galtavia.mft.client.shell.admline.support.site.ListLoginSite;
import com.galtavia.mft.client.shell.admline.support.site.ListSite;
import com.galtavia.mft.client.shell.admline.support.site.LoginSite;
import com.galtavia.mft.client.shell.admline.support.site.LogoutSite;
import com.galtavia.mft.client.shell.admline.support.site.UpdatePrivateKey;
import com.galtavia.mft.client.shell.admline.support.site.UpdateSite;
import com.galtavia.mft.client.shell.admline.support.timetask.AddTimingTask;
import com.galtavia.mft.client.shell.admline.support.timetask.DelTimingTask;
import com.galtavia.mft.client.shell.admline.support.timetask.ListTimingTask;
import com.galtavia.mft.client.shell.admline.support.timetask.SwitchTimingTask;
import com.galtavia.mft.client.shell.admline.support.timetask.UpdateTimingTask;
import com.galtavia.mft.client.shell.admline.support.update.CheckUpdate;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AdmCmd {


    private final static Logger log = LogManager.getLogger(AdmCmd.class);
    /**
     * Insertion order is kept, so help lists commands in the order they are put below. Putting an
     * existing key again replaces its handler but keeps its first position.
     */
    private static Map<String, Cmd> cmdMap = new LinkedHashMap<>();

    static {
        // Each handler is built once here and shared by every lookup for the life of the JVM.
        AddSite addSite = new AddSite();
        UpdateSite updateSite = new UpdateSite();
        DelSite delSite = new DelSite();
        UpdatePrivateKey updatePrivateKey = new UpdatePrivateKey();
        ChangePassword changePassword = new ChangePassword();
        ChangeKeyPair changeKeyPair = new ChangeKeyPair();
        ListSite listSite = new ListSite();
        ListLoginSite listLoginSite = new ListLoginSite();
        LoginSite loginSite = new LoginSite();
        LogoutSite logoutSite = new LogoutSite();
        AddTimingTask addTimingTask = new AddTimingTask();
        UpdateTimingTask updateTimingTask = new UpdateTimingTask();
        DelTimingTask delTimingTask = new DelTimingTask();
        ListTimingTask listTimingTask = new ListTimingTask();
        SwitchTimingTask switchTimingTask = new SwitchTimingTask();
        ListJob listJob = new ListJob();
        DisplayJob displayJob = new DisplayJob();
        PauseJob pauseJob = new PauseJob();
        CancelJob cancelJob = new CancelJob();
        ResumeJob resumeJob = new ResumeJob();
        PurgeJob purgeJob = new PurgeJob();
        CheckUpdate checkUpdate = new CheckUpdate();


        // Keys come from each handler's cmdName(), so the command word typed on the command line
        // is whatever that method returns. Two handlers returning the same name would leave only
        // the later one reachable.
        cmdMap.put(addSite.cmdName(), addSite);
        cmdMap.put(updateSite.cmdName(), updateSite);
        cmdMap.put(delSite.cmdName(), delSite);
        cmdMap.put(updatePrivateKey.cmdName(), updatePrivateKey);
        cmdMap.put(changePassword.cmdName(), changePassword);
        cmdMap.put(changeKeyPair.cmdName(), changeKeyPair);
        cmdMap.put(listSite.cmdName(), listSite);
        cmdMap.put(listLoginSite.cmdName(), listLoginSite);
        cmdMap.put(loginSite.cmdName(), loginSite);
        cmdMap.put(logoutSite.cmdName(), logoutSite);
        cmdMap.put(addTimingTask.cmdName(), addTimingTask);
        cmdMap.put(updateTimingTask.cmdName(), updateTimingTask);
        cmdMap.put(delTimingTask.cmdName(), delTimingTask);
        cmdMap.put(listTimingTask.cmdName(), listTimingTask);
        cmdMap.put(switchTimingTask.cmdName(), switchTimingTask);
        cmdMap.put(listJob.cmdName(), listJob);
        cmdMap.put(displayJob.cmdName(), displayJob);
        cmdMap.put(pauseJob.cmdName(), pauseJob);
        cmdMap.put(cancelJob.cmdName(), cancelJob);
        cmdMap.put(resumeJob.cmdName(), resumeJob);
        cmdMap.put(pauseJob.cmdName(), pauseJob);
        cmdMap.put(purgeJob.cmdName(), purgeJob);
        cmdMap.put(checkUpdate.cmdName(), checkUpdate);

    }


    /**
     * Prints only usage text, one cmdUsage() per registered handler, and never exits, so main's
     * no-argument and "--help" paths both end with status 0.
     */
    private static void printHelpString() {

        System.out.println("These are all commands:\n");
        for (Cmd cmd : cmdMap.values()) {
            System.out.println(cmd.cmdUsage());
        }


    }


    public static void main(String[] args) {
        if (args.length < 1) {
            printHelpString();
            return;
        }


        // "--help" is checked before the map lookup, so no handler can take over that word. The
        // match is exact and case-sensitive.
        switch (args[0]) {
            case "--help":
                printHelpString();
                break;
            default:
                Cmd cmd = cmdMap.get(args[0]);
                if (cmd == null) {
                    System.out.println("Unknown Command: " + args[0]);
                    // A non-zero status lets a calling script tell an unknown command from a
                    // successful run.
                    System.exit(1);
                    break;
                } else if (!cmd.doCmd(args)) {
                    System.out.println(cmd.cmdUsage());
                    System.exit(1);
                }

        }

    }

}
