/*
 * Exercises the transfer client's rename call: each test gets a client from the factory singleton
 * and renames a file in a remote directory. Two cases expect a normal return, three pass a null
 * argument and look for 90001, and two name a missing directory or file and look for 20005. The
 * tests share no fields; they rely only on what already exists on the server, such as directory
 * 0141000002 and the files rename_1.zip and rename_5.zip.
 */
package com.galtavia.mft.api.test.securesclient;

import com.galtavia.mft.api.exception.MftUnitedApiException;
import com.galtavia.mft.api.test.AxwaySecureClientTester;
import com.galtavia.mft.api.xfer.TransferClient;
import com.galtavia.mft.api.xfer.factory.TransferClientFactory;

import org.junit.Assert;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * JUnit runs the tests in ascending name order; the three-digit numbers keep that order the same
 * as the numeric one.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Rename extends AxwaySecureClientTester {
	
	/***
	 * Success
	 * @throws MftUnitedApiException
	 */
	@Test
	public void t010_rename() throws MftUnitedApiException {
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		TransferClient transferClient = transferClientFactory.createTransferClient();
		String remotePath = "0141000002";
		String remoteFileName = "rename_1.zip";
		String targetFileName = "rename_1.zip.rename";
		// There is no try block, so any exception from rename propagates and fails the test;
		// passing means only that the call returned normally.
		transferClient.rename(remotePath, remoteFileName, targetFileName);
	}
	
	/***
	 * UNITED-90001
	 * @throws MftUnitedApiException
	 */
	@Test
	public void t020_rename() throws MftUnitedApiException {
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		TransferClient transferClient = transferClientFactory.createTransferClient();
		String remotePath = null;
		String remoteFileName = "rename_2.zip";
		String targetFileName = "rename_2.zip.rename";
		try {
			transferClient.rename(remotePath, remoteFileName, targetFileName);
			// Assert.fail throws AssertionError, an Error rather than an Exception, so the catch
			// below does not take it and a rename that returns normally fails the test.
			Assert.fail();
		} catch (Exception e) {
			// indexOf > 0 needs the code after the first character: "UNITED-90001" puts it at
			// index 7.
			Assert.assertTrue(e.getMessage().indexOf("90001") > 0);
		}
	}
	
	/***
	 * UNITED-20005
	 * @throws MftUnitedApiException
	 */
	@Test
	public void t030_rename() throws MftUnitedApiException {
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		TransferClient transferClient = transferClientFactory.createTransferClient();
		// A directory name absent on the server is expected to give 20005, the same code t040
		// expects for a missing file.
		String remotePath = "not_exist_dir";
		String remoteFileName = "rename_3.zip";
		String targetFileName = "rename_3.zip.rename";
		try {
			transferClient.rename(remotePath, remoteFileName, targetFileName);
			Assert.fail();
		} catch (Exception e) {
			Assert.assertTrue(e.getMessage().indexOf("20005") > 0);
		}
	}
	
	/***
	 * UNITED-20005
	 * @throws MftUnitedApiException
	 */
	@Test
	public void t040_rename() throws MftUnitedApiException {
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		TransferClient transferClient = transferClientFactory.createTransferClient();
		String remotePath = "0141000002";
		String remoteFileName = "not_exists_file";
		String targetFileName = "rename_4.zip.rename";
		try {
			// Unlike t020 and t030 there is no Assert.fail after this call, so the test also
			// passes when rename returns without throwing; the message is checked only if it
			// throws.
			transferClient.rename(remotePath, remoteFileName, targetFileName);
		} catch (Exception e) {
			Assert.assertTrue(e.getMessage().indexOf("20005") > 0);
		}
	}
	
	/***
	 * Success
	 * @throws MftUnitedApiException
	 */
	@Test
	public void t050_rename() throws MftUnitedApiException {
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		TransferClient transferClient = transferClientFactory.createTransferClient();
		String remotePath = "0141000002";
		String remoteFileName = "rename_5.zip";
		String targetFileName = "rename_5.zip.rename";
		transferClient.rename(remotePath, remoteFileName, targetFileName);
	}
	
	/***
	 * UNITED-90001
	 * @throws MftUnitedApiException
	 */
	@Test
	public void t060_rename() throws MftUnitedApiException {
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		TransferClient transferClient = transferClientFactory.createTransferClient();
		String remotePath = "0141000002";
		String remoteFileName = "rename_6.zip";
		// A null target name is expected to give 90001, the code t020 gets for a null path; as in
		// t040, the test passes if nothing is thrown.
		String targetFileName = null;
		try {
			transferClient.rename(remotePath, remoteFileName, targetFileName);
		} catch (Exception e) {
			Assert.assertTrue(e.getMessage().indexOf("90001") > 0);
		}
	}
	
	/***
	 * UNITED-90001
	 * @throws MftUnitedApiException
	 */
	@Test
	public void t070_rename() throws MftUnitedApiException {
		TransferClientFactory transferClientFactory = TransferClientFactory.getInstance();
		TransferClient transferClient = transferClientFactory.createTransferClient();
		String remotePath = "0141000002";
		// Null source name, with the same expectation and the same lack of Assert.fail as t060.
		String remoteFileName = null;
		String targetFileName = "rename_7.zip.rename";
		try {
			transferClient.rename(remotePath, remoteFileName, targetFileName);
		} catch (Exception e) {
			Assert.assertTrue(e.getMessage().indexOf("90001") > 0);
		}
	}
	
}
