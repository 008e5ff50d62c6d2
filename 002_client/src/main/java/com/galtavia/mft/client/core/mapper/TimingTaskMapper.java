/*
 * MyBatis mapper for TimingTask records: insert, delete by id, update from a parameter map, read
 * one by id, and list through a filter map.
 */
package com.galtavia.mft.client.core.mapper;

import com.galtavia.mft.client.core.model.entity.TimingTask;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface TimingTaskMapper {

	/**
	 * 插入一条数据
	 */
	void insert(TimingTask o);

	/**
	 * 删除一条数据
	 */
	int delete(@Param("id") int id);

	/**
	 * 更新数据
	 */
	int update(Map<String, Object> params);

	/**
	 * 根据主键查询
	 */
	TimingTask selectById(@Param("id") int id);

	/**
	 * 查询记录列表
	 */
	List<TimingTask> selectList(Map<String, Object> params);
}
