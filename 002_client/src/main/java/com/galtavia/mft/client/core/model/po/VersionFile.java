/*
 * Describes one client release: type, version, release date and notes, and total size. It also
 * lists its resource files, each held in the nested Resource bean with a path, a checksum and a
 * size.
 */
package com.galtavia.mft.client.core.model.po;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 客户端版本及其资源文件
 */
@Data
public class VersionFile implements Serializable {
    private static final long serialVersionUID = 1L;

    private String clientType;

    private String clientVersion;

    private String releaseDate;

    private String releaseNote;

    private long clientSize;

    private List<Resource> resources;

    /**
     * 资源文件：相对客户端目录的路径及SM3校验和
     */
    @Data
    public static class Resource implements Serializable {
        private static final long serialVersionUID = 1L;

        private String resourcePath;

        private String checkSum;

        private long size;
    }
}
