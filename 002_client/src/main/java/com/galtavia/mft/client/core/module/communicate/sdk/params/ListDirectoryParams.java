/*
 * Wraps just the server directory whose contents are listed, read back through the inherited
 * getter.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.params;

/**
 * 列出服务器目录内容入参实体类
 *
 */
public class ListDirectoryParams extends BaseParams {

    /**
     * 列出服务器目录内容入参实体类的构造函数
     * @param serverDirectoryPath 服务器目录地址
     */
    public ListDirectoryParams(String serverDirectoryPath) {
        // The class declares no setter of its own, so this value is normally fixed at
        // construction.
        this.serverDirectoryPath = serverDirectoryPath;
    }

}
