/*
 * STAND-IN: part of a small working replacement of the maker's library com.galtavia.mft.filebox,
 * written from its callers; see FilePackager.
 */
package com.galtavia.mft.filebox.entity;

import java.util.Properties;

/**
 * The header of a .esf box.
 */
public class EsfFileInfo {

    private final Properties header;

    public EsfFileInfo(Properties header) {
        this.header = header;
    }

    public String getSenderUserId() {
        return header.getProperty("senderUserId");
    }

    public String getRecvUserId() {
        return header.getProperty("recvUserId", "");
    }

    public String getFileName() {
        return header.getProperty("fileName");
    }

    public boolean isEncryption() {
        return Boolean.parseBoolean(header.getProperty("encryption"));
    }

    public boolean isCompress() {
        return Boolean.parseBoolean(header.getProperty("compress"));
    }

    /** Upper-case hex signature, or empty when the box is not signed. */
    public String getSignature() {
        return header.getProperty("signature", "");
    }

    /** Hex of the SM4 key wrapped for the receiver. */
    public String getKeyByPK() {
        return header.getProperty("keyByPK", "");
    }

    public String getIv() {
        return header.getProperty("iv", "");
    }
}
