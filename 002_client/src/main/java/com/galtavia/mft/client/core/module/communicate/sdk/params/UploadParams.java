/*
 * Holds the options for uploading one local file to a server directory, defaulting to 102400-byte
 * (100 × 1024) parts and a single worker; Lombok @Data generates its accessors, equals and
 * toString.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.params;

import com.galtavia.mft.client.core.model.entity.Task;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.progress.ProgressListener;

import lombok.Data;

@Data
public class UploadParams extends BaseParams {

    /**
     * 单个分片的大小, 单位为字节.
     */
    private long partSize = 100 * 1024;

    /**
     * 工作线程数量.
     */
    private int workerNum = 1;

    /**
     * 待上传的本地文件路径.
     */
    private String localFilePath;

    /**
     * 是否开启断点续传.
     */
    private boolean enableCheckPoint;

    /**
     * 是否开启校验和.
     */
    private boolean enableCheckSum;

    /**
     * checkPointFile用来记录上传过的数据信息，用来断点续传上传.
     */
    private String checkPointFile;

    /**
     * 用于设置上传进度条.
     */
    private ProgressListener progressListener;

    /**
     * 上传任务.
     */
    private Task task;

    /**
     * Sets only the two paths: checkpoint and checksum stay false, and the listener, task and
     * checkpoint file stay null until set.
     */
    public UploadParams(String serverDirectoryPath, String localFilePath) {
        this.serverDirectoryPath = serverDirectoryPath;
        this.localFilePath = localFilePath;
    }

}
