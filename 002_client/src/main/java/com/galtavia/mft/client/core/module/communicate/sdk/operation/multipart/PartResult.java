/*
 * Holds the outcome of one part of a multipart transfer, with its index, byte offset, length, two
 * checksums, a success flag and any exception; Lombok's @Data adds accessors, equals, hashCode and
 * toString.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation.multipart;

import lombok.Data;

@Data
public class PartResult {
    private int partIndex;
    private long offset;
    private long length;
    private String cPartCheckSum;
    private String sPartCheckSum;
    private boolean success;
    private Exception exception;

    public PartResult() {
    }

    public PartResult(int partIndex, long offset, long length) {
        this.partIndex = partIndex;
        this.offset = offset;
        this.length = length;
    }

    /**
     * Also sets success and sPartCheckSum; cPartCheckSum and exception stay null.
     */
    public PartResult(boolean success, int partIndex, long offset, long length, String sPartCheckSum) {
        this.success = success;
        this.partIndex = partIndex;
        this.offset = offset;
        this.length = length;
        this.sPartCheckSum = sPartCheckSum;
    }
}
