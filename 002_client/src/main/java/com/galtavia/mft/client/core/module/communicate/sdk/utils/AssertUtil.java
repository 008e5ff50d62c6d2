/*
 * Argument checks that throw IllegalArgumentException with a message built from the parameter
 * name; for example, assertParameterNotNull(null, "uploadId") throws with "uploadId is null".
 */
package com.galtavia.mft.client.core.module.communicate.sdk.utils;

/**
 * 参数校验，不满足时抛出IllegalArgumentException
 */
public class AssertUtil {

    public static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void assertParameterNotNull(Object param, String name) {
        check(param != null, name + " is null");
    }

    public static void assertStringNotNulOrEmpty(String param, String name) {
        check(param != null && !param.isEmpty(), name + " is null or empty");
    }

    /**
     * A path must be given and must not hold a NUL character.
     */
    public static void assertValidPath(String path, String name) {
        assertStringNotNulOrEmpty(path, name);
        // Reached only for a non-null, non-empty path, because the call above throws first.
        check(path.indexOf('\0') < 0, name + " is not a valid path");
    }
}
