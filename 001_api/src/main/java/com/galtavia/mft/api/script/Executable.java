/*
 * Single-call action returning a String result; may throw any Exception.
 */
package com.galtavia.mft.api.script;

public interface Executable {
	String execute() throws Exception;
}
