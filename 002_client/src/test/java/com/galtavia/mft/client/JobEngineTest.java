/*
 * Runs the daemon as a separate process against MftServer and checks what the job engine does with
 * restart, retry, checksums, renaming, pause, resume, cancel, auto-boxing and logout. setUp
 * creates the server user, folders, a 1000-byte and a 48 MiB random file, starts the daemon, and
 * adds the sites plain, careful and boxed. Tests submit jobs through the RMI core and use the
 * helpers to follow them: midway waits until a transfer has moved some bytes, crash kills the
 * daemon, start brings it back, and done waits for a final status. All tests share one daemon, one
 * server and one home folder, so each test writes to its own remote folder.
 */
package com.galtavia.mft.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtavia.mft.client.core.model.entity.Job;
import com.galtavia.mft.client.core.model.entity.Task;
import com.galtavia.mft.client.core.rmi.IRmiCore;
import com.galtavia.mft.client.shell.admline.support.job.CancelJob;
import com.galtavia.mft.client.shell.admline.support.job.ListJob;
import com.galtavia.mft.client.shell.admline.support.job.PauseJob;
import com.galtavia.mft.client.shell.admline.support.job.ResumeJob;
import com.galtavia.mft.client.shell.admline.support.site.AddSite;
import com.galtavia.mft.client.shell.admline.support.site.LoginSite;
import com.galtavia.mft.client.shell.admline.support.site.LogoutSite;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.mft.MftServer;

/**
 * The job engine against the MFT server stand-in, with the daemon run as its own process as
 * sclientd runs it, so that it can be stopped midway and started again.
 */
public class JobEngineTest {

    /**
     * Shared across all tests; setUp fills these before any test runs. start and crash replace
     * daemon.
     */
    static File home;
    static MftServer server;
    static Process daemon;
    static File bigFile;
    static byte[] big;
    static byte[] small;

    @BeforeClass
    public static void setUp() throws Exception {
        home = TestSupport.home();
        server = TestSupport.server();
        String key = server.addUser("eve", "pw");
        for (String dir : new String[] {"restart", "pause", "cancel", "logout", "box"}) {
            new File(home, "server/files/eve/" + dir).mkdirs();
        }
        small = RemoteTest.random(new File(home, "server/files/eve/s.bin"), 1000);
        bigFile = new File(home, "big/big.bin");
        // 48 << 20 is 48 MiB, large enough that the tests can catch a transfer partway through.
        big = RemoteTest.random(bigFile, 48 << 20);
        start();
        // plain has no retries, no checksum and no rename; careful has 2 retries, with checksum
        // and rename on. The template's only closing brace is its last character, so the replace
        // for boxed adds enableAutoBox as one extra field.
        String site = "{\"siteName\":\"%s\",\"envType\":\"TEST\",\"protocol\":\"http\",\"host\":\"127.0.0.1\",\"port\":%d,"
                + "\"username\":\"eve\",\"password\":\"pw\",\"privateKeyPath\":\"%s\",\"retryCount\":%d,"
                + "\"enableCheckSum\":%b,\"renameSameFile\":%b}";
        DaemonTest.run(new AddSite(), "--sitefile=" + DaemonTest.file("plain.json", String.format(site, "plain", server.port(), key, 0, false, false)));
        DaemonTest.run(new AddSite(), "--sitefile=" + DaemonTest.file("careful.json", String.format(site, "careful", server.port(), key, 2, true, true)));
        DaemonTest.run(new AddSite(), "--sitefile=" + DaemonTest.file("boxed.json",
                String.format(site, "boxed", server.port(), key, 0, false, false).replace("}", ",\"enableAutoBox\":true}")));
        // boxed is left logged out here; only the auto-box test logs it in.
        DaemonTest.run(new LoginSite(), "--sitename=plain");
        DaemonTest.run(new LoginSite(), "--sitename=careful");
    }

    @AfterClass
    public static void tearDown() throws Exception {
        daemon.destroyForcibly().waitFor();
        server.stop();
    }

    static void start() throws Exception {
        // Uses the test run's class path when one is set, so the child JVM sees the same classes;
        // otherwise it falls back to this JVM's class path.
        daemon = TestSupport.sclientd(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
    }

    /** Kills the daemon as a crash would, at a moment when its checkpoint file is not half written. */
    static void crash(File checkpoint) throws Exception {
        // Freezes the process with SIGSTOP and then tries to deserialize the checkpoint. A full
        // read means the file is whole while the process cannot write, so it is killed at that
        // moment. A failed read means a write was under way, so the process is resumed for 10 ms
        // and the loop tries again. This needs a POSIX shell with kill.
        while (true) {
            new ProcessBuilder("sh", "-c", "kill -STOP " + daemon.pid()).start().waitFor();
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(checkpoint))) {
                in.readObject();
                break;
            } catch (Exception e) {
                new ProcessBuilder("sh", "-c", "kill -CONT " + daemon.pid()).start().waitFor();
                Thread.sleep(10);
            }
        }
        daemon.destroyForcibly().waitFor();
    }

    static IRmiCore core() throws Exception {
        return RmiAgent.getRmiCore();
    }

    static long submit(String site, String command, String params) throws Exception {
        Task task = new Task();
        task.setCommand(command);
        task.setParams(params);
        Job job = new Job();
        job.setSiteId(core().getSiteIdByName(site));
        job.setTasks(new Task[] {task});
        return core().submit(job);
    }

    /** Waits for the job to end (a job reloaded at login is queued by another thread). */
    static Job done(long id) throws Exception {
        // Polls every 100 ms for up to 1200 rounds, about two minutes. After that the job is
        // fetched either way, so a job still running fails on the caller's status assertion, not
        // here.
        for (int i = 0; i < 1200 && !core().getJob(id, false).isFinalStatus(); i++) {
            Thread.sleep(100);
        }
        return core().getJob(id, true);
    }

    /** Waits until the job's task has moved some of its bytes; returns the server's new transfer id. */
    static String midway(long id, String kind, Set<String> before) throws Exception {
        // Up to 3000 polls of 5 ms, about 15 seconds. The first nonzero byte count must be below
        // the file size, which proves the task was caught mid-transfer. The server's tmp folder
        // must then hold exactly one new file of this kind compared with the before snapshot.
        for (int i = 0; i < 3000; i++) {
            Task task = core().getTask(id, 0);
            if (task.getFinishBytes() > 0) {
                assertTrue(task.getFinishBytes() < big.length);
                Set<String> ids = transfers(kind);
                ids.removeAll(before);
                assertEquals(1, ids.size());
                return ids.iterator().next();
            }
            Thread.sleep(5);
        }
        fail("job " + id + " did not start");
        return null;
    }

    static Set<String> transfers(String kind) {
        Set<String> ids = new HashSet<>();
        for (String name : new File(home, "server/tmp").list()) {
            // Strips the dot and the kind from each name: with kind "upload", "abc.upload" loses 6
            // + 1 characters and gives "abc".
            if (name.endsWith("." + kind)) {
                ids.add(name.substring(0, name.length() - kind.length() - 1));
            }
        }
        return ids;
    }

    static byte[] read(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    @Test
    public void aTransferStoppedWithTheDaemonResumesFromItsCheckpointAfterTheNextLogin() throws Exception {
        long up = submit("plain", "put", bigFile + "->/restart");
        String uploadId = midway(up, "upload", transfers("upload"));
        crash(new File(home, ".mft/data/ucp/job-" + up + "-task-0.ucp"));
        start();
        // After the restart the job keeps its Transferring status but is not queued. It waits
        // until the site logs in again.
        assertEquals(Task.TRANSFERRING, core().getJob(up, false).getStatus());
        assertEquals(0, core().getScheduledJobs(false).length);
        DaemonTest.run(new LoginSite(), "--sitename=plain");
        Job job = done(up);
        assertEquals("Finished", job.getStatusString());
        // The same server flow id shows the upload went on with the transfer it had begun instead
        // of starting a new one.
        assertEquals(uploadId, job.getTasks()[0].getFlowId());
        assertArrayEquals(big, read(new File(home, "server/files/eve/restart/big.bin")));

        File down = new File(home, "restart");
        down.mkdirs();
        long get = submit("plain", "get", down + "<-/restart/big.bin");
        String downloadId = midway(get, "download", transfers("download"));
        crash(new File(home, ".mft/data/dcp/job-" + get + "-task-0.dcp"));
        start();
        // Both sites log in again after this restart because the new daemon starts with no
        // sessions.
        DaemonTest.run(new LoginSite(), "--sitename=plain");
        DaemonTest.run(new LoginSite(), "--sitename=careful");
        job = done(get);
        assertEquals("Finished", job.getStatusString());
        assertEquals(downloadId, job.getTasks()[0].getFlowId());
        assertArrayEquals(big, read(new File(down, "big.bin")));
    }

    @Test
    public void aFailingTaskIsTriedRetryCountPlusOneTimesWithBackOff() throws Exception {
        long id = submit("careful", "get", home + "<-/missing.bin");
        Job job = done(id);
        assertEquals("Aborted", job.getStatusString());
        // careful has retryCount 2, so the task runs three times, giving three ERROR lines for
        // this job and task in the daemon log. The back-off between tries makes the job last at
        // least 600 ms.
        assertTrue(job.getEndTime().getTime() - job.getStartTime().getTime() >= 600);
        assertEquals(3, Files.readAllLines(new File(home, ".mft/logs/sclientd.log").toPath()).stream()
                .filter(line -> line.contains(" ERROR ") && line.contains("job[" + id + "] task[0] get ")).count());
    }

    @Test
    public void checksumsAreTakenOnlyWhenTheSiteEnablesThem() throws Exception {
        File local = new File(home, "sums");
        local.mkdirs();
        for (String site : new String[] {"careful", "plain"}) {
            Task get = done(submit(site, "get", local + "<-/s.bin")).getTasks()[0];
            // The put sends the downloaded copy back over the server's s.bin. The check after the
            // loop shows the server file still holds the same bytes.
            Task put = done(submit(site, "put", local + "/s.bin->/")).getTasks()[0];
            assertEquals("Finished", put.getStatusString());
            for (Task task : Arrays.asList(get, put)) {
                // With checksums on, the client and server checksums must both be set and equal.
                // With them off, no client checksum is recorded.
                if (site.equals("careful")) {
                    assertNotNull(task.getCCheckSum());
                    assertEquals(task.getSCheckSum(), task.getCCheckSum());
                } else {
                    assertNull(task.getCCheckSum());
                }
            }
        }
        assertArrayEquals(small, read(new File(home, "server/files/eve/s.bin")));
    }

    @Test
    public void aDownloadOntoAnExistingNameIsRenamedWhenTheSiteSaysSo() throws Exception {
        File local = new File(home, "same");
        local.mkdirs();
        Files.write(new File(local, "s.bin").toPath(), "old".getBytes());
        done(submit("careful", "get", local + "<-/s.bin"));
        done(submit("careful", "get", local + "<-/s.bin"));
        // On careful, each download onto an existing name gets the next free prefix: (1) and then
        // (2), and the original file is kept. On plain, s.bin is overwritten and no (3) copy
        // appears.
        assertArrayEquals("old".getBytes(), read(new File(local, "s.bin")));
        assertArrayEquals(small, read(new File(local, "(1)s.bin")));
        assertArrayEquals(small, read(new File(local, "(2)s.bin")));
        done(submit("plain", "get", local + "<-/s.bin"));
        assertArrayEquals(small, read(new File(local, "s.bin")));
        assertFalse(new File(local, "(3)s.bin").exists());
    }

    @Test
    public void runningJobsPauseResumeAndCancel() throws Exception {
        long id = submit("plain", "put", bigFile + "->/pause");
        String uploadId = midway(id, "upload", transfers("upload"));
        String running = DaemonTest.run(new ListJob(), "-state", "RUNNING");
        assertTrue(running, running.contains("Job: " + id + "; Created: ") && running.contains("Status: Transferring"));
        assertTrue(DaemonTest.run(new PauseJob(), "-id", "" + id).contains("pausejob success"));
        assertEquals("Paused", core().getJob(id, false).getStatusString());
        // The pause is held for a second so that resume has to restart a transfer that really
        // stopped. Keeping the same flow id shows it went on with the server transfer it had
        // begun.
        Thread.sleep(1000);
        assertTrue(DaemonTest.run(new ResumeJob(), "-id", "" + id).contains("resumejob success"));
        Job job = done(id);
        assertEquals("Finished", job.getStatusString());
        assertEquals(uploadId, job.getTasks()[0].getFlowId());
        assertArrayEquals(big, read(new File(home, "server/files/eve/pause/big.bin")));

        id = submit("plain", "put", bigFile + "->/cancel");
        midway(id, "upload", transfers("upload"));
        assertTrue(DaemonTest.run(new CancelJob(), "-id", "" + id).contains("canceljob success"));
        // The cancel takes effect asynchronously, so the status is read a second later. By then no
        // file is on the server and the job can no longer be resumed.
        Thread.sleep(1000);
        assertEquals("Canceled", core().getJob(id, false).getStatusString());
        assertFalse(new File(home, "server/files/eve/cancel/big.bin").exists());
        assertTrue(DaemonTest.run(new ResumeJob(), "-id", "" + id).contains("resumejob failed"));
    }

    @Test
    public void aResumedAutoBoxJobGoesOnWithTheTasksItWasGiven() throws Exception {
        DaemonTest.run(new LoginSite(), "--sitename=boxed");
        File second = new File(home, "boxin/second.txt");
        RemoteTest.random(second, 100);
        Task[] tasks = new Task[2];
        for (int i = 0; i < 2; i++) {
            tasks[i] = new Task();
            tasks[i].setCommand("put");
            tasks[i].setParams((i == 0 ? bigFile : second) + "->/box");
        }
        Job job = new Job();
        job.setSiteId(core().getSiteIdByName("boxed"));
        job.setTasks(tasks);
        long id = core().submit(job);
        // Waits until the second task has moved bytes before pausing, so the pause comes after
        // both tasks were handed out. Each file must then arrive boxed exactly once, as its name
        // plus .esf.
        for (int i = 0; i < 3000 && core().getTask(id, 1).getFinishBytes() == 0; i++) {
            Thread.sleep(5);
        }
        assertTrue(DaemonTest.run(new PauseJob(), "-id", "" + id).contains("pausejob success"));
        assertTrue(DaemonTest.run(new ResumeJob(), "-id", "" + id).contains("resumejob success"));
        assertEquals("Finished", done(id).getStatusString());
        assertEquals(new HashSet<>(Arrays.asList("big.bin.esf", "second.txt.esf")),
                new HashSet<>(Arrays.asList(new File(home, "server/files/eve/box").list())));
    }

    @Test
    public void logoutPausesTheSitesRunningJobs() throws Exception {
        long id = submit("plain", "put", bigFile + "->/logout");
        midway(id, "upload", transfers("upload"));
        DaemonTest.run(new LogoutSite(), "--sitename=plain");
        // Logout alone puts the running job into Paused. Logging in again leaves it paused until
        // an explicit resume.
        assertEquals("Paused", core().getJob(id, false).getStatusString());
        Thread.sleep(1000);
        DaemonTest.run(new LoginSite(), "--sitename=plain");
        assertEquals("Paused", core().getJob(id, false).getStatusString());
        DaemonTest.run(new ResumeJob(), "-id", "" + id);
        assertEquals("Finished", done(id).getStatusString());
        assertArrayEquals(big, read(new File(home, "server/files/eve/logout/big.bin")));
    }
}
