/*
 * Keeps the environment table in line with the configured defaults at startup and answers
 * environment lookups. init runs once after injection: in override mode it empties the table and
 * inserts every default, otherwise it inserts only defaults whose type is not yet stored. listEnv
 * and getEnvByType catch every exception and report success or failure, with a message, inside
 * their response objects instead of throwing.
 */
package com.galtavia.mft.client.core.service.impl;

import com.galtavia.mft.client.core.config.EnvConfig;
import com.galtavia.mft.client.core.mapper.EnvMapper;
import com.galtavia.mft.client.core.model.entity.Env;
import com.galtavia.mft.client.core.model.vo.response.GetEnvResponse;
import com.galtavia.mft.client.core.model.vo.response.ListEnvResponse;
import com.galtavia.mft.client.core.service.IEnvService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EnvServiceImpl implements IEnvService {
    private static final Logger log = LogManager.getLogger(EnvServiceImpl.class);

    @Autowired
    private EnvMapper envMapper;
    @Autowired
    private EnvConfig envConfig;

    /**
     * Runs during bean creation, so an exception from the mapper here stops the bean from being
     * created.
     */
    @PostConstruct
    public void init() {
        // Read once here; the override branch checks getDefaultEnvs() again before it uses this
        // list.
        List<Env> defaultEnvs = envConfig.getDefaultEnvs();

        if (envConfig.isOverride()) {
            // Override mode clears the table first; if no defaults are configured it stays empty.
            envMapper.delete(new HashMap<>());
            log.info("override is {}, delete all env", envConfig.isOverride());
            if (envConfig.getDefaultEnvs() != null) {
                for (int i = 0; i < defaultEnvs.size(); i++) {
                    envMapper.insert(defaultEnvs.get(i));
                    log.info("add env {}", defaultEnvs.get(i));
                }
            }
        } else {
            // Holds the types already stored; existing rows are never updated from the defaults.
            Set<String> set = new HashSet<>();
            // Example: the table holds TEST and the defaults are TEST and PROD, so only PROD is
            // inserted and the stored TEST row keeps its values.
            List<Env> envList = envMapper.listEnv();
            if (envList != null) {
                for (Env env : envList) {
                    set.add(env.getEnvType());
                }
            }

            if (defaultEnvs != null) {
                // A type repeated within the defaults is inserted once per occurrence, because the
                // set only holds types stored before this loop.
                for (Env env : defaultEnvs) {
                    if (!set.contains(env.getEnvType())) {
                        envMapper.insert(env);
                        log.info("add env {}", env);
                    }
                }
            }
        }
    }

    @Override
    public ListEnvResponse listEnv() {
        // Created before the try so the catch block can fill the same object.
        ListEnvResponse response = new ListEnvResponse();
        try {
            List<Env> res = envMapper.listEnv();
            // An empty result is reported as success with an empty list.
            if (res == null) {
                res = new ArrayList<>();
            }
            response.setSuccess(true);
            response.setMessage("查询环境成功");
            response.setEnvs(res);
            return response;
        } catch (Exception e) {
            // The full stack trace goes to the log, while the response carries only the exception
            // message, appended directly after the Chinese text.
            log.error("list env failed: {}", ExceptionUtils.getStackTrace(e));
            response.setSuccess(false);
            response.setMessage("查询环境失败" + e.getMessage());
            return response;
        }
    }

    /**
     * Looks up one environment by type through the mapper; envType is passed to the mapper as
     * given.
     */
    @Override
    public GetEnvResponse getEnvByType(String envType) {
        GetEnvResponse response = new GetEnvResponse();
        try {
            Env env = envMapper.getEnvByType(envType);
            // An unknown type is an unsuccessful response, not an exception.
            if (env == null) {
                response.setSuccess(false);
                response.setMessage(String.format("查询环境%s失败", envType));
                return response;
            }
            response.setSuccess(true);
            response.setMessage("查询环境成功");
            response.setEnv(env);
            return response;
        } catch (Exception e) {
            // Unlike listEnv, this failure is not logged; the type and the exception message go
            // only into the response text.
            response.setSuccess(false);
            response.setMessage(String.format("查询环境%s失败:%s", envType, e.getMessage()));
            return response;
        }
    }
}
