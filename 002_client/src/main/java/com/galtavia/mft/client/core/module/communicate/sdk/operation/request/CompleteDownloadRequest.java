/*
 * Lombok bean whose downloadId and cCheckSum strings stay null until set.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation.request;

import lombok.Data;

/**
 * 完成下载请求相关参数
 */
@Data
public class CompleteDownloadRequest {
    private String downloadId;

    private String cCheckSum;
}
