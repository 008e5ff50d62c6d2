package com.galtavia.mft.client.core.module.communicate.sdk.operation.request;

import java.io.File;

import lombok.Data;

@Data
public class PartUploadRequest {
    private String uploadId;

    private int partIndex;

    /**
     * The part is length bytes of f, starting at offset.
     */
    private File f;

    private long offset;

    private long length;
}
