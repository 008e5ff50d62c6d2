/*
 * Hands out a single AxwaySecureClient, created on the first call and kept in a static field, so
 * every later call from any factory instance returns that same client. The method is synchronized
 * on the factory instance.
 */
package com.galtavia.mft.api.xfer.factory.impl;

import com.galtavia.mft.api.exception.MftUnitedApiException;
import com.galtavia.mft.api.log.LoggerManager;
import com.galtavia.mft.api.xfer.TransferClient;
import com.galtavia.mft.api.xfer.factory.TransferClientFactory;
import com.galtavia.mft.api.xfer.impl.AxwaySecureClient;

import java.util.logging.Logger;

/**
 * 描述：
 * AxwaySecureClientFactory创建.
 */
public class AxwaySecureClientFactory extends TransferClientFactory {

    /** 日志 */
    private static Logger logger = LoggerManager.getLogger(AxwaySecureClientFactory.class
            .getName());

    /** Transfer */
    private static AxwaySecureClient sc = null;

    @Override
    public synchronized TransferClient createTransferClient() throws MftUnitedApiException {
        // The client constructor runs init; if it throws, sc stays null and the next call tries to
        // build the client again.
        if (sc == null) {
            logger.fine("Create Singeton AxwaySecureClient.");
            sc = new AxwaySecureClient();
        }
        logger.fine("Return AxwaySecureClient Object.");
        return sc;
    }
}
