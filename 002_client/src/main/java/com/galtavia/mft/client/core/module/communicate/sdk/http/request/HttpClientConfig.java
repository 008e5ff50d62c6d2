package com.galtavia.mft.client.core.module.communicate.sdk.http.request;

import java.util.Map;

import lombok.Data;

/**
 * Http客户端配置类.
 */
@Data
public class HttpClientConfig {
    /**
     * 客户端证书库地址.
     */
    private String sslClientKeystore;
    /**
     * 客户端证书口令.
     */
    private String sslClientPassword;
    /**
     * 信任证书库地址.
     */
    private String sslTrustKeystore;
    /**
     * 信任证书库口令.
     */
    private String sslTrustPassword;
    /**
     * 默认请求头.
     */
    private Map<String, String> defaultHeaders;
    /**
     * http连接池大小.
     */
    private int httpPoolSize = 100;
    /**
     * 请求连接超时.
     */
    private int connectionRequestTimeout = 60000;
    /**
     * 读超时.
     */
    private int socketTimeout = 60000;
    /**
     * 建立连接超时.
     */
    private int connectTimeout = 15000;
    /**
     * 错误重试次数.
     */
    private int retryCount = 3;
    /**
     * 慢请求阈值.
     */
    private int slowRequestThreshold = 15000;
}
