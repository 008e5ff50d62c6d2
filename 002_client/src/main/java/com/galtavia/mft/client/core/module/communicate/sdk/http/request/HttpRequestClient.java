/*
 * Sends HTTP requests through a pooled Apache HttpClient built from HttpClientConfig, retrying
 * failed attempts and turning error responses into MFTException. The constructor runs `init` once;
 * it builds the connection manager (with a TLS socket factory when a trust store is configured),
 * the timeouts and the retry strategy, and any setup error is rethrown unchecked. `sendRequest`
 * adds the default headers. `doSendRequest` then loops, executing the request and sleeping between
 * attempts as the retry strategy says, until `checkResponse` accepts the status or the strategy
 * refuses another try. The accepted response goes to the caller's handler, and `close` releases
 * the pooled client.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.http.request;

import com.alibaba.fastjson.JSON;
import com.galtavia.mft.client.core.module.communicate.sdk.exception.MFTException;
import com.galtavia.mft.client.core.module.communicate.sdk.http.retry.DefaultRetryStrategy;
import com.galtavia.mft.client.core.module.communicate.sdk.http.retry.RetryStrategy;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Http请求类.
 */
public class HttpRequestClient implements HttpClient {
    private static final Logger log = LogManager.getLogger(HttpRequestClient.class);
    private CloseableHttpClient httpClients;
    private HttpClientConfig httpClientConfig;
    private RetryStrategy retryStrategy;

    /**
     * 构造.
     *
     * @param httpClientConfig httpClient配置
     */
    public HttpRequestClient(HttpClientConfig httpClientConfig) {
        this.httpClientConfig = httpClientConfig;
        try {
            init();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Resolves a keystore location: a `classpath:` prefix loads the rest as a class resource, and
     * anything else is opened as a file path. `replace` removes every occurrence of the prefix,
     * not only the leading one. A resource path without a leading slash resolves relative to this
     * class's package.
     */
    private InputStream getInputStream(String resourcePath) throws Exception {
        if (resourcePath.startsWith("classpath:")) {
            resourcePath = resourcePath.replace("classpath:", "");
            InputStream inputStream = this.getClass().getResourceAsStream(resourcePath);
            if (inputStream == null) {
                throw new FileNotFoundException(resourcePath + " cannot be opened because it does not exist");
            }
            return inputStream;
        } else {
            return new FileInputStream(resourcePath);
        }
    }

    private void init() throws Exception {
        PoolingHttpClientConnectionManager cm = null;
        // TLS is set up only when both the trust store path and its password are non-empty.
        // Otherwise the default manager is used and the client certificate settings are ignored.
        if (!StringUtils.isEmpty(httpClientConfig.getSslTrustKeystore())
                && !StringUtils.isEmpty(httpClientConfig.getSslTrustPassword())) {
            SSLContextBuilder sslContextBuilder = SSLContexts.custom();
            InputStream trustInputStream = null;
            InputStream clientInputStream = null;
            try {
                trustInputStream = getInputStream(httpClientConfig.getSslTrustKeystore());
                KeyStore trustKeystore = KeyStore.getInstance("JKS");
                trustKeystore.load(trustInputStream, httpClientConfig.getSslTrustPassword().toCharArray());
                // only certificates from the configured trust store are trusted
                sslContextBuilder.loadTrustMaterial(trustKeystore, null);
                if (!StringUtils.isEmpty(httpClientConfig.getSslClientKeystore())
                        && !StringUtils.isEmpty(httpClientConfig.getSslClientPassword())) {
                    clientInputStream = getInputStream(httpClientConfig.getSslClientKeystore());
                    // The client store is read as PKCS12 while the trust store is JKS, and one
                    // password both opens the client store and unlocks its private keys.
                    KeyStore clientKeystore = KeyStore.getInstance("PKCS12");
                    clientKeystore.load(clientInputStream, httpClientConfig.getSslClientPassword().toCharArray());
                    sslContextBuilder.loadKeyMaterial(clientKeystore, httpClientConfig.getSslClientPassword().toCharArray());
                }
                SSLContext sslContext = sslContextBuilder.build();
                // Connections are limited to the three listed TLS versions, cipher suites are left
                // at the defaults (null), and the default verifier checks the hostname against the
                // server certificate.
                SSLConnectionSocketFactory sslConnectionSocketFactory =
                        new SSLConnectionSocketFactory(sslContext, new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"},
                                null, SSLConnectionSocketFactory.getDefaultHostnameVerifier());
                Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.INSTANCE).register("https", sslConnectionSocketFactory).build();
                cm = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
            } finally {
                if (trustInputStream != null) {
                    trustInputStream.close();
                }
                if (clientInputStream != null) {
                    clientInputStream.close();
                }
            }
        } else {
            cm = new PoolingHttpClientConnectionManager();
        }
        // The per-route limit equals the total, so one server can take the whole pool (100
        // connections by default).
        cm.setMaxTotal(httpClientConfig.getHttpPoolSize());
        cm.setDefaultMaxPerRoute(httpClientConfig.getHttpPoolSize());

        // Timeouts are in milliseconds. The defaults allow 60 s to lease a pooled connection, 60 s
        // of silence while reading, and 15 s to connect.
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectionRequestTimeout(httpClientConfig.getConnectionRequestTimeout())
                .setSocketTimeout(httpClientConfig.getSocketTimeout())
                .setConnectTimeout(httpClientConfig.getConnectTimeout())
                .build();
        HttpClientBuilder builder = HttpClients.custom();
        builder.setDefaultRequestConfig(requestConfig);
        builder.setConnectionManager(cm).build();
        httpClients = builder.build();
        // set retryStrategy
        retryStrategy = new DefaultRetryStrategy(httpClientConfig.getRetryCount());
    }

    @Override
    public <T> T sendRequest(HttpRequestBase request, ResponseHandler<T> responseHandler) throws Exception {
        addDefaultHeaders(request);
        CloseableHttpResponse response = doSendRequest(request);
        return responseHandler.handleResponse(response);
    }

    /**
     * The attempt counter starts at 0, so the first attempt runs with no delay. After a failure,
     * `canRetry` sees the count before it is incremented, and the next delay uses the count after
     * it: the first failure calls `canRetry(..., 0)` and then sleeps `getRetryDelay(1)`.
     */
    private CloseableHttpResponse doSendRequest(HttpRequestBase request) throws Exception {
        CloseableHttpResponse response = null;
        int retryCount = 0;
        while (true) {
            if (retryCount > 0) {
                try {
                    Thread.sleep(retryStrategy.getRetryDelay(retryCount));
                } catch (InterruptedException e) {
                    log.error("retry sleep interrupted");
                    Thread.currentThread().interrupt();
                    // An interrupted sleep restores the thread's interrupt flag and gives up the
                    // remaining retries by rethrowing.
                    throw e;
                }
            }
            long requestStart = System.currentTimeMillis();
            try {
                response = httpClients.execute(request);
                long duration = System.currentTimeMillis() - requestStart;
                // A slow request is only logged; it still succeeds if its status passes.
                if (duration > httpClientConfig.getSlowRequestThreshold()) {
                    log.warn("slow request {} headers = {} duration = {} ms response statusCode = {}",
                            request.toString(), Arrays.toString(request.getAllHeaders()),
                            duration, response.getStatusLine().getStatusCode());
                }
                // An error status throws here and lands in the same catch as a transport failure,
                // so the retry strategy decides in both cases.
                checkResponse(response);
                return response;
            } catch (Exception e) {
                log.error("send request failed {} headers = {} duration = {} ms retryCount = {} exception = {}",
                        request.toString(), Arrays.toString(request.getAllHeaders()),
                        System.currentTimeMillis() - requestStart, retryCount, ExceptionUtils.getStackTrace(e));
                // The failed response is closed before any retry so its pooled connection is
                // freed. The strategy still receives that response object after it is closed.
                closeResponseQuietly(response);
                if (!retryStrategy.canRetry(e, request, response, retryCount)) {
                    throw e;
                }
                retryCount++;
            }
        }
    }

    private void closeResponseQuietly(CloseableHttpResponse response) {
        if (response != null) {
            try {
                response.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Statuses 200 to 399 pass. For any other status the body is read in full and turned into an
     * MFTException that carries the status. For example, a 500 whose JSON body has both an error
     * code and a message is thrown as parsed. A body that is not JSON, parses to null, or lacks
     * either field gets the code "server error response invalid" with the raw body text. An empty
     * body gets a fixed message.
     */
    private void checkResponse(CloseableHttpResponse response) throws MFTException {
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode >= 200 && statusCode < 400) {
            return;
        }
        HttpEntity entity = response.getEntity();
        MFTException mftE = null;
        byte[] data;
        try {
            // If reading the body fails, the thrown exception wraps the I/O error but still
            // carries the status code.
            data = EntityUtils.toByteArray(entity);
        } catch (IOException e) {
            mftE = new MFTException(e);
            mftE.setStatusCode(statusCode);
            throw mftE;
        }
        if (data != null && data.length != 0) {
            try {
                mftE = JSON.parseObject(data, MFTException.class);
            } catch (Exception e) {
                mftE = new MFTException("server error response invalid",
                        "response body is \"" + new String(data, StandardCharsets.UTF_8) + "\"", e);
            }

            if (mftE == null) {
                mftE = new MFTException("server error response invalid",
                        "response body is \"" + new String(data, StandardCharsets.UTF_8) + "\"");
            }
            // Partly filled JSON has both fields overwritten, and the raw UTF-8 body becomes the
            // message.
            if (mftE.getErrorCode() == null || mftE.getErrorMsg() == null) {
                mftE.setErrorCode("server error response invalid");
                mftE.setErrorMsg(new String(data, StandardCharsets.UTF_8));
            }
            mftE.setStatusCode(statusCode);
            throw mftE;
        } else {
            mftE = new MFTException("server error response invalid", "response body is empty");
            mftE.setStatusCode(statusCode);
            throw mftE;
        }
    }

    /**
     * Headers are added rather than set, so a header of the same name already on the request is
     * kept alongside the default. Each call to `sendRequest` adds the defaults again before any
     * attempt is made.
     */
    private void addDefaultHeaders(HttpRequestBase request) {
        if (httpClientConfig.getDefaultHeaders() != null) {
            for (Map.Entry<String, String> entry : httpClientConfig.getDefaultHeaders().entrySet()) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Closes the pooled client built in `init`; requests cannot be sent after this.
     */
    @Override
    public void close() throws IOException {
        httpClients.close();
    }
}
