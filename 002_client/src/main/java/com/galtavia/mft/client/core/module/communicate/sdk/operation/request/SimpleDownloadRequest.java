/*
 * Holds the inputs for downloading one file in a single request: the source path, the final
 * destination path, a separate temporary destination path, the file name and a checksum flag. It
 * is a mutable holder filled through setters. equals, hashCode and toString all cover the same
 * five fields, so two requests with identical paths, name and flag are interchangeable as map
 * keys.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation.request;

public class SimpleDownloadRequest {

    /**
     * 源文件完整路径
     */
    private String srcPath;

    /**
     * 目标完整路径
     */
    private String dstPath;

    /**
     * 临时文件完整路径
     */
    private String dstTempPath;

    /**
     * 源文件名称
     */
    private String fileName;

    /**
     * 是否开启文件校验
     */
    private boolean enableCheckSum;

    public String getSrcPath() {
        return srcPath;
    }

    public String getDstPath() {
        return dstPath;
    }

    public String getDstTempPath() {
        return dstTempPath;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isEnableCheckSum() {
        return enableCheckSum;
    }

    public void setSrcPath(final String srcPath) {
        this.srcPath = srcPath;
    }

    public void setDstPath(final String dstPath) {
        this.dstPath = dstPath;
    }

    /**
     * Nothing here ties dstTempPath to dstPath. The caller supplies both, and equality and hashing
     * treat them as independent fields.
     */
    public void setDstTempPath(final String dstTempPath) {
        this.dstTempPath = dstTempPath;
    }

    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    public void setEnableCheckSum(final boolean enableCheckSum) {
        this.enableCheckSum = enableCheckSum;
    }

    /**
     * Equal only when all four strings match null-safely and the checksum flag matches. Paths are
     * compared as text, so two different spellings of the same location compare unequal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof SimpleDownloadRequest)) return false;
        final SimpleDownloadRequest other = (SimpleDownloadRequest) o;
        if (!other.canEqual(this)) return false;
        final Object this$srcPath = this.getSrcPath();
        final Object other$srcPath = other.getSrcPath();
        if (this$srcPath == null ? other$srcPath != null : !this$srcPath.equals(other$srcPath)) return false;
        final Object this$dstPath = this.getDstPath();
        final Object other$dstPath = other.getDstPath();
        if (this$dstPath == null ? other$dstPath != null : !this$dstPath.equals(other$dstPath)) return false;
        final Object this$dstTempPath = this.getDstTempPath();
        final Object other$dstTempPath = other.getDstTempPath();
        if (this$dstTempPath == null ? other$dstTempPath != null : !this$dstTempPath.equals(other$dstTempPath))
            return false;
        final Object this$fileName = this.getFileName();
        final Object other$fileName = other.getFileName();
        if (this$fileName == null ? other$fileName != null : !this$fileName.equals(other$fileName)) return false;
        if (this.isEnableCheckSum() != other.isEnableCheckSum()) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof SimpleDownloadRequest;
    }

    @Override
    public int hashCode() {
        // Four string terms (43 for a null) are followed by 79 or 97 for the flag. With all
        // strings null and the flag off this gives 102, 6061, 357642, 21100921 and finally
        // 21100921*59+97 = 1244954436, which stays below the int limit.
        final int PRIME = 59;
        int result = 1;
        final Object $srcPath = this.getSrcPath();
        result = result * PRIME + ($srcPath == null ? 43 : $srcPath.hashCode());
        final Object $dstPath = this.getDstPath();
        result = result * PRIME + ($dstPath == null ? 43 : $dstPath.hashCode());
        final Object $dstTempPath = this.getDstTempPath();
        result = result * PRIME + ($dstTempPath == null ? 43 : $dstTempPath.hashCode());
        final Object $fileName = this.getFileName();
        result = result * PRIME + ($fileName == null ? 43 : $fileName.hashCode());
        result = result * PRIME + (this.isEnableCheckSum() ? 79 : 97);
        return result;
    }

    @Override
    public String toString() {
        // Prints all five fields in declaration order, so the temporary and final paths appear
        // side by side; nulls print as "null".
        return "SimpleDownloadRequest(srcPath=" + this.getSrcPath() + ", dstPath=" + this.getDstPath() + ", dstTempPath=" + this.getDstTempPath() + ", fileName=" + this.getFileName() + ", enableCheckSum=" + this.isEnableCheckSum() + ")";
    }
}
