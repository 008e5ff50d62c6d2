/*
 * Calls the client's delete with a remote directory and a file name. The first call uses valid
 * values, and the other four each leave out or misname one part and check the error code carried
 * in the exception message. The first test deletes delete_1.zip from 0151000002 and passes only if
 * no exception is thrown.
 */
package com.galtavia.mft.api.test.securesclient;

import com.galtavia.mft.api.exception.MftUnitedApiException;
import com.galtavia.mft.api.test.AxwaySecureClientTester;
import com.galtavia.mft.api.xfer.TransferClient;
import com.galtavia.mft.api.xfer.factory.TransferClientFactory;

import org.junit.Assert;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Delete extends AxwaySecureClientTester {

    @Test
    public void t010_delete() throws MftUnitedApiException {
        TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
        TransferClient transferClient = transferClientFactory.createTransferClient();

        String remotePath = "0151000002";
        String remoteFileName = "delete_1.zip";

        // Any exception here propagates out of the test method and fails it.
        transferClient.delete(remotePath, remoteFileName);
    }

    @Test
    public void t020_delete() throws MftUnitedApiException {
        TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
        TransferClient transferClient = transferClientFactory.createTransferClient();

        String remotePath = null;
        String remoteFileName = "delete_2.zip";

        try {
            transferClient.delete(remotePath, remoteFileName);
        } catch (Exception ex) {
            // indexOf returns 0 for a message that starts with the code, and the test requires a
            // value greater than 0, so the code must appear after the first character. If delete
            // returns normally, the test ends without any assertion.
            Assert.assertTrue(ex.getMessage().indexOf("90001") > 0);
        }
    }

    @Test
    public void t030_delete() throws MftUnitedApiException {
        TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
        TransferClient transferClient = transferClientFactory.createTransferClient();

        String remotePath = "0151000002";
        String remoteFileName = "not_exists_file";

        try {
            transferClient.delete(remotePath, remoteFileName);
        } catch (Exception ex) {
            // A missing file name here and a missing directory in t040 are both expected to report
            // 20005.
            Assert.assertTrue(ex.getMessage().indexOf("20005") > 0);
        }
    }

    @Test
    public void t040_delete() throws MftUnitedApiException {
        TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
        TransferClient transferClient = transferClientFactory.createTransferClient();

        String remotePath = "not_exist_dir";
        String remoteFileName = "delete_4.zip";

        try {
            transferClient.delete(remotePath, remoteFileName);
        } catch (Exception ex) {
            Assert.assertTrue(ex.getMessage().indexOf("20005") > 0);
        }
    }

    @Test
    public void t050_delete() throws MftUnitedApiException {
        TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
        TransferClient transferClient = transferClientFactory.createTransferClient();

        String remotePath = "0151000002";
        String remoteFileName = null;

        try {
            transferClient.delete(remotePath, remoteFileName);
        } catch (Exception ex) {
            // A null file name expects 90001, the same code as the null directory in t020.
            Assert.assertTrue(ex.getMessage().indexOf("90001") > 0);
        }
    }
}
