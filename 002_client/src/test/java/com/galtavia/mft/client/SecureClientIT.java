/*
 * Integration tests of the API's transfer client against the install folder the build made: its
 * config is the packaged mft_config.properties with only the paths moved into the test home, and
 * it drives the daemon, run as a separate process, which serves the test MFT server. setUp keeps
 * an order: home and server first, since TestSupport.sclientd reads the server's platform key,
 * then the daemon, the site, and last the config file the client is built from. Tests cover the
 * Transfer command line, list-form transfers, remote list, delete and rename, the asynchronous
 * executor, and scheduler restart through sclientadm.cmd.
 */
package com.galtavia.mft.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtavia.mft.api.common.RemoteFile;
import com.galtavia.mft.api.exception.MftUnitedApiException;
import com.galtavia.mft.api.xfer.BaseTransfer;
import com.galtavia.mft.api.xfer.TransferAsynExecutor;
import com.galtavia.mft.api.xfer.TransferClient;
import com.galtavia.mft.api.xfer.TransferObject;
import com.galtavia.mft.api.xfer.factory.TransferClientFactory;
import com.galtavia.mft.api.xfer.impl.AxwaySecureClientHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.mft.MftServer;

/**
 * 001_api's secure-client backend with the shipped default config pointed at the install folder
 * the build made: it runs that folder's sclient and sclientadm, which talk to the daemon, which
 * talks to the MFT server stand-in. The stand-in sclientadm.cmd (stubs/secure-client) is copied
 * beside them.
 */
public class SecureClientIT {

    static File home;
    /**
     * sc.sclient.path points here, and sclientadm.cmd is copied in beside the launchers.
     */
    static File install = new File("target/install/MFTClient_Linux_1.0.0").getAbsoluteFile();
    static File config;
    static File remote;
    static Process daemon;
    static TransferClient client;

    @BeforeClass
    public static void setUp() throws Exception {
        home = TestSupport.home();
        MftServer server = TestSupport.server();
        String key = server.addUser("ann", "pw");
        // The server keeps a user's files under server/files/<user>, and remote dir /api maps to
        // this folder, so tests compare bytes here.
        remote = new File(home, "server/files/ann/api");
        remote.mkdirs();
        // Uses the surefire test class path when set, so the daemon loads the same classes as the
        // tests; sclientd returns only once the daemon answers over RMI.
        daemon = TestSupport.sclientd(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
        RemoteTest.site("mft", "ann", "pw", key);
        Files.copy(new File("../stubs/secure-client/sclientadm.cmd").toPath(), new File(install, "sclientadm.cmd").toPath(),
                StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);

        // Every setting except the install, property, script and log paths keeps its packaged
        // value.
        Properties p = new Properties();
        try (InputStream in = TransferClient.class.getClassLoader().getResourceAsStream("mft_config.properties")) {
            p.load(in);
        }
        p.setProperty("sc.sclient.path", install.getPath());
        p.setProperty("sc.sclient.proppath", new File(home, "sc").getPath());
        p.setProperty("sc.script.path", new File(home, "scripts").getPath());
        p.setProperty("log.path", new File(home, "apilog").getPath());
        config = new File(home, "config/mft_config.properties");
        config.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(config)) {
            p.store(out, null);
        }
        client = TransferClientFactory.getInstance(config.getPath()).createTransferClient();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // The scheduler is stopped through the command before the process is killed; the server
        // goes last.
        schedulerCommand("schedulerstop");
        daemon.destroyForcibly().waitFor();
        TestSupport.server.stop();
    }

    /** Runs the stand-in sclientadm.cmd beside the launchers; returns the exit code and the output. */
    static String schedulerCommand(String command) throws Exception {
        // The output is read to the end before waitFor so a full pipe cannot stall the child; a
        // stop with nothing running gives "0\nScheduler not found, ...".
        Process p = new ProcessBuilder(install + "/sclientadm.cmd", command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        return p.waitFor() + "\n" + out;
    }

    /** Runs Transfer as its own process with the config folder first on the class path. */
    static String transfer(String... args) throws Exception {
        // A new JVM for each call; resources are found in class path order, so the
        // mft_config.properties written in setUp wins over the packaged one. Only the output is
        // returned, not the exit code.
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
                config.getParent() + File.pathSeparator + System.getProperty("surefire.test.class.path"),
                "com.galtavia.mft.api.Transfer"));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }

    static TransferObject object(String localDir, String localFile, String remoteFile) {
        TransferObject o = new TransferObject();
        o.setLocalDir(localDir);
        o.setLocalFile(localFile);
        // Callers leave the remote name null on upload and the local name null on download.
        o.setRemoteDir("/api");
        o.setRemoteFile(remoteFile);
        return o;
    }

    static String status(String id) throws Exception {
        String status = client.status(id);
        // Up to 100 polls 200 ms apart, about 20 seconds, stopping on SUCCESS or any status
        // containing ERROR; when time runs out the last status is returned as it is.
        for (int i = 0; i < 100 && !status.equals("SUCCESS") && !status.contains("ERROR"); i++) {
            Thread.sleep(200);
            status = client.status(id);
        }
        return status;
    }

    @Test
    public void transferCommandUploadsDownloadsAndReportsStatus() throws Exception {
        File local = new File(home, "t");
        byte[] a = RemoteTest.random(new File(local, "a.txt"), 3000);
        String out = transfer("-u", "-lcd", local.getPath(), "-lf", "a.txt", "-rcd", "/api");
        // (?s) lets .* cross lines; with no ID line replaceAll leaves the whole output, which then
        // fails the digits check.
        String id = out.replaceAll("(?s).*Upload task ID: (\\d+).*", "$1");
        assertTrue(out, id.matches("\\d+"));
        for (int i = 0; i < 20 && !out.contains("status:SUCCESS"); i++) {
            out = transfer("-s", "-tid", id);
        }
        assertTrue(out, out.contains("Task " + id + " status:SUCCESS"));
        assertArrayEquals(a, Files.readAllBytes(new File(remote, "a.txt").toPath()));

        File down = new File(home, "t2");
        down.mkdirs();
        out = transfer("-d", "-lcd", down.getPath(), "-rcd", "/api", "-rf", "a.txt");
        assertTrue(out, out.contains("Download task ID: "));
        assertEquals("SUCCESS", status(out.replaceAll("(?s).*Download task ID: (\\d+).*", "$1")));
        assertArrayEquals(a, Files.readAllBytes(new File(down, "a.txt").toPath()));
        // A second download onto the existing a.txt must report 10004, and adding -c lets the same
        // download run to SUCCESS with the bytes unchanged.
        assertTrue(transfer("-d", "-lcd", down.getPath(), "-rcd", "/api", "-rf", "a.txt").contains("10004"));
        out = transfer("-d", "-lcd", down.getPath(), "-rcd", "/api", "-rf", "a.txt", "-c");
        assertEquals("SUCCESS", status(out.replaceAll("(?s).*Download task ID: (\\d+).*", "$1")));
        assertArrayEquals(a, Files.readAllBytes(new File(down, "a.txt").toPath()));
    }

    @Test
    public void listFormsSendSeveralFilesAsOneJobAndListDeleteRename() throws Exception {
        File local = new File(home, "many");
        byte[] b = RemoteTest.random(new File(local, "b.txt"), 100);
        byte[] c = RemoteTest.random(new File(local, "c.txt"), 200);
        // Both objects go in one call and come back as one task ID.
        String id = client.upload(Arrays.asList(object(local.getPath(), "b.txt", null), object(local.getPath(), "c.txt", null)));
        assertEquals("SUCCESS", status(id));
        try {
            // One object with an empty local file name makes the whole call fail with error code
            // 10003.
            client.upload(Arrays.asList(object(local.getPath(), "b.txt", null), object(local.getPath(), "", null)));
            fail();
        } catch (MftUnitedApiException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Error Code: 10003"));
        }

        File back = new File(home, "back");
        back.mkdirs();
        id = client.download(Arrays.asList(object(back.getPath(), null, "b.txt"), object(back.getPath(), null, "c.txt")));
        assertEquals("SUCCESS", status(id));
        assertArrayEquals(b, Files.readAllBytes(new File(back, "b.txt").toPath()));
        assertArrayEquals(c, Files.readAllBytes(new File(back, "c.txt").toPath()));

        // The sub folder is made straight in the server's files, so the listing must show it as
        // DIR beside the FILE entries.
        new File(remote, "sub").mkdirs();
        List<RemoteFile> list = client.list("/api");
        assertTrue(list.toString(), list.stream().anyMatch(f -> f.getName().equals("c.txt") && f.getType().equals("FILE")));
        assertTrue(list.stream().anyMatch(f -> f.getName().equals("sub") && f.getType().equals("DIR")));

        // Delete is checked on the server folder itself; the rename after it is expected to fail
        // with error code 20005.
        client.delete("/api", "c.txt");
        assertFalse(new File(remote, "c.txt").exists());
        try {
            client.rename("/api", "b.txt", "d.txt");
            fail();
        } catch (MftUnitedApiException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Error Code: 20005"));
        }
    }

    @Test
    public void asynExecutorEndsInSuccessOrInErrorOnAMissingRemoteFile() throws Exception {
        File local = new File(home, "asyn");
        byte[] e = RemoteTest.random(new File(local, "e.txt"), 400);
        // upload and download here wait for the task to end: upload returns the final status, and
        // a missing remote file comes back as an exception with code 20005 and Status: ERROR.
        BaseTransfer executor = new TransferAsynExecutor(1, 60).getExecutor(client);
        assertEquals("SUCCESS", executor.upload(object(local.getPath(), "e.txt", null)));
        assertArrayEquals(e, Files.readAllBytes(new File(remote, "e.txt").toPath()));
        try {
            executor.download(object(local.getPath(), null, "missing.txt"));
            fail();
        } catch (MftUnitedApiException ex) {
                        assertTrue(ex.getMessage(), ex.getMessage().contains("Error Code: 20005") && ex.getMessage().contains("Status: ERROR"));
        }
    }

    @Test
    public void schedulerHelperRestartsTheDaemonThroughTheStandIn() throws Exception {
        File props = new File(home, "sc/context.scheduler.properties");
        props.getParentFile().mkdirs();
        // The properties file sits in the configured property folder and starts at State=Unknown;
        // forceSchedulerRestart must move it to Started, and the daemon process from setUp must
        // exit within 30 seconds.
        Files.write(props.toPath(), "Name=scheduler\nState=Unknown\n".getBytes());
        AxwaySecureClientHelper helper = new AxwaySecureClientHelper();
        assertTrue(helper.forceSchedulerRestart());
        assertTrue(new String(Files.readAllBytes(props.toPath())).contains("State=Started"));
        assertTrue(daemon.waitFor(30, java.util.concurrent.TimeUnit.SECONDS));

        // Stopping then finds no scheduler yet exits 0; makeSureSchedulerIsRunning must return
        // true and write State=Stopped with the name kept, while the status command reports
        // Started.
        assertEquals("0\nScheduler not found, Scheduler seems to be stopped\n",
                schedulerCommand("schedulerstop"));
        assertTrue(helper.makeSureSchedulerIsRunning());
        String text = new String(Files.readAllBytes(props.toPath()));
        assertTrue(text, text.contains("State=Stopped") && text.contains("Name=scheduler"));
        assertTrue(schedulerCommand("schedulerstatus").contains("Scheduler is: Started"));
        client.list("/api"); // the restarted daemon serves the API
    }
}
