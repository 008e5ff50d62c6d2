/*
 * MyBatis mapper for UserPublicKey records: insert, delete by id, update from a parameter map,
 * read one by id or by user id, and list through a filter map.
 */
package com.galtavia.mft.client.core.mapper;

import com.galtavia.mft.client.core.model.entity.UserPublicKey;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * update and delete return affected row counts, so zero means no row matched.
 */
@Mapper
public interface UserPublicKeyMapper {

	/**
	 * 插入一条数据
	 */
	void insert(UserPublicKey o);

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
	UserPublicKey selectById(@Param("id") int id);

	/**
	 * 根据用户ID查询
	 */
	UserPublicKey selectByUserId(@Param("userId") String userId);
	
	/**
	 * 查询记录列表
	 */
	List<UserPublicKey> selectList(Map<String, Object> params);
}
