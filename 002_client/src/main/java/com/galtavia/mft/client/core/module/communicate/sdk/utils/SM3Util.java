/*
 * Computes SM3 digests as lowercase hex strings with Bouncy Castle's SM3Digest, either over a
 * whole byte array or over a byte range of a file. The whole-file overload passes offset 0 and the
 * file length to the ranged one.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;

public class SM3Util {

    private static final int OUTPUT_BUFFER_SIZE = 4092;

    public static String sm3(File file) {
        return SM3Util.sm3(file, 0, file.length());
    }

    /**
     * Reads at most length bytes starting at offset, in chunks no larger than the buffer. If the
     * file ends early the loop stops and the digest covers only the bytes read. A short skip or
     * any I/O error is rethrown wrapped in RuntimeException.
     */
    public static String sm3(File file, long offset, long length) {
        if (!file.exists()) {
            throw new RuntimeException(file.getName() + " is not existed");
        }

        try (FileInputStream in = new FileInputStream(file)) {
            long skipBytes = in.skip(offset);

            if (skipBytes != offset) {
                throw new IOException(String.format("skip bytes[%d] not equals offset[%d]",
                        skipBytes, offset));
            }

            SM3Digest sm3 = new SM3Digest();
            byte[] buffer = new byte[OUTPUT_BUFFER_SIZE];
            int l;

            for (; length > 0; length -= l) {
                // Math.min keeps each request within the buffer, so the int cast cannot truncate:
                // length 10000 reads 4092, 4092, then 1816.
                l = in.read(buffer, 0, (int) Math.min(OUTPUT_BUFFER_SIZE, length));

                if (l == -1) {
                    break;
                }
                sm3.update(buffer, 0, l);

            }
            // SM3 yields a 256-bit digest, so 32 bytes, which become 64 hex characters.
            byte[] szHash = new byte[32];
            sm3.doFinal(szHash, 0);

            return new String(Hex.encode(szHash));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String sm3(byte[] data) {
        try {
            SM3Digest sm3 = new SM3Digest();
            sm3.update(data, 0, data.length);

            byte[] szHash = new byte[32];
            sm3.doFinal(szHash, 0);

            return new String(Hex.encode(szHash));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
