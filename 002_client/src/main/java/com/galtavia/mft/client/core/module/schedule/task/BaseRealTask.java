/*
 * Shared base for the task kinds. It holds one Task entity, looks up the job manager and system
 * module when built, and saves status or progress through the job manager. Subclasses run doTask,
 * change the task, then call updateTask or updateTaskProgress. The inner listener turns byte
 * increments into a running total on the task. The path helpers split a path at its last separator
 * or join a directory and a file name.
 */
package com.galtavia.mft.client.core.module.schedule.task;

import com.galtavia.mft.client.core.exception.TransferException;
import com.galtavia.mft.client.core.model.entity.Task;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.progress.ProgressListener;
import com.galtavia.mft.client.core.module.communicate.session.SiteSession;
import com.galtavia.mft.client.core.module.schedule.IJobManager;
import com.galtavia.mft.client.core.module.spring.ApplicationContextUtils;
import com.galtavia.mft.client.core.module.system.ISystemModule;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.StringUtils;

public abstract class BaseRealTask implements RealTask {

    private static final Logger log = LogManager.getLogger(BaseRealTask.class);

    /**
     * 任务
     */
    protected Task task;

    /**
     * 获取任务管理器实例
     */
    protected IJobManager jobManager;

    /**
     * 获取系统功能模块实例
     */
    protected ISystemModule systemModule;

    public BaseRealTask(Task task) {
        this.task = task;

        // Both beans are fetched from the Spring context when the task is built, so a task can
        // only be created once that context is up.
        this.jobManager = ApplicationContextUtils.getBean(IJobManager.class);
        this.systemModule = ApplicationContextUtils.getBean(ISystemModule.class);
    }

    /**
     * @return the task
     */
    public Task getTask() {
        return task;
    }

    /**
     * 执行任务
     *
     * @param siteSession
     * @param retry       如果失败，是否重试
     * @throws TransferException
     */
    public abstract void doTask(SiteSession siteSession, boolean retry) throws TransferException;


    /**
     * 更新任务状态
     */
    protected void updateTask(){
        jobManager.updateTask(task);
    }

    /**
     * 更新任务进度
     */
    protected void updateTaskProgress(){
        jobManager.updateTaskProgress(task);
    }


    protected class DefaultProgressListener implements ProgressListener {

        private AtomicLong count = new AtomicLong(0L);

        @Override
        public void progressChange(long finishBytes) {
            // Arguments are treated as increments: calls with 100 then 200 set finishBytes to 100,
            // then 300.
            task.setFinishBytes(count.addAndGet(finishBytes));
            updateTaskProgress();
        }
    }

    protected String getDirPath(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("filePath is empty");
        }
        int slashIndex = filePath.lastIndexOf("/");
        int backslashIndex = filePath.lastIndexOf("\\");
        // The later separator wins, and the result keeps that separator at its end: "/a/b/c.txt"
        // gives "/a/b/", and "a\b/c.txt" gives "a\b/". The two indices are equal only when both
        // are -1, so a path with no separator reaches the throw.
        if (slashIndex > backslashIndex) {
            return filePath.substring(0, slashIndex + 1);
        } else if (slashIndex < backslashIndex) {
            return filePath.substring(0, backslashIndex + 1);
        }
        throw new IllegalArgumentException("filePath is invalid:" + filePath);
    }

    protected String getFileName(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("filePath is empty");
        }

        int slashIndex = filePath.lastIndexOf("/");
        int backslashIndex = filePath.lastIndexOf("\\");

        if (slashIndex==-1 && backslashIndex==-1){
            throw new IllegalArgumentException("filePath is invalid:" + filePath);
        }

        // Everything after the last separator is returned, so "/a/b/c.txt" gives "c.txt" and a
        // path ending in a separator gives an empty string.
        if (slashIndex > backslashIndex) {
            return filePath.substring(slashIndex + 1, filePath.length());
        } else if (slashIndex < backslashIndex) {
            return filePath.substring(backslashIndex + 1, filePath.length());
        }

        throw new IllegalArgumentException("filePath is invalid:" + filePath);
    }

    protected String combineDirAndFileName(String dir, String fileName, String sep) {
        if (StringUtils.isEmpty(dir) || StringUtils.isEmpty(fileName) || StringUtils.isEmpty(sep)) {
            throw new IllegalArgumentException("dir or fileName or sep is empty");
        }
        // The separator is added only when dir does not already end with it: ("/data", "x.txt",
        // "/") and ("/data/", "x.txt", "/") both give "/data/x.txt".
        if (dir.endsWith(sep)) {
            return dir + fileName;
        }
        return dir + sep + fileName;
    }
}
