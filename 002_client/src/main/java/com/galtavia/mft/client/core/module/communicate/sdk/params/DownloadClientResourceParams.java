package com.galtavia.mft.client.core.module.communicate.sdk.params;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 下载客户端资源参数实体类
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DownloadClientResourceParams {

    /**
     * 客户端类型
     */
    private String clientType;

    /**
     * 客户端版本号
     */
    private String clientVersion;

    /**
     * 资源路径
     */
    private String resourcePath;

    /**
     * 保存路径
     */
    private String dstPath;

    /**
     * 校验码
     */
    private String checkSum;
}
