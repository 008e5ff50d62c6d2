/*
 * Exercises single-file asynchronous downloads. Every test gets a client from the factory
 * singleton and fills one TransferObject. It then wraps the client with a new TransferAsynExecutor
 * built with the same two arguments and prints the status string the download returns. t010 is the
 * baseline with every field set, and each later test changes one input to null or to a name such
 * as not_exists_dir. No test asserts on the status, so a test fails only if the call throws
 * MftUnitedApiException or another exception, and outcomes must be read from standard output.
 */
package com.galtavia.mft.api.test.transfer;

import com.galtavia.mft.api.exception.MftUnitedApiException;
import com.galtavia.mft.api.test.AxwaySecureClientTester;
import com.galtavia.mft.api.xfer.TransferAsynExecutor;
import com.galtavia.mft.api.xfer.TransferClient;
import com.galtavia.mft.api.xfer.TransferObject;
import com.galtavia.mft.api.xfer.factory.TransferClientFactory;

import java.io.PrintStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * <b>传输接口下载（异步模式）</b>
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Download extends AxwaySecureClientTester {
	/**
	 * All output goes straight to System.out rather than through a logging framework.
	 */
	private PrintStream logger = System.out;

	/**
	 * Prints one line; every test in this class reports its status through here.
	 */
	public void info(String log) {
		logger.println(log);
	}

	/**
	 * Baseline case: every field is set, the local and remote names are both download_1.zip, and
	 * cover is true.
	 */
	@Test
	public void t010_download() throws MftUnitedApiException {

		// 实例化Factory
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		// 实例化Client
		TransferClient transferClient = transferClientFactory.createTransferClient();
		// 单请求对象
		TransferObject downloadObject = new TransferObject();
		downloadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\download");
		downloadObject.setLocalFile("download_1.zip");
		downloadObject.setRemoteDir("0111000002");
		downloadObject.setRemoteFile("download_1.zip");
		downloadObject.setDownloadCover(true);

		// 异步下载
		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600L);
		// getExecutor is given this client and the download runs on the object it returns; the
		// returned status string is the only result the test records.
		String status = taAsynExecutor.getExecutor(transferClient).download(downloadObject);
		info("testSecureClientAsynUpload Status: " + status);
	}

	/**
	 * Same as the baseline except that the local file name is null, leaving download_2.zip as the
	 * remote name only.
	 */
	@Test
	public void t020_download() throws MftUnitedApiException {

		// 实例化Factory
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		// 实例化Client
		TransferClient transferClient = transferClientFactory.createTransferClient();
		// 单请求对象
		TransferObject downloadObject = new TransferObject();
		downloadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\download");
		downloadObject.setLocalFile(null);
		downloadObject.setRemoteDir("0111000002");
		downloadObject.setRemoteFile("download_2.zip");
		downloadObject.setDownloadCover(true);

		// 异步下载
		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600L);
		String status = taAsynExecutor.getExecutor(transferClient).download(downloadObject);
		info("testSecureClientAsynUpload Status: " + status);
	}

	/**
	 * The only change from the baseline is cover set to false, the one test in this class that
	 * does so.
	 */
	@Test
	public void t030_download() throws MftUnitedApiException {

		// 实例化Factory
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		// 实例化Client
		TransferClient transferClient = transferClientFactory.createTransferClient();
		// 单请求对象
		TransferObject downloadObject = new TransferObject();
		downloadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\download");
		downloadObject.setLocalFile("download_3.zip");
		downloadObject.setRemoteDir("0111000002");
		downloadObject.setRemoteFile("download_3.zip");
		downloadObject.setDownloadCover(false);

		// 异步下载
		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600L);
		String status = taAsynExecutor.getExecutor(transferClient).download(downloadObject);
		info("testSecureClientAsynUpload Status: " + status);
	}

	/**
	 * Local directory is null while both file names and the remote directory are set.
	 */
	@Test
	public void t040_download() throws MftUnitedApiException {

		// 实例化Factory
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		// 实例化Client
		TransferClient transferClient = transferClientFactory.createTransferClient();
		// 单请求对象
		TransferObject downloadObject = new TransferObject();
		downloadObject.setLocalDir(null);
		downloadObject.setLocalFile("download_4.zip");
		downloadObject.setRemoteDir("0111000002");
		downloadObject.setRemoteFile("download_4.zip");
		downloadObject.setDownloadCover(true);

		// 异步下载
		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600L);
		String status = taAsynExecutor.getExecutor(transferClient).download(downloadObject);
		info("testSecureClientAsynUpload Status: " + status);
	}

	/**
	 * Local directory is a path ending in not_exists_dir under the test tree; the other fields
	 * match the baseline.
	 */
	@Test
	public void t050_download() throws MftUnitedApiException {

		// 实例化Factory
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		// 实例化Client
		TransferClient transferClient = transferClientFactory.createTransferClient();
		// 单请求对象
		TransferObject downloadObject = new TransferObject();
		downloadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\not_exists_dir");
		downloadObject.setLocalFile("download_5.zip");
		downloadObject.setRemoteDir("0111000002");
		downloadObject.setRemoteFile("download_5.zip");
		downloadObject.setDownloadCover(true);

		// 异步下载
		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600L);
		String status = taAsynExecutor.getExecutor(transferClient).download(downloadObject);
		info("testSecureClientAsynUpload Status: " + status);
	}
	

	/**
	 * Remote directory is null; the remote file name is still given.
	 */
	@Test
	public void t060_download() throws MftUnitedApiException {

		// 实例化Factory
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		// 实例化Client
		TransferClient transferClient = transferClientFactory.createTransferClient();
		// 单请求对象
		TransferObject downloadObject = new TransferObject();
		downloadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\download");
		downloadObject.setLocalFile("download_6.zip");
		downloadObject.setRemoteDir(null);
		downloadObject.setRemoteFile("download_6.zip");
		downloadObject.setDownloadCover(true);

		// 异步下载
		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600L);
		String status = taAsynExecutor.getExecutor(transferClient).download(downloadObject);
		info("testSecureClientAsynUpload Status: " + status);
	}

	/**
	 * Remote directory is not_exists_dir instead of 0111000002; the other fields match the
	 * baseline.
	 */
	@Test
	public void t070_download() throws MftUnitedApiException {

		// 实例化Factory
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		// 实例化Client
		TransferClient transferClient = transferClientFactory.createTransferClient();
		// 单请求对象
		TransferObject downloadObject = new TransferObject();
		downloadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\download");
		downloadObject.setLocalFile("download_7.zip");
		downloadObject.setRemoteDir("not_exists_dir");
		downloadObject.setRemoteFile("download_7.zip");
		downloadObject.setDownloadCover(true);

		// 异步下载
		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600L);
		String status = taAsynExecutor.getExecutor(transferClient).download(downloadObject);
		info("testSecureClientAsynUpload Status: " + status);
	}
	
	/**
	 * Remote file name is null while the remote directory and the local names are set.
	 */
	@Test
	public void t080_download() throws MftUnitedApiException {

		// 实例化Factory
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		// 实例化Client
		TransferClient transferClient = transferClientFactory.createTransferClient();
		// 单请求对象
		TransferObject downloadObject = new TransferObject();
		downloadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\download");
		downloadObject.setLocalFile("download_8.zip");
		downloadObject.setRemoteDir("0111000002");
		downloadObject.setRemoteFile(null);
		downloadObject.setDownloadCover(true);

		// 异步下载
		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600L);
		String status = taAsynExecutor.getExecutor(transferClient).download(downloadObject);
		info("testSecureClientAsynUpload Status: " + status);
	}
	

	/**
	 * Remote file is not_exists_file in the usual remote directory 0111000002.
	 */
	@Test
	public void t090_download() throws MftUnitedApiException {

		// 实例化Factory
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		// 实例化Client
		TransferClient transferClient = transferClientFactory.createTransferClient();
		// 单请求对象
		TransferObject downloadObject = new TransferObject();
		downloadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\download");
		downloadObject.setLocalFile("download_9.zip");
		downloadObject.setRemoteDir("0111000002");
		downloadObject.setRemoteFile("not_exists_file");
		downloadObject.setDownloadCover(true);

		// 异步下载
		TransferAsynExecutor taAsynExecutor = new TransferAsynExecutor(3, 600L);
		String status = taAsynExecutor.getExecutor(transferClient).download(downloadObject);
		info("testSecureClientAsynUpload Status: " + status);
	}
	
}
