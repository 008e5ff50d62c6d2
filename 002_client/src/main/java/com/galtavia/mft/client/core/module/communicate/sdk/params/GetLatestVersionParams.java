package com.galtavia.mft.client.core.module.communicate.sdk.params;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 查看版本升级参数实体类
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class GetLatestVersionParams {

    /**
     * 客户端类型
     */
    private String clientType;
}
