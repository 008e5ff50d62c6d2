/*
 * Task holds one step of a job, keyed by jobId and taskSequence, with its transfer progress, two
 * checksums, an error message and a status code from 1 to 7. The fields written while a transfer
 * runs are volatile, so a value set by one thread becomes visible to readers on other threads. The
 * static getStatusString turns a code into a label, and isFinalStatus groups the codes. Lombok
 * @Data generates the accessors, equals, hashCode and toString.
 */
package com.galtavia.mft.client.core.model.entity;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

import lombok.Data;

/**
 * Task 数据对象
 */
@Data
public class Task implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * JOB_ID
     */
    private long jobId;
    /**
     * Task序号
     */
    private int taskSequence;
    /**
     * 流水号
     */
    private volatile String flowId;
    /**
     * 指令
     */
    private String command;
    /**
     * 参数
     */
    private String params;
    /**
     * 状态 1-待开始，2-传输中，3-中断，4-暂停，5-失败，6-完成，7-取消
     */
    private volatile int status;
    /**
     * 客户端校验和
     */
    private volatile String cCheckSum;
    /**
     * 服务端校验和
     */
    private volatile String sCheckSum;
    /**
     * 完成字节数
     */
    private volatile long finishBytes;
    /**
     * 文件大小
     */
    private volatile long fileSize;
    /**
     * 错误信息
     */
    private volatile String errorMsg;
    /**
     * 上一次更新时间
     */
    private AtomicLong lastUpdate = new AtomicLong(0);

    /**
     * The status codes 1 to 7 match the list in the status field's comment, with ABORTED covering
     * the failed state.
     */
    public static final int TO_BEGIN = 1;
    public static final int TRANSFERRING = 2;
    public static final int INTERRUPTED = 3;
    public static final int PAUSED = 4;
    public static final int ABORTED = 5;
    public static final int FINISHED = 6;
    public static final int CANCELED = 7;

    public String getStatusString() {
        return getStatusString(this.status);
    }

    /**
     * Each defined code maps to its label, and any other value, for example 0 or 8, falls to
     * "Unknown"; case order has no effect on the result.
     */
    public static String getStatusString(int status) {
        String statusString;
        switch (status) {
            case TO_BEGIN:
                statusString = "ToBegin";
                break;
            case TRANSFERRING:
                statusString = "Transferring";
                break;
            case INTERRUPTED:
                statusString = "Interrupted";
                break;
            case PAUSED:
                statusString = "Paused";
                break;
            case FINISHED:
                statusString = "Finished";
                break;
            case ABORTED:
                statusString = "Aborted";
                break;
            case CANCELED:
                statusString = "Canceled";
                break;
            default:
                statusString = "Unknown";
                break;
        }
        return statusString;
    }

    /**
     * ABORTED, FINISHED, CANCELED and PAUSED count as final. TO_BEGIN, TRANSFERRING, INTERRUPTED
     * and unknown codes do not, so an interrupted task is still treated as resumable.
     */
    public boolean isFinalStatus() {
        return (status == ABORTED || status == FINISHED || status == CANCELED || status == PAUSED);
    }

    /**
     * Narrowing the return type to Task spares callers a cast. The copy is shallow, so the copy
     * and the original share one lastUpdate AtomicLong, and setting it through either one changes
     * both.
     */
    @Override
    public Task clone() {
        Task res = null;
        try {
            res = (Task) super.clone();
        } catch (CloneNotSupportedException e) {
            // Task implements Cloneable, so super.clone does not throw here; the checked exception
            // is wrapped only so that clone need not declare it.
            throw new UnsupportedOperationException(e);
        }
        return res;
    }
}
