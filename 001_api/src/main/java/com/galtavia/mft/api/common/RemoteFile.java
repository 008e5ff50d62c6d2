/*
 * Holds one entry of a remote directory listing as a plain mutable bean. It has a name and a type
 * string, both filled in by callers through the setters.
 */
package com.galtavia.mft.api.common;

/**
 * 远程文件列表项：名称及类型（FILE 或 DIR）
 * 
 */
public class RemoteFile {

    /** 文件或目录名称 **/
    private String name;
    /** 类型：FILE、DIR **/
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
