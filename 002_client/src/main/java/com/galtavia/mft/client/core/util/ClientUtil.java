/*
 * Reports a value as empty when it is null or the empty String; any other object, even one
 * printing as blank, is not empty.
 */
package com.galtavia.mft.client.core.util;

public class ClientUtil {
	public static boolean isEmpty(Object str) {
		return (str == null || "".equals(str));
	}
}
