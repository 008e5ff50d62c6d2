/*
 * Shell link error whose message is the offending GUID's string form.
 */
package com.galtavia.mft.client.core.util.mslink;

import mslinks.data.GUID;

public class UnsupportedCLSIDException extends ShellLinkException
{
    public UnsupportedCLSIDException(GUID clsid) { super(clsid.toString()); }
}
