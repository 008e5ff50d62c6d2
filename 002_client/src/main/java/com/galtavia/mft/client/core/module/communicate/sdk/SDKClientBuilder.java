/*
 * Turns an MFTConfiguration into a ready SDKClient in one static call. It merges the configured
 * default headers with four fixed ones, copies keystores, pool size, timeouts and retry count into
 * an HttpClientConfig, and hands the resulting HttpRequestClient to the SDKClient together with an
 * in-memory token manager built from the same user id and password.
 */
package com.galtavia.mft.client.core.module.communicate.sdk;

import com.galtavia.mft.client.core.module.communicate.sdk.auth.MemorySecurityTokenManager;
import com.galtavia.mft.client.core.module.communicate.sdk.config.MFTConfiguration;
import com.galtavia.mft.client.core.module.communicate.sdk.constant.Constant;
import com.galtavia.mft.client.core.module.communicate.sdk.http.request.HttpClientConfig;
import com.galtavia.mft.client.core.module.communicate.sdk.http.request.HttpRequestClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 根据MFTConfiguration构建SDKClient：HTTP客户端、token管理器及默认请求头
 */
public class SDKClientBuilder {

    /**
     * Each call builds a new header map, HTTP client and token manager, so two clients built from
     * one configuration share none of them.
     */
    public static SDKClient build(MFTConfiguration mftConfiguration, String clientType, String clientVersion) {
        Map<String, String> headers = new HashMap<>();
        if (mftConfiguration.getDefaultHeaders() != null) {
            headers.putAll(mftConfiguration.getDefaultHeaders());
        }
        // These puts come after putAll, so a default header of the same name is replaced; for
        // example, a configured User-Agent becomes MFT_USER_AGENT + "/" + clientType, ending in
        // "/linux" for clientType "linux".
        headers.put("User-Agent", Constant.MFT_USER_AGENT + "/" + clientType);
        headers.put(Constant.X_MFT_SDK_VERSION, Constant.MFT_SDK_VERSION);
        headers.put(Constant.X_MFT_CLIENT_VERSION, clientVersion);
        headers.put(Constant.X_MFT_USER_ID, mftConfiguration.getUserId());

        HttpClientConfig config = new HttpClientConfig();
        config.setSslClientKeystore(mftConfiguration.getSslClientKeyStore());
        config.setSslClientPassword(mftConfiguration.getSslClientPassword());
        config.setSslTrustKeystore(mftConfiguration.getSslTrustKeyStore());
        config.setSslTrustPassword(mftConfiguration.getSslTrustPassword());
        config.setDefaultHeaders(headers);
        config.setHttpPoolSize(mftConfiguration.getHttpPoolSize());
        // Zero means not configured: the HttpClientConfig defaults stay.
        if (mftConfiguration.getConnectionRequestTimeout() > 0) {
            config.setConnectionRequestTimeout(mftConfiguration.getConnectionRequestTimeout());
        }
        if (mftConfiguration.getConnectTimeout() > 0) {
            config.setConnectTimeout(mftConfiguration.getConnectTimeout());
        }
        if (mftConfiguration.getSocketTimeout() > 0) {
            config.setSocketTimeout(mftConfiguration.getSocketTimeout());
        }
        if (mftConfiguration.getSlowRequestThreshold() > 0) {
            config.setSlowRequestThreshold(mftConfiguration.getSlowRequestThreshold());
        }
        // Pool size and retry count are copied even when zero, unlike the timeouts above.
        config.setRetryCount(mftConfiguration.getRetryCount());

        return new SDKClient(mftConfiguration, new HttpRequestClient(config),
                new MemorySecurityTokenManager(mftConfiguration.getUserId(), mftConfiguration.getPassword()));
    }
}
