/*
 * Entry point for one site session that forwards each public call to the matching operation
 * object. All seven operation objects are built in the constructor from the same configuration,
 * HTTP client and token manager, so they share whatever state that manager holds. close closes the
 * shared HTTP client, which every operation was handed.
 */
package com.galtavia.mft.client.core.module.communicate.sdk;

import com.galtavia.mft.client.core.module.communicate.sdk.auth.ISecurityTokenManager;
import com.galtavia.mft.client.core.module.communicate.sdk.config.MFTConfiguration;
import com.galtavia.mft.client.core.module.communicate.sdk.http.request.HttpClient;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.CertificateOperation;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.ChangePasswordOperation;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.DirectoryOperation;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.FileOperation;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.UpdateOperation;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.download.DownloadOperation;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.upload.UploadOperation;
import com.galtavia.mft.client.core.module.communicate.sdk.params.CreateDirectoryParams;
import com.galtavia.mft.client.core.module.communicate.sdk.params.DeleteDirectoryParams;
import com.galtavia.mft.client.core.module.communicate.sdk.params.DeleteFileParams;
import com.galtavia.mft.client.core.module.communicate.sdk.params.DownloadClientResourceParams;
import com.galtavia.mft.client.core.module.communicate.sdk.params.DownloadParams;
import com.galtavia.mft.client.core.module.communicate.sdk.params.GetLatestVersionParams;
import com.galtavia.mft.client.core.module.communicate.sdk.params.ListDirectoryParams;
import com.galtavia.mft.client.core.module.communicate.sdk.params.UploadParams;
import com.galtavia.mft.client.core.module.communicate.sdk.result.CreateDirectoryResult;
import com.galtavia.mft.client.core.module.communicate.sdk.result.DeleteDirectoryResult;
import com.galtavia.mft.client.core.module.communicate.sdk.result.DeleteFileResult;
import com.galtavia.mft.client.core.module.communicate.sdk.result.DownloadResult;
import com.galtavia.mft.client.core.module.communicate.sdk.result.GetLatestVersionResult;
import com.galtavia.mft.client.core.module.communicate.sdk.result.ListDirectoryResult;
import com.galtavia.mft.client.core.module.communicate.sdk.result.UploadResult;

import java.io.Closeable;
import java.io.IOException;

/**
 * 一个站点会话的SDK入口，把调用交给各操作类；它们共用一个HTTP客户端和token管理器
 */
public class SDKClient implements Closeable {

    /**
     * Kept here only so close can close it; the same instance is also passed to every operation
     * below.
     */
    private final HttpClient httpClient;
    private final DirectoryOperation directoryOperation;
    private final FileOperation fileOperation;
    private final UploadOperation uploadOperation;
    private final DownloadOperation downloadOperation;
    private final UpdateOperation updateOperation;
    private final CertificateOperation certificateOperation;
    private final ChangePasswordOperation changePasswordOperation;

    /**
     * Builds all seven operation objects eagerly. The caller supplies conf, httpClient and
     * tokenManager, but close on this class will close httpClient.
     */
    public SDKClient(MFTConfiguration conf, HttpClient httpClient, ISecurityTokenManager tokenManager) {
        this.httpClient = httpClient;
        this.directoryOperation = new DirectoryOperation(conf, httpClient, tokenManager);
        this.fileOperation = new FileOperation(conf, httpClient, tokenManager);
        this.uploadOperation = new UploadOperation(conf, httpClient, tokenManager);
        this.downloadOperation = new DownloadOperation(conf, httpClient, tokenManager);
        this.updateOperation = new UpdateOperation(conf, httpClient, tokenManager);
        this.certificateOperation = new CertificateOperation(conf, httpClient, tokenManager);
        this.changePasswordOperation = new ChangePasswordOperation(conf, httpClient, tokenManager);
    }

    /**
     * 登录：取得token
     */
    public String createToken() throws Exception {
        // Login goes through fileOperation and returns the token string that getToken produces.
        return fileOperation.getToken();
    }

    /**
     * Listing, creating and deleting folders all go to the one directory operation object. Results
     * and exceptions pass through unchanged.
     */
    public ListDirectoryResult listDirectory(ListDirectoryParams params) throws Exception {
        return directoryOperation.listDirectory(params);
    }

    public CreateDirectoryResult createDirectory(CreateDirectoryParams params) throws Exception {
        return directoryOperation.createDirectory(params);
    }

    public DeleteDirectoryResult deleteDirectory(DeleteDirectoryParams params) throws Exception {
        return directoryOperation.deleteDirectory(params);
    }

    /**
     * File deletion uses the same fileOperation object as login.
     */
    public DeleteFileResult deleteFile(DeleteFileParams params) throws Exception {
        return fileOperation.deleteFile(params);
    }

    /**
     * Upload and download each have their own operation object, and the parameters are forwarded
     * as given.
     */
    public UploadResult uploadFile(UploadParams params) throws Exception {
        return uploadOperation.upload(params);
    }

    public DownloadResult downloadFile(DownloadParams params) throws Exception {
        return downloadOperation.download(params);
    }

    /**
     * Version lookup and resource download both use updateOperation. downloadClientResource
     * returns nothing, so its failures show only as exceptions.
     */
    public GetLatestVersionResult getLatestVersion(GetLatestVersionParams params) throws Exception {
        return updateOperation.getLatestVersion(params);
    }

    public void downloadClientResource(DownloadClientResourceParams params) throws Exception {
        updateOperation.downloadClientResource(params);
    }

    /**
     * Forwards csr to the certificate operation and returns its boolean result.
     */
    public boolean certificateUpload(String csr) throws Exception {
        return certificateOperation.certificateUpload(csr);
    }

    /**
     * Forwards the new password and returns the boolean that the operation reports.
     */
    public boolean changeUserPassword(String newPassword) throws Exception {
        return changePasswordOperation.changeUserPassword(newPassword);
    }

    @Override
    public void close() throws IOException {
        // Closes only the shared HTTP client and releases nothing else. Calls made after close
        // reach operations whose HTTP client has been closed.
        httpClient.close();
    }
}
