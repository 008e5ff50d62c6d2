/*
 * Combines downloadId, sCheckSum and an InputStream in one object; @Data supplies accessors,
 * equals, hashCode and toString.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation.response;

import java.io.InputStream;

import lombok.Data;

@Data
public class SimpleDownloadResponse {
    private String downloadId;
    private String sCheckSum;
    private InputStream inputStream;
}
