/*
 * Wraps one InputStream; @Data's equals and toString use the stream reference, not the stream's
 * content.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation.response;

import java.io.InputStream;

import lombok.Data;

@Data
public class DownloadClientResponse {
    private InputStream inputStream;
}
