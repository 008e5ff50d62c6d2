package com.galtavia.mft.client.core.module.communicate.sdk.http.request;

import java.io.Closeable;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Http客户端接口.
 *
 */
public interface HttpClient extends Closeable {
    /**
     * 发送请求.
     *
     * @param request   请求对象
     * @param responseHandler 响应处理器
     * @param <T>             响应返回对象
     * @return 响应返回对象
     * @throws Exception 异常
     */
    <T> T sendRequest(HttpRequestBase request, ResponseHandler<T> responseHandler) throws Exception;
}
