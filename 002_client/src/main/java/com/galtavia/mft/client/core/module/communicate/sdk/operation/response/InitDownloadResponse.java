/*
 * Groups downloadId and sCheckSum with a primitive long fileSize, which stays 0 until it is set.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation.response;

import lombok.Data;

@Data
public class InitDownloadResponse {
    private String downloadId;
    private long fileSize;
    private String sCheckSum;
}
