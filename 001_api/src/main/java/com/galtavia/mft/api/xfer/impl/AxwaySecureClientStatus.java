package com.galtavia.mft.api.xfer.impl;

/**
 * 描述：
 * AxwaySecureClient实现类对应的文件传送状态.
 */
public enum AxwaySecureClientStatus {

    /** 传送状态：传送结束状态，和SUCCESS对应 */
    Finished,
    
    /** 传送状态：传送中状态，和PROCESSING对应 */
    Transferring,
    
    /** 传送状态：传送中止状态，和ERROR对应 */
    Canceled,
    
    /** 传送状态：传送失败状态，和ERROR或者ENDED_ERROR对应 */
    Aborted,
    
    /** 传送状态： 中断状态，和ERROR或者ENDED_ERROR对应 */
    Interrupted,
    
}
