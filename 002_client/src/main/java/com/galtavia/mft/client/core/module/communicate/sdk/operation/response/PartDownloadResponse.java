/*
 * Pairs a partSCheckSum string with an InputStream; Lombok @Data generates getters and setters for
 * both fields.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation.response;

import java.io.InputStream;

import lombok.Data;

@Data
public class PartDownloadResponse {
    private String partSCheckSum;
    private InputStream inputStream;

}
