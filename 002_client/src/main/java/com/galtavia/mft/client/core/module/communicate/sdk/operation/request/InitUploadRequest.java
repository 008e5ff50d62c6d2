/*
 * Carries the parameters a client sends to start an upload: source and destination paths, the
 * local file's last-modified time, name, size, part size, two feature flags and a client-side
 * checksum. Callers fill it through the setters and read it back through the getters. Beyond
 * storage it only provides value equality, hashing and a text form, and each of these covers all
 * nine fields. Every field is mutable and feeds hashCode, so changing one after the object has
 * been put in a hash-based collection leaves it filed under a stale hash.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation.request;

public class InitUploadRequest {

    /**
     * 本地文件完整路径
     */
    private String srcPath;

    /**
     * 目标完整路径
     */
    private String dstPath;

    /**
     * 本地文件上次修改时间
     */
    private long srcLastModifiedTime;

    /**
     * 源文件名称
     */
    private String fileName;

    /**
     * 文件大小
     */
    private long fileSize;

    /**
     * 分片大小
     */
    private long partSize;

    /**
     * 是否开启校验
     */
    private boolean enableCheckSum;

    /**
     * 是否开启断点续传
     */
    private boolean enableCheckPoint;

    /**
     * 客户端文件校验码
     */
    private String cCheckSum;

    public String getSrcPath() {
        return srcPath;
    }

    public String getDstPath() {
        return dstPath;
    }

    public long getSrcLastModifiedTime() {
        return srcLastModifiedTime;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getPartSize() {
        return partSize;
    }

    public boolean isEnableCheckSum() {
        return enableCheckSum;
    }

    public boolean isEnableCheckPoint() {
        return enableCheckPoint;
    }

    public String getCCheckSum() {
        return cCheckSum;
    }

    public void setSrcPath(final String srcPath) {
        this.srcPath = srcPath;
    }

    public void setDstPath(final String dstPath) {
        this.dstPath = dstPath;
    }

    public void setSrcLastModifiedTime(final long srcLastModifiedTime) {
        this.srcLastModifiedTime = srcLastModifiedTime;
    }

    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(final long fileSize) {
        this.fileSize = fileSize;
    }

    public void setPartSize(final long partSize) {
        this.partSize = partSize;
    }

    public void setEnableCheckSum(final boolean enableCheckSum) {
        this.enableCheckSum = enableCheckSum;
    }

    public void setEnableCheckPoint(final boolean enableCheckPoint) {
        this.enableCheckPoint = enableCheckPoint;
    }

    public void setCCheckSum(final String cCheckSum) {
        this.cCheckSum = cCheckSum;
    }

    /**
     * Two requests are equal only when all nine fields match. The four strings are compared
     * null-safely, so two null paths count as equal, while the longs and booleans are compared by
     * plain value.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof InitUploadRequest)) return false;
        final InitUploadRequest other = (InitUploadRequest) o;
        // This asks the other object's canEqual, not this one's. That lets a subclass which
        // overrides canEqual refuse equality with a base instance, which keeps equals symmetric in
        // both directions.
        if (!other.canEqual(this)) return false;
        final Object this$srcPath = this.getSrcPath();
        final Object other$srcPath = other.getSrcPath();
        if (this$srcPath == null ? other$srcPath != null : !this$srcPath.equals(other$srcPath)) return false;
        final Object this$dstPath = this.getDstPath();
        final Object other$dstPath = other.getDstPath();
        if (this$dstPath == null ? other$dstPath != null : !this$dstPath.equals(other$dstPath)) return false;
        if (this.getSrcLastModifiedTime() != other.getSrcLastModifiedTime()) return false;
        final Object this$fileName = this.getFileName();
        final Object other$fileName = other.getFileName();
        if (this$fileName == null ? other$fileName != null : !this$fileName.equals(other$fileName)) return false;
        if (this.getFileSize() != other.getFileSize()) return false;
        if (this.getPartSize() != other.getPartSize()) return false;
        if (this.isEnableCheckSum() != other.isEnableCheckSum()) return false;
        if (this.isEnableCheckPoint() != other.isEnableCheckPoint()) return false;
        final Object this$cCheckSum = this.getCCheckSum();
        final Object other$cCheckSum = other.getCCheckSum();
        if (this$cCheckSum == null ? other$cCheckSum != null : !this$cCheckSum.equals(other$cCheckSum)) return false;
        return true;
    }

    /**
     * A subclass that overrides this to test for its own type makes equals return false against
     * plain InitUploadRequest instances.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof InitUploadRequest;
    }

    @Override
    public int hashCode() {
        // Each field folds into the running result as result times 59 plus that field's own code,
        // and a null reference contributes the constant 43. Field order therefore matters:
        // swapping the values of srcPath and dstPath changes the hash.
        final int PRIME = 59;
        int result = 1;
        final Object $srcPath = this.getSrcPath();
        result = result * PRIME + ($srcPath == null ? 43 : $srcPath.hashCode());
        final Object $dstPath = this.getDstPath();
        result = result * PRIME + ($dstPath == null ? 43 : $dstPath.hashCode());
        final long $srcLastModifiedTime = this.getSrcLastModifiedTime();
        // A long is reduced to an int by XORing its upper 32 bits into the lower ones. For
        // example, 2^32+5 gives 1 XOR 5 = 4, so values that differ only in the high half still
        // move the hash.
        result = result * PRIME + (int) ($srcLastModifiedTime >>> 32 ^ $srcLastModifiedTime);
        final Object $fileName = this.getFileName();
        result = result * PRIME + ($fileName == null ? 43 : $fileName.hashCode());
        final long $fileSize = this.getFileSize();
        result = result * PRIME + (int) ($fileSize >>> 32 ^ $fileSize);
        final long $partSize = this.getPartSize();
        result = result * PRIME + (int) ($partSize >>> 32 ^ $partSize);
        // A boolean adds 79 when true and 97 when false, so both states contribute distinct terms.
        result = result * PRIME + (this.isEnableCheckSum() ? 79 : 97);
        result = result * PRIME + (this.isEnableCheckPoint() ? 79 : 97);
        final Object $cCheckSum = this.getCCheckSum();
        result = result * PRIME + ($cCheckSum == null ? 43 : $cCheckSum.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Both paths and cCheckSum are written out verbatim, and null fields print as "null".
        return "InitUploadRequest(srcPath=" + this.getSrcPath() + ", dstPath=" + this.getDstPath() + ", srcLastModifiedTime=" + this.getSrcLastModifiedTime() + ", fileName=" + this.getFileName() + ", fileSize=" + this.getFileSize() + ", partSize=" + this.getPartSize() + ", enableCheckSum=" + this.isEnableCheckSum() + ", enableCheckPoint=" + this.isEnableCheckPoint() + ", cCheckSum=" + this.getCCheckSum() + ")";
    }
}
