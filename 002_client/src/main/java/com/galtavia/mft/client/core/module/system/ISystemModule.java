/*
 * Declares what the client asks its system module for: the install and working directories, the
 * data directory and the key and per-task checkpoint paths under it, and configured counts, client
 * type and version.
 */
package com.galtavia.mft.client.core.module.system;

/**
 * 系统模块
 */
public interface ISystemModule {

    /**
     * 获取客户端工作目录
     */
    String getCurrentClientDir();

    /**
     * 获取客户端安装根目录
     */
    String getRootClientDir();

    /**
     * 获取data目录
     */
    String getDataPath();

    /**
     * 获取密钥路径
     */
    String getPrivateKeyStorePath(int siteId);

    /**
     * 获取断点文件路径(下载)
     */
    String getDownloadCheckpointFilePath(long jobId, int taskSequence);

    /**
     * 获取断点文件路径(上传)
     */
    String getUploadCheckpointFilePath(long jobId, int taskSequence);

    int getSDKWorkerNum();

    int getJobManagerConcurrency();

    String getCurrentClientType();

    String getCurrentClientVersion();

}
