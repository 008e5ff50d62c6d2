/*
 * Drives the Transfer command-line entry point end to end against the transfer monitor that the
 * test resources configure, with its folders under target/it/jpi. A handler on Transfer's logger
 * collects every message, and lastLog reads task ids and statuses back from them; printed captures
 * standard output for the help checks. Two tests start a separate JVM: one runs RegexUtils with no
 * config loaded, and one checks the exit code and output for a bad monitor port.
 */
package com.galtavia.mft.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtavia.mft.api.util.RegexUtils;
import com.galtavia.mft.api.xfer.TransferClient;
import com.galtavia.mft.api.xfer.factory.TransferClientFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.commons.cli.ParseException;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Transfer command on the transfer-monitor backend that src/test/resources configures. */
public class TransferTest {

    /**
     * Root of all files the tests write; RulesTest also builds its configs under it.
     */
    static final File IT = new File("target/it");
    /**
     * Messages from Transfer's logger, appended by the handler added in setUp and shared by all
     * tests. The list is never cleared, so lastLog searches it from the newest end.
     */
    static final List<String> logged = new ArrayList<String>();

    @BeforeClass
    public static void setUp() throws Exception {
        // Set before any client is created, so the monitor folders land under target/it.
        System.setProperty("xfb.jpi.home", new File(IT, "jpi").getPath());
        Handler h = new Handler() {
            public void publish(LogRecord r) {
                logged.add(r.getMessage());
            }
            public void flush() {
            }
            public void close() {
            }
        };
        Logger.getLogger(Transfer.class.getName()).addHandler(h);
    }

    /**
     * Returns the text after the prefix from the newest message that starts with it, or null if
     * none does. For example, Upload task ID: 42 with that prefix gives 42.
     */
    static String lastLog(String prefix) {
        for (int i = logged.size() - 1; i >= 0; i--) {
            if (logged.get(i).startsWith(prefix)) {
                return logged.get(i).substring(prefix.length());
            }
        }
        return null;
    }

    static void transfer(String... args) throws Exception {
        Transfer.main(args);
    }

    /**
     * Swaps System.out for a buffer while main runs and restores it in finally, so a run that
     * throws does not leave output redirected.
     */
    static String printed(String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            transfer(args);
        } finally {
            System.setOut(out);
        }
        return buf.toString();
    }

    @Test
    public void helpIsPrintedForHelpAndForNoAction() throws Exception {
        // -h prints the option list. An option without an action, -lcd alone, also prints the
        // help, including the upload option text.
        assertTrue(printed("-h").contains("-tid <arg>"));
        assertTrue(printed("-lcd", "x").contains("Upload File To Mft Server."));
    }

    @Test(expected = ParseException.class)
    public void unknownOptionEndsInParseException() throws Exception {
        // An unknown option is expected to leave main as a ParseException.
        transfer("-x");
    }

    @Test
    public void uploadThenStatusFindsTheTransfer() throws Exception {
        File local = new File(IT, "local");
        local.mkdirs();
        Files.write(new File(local, "up.txt").toPath(), "upload me".getBytes());

        // The uploaded bytes are expected in the monitor's sent folder, under the task id that
        // main logged.
        transfer("-u", "-lcd", local.getAbsolutePath(), "-lf", "up.txt", "-rcd", "in");
        String taskId = lastLog("Upload task ID: ");
        assertEquals("upload me", new String(Files.readAllBytes(new File(IT, "jpi/localhost_1766/sent/" + taskId).toPath())));

        transfer("-s", "-tid", taskId);
        assertEquals("SUCCESS", lastLog("Task " + taskId + " status:"));
        // An unknown task id is reported as the status TASK_NOT_EXISTS rather than thrown.
        transfer("-s", "-tid", "NO-SUCH-TASK");
        assertEquals("TASK_NOT_EXISTS", lastLog("Task NO-SUCH-TASK status:"));
    }

    @Test
    public void downloadMovesAReceivedFileAndRefusesAnExistingTargetWithoutCover() throws Exception {
        File received = new File(IT, "receive/box/got.txt");
        File target = new File(IT, "dl/got.txt");
        received.getParentFile().mkdirs();
        target.getParentFile().mkdirs();
        // Deleting the target first lets the first download run without the overwrite flag.
        target.delete();
        String[] download = {"-d", "-lcd", target.getParent(), "-rcd", "box", "-rf", "got.txt"};

        Files.write(received.toPath(), "first".getBytes());
        transfer(download);
        // A file already in the receive box is moved rather than copied, and the id logged for
        // this case is 999999999.
        assertEquals("999999999", lastLog("Download task ID: "));
        assertFalse(received.exists());
        assertEquals("first", new String(Files.readAllBytes(target.toPath())));

        // A second file arrives while the target exists and -c is absent, so the target must keep
        // its first content.
        Files.write(received.toPath(), "second".getBytes());
        try {
            transfer(download);
            fail();
        } catch (Exception e) {
            // 10004 is raised inside the request worker; the command ends in 20005 naming it
            assertTrue(e.getMessage(), e.getMessage().contains("20005") && e.getMessage().contains("Error Code: 10004"));
        }
        assertEquals("first", new String(Files.readAllBytes(target.toPath())));
        try {
            // A local folder that does not exist gives 40004 and leaves the received file in the
            // box.
            transfer("-d", "-lcd", new File(IT, "no-such-dir").getAbsolutePath(), "-rcd", "box", "-rf", "got.txt");
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Error Code: 40004"));
        }
        assertTrue(received.exists());

        // -c allows overwriting, so the second content replaces the first.
        transfer("-d", "-c", "-lcd", target.getParent(), "-rcd", "box", "-rf", "got.txt");
        assertEquals("second", new String(Files.readAllBytes(target.toPath())));
    }

    @Test
    public void downloadOfAFileNotYetReceivedIsRequestedFromTheMonitor() throws Exception {
        // With no received file of that name, the download is requested from the monitor. It
        // returns a 36-character task id whose status is then SUCCESS.
        transfer("-d", "-lcd", new File(IT, "dl").getAbsolutePath(), "-rcd", "box", "-rf", "later.txt");
        String taskId = lastLog("Download task ID: ");
        assertEquals(36, taskId.length());
        TransferClient client = TransferClientFactory.getInstance().createTransferClient();
        assertEquals("SUCCESS", client.status(taskId));
    }

    /** Runs the main class in a process of its own; returns the exit code and the output. */
    static String java(String classPath, String... mainAndArgs) throws Exception {
        // The child's output, with stderr merged in, goes to target/it/java.out, which is
        // overwritten on each call. The result is the exit code, a space, then the trimmed output.
        File out = new File(IT, "java.out");
        IT.mkdirs();
        List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", classPath));
        cmd.addAll(Arrays.asList(mainAndArgs));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
        // waitFor runs before the file is read, so the output is complete when it is read.
        return p.waitFor() + " " + new String(Files.readAllBytes(out.toPath())).trim();
    }

    @Test
    public void regexUtilsMainPrintsTheSampleStatus() throws Exception {
        // as its user runs it: a process of its own, where no config was loaded
        String printed = java(new File(RegexUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(),
                RegexUtils.class.getName());
        // Expects exit code 0 and output ending in Finished, even though the child has no config
        // loaded. The class path is only the location RegexUtils was loaded from.
        assertTrue(printed, printed.startsWith("0 ") && printed.endsWith("Finished"));
    }

    @Test
    public void aBadMonitorPortIsReportedWhereTheLogFolderCannotBeWritten() throws Exception {
        // Copies the test config with log.path placed under /dev/null, where no folder can be
        // made, and with port set to x.
        File conf = new File(IT, "badconf/mft_config.properties");
        conf.getParentFile().mkdirs();
        Files.write(conf.toPath(), new String(Files.readAllBytes(new File("src/test/resources/mft_config.properties").toPath()))
                .replace("log.path=target/it/log", "log.path=/dev/null/log").replace("port=1766", "port=x").getBytes());
        // The copy's folder goes first on the class path, ahead of the test resources. Surefire's
        // class path is used when it is set, and java.class.path otherwise.
        String printed = java(conf.getParent() + File.pathSeparator
                + System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                Transfer.class.getName(), "-s", "-tid", "1");
        // Exit code 1, with 40004 and the port message in the output, shows the error is still
        // reported although the log folder cannot be created.
        assertTrue(printed, printed.startsWith("1 ") && printed.contains("Error Code: 40004")
                && printed.contains("Monitor port [x] is not a number"));
    }
}
