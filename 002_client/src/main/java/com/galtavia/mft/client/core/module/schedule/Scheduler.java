/*
 * Provides the IScheduler operations as a Spring component by forwarding each call to the injected
 * IJobManager. Every method wraps its whole body in the same try. Any exception from the manager
 * is rethrown as a RemoteException that carries only the message, and the original exception is
 * not attached as its cause. The one method with logic of its own is waitComplete, which polls the
 * manager instead of delegating.
 */
package com.galtavia.mft.client.core.module.schedule;

import com.galtavia.mft.client.core.model.entity.Job;
import com.galtavia.mft.client.core.model.entity.Task;

import java.rmi.RemoteException;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class Scheduler implements IScheduler {
    private static final Logger log = LogManager.getLogger(Scheduler.class);
    @Autowired
    private IJobManager jobManager;

    @Override
    public long submit(Job job) throws RemoteException {
        try {
            return jobManager.submit(job);
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public boolean cancel(long jobId) throws RemoteException {
        try {
            return jobManager.cancel(jobId);
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public int cancel(long[] jobIds) throws RemoteException {
        try {
            return jobManager.cancel(jobIds);
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public boolean pause(long jobId) throws RemoteException {
        try {
            return jobManager.pause(jobId);
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public int pause(long[] jobIds) throws RemoteException {
        try {
            return jobManager.pause(jobIds);
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public boolean resume(long jobId) throws RemoteException {
        try {
            return jobManager.resume(jobId);
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public int resume(long[] jobIds) throws RemoteException {
        try {
            return jobManager.resume(jobIds);
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public void waitComplete(long jobId) throws RemoteException {
        try {
            while (jobManager.getScheduledJob(jobId) != null) {
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public int purge(Map<String, Object> params) throws RemoteException {
        try {
            return jobManager.purge(params);
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public int purge(long[] jobIds) throws RemoteException {
        try {
            return jobManager.purge(jobIds);
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public Job[] getRunningJobs(boolean tasks) throws RemoteException {
        try {
            return jobManager.getRunningJobs(tasks);
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public Job[] getScheduledJobs(boolean tasks) throws RemoteException {
        try {
            return jobManager.getScheduledJobs(tasks);
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public Job[] getJobs(Map<String, Object> params, boolean tasks) throws RemoteException {
        try {
            return jobManager.getJobs(params, tasks);
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public Job getJob(long jobId, boolean tasks) throws RemoteException {
        try {
            return jobManager.getJob(jobId, tasks);
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public Task getTask(long jobId, int taskSequence) throws RemoteException {
        try {
            return jobManager.getTask(jobId, taskSequence);
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }
}
