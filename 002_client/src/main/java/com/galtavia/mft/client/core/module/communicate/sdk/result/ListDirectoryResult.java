package com.galtavia.mft.client.core.module.communicate.sdk.result;

import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.ListDirectoryResponse;

import java.util.List;

import lombok.Data;

/**
 * 列取服务器端目录文件的结果.
 *
 */
@Data
public class ListDirectoryResult {

    /**
     * 文件列表.
     */
    private List<ListDirectoryResponse.File> files;

}
