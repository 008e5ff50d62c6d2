/*
 * Wraps a TransferClient in a dynamic proxy so that each upload or download call submits a task,
 * polls its status and retries on failure. Callers construct the executor, pass a client to
 * getExecutor, then call upload or download on the returned BaseTransfer. invoke calls the real
 * method to get a task id, then calls status every statusQueryTime milliseconds until it sees
 * SUCCESS, ERROR or ENDED_ERROR or until execTimeout passes. The client is held in a field, so
 * calling getExecutor again with another client also redirects proxies created earlier from the
 * same executor.
 */
package com.galtavia.mft.api.xfer;

import com.galtavia.mft.api.common.IConst;
import com.galtavia.mft.api.common.MftUnitedApiErrorCode;
import com.galtavia.mft.api.config.TransferConfig;
import com.galtavia.mft.api.exception.MftUnitedApiException;
import com.galtavia.mft.api.log.LoggerManager;
import com.galtavia.mft.api.util.CommonUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 传输工具执行器，提供异步重试调用功能
 * 
 */
public class TransferAsynExecutor implements InvocationHandler {

    public Logger logger = LoggerManager.getLogger(TransferAsynExecutor.class.getName());

    /** 重试次数 **/
    private int retry;
    /** 执行传输超时时间，单位为毫秒 **/
    private long execTimeout;
    /** 状态查询间隔时间，单位为毫秒 **/
    private long statusQueryTime;
    // 传输工具
    private TransferClient transferClient;

    
    
    /**
     * Reads the retry count and the timeout and poll interval in seconds from TransferConfig, e.g.
     * a timeout of 600 becomes 600000 ms. A non-numeric or missing value makes valueOf throw
     * NumberFormatException. These values are not range-checked here, unlike in the other
     * constructor.
     */
    public TransferAsynExecutor() {
    	retry = Integer.valueOf(TransferConfig.getConfig(IConst.CONFIG_XFER_RETRY));
    	execTimeout = Long.valueOf(TransferConfig.getConfig(IConst.CONFIG_XFER_EXEC_TIMEOUT)) * 1000;
    	statusQueryTime = Long.valueOf(TransferConfig.getConfig(IConst.CONFIG_STATUS_QUERY_TIME)) * 1000;
    }
    /**
     * 构造方法
     * 
     * @param retry 重试次数，范围1-20
     * @param timeout 单个任务总超时时间（秒），最小值60，最大值86400（一天），如超出范围取默认值
     * 
     */
    public TransferAsynExecutor(int retry, long timeout) {

        // 重试、超时时间处理
        if (retry < 1 || retry > 20) {
            // A retry count outside 1–20, e.g. 0 or 25, falls back to the default.
            this.retry = IConst.CONFIG_DEFALUT_VALUE_XFER_RETRY;
        } else {
            this.retry = retry;
        }

        // The timeout is in seconds; 120 becomes 120000 ms, while 30 or 90000 falls back to the
        // default. Multiplying by 1000L does the arithmetic in long.
        if (timeout < 60 || timeout > 86400) {
            this.execTimeout = IConst.CONFIG_DEFALUT_VALUE_XFER_EXEC_TIMEOUT * 1000L;
        } else {
            this.execTimeout = timeout * 1000L;
        }
        
        // The poll interval always comes from configuration, even when retry and timeout are
        // given.
        statusQueryTime = Long.valueOf(TransferConfig.getConfig(IConst.CONFIG_STATUS_QUERY_TIME)) * 1000;
    }

    /**
     * The proxy implements the interfaces declared by the client's superclass; for a direct
     * subclass of TransferClient that is BaseTransfer. Only BaseTransfer methods go through
     * invoke, so status, list, delete and rename must be called on the client itself.
     */
    public BaseTransfer getExecutor(TransferClient transferClient) {
        this.transferClient = transferClient;
        // 指定被代理的接口
        return (BaseTransfer) Proxy.newProxyInstance(transferClient.getClass().getSuperclass().getClassLoader(), transferClient.getClass().getSuperclass().getInterfaces(), this);
    }

    /**
     * On success the proxy returns the SUCCESS status string, not the task id that the client's
     * upload or download returned.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws MftUnitedApiException {

        // 状态返回
        String status = null;

        // 重试次数调用
        for (int i = 0; i < retry; i++) {
            logger.warning("========== " + method.getName() + " Retry count: " + (i + 1) + " ==========");
            try {
                // Clearing status makes the catch block see only this attempt's last status; it
                // stays null if the submit call itself fails.
                status = null;
                // 记录执行时间
                long startTime = CommonUtils.getCurrentTimestamp();
                // 上传/下载
                String taskId = (String) method.invoke(transferClient, args);
                // 状态检查
                while (true) {
                    // 状态查询
                    status = transferClient.status(taskId);
                    logger.info("Query Status = " + status);
                    // Any other status (PROCESSING, UNKNOWN, COMM_ERROR, TASK_NOT_EXISTS or null)
                    // falls through to the timeout check and keeps polling.
                    if (TransferClient.STATUS_SUCCESS.equals(status)) {
                        return status;
                    } else if (TransferClient.STATUS_ERROR.equals(status)) {
                        logger.warning("Task is = " + taskId + ", Transfer execute error, Status: " + status);
                        throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_OPT, "transfer", "Task is = " + taskId + ", Status: " + status);
                    } else if (TransferClient.STATUS_ENDED_ERROR.equals(status)) {
                        // 逻辑文件名冲突
                        logger.warning("Task is = " + taskId + ", Transfer execute error, Status: " + status);
                        throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_OPT, "transfer", "Task is = " + taskId + ", Status: " + status);
                    }

                    // 检查超时
                    if ((CommonUtils.getCurrentTimestamp() - startTime) > execTimeout) {
                        // The clock starts before submission, so submit time counts too; with a
                        // timeout of 600000 ms and a poll interval of 5000 ms, a task stays
                        // PROCESSING through about 120 polls before this throws.
                        throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_TIMEOUT);
                    }
                    // 等待
                    Thread.sleep(statusQueryTime);
                }
            } catch (Exception e) {
                // Reflection wraps the client's own exception; unwrapping it logs and reports the
                // real cause.
                Exception cause = e;
                if (cause instanceof InvocationTargetException) {
                    cause = (Exception) ((InvocationTargetException) cause).getTargetException();
                }
                logger.log(Level.WARNING, cause.getMessage(), cause);

                // ERROR and timeouts are retried. ENDED_ERROR, an interrupt, or a failure on the
                // last attempt, stops at once, keeping the interrupt flag set.
                if (cause instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                if (i == (retry - 1) || TransferClient.STATUS_ENDED_ERROR.equals(status)
                        || cause instanceof InterruptedException) {
                    // Only the cause's message is carried, together with the method name; the
                    // cause object is not attached.
                    throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_OPT, method.getName(), cause.getMessage());
                }
            }
        }

        // Reached only when retry is zero or negative, since the last attempt always returns or
        // throws.
        return TransferClient.STATUS_ERROR;
    }
}
