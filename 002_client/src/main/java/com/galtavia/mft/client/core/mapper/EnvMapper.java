/*
 * MyBatis mapper for Env records: list them all, look one up by its env type, insert one, and
 * delete by a parameter map.
 */
package com.galtavia.mft.client.core.mapper;

import com.galtavia.mft.client.core.model.entity.Env;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EnvMapper {

    List<Env> listEnv();

    Env getEnvByType(@Param("envType") String envType);

    void insert(Env env);

    /**
     * The int result is the affected row count, so zero means no row matched the map.
     */
    int delete(Map<String, Object> params);
}
