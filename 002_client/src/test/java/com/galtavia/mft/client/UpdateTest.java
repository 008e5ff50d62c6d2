/*
 * Runs checkupdate against releases held by the test MFT server while the daemon runs as its own
 * process from a copied install folder, since installing an update stops it. setUp lays out an
 * installed 1.0.0 and a 1.0.1 release whose application.properties carries the new version, plus a
 * release properties file with date and note. The single test checks the reports, runs the update,
 * compares the installed files with the release and checks the SecureClient link, then restarts
 * from the link and expects the new version.
 */
package com.galtavia.mft.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtavia.mft.client.core.rmi.IRmiCore;
import com.galtavia.mft.client.shell.admline.support.update.CheckUpdate;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.mft.MftServer;

/**
 * checkupdate against releases kept by the MFT server stand-in, with the daemon run as its own
 * process from an install folder (its classes folder inside MFTClient_Linux_1.0.0), since an
 * update stops it.
 */
public class UpdateTest {

    static File home;
    static File install;
    static File release;
    static Process daemon;

    @BeforeClass
    public static void setUp() throws Exception {
        home = TestSupport.home();
        MftServer server = TestSupport.server();
        String key = server.addUser("uma", "pw");
        install = new File(home, "install/MFTClient_Linux_1.0.0");
        // Copies need empty targets, since copy does not replace files; TestSupport.home empties
        // the home folder once per JVM.
        copy(new File("target/classes"), new File(install, "classes"));
        release = new File(home, "server/releases/Linux/1.0.1");
        copy(new File("target/classes"), new File(release, "classes"));
        // Only the version line is rewritten, so this file differs from the installed one while
        // every other file matches.
        File settings = new File(release, "classes/application.properties");
        Files.write(settings.toPath(), new String(Files.readAllBytes(settings.toPath())).replace("client.version=1.0.0",
                "client.version=1.0.1").getBytes());
        Files.write(new File(release, "NOTES.txt").toPath(), "what is new".getBytes());
        new File(home, "server/releases/Linux/1.0.0").mkdirs();
        Files.write(new File(home, "server/releases/Linux/1.0.1.properties").toPath(),
                "releaseDate=2026-12-01\nreleaseNote=fixes\n".getBytes());
        daemon = start(new File(install, "classes"));
        RemoteTest.site("usite", "uma", "pw", key);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        daemon.destroyForcibly().waitFor();
        TestSupport.server.stop();
    }

    static void copy(File from, File to) throws Exception {
        try (Stream<Path> files = Files.walk(from.toPath())) {
            // Each regular file goes to the same relative path under to, parents created first;
            // Files.copy without options fails when the file already exists.
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Path target = to.toPath().resolve(from.toPath().relativize(f));
                Files.createDirectories(target.getParent());
                Files.copy(f, target);
            }
        }
    }

    static Process start(File classes) throws Exception {
        String classPath = classes.getPath();
        // Entries ending in target/classes are dropped so the daemon loads its classes from the
        // given folder: classes with /p/target/classes:/p/target/test-classes gives
        // classes:/p/target/test-classes.
        for (String entry : System.getProperty("surefire.test.class.path").split(File.pathSeparator)) {
            classPath += entry.endsWith("target/classes") ? "" : File.pathSeparator + entry;
        }
        return TestSupport.sclientd(classPath);
    }

    @Test
    public void checkupdateInstallsTheNewVersionBesideTheCurrentOneAndTheDaemonStops() throws Exception {
        IRmiCore core = RmiAgent.getRmiCore();
        assertEquals("Linux", core.getCurrentClientType());
        assertEquals("1.0.0", core.getCurrentClientVersion());
        assertTrue(DaemonTest.run(new CheckUpdate(), "-sitename", "nosite", "-updatenow", "false").contains("site nosite not existed"));
        String out = DaemonTest.run(new CheckUpdate(), "-sitename", "usite", "-updatenow", "false");
        assertTrue(out, out.contains("Found new version Linux 1.0.1\nRelease Date: 2026-12-01\nRelease Note: fixes\nClient Size: "));
        assertEquals("1.0.1", core.getLatestVersion(core.getSiteIdByName("usite")).getData().getClientVersion());

        // With updatenow true the command still gets its answer, and the daemon process must then
        // exit within 30 seconds.
        out = DaemonTest.run(new CheckUpdate(), "-sitename", "usite", "-updatenow", "true");
        assertTrue(out, out.contains("Update success, MFT Client is stopped, please restart client"));
        assertTrue(daemon.waitFor(30, TimeUnit.SECONDS));
        File installed = new File(home, "install/MFTClient_Linux_1.0.1");
        // Every release file must be found byte for byte under install/MFTClient_Linux_1.0.1.
        try (Stream<Path> files = Files.walk(release.toPath())) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                assertArrayEquals(f.toString(), Files.readAllBytes(f),
                        Files.readAllBytes(installed.toPath().resolve(release.toPath().relativize(f))));
            }
        }
        // The new install folder must be rwxr-xr-x, and the SecureClient link must point at it.
        assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(installed.toPath())));
        File link = new File(home, "install/SecureClient");
        assertEquals(installed.toPath(), Files.readSymbolicLink(link.toPath()));
        // The log must name LinuxApplication.class, which both versions hold with the same bytes,
        // and must not name application.properties, whose version line differs.
        String log = new String(Files.readAllBytes(new File(home, ".mft/logs/sclientd.log").toPath()));
        assertTrue(log.contains("existed resource classes/com/galtavia/mft/client/LinuxApplication.class, copy success"));
        assertFalse(log.contains("existed resource classes/application.properties"));

        // Started again through the link, the daemon reports 1.0.1 and a new check finds nothing
        // newer.
        daemon = start(new File(link, "classes"));
        assertEquals("1.0.1", RmiAgent.getRmiCore().getCurrentClientVersion());
        out = DaemonTest.run(new CheckUpdate(), "-sitename", "usite", "-updatenow", "false");
        assertTrue(out, out.contains("now is latest version"));
    }
}
