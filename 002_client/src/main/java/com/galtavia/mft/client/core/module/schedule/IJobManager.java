/*
 * Declares the contract that JobManager implements for jobs and their tasks. It covers saving job
 * and task state, and submitting, cancelling, pausing, resuming and purging jobs by single id, id
 * array or filter map. It also covers querying jobs and tasks, and internal hooks that move a job
 * between lifecycle states. It extends the RMI Remote marker, and most operations declare
 * Exception.
 */
package com.galtavia.mft.client.core.module.schedule;

import com.galtavia.mft.client.core.model.entity.Job;
import com.galtavia.mft.client.core.model.entity.Task;

import java.rmi.Remote;
import java.util.Map;

public interface IJobManager extends Remote {
    public void updateJob(Job job);

    public void updateTask(Task task);

    public void updateTaskProgress(Task task);

    /**
     * Reloads a site's unfinished jobs, while unloadLastScheduleJobs pauses the scheduled ones;
     * both return a job count.
     */
    public int loadLastScheduledJobs(int siteId) throws Exception;

    public int unloadLastScheduleJobs(int siteId) throws Exception;

    public long submit(Job job) throws Exception;

    public boolean cancel(long jobId) throws Exception;

    public int cancel(long[] jobIds) throws Exception;

    public boolean pause(long jobId) throws Exception;

    public int pause(long jobIds[]) throws Exception;

    public boolean resume(long jobId) throws Exception;

    public int resume(long jobIds[]) throws Exception;

    public int purge(Map<String, Object> params) throws Exception;

    public int purge(long jobIds[]) throws Exception;

    public Job[] getRunningJobs(boolean loadTasks) throws Exception;

    public Job[] getScheduledJobs(boolean loadTasks) throws Exception;

    public Job[] getJobs(Map<String, Object> params, boolean loadTasks) throws Exception;

    public Job getJob(long jobId, boolean loadTasks) throws Exception;

    public Job getScheduledJob(long jobId) throws Exception;

    public Task getTask(long jobId, int taskSequence) throws Exception;

    // internal
    public void internalStartJob(Job job);

    // 运行发生I/O或NW错误
    public void internalInterruptJob(Job job);

    // 手动暂停
    public void internalPauseJob(Job job);

    /**
     * In JobManager, cancel, finish and abort take the job out of the scheduled and running maps,
     * and pause does the same.
     */
    public void internalCancelJob(Job job);

    public void internalFinishJob(Job job);

    public void internalAbortJob(Job job);

    // 重新保存任务
    public void reSaveTasks(Task[] tasks) throws Exception;

    public void updateJobAndTask(Job job, Task[] tasks) throws Exception;

    public void cleanAllFinish(Map<String, Object> params);
}
