/*
 * Checked exception base for shell link errors, with or without a message.
 */
package com.galtavia.mft.client.core.util.mslink;

public class ShellLinkException extends Exception
{
    public ShellLinkException() { super(); }

    public ShellLinkException(String msg) { super(msg); }
}
