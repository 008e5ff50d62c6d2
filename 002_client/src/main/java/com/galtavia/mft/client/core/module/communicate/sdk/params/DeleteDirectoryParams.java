/*
 * Carries the server directory path and the name of a directory to delete within it, both supplied
 * through the only constructor.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.params;

import lombok.Data;

/**
 * 删除目录入参实体类
 *
 */
@Data
public class DeleteDirectoryParams extends BaseParams {

    /**
     * 需要删除的目录名称
     */
    private String directoryName;

    /**
     * 删除目录入参实体类的构造函数
     * @param serverDirectoryPath 服务器目录地址
     * @param directoryName 目录名称
     */
    public DeleteDirectoryParams(String serverDirectoryPath, String directoryName) {
        // Both values are stored unchecked, so null or empty names pass through to whatever
        // consumes these parameters.
        this.serverDirectoryPath = serverDirectoryPath;
        this.directoryName = directoryName;
    }

}
