package com.galtavia.mft.api.xfer;

import com.galtavia.mft.api.exception.MftUnitedApiException;

/**
 * AXWAY工具接口，定义可提供的方法
 * 
 */
public interface AxwayTransferApi {
    /**
     * 上传
     * 
     * @param transferObject
     * @return
     * @throws MftUnitedApiException 
     */
    public String upload(TransferObject transferObject) throws MftUnitedApiException;

    /**
     * 下载
     * 
     * @param transferObject
     * @return
     * @throws MftUnitedApiException 
     */
    public String download(TransferObject transferObject) throws MftUnitedApiException;

    /**
     * 查询文件传输状态
     * 
     * @param jobId Ident代码/jobId
     * @return
     * @throws MftUnitedApiException 
     */
    public String status(String jobId) throws MftUnitedApiException;
}
