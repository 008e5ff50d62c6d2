/*
 * STAND-IN: part of a small working replacement of the maker's library com.galtavia.mft.filebox,
 * written from its callers; see FilePackager.
 */
package com.galtavia.mft.filebox.config;

/**
 * Who packs or unpacks a box: the user, whether the key is on a hardware device (not supported by
 * this replacement), the user's key file, and whether boxes are signed when packed and their
 * signature checked when unpacked.
 */
public class Config {

    private final String userId;

    private final boolean useDevice;

    private final String privateKeyPath;

    private final boolean sign;

    public Config(String userId, boolean useDevice, String privateKeyPath, boolean sign) {
        if (useDevice) {
            throw new UnsupportedOperationException("no key device here: use a key file");
        }
        this.userId = userId;
        this.useDevice = useDevice;
        this.privateKeyPath = privateKeyPath;
        this.sign = sign;
    }

    public String getUserId() {
        return userId;
    }

    public String getPrivateKeyPath() {
        return privateKeyPath;
    }

    public boolean isSign() {
        return sign;
    }
}
