/*
 * Describes a one-shot download of a named server file into a local directory, optionally with
 * checksum verification.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.params;

import lombok.Data;

/**
 * 简单下载服务器文件入参实体类
 *
 */
@Data
public class SimpleDownloadParams extends BaseParams {

    /**
     * 需要下载的文件名称
     */
    private String fileName;

    /**
     * 本地存储的目录地址
     */
    private String localDirectoryPath;

    /**
     * 是否开启校验功能
     */
    private boolean enableCheckSum;

    /**
     * 简单下载服务器文件入参实体类的构造函数
     * @param serverDirectoryPath 服务器目录地址
     * @param localDirectoryPath 本地存储的目录地址
     * @param fileName 需要下载的文件名称
     */
    public SimpleDownloadParams(String serverDirectoryPath, String localDirectoryPath, String fileName) {
        // The argument order is server path, local directory, then file name, unlike
        // DownloadParams, which takes the file name before the local directory; enableCheckSum
        // stays false unless set.
        this.serverDirectoryPath = serverDirectoryPath;
        this.localDirectoryPath = localDirectoryPath;
        this.fileName = fileName;
    }
}
