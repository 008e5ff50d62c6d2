/*
 * Lombok bean pairing a user id with that user's public key text under a numeric record id.
 */
package com.galtavia.mft.client.core.model.entity;

import java.io.Serializable;

import lombok.Data;

/**
 * 用户公钥
 */
@Data
public class UserPublicKey implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;

    private String userId;

    private String publicKey;
}
