/*
 * Runs one transfer job on its own thread, from session setup to a final status. run() first gets
 * the job's site session and retry limit, then preProcessJob() turns the stored tasks into
 * executable RealTasks. On the first run it also expands multi-file gets and puts and may insert
 * packBox steps; it then saves the renumbered tasks and marks the job init. Tasks then run one by
 * one from the job's currentTaskIndex, each with up to maxRetry attempts and growing delays. The
 * job ends through jobManager as finished or aborted, unless something else has already given it a
 * final status. initSiteSession must come before preProcessJob, because expansion uses siteSession
 * and maxRetry.
 */
package com.galtavia.mft.client.core.module.schedule;

import com.galtavia.mft.client.core.exception.InvalidJobException;
import com.galtavia.mft.client.core.exception.TransferException;
import com.galtavia.mft.client.core.model.entity.Job;
import com.galtavia.mft.client.core.model.entity.Task;
import com.galtavia.mft.client.core.module.communicate.session.SiteSession;
import com.galtavia.mft.client.core.module.currentsite.ICurrentSiteModule;
import com.galtavia.mft.client.core.module.schedule.task.GetTask;
import com.galtavia.mft.client.core.module.schedule.task.MGetTask;
import com.galtavia.mft.client.core.module.schedule.task.MPutTask;
import com.galtavia.mft.client.core.module.schedule.task.PutTask;
import com.galtavia.mft.client.core.module.schedule.task.RealTask;
import com.galtavia.mft.client.core.module.schedule.task.factory.RealTaskFactory;
import com.galtavia.mft.client.core.module.spring.ApplicationContextUtils;
import com.galtavia.mft.filebox.FilePackager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JobRunner implements Runnable {
    private static final Logger log = LogManager.getLogger(JobRunner.class);
    /**
     * Looked up through ApplicationContextUtils when the runner is constructed, not injected; the
     * same holds for currentSiteModule.
     */
    private IJobManager jobManager = ApplicationContextUtils.getBean(IJobManager.class);
    private Job job;
    /**
     * Built by preProcessJob and indexed by job.getCurrentTaskIndex(), so the job's stored index
     * selects the next task to run.
     */
    private RealTask[] realTasks;
    private ICurrentSiteModule currentSiteModule = ApplicationContextUtils.getBean(ICurrentSiteModule.class);
    private SiteSession siteSession;
    private int maxRetry;

    public JobRunner(Job job) {
        this.job = job;
    }

    private void initSiteSession() throws Exception {
        siteSession = currentSiteModule.getSession(job.getSiteId());
        if (siteSession == null) {
            throw new Exception(String.format("can't get site session[siteId: %d]", job.getSiteId()));
        }
        // Attempts per step are the retry count plus one, never below one: retryCount 2 gives 3
        // attempts, and a negative count gives 1.
        maxRetry = Math.max(1, siteSession.getSite().getRetryCount() + 1);
    }

    private void notifySuccessIfNeeded() {
        log.info("notify job[{}] {}", job.getId(), job.getStatusString());
    }

    private void notifyErrorIfNeeded() {
        log.info("notify job[{}] {}: {}", job.getId(), job.getStatusString(), job.getErrorMsg());
    }

    private RealTask getTask() {
        // Out-of-range or unset state yields null, which ends the loop in run(): with 3 tasks,
        // index 3 returns null.
        if (realTasks != null && job.getCurrentTaskIndex() >= 0 && job.getCurrentTaskIndex() < realTasks.length) {
            return realTasks[job.getCurrentTaskIndex()];
        }
        return null;
    }

    @Override
    public void run() {
        if (job.isFinalStatus()) {
            log.info("job[{}] is {}, skip this job", job.getId(), job.getStatusString());
            return;
        }
        try {
            initSiteSession();
            preProcessJob();

            // Called only after preProcessJob has saved the final task list, so the started job
            // already holds the expanded tasks.
            jobManager.internalStartJob(job);
            RealTask current;
            while (!job.isFinalStatus() && (current = getTask()) != null) {
                for (int i = 0; i < maxRetry; i++) {

                    // A step whose task is already final is skipped by advancing the index. If the
                    // job itself has gone final, the outer while then stops.
                    if (job.isFinalStatus() || current.getTask().isFinalStatus()) {
                        log.info("job[{}] or task[{}] is final status, skip this job",
                                job.getId(), current.getTask().getTaskSequence());
                        job.setCurrentTaskIndex(job.getCurrentTaskIndex() + 1);
                        break;
                    }

                    log.info("job[{}] task[{}] {} {}",
                            current.getTask().getJobId(), current.getTask().getTaskSequence(),
                            current.getTask().getCommand(), current.getTask().getParams());
                    try {
                        // The flag is true on every attempt except the last, so only the final
                        // attempt receives false.
                        current.doTask(siteSession, i != maxRetry - 1);
                        log.info("job[{}] task[{}] {} {} is {}",
                                current.getTask().getJobId(), current.getTask().getTaskSequence(),
                                current.getTask().getCommand(),
                                current.getTask().getParams(), current.getTask().getStatusString());
                        // The index advances only on success; a failed attempt retries the same
                        // task.
                        job.setCurrentTaskIndex(job.getCurrentTaskIndex() + 1);
                        break;
                    } catch (Exception e) {
                        log.error("job[{}] task[{}] {} {} is {} {}",
                                current.getTask().getJobId(),
                                current.getTask().getTaskSequence(),
                                current.getTask().getCommand(),
                                current.getTask().getParams(),
                                current.getTask().getStatusString(),
                                ExceptionUtils.getStackTrace(e));
                        // The last failed attempt rethrows to the outer catch, which aborts the
                        // job; the for loop therefore never ends without a break or throw.
                        if (i == maxRetry - 1) {
                            throw e;
                        }
                        if (!job.isFinalStatus()) {
                            // Between attempts the job is interrupted and keeps the latest error
                            // message. The next attempt calls doTask again without restarting the
                            // job.
                            jobManager.internalInterruptJob(job);
                            job.setErrorMsg(e.getMessage());
                            try {
                                Thread.sleep(getRetryDelay(i));
                            } catch (InterruptedException ex) {
                            }
                        }
                    }
                }
            }

            // A job that a task or the manager already moved to a final status is left untouched;
            // only an unfinished job is marked finished here.
            if (!job.isFinalStatus()) {
                jobManager.internalFinishJob(job);
                log.info("job[{}] is {}", job.getId(), job.getStatusString());
                notifySuccessIfNeeded();
            }
        } catch (Exception e) {
            // Abort and notify only when nothing else has finalized the job; the failure is logged
            // either way.
            if (!job.isFinalStatus()) {
                job.setErrorMsg(e.getMessage());
                jobManager.internalAbortJob(job);
                notifyErrorIfNeeded();
            }
            log.error("job[{}] is {}: {}", job.getId(), job.getStatusString(),
                    ExceptionUtils.getStackTrace(e));
        }
    }

    private void preProcessJob() throws Exception {
        List<RealTask> realTasks = new ArrayList<>();
        Task[] tasks = job.getTasks();
        boolean hasMGetOrMPut = false;
        for (int i = 0; i < tasks.length; i++) {
            RealTask realTask = RealTaskFactory.create(tasks[i]);
            // An init job already holds its expanded tasks from an earlier run, so each is wrapped
            // as is. Expanding again would duplicate the per-file tasks.
            if (job.isInit()) {
                realTasks.add(realTask);
            } else if (realTask instanceof MGetTask) {
                MGetTask mGetTask = (MGetTask) realTask;
                hasMGetOrMPut = true;
                List<GetTask> subGetTasks = null;
                // Listing the files is retried like a task step: success breaks out, and failure
                // sleeps and continues. The last failure becomes an InvalidJobException, so
                // subGetTasks is never null at addAll.
                for (int j = 0; j < maxRetry; j++) {
                    try {
                        subGetTasks = mGetTask.generateGetTasks(siteSession, j != maxRetry - 1);
                    } catch (Exception e) {
                        log.error("Unable to generate mget detail tasks: {} {}", mGetTask.getTask(),
                                ExceptionUtils.getStackTrace(e));
                        if (j == maxRetry - 1) {
                            throw new InvalidJobException(
                                    "Unable to generate mget detail tasks:" + e.getMessage(), e);
                        }
                        try {
                            Thread.sleep(getRetryDelay(j));
                        } catch (InterruptedException ex) {
                        }
                        continue;
                    }
                    break;
                }
                realTasks.addAll(subGetTasks);
            } else if (realTask instanceof MPutTask) {
                MPutTask mPutTask = (MPutTask) realTask;
                List<PutTask> subPutTasks = null;
                hasMGetOrMPut = true;
                for (int j = 0; j < maxRetry; j++) {
                    try {
                        subPutTasks = mPutTask.generatePutTasks(siteSession, j != maxRetry - 1);
                    } catch (Exception e) {
                        log.error("Unable to generate mput detail tasks: {} {}", mPutTask.getTask(),
                                ExceptionUtils.getStackTrace(e));
                        if (j == maxRetry - 1) {
                            throw new InvalidJobException(
                                    "Unable to generate mput detail tasks:" + e.getMessage(), e);
                        }
                        try {
                            Thread.sleep(getRetryDelay(j));
                        } catch (InterruptedException ex) {
                        }
                        continue;
                    }
                    break;
                }
                realTasks.addAll(subPutTasks);
            } else {
                realTasks.add(realTask);
            }
        }
        // Pack tasks are added on the first run only; a job already marked init holds them.
        if (!job.isInit() && siteSession.getSite().isEnableAutoBox()) {
            realTasks = generatePackBoxTask(realTasks);
        }
        // Rewrite when expansion ran or packBox steps changed the count. The flag forces a rewrite
        // even if an mget expanded to exactly one task. Example: [put, mget→3 gets] becomes 4
        // tasks with sequences 0..3.
        if (hasMGetOrMPut || realTasks.size() != tasks.length) {
            Task[] newTasks = new Task[realTasks.size()];
            for (int i = 0; i < realTasks.size(); i++) {
                Task task = realTasks.get(i).getTask();
                task.setTaskSequence(i);
                newTasks[i] = task;
            }
            jobManager.reSaveTasks(newTasks);
            job.setTasks(newTasks);
        }
        // Marking init before saving makes a later rerun skip expansion and pack insertion.
        job.setInit(true);
        jobManager.updateJob(job);
        this.realTasks = realTasks.toArray(new RealTask[0]);
    }

    // Puts a packBox task before each put of a file that is not yet an .esf box,
    // and redirects that put to the packed box file.
    private List<RealTask> generatePackBoxTask(List<RealTask> realTasks) throws Exception {
        List<RealTask> res = new ArrayList<>();
        for (int i = 0; i < realTasks.size(); i++) {
            RealTask realTask = realTasks.get(i);
            if (realTask instanceof PutTask) {
                // Params must be exactly "local->serverDir"; any other split count fails the whole
                // job.
                String[] paths = realTask.getTask().getParams().split("->");
                if (paths.length != 2) {
                    throw new TransferException("params format is invalid :" + realTask.getTask().getParams());
                }
                // Both checks must pass to skip packing. A name ending in .esf that FilePackager
                // rejects is packed again, giving "x.esf.esf".
                if (paths[0].endsWith(".esf") && FilePackager.isEsfFile(paths[0])) {
                    res.add(realTask);
                } else {
                    String localFilePath = paths[0];
                    String serverDirPath = paths[1];
                    // Example: "/data/a.txt->/in" yields a packBox task with "/data/a.txt", and
                    // the put becomes "/data/a.txt.esf->/in".
                    String boxPath = paths[0] + ".esf";

                    Task boxTask = new Task();
                    boxTask.setJobId(job.getId());
                    boxTask.setCommand("packBox");
                    boxTask.setParams(localFilePath);
                    boxTask.setStatus(Task.TO_BEGIN);
                    res.add(RealTaskFactory.create(boxTask));

                    realTask.getTask().setParams(boxPath + "->" + serverDirPath);
                    res.add(realTask);
                }
            } else {
                res.add(realTask);
            }
        }
        return res;
    }

    // exponential backoff: 200ms, 400ms, 800ms, ...
    public long getRetryDelay(int retryCount) {
        // Example: retryCount 3 gives 2^3 × 200 = 1600 ms.
        return (long) Math.pow(2, retryCount) * 200;
    }
}
