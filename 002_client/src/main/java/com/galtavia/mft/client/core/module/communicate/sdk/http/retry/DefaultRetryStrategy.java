/*
 * Decides whether an HTTP request may be sent again, and uses RetryStrategy's default 200 base
 * delay for its backoff.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.http.retry;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * 通用的重试策略。根据响应的状态码是否在[500,]区间，判断该请求是否可以重发。
 */
public class DefaultRetryStrategy extends RetryStrategy {

    private int maxRetryCount;


    public DefaultRetryStrategy(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    @Override
    public boolean canRetry(Exception e, HttpRequestBase httpRequestBase, CloseableHttpResponse response, int retryCount) {
        if (retryCount >= this.maxRetryCount) return false;

        // A null response, where no reply was passed in, can be retried. With maxRetryCount 3,
        // retry counts 0 to 2 may retry.
        if (response != null && response.getStatusLine().getStatusCode() < 500) return false;

        return true;
    }
}
