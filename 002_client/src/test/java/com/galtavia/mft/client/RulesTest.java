/*
 * Standalone checks of rules the daemon's jobs rest on: site passwords encrypted and read back,
 * site command argument checks, path template expansion with its date functions, which actions
 * each job status allows, mget/mput name matching, and the class check when an upload checkpoint
 * is loaded. Expected dates are built with the date helper from the current clock.
 */
package com.galtavia.mft.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtavia.mft.client.core.model.entity.Job;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.multipart.PartStatus;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.upload.UploadCheckPoint;
import com.galtavia.mft.client.core.module.templateparse.TemplateParser;
import com.galtavia.mft.client.core.module.templateparse.func.DateParseFunction;
import com.galtavia.mft.client.core.util.Crypto;
import com.galtavia.mft.client.core.util.StrMatch;
import com.galtavia.mft.client.shell.admline.support.site.ChangeKeyPair;
import com.galtavia.mft.client.shell.admline.support.site.ChangePassword;
import com.galtavia.mft.client.shell.admline.support.site.UpdatePrivateKey;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;

import org.junit.Test;

/** Rules the daemon's jobs rest on. */
public class RulesTest {

    @Test
    public void sitePasswordIsStoredEncryptedAndReadBack() {
        // The stored form must differ from the password, decrypt back to it, and come out the same
        // on every encryption, even with a non-ASCII letter, a space and a colon in it.
        String stored = Crypto.Encrypt("pä ss:word");
        assertNotEquals("pä ss:word", stored);
        assertEquals("pä ss:word", Crypto.Decrypt(stored));
        assertEquals(stored, Crypto.Encrypt("pä ss:word"));
    }

    @Test
    public void siteCommandsCheckTheirArgumentsBeforeCallingTheDaemon() {
        // ChangePassword needs three options, so two give the count message; an option name a
        // command does not know is echoed after invalid params, and the first output line is false
        // in each case.
        assertEquals("false\nparams count invalid\n", DaemonTest.run(new ChangePassword(), "--sitename=a", "--oldpassword=b"));
        assertEquals("false\ninvalid params --site=a\n",
                DaemonTest.run(new ChangePassword(), "--site=a", "--oldpassword=b", "--newpassword=c"));
        assertEquals("false\ninvalid params --pw=b\n", DaemonTest.run(new ChangeKeyPair(), "--sitename=a", "--pw=b"));
        assertEquals("false\ninvalid params --key=k\n", DaemonTest.run(new UpdatePrivateKey(), "--sitename=a", "--key=k"));
    }

    /**
     * Current time moved by amount units of field, then formatted; date("yyyyMMdd", Calendar.DATE,
     * -1) gives yesterday's date.
     */
    static String date(String pattern, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(field, amount);
        return new SimpleDateFormat(pattern).format(calendar.getTime());
    }

    @Test
    public void pathTemplatesTakeTheDateFunctions() {
        assertEquals("/in/" + date("yyyyMMdd", Calendar.DATE, 0) + "/a-" + date("yyyyMMdd", Calendar.DATE, -1) + "-"
                + date("yyyyMMdd", Calendar.DATE, 1) + ".txt", TemplateParser.parse("/in/$(today)/a-$(prevday)-$(nextday).txt"));
        // In date(format,adjust) the adjustment letter picks the field: +2m adds two months, -3Y
        // takes three years with a space after the comma allowed, and 90M adds ninety minutes.
        assertEquals(date("yyyy-MM", Calendar.MONTH, 2) + "/" + date("yyyy", Calendar.YEAR, -3),
                TemplateParser.parse("$(date(%Y-%m,+2m))/$(date(%Y, -3Y))"));
        assertEquals(date("HH:mm", Calendar.MINUTE, 90), TemplateParser.parse("$(date(%H:%M,90M))"));
        // The function itself takes format,adjust without the $(...) wrapper, keeps the literal
        // letters around %d, and an adjustment of 0 leaves today.
        assertEquals("x" + date("dd", Calendar.DATE, 0) + "x", new DateParseFunction().doParse("x%dx,0"));
        assertEquals("/plain/*.txt", TemplateParser.parse("/plain/*.txt"));
        // Each bad template must throw IllegalArgumentException with exactly this message: unknown
        // plain name, unknown name with arguments, unknown adjustment letter, and two adjustments.
        String[][] bad = {{"$(bogus)", "unknown no params funcName: bogus"}, {"$(when(%Y))", "unknown params funcName: when"},
            {"$(date(%Y,1q))", "unknown adjust field:q"}, {"$(date(%Y,1d,2d))", "invalid format params: %Y,1d,2d"}};
        for (String[] b : bad) {
            try {
                TemplateParser.parse(b[0]);
                fail(b[0]);
            } catch (IllegalArgumentException e) {
                assertEquals(b[1], e.getMessage());
            }
        }
    }

    @Test
    public void jobStatusesDecideWhatMayHappenNext() {
        // Indexes are the numeric status codes, and a new Job reads Unknown. The loop expects
        // pause for codes 1 to 3, cancel for those and Paused, resume for Paused and Aborted only,
        // and a final status from Paused on.
        String[] names = {"Unknown", "ToBegin", "Transferring", "Interrupted", "Paused", "Aborted", "Finished", "Canceled"};
        Job job = new Job();
        assertEquals("Unknown", job.getStatusString());
        for (int status = 1; status < names.length; status++) {
            job.setStatus(status);
            assertEquals(names[status], job.getStatusString());
            boolean running = status >= 1 && status <= 3;
            assertEquals(names[status], running, job.canPause());
            assertEquals(names[status], running || status == 4, job.canCancel());
            assertEquals(names[status], status == 4 || status == 5, job.canResume());
            assertEquals(names[status], status >= 4, job.isFinalStatus());
        }
    }

    @Test
    public void mgetAndMputPatternsMatchWholeNames() {
        // Character sets, a negated set, ranges, ? as exactly one character, and a backslash that
        // makes the next character literal.
        String[][] match = {{"*.[ch]", "a.c"}, {"[ab]c", "bc"}, {"[!a]", "b"}, {"[a-cx-z]", "y"}, {"*?", "a"},
            {"a\\*b", "a*b"}};
        // *?? needs at least two characters, \* matches only a star, and a\b needs a literal b
        // after a.
        String[][] differ = {{"[!a]", "a"}, {"*x", "ab"}, {"*??", "a"}, {"\\*", "\\"}, {"a\\b", "a"}};
        for (String[] m : match) {
            assertTrue(m[0] + " " + m[1], StrMatch.strMatch(m[0], m[1], 0));
        }
        for (String[] d : differ) {
            assertFalse(d[0] + " " + d[1], StrMatch.strMatch(d[0], d[1], 0));
        }
        // With PERIOD a star does not match a leading dot, yet it still matches an empty name.
        assertFalse(StrMatch.strMatch("*", ".a", StrMatch.PERIOD));
        assertTrue(StrMatch.strMatch("*", "", StrMatch.PERIOD));
    }

    @Test
    public void aCheckpointHoldingOtherClassesIsRefused() throws Exception {
        // The same part round-trips to an equal checkpoint when held in an ArrayList, but once
        // persisted in a LinkedList, load throws IOException naming that class.
        File file = new File("target/ucp-test.ucp");
        UploadCheckPoint ucp = UploadCheckPoint.create();
        ucp.setUploadStatus(new ArrayList<>());
        ucp.getUploadStatus().add(new PartStatus(0, 0, 10, true, "x"));
        ucp.persist(file.getPath());
        assertEquals(ucp, UploadCheckPoint.load(file.getPath()));
        ucp.setUploadStatus(new LinkedList<>(ucp.getUploadStatus()));
        ucp.persist(file.getPath());
        try {
            UploadCheckPoint.load(file.getPath());
            fail();
        } catch (IOException e) {
            assertEquals("read unexpected class: java.util.LinkedList (expected " + UploadCheckPoint.class.getName() + ")",
                    e.getMessage());
        }
    }
}
