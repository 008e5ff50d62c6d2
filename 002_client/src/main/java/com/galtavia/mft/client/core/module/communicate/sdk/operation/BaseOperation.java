/*
 * Makes the client calls to the MFT server's HTTP endpoints. Each api method builds an HttpGet or
 * HttpPost against the configured host, puts its arguments in a fastjson body, in headers or in a
 * query string, and hands it with a response handler to sendRequest. sendRequest attaches a
 * security token from the token manager, which gets it through tokenLoader; tokenLoader in turn
 * calls apiCreateToken without a token. A 401 MFTException discards that token and resends once
 * with a new one. Most handlers parse the body as JSON, while the download calls return the
 * entity's content stream; subclasses expose these protected calls.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation;

import com.alibaba.fastjson.JSON;
import com.galtavia.mft.client.core.module.communicate.sdk.auth.ISecurityTokenManager;
import com.galtavia.mft.client.core.module.communicate.sdk.config.MFTConfiguration;
import com.galtavia.mft.client.core.module.communicate.sdk.constant.Constant;
import com.galtavia.mft.client.core.module.communicate.sdk.exception.MFTException;
import com.galtavia.mft.client.core.module.communicate.sdk.http.entity.FilePartEntity;
import com.galtavia.mft.client.core.module.communicate.sdk.http.request.HttpClient;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.multipart.PartStatus;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.ChangePasswordRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.CompleteDownloadRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.CompleteUploadRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.CreateDirectoryRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.CreateTokenRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.DeleteDirectoryRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.DeleteFileRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.DownloadClientRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.GetLatestVersionRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.InitDownloadRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.InitUploadRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.ListDirectoryRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.PartDownloadRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.PartUploadRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.SimpleDownloadRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.SimpleUploadRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.UploadCsrRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.CompleteDownloadResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.CompleteUploadResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.CreateDirectoryResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.CreateTokenResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.DeleteDirectoryResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.DeleteFileResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.DownloadClientResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.GetLatestVersionResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.InitDownloadResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.InitUploadResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.ListDirectoryResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.PartDownloadResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.PartUploadResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.SimpleDownloadResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.SimpleUploadResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.utils.SM3Util;
import com.galtavia.mft.client.core.module.communicate.sdk.utils.SecurityUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps no per-call state: each api method builds a fresh request object, and only what the token
 * manager keeps is shared between calls.
 */
public class BaseOperation {

    private static final Logger log = LogManager.getLogger(BaseOperation.class);

    /**
     * securityToken 管理器
     */
    private ISecurityTokenManager securityTokenManager;

    /**
     * 发送请求工具类
     */
    private HttpClient client;

    /**
     * 创建token操作
     */
    private Callable<String> tokenLoader;

    /**
     * Supplies the server host for every URL and is passed to SecurityUtil for the encrypted token
     * and password bodies.
     */
    protected MFTConfiguration mftConfiguration;


    /**
     * The three collaborators are stored directly, and tokenLoader is built here so that it can
     * call this instance's apiCreateToken.
     */
    public BaseOperation(MFTConfiguration mftConfiguration, HttpClient client, ISecurityTokenManager securityTokenManager) {
        this.client = client;
        this.securityTokenManager = securityTokenManager;

        this.mftConfiguration = mftConfiguration;

        this.tokenLoader = new Callable<String>() {
            @Override
            public String call() throws Exception {
                CreateTokenRequest request = new CreateTokenRequest();
                // The credentials are read from the token manager itself each time the loader
                // runs, so the loader holds no state of its own.
                request.setUserId(securityTokenManager.getUserId());
                request.setPassword(securityTokenManager.getPassword());

                // apiCreateToken sends with needToken false, so producing a token never asks the
                // manager for one and cannot recurse back into this loader.
                return apiCreateToken(request).getToken();
            }
        };
    }

    /**
     * Goes through the same manager call and loader as sendRequest, so a caller gets a token the
     * same way a request would.
     */
    public String getToken() throws Exception {
        return this.securityTokenManager.getSecurityToken(this.tokenLoader);
    }

    /**
     * 发送请求。
     * @param request 请求对象
     * @param responseHandler 解析响应的函数
     * @param needToken 是否需要token
     * @param <T> 返回体包装
     * @return responseHandler处理后的结果
     */
    public <T> T sendRequest(HttpRequestBase request, ResponseHandler<T> responseHandler, boolean needToken) throws Exception {
        // When needToken is false the request goes straight to the last send, with no token header
        // and no 401 handling; here only apiCreateToken uses that path.
        if (needToken) {
            // 根据用户信息获取SecurityToken
            String token = securityTokenManager.getSecurityToken(tokenLoader);

            // 放置到请求头中
            request.addHeader(Constant.X_MFT_SECURITY_TOKEN, token);

            // A resend reuses this same request object, entity included, so its body must be
            // readable a second time; ByteArrayEntity and FileEntity are.
            try {
                return client.sendRequest(request, responseHandler);
            } catch (Exception e) {
                // token失效时重新获取token
                if (e instanceof MFTException) {
                    MFTException mftE = (MFTException) e;
                    // Only an MFTException with status 401 counts as a rejected token. Any other
                    // exception or status goes to the rethrow below unchanged.
                    if (mftE.getStatusCode() == 401) {
                        // The rejected token is passed to deleteToken before a new one is
                        // requested, so the manager is told not to hand it out again.
                        securityTokenManager.deleteToken(token);
                        // setHeader replaces the header added above, so the resent request carries
                        // one token header, the new one, rather than both.
                        request.setHeader(Constant.X_MFT_SECURITY_TOKEN, securityTokenManager.getSecurityToken(tokenLoader));
                        // There is only one resend: no other catch guards this call, so a second
                        // 401 or any other failure reaches the caller.
                        return client.sendRequest(request, responseHandler);
                    }
                }

                throw e;
            }
        }

        // Reached only when needToken is false.
        return client.sendRequest(request, responseHandler);
    }

    /**
     * 划分文件片段。
     * @param fileSize 文件大小
     * @param partSize 分片大小
     * @return 分割完成的文件片段
     */
    protected List<PartStatus> splitFile(long fileSize, long partSize) {
        List<PartStatus> res = new ArrayList<>();

        // Ceiling division. For fileSize 10 and partSize 4, 10/4 = 2 plus 1 for the remainder
        // gives 3 parts; fileSize 8 gives exactly 2. A fileSize of 0 yields an empty list, and a
        // partSize of 0 throws ArithmeticException from the long division.
        long partCount = fileSize % partSize == 0 ? fileSize / partSize : fileSize / partSize + 1;
        for (int i = 0; i < partCount; i++) {
            // Each entry gets index i, offset i * partSize (long arithmetic, since partSize is
            // long), length min(partSize, bytes left), then false and an empty string. For 10 and
            // 4 the offset/length pairs are 0/4, 4/4 and 8/2.
            res.add(
                    new PartStatus(i, i * partSize, Math.min(partSize, fileSize - i * partSize), false, "")
            );
        }

        return res;
    }

    /**
     * 删除文件。
     * @param filePath 源路径
     * @return 是否删除成功
     */
    protected boolean removeFile(String filePath) {
        // Returns false without touching the disk for null. It also returns false for a path that
        // is missing or is a directory, since isFile is false for both.
        if (filePath == null) return false;

        boolean res = false;
        File f = new File(filePath);

        if (!f.isFile()) {
            return false;
        }

        if (f.exists()) {
            // The result is File.delete's own success flag, so a delete that fails returns false.
            res = f.delete();
        }
        return res;
    }


    /**
     * 文件校验和。
     * @param f 文件
     * @return 文件摘要
     */
    protected String checkSum(File f) {
        return SM3Util.sm3(f);
    }

    /**
     * 创建一个新的token
     * @param request 创建token请求
     * @return 请求结果
     * @throws Exception 异常
     */
    protected CreateTokenResponse apiCreateToken(CreateTokenRequest request) throws Exception {
        // Unlike the other JSON calls, the token request body is encrypted and signed by
        // SecurityUtil with the configuration, and the reply is decrypted and verified before
        // fastjson parses it.
        HttpPost httpPost = new HttpPost(mftConfiguration.getMftHost() + "/v1/token");
        httpPost.setEntity(
                new ByteArrayEntity(
                        SecurityUtil.encryptAndSign(JSON.toJSONBytes(request), mftConfiguration),
                        ContentType.APPLICATION_JSON
                )
        );

        // The handler only collects raw bytes, and decryption happens after sendRequest returns.
        // needToken is false because this call is how a token is obtained.
        byte[] responseBody = sendRequest(httpPost, httpResponse -> {
            return EntityUtils.toByteArray(httpResponse.getEntity());
        }, false);

        return JSON.parseObject(
                SecurityUtil.decryptAndVerifySignature(responseBody, this.mftConfiguration), CreateTokenResponse.class);
    }

    /**
     * 初始化分段上传操作，后续文件分段上传需要调用该接口。
     * @param request 上传请求
     * @return 请求结果
     * @throws Exception 异常
     */
    protected InitUploadResponse apiInitMultipartUpload(InitUploadRequest request) throws Exception {
        // Follows the pattern shared by most endpoints below: fastjson serialises the request into
        // the body, and the handler reads the whole response entity into bytes and parses it into
        // the response type.
        HttpPost httpPost = new HttpPost(mftConfiguration.getMftHost() + "/v1/operation/file/initMultipartUpload");
        httpPost.setEntity(
                new ByteArrayEntity(
                        JSON.toJSONBytes(request),
                        ContentType.APPLICATION_JSON
                )
        );

        return sendRequest(httpPost, httpResponse -> {
            HttpEntity entity = httpResponse.getEntity();
            byte[] data = EntityUtils.toByteArray(entity);
            return JSON.parseObject(data, InitUploadResponse.class);
        }, true);
    }

    /**
     * 分段上传。
     * @param request 上传请求
     * @return 请求结果
     * @throws Exception 异常
     */
    protected PartUploadResponse apiMultipartUpload(PartUploadRequest request) throws Exception {
        // The upload id and part index travel as headers. The body is a FilePartEntity built from
        // the file with this part's offset and length, not a JSON document.
        HttpPost httpPost = new HttpPost(mftConfiguration.getMftHost() + "/v1/operation/file/multipartUpload");
        httpPost.addHeader(Constant.X_MFT_UPLOAD_ID, request.getUploadId());
        httpPost.addHeader(Constant.X_MFT_FILE_PART_INDEX, String.valueOf(request.getPartIndex()));
        httpPost.setEntity(
                new FilePartEntity(request.getF(), request.getOffset(), request.getLength())
        );

        return sendRequest(httpPost, httpResponse -> {
            HttpEntity entity = httpResponse.getEntity();
            byte[] data = EntityUtils.toByteArray(entity);
            return JSON.parseObject(data, PartUploadResponse.class);
        }, true);
    }

    /**
     * 完成分段上传，上传方在文件分片上传完成后，需要调用该接口，文件才能确认上传完成。
     * @param request 上传请求
     * @return 请求结果
     * @throws Exception 异常
     */
    protected CompleteUploadResponse apiCompleteMultipartUpload(CompleteUploadRequest request) throws Exception {
        // Same JSON-in, JSON-out shape as the init call, only under the complete path and with its
        // own response type.
        HttpPost httpPost = new HttpPost(mftConfiguration.getMftHost() + "/v1/operation/file/completeMultipartUpload");
        httpPost.setEntity(
                new ByteArrayEntity(
                        JSON.toJSONBytes(request),
                        ContentType.APPLICATION_JSON
                )
        );

        return sendRequest(httpPost, httpResponse -> {
            HttpEntity entity = httpResponse.getEntity();
            byte[] data = EntityUtils.toByteArray(entity);
            return JSON.parseObject(data, CompleteUploadResponse.class);
        }, true);
    }

    /**
     * 初始化分段下载，后续文件分段下载需要调用该接口
     * @param request 下载请求
     * @return 请求结果
     * @throws Exception 异常
     */
    protected InitDownloadResponse apiInitMultipartDownload(InitDownloadRequest request) throws Exception {
        HttpPost httpPost = new HttpPost(mftConfiguration.getMftHost() + "/v1/operation/file/initMultipartDownload");
        httpPost.setEntity(
                new ByteArrayEntity(
                        JSON.toJSONBytes(request),
                        ContentType.APPLICATION_JSON
                )
        );

        return sendRequest(httpPost, httpResponse -> {
            HttpEntity entity = httpResponse.getEntity();
            byte[] data = EntityUtils.toByteArray(entity);
            return JSON.parseObject(data, InitDownloadResponse.class);
        }, true);
    }

    /**
     * 分段下载
     * @param request 请求参数
     * @return 请求结果，返回文件内容和校验位
     * @throws Exception 异常
     */
    protected PartDownloadResponse apiMultipartDownload(PartDownloadRequest request) throws Exception {
        // A GET with no body: the download id and part index are sent as headers, and setHeader
        // keeps one value for each.
        HttpGet httpGet = new HttpGet(mftConfiguration.getMftHost() + "/v1/operation/file/multipartDownload");
        httpGet.setHeader(Constant.X_MFT_DOWNLOAD_ID, String.valueOf(request.getDownloadId()));
        httpGet.setHeader(Constant.X_MFT_FILE_PART_INDEX, String.valueOf(request.getPartIndex()));

        return sendRequest(httpGet, httpResponse -> {
            PartDownloadResponse response = new PartDownloadResponse();
            // The server's part checksum is optional here; without the header, partSCheckSum is
            // simply not set.
            Header header = httpResponse.getFirstHeader(Constant.X_MFT_FILE_PART_S_CHECKSUM);
            if (header != null) {
                response.setPartSCheckSum(header.getValue());
            }
            // The body is not read in the handler. The response holds the entity's content stream,
            // so the part's bytes are read by whoever consumes that stream.
            response.setInputStream(httpResponse.getEntity().getContent());
            return response;
        }, true);
    }

    /**
     * 完成分段下载
     * @param request 完成下载请求
     * @return 请求结果
     * @throws Exception 异常
     */
    protected CompleteDownloadResponse apiCompleteMultipartDownload(CompleteDownloadRequest request) throws Exception {
        // Closes a multipart download with a JSON POST, while the parts themselves were fetched by
        // GET.
        HttpPost httpPost = new HttpPost(mftConfiguration.getMftHost() + "/v1/operation/file/completeMultipartDownload");
        httpPost.setEntity(
                new ByteArrayEntity(
                        JSON.toJSONBytes(request),
                        ContentType.APPLICATION_JSON
                )
        );

        return sendRequest(httpPost, httpResponse -> {
            HttpEntity entity = httpResponse.getEntity();
            byte[] data = EntityUtils.toByteArray(entity);
            return JSON.parseObject(data, CompleteDownloadResponse.class);
        }, true);
    }

    /**
     * 删除文件
     * @param request 删除请求
     * @return 删除结果
     * @throws Exception 异常
     */
    protected DeleteFileResponse apiDeleteFile(DeleteFileRequest request) throws Exception {
        // File deletion on the server is a POST with a JSON body, not an HTTP DELETE.
        HttpPost httpPost = new HttpPost(mftConfiguration.getMftHost() + "/v1/operation/file/delete");
        httpPost.setEntity(
                new ByteArrayEntity(
                        JSON.toJSONBytes(request),
                        ContentType.APPLICATION_JSON
                )
        );

        return sendRequest(httpPost, httpResponse -> {
            HttpEntity entity = httpResponse.getEntity();
            byte[] data = EntityUtils.toByteArray(entity);
            return JSON.parseObject(data, DeleteFileResponse.class);
        }, true);
    }

    /**
     * 列举文件/目录
     * @param request 列举请求
     * @return 文件列表
     * @throws Exception 异常
     */
    protected ListDirectoryResponse apiListDirectory(ListDirectoryRequest request) throws Exception {
        // The directory path travels as a header, so it is URL-encoded first. URLEncoder uses form
        // encoding, so a space becomes '+' and '/' becomes %2F.
        HttpGet httpGet = new HttpGet(mftConfiguration.getMftHost() + "/v1/operation/directory/list");
        try {
            httpGet.setHeader(Constant.X_MFT_DST_PATH, URLEncoder.encode(request.getDstPath(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new MFTException(e);
        }

        return sendRequest(httpGet, httpResponse -> {
            HttpEntity entity = httpResponse.getEntity();
            byte[] data = EntityUtils.toByteArray(entity);
            return JSON.parseObject(data, ListDirectoryResponse.class);
        }, true);
    }

    /**
     * 创建文件目录
     * @param request 创建目录请求
     * @return 创建目录的响应
     * @throws Exception 异常
     */
    protected CreateDirectoryResponse apiCreateDirectory(CreateDirectoryRequest request) throws Exception {
        HttpPost httpPost = new HttpPost(mftConfiguration.getMftHost() + "/v1/operation/directory/create");
        httpPost.setEntity(
                new ByteArrayEntity(
                        JSON.toJSONBytes(request),
                        ContentType.APPLICATION_JSON
                )
        );

        return sendRequest(httpPost, httpResponse -> {
            HttpEntity entity = httpResponse.getEntity();
            byte[] data = EntityUtils.toByteArray(entity);
            return JSON.parseObject(data, CreateDirectoryResponse.class);
        }, true);
    }

    /**
     * 删除文件目录
     * @param request 删除目录请求
     * @return 删除目录的响应
     * @throws Exception 异常
     */
    protected DeleteDirectoryResponse apiDeleteDirectory(DeleteDirectoryRequest request) throws Exception {
        // Directory deletion is also a POST with a JSON body rather than an HTTP DELETE.
        HttpPost httpPost = new HttpPost(mftConfiguration.getMftHost() + "/v1/operation/directory/delete");
        httpPost.setEntity(
                new ByteArrayEntity(
                        JSON.toJSONBytes(request),
                        ContentType.APPLICATION_JSON
                )
        );

        return sendRequest(httpPost, httpResponse -> {
            HttpEntity entity = httpResponse.getEntity();
            byte[] data = EntityUtils.toByteArray(entity);
            return JSON.parseObject(data, DeleteDirectoryResponse.class);
        }, true);
    }

    /**
     * 上传证书。
     * @param request 上传请求
     * @return 上传证书结果
     * @throws Exception 异常
     */
    protected boolean apiCertificateUpload(UploadCsrRequest request) throws Exception {
        // Plain JSON body, but the response is parsed as a bare JSON boolean rather than as a
        // response object.
        HttpPost httpPost = new HttpPost(mftConfiguration.getMftHost() + "/v1/operation/certificate/upload");
        httpPost.setEntity(
                new ByteArrayEntity(
                        JSON.toJSONBytes(request),
                        ContentType.APPLICATION_JSON
                )
        );

        Boolean res = sendRequest(httpPost, httpResponse -> {
            HttpEntity entity = httpResponse.getEntity();
            byte[] data = EntityUtils.toByteArray(entity);
            return JSON.parseObject(data, Boolean.class);
        }, true);

        // Returning the Boolean unboxes it, so a response that parses to null ends in
        // NullPointerException rather than false.
        return res;
    }

    /**
     * 修改用户密码
     * @param request 修改密码请求
     * @return 修改密码结果
     * @throws Exception 异常
     */
    protected boolean apiChangeUserPassword(ChangePasswordRequest request) throws Exception {
        HttpPost httpPost = new HttpPost(mftConfiguration.getMftHost() + "/v1/modify/user/password");
        byte[] encByte = SecurityUtil.encryptAndSign(JSON.toJSONBytes(request), mftConfiguration);
        httpPost.setEntity(
                new ByteArrayEntity(
                        encByte,
                        ContentType.APPLICATION_JSON
                )
        );

        // The password body is encrypted and signed like the token request, but unlike it this
        // call needs a token and gets a plain JSON boolean back without decryption.
        Boolean res = sendRequest(httpPost, httpResponse -> {
            HttpEntity entity = httpResponse.getEntity();
            byte[] data = EntityUtils.toByteArray(entity);
            return JSON.parseObject(data, Boolean.class);
        }, true);

        return res;
    }

    /**
     * 简单下载
     * @param request 下载请求
     * @return 文件输入流，校验和，任务Id
     * @throws Exception 异常
     */
    protected SimpleDownloadResponse apiSimpleDownload(SimpleDownloadRequest request) throws Exception {
        // Download options go in the query string rather than a body. URLEncodedUtils.format
        // encodes each name and value as UTF-8 form data and joins the pairs with '&', ending for
        // example in ...&enableCheckSum=true.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("srcPath", request.getSrcPath()));
        params.add(new BasicNameValuePair("dstPath", request.getDstPath()));
        params.add(new BasicNameValuePair("dstTempPath", request.getDstTempPath()));
        params.add(new BasicNameValuePair("fileName", request.getFileName()));
        params.add(new BasicNameValuePair("enableCheckSum", String.valueOf(request.isEnableCheckSum())));

        HttpGet httpGet = new HttpGet(mftConfiguration.getMftHost() + "/v1/operation/file/download" + "?" + URLEncodedUtils.format(params, StandardCharsets.UTF_8));

        return sendRequest(httpGet, httpResponse -> {
            SimpleDownloadResponse response = new SimpleDownloadResponse();

            // The download id and server checksum come back as headers; each is left unset on the
            // response when its header is absent.
            Header downloadIdHeader = httpResponse.getFirstHeader(Constant.X_MFT_DOWNLOAD_ID);
            if (downloadIdHeader != null) {
                response.setDownloadId(downloadIdHeader.getValue());
            }
            Header sCheckSumHeader = httpResponse.getFirstHeader(Constant.X_MFT_FILE_S_CHECKSUM);
            if (sCheckSumHeader != null) {
                response.setSCheckSum(sCheckSumHeader.getValue());
            }
            // As with part downloads, the file content is handed back unread, as the entity's
            // stream.
            response.setInputStream(httpResponse.getEntity().getContent());
            return response;
        }, true);
    }

    /**
     * 简单上传。
     * @param request 上传请求
     * @return  上传结果
     * @throws Exception 异常
     */
    protected SimpleUploadResponse apiSimpleUpload(SimpleUploadRequest request) throws Exception {
        // The metadata, including last-modified time, size and client checksum, goes in the query
        // string. Numbers and the flag are turned to text with String.valueOf, for example
        // fileSize=1024.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("srcPath", request.getSrcPath()));
        params.add(new BasicNameValuePair("dstPath", request.getDstPath()));
        params.add(new BasicNameValuePair("srcLastModifiedTime", String.valueOf(request.getSrcLastModifiedTime())));
        params.add(new BasicNameValuePair("fileName", request.getFileName()));
        params.add(new BasicNameValuePair("fileSize", String.valueOf(request.getFileSize())));
        params.add(new BasicNameValuePair("enableCheckSum", String.valueOf(request.isEnableCheckSum())));
        params.add(new BasicNameValuePair("cCheckSum", request.getCCheckSum()));

        HttpPost httpPost = new HttpPost(mftConfiguration.getMftHost() + "/v1/operation/file/upload" + "?" + URLEncodedUtils.format(params, StandardCharsets.UTF_8));
        // FileEntity sends the whole file as the body. It can be read again, so a 401 resend
        // uploads the file a second time.
        httpPost.setEntity(
                new FileEntity(request.getF())
        );

        return sendRequest(httpPost, httpResponse -> {
            HttpEntity entity = httpResponse.getEntity();
            byte[] data = EntityUtils.toByteArray(entity);
            return JSON.parseObject(data, SimpleUploadResponse.class);
        }, true);
    }
    /**
     * 获取远端最新版本
     * @param getLatestVersionRequest 获取版本请求
     * @return 远端最新版本
     * @throws Exception 异常
     */
    protected GetLatestVersionResponse apiGetLatestVersion(GetLatestVersionRequest getLatestVersionRequest) throws Exception {
        // Only the client type is sent, yet the version lookup still needs a token.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("clientType", getLatestVersionRequest.getClientType()));
        HttpGet httpGet = new HttpGet(mftConfiguration.getMftHost() + "/v1/update/latestVersion" + "?" + URLEncodedUtils.format(params, StandardCharsets.UTF_8));
        return sendRequest(httpGet, httpResponse -> {
            HttpEntity entity = httpResponse.getEntity();
            byte[] data = EntityUtils.toByteArray(entity);
            return JSON.parseObject(data, GetLatestVersionResponse.class);
        }, true);
    }

    /**
     * 客户端下载指定版本
     * @param request 下载客户端请求
     * @return 客户端资源的数据流
     * @throws Exception 异常
     */
    protected DownloadClientResponse apiDownloadClient(DownloadClientRequest request) throws Exception {
        // The type, version and resource path identify the resource. The handler returns the
        // entity's stream without reading it, as the download calls do.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("clientType", request.getClientType()));
        params.add(new BasicNameValuePair("clientVersion", request.getClientVersion()));
        params.add(new BasicNameValuePair("resourcePath", request.getResourcePath()));
        HttpGet httpGet = new HttpGet(mftConfiguration.getMftHost() + "/v1/update/clientResource" + "?" + URLEncodedUtils.format(params, StandardCharsets.UTF_8));
        return sendRequest(httpGet, httpResponse -> {
            DownloadClientResponse response = new DownloadClientResponse();
            response.setInputStream(httpResponse.getEntity().getContent());
            return response;
        }, true);
    }
}
