/*
 * MyBatis mapper for Site records: insert, delete by id, update from a parameter map, and look up
 * by id, by site name, or list all of them.
 */
package com.galtavia.mft.client.core.mapper;

import com.galtavia.mft.client.core.model.entity.Site;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface SiteMapper {

	/**
	 * 插入一条数据
	 */
	void insert(Site o);

	/**
	 * 删除一条数据
	 */
	int delete(int id);

	/**
	 * 更新数据
	 */
	int update(Map<String, Object> params);

	/**
	 * 根据主键查询
	 */
	Site selectById(@Param("id") int id);

	/**
	 * 根据站点名称查询
	 */
	Site selectBySiteName(@Param("siteName") String siteName);
	
	/**
	 * 查询记录列表
	 */
	List<Site> selectList();
}
