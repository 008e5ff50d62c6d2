/*
 * Maps a file size to a part size for splitting the file into pieces. It steps through five bands,
 * and larger files get larger parts, from 512 KiB up to 10 MiB.
 */
package com.galtavia.mft.client.core.util;

public class PartSizeCalculateUtils {
    //512 kb
    private static final long TINY_PART_512KB   = 512 * 1024;
    //2 mb
    private static final long SMALL_PART_2MB   = 2 * 1024 * 1024L;
    //5 mb
    private static final long MIDDLE_PART_5MB  = 5 * 1024 * 1024L;
    //8 mb
    private static final long HUGE_PART_8MB    = 8 * 1024 * 1024L;
    //10 mb
    private static final long MAX_PART_10MB    = 10 * 1024 * 1024L;
    //3 mb
    private static final long TINY_FILE_SIZE_3MB = 3 * 1024 * 1024L;
    //64 mb
    private static final long SMALL_FILE_SIZE_64MB = 64 * 1024 * 1024L;
    //512 mb
    private static final long MIDDLE_FILE_SIZE_512MB = 512 * 1024 * 1024L;
    //1 gb
    private static final long HUGE_FILE_SIZE_1GB  = 1024 * 1024 * 1024L;
    /**
     * Each band bound is inclusive: exactly 3 MiB gets 512 KiB parts, while 3 MiB + 1 byte gets 2
     * MiB parts. A size of zero or a negative size falls in the first band, and anything over 1
     * GiB gets 10 MiB parts.
     */
    public static long getOptimalPartSize(long fileSize) {
        if (fileSize <= TINY_FILE_SIZE_3MB) {
            return TINY_PART_512KB;
        } else if (fileSize <= SMALL_FILE_SIZE_64MB) {
            return SMALL_PART_2MB;
        } else if (fileSize <= MIDDLE_FILE_SIZE_512MB) {
            return MIDDLE_PART_5MB;
        } else if (fileSize <= HUGE_FILE_SIZE_1GB) {
            return HUGE_PART_8MB;
        } else {
            return MAX_PART_10MB;
        }
    }
}
