/*
 * Identifies one part of a download by a download id and a part index, and compares, hashes and
 * prints by exactly those two values.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation.request;

public class PartDownloadRequest {

    private String downloadId;

    private int partIndex;

    public String getDownloadId() {
        return downloadId;
    }

    public int getPartIndex() {
        return partIndex;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    /**
     * No range is enforced on the index here, so negative or out-of-range values are stored and
     * compared exactly as given.
     */
    public void setPartIndex(int partIndex) {
        this.partIndex = partIndex;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof PartDownloadRequest)) return false;
        final PartDownloadRequest other = (PartDownloadRequest) o;
        // Asking the other object's canEqual lets a subclass refuse equality with a base instance
        // while keeping equals symmetric.
        if (!other.canEqual(this)) return false;
        final Object this$downloadId = this.getDownloadId();
        final Object other$downloadId = other.getDownloadId();
        if (this$downloadId == null ? other$downloadId != null : !this$downloadId.equals(other$downloadId))
            return false;
        if (this.getPartIndex() != other.getPartIndex()) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof PartDownloadRequest;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $downloadId = this.getDownloadId();
        result = result * PRIME + ($downloadId == null ? 43 : $downloadId.hashCode());
        // The index is added raw after the id's term: a null id with index 3 gives (1*59+43)*59+3
        // = 6021.
        result = result * PRIME + this.getPartIndex();
        return result;
    }

    @Override
    public String toString() {
        return "PartDownloadRequest(downloadId=" + this.getDownloadId() + ", partIndex=" + this.getPartIndex() + ")";
    }
}
