/*
 * Request body naming a file and its remote directory for deletion.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation.request;

import lombok.Data;

@Data
public class DeleteFileRequest {
    private String dstPath;
    private String fileName;
}
