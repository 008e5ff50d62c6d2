/*
 * Keeps an in-memory registry of unfinished jobs, persists jobs and tasks through MyBatis mappers,
 * and hands each accepted job to a fixed worker pool as a JobRunner. submit and resubmit are both
 * synchronized: they set up state, write to the database, register the job in scheduledJobs and
 * only then queue it. The internal* hooks move a job through transferring, interrupted, paused,
 * canceled, finished or aborted, writing its row and dropping it from the maps when it stops. The
 * maps hold the live Job objects that getJob and getScheduledJobs hand out, so status changes on
 * them are shared. init must complete before submit is accepted, and a daily task purges old jobs.
 */
package com.galtavia.mft.client.core.module.schedule;

import com.galtavia.mft.client.core.exception.SiteNotFoundException;
import com.galtavia.mft.client.core.exception.SubmitFailedException;
import com.galtavia.mft.client.core.mapper.JobMapper;
import com.galtavia.mft.client.core.mapper.SiteMapper;
import com.galtavia.mft.client.core.mapper.TaskMapper;
import com.galtavia.mft.client.core.model.entity.Job;
import com.galtavia.mft.client.core.model.entity.Site;
import com.galtavia.mft.client.core.model.entity.Task;
import com.galtavia.mft.client.core.module.currentsite.ICurrentSiteModule;
import com.galtavia.mft.client.core.module.system.ISystemModule;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class JobManager implements IJobManager, Closeable {
    private final static Logger log = LogManager.getLogger(JobManager.class);

    /**
     * Last job id handed out; it is seeded in init from the largest stored id, so ids keep rising
     * across restarts.
     */
    private AtomicLong jobIdBase;

    // 未完成Job都在里面
    private ConcurrentHashMap<Long, Job> scheduledJobs = new ConcurrentHashMap<>();

    // 正在运行的Job
    private ConcurrentHashMap<Long, Job> runningJobs = new ConcurrentHashMap<>();

    // 最大未完成的JOB数量
    private static final int MAX_SCHEDULED_JOB = 1000;

    @Autowired
    private ISystemModule systemModule;

    @Autowired
    private JobMapper jobMapper;

    @Autowired
    private SiteMapper siteMapper;

    @Autowired
    private TaskMapper taskMapper;

    @Autowired
    private SqlSessionFactory sqlSessionFactory;

    @Autowired
    private ICurrentSiteModule currentSiteModule;

    /**
     * Fixed-size worker pool that runs one JobRunner per submitted or resubmitted job; it is
     * created in init.
     */
    private ExecutorService pool;

    /**
     * Single-thread scheduler that runs the daily purge of old jobs.
     */
    private ScheduledExecutorService jobClean;

    /**
     * Set last in init; submit rejects jobs until then, and volatile makes the write visible to
     * submitting threads.
     */
    private volatile boolean start = false;

    /**
     * Age in days after which the daily clean purges jobs; for example, 30 gives a cutoff of 30 *
     * 86,400,000 ms before now.
     */
    @Value("${jobManager.jobClearDays}")
    private int jobClearDays;

    @PostConstruct
    public void init() {
        Long maxId = jobMapper.queryMaxId();
        // Ids continue after the largest stored one: with a max id of 41 the next submit gets 42,
        // and an empty table yields 1.
        jobIdBase = maxId != null ? new AtomicLong(maxId) : new AtomicLong(0);

        // There are at least five workers whatever the configured concurrency; a setting of 3
        // still gives 5 threads.
        int nThreads = Math.max(systemModule.getJobManagerConcurrency(), 5);
        // Core and max size are equal and the queue is unbounded, so extra jobs wait in the queue;
        // AbortPolicy only rejects tasks once the pool is shut down.
        pool = new ThreadPoolExecutor(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new DefaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());

        jobClean = Executors.newScheduledThreadPool(1);
        // Runs immediately at startup and then once a day. Exceptions are caught inside, because
        // an exception escaping a fixed-rate task would suppress all later runs.
        jobClean.scheduleAtFixedRate(() -> {
            try {
                // clear states
                Map<String, Object> params = new HashMap<>();
                // The 24L makes the product long; in int arithmetic, 30 days (2,592,000,000 ms)
                // would overflow.
                long expire = System.currentTimeMillis() - jobClearDays * 24L * 3600 * 1000;
                params.put("startTime", expire);
                log.info("job clean start, expire before {}", new Date(expire));
                int count = purge(params);
                log.info("job clean success: {}", count);
            } catch (Exception e) {
                log.error("job clean failed: {}", ExceptionUtils.getStackTrace(e));
            }
        }, 0, 1, TimeUnit.DAYS);

        start = true;
    }

    /**
     * Pre-increments, so after a seed of 41 this returns 42. The id is consumed even if the later
     * database insert fails.
     */
    private long getNextJobId() {
        return jobIdBase.addAndGet(1);
    }

    /**
     * Never throws: exceptions are logged, and a zero row count is logged as well, which also
     * happens after an exception because num stays 0. Callers cannot tell whether the write
     * landed.
     */
    @Override
    public void updateJob(Job job) {
        int num = 0;
        try {
            num = jobMapper.update(job);
        } catch (Exception e) {
            log.error("update {} failed: {}", job, ExceptionUtils.getStackTrace(e));
        }
        if (num == 0) {
            log.error("update {} failed: no row affect", job);
        }
    }

    /**
     * Swallows failures and logs a zero row count in the same way as updateJob, for a single task
     * row.
     */
    @Override
    public void updateTask(Task task) {
        int num = 0;
        try {
            num = taskMapper.update(task);

            if (log.isDebugEnabled()) {
                log.error("update {} success", task);
            }
        } catch (Exception e) {
            log.error("update {} failed {}", task, ExceptionUtils.getStackTrace(e));
        }
        if (num == 0) {
            log.error("update {} failed: no row affect", task);
        }
    }

    /**
     * Throttles progress writes: a task row is written at most once per second, and the
     * compareAndSet on lastUpdate lets only one of several concurrent callers win each window.
     * Example: finishBytes 512 of fileSize 2048 logs 25 %, and a zero fileSize logs 100 % instead
     * of dividing by zero. lastUpdate must be non-null.
     */
    @Override
    public void updateTaskProgress(Task task) {
        if (task != null) {
            long current = System.currentTimeMillis();
            long last = task.getLastUpdate().longValue();
            if ((current - last > 1000) && task.getLastUpdate().compareAndSet(last, current)) {
                long finishBytes = task.getFinishBytes();
                long fileSize = task.getFileSize();
                double percent = (fileSize == 0) ? 100 : 100.0 * finishBytes / fileSize;
                log.info("job[{}] task[{}] progress finishBytes = {} fileSize = {} percent = {} %", task.getJobId(), task.getTaskSequence(), task.getFinishBytes(), task.getFileSize(), percent);
                updateTask(task);
            }
        }
    }


    /**
     * 加载进行中的任务切换
     *
     * @return
     * @throws Exception
     */

    @Override
    public int loadLastScheduledJobs(int siteId) throws Exception {
        // Selects the site's stored jobs whose status lies in the TO_BEGIN to INTERRUPTED range
        // passed to the mapper. Each job gets its task rows attached, or an empty array when it
        // has none, and is resubmitted. The return value counts every selected job, including any
        // that resubmit skips because they are already scheduled.
        Map<String, Object> params = new HashMap<>();
        params.put("siteId", siteId);
        params.put("statusStart", Task.TO_BEGIN);
        params.put("statusEnd", Task.INTERRUPTED);
        List<Job> jobList = jobMapper.selectList(params);
        for (int i = 0; i < jobList.size(); i++) {
            Job job = jobList.get(i);
            List<Task> tasks = taskMapper.selectListByJobId(job.getId());
            if (tasks != null && tasks.size() > 0) {
                job.setTasks(tasks.toArray(new Task[0]));
            } else {
                job.setTasks(new Task[0]);
            }
            resubmit(job);
        }
        return jobList.size();
    }

    /**
     * 暂停进行中的任务
     *
     * @return
     * @throws Exception
     */

    @Override
    public int unloadLastScheduleJobs(int siteId) throws Exception {
        // Loops over the snapshot array from getScheduledJobs, so internalPauseJob removing map
        // entries does not disturb the loop. The count rises for every job of the site, even one
        // that internalPauseJob declines to pause.
        int count = 0;
        Job[] jobs = getScheduledJobs(true);
        for (int i = 0; i < jobs.length; i++) {
            if (jobs[i].getSiteId() == siteId) {
                internalPauseJob(jobs[i]);
                count++;
            }
        }
        return count;
    }

    /**
     * 提交任务
     *
     * @param job 待提交任务
     * @return 任务ID
     */
    @Override
    public synchronized long submit(Job job) throws Exception {
        // All checks run before any state changes: an invalid job, an unstarted manager, a full
        // registry or an unknown site throws without consuming an id.
        if ((job == null || job.getTasks() == null || job.getTasks().length == 0)) {
            throw new SubmitFailedException("job or task is null");
        }
        if (!start) {
            throw new SubmitFailedException("jobManager is not start");
        }

        int jobCount = scheduledJobs.size();
        // The comparison is strict: with exactly 1000 scheduled jobs a submit is still accepted.
        if (jobCount > MAX_SCHEDULED_JOB) {
            throw new SubmitFailedException(String.format("too many scheduled job (max: %d now: %d)", MAX_SCHEDULED_JOB, jobCount));
        }
        if (job.getSiteId() <= 0) {
            throw new SiteNotFoundException("Site does not exist: " + job.getSiteId());
        }

        // A failed lookup and a missing row both surface as SiteNotFoundException, and the former
        // keeps the cause.
        Site site = null;
        try {
            site = siteMapper.selectById(job.getSiteId());
        } catch (Exception e) {
            throw new SiteNotFoundException(String.format("Query site %d failed", job.getSiteId()), e);
        }

        if (site == null) {
            throw new SiteNotFoundException("Site does not exist: " + job.getSiteId());
        }
        job.setId(getNextJobId());
        if (job.getName() == null) {
            job.setName("unknown job");
        }
        if (job.getDescription() == null) {
            job.setDescription(job.getName());
        }

        job.setCurrentTaskIndex(0);
        job.setStartTime(new Date());

        // 添加到待运行列表
        job.setStatus(Task.TO_BEGIN);

        Task[] tasks = job.getTasks();
        // Each task's sequence is its array index, which lets getTask index the live task array
        // directly by sequence.
        for (int i = 0; i < tasks.length; i++) {
            tasks[i].setStatus(Task.TO_BEGIN);
            tasks[i].setJobId(job.getId());
            tasks[i].setTaskSequence(i);

            // updateTaskProgress reads lastUpdate without a null check, so every task gets a
            // counter. Starting at zero means the first progress call always passes the one-second
            // throttle.
            if (tasks[i].getLastUpdate() == null) {
                tasks[i].setLastUpdate(new AtomicLong(0));
            }
        }

        // 添加任务记录到数据库中
        try {
            // The rows are written before the job enters the registry, so a failed insert leaves
            // no in-memory trace; the id already taken is not reused.
            insertJobAndTask(job, tasks);
        } catch (Exception e) {
            throw new SubmitFailedException("save job and task failed:" + e.getMessage(), e);
        }

        // The job is registered before it is queued, so getJob and getTask find it from the moment
        // its runner can start.
        scheduledJobs.put(job.getId(), job);

        // 把任务添加到JobRunner线程池
        pool.submit(new JobRunner(job));

        // 返回jobID
        return job.getId();
    }

    /**
     * Reopen
     */
    private synchronized boolean resubmit(Job job) throws Exception {
        // Guards against duplicates: a job already in the registry is left alone and resume
        // reports false. Pause, cancel, finish and abort all remove the job from the map, which is
        // what lets it be accepted here again.
        if (scheduledJobs.containsKey(job.getId())) {
            return false;
        }

        // 添加到待运行列表
        job.setStatus(Task.TO_BEGIN);

        Task[] tasks = job.getTasks();
        if (tasks == null) {
            tasks = new Task[0];
        }
        for (int i = 0; i < tasks.length; i++) {
            if (tasks[i].getLastUpdate() == null) {
                tasks[i].setLastUpdate(new AtomicLong(0));
            }
            // Only paused or aborted tasks are reset to TO_BEGIN with a cleared message; tasks in
            // any other status keep it.
            if (tasks[i].getStatus() == Task.PAUSED || tasks[i].getStatus() == Task.ABORTED) {
                tasks[i].setStatus(Task.TO_BEGIN);
                tasks[i].setErrorMsg("");
            }
        }
        job.setErrorMsg("");

        // 更新job
        updateJob(job);

        // Only the job row was written just before this; the task resets above stay in memory.
        scheduledJobs.put(job.getId(), job);

        // 把任务添加到JobRunner线程池
        pool.submit(new JobRunner(job));

        return true;
    }

    private void insertJobAndTask(Job job, Task[] tasks) throws Exception {
        // Uses one non-autocommit batch session, so the job row and every task row commit together
        // or roll back together. The session is closed on every path and the failure is rethrown.
        if (job == null || tasks == null) {
            throw new Exception("job or task is null");
        }
        SqlSession sqlSession = null;
        try {
            sqlSession = sqlSessionFactory.openSession(ExecutorType.BATCH, false);

            JobMapper jobMapper = sqlSession.getMapper(JobMapper.class);
            TaskMapper taskMapper = sqlSession.getMapper(TaskMapper.class);

            jobMapper.insert(job);
            for (int i = 0; i < tasks.length; i++) {
                taskMapper.insert(tasks[i]);
            }

            sqlSession.commit();
        } catch (Exception e) {
            if (sqlSession != null) {
                sqlSession.rollback();
            }
            throw e;
        } finally {
            if (sqlSession != null) {
                sqlSession.close();
            }
        }
    }

    @Override
    public boolean cancel(long jobId) throws Exception {
        // For a scheduled job, getJob returns the live registry object; otherwise it returns a
        // database copy with tasks loaded, so internalCancelJob has a task array to walk.
        Job job = getJob(jobId, true);

        if (job != null && job.canCancel()) {
            internalCancelJob(job);
            return true;
        }
        return false;
    }

    @Override
    public int cancel(long jobIds[]) throws Exception {
        // Counts the ids whose single cancel returned true; an empty array gives 0.
        int count = 0;
        for (int i = 0; i < jobIds.length; i++) {
            if (cancel(jobIds[i])) {
                count++;
            }
        }
        return count;
    }


    /**
     * 停止任务、标记任务为暂停状态
     *
     * @param jobId
     * @return
     * @throws Exception
     */
    @Override
    public boolean pause(long jobId) throws Exception {
        // Uses the same lookup as cancel. The job's canPause decides, and internalPauseJob checks
        // it again.
        Job job = getJob(jobId, true);
        if (job != null && job.canPause()) {
            internalPauseJob(job);
            return true;
        }
        return false;
    }

    /**
     * 停止任务，清除所有已提交任务的状态，并标记为暂停状态
     *
     * @param jobIds
     * @return
     * @throws Exception
     */
    @Override
    public int pause(long jobIds[]) throws Exception {

        // Counts the ids whose single pause succeeded.
        int count = 0;
        for (int i = 0; i < jobIds.length; i++) {
            if (pause(jobIds[i])) {
                count++;
            }
        }
        return count;
    }

    /**
     * 恢复任务
     *
     * @param jobId
     * @return
     * @throws Exception
     */
    @Override
    public boolean resume(long jobId) throws Exception {
        // A paused job has left the registry, so getJob reloads it with its tasks from the
        // database and resubmit queues that fresh object.
        Job job = getJob(jobId, true);
        if (job != null && job.canResume()) {
            return resubmit(job);
        }
        return false;
    }

    @Override
    public int resume(long jobIds[]) throws Exception {
        // Counts the ids that resubmit actually queued.
        int count = 0;
        for (int i = 0; i < jobIds.length; i++) {
            if (resume(jobIds[i])) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int purge(Map<String, Object> params) throws Exception {
        // Turns the filter into ids through the mapper's selectList and delegates; when nothing
        // matches it returns 0 without opening a session.
        List<Job> jobs = jobMapper.selectList(params);
        if (jobs != null && jobs.size() > 0) {
            return purge(jobs.stream().mapToLong(Job::getId).toArray());
        }
        return 0;
    }

    @Override
    public int purge(long jobIds[]) throws Exception {
        // Deletes each job row, its checkpoint files and its task rows in one batch session, then
        // vacuums once and commits. The count is the number of ids processed, not rows removed; an
        // empty array still vacuums and returns 0. File deletions take effect on disk at once, so
        // a rollback restores rows but not checkpoint files.
        int count = 0;
        SqlSession sqlSession = null;
        try {
            sqlSession = sqlSessionFactory.openSession(ExecutorType.BATCH, false);

            JobMapper jobMapper = sqlSession.getMapper(JobMapper.class);
            TaskMapper taskMapper = sqlSession.getMapper(TaskMapper.class);

            for (long jobId : jobIds) {
                Map<String, Object> jobParams = new HashMap<>();
                jobParams.put("id", jobId);

                log.info("clear job {}", jobId);

                jobMapper.delete(jobParams);

                Map<String, Object> taskParams = new HashMap<>();
                taskParams.put("jobId", jobId);

                // Task rows are read before their delete so that their sequences can name the
                // checkpoint files.
                List<Task> tasks = taskMapper.selectListByJobId(jobId);
                for (int i = 0; i < tasks.size(); i++) {
                    Files.deleteIfExists(Paths.get(systemModule.getDownloadCheckpointFilePath(jobId, tasks.get(i).getTaskSequence())));
                    Files.deleteIfExists(Paths.get(systemModule.getUploadCheckpointFilePath(jobId, tasks.get(i).getTaskSequence())));
                }

                taskMapper.delete(taskParams);

                count++;
            }

            // 释放空间
            jobMapper.vacuum();

            sqlSession.commit();
        } catch (Exception e) {
            if (sqlSession != null) {
                sqlSession.rollback();
            }
            throw e;
        } finally {
            if (sqlSession != null) {
                sqlSession.close();
            }
        }
        return count;
    }

    /**
     * 返回正在运行的JOB数组
     *
     * @param loadTasks 是否包含task信息
     * @return
     * @throws Exception
     */
    @Override
    public Job[] getRunningJobs(boolean loadTasks) throws Exception {
        // The array is a fresh copy sorted by ascending id for a stable order, but the Job objects
        // in it are the live ones.
        Job[] jobs = runningJobs.values().toArray(new Job[0]);
        Arrays.sort(jobs, Comparator.comparingLong(Job::getId));
        return jobs;
    }

    /**
     * 返回未完成JOB数组
     *
     * @param loadTasks 是否包含task信息
     * @return
     * @throws Exception
     */

    @Override
    public Job[] getScheduledJobs(boolean loadTasks) throws Exception {
        // Uses the same snapshot and ordering as getRunningJobs, over every job still in
        // scheduledJobs.
        Job[] jobs = scheduledJobs.values().toArray(new Job[0]);
        Arrays.sort(jobs, Comparator.comparingLong(Job::getId));
        return jobs;
    }

    @Override
    public Job[] getJobs(Map<String, Object> params, boolean loadTasks) throws Exception {
        // Always reads from the database, so the results are not the live registry objects. Tasks
        // are attached only when loadTasks is set, with one query per job.
        List<Job> jobList = jobMapper.selectList(params);

        if (loadTasks) {
            for (int i = 0; i < jobList.size(); i++) {
                Job job = jobList.get(i);

                job.setTasks(taskMapper.selectListByJobId(job.getId()).toArray(new Task[0]));
            }
        }

        return jobList.toArray(new Job[0]);
    }

    @Override
    public Job getJob(long jobId, boolean loadTasks) throws Exception {
        // 先看未完成列表中是否存在
        Job job = scheduledJobs.get(jobId);
        // A scheduled job comes back as the live object with its in-memory tasks whatever
        // loadTasks says. Otherwise this returns the stored row, with tasks only when requested,
        // or null if no row exists.
        if (job != null) {
            return job;
        } else {
            job = jobMapper.selectOne(jobId);
            if (job != null && loadTasks) {
                job.setTasks(taskMapper.selectListByJobId(jobId).toArray(new Task[0]));
            }
        }
        return job;
    }

    @Override
    public Job getScheduledJob(long jobId) throws Exception {
        // Looks in the registry only, so it returns null once the job has left the map.
        return scheduledJobs.get(jobId);
    }

    private Job cloneJob(Job job, boolean loadTasks) {

        Job clone = job.clone();
        if (loadTasks && job.getTasks() != null && job.getTasks().length > 0) {
            Task[] cloneTasks = new Task[job.getTasks().length];
            for (int i = 0; i < job.getTasks().length; i++) {
                cloneTasks[i] = job.getTasks()[i].clone();
            }
        }
        return clone;
    }

    /**
     * 返回task信息，如果task运行中，返回运行中的task信息
     *
     * @param jobId        jobID
     * @param taskSequence task 在JOB中的顺位
     * @return 运行中的task信息
     * @throws Exception
     */
    @Override
    public Task getTask(long jobId, int taskSequence) throws Exception {
        // For a scheduled job the task is cloned from memory, so callers see its current state but
        // cannot alter the live task; an out-of-range sequence returns null. For any other job the
        // stored row is fetched by job id and sequence.
        Job job = scheduledJobs.get(jobId);
        if (job != null) {
            Task[] tasks = job.getTasks();
            if (tasks == null || taskSequence < 0 || taskSequence >= tasks.length) {
                return null;
            }
            return tasks[taskSequence].clone();
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("jobId", jobId);
            params.put("taskSequence", taskSequence);
            return taskMapper.selectOne(params);
        }
    }

    // 如果传入的job不是引用，那么必然出现数据不一致

    @Override
    public void internalStartJob(Job job) {
        // Writes TRANSFERRING, then records the job as running; the job also stays in
        // scheduledJobs.
        if (job == null) {
            return;
        }
        // 更新job状态为， 运行中
        job.setStatus(Task.TRANSFERRING);
        updateJob(job);
        runningJobs.put(job.getId(), job);
    }

    @Override
    public void internalInterruptJob(Job job) {
        // Only the status changes: the job stays in both maps and its tasks are untouched.
        if (job == null) {
            return;
        }
        // 更新job状态为运行失败
        job.setStatus(Task.INTERRUPTED);
        updateJob(job);
    }

    /**
     * 返回暂停后清除所有已提交任务的状态，并标记为暂停状态
     *
     * @param job
     */
    @Override
    public void internalPauseJob(Job job) {
        // A job whose canPause is false is skipped with a log entry instead of an exception. The
        // row is written before the job leaves both maps, and that removal is what lets resubmit
        // accept it later.
        if (job == null) {
            return;
        }

        if (!job.canPause()) {
            log.error("Can't pause {}, status is {}", job, job.getStatusString());
            return;
        }

        log.info("Pausing: {}", job);

        // 更新job状态为暂停
        job.setStatus(Task.PAUSED);
        job.setEndTime(new Date());
        job.setErrorMsg("Paused by user");
        updateJob(job);
        runningJobs.remove(job.getId());
        scheduledJobs.remove(job.getId());

        // Clear all task's statuses and set task as paused
        Task[] tasks = job.getTasks();

        // 更新task状态为暂停
        for (int i = 0; i < tasks.length; i++) {
            // Only tasks not yet in a final status become PAUSED and are written. The task array
            // must be non-null here.
            if (!tasks[i].isFinalStatus()) {
                tasks[i].setStatus(Task.PAUSED);
                updateTask(tasks[i]);
            }
        }

        log.info("Paused: {}", job);
    }

    @Override
    public void internalCancelJob(Job job) {
        // Uses the same guard, row write and map removal as internalPauseJob, but its task
        // handling starts at the current task index.
        if (job == null) {
            return;
        }
        if (!job.canCancel()) {
            log.error("Can't cancel {}, status is {}", job, job.getStatusString());
            return;
        }

        log.info("Canceling: {}", job);

        job.setStatus(Task.CANCELED);
        job.setEndTime(new Date());
        job.setErrorMsg("Canceled by user");
        updateJob(job);
        runningJobs.remove(job.getId());
        scheduledJobs.remove(job.getId());

        // Clear all task's statuses and set task as canceled
        Task[] tasks = job.getTasks();
        int index = job.getCurrentTaskIndex();
        // Tasks before currentTaskIndex are left as they are. From there on, non-final tasks, and
        // paused ones whatever isFinalStatus says of them, become CANCELED. Example: with index 2
        // and 5 tasks, only tasks 2 to 4 are touched.
        for (int i = index; i < tasks.length; i++) {
            if (!tasks[i].isFinalStatus() || tasks[i].getStatus() == Task.PAUSED) {
                tasks[i].setStatus(Task.CANCELED);
                updateTask(tasks[i]);
            }
        }

        log.info("Canceled: {}", job);
    }

    // 成功完成
    @Override
    public void internalFinishJob(Job job) {
        // Unlike pause and cancel, the maps are cleared before the row is written, and no task
        // rows are updated.
        if (job == null) {
            return;
        }

        // 更新job状态为成功完成
        job.setStatus(Task.FINISHED);
        job.setEndTime(new Date());
        runningJobs.remove(job.getId());
        scheduledJobs.remove(job.getId());

        updateJob(job);
    }

    // 中断
    @Override
    public void internalAbortJob(Job job) {
        // Uses the same ordering as internalFinishJob. If the job is later resubmitted, resubmit
        // resets its ABORTED tasks to TO_BEGIN.
        if (job == null) {
            return;
        }

        // 更新job状态为中断
        job.setStatus(Task.ABORTED);
        job.setEndTime(new Date());
        runningJobs.remove(job.getId());
        scheduledJobs.remove(job.getId());

        updateJob(job);
    }

    @Override
    public void reSaveTasks(Task[] tasks) throws Exception {
        // Replaces every stored task of the job named by tasks[0]: all rows for that job id are
        // deleted and the given tasks inserted in one transaction. Every task is expected to carry
        // that same job id, and a null or empty array does nothing.
        if (tasks == null || tasks.length == 0) {
            return;
        }
        SqlSession sqlSession = null;
        try {
            sqlSession = sqlSessionFactory.openSession(ExecutorType.BATCH, false);
            TaskMapper taskMapper = sqlSession.getMapper(TaskMapper.class);
            Map<String, Object> params = new HashMap<>();
            params.put("jobId", tasks[0].getJobId());
            taskMapper.delete(params);
            for (int i = 0; i < tasks.length; i++) {
                taskMapper.insert(tasks[i]);
            }
            sqlSession.commit();
        } catch (Exception e) {
            if (sqlSession != null) {
                sqlSession.rollback();
            }
            throw e;
        } finally {
            if (sqlSession != null) {
                sqlSession.close();
            }
        }
    }

    @Override
    public void updateJobAndTask(Job job, Task[] tasks) throws Exception {
        // Transactional counterpart of updateJob and updateTask: failures roll back and propagate
        // instead of being logged, and row counts are not checked.
        if (job == null || tasks == null || tasks.length == 0) {
            throw new Exception("job or task is null");
        }
        SqlSession sqlSession = null;
        try {
            sqlSession = sqlSessionFactory.openSession(ExecutorType.BATCH, false);

            JobMapper jobMapper = sqlSession.getMapper(JobMapper.class);
            TaskMapper taskMapper = sqlSession.getMapper(TaskMapper.class);

            jobMapper.update(job);

            for (int i = 0; i < tasks.length; i++) {
                taskMapper.update(tasks[i]);
            }

            sqlSession.commit();
        } catch (Exception e) {
            if (sqlSession != null) {
                sqlSession.rollback();
            }
            throw e;
        } finally {
            if (sqlSession != null) {
                sqlSession.close();
            }
        }
    }

    @Override
    public void cleanAllFinish(Map<String, Object> params) {
        // The same filter map feeds both deletes, tasks first, through the shared mappers rather
        // than a batch session.
        taskMapper.delete(params);
        jobMapper.delete(params);
    }

    @Override
    @PreDestroy
    public void close() throws IOException {
        // shutdownNow interrupts running workers, discards queued runners and stops the daily
        // clean. The container also calls this through @PreDestroy.
        if (pool != null) {
            pool.shutdownNow();
        }
        if (jobClean != null) {
            jobClean.shutdownNow();
        }
    }

    /**
     * Names threads jobManager-<factory number>-thread-<thread number>; the first thread of the
     * first factory is jobManager-1-thread-1.
     */
    private static class DefaultThreadFactory implements ThreadFactory {
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        DefaultThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            // Uses the security manager's thread group when one is installed, and otherwise the
            // creating thread's group.
            group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            namePrefix = "jobManager-" +
                    poolNumber.getAndIncrement() +
                    "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            // New threads inherit daemon status and priority from their creator, so both are reset
            // and workers are non-daemon at normal priority.
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }
}
