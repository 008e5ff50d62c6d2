/*
 * Lombok bean of download settings; unset strings stay null, partSize stays 0 and both boolean
 * flags stay false.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation.request;

import lombok.Data;

/**
 * 初始化下载相关参数
 */
@Data
public class InitDownloadRequest {

    private String srcPath;

    private String dstPath;

    private String dstTempPath;

    private String fileName;

    private long partSize;

    private boolean enableCheckSum;

    private boolean enableCheckPoint;

}
