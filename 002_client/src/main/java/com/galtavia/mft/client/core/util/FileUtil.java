/*
 * Reads a whole regular file into a byte array. It rejects missing paths, directories and files
 * above a fixed size cap by throwing a plain Exception with a message.
 */
package com.galtavia.mft.client.core.util;

import java.io.File;
import java.io.FileInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileUtil {
    private static final Logger log = LogManager.getLogger(FileUtil.class);
    /**
     * Cap of 10 * 1024 * 1024 = 10485760 bytes, which also keeps the later cast of the file length
     * to int within range.
     */
    private static final int MAX_FILE_SIZE = 10 * 1024 * 1024;
    public static byte[] readFile(String filePath) throws Exception {
        File file = new File(filePath);
        if (!file.exists() || file.isDirectory()) {
            throw new Exception("file not existed: " + filePath);
        }
        if (file.length() > MAX_FILE_SIZE) {
            throw new Exception("file length is too large");
        }
        // The length is checked above first, so this int cast cannot truncate.
        byte[] buf = new byte[(int) file.length()];
        try(FileInputStream in = new FileInputStream(filePath)){
            // readNBytes returns a new array holding only the bytes it read, so a file that
            // shrinks after the length check yields a shorter array than the one allocated.
            buf = in.readNBytes(buf.length);
        }
        return buf;
    }
}
