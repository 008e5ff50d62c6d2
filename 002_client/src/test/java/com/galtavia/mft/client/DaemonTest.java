/*
 * Starts one daemon for the whole class and drives the admin commands in-process against it. Each
 * test checks the printed output and, where needed, the daemon's state through Spring beans, the
 * job mapper and the default Quartz scheduler. All tests share that daemon and its store, and each
 * uses its own site names. run builds the argument array the way the command line would and
 * captures what the command prints; file writes JSON or key files under the test home.
 */
package com.galtavia.mft.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtavia.mft.client.core.mapper.JobMapper;
import com.galtavia.mft.client.core.model.entity.Job;
import com.galtavia.mft.client.core.module.spring.ApplicationContextUtils;
import com.galtavia.mft.client.core.service.IEnvService;
import com.galtavia.mft.client.shell.admline.Cmd;
import com.galtavia.mft.client.shell.admline.support.job.DisplayJob;
import com.galtavia.mft.client.shell.admline.support.job.ListJob;
import com.galtavia.mft.client.shell.admline.support.job.PurgeJob;
import com.galtavia.mft.client.shell.admline.support.site.AddSite;
import com.galtavia.mft.client.shell.admline.support.site.DelSite;
import com.galtavia.mft.client.shell.admline.support.site.ListSite;
import com.galtavia.mft.client.shell.admline.support.site.UpdatePrivateKey;
import com.galtavia.mft.client.shell.admline.support.site.UpdateSite;
import com.galtavia.mft.client.shell.admline.support.timetask.AddTimingTask;
import com.galtavia.mft.client.shell.admline.support.timetask.DelTimingTask;
import com.galtavia.mft.client.shell.admline.support.timetask.ListTimingTask;
import com.galtavia.mft.client.shell.admline.support.timetask.SwitchTimingTask;
import com.galtavia.mft.client.shell.admline.support.timetask.UpdateTimingTask;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.nio.file.Files;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.impl.StdSchedulerFactory;

/**
 * The daemon started as LinuxApplication does, with its home under target/, and the admin
 * commands talking to it over RMI.
 */
public class DaemonTest {

    static File home;

    @BeforeClass
    public static void startDaemon() throws Exception {
        home = TestSupport.home();
        TestSupport.daemon();
    }

    static String run(Cmd cmd, String... args) {
        // params[0] is the command name, followed by args, so args {"-id", "4242"} become
        // {cmdName, "-id", "4242"}.
        String[] params = new String[args.length + 1];
        params[0] = cmd.cmdName();
        System.arraycopy(args, 0, params, 1, args.length);
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // System.out is replaced for the call and restored in finally, even if doCmd throws. The
        // result is the boolean, a newline, then the captured text, for example "true\naddsite
        // success\n".
        System.setOut(new PrintStream(buf, true));
        try {
            return cmd.doCmd(params) + "\n" + buf;
        } finally {
            System.setOut(out);
        }
    }

    static String file(String name, String text) throws Exception {
        File f = new File(TestSupport.home, name);
        Files.write(f.toPath(), text.getBytes());
        return f.getAbsolutePath();
    }

    /**
     * The two %s fill siteName and envType; host, port, protocol and credentials are the same for
     * every site the tests add.
     */
    static final String SITE = "{\"siteName\":\"%s\",\"envType\":\"%s\",\"protocol\":\"http\",\"host\":\"127.0.0.1\","
            + "\"port\":8080,\"username\":\"alice\",\"password\":\"secret\"}";

    @Test
    public void startMakesTheDataFoldersAndSeedsTheEnvironments() {
        // Starting the daemon must have created these four paths under .mft in the test home.
        for (String dir : new String[] {"data/mft.db", "data/ucp", "data/dcp", "data/vkkey"}) {
            assertTrue(dir, new File(home, ".mft/" + dir).exists());
        }
        IEnvService envService = ApplicationContextUtils.getBean(IEnvService.class);
        // TEST is the first environment listed, and an unknown type gives an unsuccessful response
        // rather than an exception.
        assertEquals("TEST", envService.listEnv().getEnvs().get(0).getEnvType());
        assertTrue(envService.getEnvByType("TEST").isSuccess());
        assertFalse(envService.getEnvByType("NOPE").isSuccess());
    }

    @Test
    public void siteCommands() throws Exception {
        assertTrue(run(new AddSite(), "--sitefile=" + file("s.json", String.format(SITE, "site1", "TEST")))
                .endsWith("addsite success\n"));
        // An unknown env type and missing fields are both rejected, and the message names every
        // required field.
        assertTrue(run(new AddSite(), "--sitefile=" + file("bad.json", String.format(SITE, "site2", "NOPE")))
                .contains("addsite failed:unknown env type NOPE"));
        assertTrue(run(new AddSite(), "--sitefile=" + file("miss.json", "{\"siteName\":\"site3\"}"))
                .contains("addsite failed:siteName username password protocol envType host port is empty"));

        assertTrue(run(new UpdateSite(), "--sitefile=" + file("u1.json", "{\"siteName\":\"site1\",\"port\":9090}"))
                .contains("updatesite success"));
        // After the update by siteName, the listing shows the new port and does not show the
        // password in clear.
        String list = run(new ListSite());
        assertTrue(list, list.contains("siteName=site1") && list.contains("port=9090"));
        assertFalse(list.contains("password=secret"));
        // (?s) lets .* span lines, and the greedy leading .* takes the last match; for example,
        // "Site(id=7, siteName=site1" yields 7.
        int id = Integer.parseInt(list.replaceAll("(?s).*Site\\(id=(\\d+), siteName=site1.*", "$1"));
        // This update finds the site by id instead of by siteName.
        run(new UpdateSite(), "--sitefile=" + file("u2.json", "{\"id\":" + id + ",\"host\":\"localhost\"}"));
        assertTrue(run(new ListSite()).contains("host=localhost"));
        assertTrue(run(new UpdateSite(), "--sitefile=" + file("u3.json", "{\"siteName\":\"nosite\"}"))
                .contains("site nosite not existed"));

        String key = file("k.vkkey", "privateKey=1\n");
        assertTrue(run(new UpdatePrivateKey(), "--sitename=site1", "--privatekeypath=" + key).contains("success"));
        // The key file is copied under .mft/data/vkkey/<site id> and the site records that path;
        // the copy's content must match the source.
        String path = run(new ListSite()).replaceAll("(?s).*privateKeyPath=([^,]*),.*", "$1");
        assertTrue(path, path.startsWith(new File(home, ".mft/data/vkkey/" + id).getPath()));
        assertEquals("privateKey=1\n", new String(Files.readAllBytes(new File(path).toPath())));

        assertTrue(run(new DelSite(), "--sitename=site1").contains("delsite success"));
        assertFalse(run(new ListSite()).contains("siteName=site1"));
    }

    @Test
    public void timingTaskCommands() throws Exception {
        // Adding a timing task needs an existing site, so tsite is created first; nosite is
        // rejected by name.
        run(new AddSite(), "--sitefile=" + file("t.json", String.format(SITE, "tsite", "TEST")));
        String task = file("tt.json", "{\"name\":\"n1\",\"mode\":\"upload\",\"crontab\":\"0 0 1 * * ?\","
                + "\"sourceFilePath\":\"/tmp/a\",\"targetFilePath\":\"/in\"}");
        assertTrue(run(new AddTimingTask(), "--sitename=tsite", "--timingtaskfile=" + task).contains("addtimingtask success"));
        assertTrue(run(new AddTimingTask(), "--sitename=nosite", "--timingtaskfile=" + task).contains("site nosite not existed"));
        String list = run(new ListTimingTask(), "--sitename=tsite");
        // Same greedy pattern as in siteCommands: it takes the id of the last TimingTask( in the
        // listing.
        String id = list.replaceAll("(?s).*TimingTask\\(id=(\\d+),.*", "$1");
        String update = file("tu.json", "{\"id\":" + id + ",\"description\":\"d2\"}");
        assertTrue(run(new UpdateTimingTask(), "--timingtaskfile=" + update).contains("updatetimingtask success"));

        // The scheduler job for a task is keyed by the task id as both name and group.
        JobKey key = JobKey.jobKey(id, id);
        // Switching to RUNNING schedules the job; while it runs an update is refused, and STOP
        // removes the job again.
        run(new SwitchTimingTask(), "--timingtaskid=" + id, "--status=RUNNING");
        assertTrue(StdSchedulerFactory.getDefaultScheduler().checkExists(key));
        assertTrue(run(new UpdateTimingTask(), "--timingtaskfile=" + update).contains("timing task " + id + " is running"));
        // The description set by the earlier update, made before the task was started, must be
        // listed.
        assertTrue(run(new ListTimingTask(), "--sitename=tsite").contains("description=d2, mode=upload"));
        run(new SwitchTimingTask(), "--timingtaskid=" + id, "--status=STOP");
        assertFalse(StdSchedulerFactory.getDefaultScheduler().checkExists(key));

        assertTrue(run(new DelTimingTask(), "--timingtaskid=" + id).contains("deltimingtask success"));
        assertTrue(run(new ListTimingTask(), "--sitename=tsite").contains("None"));
    }

    @Test
    public void jobCommandsOnTheStore() throws Exception {
        run(new AddSite(), "--sitefile=" + file("j.json", String.format(SITE, "jsite", "TEST")));
        // The jobs are inserted straight through JobMapper, not through an admin command, with
        // status 6, which the listings show as Finished and the ENDED filter matches.
        Job job = new Job();
        job.setId(4242);
        job.setSiteId(RmiAgent.getRmiCore().getSiteIdByName("jsite"));
        job.setName("stored");
        job.setStatus(6);
        // The time is cut to the whole minute, moved one hour back, and given 37 seconds: at
        // 10:15:42.500 the start is 09:15:37.000. It has no milliseconds, so the yyyy/MM/dd
        // HH:mm:ss text below names this exact instant.
        long start = System.currentTimeMillis() / 60_000 * 60_000 - 3_600_000 + 37_000;
        job.setStartTime(new Date(start));
        ApplicationContextUtils.getBean(JobMapper.class).insert(job);
        // The same object is inserted again as job 4241 with no start time, so the store gains a
        // second job for purge to count.
        job.setId(4241);
        job.setStartTime(null);
        ApplicationContextUtils.getBean(JobMapper.class).insert(job);

        String list = run(new ListJob(), "-detail");
        assertTrue(list, list.contains("Job: 4242; Job Name: stored;") && list.contains("Status: Finished"));
        // -startid 4243 leaves 4242 out, an unknown state is reported, and a one-second window
        // around the start includes it. -after at the exact start and the WAITING state both
        // exclude it.
        assertFalse(run(new ListJob(), "-startid", "4243").contains("Job: 4242"));
        assertTrue(run(new ListJob(), "-state", "BAD").contains("Invalid job state: BAD"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        assertTrue(run(new ListJob(), "-state", "ENDED", "-after", format.format(new Date(start - 1000)), "-before",
                format.format(new Date(start + 1000))).contains("Job: 4242"));
        assertFalse(run(new ListJob(), "-after", format.format(new Date(start))).contains("Job: 4242"));
        assertFalse(run(new ListJob(), "-state", "WAITING").contains("Job: 4242"));
        String display = run(new DisplayJob(), "-id", "4242");
        assertTrue(display.contains("Status                           = Finished"));
        assertTrue(display, display.contains("Start Date                       = " + format.format(new Date(start))));

        // Purge reports both inserted jobs, 4241 and 4242, and the listing no longer shows 4242.
        assertTrue(run(new PurgeJob()).contains("total clear 2 jobs"));
        assertFalse(run(new ListJob()).contains("Job: 4242"));
    }
}
