/*
 * Names the upload and download stages, each with part start, part, part end and checkpoint-load
 * events.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation.progress;

public enum EventType {
    /**
     * 上传事件状态定义
     */
    UPLOAD_PART_START,
    UPLOAD_PART,
    UPLOAD_PART_END,
    UPLOAD_LOAD_CHECKPOINT,

    /**
     * 下载事件状态定义
     */
    DOWNLOAD_PART_START,
    DOWNLOAD_PART,
    DOWNLOAD_LOAD_CHECKPOINT,
    DOWNLOAD_PART_END
}
