/*
 * Builds ten transfer requests in a loop and passes them to the transfer client as one list, first
 * for an upload and then for a download of the same file names. The name-ascending order fixed on
 * the class runs t010 before t020. The download test therefore reads from remote directory
 * 0111000002 the files the upload test sent there. Each test makes its own client from the factory
 * singleton.
 */
package com.galtavia.mft.api.test.transfer;

import com.galtavia.mft.api.exception.MftUnitedApiException;
import com.galtavia.mft.api.log.LoggerManager;
import com.galtavia.mft.api.test.AxwaySecureClientTester;
import com.galtavia.mft.api.xfer.TransferClient;
import com.galtavia.mft.api.xfer.TransferObject;
import com.galtavia.mft.api.xfer.factory.TransferClientFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * <b>传输接口 - 批量</b>
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Batch extends AxwaySecureClientTester {

	/**
	 * Logger obtained from LoggerManager under this class name; only the upload test writes to it.
	 */
	private Logger logger = LoggerManager.getLogger(Batch.class.getName());
	
	@Test
	public void t010_batch_upload() throws MftUnitedApiException {

		// 实例化Factory
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		// 实例化Client
		TransferClient transferClient = transferClientFactory.createTransferClient();
		// 批量请求对象
		List<TransferObject> transferObjectList = new ArrayList<TransferObject>();
		// 单请求对象
		for (int i = 0; i < 10; i++) {
			// Upload requests set only the local directory, local file and remote directory, with
			// no remote file name; for i = 3 the local file is netowrk_3.zip.
			TransferObject uploadObject = new TransferObject();
			uploadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\upload");
			uploadObject.setLocalFile("netowrk_" + i + ".zip");
			uploadObject.setRemoteDir("0111000002");
			transferObjectList.add(uploadObject);
		}
		// 批量上传
		String taskId = transferClient.upload(transferObjectList);
		// The list upload returns a single task id string for all ten requests; here it is only
		// logged.
		logger.info("testSecureClientAsynUpload TASKID: " + taskId);
	}

	@Test
	public void t020_batch_download() throws MftUnitedApiException {

		// 实例化Factory
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		// 实例化Client
		TransferClient transferClient = transferClientFactory.createTransferClient();
		// 批量请求对象
		List<TransferObject> transferObjectList = new ArrayList<TransferObject>();
		// 单请求对象
		for (int i = 0; i < 10; i++) {
			// Each download request uses one name for both the local and the remote file, so i = 0
			// fetches netowrk_0.zip into the download directory; cover is true for all ten, and
			// the download call's return value is not kept.
			TransferObject downloadObject = new TransferObject();
			downloadObject.setLocalDir("E:\\MFT-API\\test\\SecureClient\\download");
			downloadObject.setLocalFile("netowrk_" + i + ".zip");
			downloadObject.setRemoteDir("0111000002");
			downloadObject.setRemoteFile("netowrk_" + i + ".zip");
			downloadObject.setDownloadCover(true);
			transferObjectList.add(downloadObject);
		}
		// 批量下载
		transferClient.download(transferObjectList);

	}

}
