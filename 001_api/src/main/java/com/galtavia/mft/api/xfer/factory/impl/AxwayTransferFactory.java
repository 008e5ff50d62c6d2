/*
 * Returns one shared AxwayTransfer, built on the first call and held in a static field for every
 * later call from any factory instance.
 */
package com.galtavia.mft.api.xfer.factory.impl;

import com.galtavia.mft.api.exception.MftUnitedApiException;
import com.galtavia.mft.api.log.LoggerManager;
import com.galtavia.mft.api.xfer.TransferClient;
import com.galtavia.mft.api.xfer.factory.TransferClientFactory;
import com.galtavia.mft.api.xfer.impl.AxwayTransfer;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * 描述： AxwayTransfer创建.
 */
public class AxwayTransferFactory extends TransferClientFactory {

	/** 日志 */
	private static Logger logger = LoggerManager.getLogger(AxwayTransferFactory.class.getName());

	/** Transfer */
	private static AxwayTransfer transfer = null;

	@Override
	public synchronized TransferClient createTransferClient() throws MftUnitedApiException {
		// If the constructor throws, transfer stays null and the next call retries; creation is
		// logged at INFO level.
		if (transfer == null) {
			logger.log(Level.INFO, "Create Singeton AxwayTransfer.");
			transfer = new AxwayTransfer();
		}
		return transfer;
	}
}
