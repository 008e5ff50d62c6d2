/*
 * Binds properties under the "env" prefix into a list of default environments and an override
 * flag. Lombok generates the accessors used for binding.
 */
package com.galtavia.mft.client.core.config;

import com.galtavia.mft.client.core.model.entity.Env;

import java.util.List;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Data
@ConfigurationProperties(prefix = "env")
@Configuration
public class EnvConfig {
    /**
     * 默认环境
     */
    private List<Env> defaultEnvs;

    // 是否覆盖
    private boolean override;


}
