package com.galtavia.mft.api.xfer;

import com.galtavia.mft.api.common.RemoteFile;
import com.galtavia.mft.api.exception.MftUnitedApiException;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件传输实现基类
 * 
 */
public abstract class TransferClient implements BaseTransfer {

    /** 传输状态：成功 **/
    public static final String STATUS_SUCCESS = "SUCCESS";
    /** 传输状态：失败 **/
    public static final String STATUS_ERROR = "ERROR";
    /** 传输状态：逻辑文件名冲突，判定失败 **/
    public static final String STATUS_ENDED_ERROR = "ENDED_ERROR";
    /** 传输状态：处理中 **/
    public static final String STATUS_PROCESSING = "PROCESSING";
    /** 文件传输状态: 任务不存在 **/
    public static final String STATUS_TASK_NOT_EXISTS = "TASK_NOT_EXISTS";
    /** 传输状态：未知 **/
    public static final String STATUS_UNKNOWN = "UNKNOWN";
    /** 传输状态：通讯失败 **/
    public static final String STATUS_COMM_ERROR = "COMM_ERROR";

    /**
     * 传输方向
     * 
     */
    public static enum TransferDirection {
        UPLOAD, DOWNLOAD;
    }

    /**
     * 实现查询文件传输指定任务状态
     * 
     * @param jobId
     * @return
     * @throws MftUnitedApiException 
     */
    public abstract String status(String jobId) throws MftUnitedApiException;
    
    /**
     * 实现列出指定远程目录下的文件
     * @param resource 远程资源（HOST/URI/DIR/INFO）
     * @return 文件清单
     * @throws MftUnitedApiException
     */
    public abstract List<RemoteFile> list(String resource) throws MftUnitedApiException;
    
    /**
     * 实现删除远程单个文件
     * @param resource 远程资源（HOST/URI/DIR/INFO）
     * @param fileName 需要删除的远程文件名称
     * @throws MftUnitedApiException
     */
    public abstract void delete(String resource, String fileName) throws MftUnitedApiException;
    
    /**
     * 实现重命名远程单个文件
     * @param resource 远程资源（HOST/URI/DIR/INFO）
     * @param oldFileName 需要重命名的远程文件名称
     * @param newFileName 重命名的远程文件名称
     * @throws MftUnitedApiException
     */
    public abstract void rename(String resource, String oldFileName, String newFileName) throws MftUnitedApiException;

    /**
     * 上传文件
     * 
     * @param transferObject
     * @return 任务编码
     * @throws MftUnitedApiException
     */
    public String upload(TransferObject transferObject) throws MftUnitedApiException {
        // The single-object forms wrap one object in a list, so subclasses implement only the list
        // forms of upload and download. When called through the retry proxy, the inner call to the
        // list form goes straight to this client, so it is retried only as part of the outer call.
        List<TransferObject> transferObjectList = new ArrayList<TransferObject>();
        transferObjectList.add(transferObject);

        return upload(transferObjectList);
    }

    /**
     * 下载文件
     * 
     * @param transferObject
     * @return 任务编码
     * @throws MftUnitedApiException
     */
    public String download(TransferObject transferObject) throws MftUnitedApiException {
        // Same wrapping as upload. A null transferObject still becomes a one-element list holding
        // null.
        List<TransferObject> transferObjectList = new ArrayList<TransferObject>();
        transferObjectList.add(transferObject);

        return download(transferObjectList);
    }

}
