/*
 * Supports client self-update. One call asks the server for the latest version of a client type;
 * the other downloads one resource of a chosen version to a local path. getLatestVersion copies
 * six response fields into a result object. downloadClientResource streams the resource into a
 * temporary file, checks its digest against a checksum supplied by the caller, and moves it into
 * place only on a match.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation;

import com.galtavia.mft.client.core.module.communicate.sdk.auth.ISecurityTokenManager;
import com.galtavia.mft.client.core.module.communicate.sdk.config.MFTConfiguration;
import com.galtavia.mft.client.core.module.communicate.sdk.constant.Constant;
import com.galtavia.mft.client.core.module.communicate.sdk.exception.MFTException;
import com.galtavia.mft.client.core.module.communicate.sdk.http.request.HttpClient;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.DownloadClientRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.GetLatestVersionRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.DownloadClientResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.GetLatestVersionResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.params.DownloadClientResourceParams;
import com.galtavia.mft.client.core.module.communicate.sdk.params.GetLatestVersionParams;
import com.galtavia.mft.client.core.module.communicate.sdk.result.GetLatestVersionResult;
import com.galtavia.mft.client.core.module.communicate.sdk.utils.SM3Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.apache.commons.lang3.StringUtils;

/**
 * 客户端自动升级相关类
 * 
 */
public class UpdateOperation extends BaseOperation {

    public UpdateOperation(MFTConfiguration mftConfiguration, HttpClient httpClient,
            ISecurityTokenManager securityTokenManager) {
        super(mftConfiguration, httpClient, securityTokenManager);
    }


    /**
     * 客户端最新版本查询
     * @param getLatestVersionParams    最新版本查询请求参数
     * @return 最新版本信息，{@link GetLatestVersionResult} 部分成员变量结果说明如下：
     *     clientType：客户端类型
     *     clientVersion：客户端版本编号
     *     releaseDate：客户端版本发布时间
     *     releaseNote：客户端版本说明
     *     resources：客户端下载资源列表
     *     clientSize：客户端大小
     */
    public GetLatestVersionResult getLatestVersion(GetLatestVersionParams getLatestVersionParams)
            throws Exception {
        // No check comes before this dereference, so a null params object fails right here with a
        // NullPointerException.
        GetLatestVersionRequest getLatestVersionRequest = new GetLatestVersionRequest();
        getLatestVersionRequest.setClientType(getLatestVersionParams.getClientType());

        GetLatestVersionResponse getLatestVersionResponse = apiGetLatestVersion(
                getLatestVersionRequest);

        GetLatestVersionResult getLatestVersionResult = new GetLatestVersionResult();
        // Six response fields are copied one to one, and nothing else in the response reaches the
        // caller.
        getLatestVersionResult.setClientType(getLatestVersionResponse.getClientType());
        getLatestVersionResult.setClientVersion(getLatestVersionResponse.getClientVersion());
        getLatestVersionResult.setReleaseDate(getLatestVersionResponse.getReleaseDate());
        getLatestVersionResult.setReleaseNote(getLatestVersionResponse.getReleaseNote());
        getLatestVersionResult.setResources(getLatestVersionResponse.getResources());
        getLatestVersionResult.setClientSize(getLatestVersionResponse.getClientSize());
        return getLatestVersionResult;
    }

    /**
     * 客户端资源下载
     * 为防止下载过程中发生异常，下载资源将先下载到临时路径，待检查签名确认后再将资源移动到目标路径
     *
     * @param downloadClientResourceParams    客户端资源下载相关参数
     */
    public void downloadClientResource(final DownloadClientResourceParams downloadClientResourceParams)
            throws Exception {
        // Client type, version and resource path go to the server; the local destination path is
        // never sent and is only used below.
        DownloadClientRequest downloadClientRequest = new DownloadClientRequest();
        downloadClientRequest.setClientType(downloadClientResourceParams.getClientType());
        downloadClientRequest.setClientVersion(downloadClientResourceParams.getClientVersion());
        downloadClientRequest.setResourcePath(downloadClientResourceParams.getResourcePath());

        DownloadClientResponse downloadClientResponse = apiDownloadClient(downloadClientRequest);

        // The temporary file sits next to the target and is named as the target path plus
        // Constant.DOWNLOAD_TEMP_FILE_SUFFIX.
        String tempDstPath = downloadClientResourceParams.getDstPath() + Constant.DOWNLOAD_TEMP_FILE_SUFFIX;
        try (InputStream input = downloadClientResponse.getInputStream();
                FileOutputStream out = new FileOutputStream(tempDstPath))    {
            byte[] buffer = new byte[Constant.OUTPUT_BUFFER_SIZE];
            int byteRead;
            while ((byteRead = input.read(buffer)) != -1) {
                out.write(buffer, 0, byteRead);
            }
        } catch (Exception e) {
            // A failed copy removes the partial temporary file, and the original exception is
            // rethrown as it is, without the MFTException wrapping that
            // FileOperation.simpleDownload applies.
            removeFile(tempDstPath);
            throw e;
        }

        try {
            // The digest is taken only after the streams above have closed, so it covers the whole
            // downloaded file.
            String cCheckSum = SM3Util.sm3(new File(tempDstPath));
            // The expected value comes from the caller's params, not from the download response,
            // and this check runs on every download with no switch to skip it.
            String sCheckSum = downloadClientResourceParams.getCheckSum();
            // StringUtils.equals treats two nulls as equal and a null against a value as unequal.
            if (! StringUtils.equals(cCheckSum, sCheckSum))
                throw new MFTException("checkSum invalid",
                        String.format("cCheckSum[%s] and sCheckSum[%s] inconsistent", cCheckSum, sCheckSum));
            // Only after the digests match does the temporary file replace the target;
            // REPLACE_EXISTING overwrites an older copy at that path.
            Files.move(Paths.get(tempDstPath), Paths.get(downloadClientResourceParams.getDstPath()),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // An IOException from this block, such as a failed move, removes the temporary file
            // before the same exception is rethrown.
            removeFile(tempDstPath);
            throw e;
        }
    }
}
