/*
 * Static helpers for a null-or-empty string test and the current time in milliseconds since the
 * epoch.
 */
package com.galtavia.mft.api.util;

/**
 * 通用工具
 *
 */
public class CommonUtils {

    /**
     * 字符串为null或空串
     * @param str
     * @return
     */
    public static boolean isEmpty(String str) {
        // A string of only spaces is not empty here; only null and the zero-length string count.
        return str == null || "".equals(str);
    }

    /**
     * 取当前系统时间戳，单位毫秒
     * @return
     */
    public static long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }
}
