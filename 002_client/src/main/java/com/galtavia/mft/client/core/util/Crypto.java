/*
 * The key is the first 16 bytes of the SM3 digest of a seed string, computed once when the class
 * loads. process runs the padded SM4 cipher in either direction, and the two public methods add
 * the UTF-8 and Base64 conversions and turn any failure into an unchecked exception.
 */
package com.galtavia.mft.client.core.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Reversible encryption of the site password kept in the local store: SM4 with a key built into
 * the client, so the daemon and the admin command read the same values. Base64 text.
 */
public class Crypto {

    private static final byte[] KEY = key("mft-client-site-password");

    /**
     * SM3 yields 32 bytes and SM4 takes a 128-bit key, so only the first 16 bytes are kept.
     */
    private static byte[] key(String seed) {
        SM3Digest digest = new SM3Digest();
        byte[] in = seed.getBytes(StandardCharsets.UTF_8);
        digest.update(in, 0, in.length);
        byte[] out = new byte[32];
        digest.doFinal(out, 0);
        byte[] key = new byte[16];
        System.arraycopy(out, 0, key, 0, 16);
        return key;
    }

    private static byte[] process(boolean encrypt, byte[] in) throws Exception {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine());
        cipher.init(encrypt, new KeyParameter(KEY));
        // getOutputSize is an upper bound. When decrypting, the padding is stripped, so len ends
        // smaller and the copy below trims the buffer. Example: 5 plaintext bytes encrypt to one
        // 16-byte block, which is 24 Base64 characters; 16 bytes get a full padding block and
        // become 32.
        byte[] out = new byte[cipher.getOutputSize(in.length)];
        int len = cipher.processBytes(in, 0, in.length, out, 0);
        len += cipher.doFinal(out, len);
        byte[] res = new byte[len];
        System.arraycopy(out, 0, res, 0, len);
        return res;
    }

    public static String Encrypt(String plain) {
        try {
            return Base64.getEncoder().encodeToString(process(true, plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    public static String Decrypt(String cipherText) {
        try {
            return new String(process(false, Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("decrypt failed", e);
        }
    }
}
