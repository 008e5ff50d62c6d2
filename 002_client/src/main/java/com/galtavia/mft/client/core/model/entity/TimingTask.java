/*
 * Lombok bean for a scheduled transfer: site id, upload or download mode, a cron expression,
 * source and target path templates, a flag for making the target folder first, and a run or stop
 * status.
 */
package com.galtavia.mft.client.core.model.entity;

import java.io.Serializable;

import lombok.Data;

/**
 * 定时任务：按crontab定时提交上传或下载作业
 */
@Data
public class TimingTask implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;

    private int siteId;

    private String name;

    private String description;

    /**
     * upload 或 download
     */
    private String mode;

    /**
     * Quartz cron 表达式
     */
    private String crontab;

    /**
     * 源路径模板，如 /data/$(today)/*.txt
     */
    private String sourceFilePath;

    /**
     * 目标路径模板
     */
    private String targetFilePath;

    /**
     * 目标目录不存在时先创建
     */
    private boolean autoMkdir;

    /**
     * 0-停止，1-运行
     */
    private int status;
}
