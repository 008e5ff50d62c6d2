/*
 * Declares the timing-task operations: loading and unloading a site's tasks into a scheduler;
 * scheduling, terminating or running one task once; and editing, adding, deleting, listing and
 * switching stored tasks. Most of these operations report their outcome through an
 * OperateResponse.
 */
package com.galtavia.mft.client.core.module.quartz;

import com.galtavia.mft.client.core.model.entity.TimingTask;
import com.galtavia.mft.client.core.model.vo.request.SwitchStatusRequest;
import com.galtavia.mft.client.core.model.vo.response.OperateResponse;

import java.util.List;
import java.util.Map;

public interface IQuartzModule {

	void loadTimingTask(int siteId);

	void unloadTimingTask(int siteId);

	OperateResponse schedule(TimingTask timingTask);

	OperateResponse executeOnce(TimingTask timingTask);

	OperateResponse terminate(TimingTask timingTask);

	OperateResponse updateTimingTask(Map<String, Object> params);

	OperateResponse addTimingTask(TimingTask timingTask);

	OperateResponse deleteTimingTask(int taskId);

	OperateResponse<List<TimingTask>> selectTimingTask(int siteId);

	OperateResponse switchStatus(SwitchStatusRequest request);
}
