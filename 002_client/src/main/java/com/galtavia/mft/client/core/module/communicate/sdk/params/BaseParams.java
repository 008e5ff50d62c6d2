/*
 * Holds the server directory path shared by the directory and transfer parameter classes, whose
 * constructors assign the protected field directly instead of calling the setter.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.params;

/**
 * 参数父类
 *
 */
public class BaseParams {
    /**
     * 服务器目录地址
     */
    protected String serverDirectoryPath;

    /**
     * 获取服务器目录路径
     * @return 服务器目录路径
     */
    public String getServerDirectoryPath() {
        return serverDirectoryPath;
    }

    /**
     * 设置服务器目录路径
     * @param serverDirectoryPath 服务器目录路径
     */
    public void setServerDirectoryPath(String serverDirectoryPath) {
        // The path is stored exactly as given, with no check for null or empty values.
        this.serverDirectoryPath = serverDirectoryPath;
    }
}
