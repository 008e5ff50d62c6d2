/*
 * Carries everything needed to upload one file in a single request: source and destination paths,
 * the local file's last-modified time, name, size, a checksum flag, a client checksum and the
 * java.io.File itself. Compared with InitUploadRequest it has no part size or checkpoint flag, and
 * it is the only request here that holds a File handle. Callers populate it through setters.
 * equals, hashCode and toString each cover all eight fields, with the file exposed through getF
 * and setF.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation.request;

import java.io.File;

public class SimpleUploadRequest {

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
     * 是否开启校验
     */
    private boolean enableCheckSum;

    /**
     * 客户端文件校验码
     */
    private String cCheckSum;

    /**
     * 文件
     */
    private File file;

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

    public boolean isEnableCheckSum() {
        return enableCheckSum;
    }

    public String getCCheckSum() {
        return cCheckSum;
    }

    /**
     * The accessor pair for the file field is named getF/setF, which is why toString labels it "f"
     * rather than "file".
     */
    public File getF() {
        return file;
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

    public void setEnableCheckSum(final boolean enableCheckSum) {
        this.enableCheckSum = enableCheckSum;
    }

    public void setCCheckSum(final String cCheckSum) {
        this.cCheckSum = cCheckSum;
    }

    /**
     * Nothing here checks that the File agrees with srcPath, fileName or fileSize; each of those
     * values is stored independently of the others.
     */
    public void setF(final File file) {
        this.file = file;
    }

    /**
     * All eight fields must match. Strings and the File are compared null-safely, with two nulls
     * counting as equal, and the long and boolean fields are compared by value.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof SimpleUploadRequest)) return false;
        final SimpleUploadRequest other = (SimpleUploadRequest) o;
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
        if (this.isEnableCheckSum() != other.isEnableCheckSum()) return false;
        final Object this$cCheckSum = this.getCCheckSum();
        final Object other$cCheckSum = other.getCCheckSum();
        if (this$cCheckSum == null ? other$cCheckSum != null : !this$cCheckSum.equals(other$cCheckSum)) return false;
        // File.equals compares abstract pathnames, not contents or existence. Two Files for the
        // same path stay equal even if the file changed on disk in between; only the stored size
        // and time fields reflect such changes.
        final Object this$f = this.getF();
        final Object other$f = other.getF();
        if (this$f == null ? other$f != null : !this$f.equals(other$f)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof SimpleUploadRequest;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $srcPath = this.getSrcPath();
        result = result * PRIME + ($srcPath == null ? 43 : $srcPath.hashCode());
        final Object $dstPath = this.getDstPath();
        result = result * PRIME + ($dstPath == null ? 43 : $dstPath.hashCode());
        final long $srcLastModifiedTime = this.getSrcLastModifiedTime();
        // The timestamp folds to an int by XORing its high and low 32-bit halves, so timestamps
        // that differ only above bit 31 still change the hash.
        result = result * PRIME + (int) ($srcLastModifiedTime >>> 32 ^ $srcLastModifiedTime);
        final Object $fileName = this.getFileName();
        result = result * PRIME + ($fileName == null ? 43 : $fileName.hashCode());
        final long $fileSize = this.getFileSize();
        // A size of 5 contributes 5, while a size of 2^32+5 contributes 1 XOR 5 = 4, because the
        // high half is folded into the low half.
        result = result * PRIME + (int) ($fileSize >>> 32 ^ $fileSize);
        result = result * PRIME + (this.isEnableCheckSum() ? 79 : 97);
        final Object $cCheckSum = this.getCCheckSum();
        result = result * PRIME + ($cCheckSum == null ? 43 : $cCheckSum.hashCode());
        final Object $f = this.getF();
        // File.hashCode is derived from the pathname, consistent with the equals check above. A
        // null file contributes 43, like the null strings.
        result = result * PRIME + ($f == null ? 43 : $f.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // The File prints through its own toString, which yields its pathname.
        return "SimpleUploadRequest(srcPath=" + this.getSrcPath() + ", dstPath=" + this.getDstPath() + ", srcLastModifiedTime=" + this.getSrcLastModifiedTime() + ", fileName=" + this.getFileName() + ", fileSize=" + this.getFileSize() + ", enableCheckSum=" + this.isEnableCheckSum() + ", cCheckSum=" + this.getCCheckSum() + ", f=" + this.getF() + ")";
    }
}
