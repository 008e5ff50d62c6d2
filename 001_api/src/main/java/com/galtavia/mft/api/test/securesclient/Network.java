/*
 * Each test calls one client operation (upload, download, status, rename or delete) on remote
 * directory 0161000002 and checks the error code in the exception message. The first three expect
 * 30002, and rename and delete expect 20005. Upload and status also fail the test if the call
 * returns normally, while the other three only assert when an exception is thrown.
 */
package com.galtavia.mft.api.test.securesclient;

import com.galtavia.mft.api.exception.MftUnitedApiException;
import com.galtavia.mft.api.test.AxwaySecureClientTester;
import com.galtavia.mft.api.xfer.TransferClient;
import com.galtavia.mft.api.xfer.TransferObject;
import com.galtavia.mft.api.xfer.factory.TransferClientFactory;

import java.io.PrintStream;

import org.junit.Assert;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * 网络错误或 IO 错误
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Network extends AxwaySecureClientTester {
    
    private PrintStream logger = System.out;
    
    public void info(String log) {
        this.logger.println(log);
    }

    @Test
    public void t010_upload() throws MftUnitedApiException {
        TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
        TransferClient transferClient = transferClientFactory.createTransferClient();

        TransferObject uploadObject = new TransferObject();
        uploadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\network");
        uploadObject.setLocalFile("network_1.zip");
        uploadObject.setRemoteDir("0161000002");
        uploadObject.setRemoteFile(null);

        try {
            transferClient.upload(uploadObject);
            // Assert.fail raises AssertionError, which catch (Exception) does not catch, so this
            // line fails the test when upload returns without error.
            Assert.fail();
        } catch (Exception ex) {
            // indexOf must be greater than 0, so the code has to appear after the message's first
            // character.
            Assert.assertTrue(ex.getMessage().indexOf("30002") > 0);
        }
    }

    @Test
    public void t020_download() throws MftUnitedApiException {
        TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
        TransferClient transferClient = transferClientFactory.createTransferClient();

        TransferObject downloadObject = new TransferObject();
        downloadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\network");
        downloadObject.setLocalFile("network_2.zip");
        downloadObject.setRemoteDir("0161000002");
        downloadObject.setRemoteFile("network_2.zip");
        downloadObject.setDownloadCover(true);

        try {
            // There is no fail call after the download, so a completed download passes the test.
            transferClient.download(downloadObject);
        } catch (Exception ex) {
            Assert.assertTrue(ex.getMessage().indexOf("30002") > 0);
        }
    }

    @Test
    public void t030_status() throws MftUnitedApiException {
        TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
        TransferClient transferClient = transferClientFactory.createTransferClient();

        // Status is queried with a fixed task id and must throw with 30002 for the test to pass.
        String taskId = "123456";

        try {
            transferClient.status(taskId);
            Assert.fail();
        } catch (Exception ex) {
            Assert.assertTrue(ex.getMessage().indexOf("30002") > 0);
        }
    }

    @Test
    public void t040_rename() throws MftUnitedApiException {
        TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
        TransferClient transferClient = transferClientFactory.createTransferClient();

        String remotePath = "0161000002";
        String remoteFileName = "network_4.zip";
        // The target name is the source name with the .rename suffix appended.
        String targetFileName = "network_4.zip.rename";

        try {
            transferClient.rename(remotePath, remoteFileName, targetFileName);
        } catch (Exception ex) {
            Assert.assertTrue(ex.getMessage().indexOf("20005") > 0);
        }
    }

    @Test
    public void t050_delete() throws MftUnitedApiException {
        TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
        TransferClient transferClient = transferClientFactory.createTransferClient();

        String remotePath = "0161000002";
        String remoteFileName = "network_5.zip";

        try {
            // As in t040, a normal return skips the assertion, and only a thrown exception is
            // checked for 20005.
            transferClient.delete(remotePath, remoteFileName);
        } catch (Exception ex) {
            Assert.assertTrue(ex.getMessage().indexOf("20005") > 0);
        }
    }
}
