/*
 * Runs a timing task. Quartz calls execute on each cron firing, which reads the TimingTask from
 * the job data map, takes the retry count from the current session's site and passes both to
 * doJob. doJob builds a transfer Job according to the task's mode (upload or download), submits it
 * through IJobManager and retries failures with growing pauses. The two generate methods turn the
 * source and target path templates into tasks: an optional mkdir on the target directory, followed
 * by a single or wildcard put or get. The Spring beans are looked up each time an instance is
 * constructed, so instances created by Quartz and by new both receive them.
 */
package com.galtavia.mft.client.core.module.quartz.job;

import com.galtavia.mft.client.core.model.entity.Task;
import com.galtavia.mft.client.core.model.entity.TimingTask;
import com.galtavia.mft.client.core.module.currentsite.ICurrentSiteModule;
import com.galtavia.mft.client.core.module.schedule.IJobManager;
import com.galtavia.mft.client.core.module.spring.ApplicationContextUtils;
import com.galtavia.mft.client.core.module.templateparse.TemplateParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class TimingJob implements Job {
	private static final Logger log = LogManager.getLogger(TimingJob.class);
	private IJobManager jobManager = ApplicationContextUtils
			.getBean(IJobManager.class);
	private ICurrentSiteModule currentSiteModule = ApplicationContextUtils
			.getBean(ICurrentSiteModule.class);

	@Override
	public void execute(JobExecutionContext jobExecutionContext)
			throws JobExecutionException {
		// This is the object QuartzModuleImpl.schedule stored under "timingTask".
		TimingTask timingTask = (TimingTask) jobExecutionContext.getJobDetail()
				.getJobDataMap().get("timingTask");
		log.info("{} start", timingTask);
		try {
			// The retry count comes from the site; a failure during this session lookup is caught
			// and logged just like a submit failure.
			int retryCount = currentSiteModule.getSession(
					timingTask.getSiteId()).getSite().getRetryCount();
			doJob(timingTask, retryCount);
		} catch (Exception e) {
			// Failures are only logged; the job keeps its trigger and runs again at its next cron
			// time.
			log.error("{} execute failed: {}", timingTask,
					ExceptionUtils.getStackTrace(e));
		}
	}

	/**
	 * 按定时任务的模式生成任务并提交，失败时按指数退避重试
	 * 
	 * @throws Exception
	 */
	public void doJob(TimingTask timingTask, int maxRetry) throws Exception {
		// The loop makes maxRetry + 1 attempts. For example, with maxRetry 2: attempt, wait 4 s,
		// attempt, wait 8 s, attempt, then the last exception is thrown.
		int retry = 0;
		while (true) {
			try {
				com.galtavia.mft.client.core.model.entity.Job job;
				switch (timingTask.getMode()) {
				case "upload":
					job = generateUploadJob(timingTask);
					break;
				case "download":
					job = generateDownloadJob(timingTask);
					break;
				default:
					// This is thrown inside the try, so an unknown mode also counts as a failed
					// attempt and is retried.
					throw new Exception("unknown timing task mode: "
							+ timingTask.getMode());
				}
				long jobId = jobManager.submit(job);
				log.info("{} execute success, submit jobId = {}", timingTask,
						jobId);
				// Only a successful submit leaves the loop; every other exit throws.
				break;
			} catch (Exception e) {
				if (retry < maxRetry) {
					log.error("{} submit failed {}, retry = {}", timingTask,
							ExceptionUtils.getStackTrace(e), retry);
					retry++;
					try {
						Thread.sleep(getSleepTime(retry));
					} catch (InterruptedException e1) {
						// On interrupt the flag is restored and retrying stops, rethrowing the
						// submit failure rather than the InterruptedException.
						Thread.currentThread().interrupt();
						throw e;
					}
				} else {
					throw e;
				}
			}
		}
	}

	/**
	 * The pause is 2^retryCount × 2000 ms: retry 1 gives 4000, retry 2 gives 8000, retry 3 gives
	 * 16000. retry is incremented before the call, so the first pause is 4 s.
	 */
	private long getSleepTime(int retryCount) {
		return ((long) Math.pow(2, retryCount)) * 2000;
	}

	private com.galtavia.mft.client.core.model.entity.Job generateUploadJob(TimingTask timingTask) {
		// 得到文件全路径
		String localFilePath = TemplateParser.parse(timingTask
				.getSourceFilePath());
		String serverDirPath = TemplateParser.parse(timingTask
				.getTargetFilePath());
		com.galtavia.mft.client.core.model.entity.Job job = new com.galtavia.mft.client.core.model.entity.Job();
		job.setSiteId(timingTask.getSiteId());
		// For site 3 and name "daily", the job name is "3:daily".
		job.setName(timingTask.getSiteId() + ":" + timingTask.getName());
		job.setDescription(timingTask.getDescription());
		List<Task> taskList = new ArrayList<>();
		Task task;
		// 设置自动建立远程文件夹
		if (timingTask.isAutoMkdir()) {
			task = new Task();
			task.setCommand("mkdir");
			task.setParams(serverDirPath);
			taskList.add(task);
		}
		task = new Task();
		// A "*" in the parsed local path selects mput; otherwise put is used.
		if (localFilePath.contains("*")) {
			task.setCommand("mput");
		} else {
			task.setCommand("put");
		}
		// Params take the form local->remote, for example "/data/a.txt->/in".
		task.setParams(String.format("%s->%s", localFilePath, serverDirPath));
		taskList.add(task);
		job.setTasks(taskList.toArray(new Task[0]));
		return job;
	}

	private com.galtavia.mft.client.core.model.entity.Job generateDownloadJob(TimingTask timingTask) {
		// 得到文件全路径
		String serverFilePath = TemplateParser.parse(timingTask
				.getSourceFilePath());
		String localDirPath = TemplateParser.parse(timingTask
				.getTargetFilePath());
		com.galtavia.mft.client.core.model.entity.Job job = new com.galtavia.mft.client.core.model.entity.Job();
		job.setSiteId(timingTask.getSiteId());
		job.setName(timingTask.getSiteId() + ":" + timingTask.getName());
		job.setDescription(timingTask.getDescription());
		List<Task> taskList = new ArrayList<>();
		Task task;
		// 设置自动建立本地文件夹
		if (timingTask.isAutoMkdir()) {
			task = new Task();
			task.setCommand("lmkdir");
			task.setParams(localDirPath);
			taskList.add(task);
		}
		task = new Task();
		if (serverFilePath.contains("*")) {
			task.setCommand("mget");
		} else {
			task.setCommand("get");
		}
		task.setParams(String.format("%s<-%s", localDirPath, serverFilePath));
		taskList.add(task);
		job.setTasks(taskList.toArray(new Task[0]));
		return job;
	}

}
