/*
 * Lombok bean holding one site's settings: connection endpoint and login, key file path, retry
 * count and timeouts, and flags for checksums, renaming on a name clash and boxing before upload.
 * Lombok generates accessors, equals, hashCode and toString over every field.
 */
package com.galtavia.mft.client.core.model.entity;

import java.io.Serializable;

import lombok.Data;

/**
 * 站点：MFT平台的连接、登录用户及传输选项
 */
@Data
public class Site implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;

    private String siteName;

    /**
     * 环境类型，对应Env.envType
     */
    private String envType;

    /**
     * http 或 https
     */
    private String protocol;

    private String host;

    private int port;

    private String username;

    /**
     * 加密保存的密码（Crypto）
     */
    private String password;

    /**
     * 私钥文件路径
     */
    private String privateKeyPath;

    private int retryCount;

    private int connectTimeout;

    private int socketTimeout;

    /**
     * 传输时计算并比对校验和
     */
    private boolean enableCheckSum;

    /**
     * 下载目标已存在时改名保存
     */
    private boolean renameSameFile;

    /**
     * 上传前打包为.esf文件盒
     */
    private boolean enableAutoBox;
}
