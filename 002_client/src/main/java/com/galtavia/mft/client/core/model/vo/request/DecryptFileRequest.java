/*
 * Lombok bean carrying the inputs of an unpack call: input file, receiving user, private key path
 * and output folder.
 */
package com.galtavia.mft.client.core.model.vo.request;

import java.io.Serializable;

import lombok.Data;

/**
 * 解包文件：接收方及其私钥，输出目录
 */
@Data
public class DecryptFileRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private String inputFile;

    private String recvUserId;

    private String privateKeyPath;

    private String outputDirPath;
}
