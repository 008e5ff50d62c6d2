/*
 * Exercises single-file uploads. t010 calls the client's upload directly, and the later tests go
 * through a TransferAsynExecutor wrapping the client. t020 and t030 expect the exact status
 * SUCCESS. From t040 on, each test sets one nonexistent or null input and expects the thrown
 * exception's message to contain code 20005 or 10003. Tests run in name order, and main can run
 * the class through JUnitCore without a build tool.
 */
package com.galtavia.mft.api.test.transfer;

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
 * <b>传输接口上传（异步模式）</b>
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Upload extends AxwaySecureClientTester {

	/**
	 * Target of info; output goes to System.out.
	 */
	private PrintStream logger = System.out;
	public void info(String log) {
		logger.println(log);
	}

	String configPath = "/home/svcuser/mft_config.properties";


	/**
	 * Synchronous path: the client uploads without an executor and with no remote file name set;
	 * the returned string is printed but not checked.
	 */
	@Test
	public void t010_upload() throws MftUnitedApiException {

		// 实例化Factory
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		// 实例化Client
		TransferClient transferClient = transferClientFactory.createTransferClient();
		// 单请求对象
		TransferObject uploadObject = new TransferObject();
		uploadObject.setLocalDir("/home/appuser/sw/upload");
		uploadObject.setLocalFile("upload_1.zip");
		uploadObject.setRemoteDir("0132000080");
		// 单请求api
		String status = transferClient.upload(uploadObject);
		System.out.println(status);
	}

	@Test
	public void t020_upload() throws MftUnitedApiException {
		// 实例化Factory
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		// 实例化Client
		TransferClient transferClient = transferClientFactory.createTransferClient();
		// 单请求对象
		TransferObject uploadObject = new TransferObject();
		uploadObject.setLocalDir("/home/appuser/sw/upload");
		uploadObject.setLocalFile("upload_2.zip");
		uploadObject.setRemoteDir("0131000002");
		uploadObject.setRemoteFile("upload_2.zip");

		// A fresh executor per test, built with the same two arguments as every other async test;
		// the upload runs on what getExecutor returns for this client.
		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600L);
		String status = taAsynExecutor.getExecutor(transferClient).upload(uploadObject);
		info("======== Status: " + status);
		// assertEquals compares the exact string, so any other value, including null or a
		// different letter case, fails the test.
		Assert.assertEquals("SUCCESS", status);
	}

	@Test
	public void t030_upload() throws MftUnitedApiException {
		// 实例化Factory
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		// 实例化Client
		TransferClient transferClient = transferClientFactory.createTransferClient();
		// 单请求对象
		TransferObject uploadObject = new TransferObject();
		uploadObject.setLocalDir("/home/appuser/sw/upload");
		uploadObject.setLocalFile("upload_3.zip");
		uploadObject.setRemoteDir("0131000002");
		// Remote name differs from the local upload_3.zip, and the test still expects SUCCESS.
		uploadObject.setRemoteFile("upload_3.zip.rename");

		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600L);
		String status = taAsynExecutor.getExecutor(transferClient).upload(uploadObject);
		info("======== Status: " + status);
		Assert.assertEquals("SUCCESS", status);
	}

	@Test
	public void t040_upload() throws MftUnitedApiException {

		// 实例化Factory
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		// 实例化Client
		TransferClient transferClient = transferClientFactory.createTransferClient();
		// 单请求对象
		TransferObject uploadObject = new TransferObject();
		uploadObject.setLocalDir("/home/appuser/sw/upload");
		uploadObject.setLocalFile("upload_4.zip");
		// Remote directory carries a subpath, 0131000002/upload; the test expects a failure
		// containing code 20005.
		uploadObject.setRemoteDir("0131000002/upload");
		uploadObject.setRemoteFile("upload_4.zip");

		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600L);
		try {
			taAsynExecutor.getExecutor(transferClient).upload(uploadObject);
			// Assert.fail throws AssertionError, which is an Error rather than an Exception, so
			// the catch below does not swallow it and a returning upload fails the test.
			Assert.fail();
		} catch (Exception e) {
			// 异步模式返回错误码
			Assert.assertTrue(e.getMessage().indexOf("20005") > 0);
		}
	}

	@Test
	public void t050_upload() throws MftUnitedApiException {

		// 实例化Factory
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		// 实例化Client
		TransferClient transferClient = transferClientFactory.createTransferClient();
		// 单请求对象
		TransferObject uploadObject = new TransferObject();
		// Null local directory; the expected code is 10003, the same as for the null local file in
		// t060.
		uploadObject.setLocalDir(null);
		uploadObject.setLocalFile("upload_5.zip");
		uploadObject.setRemoteDir("0131000002");
		uploadObject.setRemoteFile("upload_5.zip.rename");

		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600L);
		try {
			taAsynExecutor.getExecutor(transferClient).upload(uploadObject);
			Assert.fail();
		} catch (Exception e) {
			// 异步模式返回错误码
			Assert.assertTrue(e.getMessage().indexOf("10003") > 0);
		}
	}

	@Test
	public void t060_upload() throws MftUnitedApiException {

		// 实例化Factory
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		// 实例化Client
		TransferClient transferClient = transferClientFactory.createTransferClient();
		// 单请求对象
		TransferObject uploadObject = new TransferObject();
		uploadObject.setLocalDir("/home/appuser/sw/upload");
		// Null local file name with a valid local directory; the expected code is 10003.
		uploadObject.setLocalFile(null);
		uploadObject.setRemoteDir("0131000002");
		uploadObject.setRemoteFile("upload_6.zip.rename");

		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600L);
		try {
			taAsynExecutor.getExecutor(transferClient).upload(uploadObject);
			Assert.fail();
		} catch (Exception e) {
			// 异步模式返回错误码
			Assert.assertTrue(e.getMessage().indexOf("10003") > 0);
		}

	}

	@Test
	public void t070_upload() throws MftUnitedApiException {

		// 实例化Factory
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		// 实例化Client
		TransferClient transferClient = transferClientFactory.createTransferClient();
		// 单请求对象
		TransferObject uploadObject = new TransferObject();
		uploadObject.setLocalDir("/home/appuser/sw/upload");
		uploadObject.setLocalFile("upload_7.zip");
		// Null remote directory. Unlike the other failure tests, only MftUnitedApiException is
		// caught, so an exception of any other type propagates and fails the test.
		uploadObject.setRemoteDir(null);
		uploadObject.setRemoteFile("upload_7.zip.rename");

		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600L);
		try {
			taAsynExecutor.getExecutor(transferClient).upload(uploadObject);
			Assert.fail();
		} catch (MftUnitedApiException e) {
			// The index must be greater than 0, so the code has to appear after the first
			// character: a message that starts with 10003 gives index 0 and fails the assertion,
			// as in every other message check here.
			Assert.assertTrue(e.getMessage().indexOf("10003") > 0);
		}

	}

	@Test
	public void t080_upload() throws MftUnitedApiException {
		// 实例化Factory
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		// 实例化Client
		TransferClient transferClient = transferClientFactory.createTransferClient();
		// 单请求对象
		TransferObject uploadObject = new TransferObject();
		uploadObject.setLocalDir("/home/appuser/sw/upload");
		uploadObject.setLocalFile("upload_8.zip");
		// Remote directory not_exists_dir; the expected code is 20005.
		uploadObject.setRemoteDir("not_exists_dir");
		uploadObject.setRemoteFile("upload_8.zip.rename");

		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600L);
		try {
			taAsynExecutor.getExecutor(transferClient).upload(uploadObject);
			Assert.fail();
		} catch (Exception e) {
			// 异步模式返回错误码
			Assert.assertTrue(e.getMessage().indexOf("20005") > 0);
		}
	}



	@Test
	public void t090_upload() throws MftUnitedApiException {
		// 实例化Factory
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		// 实例化Client
		TransferClient transferClient = transferClientFactory.createTransferClient();
		// 单请求对象
		TransferObject uploadObject = new TransferObject();
		uploadObject.setLocalDir("/home/appuser/sw/upload");
		uploadObject.setLocalFile("upload_9.zip");
		uploadObject.setRemoteDir("not_exists_dir");
		uploadObject.setRemoteFile("upload_9.zip.rename");

		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600L);
		try {
			// Same remote directory as t080 with a different local file; no Assert.fail follows
			// the call, so the code check runs only when upload throws.
			taAsynExecutor.getExecutor(transferClient).upload(uploadObject);
		} catch (Exception e) {
			// 异步模式返回错误码
			Assert.assertTrue(e.getMessage().indexOf("20005") > 0);
		}
	}

	@Test
	public void t100_upload() throws MftUnitedApiException {
		// 实例化Factory
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		// 实例化Client
		TransferClient transferClient = transferClientFactory.createTransferClient();
		// 单请求对象
		TransferObject uploadObject = new TransferObject();
		uploadObject.setLocalDir("/home/appuser/sw/upload");
		// Local file not_exists_file in the usual upload directory; as in t090, the check runs
		// only if upload throws.
		uploadObject.setLocalFile("not_exists_file");
		uploadObject.setRemoteDir("0131000002");
		uploadObject.setRemoteFile("upload_10.zip.rename");

		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600L);
		try {
			taAsynExecutor.getExecutor(transferClient).upload(uploadObject);
		} catch (Exception e) {
			// 异步模式返回错误码
			Assert.assertTrue(e.getMessage().indexOf("20005") > 0);
		}
	}

	@Test
	public void t110_upload() throws MftUnitedApiException {
		// 实例化Factory
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		// 实例化Client
		TransferClient transferClient = transferClientFactory.createTransferClient();
		// 单请求对象
		TransferObject uploadObject = new TransferObject();
		// Local directory is the bare relative name not_exists_dir rather than an absolute path.
		uploadObject.setLocalDir("not_exists_dir");
		uploadObject.setLocalFile("upload_11.zip");
		uploadObject.setRemoteDir("0131000002");
		uploadObject.setRemoteFile("upload_11.zip.rename");

		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600L);
		try {
			taAsynExecutor.getExecutor(transferClient).upload(uploadObject);
		} catch (Exception e) {
			// 异步模式返回错误码
			Assert.assertTrue(e.getMessage().indexOf("20005") > 0);
		}
	}
	
	/**
	 * Runs every test of this class in name order through JUnitCore; the returned Result is not
	 * used, and run adds no console listener, so only the tests' own printed lines appear.
	 */
	public static void main(String[] args){
		new JUnitCore().run(Upload.class);  
	}

}
