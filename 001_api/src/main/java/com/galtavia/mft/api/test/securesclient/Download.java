/*
 * Exercises single-file download through a TransferAsynExecutor wrapped around a fresh client,
 * changing one field at a time. t010 and t020 expect the download to finish and log the returned
 * status string. The remaining tests each set one TransferObject field to null or to a missing
 * path, or turn cover off, and check the error code in the MftUnitedApiException message. All nine
 * build the executor with the same arguments, 3 and 600, and use the same local download directory
 * except where a test changes it.
 */
package com.galtavia.mft.api.test.securesclient;

import com.galtavia.mft.api.exception.MftUnitedApiException;
import com.galtavia.mft.api.test.AxwaySecureClientTester;
import com.galtavia.mft.api.xfer.TransferAsynExecutor;
import com.galtavia.mft.api.xfer.TransferClient;
import com.galtavia.mft.api.xfer.TransferObject;
import com.galtavia.mft.api.xfer.factory.TransferClientFactory;

import java.io.PrintStream;

import org.junit.Assert;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name-ascending order runs t010 through t090 in sequence, but each test builds its own client and
 * executor and shares no fields with the others.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Download extends AxwaySecureClientTester {
    
    private PrintStream logger = System.out;
    
    public void info(String log) {
        this.logger.println(log);
    }

    @Test
    public void t010_download() throws MftUnitedApiException {
        TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
        TransferClient transferClient = transferClientFactory.createTransferClient();

        TransferObject downloadObject = new TransferObject();
        // This local directory and remote directory 0111000002 are the baseline that later tests
        // copy before changing one field.
        downloadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\download");
        downloadObject.setLocalFile("download_1.zip");
        downloadObject.setRemoteDir("0111000002");
        downloadObject.setRemoteFile("download_1.zip");
        // Cover is true in every test except t030, so t030 is the only test that varies it.
        downloadObject.setDownloadCover(true);

        TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600);
        // The executor returns a status string that is only printed, so the test passes whenever
        // no exception escapes.
        String status = taAsynExecutor.getExecutor(transferClient).download(downloadObject);
        info("testSecureClientAsynUpload Status: " + status);
    }

    @Test
    public void t020_download() throws MftUnitedApiException {
        TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
        TransferClient transferClient = transferClientFactory.createTransferClient();

        TransferObject downloadObject = new TransferObject();
        downloadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\download");
        // With the local file name left null the test still expects success, because nothing here
        // catches an exception.
        downloadObject.setLocalFile(null);
        downloadObject.setRemoteDir("0111000002");
        downloadObject.setRemoteFile("download_2.zip");
        downloadObject.setDownloadCover(true);

        TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600);
        String status = taAsynExecutor.getExecutor(transferClient).download(downloadObject);
        info("testSecureClientAsynUpload Status: " + status);
    }

    @Test
    public void t030_download() throws MftUnitedApiException {
        TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
        TransferClient transferClient = transferClientFactory.createTransferClient();

        TransferObject downloadObject = new TransferObject();
        downloadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\download");
        downloadObject.setLocalFile("download_3.zip");
        downloadObject.setRemoteDir("0111000002");
        downloadObject.setRemoteFile("download_3.zip");
        // Turning cover off for download_3.zip is expected to fail with 20005, the same code the
        // later tests use for missing remote paths.
        downloadObject.setDownloadCover(false);

        TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600);
        try {
            taAsynExecutor.getExecutor(transferClient).download(downloadObject);
        } catch (MftUnitedApiException ex) {
            // Only MftUnitedApiException is caught, so any other exception type escapes and fails
            // the test, and a normal return skips the assertion. indexOf must exceed 0, so a
            // message that starts with the code would fail.
            Assert.assertTrue(ex.getMessage().indexOf("20005") > 0);
        }
    }

    @Test
    public void t040_download() throws MftUnitedApiException {
        TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
        TransferClient transferClient = transferClientFactory.createTransferClient();

        TransferObject downloadObject = new TransferObject();
        // A null local directory expects 20005, not the 10003 used for null remote fields.
        downloadObject.setLocalDir(null);
        downloadObject.setLocalFile("download_4.zip");
        downloadObject.setRemoteDir("0111000002");
        downloadObject.setRemoteFile("download_4.zip");
        downloadObject.setDownloadCover(true);

        TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600);
        try {
            taAsynExecutor.getExecutor(transferClient).download(downloadObject);
        } catch (MftUnitedApiException ex) {
            Assert.assertTrue(ex.getMessage().indexOf("20005") > 0);
        }
    }

    @Test
    public void t050_download() throws MftUnitedApiException {
        TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
        TransferClient transferClient = transferClientFactory.createTransferClient();

        TransferObject downloadObject = new TransferObject();
        // A local directory that does not exist expects 30002, unlike the 20005 for the null local
        // directory in t040.
        downloadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\not_exists_dir");
        downloadObject.setLocalFile("download_5.zip");
        downloadObject.setRemoteDir("0111000002");
        downloadObject.setRemoteFile("download_5.zip");
        downloadObject.setDownloadCover(true);

        TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600);
        try {
            taAsynExecutor.getExecutor(transferClient).download(downloadObject);
        } catch (MftUnitedApiException ex) {
            Assert.assertTrue(ex.getMessage().indexOf("30002") > 0);
        }
    }

    @Test
    public void t060_download() throws MftUnitedApiException {
        TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
        TransferClient transferClient = transferClientFactory.createTransferClient();

        TransferObject downloadObject = new TransferObject();
        downloadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\download");
        downloadObject.setLocalFile("download_6.zip");
        // A null remote directory expects 10003, and t080 expects the same code for a null remote
        // file.
        downloadObject.setRemoteDir(null);
        downloadObject.setRemoteFile("download_6.zip");
        downloadObject.setDownloadCover(true);

        TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600);
        try {
            taAsynExecutor.getExecutor(transferClient).download(downloadObject);
        } catch (MftUnitedApiException ex) {
            Assert.assertTrue(ex.getMessage().indexOf("10003") > 0);
        }
    }

    @Test
    public void t070_download() throws MftUnitedApiException {
        TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
        TransferClient transferClient = transferClientFactory.createTransferClient();

        TransferObject downloadObject = new TransferObject();
        downloadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\download");
        downloadObject.setLocalFile("download_7.zip");
        // A remote directory that does not exist expects 20005, like the missing remote file in
        // t090.
        downloadObject.setRemoteDir("not_exists_dir");
        downloadObject.setRemoteFile("download_7.zip");
        downloadObject.setDownloadCover(true);

        TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600);
        try {
            taAsynExecutor.getExecutor(transferClient).download(downloadObject);
        } catch (MftUnitedApiException ex) {
            Assert.assertTrue(ex.getMessage().indexOf("20005") > 0);
        }
    }

    @Test
    public void t080_download() throws MftUnitedApiException {
        TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
        TransferClient transferClient = transferClientFactory.createTransferClient();

        TransferObject downloadObject = new TransferObject();
        downloadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\download");
        downloadObject.setLocalFile("download_8.zip");
        downloadObject.setRemoteDir("0111000002");
        downloadObject.setRemoteFile(null);
        downloadObject.setDownloadCover(true);

        TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600);
        try {
            taAsynExecutor.getExecutor(transferClient).download(downloadObject);
        } catch (MftUnitedApiException ex) {
            Assert.assertTrue(ex.getMessage().indexOf("10003") > 0);
        }
    }

    @Test
    public void t090_download() throws MftUnitedApiException {
        TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
        TransferClient transferClient = transferClientFactory.createTransferClient();

        TransferObject downloadObject = new TransferObject();
        downloadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\download");
        downloadObject.setLocalFile("download_9.zip");
        downloadObject.setRemoteDir("0111000002");
        downloadObject.setRemoteFile("not_exists_file");
        downloadObject.setDownloadCover(true);

        TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600);
        try {
            taAsynExecutor.getExecutor(transferClient).download(downloadObject);
        } catch (MftUnitedApiException ex) {
            Assert.assertTrue(ex.getMessage().indexOf("20005") > 0);
        }
    }
}
