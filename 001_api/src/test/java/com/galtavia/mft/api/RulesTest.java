/*
 * Unit checks of the rules the transfer API rests on: building the client factory from a
 * properties file, falling back to defaults for config values out of range, formatting error
 * messages, mapping monitor states to transfer statuses, parsing client output, running shell
 * commands with a time limit, and giving scripts unique files. Config files are written under
 * TransferTest.IT with a log.path line put first. Several tests reload TransferConfig, so each
 * test loads the config it needs before it uses it.
 */
package com.galtavia.mft.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtavia.mft.api.common.MftUnitedApiErrorCode;
import com.galtavia.mft.api.common.RemoteFile;
import com.galtavia.mft.api.config.TransferConfig;
import com.galtavia.mft.api.exception.MftUnitedApiException;
import com.galtavia.mft.api.script.AxwaySecureClientScriptGenerator;
import com.galtavia.mft.api.script.ScriptBuilder;
import com.galtavia.mft.api.script.ScriptType;
import com.galtavia.mft.api.script.impl.ScriptExecutor;
import com.galtavia.mft.api.util.RegexUtils;
import com.galtavia.mft.api.xfer.TransferClient;
import com.galtavia.mft.api.xfer.TransferObject;
import com.galtavia.mft.api.xfer.factory.TransferClientFactory;
import com.galtavia.mft.api.xfer.factory.impl.AxwaySecureClientFactory;
import com.galtavia.mft.api.xfer.impl.AxwaySecureClient;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import org.junit.Test;

/** The rules the api part's jobs rest on: factory, config, error codes, status mapping, parsing, scripts. */
public class RulesTest {

    /**
     * Writes a properties file under target/it and makes its parent folders. Every body gets a
     * log.path line first, so an empty body, as the status test uses for its upload file, yields a
     * file holding only that line.
     */
    static File config(String name, String body) throws Exception {
        File f = new File(TransferTest.IT, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), ("log.path=target/it/log\n" + body).getBytes());
        return f;
    }

    /**
     * Returns the exception message when getInstance rejects the config, or null when it succeeds.
     * A contains check on that null then throws NullPointerException instead of passing.
     */
    static String failure(String configBody) throws Exception {
        try {
            TransferClientFactory.getInstance(config("bad.properties", configBody).getPath());
        } catch (MftUnitedApiException e) {
            return e.getMessage();
        }
        return null;
    }

    @Test
    public void factoryIsBuiltFromTheConfigAndRefusesBadNamesAndPaths() throws Exception {
        // The class named in xfer.tool.factory is loaded and instantiated, and the type of client
        // it creates follows from that factory.
        TransferClientFactory f = TransferClientFactory.getInstance(
                config("sc.properties", "sc.script.path=target/it/script\nxfer.tool.factory=" + AxwaySecureClientFactory.class.getName()).getPath());
        assertTrue(f instanceof AxwaySecureClientFactory);
        assertTrue(f.createTransferClient() instanceof AxwaySecureClient);

        // With no xfer.tool.factory line the expected code is 40002. An unknown class and a class
        // that is not a factory both give 10002.
        assertTrue(failure("xfer.retry=3\n").contains("Error Code: 40002"));
        assertTrue(failure("xfer.tool.factory=no.such.Factory\n").contains("Error Code: 10002"));
        assertTrue(failure("xfer.tool.factory=java.lang.String\n").contains("Error Code: 10002"));
        try {
            // A config path that does not exist gives 90001, naming configFilePath.
            TransferClientFactory.getInstance("target/it/missing.properties");
            fail();
        } catch (MftUnitedApiException e) {
            assertTrue(e.getMessage().contains("Error Code: 90001 - Check whether the Parameter[configFilePath] is correct."));
        }
        // This config has no sc.script.path, so building the script generator is expected to fail
        // with 90001 naming that key.
        TransferConfig.load(config("noscript.properties", "xfer.tool.factory=" + AxwaySecureClientFactory.class.getName()).getPath());
        try {
            new AxwaySecureClientScriptGenerator();
            fail();
        } catch (MftUnitedApiException e) {
            assertTrue(e.getMessage().contains("Error Code: 90001 - Check whether the Parameter[sc.script.path] is correct."));
        }
    }

    @Test
    public void configValuesOutOfRangeTakeTheirDefaults() throws Exception {
        // Each value sits just outside its accepted range and is expected back as its default: 25
        // gives 3, 59 gives 60, 86401 gives 43200, and 14 gives 15.
        TransferConfig.load(config("range.properties",
                "xfer.retry=25\nxfer.request.timeout=59\nxfer.exec.timeout=86401\nstatus.query.time=14\n").getPath());
        assertEquals("3", TransferConfig.getConfig("xfer.retry"));
        assertEquals("60", TransferConfig.getConfig("xfer.request.timeout"));
        assertEquals("43200", TransferConfig.getConfig("xfer.exec.timeout"));
        assertEquals("15", TransferConfig.getConfig("status.query.time"));

        // These values are expected to stand as written, so 20, 600, 60 and 100 all lie inside
        // their ranges.
        TransferConfig.load(config("range.properties",
                "xfer.retry=20\nxfer.request.timeout=600\nxfer.exec.timeout=60\nstatus.query.time=100\n").getPath());
        assertEquals("20", TransferConfig.getConfig("xfer.retry"));
        assertEquals("600", TransferConfig.getConfig("xfer.request.timeout"));
        assertEquals("60", TransferConfig.getConfig("xfer.exec.timeout"));
        assertEquals("100", TransferConfig.getConfig("status.query.time"));
    }

    @Test
    public void errorMessagesFillTheirPlaceholders() {
        // A message without placeholders comes out as is. In the 10004 case an argument containing
        // a dollar sign is inserted literally.
        assertEquals("Error Code: 10002 - Class load error.", MftUnitedApiErrorCode.getErrorMessage("10002"));
        assertEquals("Error Code: 10004 - Download targetFile (cover: false) [/a/$1] is existing",
                MftUnitedApiErrorCode.getErrorMessage("10004", "/a/$1"));
        // The exception message adds the MFT_UNITED_API Exception: prefix and fills the two
        // placeholders of 20005 in order.
        assertEquals("MFT_UNITED_API Exception: Error Code: 20005 - Transfer execute [upload] error, nested exception is: [x]",
                new MftUnitedApiException("20005", "upload", "x").getMessage());
    }

    @Test
    public void monitorStatesMapToTransferStatuses() throws Exception {
        // Loads the default config and points xfb.jpi.home at target/it/jpi before the client is
        // created.
        TransferConfig.load();
        System.setProperty("xfb.jpi.home", new File(TransferTest.IT, "jpi").getPath());
        TransferClient client = TransferClientFactory.getInstance().createTransferClient();
        // Only used as a local file to upload; its content is the single log.path line.
        File local = config("local/state.txt", "");
        TransferObject o = new TransferObject();
        o.setLocalDir(local.getParentFile().getAbsolutePath());
        o.setLocalFile(local.getName());
        o.setRemoteDir("in");
        String id = client.upload(o);
        // The upload leaves a record named by the returned task id in the monitor's transfers
        // folder, and the loop below rewrites it to drive status.
        File record = new File(TransferTest.IT, "jpi/localhost_1766/transfers/" + id + ".properties");
        // Each pair is a monitor state followed by the status that client.status is expected to
        // report for it.
        String[][] map = {{"READY", "PROCESSING"}, {"ENDED", "PROCESSING"}, {"ENDED_NACKED", "ENDED_ERROR"},
            {"COMMITTED", "SUCCESS"}, {"ABORTED", "ERROR"}, {"CANCELED", "ERROR"}, {"HELD", "UNKNOWN"}};
        String text = new String(Files.readAllBytes(record.toPath()));
        for (String[] m : map) {
            // The saved record holds 2=ACKED. Each pass swaps one state into the untouched
            // original text, so states never pile up across passes.
            Files.write(record.toPath(), text.replace("2=ACKED", "2=" + m[0]).getBytes());
            assertEquals(m[0], m[1], client.status(id));
        }
        // a record listed under another name than its own: the monitor cannot give its details
        Files.write(new File(record.getParentFile(), "other.properties").toPath(), text.replace(id, "MOVED").getBytes());
        // MOVED appears only inside the copied record's content, not in its file name, and is
        // expected to give COMM_ERROR.
        assertEquals("COMM_ERROR", client.status("MOVED"));

        // Uploading a local file that does not exist fails with 20005.
        o.setLocalFile("missing.txt");
        try {
            client.upload(o);
            fail();
        } catch (MftUnitedApiException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("20005"));
        }
        // An empty remote directory is rejected with 10003.
        o.setRemoteDir("");
        try {
            client.upload(o);
            fail();
        } catch (MftUnitedApiException e) {
            assertTrue(e.getMessage().contains("Error Code: 10003"));
        }
    }

    @Test
    public void clientOutputIsParsed() {
        // Sample displayjob output; group 2 of RG_STATUS yields the text after the equals sign,
        // here Interrupted.
        String displayjob = "Ident                            = 7\nStatus                           = Interrupted\n"
                + "Error Message                    = \nTotal size                       = 1.00 KB (1024 bytes)\n";
        assertEquals("Interrupted", RegexUtils.getMatchesMsg(RegexUtils.RG_STATUS, displayjob, 2));
        // RG_JOB_ID takes the number after Job submitted:, here 12. A session that ends in Close
        // and Disconnected counts as a successful run.
        assertEquals("12", RegexUtils.getMatchesMsg(RegexUtils.RG_JOB_ID, "put a b\nJob submitted: 12\nClose\n"));
        assertTrue(RegexUtils.matches(RegexUtils.RG_EXEC_SUCCESS, "open s\nConnected\nput a\nClose\nDisconnected\n"));

        // The open, Connected, list and Close lines give no entries, so only two remain. The <DIR>
        // line gives type DIR, and for the sized line only the last token is kept, so a b.txt
        // becomes b.txt.
        List<RemoteFile> files = RegexUtils.getFileList("open s\nConnected\nlist\n2024-01-01 <DIR> sub\n2024-01-01 10 a b.txt\nClose\n");
        assertEquals(2, files.size());
        assertEquals("DIR", files.get(0).getType());
        assertEquals("sub", files.get(0).getName());
        assertEquals("FILE", files.get(1).getType());
        assertEquals("b.txt", files.get(1).getName());
    }

    @Test
    public void scriptExecutorReportsExitCodesAndTimeLimit() throws Exception {
        TransferConfig.load();
        // The time limit comes first and the command after it. A separate argument is passed as
        // one word, so the double space in a  b survives.
        assertTrue(ScriptExecutor.execute(5000, "echo hi").startsWith("hi"));
        assertTrue(ScriptExecutor.execute(5000, "echo", "a  b").startsWith("a  b"));
        try {
            // A non-zero exit, here ls failing with code 2, raises 40003 with that code in
            // brackets.
            ScriptExecutor.execute(5000, "ls /no-such-dir");
            fail();
        } catch (MftUnitedApiException e) {
            assertTrue(e.getMessage().contains("Error Code: 40003 - Process Thread Get Unexpected Code [2]"));
        }
        long start = System.currentTimeMillis();
        try {
            // A 300 limit against a 5 s sleep must raise TimeoutException. The elapsed time
            // staying under 4000 ms shows the process was not waited out.
            ScriptExecutor.execute(300, "sleep 5");
            fail();
        } catch (TimeoutException e) {
            assertTrue(System.currentTimeMillis() - start < 4000);
        }
    }

    @Test
    public void scriptsMadeAtOnceGetFilesOfTheirOwn() throws Exception {
        // Fifty builders on the same folder, run one after another, must each give a distinct path
        // whose file holds only its own command line.
        File dir = new File(TransferTest.IT, "scripts");
        dir.mkdirs();
        Set<String> paths = new HashSet<String>();
        for (int i = 0; i < 50; i++) {
            ScriptBuilder builder = new ScriptBuilder(ScriptType.UPLOAD, dir.getPath() + File.separator);
            builder.addCommandLine("put", "f" + i);
            String path = builder.createFile();
            assertTrue(paths.add(path));
            assertEquals("put f" + i, new String(Files.readAllBytes(new File(path).toPath())).trim());
        }
    }
}
