/*
 * Shell link error naming an item ID type value in hexadecimal, so 31 is shown as "1f".
 */
package com.galtavia.mft.client.core.util.mslink;

public class UnsupportedItemIDException extends ShellLinkException
{
    public UnsupportedItemIDException(int typeFlags)
    {
        super(String.format("unsupported ItemID type %02x", typeFlags));
    }
}
