/*
 * Wraps the single destination path whose listing is requested, with value equality, hashing and a
 * text form built from that one field.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation.request;

public class ListDirectoryRequest {

    /**
     * 目标完整路径
     */
    private String dstPath;

    public String getDstPath() {
        return dstPath;
    }

    public void setDstPath(final String dstPath) {
        this.dstPath = dstPath;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ListDirectoryRequest)) return false;
        final ListDirectoryRequest other = (ListDirectoryRequest) o;
        // Delegating to the other side's canEqual keeps equals symmetric if a subclass narrows it.
        if (!other.canEqual(this)) return false;
        final Object this$dstPath = this.getDstPath();
        final Object other$dstPath = other.getDstPath();
        if (this$dstPath == null ? other$dstPath != null : !this$dstPath.equals(other$dstPath)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ListDirectoryRequest;
    }

    @Override
    public int hashCode() {
        // With a null path the hash is 1*59+43 = 102; otherwise it is 59 plus the path string's
        // own hash.
        final int PRIME = 59;
        int result = 1;
        final Object $dstPath = this.getDstPath();
        result = result * PRIME + ($dstPath == null ? 43 : $dstPath.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "ListDirectoryRequest(dstPath=" + this.getDstPath() + ")";
    }
}
