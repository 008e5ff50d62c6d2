/*
 * Carries one transfer request from caller to transfer client: local directory and file, remote
 * directory and file, and whether a download may overwrite an existing local file. It is a plain
 * mutable bean that does no checking of its own, and dump renders every field for logging.
 */
package com.galtavia.mft.api.xfer;

/**
 * 文件传输对象：本地目录、本地文件名、远程目录、远程文件名及下载是否覆盖
 * 
 */
public class TransferObject {

    /** 本地目录 **/
    private String localDir;
    /** 本地文件名 **/
    private String localFile;
    /** 远程目录 **/
    private String remoteDir;
    /** 远程文件名 **/
    private String remoteFile;
    /** 下载时目标文件存在是否覆盖 **/
    private boolean downloadCover;

    public String getLocalDir() {
        return localDir;
    }

    public void setLocalDir(String localDir) {
        this.localDir = localDir;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public String getRemoteDir() {
        return remoteDir;
    }

    public void setRemoteDir(String remoteDir) {
        this.remoteDir = remoteDir;
    }

    public String getRemoteFile() {
        return remoteFile;
    }

    public void setRemoteFile(String remoteFile) {
        this.remoteFile = remoteFile;
    }

    public boolean isDownloadCover() {
        return downloadCover;
    }

    public void setDownloadCover(boolean downloadCover) {
        this.downloadCover = downloadCover;
    }

    /**
     * 输出对象内容，用于日志
     * 
     * @return
     */
    public String dump() {
        // Unset fields print as the word null, so a missing remote file name stays visible in the
        // log line.
        return "TransferObject [localDir=" + localDir + ", localFile=" + localFile + ", remoteDir=" + remoteDir
                + ", remoteFile=" + remoteFile + ", downloadCover=" + downloadCover + "]";
    }
}
