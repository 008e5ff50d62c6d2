/*
 * MyBatis mapper for Job records: insert one, read one by id or many through a filter map, update,
 * delete by a parameter map, read the largest id, and vacuum the table.
 */
package com.galtavia.mft.client.core.mapper;

import com.galtavia.mft.client.core.model.entity.Job;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface JobMapper {

	/**
	 * 插入一条数据
	 */
	void insert(Job o);

	/**
	 * 查询ID最大值
	 */
	Long queryMaxId();

	/**
	 * 根据主键查询
	 */
	Job selectOne(@Param("id") final long jobId);

	/**
	 * 查询记录列表
	 */
	List<Job> selectList(Map<String, Object> params);

	/**
	 * 更新数据
	 */
	int update(Job o);

	/**
	 * 删除一条数据
	 */
	int delete(Map<String, Object> params);
	
	/**
	 * 清理数据库表碎片
	 */
	void vacuum();
}
