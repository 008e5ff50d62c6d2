/*
 * Queries the transfer client for the status of a task id and prints the id with the returned
 * status. t010 uses one fixed id string, t020 through t040 pass an empty string, and t050 passes
 * null. None of the tests asserts on the result, so a test fails only when status throws. Each
 * test creates its own client from the factory singleton.
 */
package com.galtavia.mft.api.test.transfer;

import com.galtavia.mft.api.exception.MftUnitedApiException;
import com.galtavia.mft.api.test.AxwaySecureClientTester;
import com.galtavia.mft.api.xfer.TransferClient;
import com.galtavia.mft.api.xfer.factory.TransferClientFactory;

import java.io.PrintStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * <b>传输状态查询接口</b>
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Status extends AxwaySecureClientTester {
	/**
	 * Output target for info; plain System.out.
	 */
	private PrintStream logger = System.out;

	/**
	 * Prints one line; every test reports its id and status through here.
	 */
	public void info(String log) {
		logger.println(log);
	}

	@Test
	public void t010_status() throws MftUnitedApiException {

		// 实例化Factory
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		// 实例化Client
		TransferClient transferClient = transferClientFactory.createTransferClient();

		// Fixed task id literal in hyphenated form; the status printed depends on what the server
		// holds for it at run time.
		String taskId = "3C295E70-3D79-44D8-9A67-F4A7928083AD";
		String status = transferClient.status(taskId);
		info("TaskId = " + taskId + ", Status: " + status);
	}

	@Test
	public void t020_status() throws MftUnitedApiException {

		// 实例化Factory
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		// 实例化Client
		TransferClient transferClient = transferClientFactory.createTransferClient();

		// Empty task id; t030 and t040 repeat this same call unchanged.
		String taskId = "";
		String status = transferClient.status(taskId);
		info("TaskId = " + taskId + ", Status: " + status);
	}

	@Test
	public void t030_status() throws MftUnitedApiException {

		// 实例化Factory
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		// 实例化Client
		TransferClient transferClient = transferClientFactory.createTransferClient();

		String taskId = "";
		String status = transferClient.status(taskId);
		info("TaskId = " + taskId + ", Status: " + status);
	}

	@Test
	public void t040_status() throws MftUnitedApiException {

		// 实例化Factory
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		// 实例化Client
		TransferClient transferClient = transferClientFactory.createTransferClient();

		String taskId = "";
		String status = transferClient.status(taskId);
		info("TaskId = " + taskId + ", Status: " + status);
	}

	@Test
	public void t050_status() throws MftUnitedApiException {

		// 实例化Factory
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		// 实例化Client
		TransferClient transferClient = transferClientFactory.createTransferClient();

		// Null task id is passed to status as is; if the call returns, the concatenation below
		// prints it as the text null.
		String taskId = null;
		String status = transferClient.status(taskId);
		info("TaskId = " + taskId + ", Status: " + status);
	}

}
