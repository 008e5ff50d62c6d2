/*
 * Checks logins, site credential changes, auto-boxing, the security file service, batch scripts
 * and the RMI core through a daemon reached over RMI from this JVM, with MftServer on the other
 * side. setUp adds one server user and two sites for that user, one with the right password and
 * one with a wrong one, and logs in the first. site, login and script are thin wrappers over the
 * admin and batch commands. random writes reproducible test files, and JobEngineTest uses it as
 * well. Tests share the home folder and server, so each test works under its own local and remote
 * folder names.
 */
package com.galtavia.mft.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.galtavia.mft.client.core.model.entity.Job;
import com.galtavia.mft.client.core.model.entity.Task;
import com.galtavia.mft.client.core.model.entity.UserPublicKey;
import com.galtavia.mft.client.core.model.vo.request.DecryptFileRequest;
import com.galtavia.mft.client.core.model.vo.request.EncryptFileRequest;
import com.galtavia.mft.client.core.module.spring.ApplicationContextUtils;
import com.galtavia.mft.client.core.rmi.IRmiCore;
import com.galtavia.mft.client.core.service.ISecurityFileService;
import com.galtavia.mft.client.shell.admline.support.job.DisplayJob;
import com.galtavia.mft.client.shell.admline.support.job.ListJob;
import com.galtavia.mft.client.shell.admline.support.site.AddSite;
import com.galtavia.mft.client.shell.admline.support.site.ChangeKeyPair;
import com.galtavia.mft.client.shell.admline.support.site.ChangePassword;
import com.galtavia.mft.client.shell.admline.support.site.ListLoginSite;
import com.galtavia.mft.client.shell.admline.support.site.LoginSite;
import com.galtavia.mft.client.shell.admline.support.site.LogoutSite;
import com.galtavia.mft.client.shell.admline.support.site.UpdatePrivateKey;
import com.galtavia.mft.client.shell.rmi.RmiAgent;
import com.galtavia.mft.filebox.FilePackager;
import com.galtavia.mft.filebox.config.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.mft.MftServer;

/** Login and the remote batch commands against the MFT server stand-in. */
public class RemoteTest {

    static File home;
    static MftServer server;
    static String key;

    @BeforeClass
    public static void setUp() throws Exception {
        home = TestSupport.home();
        server = TestSupport.daemon();
        key = server.addUser("bob", "pw1");
        site("rsite", "bob", "pw1", key);
        site("wrongpw", "bob", "nope", key);
        DaemonTest.run(new LoginSite(), "--sitename=rsite");
    }

    static void site(String name, String user, String password, String key, String... more) throws Exception {
        // The private key field is left out when key is null. Each extra field in more must end
        // with its own comma, because the fields are inserted straight before enableCheckSum.
        DaemonTest.run(new AddSite(), "--sitefile=" + DaemonTest.file(name + ".json", String.format(
                "{\"siteName\":\"%s\",\"envType\":\"TEST\",\"protocol\":\"http\",\"host\":\"127.0.0.1\",\"port\":%d,"
                + "\"username\":\"%s\",\"password\":\"%s\",%s%s\"enableCheckSum\":true}", name, TestSupport.server.port(),
                user, password, key == null ? "" : "\"privateKeyPath\":\"" + key + "\",", String.join("", more))));
    }

    static String login(String site) {
        return DaemonTest.run(new LoginSite(), "--sitename=" + site);
    }

    static byte[] random(File f, int size) throws Exception {
        byte[] b = new byte[size];
        // Seeding with the size makes the bytes reproducible: two files of the same size get
        // identical content.
        new Random(size).nextBytes(b);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), b);
        return b;
    }

    static String script(String name, String text) throws Exception {
        // The first line of the output is the script's exit status. The tests assert 0 for a clean
        // run and 3 for a job without jobsubmit.
        return CommandLineTest.run(home, "BatchCmd", "script", DaemonTest.file(name, text));
    }

    @Test
    public void loginRefusesAWrongPasswordAndLogoutEndsTheSession() throws Exception {
        assertTrue(DaemonTest.run(new ListLoginSite()).contains("siteName=rsite"));
        String out = DaemonTest.run(new LoginSite(), "--sitename=wrongpw");
        // A failed login prints false first along with the server's reason. The site then does not
        // appear among logged-in sites.
        assertTrue(out, out.startsWith("false") && out.contains("wrong password for bob"));
        assertFalse(DaemonTest.run(new ListLoginSite()).contains("siteName=wrongpw"));

        site("other", "bob", "pw1", key);
        DaemonTest.run(new LoginSite(), "--sitename=other");
        assertTrue(DaemonTest.run(new ListLoginSite()).contains("siteName=other"));
        assertTrue(DaemonTest.run(new LogoutSite(), "--sitename=other").contains("logoutsite other success"));
        assertFalse(DaemonTest.run(new ListLoginSite()).contains("siteName=other"));
    }

    @Test
    public void passwordAndKeyPairChangesReachTheServerAndTheNextLogin() throws Exception {
        String firstKey = server.addUser("carol", "old");
        site("carol", "carol", "old", null);
        // The site is created without a key, so the key path is set afterwards before the first
        // login.
        assertEquals("true\nupdateprivatekey success\n",
                DaemonTest.run(new UpdatePrivateKey(), "--sitename=carol", "--privatekeypath=" + firstKey));
        assertTrue(login("carol").contains("loginsite carol success"));

        assertTrue(DaemonTest.run(new ChangePassword(), "--sitename=carol", "--oldpassword=bad", "--newpassword=new")
                .contains("changepassword failed:old password is invalid"));
        assertTrue(DaemonTest.run(new ChangePassword(), "--sitename=carol", "--oldpassword=old", "--newpassword=new")
                .contains("changepassword success"));
        site("carolold", "carol", "old", firstKey);
        // A site still using the old password is now refused, while carol logs in again after
        // logout with the password changed.
        assertTrue(login("carolold").contains("wrong password for carol"));
        DaemonTest.run(new LogoutSite(), "--sitename=carol");
        assertTrue(login("carol").contains("loginsite carol success"));

        // ChangeKeyPair checks the current password, so the old one is refused after the change.
        assertTrue(DaemonTest.run(new ChangeKeyPair(), "--sitename=carol", "--password=old").contains("password is invalid"));
        assertTrue(DaemonTest.run(new ChangeKeyPair(), "--sitename=carol", "--password=new").contains("change key pair success"));
        DaemonTest.run(new LogoutSite(), "--sitename=carol");
        assertTrue(login("carol").contains("loginsite carol success"));
        site("carolkey", "carol", "new", firstKey);
        // After the key change, requests signed with the first key are rejected. The certification
        // request written next to the new key carries the current password as its challenge
        // password.
        assertTrue(login("carolkey").contains("request not signed by the key of carol"));
        String current = RmiAgent.getRmiCore().getSiteByName("carol").getPrivateKeyPath();
        try (PEMParser pem = new PEMParser(new FileReader(new File(new File(current).getParent(), "carol.csr")))) {
            assertEquals("new", ((PKCS10CertificationRequest) pem.readObject()).getAttributes(
                    PKCSObjectIdentifiers.pkcs_9_at_challengePassword)[0].getAttrValues().getObjectAt(0).toString());
        }

        // within one second, so the three calls share one key store folder
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        // This sleep lands on the start of a second: at 300 ms past, it sleeps 700 ms. carol2 uses
        // the key from carol's key store, so its key pair change warns that a site may not login,
        // yet carol2 still logs in.
        site("carol2", "carol", "new", firstKey);
        DaemonTest.run(new UpdatePrivateKey(), "--sitename=carol2", "--privatekeypath=" + current);
        assertTrue(DaemonTest.run(new ChangeKeyPair(), "--sitename=carol2", "--password=new").contains("may not login"));
        assertTrue(login("carol2").contains("loginsite carol2 success"));
    }

    @Test
    public void autoBoxPutsEachFileAsABoxOfTheSitesUser() throws Exception {
        site("boxsite", "bob", "pw1", key, "\"enableAutoBox\":true,");
        login("boxsite");
        File dir = new File(home, "box");
        byte[] plain = random(new File(dir, "p.txt"), 5000);
        random(new File(dir, "r.esf"), 50);
        // The expected listing shows that r.esf is boxed again as r.esf.esf even though its name
        // already ends in .esf.
        String out = script("box.txt", "open boxsite\nmkdir box\ncd box\nput " + dir + "/p.txt\nput " + dir + "/p.txt.esf\n"
                + "put " + dir + "/r.esf\n");
        assertTrue(out, out.startsWith("0\n"));
        File remote = new File(home, "server/files/bob/box");
        assertEquals(new HashSet<>(Arrays.asList("p.txt.esf", "r.esf.esf")), new HashSet<>(Arrays.asList(remote.list())));
        String box = new File(remote, "p.txt.esf").getPath();
        // The box names the site's user as sender, and unpacking it with that user's key gives
        // back the original bytes.
        assertEquals("bob", FilePackager.getEsfFileInfo(box).getSenderUserId());
        new FilePackager(new Config("bob", false, key, false)).UnPackageFile(box, null, home + "/unboxed");
        assertArrayEquals(plain, Files.readAllBytes(new File(home, "unboxed/p.txt").toPath()));
    }

    @Test
    public void securityFileServiceKeepsKeysAndPacksFilesForAReceiver() throws Exception {
        ISecurityFileService service = ApplicationContextUtils.getBean(ISecurityFileService.class);
        String danKey = server.addUser("dan", "pw");
        UserPublicKey bob = new UserPublicKey();
        bob.setUserId("bob");
        bob.setPublicKey(publicKey(key));
        assertTrue(service.save(bob));
        // Saving the same user's key a second time returns false.
        assertFalse(service.save(bob));
        // The saved entry's id is read back from the list because selectById and update need it.
        bob = service.selectList().getUserPublicKeys().stream().filter(k -> k.getUserId().equals("bob")).findFirst().get();
        assertEquals(publicKey(key), service.selectById(bob.getId()).getPublicKey());

        byte[] m = random(new File(home, "sec/m.bin"), 20_000);
        EncryptFileRequest encrypt = new EncryptFileRequest();
        encrypt.setInputFile(home + "/sec/m.bin");
        encrypt.setSenderUserId("bob");
        encrypt.setPrivateKeyPath(key);
        encrypt.setRecvUserId("dan");
        encrypt.setRecvPublicKey(publicKey(danKey));
        encrypt.setBEncrypt(true);
        encrypt.setBCompress(true);
        assertTrue(service.encryptFile(encrypt).isSuccess());
        DecryptFileRequest decrypt = new DecryptFileRequest();
        decrypt.setInputFile(home + "/sec/m.bin.esf");
        decrypt.setRecvUserId("dan");
        decrypt.setPrivateKeyPath(danKey);
        decrypt.setOutputDirPath(home + "/sec/out");
        assertTrue(service.decryptFile(decrypt).isSuccess());
        assertArrayEquals(m, Files.readAllBytes(new File(home, "sec/out/m.bin").toPath()));

        // Once the stored sender key is renamed, decryption fails because no key for the sender's
        // id is left.
        Map<String, Object> rename = new HashMap<>();
        rename.put("id", bob.getId());
        rename.put("userId", "bob2");
        assertTrue(service.update(rename));
        assertEquals("not found user bob public key", service.decryptFile(decrypt).getMessage());
        service.delete(bob.getId());
        assertEquals(null, service.selectById(bob.getId()));

        // With encryption off, the packed file decrypts even after the sender's key was deleted.
        encrypt.setBEncrypt(false);
        assertTrue(service.encryptFile(encrypt).isSuccess());
        new File(home, "sec/out/m.bin").delete();
        assertTrue(service.decryptFile(decrypt).isSuccess());
        assertArrayEquals(m, Files.readAllBytes(new File(home, "sec/out/m.bin").toPath()));
    }

    static String publicKey(String keyFile) throws Exception {
        // The key file is read as a properties file; its publicKey entry is returned, or null if
        // it has none.
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(keyFile)) {
            p.load(in);
        }
        return p.getProperty("publicKey");
    }

    @Test
    public void filesGoUpAndComeBackByteForByte() throws Exception {
        File up = new File(home, "up");
        byte[] big = random(new File(up, "big.bin"), 1_300_000);
        byte[] a = random(new File(up, "a.txt"), 10);
        random(new File(up, "b.txt"), 20);
        File down = new File(home, "down");
        down.mkdirs();
        // The script runs put, mput, get and mget, then deletes b.txt remotely, makes and removes
        // a directory, and ends with a cd to a missing folder. That last command is reported as an
        // error together with the script file.
        String out = script("r1.txt", "open rsite\nmkdir r1\ncd r1\npwd\nput " + up + "/big.bin\nmput " + up + "/*.txt\n"
                + "list\nget big.bin " + down + "\nlcd " + down + "\nmget *.txt\ndelete b.txt\ncdup\nmkdir gone\nrmdir gone\n"
                + "cd nosuch\n");
        assertTrue(out, out.contains("pwd\n/r1\n"));
        // 1,300,000 bytes divided by 1,048,576 is about 1.2398, which the listing shows as 1.24MB.
        assertTrue(out.contains("1.24MB"));
        assertTrue(out, out.contains("File deleted") && out.contains("Directory removed"));
        assertTrue(out.contains("NotFound: directory /nosuch not found\nin file"));
        File remote = new File(home, "server/files/bob/r1");
        assertArrayEquals(big, Files.readAllBytes(new File(remote, "big.bin").toPath()));
        assertArrayEquals(big, Files.readAllBytes(new File(down, "big.bin").toPath()));
        assertArrayEquals(a, Files.readAllBytes(new File(down, "a.txt").toPath()));
        // b.txt was fetched by mget before the remote delete, so the local copy remains.
        assertTrue(new File(down, "b.txt").exists());
        assertFalse(new File(remote, "b.txt").exists());
        assertFalse(new File(home, "server/files/bob/gone").exists());

        // The one-shot form takes the site and a single command. The output shows it opening the
        // site and mapping ls to list.
        String one = CommandLineTest.run(home, "BatchCmd", "rsite", "ls", "r1");
        assertTrue(one, one.startsWith("0\nopen rsite\nConnected\nlist r1\n") && one.contains("a.txt"));
        assertTrue(CommandLineTest.run(home, "BatchCmd", "nosite", "pwd").contains("site nosite is not existed"));
    }

    @Test
    public void newjobQueuesRemoteAndLocalTasksIntoOneJob() throws Exception {
        File up = new File(home, "jobup");
        byte[] c = random(new File(up, "c.txt"), 30);
        // Every command between newjob and jobsubmit becomes a task of one job, including the
        // local lmkdir. The job id is cut out of the output with the regex.
        String out = script("j1.txt", "open rsite\nmkdir j1\ncd j1\nnewjob\nput " + up + "/c.txt\nlmkdir " + up
                + "/made\nget c.txt " + home + "\njobsubmit\n");
        assertTrue(out, out.contains("Job submitted: "));
        String id = out.replaceAll("(?s).*Job submitted: (\\d+).*", "$1");
        // Polls DisplayJob up to 50 times at 200 ms intervals, about 10 seconds.
        for (int i = 0; i < 50 && !DaemonTest.run(new DisplayJob(), "-id", id).contains("= Finished"); i++) {
            Thread.sleep(200);
        }
        String detail = DaemonTest.run(new DisplayJob(), "-id", id, "-detail");
        assertTrue(detail, detail.contains("Status                           = Finished"));
        // The task parameters may show in either arrow direction, so both forms are accepted.
        assertTrue(detail.contains("/j1<-" + up + "/c.txt") || detail.contains(up + "/c.txt->/j1"));
        assertArrayEquals(c, Files.readAllBytes(new File(home, "c.txt").toPath()));
        assertTrue(new File(up, "made").isDirectory());
        assertTrue(DaemonTest.run(new ListJob(), "-startid", id, "-endid", id).contains("Job: " + id + ";"));

        // Creating a folder under an existing file's path fails, so the job ends Aborted.
        long failed = JobEngineTest.submit("rsite", "lmkdir", up + "/c.txt/sub");
        RmiAgent.getRmiCore().waitComplete(failed);
        assertEquals("Aborted", RmiAgent.getRmiCore().getJob(failed, false).getStatusString());

        String missing = script("j2.txt", "open rsite\nnewjob\nput " + up + "/c.txt\n");
        // A job opened with newjob but never submitted makes the script exit with status 3.
        assertTrue(missing, missing.startsWith("3\n") && missing.contains("missing jobsubmit"));
    }

    @Test
    public void rmiCoreSubmitsWaitsAndReportsJobs() throws Exception {
        IRmiCore core = RmiAgent.getRmiCore();
        File up = new File(home, "rmiup");
        byte[] d = random(new File(up, "d.bin"), 120_000);
        Task put = new Task();
        put.setCommand("put");
        put.setParams(up + "/d.bin->/");
        Job job = new Job();
        job.setSiteId(core.getSiteIdByName("rsite"));
        job.setName("rmi");
        job.setTasks(new Task[] {put});
        long id = core.submit(job);
        core.waitComplete(id);

        assertEquals("Finished", core.getJob(id, true).getStatusString());
        assertEquals(Task.FINISHED, core.getTask(id, 0).getStatus());
        assertArrayEquals(d, Files.readAllBytes(new File(home, "server/files/bob/d.bin").toPath()));
        Map<String, Object> byId = new HashMap<>();
        byId.put("id", id);
        assertEquals(1, core.getJobs(byId, true)[0].getTasks().length);
        for (Job j : core.getScheduledJobs(false)) {
            // A finished job no longer shows among scheduled or running jobs.
            assertNotEquals(id, j.getId());
        }
        assertEquals(0, core.getRunningJobs(false).length);
        // On a finished job, pause, cancel and resume each return 0. purge returns 1, and getJob
        // then gives null.
        assertEquals(0, core.pause(new long[] {id}));
        assertEquals(0, core.cancel(new long[] {id}));
        assertEquals(0, core.resume(new long[] {id}));
        assertEquals(1, core.purge(new long[] {id}));
        assertEquals(null, core.getJob(id, false));
    }
}
