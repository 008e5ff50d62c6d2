/*
 * Input to a file deletion: the remote directory path, stored in the field inherited from
 * BaseParams, and the name of the file.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.params;

import lombok.Data;

/**
 * 删除文件入参实体类
 *
 */
@Data
public class DeleteFileParams extends BaseParams {

    /**
     * 需要删除的文件名称
     */
    private String fileName;

    public DeleteFileParams(String serverDirectoryPath, String fileName) {
        this.serverDirectoryPath = serverDirectoryPath;
        this.fileName = fileName;
    }
}
