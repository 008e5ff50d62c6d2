/*
 * Groups three string fields into one Lombok @Data bean; each stays null until it is set.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation.request;

import lombok.Data;

@Data
public class DownloadClientRequest {

    /**
     * 客户端类型
     */
    private String clientType;

    /**
     * 客户端版本
     */
    private String clientVersion;

    /**
     * 资源路径
     */
    private String resourcePath;
}
