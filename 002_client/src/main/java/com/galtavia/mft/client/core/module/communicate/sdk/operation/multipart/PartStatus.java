/*
 * Records one part's index, byte offset, length, completion flag and sPartCheckSum; since it is
 * Serializable, Java serialization can write it out.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation.multipart;

import java.io.Serializable;

import lombok.Data;

@Data
public class PartStatus implements Serializable {
    private int partIndex;
    private long offset;
    private long length;
    private boolean completed;
    private String sPartCheckSum;

    public PartStatus(int partIndex, long offset, long length, boolean completed, String sPartCheckSum) {
        this.partIndex = partIndex;
        this.offset = offset;
        this.length = length;
        this.completed = completed;
        this.sPartCheckSum = sPartCheckSum;
    }

}
