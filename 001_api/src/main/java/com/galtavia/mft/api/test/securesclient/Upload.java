/*
 * Uploads local files to a remote directory and checks the outcome. Each test fills a
 * TransferObject with local directory, local file, remote directory and remote file, wraps a fresh
 * client with getExecutor, and calls upload. Success cases compare the returned status string with
 * SUCCESS. Failure cases expect an exception whose message holds 10003 when a directory or file
 * field is null, or 20005 when a remote directory, local file or local directory does not exist.
 * The success cases need the named files under the Windows-style local path, and main runs the
 * class through JUnitCore as a plain program.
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
import org.junit.runner.JUnitCore;
import org.junit.runners.MethodSorters;

/**
 * Tests run in ascending name order; t100 and t110 sort after t090 only because every name uses
 * three digits.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Upload extends AxwaySecureClientTester {
	private PrintStream logger = System.out;
	public void info(String log) {
		logger.println(log);
	}
	
	String configPath = "/home/appuser/mft_config.properties";
	
	
	/***
	 * Success
	 * @throws MftUnitedApiException
	 */
	@Test
	public void t010_upload() throws MftUnitedApiException {
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		TransferClient transferClient = transferClientFactory.createTransferClient();
		TransferObject uploadObject = new TransferObject();
		uploadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\upload");
		uploadObject.setLocalFile("upload_1.zip");
		uploadObject.setRemoteDir("0131000002");
		// A null remote file name is still expected to succeed, unlike a null local file, local
		// directory or remote directory in t050 to t070.
		uploadObject.setRemoteFile(null);
		// The status comes from the object getExecutor returns for this client, not from the
		// client directly; every test except t040 passes these same two constructor arguments.
		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600);
		String status = taAsynExecutor.getExecutor(transferClient).upload(uploadObject);
		info("======== Status: " + status);
		Assert.assertEquals("SUCCESS", status);
	}
	
	/***
	 * Success
	 * @throws MftUnitedApiException
	 */
	@Test
	public void t020_upload() throws MftUnitedApiException {
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		TransferClient transferClient = transferClientFactory.createTransferClient();
		TransferObject uploadObject = new TransferObject();
		uploadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\upload");
		uploadObject.setLocalFile("upload_2.zip");
		uploadObject.setRemoteDir("0131000002");
		// Same name locally and remotely, while t030 uploads under a different remote name.
		uploadObject.setRemoteFile("upload_2.zip");
		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600);
		String status = taAsynExecutor.getExecutor(transferClient).upload(uploadObject);
		info("======== Status: " + status);
		Assert.assertEquals("SUCCESS", status);
	}
	
	/***
	 * Success
	 * @throws MftUnitedApiException
	 */
	@Test
	public void t030_upload() throws MftUnitedApiException {
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		TransferClient transferClient = transferClientFactory.createTransferClient();
		TransferObject uploadObject = new TransferObject();
		uploadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\upload");
		uploadObject.setLocalFile("upload_3.zip");
		uploadObject.setRemoteDir("0131000002");
		uploadObject.setRemoteFile("upload_3.zip.rename");
		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600);
		String status = taAsynExecutor.getExecutor(transferClient).upload(uploadObject);
		info("======== Status: " + status);
		Assert.assertEquals("SUCCESS", status);
	}
	
	/***
	 * UNITED-20005
	 * @throws MftUnitedApiException
	 */
	@Test
	public void t040_upload() throws MftUnitedApiException {
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		TransferClient transferClient = transferClientFactory.createTransferClient();
		TransferObject uploadObject = new TransferObject();
		uploadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\upload");
		uploadObject.setLocalFile("upload_4.zip");
		// The nested remote path is expected to be missing on the server and fail with 20005; this
		// test alone passes 1 as the executor's first argument.
		uploadObject.setRemoteDir("0131000002/upload");
		uploadObject.setRemoteFile("upload_4.zip");
		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(1, 600);
		try {
			taAsynExecutor.getExecutor(transferClient).upload(uploadObject);
			// Assert.fail raises an AssertionError, which catch (Exception) does not take, so a
			// successful upload fails the test.
			Assert.fail();
		} catch (Exception e) {
			Assert.assertTrue(e.getMessage().indexOf("20005")>0);
		}
	}
	
	/***
	 * UNITED-10003
	 * @throws MftUnitedApiException
	 */
	@Test
	public void t050_upload() throws MftUnitedApiException {
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		TransferClient transferClient = transferClientFactory.createTransferClient();
		TransferObject uploadObject = new TransferObject();
		// A null local directory is expected to be rejected with 10003, the code also used for a
		// null local file and a null remote directory.
		uploadObject.setLocalDir(null);
		uploadObject.setLocalFile("upload_5.zip");
		uploadObject.setRemoteDir("0131000002");
		uploadObject.setRemoteFile("upload_5.zip.rename");
		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600);
		try {
			taAsynExecutor.getExecutor(transferClient).upload(uploadObject);
			Assert.fail();
		} catch (Exception e) {
			// A null exception message would make indexOf throw NullPointerException inside the
			// catch, ending the test in error instead of failure.
			Assert.assertTrue(e.getMessage().indexOf("10003")>0);
		}
	}
	
	/***
	 * UNITED-10003
	 * @throws MftUnitedApiException
	 */
	@Test
	public void t060_upload() throws MftUnitedApiException {
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		TransferClient transferClient = transferClientFactory.createTransferClient();
		TransferObject uploadObject = new TransferObject();
		uploadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\upload");
		// Null local file name, with the local directory set again, so only this field differs
		// from a valid request.
		uploadObject.setLocalFile(null);
		uploadObject.setRemoteDir("0131000002");
		uploadObject.setRemoteFile("upload_6.zip.rename");
		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600);
		try {
			taAsynExecutor.getExecutor(transferClient).upload(uploadObject);
			Assert.fail();
		} catch (Exception e) {
			Assert.assertTrue(e.getMessage().indexOf("10003")>0);
		}
	}
	
	/***
	 * UNITED-10003
	 * @throws MftUnitedApiException
	 */
	@Test
	public void t070_upload() throws MftUnitedApiException {
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		TransferClient transferClient = transferClientFactory.createTransferClient();
		TransferObject uploadObject = new TransferObject();
		uploadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\upload");
		uploadObject.setLocalFile("upload_7.zip");
		uploadObject.setRemoteDir(null);
		uploadObject.setRemoteFile("upload_7.zip.rename");
		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600);
		try {
			taAsynExecutor.getExecutor(transferClient).upload(uploadObject);
			Assert.fail();
		} catch (MftUnitedApiException e) {
			Assert.assertTrue(e.getMessage().indexOf("10003")>0);
		}
	}
	
	/***
	 * UNITED-20005
	 * @throws MftUnitedApiException
	 */
	@Test
	public void t080_upload() throws MftUnitedApiException {
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		TransferClient transferClient = transferClientFactory.createTransferClient();
		TransferObject uploadObject = new TransferObject();
		uploadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\upload");
		uploadObject.setLocalFile("upload_8.zip");
		// t080 and t090 send the same missing remote directory and differ only in file names.
		uploadObject.setRemoteDir("not_exists_dir");
		uploadObject.setRemoteFile("upload_8.zip.rename");
		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600);
		try {
			taAsynExecutor.getExecutor(transferClient).upload(uploadObject);
			Assert.fail();
		} catch (Exception e) {
			Assert.assertTrue(e.getMessage().indexOf("20005")>0);
		}
	}
	
	/***
	 * UNITED-20005
	 * @throws MftUnitedApiException
	 */
	@Test
	public void t090_upload() throws MftUnitedApiException {
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		TransferClient transferClient = transferClientFactory.createTransferClient();
		TransferObject uploadObject = new TransferObject();
		uploadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\upload");
		uploadObject.setLocalFile("upload_9.zip");
		uploadObject.setRemoteDir("not_exists_dir");
		uploadObject.setRemoteFile("upload_9.zip.rename");
		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600);
		try {
			taAsynExecutor.getExecutor(transferClient).upload(uploadObject);
			Assert.fail();
		} catch (Exception e) {
			Assert.assertTrue(e.getMessage().indexOf("20005")>0);
		}
	}
	
	/***
	 * UNITED-20005
	 * @throws MftUnitedApiException
	 */
	@Test
	public void t100_upload() throws MftUnitedApiException {
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		TransferClient transferClient = transferClientFactory.createTransferClient();
		TransferObject uploadObject = new TransferObject();
		uploadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\upload");
		uploadObject.setLocalFile("not_exists_file");
		uploadObject.setRemoteDir("0131000002");
		uploadObject.setRemoteFile("upload_10.zip.rename");
		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600);
		try {
			// No Assert.fail follows, so the test passes whether upload throws a 20005 error or
			// returns normally.
			taAsynExecutor.getExecutor(transferClient).upload(uploadObject);
		} catch (Exception e) {
			Assert.assertTrue(e.getMessage().indexOf("20005")>0);
		}
	}
	
	/***
	 * UNITED-20005
	 * @throws MftUnitedApiException
	 */
	@Test
	public void t110_upload() throws MftUnitedApiException {
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		TransferClient transferClient = transferClientFactory.createTransferClient();
		TransferObject uploadObject = new TransferObject();
		// A relative local directory name that is expected not to exist; as in t100, the message
		// is checked only if upload throws.
		uploadObject.setLocalDir("not_exists_dir");
		uploadObject.setLocalFile("upload_11.zip");
		uploadObject.setRemoteDir("0131000002");
		uploadObject.setRemoteFile("upload_11.zip.rename");
		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600);
		try {
			taAsynExecutor.getExecutor(transferClient).upload(uploadObject);
		} catch (Exception e) {
			Assert.assertTrue(e.getMessage().indexOf("20005")>0);
		}
	}
	
	/**
	 * JUnitCore.run executes every test of this class in name order; the Result it returns is not
	 * kept and no listener is added, so this method prints no pass or fail summary, only the info
	 * lines the tests write.
	 */
	public static void main(String[] args) {
        JUnitCore junit = new JUnitCore();
        junit.run(Upload.class);
    }
}
