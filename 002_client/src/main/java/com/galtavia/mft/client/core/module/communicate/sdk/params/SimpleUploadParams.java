/*
 * Describes a one-shot upload of a local file into a server directory, with an optional checksum
 * flag.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.params;

import lombok.Data;

/**
 * 简单上传服务器文件入参实体类
 *
 */
@Data
public class SimpleUploadParams extends BaseParams {

    /**
     * 本地存储的文件地址
     */
    private String localFilePath;

    /**
     * 是否开启校验功能
     */
    private boolean enableCheckSum;

    /**
     * 简单上传服务器文件入参实体类的构造函数
     * @param serverDirectoryPath 服务器目录地址
     * @param localFilePath 本地存储的文件地址
     */
    public SimpleUploadParams(String serverDirectoryPath, String localFilePath) {
        // Only the two paths are set here; enableCheckSum starts false and must be switched on
        // through its Lombok setter.
        this.serverDirectoryPath = serverDirectoryPath;
        this.localFilePath = localFilePath;
    }
}
