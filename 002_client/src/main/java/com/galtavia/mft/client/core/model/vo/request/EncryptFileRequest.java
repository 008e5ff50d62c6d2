/*
 * Lombok bean carrying the inputs of a pack call: input file, the sender and its private key path,
 * the receiver and its public key, and flags for encrypting and compressing.
 */
package com.galtavia.mft.client.core.model.vo.request;

import java.io.Serializable;

import lombok.Data;

/**
 * 打包文件：发送方及其私钥，接收方及其公钥，是否加密、压缩
 */
@Data
public class EncryptFileRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private String inputFile;

    private String senderUserId;

    private String privateKeyPath;

    private String recvUserId;

    private String recvPublicKey;

    private boolean bEncrypt;

    private boolean bCompress;
}
