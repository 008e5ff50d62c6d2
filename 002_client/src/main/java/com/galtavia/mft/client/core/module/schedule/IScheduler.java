/*
 * Declares a scheduler-facing job API in which every method declares RemoteException. It offers
 * submit, cancel, pause, resume and purge, with single-id and id-array overloads, plus job and
 * task queries. Unlike IJobManager it adds waitComplete and has no persistence or internal
 * lifecycle hooks.
 */
package com.galtavia.mft.client.core.module.schedule;

import com.galtavia.mft.client.core.model.entity.Job;
import com.galtavia.mft.client.core.model.entity.Task;

import java.rmi.RemoteException;
import java.util.Map;

public interface IScheduler {

    /**
     * 提交作业
     * @throws RemoteException 
     */
    public long submit(Job job) throws RemoteException;

    /**
     * 取消作业
     * @throws RemoteException 
     */
    public boolean cancel(long jobId) throws RemoteException;

    /**
     * 取消作业
     * @throws RemoteException 
     */
    public int cancel(long jobIds[]) throws RemoteException;

    /**
     * 停止作业，并把作业标记成暂停状态
     * @throws RemoteException 
     */
    public boolean pause(long jobId) throws RemoteException;

    /**
     * 停止作业，并把作业标记成暂停状态
     * @throws RemoteException 
     */
    public int pause(long jobIds[]) throws RemoteException;

    public boolean resume(long jobId) throws RemoteException;

    public int resume(long jobIds[]) throws RemoteException;

    public void waitComplete(long jobId) throws RemoteException;

    /**
     * The jobs to purge are chosen either by a filter map or by an explicit id array.
     */
    public int purge(Map<String, Object> params) throws RemoteException;

    public int purge(long jobIds[]) throws RemoteException;

    public Job[] getRunningJobs(boolean loadTasks) throws RemoteException;

    public Job[] getScheduledJobs(boolean loadTasks) throws RemoteException;

    public Job[] getJobs(Map<String, Object> params, boolean loadTasks) throws RemoteException;

    /**
     * As in IJobManager, loadTasks asks for jobs returned with their tasks.
     */
    public Job getJob(long jobId, boolean loadTasks) throws RemoteException;

    public Task getTask(long jobId, int taskSequence) throws RemoteException;

}
