/*
 * Carries the server directory path and the name of a directory to create there, both fixed by the
 * single constructor.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.params;

import lombok.Data;

/**
 * Lombok generates accessors for directoryName only, and its equals and hashCode ignore the
 * inherited server path; with the explicit constructor, no no-argument constructor is generated.
 */
@Data
public class CreateDirectoryParams extends BaseParams {

    /**
     * 需要创建的目录名称
     */
    private String directoryName;

    /**
     * 创建目录入参实体类的构造函数
     * @param serverDirectoryPath 服务器目录地址
     * @param directoryName 目录名称
     */
    public CreateDirectoryParams(String serverDirectoryPath, String directoryName) {
        this.serverDirectoryPath = serverDirectoryPath;
        this.directoryName = directoryName;
    }
}
