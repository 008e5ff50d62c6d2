/*
 * Contract for types that write themselves out through a ByteWriter.
 */
package com.galtavia.mft.client.core.util.mslink;

import io.ByteWriter;

import java.io.IOException;

public interface Serializable
{
    void serialize(ByteWriter writer) throws IOException;
}
