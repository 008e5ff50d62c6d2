/*
 * JUnit 4 tests that build a TransferClient through the factory and request uploads, downloads and
 * a status query, either directly or through a TransferAsynExecutor. Methods run in name order,
 * but JUnit creates a new instance for each method, so a taskId stored by one test is not seen by
 * the next. The direct tests skip their request silently when the factory returns no client. Where
 * an exception is caught, the test passes only when its message contains 20005 after the first
 * character.
 */
package com.galtavia.mft.api.test;

import com.galtavia.mft.api.exception.MftUnitedApiException;
import com.galtavia.mft.api.xfer.TransferAsynExecutor;
import com.galtavia.mft.api.xfer.TransferClient;
import com.galtavia.mft.api.xfer.TransferObject;
import com.galtavia.mft.api.xfer.factory.TransferClientFactory;

import java.io.PrintStream;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AxwayTransferTester {

	private PrintStream logger = System.out;

	/**
	 * Prints one line to standard output through the logger field.
	 */
	public void info(String log) {
		logger.println(log);
	}

	/**
	 * Starting value. The upload and download tests replace it with the id their request returns.
	 */
	private String taskId = "5C681B22-4939-40E9-A386-0AC46F2D0BB9";
	@Rule
	public TestName test = new TestName();

	@Before
	public void beforeTest() {
		System.out.println("=============  Testing Function [" + test.getMethodName() + "] =============");
	}

	@After
	public void afterTest() {
		System.out.println("=============  Testing Function End [" + test.getMethodName() + "] =============");
	}

	// =============================================================================
	// FileTransfer Extend:
	// =============================================================================

	@Test
	public void t010_upload() throws MftUnitedApiException {
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		TransferClient transferClient = transferClientFactory.createTransferClient();
		TransferObject uploadObject = new TransferObject();
		uploadObject.setLocalDir("/home/lrtest");
		uploadObject.setLocalFile("trans_3-18");
		uploadObject.setRemoteDir("0132000080");

		if (transferClient != null) {
			// Stores the returned id in the field, but only for this test instance.
			taskId = transferClient.upload(uploadObject);
			info("TaskId: [" + taskId + "], Upload requested successfully.");
		}
	}

	@Test
	public void t020_asynUpload() throws MftUnitedApiException {
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		TransferClient transferClient = transferClientFactory.createTransferClient();
		TransferObject uploadObject = new TransferObject();
		uploadObject.setLocalDir("/home/lrtest/");
		uploadObject.setLocalFile("trans_3_21");
		uploadObject.setRemoteDir("0132000080");
		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 6000000L);
		// This local taskId shadows the field, so the id returned here is only printed.
		String taskId = taAsynExecutor.getExecutor(transferClient).upload(uploadObject);
		info("TaskId: [" + taskId + "], testTransferAsynUpload  successfully.");
	}

	@Test
	public void t021_asynUpload() throws MftUnitedApiException {
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		TransferClient transferClient = transferClientFactory.createTransferClient();
		TransferObject uploadObject = new TransferObject();
		uploadObject.setLocalDir("/home/lrtest/");
		uploadObject.setLocalFile("trans_3_21");
		// A remote path with a subdirectory is expected to be rejected with code 20005; a
		// successful upload fails the case. indexOf > 0 also requires that the code is not at the
		// very start of the message.
		uploadObject.setRemoteDir("0132000080/123");
		try {
			TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 6000000L);
			taAsynExecutor.getExecutor(transferClient).upload(uploadObject);
			// Assert.fail throws AssertionError, which the catch below does not handle, so a
			// successful upload fails the test.
			Assert.fail();

		} catch (MftUnitedApiException e) {
			Assert.assertTrue(e.getMessage().indexOf("20005") > 0);
		}
	}

	@Test
	public void t022_asynUpload() throws MftUnitedApiException {
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		TransferClient transferClient = transferClientFactory.createTransferClient();
		TransferObject uploadObject = new TransferObject();

		uploadObject.setLocalDir("/home/lrtest/");
		uploadObject.setLocalFile("trans_3_21");
		uploadObject.setRemoteDir("../MFT");
		
		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 6000000L);
		// No assertion follows the call, so a successful upload also passes. Only a thrown
		// exception must carry code 20005, and an exception with a null message ends the test in
		// an error.
		try {
			taAsynExecutor.getExecutor(transferClient).upload(uploadObject);
		} catch (Exception e) {
			Assert.assertTrue(e.getMessage().indexOf("20005") > 0);
		}
	}

	@Test
	public void t030_download() throws MftUnitedApiException {
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		TransferClient transferClient = transferClientFactory.createTransferClient();
		TransferObject downloadObject = new TransferObject();
		downloadObject.setLocalDir("/home/cebmft/sw");
		downloadObject.setLocalFile("SynInstKit_CFT_Linux.tar.gz.rename");
		downloadObject.setRemoteFile("SynInstKit_CFT_Linux.tar.gz");
		downloadObject.setRemoteDir("0132000080");
		// The local and remote file names differ, and download cover is set for this request only.
		downloadObject.setDownloadCover(true);

		if (transferClient != null) {
			taskId = transferClient.download(downloadObject);
			info("TaskId: " + taskId + ", Download requested successfully.");
		}
	}

	@Test
	public void t040_asynDownload() throws MftUnitedApiException {
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		TransferClient transferClient = transferClientFactory.createTransferClient();
		TransferObject downloadObject = new TransferObject();
		downloadObject.setLocalDir("/home/cebmft/sw");
		downloadObject.setLocalFile("SynInstKit_CFT_Linux.tar.gz.rename");
		downloadObject.setRemoteFile("SynInstKit_CFT_Linux.tar.gz");
		downloadObject.setRemoteDir("0132000080");

		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 6000000L);
		// As in t022, a completed download passes, and a failure must carry 20005.
		try {
			taAsynExecutor.getExecutor(transferClient).download(downloadObject);
		} catch (Exception e) {
			Assert.assertTrue(e.getMessage().indexOf("20005") > 0);
		}
	}

	@Test
	public void t050_downloadFileExistsInTmpDir() throws MftUnitedApiException {
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		TransferClient transferClient = transferClientFactory.createTransferClient();
		TransferObject downloadObject = new TransferObject();
		// No local file name is set, only the local directory and the remote file.
		downloadObject.setLocalDir("/home/cebmft/transfer");
		downloadObject.setRemoteFile("205");
		downloadObject.setRemoteDir("0132000080");
		downloadObject.setDownloadCover(true);
		if (transferClient != null) {
			taskId = transferClient.download(downloadObject);
			info("TaskId: " + taskId + ", Download requested successfully.");
		}
	}

	@Test
	public void t060_status() throws MftUnitedApiException {
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		TransferClient transferClient = transferClientFactory.createTransferClient();
		// Queries a fixed task id rather than one from an earlier test, since the field does not
		// carry over between tests.
		taskId = "8DF88C14-62BD-4557-9FA3-D6E65AEF2F72";
		if (transferClient != null) {
			String status = transferClient.status(taskId);
			info("TaskId: " + taskId + ", status: " + status);
		}
	}

}
