/*
 * MyBatis mapper for the Task records of a job: insert, list by job id, select one or delete
 * through a condition map, update, and fetch the job's current task.
 */
package com.galtavia.mft.client.core.mapper;

import com.galtavia.mft.client.core.model.entity.Task;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface TaskMapper {

	/**
	 * 插入一条数据
	 */
	void insert(Task o);

	/**
	 * 查询JobID对应的Task列表
	 */
	List<Task> selectListByJobId(@Param("jobId") final long jobId);

	/**
	 * 根据条件查询一条数据
	 */
	Task selectOne(Map<String, Object> params);

	/**
	 * 更新数据
	 */
	int update(Task o);

	/**
	 * 删除一条数据
	 */
	int delete(Map<String, Object> params);

	/**
	 * The single unannotated long is bound by MyBatis whatever name the statement gives it.
	 */
	Task getJobCurrentTask(final long jobId);
}
