/*
 * Queries the state of transfer tasks by id and checks the returned string. Ids 506, 495 and 510
 * are expected to report SUCCESS, ERROR and PROCESSING, an id unknown to the server
 * TASK_NOT_EXISTS, and a null id an exception whose message holds 90001. Each test builds its own
 * client from the factory singleton and prints the id and status before asserting, so the console
 * shows the actual value when an assertion fails. Results depend on the tasks held on the server
 * at run time.
 */
package com.galtavia.mft.api.test.securesclient;

import com.galtavia.mft.api.exception.MftUnitedApiException;
import com.galtavia.mft.api.test.AxwaySecureClientTester;
import com.galtavia.mft.api.xfer.TransferClient;
import com.galtavia.mft.api.xfer.factory.TransferClientFactory;

import java.io.PrintStream;

import org.junit.Assert;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Status extends AxwaySecureClientTester {
	/**
	 * Console output for info; each call prints one line.
	 */
	private PrintStream logger = System.out;
	public void info(String log) {
		logger.println(log);
	}
	
	/***
	 * Success
	 * @throws MftUnitedApiException
	 */
	@Test
	public void t010_status() throws MftUnitedApiException {
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		TransferClient transferClient = transferClientFactory.createTransferClient();
		String taskId = "506";
		String status = transferClient.status(taskId);
		info("TaskId = " + taskId + ", Status: " + status);
		Assert.assertEquals("SUCCESS", status);
	}
	
	/***
	 * Error
	 * @throws MftUnitedApiException
	 */
	@Test
	public void t020_status() throws MftUnitedApiException {
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		TransferClient transferClient = transferClientFactory.createTransferClient();
		String taskId = "495";
		String status = transferClient.status(taskId);
		info("TaskId = " + taskId + ", Status: " + status);
		Assert.assertEquals("ERROR", status);
	}
	
	@Test
	public void t030_status() throws MftUnitedApiException {
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		TransferClient transferClient = transferClientFactory.createTransferClient();
		String taskId = "510";
		String status = transferClient.status(taskId);
		info("TaskId = " + taskId + ", Status: " + status);
		Assert.assertEquals("PROCESSING", status);
	}
	
	@Test
	public void t040_status() throws MftUnitedApiException {
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		TransferClient transferClient = transferClientFactory.createTransferClient();
		// An unknown id is expected to come back as a status value, not as an exception.
		String taskId = "78647979";
		String status = transferClient.status(taskId);
		info("TaskId = " + taskId + ", Status: " + status);
		Assert.assertEquals("TASK_NOT_EXISTS", status);
	}
	
	@Test
	public void t050_status() throws MftUnitedApiException {
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		TransferClient transferClient = transferClientFactory.createTransferClient();
		String taskId = null;
		try {
			transferClient.status(taskId);
			// Reached only if status returns for a null id; its AssertionError is not an
			// Exception, so the catch below lets it through.
			Assert.fail();
		} catch (Exception e) {
			// If the exception has a null message, indexOf throws NullPointerException inside the
			// catch and the test ends in error.
			Assert.assertTrue(e.getMessage().indexOf("90001") > 0);
		}
	}
}
