/*
 * Calls the client's list on a remote path and checks how many RemoteFile entries come back. It
 * expects exactly four for 0121000002 and none for a missing directory or for paths that name a
 * file. A null path must throw an exception carrying 90001.
 */
package com.galtavia.mft.api.test.securesclient;

import com.galtavia.mft.api.common.RemoteFile;
import com.galtavia.mft.api.exception.MftUnitedApiException;
import com.galtavia.mft.api.test.AxwaySecureClientTester;
import com.galtavia.mft.api.xfer.TransferClient;
import com.galtavia.mft.api.xfer.factory.TransferClientFactory;

import java.io.PrintStream;
import java.util.Iterator;

import org.junit.Assert;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class List extends AxwaySecureClientTester {
    
    private PrintStream logger = System.out;
    
    public void info(String log) {
        this.logger.println(log);
    }

    @Test
    public void t010_list() throws MftUnitedApiException {
        TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
        TransferClient transferClient = transferClientFactory.createTransferClient();

        String remotePath = "0121000002";

        java.util.List<RemoteFile> list = transferClient.list(remotePath);

        Iterator<RemoteFile> iterator = list.iterator();
        while (iterator.hasNext()) {
          RemoteFile remoteFile = iterator.next();
          // Prints each entry's name, type and runtime class for inspection, and only the count is
          // asserted.
          System.out.println(remoteFile.getName() + " " + remoteFile.getType() + " " + remoteFile.getClass());
        }

        // The remote directory must hold exactly four entries for this to pass.
        Assert.assertEquals(4, list.size());
    }

    @Test
    public void t020_list() throws MftUnitedApiException {
        TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
        TransferClient transferClient = transferClientFactory.createTransferClient();

        String remotePath = null;

        try {
            transferClient.list(remotePath);
            // Assert.fail throws AssertionError, which is an Error and not an Exception, so the
            // catch below does not swallow it and a normal return from list fails the test.
            Assert.fail();
        } catch (Exception ex) {
            Assert.assertTrue(ex.getMessage().indexOf("90001") > 0);
        }
    }

    @Test
    public void t030_list() throws MftUnitedApiException {
        TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
        TransferClient transferClient = transferClientFactory.createTransferClient();

        String remotePath = "not_exists_dir";

        java.util.List<RemoteFile> list = transferClient.list(remotePath);

        // A missing directory is expected to yield an empty list rather than an exception.
        Assert.assertEquals(0, list.size());
    }

    @Test
    public void t040_list() throws MftUnitedApiException {
        TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
        TransferClient transferClient = transferClientFactory.createTransferClient();

        // The task id is only inserted into the log line, and list receives the file name
        // list_4.zip as its path.
        String taskId = "78647979";
        java.util.List<RemoteFile> list = transferClient.list("list_4.zip");
        info("TaskId = " + taskId + ", Status: " + list);
        Assert.assertEquals(0, list.size());
    }

    @Test
    public void t050_list() throws MftUnitedApiException {
        TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
        TransferClient transferClient = transferClientFactory.createTransferClient();

        String taskId = null;
        // A path joining directory 0111000002 and a file name is expected to return no entries, as
        // is the missing file in t060.
        java.util.List<RemoteFile> list = transferClient.list("0111000002/list_5.zip");
        Assert.assertEquals(0, list.size());
    }

    @Test
    public void t060_list() throws MftUnitedApiException {
        TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
        TransferClient transferClient = transferClientFactory.createTransferClient();

        String taskId = null;
        java.util.List<RemoteFile> list = transferClient.list("0111000002/not_exists_file");
        Assert.assertEquals(0, list.size());
    }
}
