package com.galtavia.mft.client.core.module.communicate.sdk.http.retry;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * 重试策略抽象基类。
 */
public abstract class RetryStrategy {

    private static final long DEFAULT_BASE_DELAY = 200;

    private long baseDelay;

    public RetryStrategy(long baseDelay) {
        this.baseDelay = baseDelay;
    }

    public RetryStrategy() {
        this.baseDelay = DEFAULT_BASE_DELAY;
    }

    /**
     * 子类需实现该方法，决定该请求是否可以重试。
     * @param e 该请求的异常
     * @param httpRequestBase 重试请求
     * @param response 请求的响应
     * @param retryCount 当前重试次数
     * @return 是否可以重试
     */
    public abstract boolean canRetry(Exception e, HttpRequestBase httpRequestBase, CloseableHttpResponse response, int retryCount);

    /**
     * 计算第几次重试前需要等待的时间，实现指数退避。
     * @param retryCount 重试次数
     * @return 该次重试需要等待的时间
     */
    public long getRetryDelay(int retryCount) {
        // The wait doubles per retry. With the default base of 200, retryCount 0 gives 200 and
        // retryCount 3 gives 8 * 200 = 1600. Nothing caps it, and from retryCount 56 on the
        // product no longer fits in a long.
        return (long) Math.pow(2, retryCount) * this.baseDelay;
    }
}
