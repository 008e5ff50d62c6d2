/*
 * Request body naming, by its id, the upload to complete.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation.request;

import lombok.Data;

@Data
public class CompleteUploadRequest {
    private String uploadId;
}
