package com.galtavia.mft.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.galtavia.mft.client.core.model.entity.Job;
import com.galtavia.mft.client.core.util.Crypto;
import com.galtavia.mft.client.shell.admline.support.site.ChangeKeyPair;
import com.galtavia.mft.client.shell.admline.support.site.ChangePassword;
import com.galtavia.mft.client.shell.admline.support.site.UpdatePrivateKey;

import org.junit.Test;

/** Rules the daemon's jobs rest on. */
public class RulesTest {

    @Test
    public void sitePasswordIsStoredEncryptedAndReadBack() {
        String stored = Crypto.Encrypt("pä ss:word");
        assertNotEquals("pä ss:word", stored);
        assertEquals("pä ss:word", Crypto.Decrypt(stored));
        assertEquals(stored, Crypto.Encrypt("pä ss:word"));
    }

    @Test
    public void siteCommandsCheckTheirArgumentsBeforeCallingTheDaemon() {
        assertEquals("false\nparams count invalid\n", DaemonTest.run(new ChangePassword(), "--sitename=a", "--oldpassword=b"));
        assertEquals("false\ninvalid params --site=a\n",
                DaemonTest.run(new ChangePassword(), "--site=a", "--oldpassword=b", "--newpassword=c"));
        assertEquals("false\ninvalid params --pw=b\n", DaemonTest.run(new ChangeKeyPair(), "--sitename=a", "--pw=b"));
        assertEquals("false\ninvalid params --key=k\n", DaemonTest.run(new UpdatePrivateKey(), "--sitename=a", "--key=k"));
    }

    @Test
    public void jobStatusesDecideWhatMayHappenNext() {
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
}
