/*
 * Keeps stored timing tasks and a Quartz scheduler in step. Tasks are read and written through
 * TimingTaskMapper, and a task with status 1 is one that should have a cron job. schedule
 * registers such a job under a key whose name and group are both the task id, and terminate
 * deletes that job. switchStatus is the path that changes status: it schedules or terminates first
 * and writes the new status only when that succeeds, while update refuses status-1 tasks and
 * delete terminates them first. The scheduler is started in init and shut down in close, and most
 * methods that change the scheduler or table are synchronized on this instance so their steps do
 * not interleave.
 */
package com.galtavia.mft.client.core.module.quartz;

import com.galtavia.mft.client.core.mapper.TimingTaskMapper;
import com.galtavia.mft.client.core.model.entity.TimingTask;
import com.galtavia.mft.client.core.model.vo.request.SwitchStatusRequest;
import com.galtavia.mft.client.core.model.vo.response.OperateResponse;
import com.galtavia.mft.client.core.module.quartz.job.TimingJob;
import com.galtavia.mft.client.core.service.ISiteService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class QuartzModuleImpl implements IQuartzModule {
	private static final Logger log = LogManager.getLogger(QuartzModuleImpl.class);
	/**
	 * Assigned and started in init; schedule and terminate rely on it, so they fail until init has
	 * run.
	 */
	private Scheduler quartzScheduler;

	@Autowired
	private TimingTaskMapper timingTaskMapper;
	@Autowired
	private ISiteService siteService;

	@PostConstruct
	public void init() throws Exception {
		quartzScheduler = StdSchedulerFactory.getDefaultScheduler();
		// Triggers only fire once the scheduler is started; jobs scheduled afterwards begin firing
		// at their next cron time.
		quartzScheduler.start();
	}

	@PreDestroy
	public void close() throws Exception {
		// The null check covers an init that threw before the scheduler was assigned.
		if (this.quartzScheduler != null) {
			this.quartzScheduler.shutdown();
		}
	}

	@Override
	public synchronized void loadTimingTask(int siteId) {
		Map<String, Object> params = new HashMap<>();
		params.put("siteId", siteId);
		List<TimingTask> timingTaskList = timingTaskMapper.selectList(params);
		if (timingTaskList != null) {
			for (TimingTask timingTask : timingTaskList) {
				if (timingTask.getStatus() == 1) {
					schedule(timingTask);
				}
			}
		}
	}

	@Override
	public synchronized void unloadTimingTask(int siteId) {
		Map<String, Object> params = new HashMap<>();
		params.put("siteId", siteId);
		List<TimingTask> timingTaskList = timingTaskMapper.selectList(params);
		if (timingTaskList != null) {
			for (TimingTask timingTask : timingTaskList) {
				if (timingTask.getStatus() == 1) {
					terminate(timingTask);
				}
			}
		}
	}

	@Override
	public synchronized OperateResponse schedule(TimingTask timingTask) {
		OperateResponse response = new OperateResponse();
		try {
			// A task id such as 42 becomes both the name and the group of the job and trigger keys
			// ("42"/"42"); terminate rebuilds the same job key from the id.
			String key = String.valueOf(timingTask.getId());
			JobDetail newJob = JobBuilder.newJob(TimingJob.class)
					.withIdentity(key, key).build();
			newJob.getJobDataMap().put("timingTask", timingTask);
			// An existing job means the task is already scheduled, so success is returned without
			// replacing its trigger or data, and switching a task to 1 twice does not fail.
			if (quartzScheduler.checkExists(newJob.getKey())) {
				response.setSuccess(true);
				return response;
			}
			// cronSchedule throws on an invalid expression, which the catch turns into a failure
			// message.
			Trigger newTrigger = TriggerBuilder
					.newTrigger()
					.withIdentity(key, key)
					.withSchedule(
							CronScheduleBuilder.cronSchedule(timingTask
									.getCrontab())).build();
			// TimingJob copies this description into the submitted job, so it marks the run as
			// scheduled; executeOnce writes "executeOnce" instead.
			timingTask.setDescription("schedule");
			Date date = quartzScheduler.scheduleJob(newJob, newTrigger);
			log.info("{} schedule success", timingTask);
			response.setSuccess(true);
			response.setData(date);
		} catch (Exception e) {
			response.setSuccess(false);
			response.setMessage(e.getMessage());
		}
		return response;
	}

	@Override
	public synchronized OperateResponse terminate(TimingTask timingTask) {
		OperateResponse response = new OperateResponse();
		try {
			String key = String.valueOf(timingTask.getId());
			JobKey jobKey = JobKey.jobKey(key, key);
			// deleteJob also removes the job's triggers, and a missing job is not an error here,
			// so terminating an unscheduled task still succeeds.
			quartzScheduler.deleteJob(jobKey);
			response.setSuccess(true);
		} catch (Exception e) {
			response.setSuccess(false);
			response.setMessage(e.getMessage());
		}
		return response;
	}

	@Override
	public OperateResponse executeOnce(TimingTask timingTask) {
		OperateResponse response = new OperateResponse();
		try {
			TimingJob timingJob = new TimingJob();
			timingTask.setDescription("executeOnce");
			timingJob.doJob(timingTask, 0);
			response.setSuccess(true);
			log.info("{} execute once success", timingTask);
		} catch (Exception e) {
			response.setSuccess(false);
			response.setMessage(e.getMessage());
		}
		return response;
	}

	@Override
	public synchronized OperateResponse updateTimingTask(
			Map<String, Object> params) {
		OperateResponse response = new OperateResponse();
		try {
			// The id is read through String.valueOf, so an Integer or a numeric String both work;
			// a missing id becomes "null", whose NumberFormatException is reported as a failure.
			int id = Integer.valueOf(String.valueOf(params.get("id")));
			TimingTask task = timingTaskMapper.selectById(id);
			if (task == null) {
				response.setSuccess(false);
				response.setMessage(String
						.format("timing task %d not existed", id));
				return response;
			}
			// A status-1 task has a live job running with the TimingTask placed in its data map at
			// schedule time, so edits are refused until the task is switched off.
			if (task.getStatus() == 1) {
				response.setSuccess(false);
				response.setMessage(String
						.format("timing task %d is running", id));
				return response;
			}
			// Status is dropped so that only switchStatus can change it, keeping the row and the
			// scheduler in step.
			params.remove("status");
			timingTaskMapper.update(params);
			response.setSuccess(true);
		} catch (Exception e) {
			response.setSuccess(false);
			response.setMessage(e.getMessage());
		}
		return response;
	}

	@Override
	public OperateResponse addTimingTask(TimingTask timingTask) {
		OperateResponse response = new OperateResponse();
		try {
			// A null from getSite means the site id is unknown, and nothing is inserted.
			if (siteService.getSite(timingTask.getSiteId()) == null) {
				response.setSuccess(false);
				response.setMessage(String.format("site id %d not existed",
						timingTask.getSiteId()));
				return response;
			}
			// New tasks always start at 0 (unscheduled), whatever the caller set; switchStatus
			// turns them on.
			timingTask.setStatus(0);
			timingTaskMapper.insert(timingTask);
			response.setSuccess(true);
		} catch (Exception e) {
			response.setSuccess(false);
			response.setMessage(e.getMessage());
		}
		return response;
	}

	@Override
	public synchronized OperateResponse deleteTimingTask(int id) {
		OperateResponse response = new OperateResponse();
		try {
			TimingTask task = timingTaskMapper.selectById(id);
			if (task == null) {
				response.setSuccess(false);
				response.setMessage(String
						.format("timing task %d not existed", id));
				return response;
			}
			// Because of &&, terminate runs only for status 1; if it fails, the row is kept.
			if (task.getStatus() == 1 && !terminate(task).isSuccess()) {
				response.setSuccess(false);
				response.setMessage(String
						.format("timing task %d is running", id));
				return response;
			}
			timingTaskMapper.delete(id);
			response.setSuccess(true);
		} catch (Exception e) {
			response.setSuccess(false);
			response.setMessage(e.getMessage());
		}
		return response;
	}

	@Override
	public OperateResponse<List<TimingTask>> selectTimingTask(int siteId) {
		OperateResponse<List<TimingTask>> response = new OperateResponse<>();
		try {
			Map<String, Object> params = new HashMap<>();
			params.put("siteId", siteId);
			List<TimingTask> list = timingTaskMapper.selectList(params);
			// A null from the mapper becomes an empty list, so a successful response never carries
			// null data.
			if (list == null) {
				list = new ArrayList<>();
			}
			response.setSuccess(true);
			response.setData(list);
		} catch (Exception e) {
			// This is the only method here that also logs the stack trace.
			log.error(ExceptionUtils.getStackTrace(e));
			response.setSuccess(false);
			response.setMessage(e.getMessage());
		}
		return response;
	}

	@Override
	public synchronized OperateResponse switchStatus(SwitchStatusRequest request) {
		OperateResponse response = new OperateResponse();
		try {
			TimingTask timingTask = timingTaskMapper.selectById(request.getId());
			if (timingTask == null) {
				response.setSuccess(false);
				response.setMessage(String.format(
						"timing task %d not existed", request.getId()));
				return response;
			}
			OperateResponse scheduleResponse;
			// Status 1 schedules and status 0 terminates; any other value is rejected before the
			// table is touched.
			if (request.getStatus() == 1) {
				scheduleResponse = schedule(timingTask);
			} else if (request.getStatus() == 0) {
				scheduleResponse = terminate(timingTask);
			} else {
				response.setSuccess(false);
				response.setMessage("unknown status " + request.getStatus());
				return response;
			}
			// The status is written only after the scheduler change succeeded; on failure the row
			// keeps its old status.
			if (scheduleResponse.isSuccess()) {
				Map<String, Object> params = new HashMap<>();
				params.put("id", request.getId());
				params.put("status", request.getStatus());
				timingTaskMapper.update(params);
				response.setSuccess(true);
			}
			// The scheduler's own response is returned, so a successful switch to 1 carries the
			// next fire date as data.
			return scheduleResponse;
		} catch (Exception e) {
			response.setSuccess(false);
			response.setMessage(e.getMessage());
		}
		return response;
	}

}
