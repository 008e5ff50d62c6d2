/*
 * Gathers the settings for downloading one server file into a local directory. The constructor
 * fixes the source and target, and the other fields are tuned afterwards through Lombok setters:
 * part size, worker count, resume and checksum flags, the checkpoint file, a progress listener and
 * the related task.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.params;

import com.galtavia.mft.client.core.model.entity.Task;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.progress.ProgressListener;
import lombok.Data;

/**
 * 下载文件参数实体类
 *
 */
@Data
public class DownloadParams extends BaseParams {
    /**
     * 需要下载的文件名称
     */
    private String fileName;

    /**
     * 默认分块大小为100K
     */
    private long partSize = 1024 * 100;

    /**
     * 线程池大小
     */
    private int workerNum = 1;

    /**
     * 本地存储的目录地址
     */
    private String localDirectoryPath;

    /**
     * 是否开启断点续传功能
     */
    private boolean enableCheckPoint;

    /**
     * 是否开启校验功能
     */
    private boolean enableCheckSum;

    /**
     * 断点续传记录文件
     */
    private String checkPointFile;

    /**
     * 监听
     */
    private ProgressListener progressListener;

    /**
     * 任务
     */
    private Task task;

    /**
     * 是否需要重命名
     */
    private boolean rename;

    /**
     * 下载文件入参实体类的构造函数
     * @param serverDirectoryPath 服务器目录地址
     * @param fileName 需要下载的文件名称
     * @param localDirectoryPath 本地存储的目录地址
     */
    public DownloadParams(String serverDirectoryPath, String fileName, String localDirectoryPath) {
        // Only these three fields are set here, so partSize stays 102400 bytes (1024 × 100),
        // workerNum 1, the three flags false, and the other references null.
        this.serverDirectoryPath = serverDirectoryPath;
        this.fileName = fileName;
        this.localDirectoryPath = localDirectoryPath;
    }
}
