/*
 * Drives the transfer client's batch and asynchronous paths against a remote server. Each test
 * gets a fresh client from the factory singleton. The first two tests send a ten-file list through
 * the client's list-based upload and download. The last two wrap the client in a
 * TransferAsynExecutor and time one single-file upload. Because tests run in name order, t020
 * requests the same names and remote directories that t010 sent, so it relies on t010 having
 * completed on the server.
 */
package com.galtavia.mft.api.test.securesclient;

import com.galtavia.mft.api.exception.MftUnitedApiException;
import com.galtavia.mft.api.test.AxwaySecureClientTester;
import com.galtavia.mft.api.xfer.TransferAsynExecutor;
import com.galtavia.mft.api.xfer.TransferClient;
import com.galtavia.mft.api.xfer.TransferObject;
import com.galtavia.mft.api.xfer.factory.TransferClientFactory;

import java.io.PrintStream;
import java.util.ArrayList;

import org.junit.Assert;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name-ascending order turns the t010..t040 prefixes into the run order, so renaming a method can
 * move it ahead of the upload its download depends on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Asyn extends AxwaySecureClientTester {
    
    /**
     * Every info call writes one line to standard output through this stream.
     */
    private PrintStream logger = System.out;
    
    public void info(String log) {
        this.logger.println(log);
    }
    
    @Test
    public void t010_batch_upload() throws MftUnitedApiException {
        TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
        TransferClient transferClient = transferClientFactory.createTransferClient();
        
        java.util.List<TransferObject> transferObjectList = new ArrayList<TransferObject>();
        // Builds batch_1.zip through batch_10.zip. Even indexes go to the sw subdirectory and odd
        // ones to the parent, so batch_4.zip goes to /0171000002/sw and batch_3.zip to
        // /0171000002.
        for (int i = 1; i <= 10; i++) {
            TransferObject uploadObject = new TransferObject();
            uploadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\batch");
            uploadObject.setLocalFile("batch_" + i + ".zip");
            if(i%2==0) {
                uploadObject.setRemoteDir("/0171000002/sw");
            } else {
                uploadObject.setRemoteDir("/0171000002");
            }
            transferObjectList.add(uploadObject);
        }

        // The list upload returns a task id rather than a transfer result, and here it is only
        // logged.
        String taskId = transferClient.upload(transferObjectList);
        info("testSecureClientAsynUpload TASKID: " + taskId);
    }

    @Test
    public void t020_batch_download() throws MftUnitedApiException {
        TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
        TransferClient transferClient = transferClientFactory.createTransferClient();
        
        java.util.List<TransferObject> transferObjectList = new ArrayList<TransferObject>();
        for (int i = 1; i <= 10; i++) {
            TransferObject downloadObject = new TransferObject();
            downloadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\batch");
            downloadObject.setLocalFile("batch_" + i + ".zip");
            // This mapping must match t010's so that each download asks for the directory its file
            // was uploaded to.
            if(i%2==0) {
                downloadObject.setRemoteDir("/0171000002/sw");
            } else {
                downloadObject.setRemoteDir("/0171000002");
            }
            downloadObject.setRemoteFile("batch_" + i + ".zip");
            downloadObject.setDownloadCover(true);
            transferObjectList.add(downloadObject);
        }

        transferClient.download(transferObjectList);
    }

    @Test
    public void t030_batch_upload() throws MftUnitedApiException {
        TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
        TransferClient transferClient = transferClientFactory.createTransferClient();

        TransferObject uploadObject = new TransferObject();
        uploadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\upload");
        uploadObject.setLocalFile("apache-ofbiz-12.04.02.zip");
        uploadObject.setRemoteDir("0171000002");
        uploadObject.setRemoteFile(null);
        
        // Start is taken before the executor is built, so its construction time counts toward the
        // limit.
        long start = System.currentTimeMillis();
        // 耗时应小于 601 秒
        TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(5, 10);
        try {
            taAsynExecutor.getExecutor(transferClient).upload(uploadObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        long end = System.currentTimeMillis();

        // Integer division truncates, so 600,999 ms gives 600 and passes while 601,000 ms gives
        // 601 and fails. Exceptions from the executor are printed and not rethrown, so this check
        // runs whether or not the call succeeded.
        Assert.assertTrue((end - start) / 1000 < 601);
    }

    @Test
    public void t040_batch_download() throws MftUnitedApiException {
        TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
        TransferClient transferClient = transferClientFactory.createTransferClient();

        TransferObject uploadObject = new TransferObject();
        uploadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\upload");
        uploadObject.setLocalFile("apache-ofbiz-12.04.02.zip");
        uploadObject.setRemoteDir("0171000002");
        uploadObject.setRemoteFile("upload_2.zip");
        
        long start = System.currentTimeMillis();
        // 耗时应小于 181 分钟
        TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 60);
        try {
            taAsynExecutor.getExecutor(transferClient).upload(uploadObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        long end = System.currentTimeMillis();

        // Seconds and then minutes are both truncated: 10,859,999 ms becomes 10,859 s and 180 min
        // and passes, while 10,860,000 ms reaches 181 and fails.
        Assert.assertTrue((end - start) / 1000 / 60 < 181);
    }
}
