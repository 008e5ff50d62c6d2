package com.galtavia.mft.api.xfer;

import com.galtavia.mft.api.exception.MftUnitedApiException;

import java.util.List;

/**
 * 文件传输基础接口定义
 * 
 */
public interface BaseTransfer {

    /**
     * 上传文件
     * 
     * @param transferObject
     * @return 任务编码
     * @throws MftUnitedApiException
     */
    public String upload(TransferObject transferObject) throws MftUnitedApiException;

    /**
     * 上传文件
     * 
     * @param transferObjectList
     * @return 任务编码
     * @throws MftUnitedApiException
     */
    public String upload(List<TransferObject> transferObjectList) throws MftUnitedApiException;

    /**
     * 下载文件
     * 
     * @param transferObject
     * @return 任务编码
     * @throws MftUnitedApiException
     */
    public String download(TransferObject transferObject) throws MftUnitedApiException;

    /**
     * 下载文件
     * 
     * @param transferObjectList
     * @return 任务编码
     * @throws MftUnitedApiException
     */
    public String download(List<TransferObject> transferObjectList) throws MftUnitedApiException;
}
