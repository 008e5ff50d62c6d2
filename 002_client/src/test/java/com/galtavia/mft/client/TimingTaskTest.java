/*
 * Timing tasks of one logged-in site, with the daemon started inside the test JVM by
 * TestSupport.daemon, so the test reads the same Quartz default scheduler the daemon uses to tell
 * whether a task's job exists. Tasks are added with addtimingtask from a JSON file, switched with
 * switchtimingtask, then checked by polling for files, the log or the scheduler. Each task fires
 * every two seconds, and all four tests share the site, so task names must differ.
 */
package com.galtavia.mft.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtavia.mft.client.core.model.entity.Job;
import com.galtavia.mft.client.core.model.entity.TimingTask;
import com.galtavia.mft.client.core.model.vo.response.OperateResponse;
import com.galtavia.mft.client.core.rmi.IRmiCore;
import com.galtavia.mft.client.core.module.templateparse.TemplateParser;
import com.galtavia.mft.client.shell.admline.support.job.ListJob;
import com.galtavia.mft.client.shell.admline.support.site.LoginSite;
import com.galtavia.mft.client.shell.admline.support.site.LogoutSite;
import com.galtavia.mft.client.shell.admline.support.timetask.AddTimingTask;
import com.galtavia.mft.client.shell.admline.support.timetask.SwitchTimingTask;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

import stub.mft.MftServer;

/** Timing tasks of a site of the MFT server stand-in, fired by the daemon's Quartz scheduler. */
public class TimingTaskTest {

    static File home;
    static MftServer server;
    static IRmiCore core;
    static Scheduler quartz;
    static int siteId;

    @BeforeClass
    public static void setUp() throws Exception {
        home = TestSupport.home();
        server = TestSupport.daemon();
        RemoteTest.site("tsite", "tim", "pw", server.addUser("tim", "pw"));
        DaemonTest.run(new LoginSite(), "--sitename=tsite");
        core = RmiAgent.getRmiCore();
        // Same JVM as the daemon, so this is the scheduler its timing tasks go into.
        quartz = StdSchedulerFactory.getDefaultScheduler();
        siteId = core.getSiteIdByName("tsite");
    }

    /** Adds the task with addtimingtask; returns it as stored. */
    static TimingTask add(String name, String mode, String source, String target) throws Exception {
        // Quartz cron 0/2 * * * * ? fires every two seconds from second 0; source and target are
        // put into the JSON as they are, so they must hold no quotes or backslashes.
        String file = DaemonTest.file(name + ".json", String.format("{\"name\":\"%s\",\"mode\":\"%s\",\"crontab\":\"0/2 * * * * ?\","
                + "\"sourceFilePath\":\"%s\",\"targetFilePath\":\"%s\",\"autoMkdir\":true}", name, mode, source, target));
        assertTrue(DaemonTest.run(new AddTimingTask(), "--sitename=tsite", "--timingtaskfile=" + file).contains("addtimingtask success"));
        // The first stored task with the name is returned; finding none means the add stored
        // nothing.
        for (TimingTask task : core.selectTimingTask(siteId).getData()) {
            if (task.getName().equals(name)) {
                return task;
            }
        }
        throw new AssertionError(name);
    }

    static String switchTo(TimingTask task, String status) {
        return DaemonTest.run(new SwitchTimingTask(), "--timingtaskid=" + task.getId(), "--status=" + status);
    }

    static boolean scheduled(TimingTask task) throws Exception {
        String key = String.valueOf(task.getId());
        // The daemon keys each task's job by its ID, used as both name and group.
        return quartz.checkExists(JobKey.jobKey(key, key));
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 300 checks 100 ms apart, about 30 seconds, then one last check that must hold.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aRunningUploadTaskFiresOnItsCronAndPutsTheFilesItsTemplatesName() throws Exception {
        // The local folder is named by today's date so that the $(today) source template finds it;
        // only the two .txt files match *.txt.
        File local = new File(home, "tt/" + TemplateParser.parse("$(today)"));
        byte[] a = RemoteTest.random(new File(local, "a.txt"), 700);
        RemoteTest.random(new File(local, "b.txt"), 800);
        RemoteTest.random(new File(local, "c.bin"), 900);
        TimingTask task = add("up", "upload", home + "/tt/$(today)/*.txt", "/up-$(date(%Y%m%d,-1d))");
        assertTrue(switchTo(task, "RUNNING").contains("success"));
        assertTrue(scheduled(task));

        // The target template resolves to yesterday in yyyyMMdd, the same value $(prevday) gives.
        File remote = new File(home, "server/files/tim/up-" + TemplateParser.parse("$(prevday)"));
        waitFor(() -> new File(remote, "a.txt").exists() && new File(remote, "b.txt").exists());
        // STOP removes the Quartz job; c.bin is never sent, and the job list shows the run as
        // siteId:name with description schedule.
        assertTrue(switchTo(task, "STOP").contains("success"));
        assertFalse(scheduled(task));
        assertArrayEquals(a, Files.readAllBytes(new File(remote, "a.txt").toPath()));
        assertFalse(new File(remote, "c.bin").exists());
        assertTrue(DaemonTest.run(new ListJob(), "-detail").contains("Job Name: " + siteId + ":up; Description: schedule;"));
    }

    @Test
    public void executeOnceSubmitsADownloadJobAndReportsAnUnknownMode() throws Exception {
        byte[] s = RemoteTest.random(new File(home, "server/files/tim/dl/s.bin"), 600);
        TimingTask task = add("down", "download", "/dl/s.bin", home + "/dl-$(today)");
        // executeOnce submits the download at once instead of waiting for the cron.
        OperateResponse response = core.executeOnce(task);
        assertTrue(response.getMessage(), response.isSuccess());
        File local = new File(home, "dl-" + TemplateParser.parse("$(today)") + "/s.bin");
        waitFor(local::exists);
        assertArrayEquals(s, Files.readAllBytes(local.toPath()));
        Job job = null;
        // A later match replaces an earlier one, so the last job named siteId:down is checked; it
        // must be described executeOnce and start with an lmkdir task.
        for (Job j : core.getJobs(new HashMap<>(), true)) {
            job = j.getName().equals(siteId + ":down") ? j : job;
        }
        assertEquals("executeOnce", job.getDescription());
        assertEquals("lmkdir", job.getTasks()[0].getCommand());

        // The mode is changed only on the object passed to executeOnce, which must answer with the
        // unknown mode message.
        task.setMode("sideways");
        assertEquals("unknown timing task mode: sideways", core.executeOnce(task).getMessage());
    }

    @Test
    public void aFailingRunIsLoggedAndItsTriggerStays() throws Exception {
        // One task has a mode no branch handles and one a source template with an unknown
        // function; each fired run must log its error.
        TimingTask mode = add("badmode", "sideways", "/x", "/y");
        TimingTask template = add("badtemplate", "upload", home + "/$(bogus)", "/y");
        switchTo(mode, "RUNNING");
        switchTo(template, "RUNNING");
        File log = new File(home, ".mft/logs/mft-client.log");
        // Reading fails while the log file does not exist yet, which counts as not yet.
        waitFor(() -> {
            try {
                String text = new String(Files.readAllBytes(log.toPath()));
                return text.contains("unknown timing task mode: sideways") && text.contains("unknown no params funcName: bogus");
            } catch (Exception e) {
                return false;
            }
        });
        // Failed runs leave both jobs scheduled.
        assertTrue(scheduled(mode) && scheduled(template));
        switchTo(mode, "STOP");
        switchTo(template, "STOP");
    }

    @Test
    public void timingTasksFollowTheSitesLoginAndLogoutAndTheRmiCalls() throws Exception {
        TimingTask task = add("follow", "upload", home + "/none/*.txt", "/follow");
        switchTo(task, "RUNNING");
        // Logging the site out removes its running task's job; logging back in schedules it again,
        // which is polled for.
        DaemonTest.run(new LogoutSite(), "--sitename=tsite");
        assertFalse(scheduled(task));
        DaemonTest.run(new LoginSite(), "--sitename=tsite");
        waitFor(() -> {
            try {
                return scheduled(task);
            } catch (Exception e) {
                return false;
            }
        });
        // terminate and schedule over RMI remove and re-add the job directly.
        assertTrue(core.terminate(task).isSuccess());
        assertFalse(scheduled(task));
        assertTrue(core.schedule(task).isSuccess());
        assertTrue(scheduled(task));
        switchTo(task, "STOP");
    }
}
