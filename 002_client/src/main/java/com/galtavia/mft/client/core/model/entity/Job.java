package com.galtavia.mft.client.core.model.entity;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * Job 数据对象：一个站点上按顺序执行的一组Task
 */
@Data
public class Job implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    private long id;

    private int siteId;

    private String name;

    private String description;

    /**
     * 状态 1-待开始，2-传输中，3-中断，4-暂停，5-失败，6-完成，7-取消
     */
    private volatile int status;

    private Date startTime;

    private Date endTime;

    private volatile String errorMsg;

    /**
     * 当前执行的Task序号
     */
    private volatile int currentTaskIndex;

    /**
     * mget/mput 等已展开为明细Task
     */
    private boolean init;

    private Task[] tasks;

    public String getStatusString() {
        return Task.getStatusString(status);
    }

    public boolean isFinalStatus() {
        return (status == Task.ABORTED || status == Task.FINISHED || status == Task.CANCELED || status == Task.PAUSED);
    }

    /**
     * Pending, running or interrupted.
     */
    public boolean canPause() {
        return !isFinalStatus();
    }

    /**
     * Not yet finished, aborted or canceled; a paused job can be canceled.
     */
    public boolean canCancel() {
        return !isFinalStatus() || status == Task.PAUSED;
    }

    /**
     * Paused or aborted: resubmit sets such tasks back to pending.
     */
    public boolean canResume() {
        return status == Task.PAUSED || status == Task.ABORTED;
    }

    @Override
    public Job clone() {
        try {
            return (Job) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new UnsupportedOperationException(e);
        }
    }
}
