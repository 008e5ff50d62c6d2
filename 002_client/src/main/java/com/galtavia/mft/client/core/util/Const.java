/*
 * Declares a class with no members.
 */
package com.galtavia.mft.client.core.util;

public class Const {
}
