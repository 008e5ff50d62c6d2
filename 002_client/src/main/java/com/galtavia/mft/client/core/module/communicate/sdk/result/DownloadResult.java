package com.galtavia.mft.client.core.module.communicate.sdk.result;

import lombok.Data;

/**
 * 从服务器下载指定文件的结果.
 *
 */
@Data
public class DownloadResult {

    /**
     * 下载任务ID.
     */
    private String downloadId;

    /**
     * 客户端侧校验和.
     */
    private String cCheckSum;

    /**
     * 服务端侧校验和.
     */
    private String sCheckSum;

}
