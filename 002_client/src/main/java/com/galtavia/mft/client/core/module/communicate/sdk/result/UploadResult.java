/*
 * Holds an upload's ID with the client-side and server-side checksums, with Lombok-generated
 * accessors.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.result;

import lombok.Data;

@Data
public class UploadResult {
    private String uploadId;

    /**
     * 客户端侧校验和.
     */
    private String cCheckSum;

    /**
     * 服务端侧校验和.
     */
    private String sCheckSum;
}
